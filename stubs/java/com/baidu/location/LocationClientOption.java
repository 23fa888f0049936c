// Stand-in for com.baidu.location.LocationClientOption (Baidu location SDK, not served here and
// native). scanSpan >= 1000 ms (and not once-location) makes LocationClient report repeatedly.
package com.baidu.location;

public class LocationClientOption {

    /**
     * Only Hight_Accuracy exists here, while the SDK also has Battery_Saving and Device_Sensors,
     * and LocationClient never reads the mode stored below.
     */
    public enum LocationMode {
        Hight_Accuracy
    }

    boolean onceLocation;
    boolean isNeedAddress;
    boolean isNeedLocationPoiList;
    int scanSpan;
    LocationMode locationMode = LocationMode.Hight_Accuracy;

    public void setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
    }

    public boolean isOnceLocation() {
        return onceLocation;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setIsNeedLocationPoiList(boolean isNeedLocationPoiList) {
        this.isNeedLocationPoiList = isNeedLocationPoiList;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public int getScanSpan() {
        return scanSpan;
    }

    public void setLocationMode(LocationMode locationMode) {
        this.locationMode = locationMode;
    }
}
