package com.dallavan.app.net.bean;

/**
 * The user's own shop, null when not enrolled.
 */
public class SelfShopInfo {

    private Shop shop;

    public Shop getShop() {
        return shop;
    }

    /**
     * The same store as ServiceShop, under the name the enrolment screen reads.
     */
    public static class Shop extends ServiceShop {
    }
}
