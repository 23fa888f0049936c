package com.dallavan.app.net.bean;

/**
 * Order created by a VIP purchase.
 */
public class VipOrder {

    /**
     * The only value kept from the purchase reply.
     */
    private String orderId;

    public String getOrderId() {
        return orderId;
    }
}
