/*
 * Read-only holder for one VIP plan: id, name, current price and original price, all null until
 * filled by reflection.
 */
package com.dallavan.app.net.bean;

/**
 * VIP 套餐; prices are the server's strings.
 */
public class Vip {

    private String id;
    private String name;
    private String realPrice;
    private String originPrice;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRealPrice() {
        return realPrice;
    }

    public String getOriginPrice() {
        return originPrice;
    }
}
