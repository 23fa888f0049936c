// Stand-in for com.baidu.mapapi.map.BitmapDescriptor (Baidu map SDK, not served here and native):
// refers to a drawable resource; nothing is decoded.
package com.baidu.mapapi.map;

public final class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
