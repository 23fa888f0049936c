package com.dallavan.app.net.bean;

/**
 * Enrolment price; a decimal string.
 */
public class ShopPrice {

    private String price;

    public String getPrice() {
        return price;
    }
}
