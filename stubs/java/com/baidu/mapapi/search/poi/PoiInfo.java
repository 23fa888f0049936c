// Stand-in for com.baidu.mapapi.search.poi.PoiInfo (Baidu search SDK, not served here and native):
// one place of a search result.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {

    public String name;
    public String address;
    public String city;
    public LatLng location;
}
