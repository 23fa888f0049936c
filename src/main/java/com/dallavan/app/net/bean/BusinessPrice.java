/*
 * Carries four prices for one business as unparsed strings, each with a plain getter and setter.
 */
package com.dallavan.app.net.bean;

public class BusinessPrice {
    /**
     * No numeric checks happen here, so callers must handle null or non-numeric text before doing
     * arithmetic.
     */
    private String servicePrice;

    private String costPrice;

    private String orderPrice;

    private String expressPrice;

    public String getServicePrice() {
        return servicePrice;
    }

    public void setServicePrice(String servicePrice) {
        this.servicePrice = servicePrice;
    }

    public String getCostPrice() {
        return costPrice;
    }

    public void setCostPrice(String costPrice) {
        this.costPrice = costPrice;
    }

    public String getOrderPrice() {
        return orderPrice;
    }

    public void setOrderPrice(String orderPrice) {
        this.orderPrice = orderPrice;
    }

    public String getExpressPrice() {
        return expressPrice;
    }

    public void setExpressPrice(String expressPrice) {
        this.expressPrice = expressPrice;
    }
}
