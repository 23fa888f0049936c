// Stand-in for com.baidu.mapapi.map.MapStatusUpdate (Baidu map SDK, not served here and native).
package com.baidu.mapapi.map;

public final class MapStatusUpdate {

    final MapStatus mapStatus;

    MapStatusUpdate(MapStatus mapStatus) {
        this.mapStatus = mapStatus;
    }
}
