// Stand-in for com.baidu.mapapi.search.poi.PoiResult (Baidu search SDK, not served here and native).
package com.baidu.mapapi.search.poi;

import java.util.List;

public class PoiResult {

    private final List<PoiInfo> allPoi;

    PoiResult(List<PoiInfo> allPoi) {
        this.allPoi = allPoi;
    }

    public List<PoiInfo> getAllPoi() {
        return allPoi;
    }
}
