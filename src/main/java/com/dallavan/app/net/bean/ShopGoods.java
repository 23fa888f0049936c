/*
 * Read-only goods record: seven strings and one string list with getters only, and nothing here
 * assigns them, so any may be null. goodsPrice is a string, so parse it before arithmetic;
 * goodsImages is returned as stored.
 */
package com.dallavan.app.net.bean;

import java.util.List;

/**
 * 门店商品; content is HTML.
 */
public class ShopGoods {

    private String id;
    private String shopId;
    private String goodsName;
    private String goodsLogo;
    private String goodsVideo;
    private String content;
    private String goodsPrice;
    private List<String> goodsImages;

    public String getId() {
        return id;
    }

    public String getShopId() {
        return shopId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsLogo() {
        return goodsLogo;
    }

    public String getGoodsVideo() {
        return goodsVideo;
    }

    public String getContent() {
        return content;
    }

    public String getGoodsPrice() {
        return goodsPrice;
    }

    public List<String> getGoodsImages() {
        return goodsImages;
    }
}
