// Stand-in for com.baidu.mapapi.map.UiSettings (Baidu map SDK, not served here and native).
package com.baidu.mapapi.map;

public class UiSettings {

    private boolean rotateGesturesEnabled = true;

    UiSettings() {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    public boolean isRotateGesturesEnabled() {
        return rotateGesturesEnabled;
    }
}
