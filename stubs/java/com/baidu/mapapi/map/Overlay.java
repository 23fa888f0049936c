// Stand-in for com.baidu.mapapi.map.Overlay (Baidu map SDK, not served here and native): an item
// added to a BaiduMap; remove() takes it off that map.
package com.baidu.mapapi.map;

public abstract class Overlay {

    BaiduMap map;

    public void remove() {
        if (map != null) {
            map.removeOverlay(this);
            map = null;
        }
    }
}
