// Stand-in for the missing com.dallavan.app.net.bean.VipOrder, written from its callers.
package com.dallavan.app.net.bean;

/**
 * Order created by a VIP purchase.
 */
public class VipOrder {

    private String orderId;

    public String getOrderId() {
        return orderId;
    }
}
