/*
 * getBannerList returns the stored list itself, which is null when the field was never filled.
 */
package com.dallavan.app.net.bean;

import java.util.List;

/**
 * Home carousel image URLs.
 */
public class Banner {

    private List<String> bannerList;

    public List<String> getBannerList() {
        return bannerList;
    }
}
