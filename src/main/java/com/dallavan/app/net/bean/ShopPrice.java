// Stand-in for the missing com.dallavan.app.net.bean.ShopPrice, written from its callers.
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
