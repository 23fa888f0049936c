// Stand-in for com.baidu.location.LocationClient (Baidu location SDK, not served here and native):
// start() reports, on the main thread, the position Android's LocationManager holds (last known
// fix of the gps provider, else network); with none it reports nothing. City and address come from
// the nearest place of the POI stand-in's place list (within 50 km), the poi list from the places
// within 10 km. With scanSpan >= 1000 ms and not once-location it reports again every scanSpan.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.poi.PlaceList;
import com.baidu.mapapi.search.poi.PoiInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class LocationClient {

    private static final double CITY_RANGE = 50000;
    private static final double POI_RANGE = 10000;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption locOption = new LocationClientOption();
    private boolean started;

    private final Runnable reportTask = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = currentLocation();
            if (location != null) {
                for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
            if (!locOption.isOnceLocation() && locOption.getScanSpan() >= 1000) {
                mainHandler.postDelayed(this, locOption.getScanSpan());
            } else {
                started = false;
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public LocationClientOption getLocOption() {
        return locOption;
    }

    public void setLocOption(LocationClientOption locOption) {
        this.locOption = locOption;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        started = true;
        mainHandler.removeCallbacks(reportTask);
        mainHandler.post(reportTask);
    }

    public void stop() {
        started = false;
        mainHandler.removeCallbacks(reportTask);
    }

    private BDLocation currentLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix = null;
        try {
            fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (fix == null) {
                fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException | IllegalArgumentException ignored) {
            // no permission or no such provider: nothing to report
        }
        // Unlike the SDK, which still calls onReceiveLocation on a failed fix and marks the
        // failure in the location type, this stub calls no listener when there is no fix.
        if (fix == null) {
            return null;
        }
        // Latitude and longitude are copied as LocationManager gives them, with no conversion to
        // the coordinate type that the SDK reports in.
        BDLocation location = new BDLocation();
        location.setLatitude(fix.getLatitude());
        location.setLongitude(fix.getLongitude());
        location.setRadius(fix.getAccuracy());
        location.setDirection(fix.getBearing());
        if (locOption.isNeedAddress || locOption.isNeedLocationPoiList) {
            fillPlaces(location, new LatLng(fix.getLatitude(), fix.getLongitude()));
        }
        return location;
    }

    private void fillPlaces(BDLocation location, final LatLng here) {
        List<PoiInfo> places = new ArrayList<>(PlaceList.all());
        Collections.sort(places, new Comparator<PoiInfo>() {
            @Override
            public int compare(PoiInfo a, PoiInfo b) {
                return Double.compare(PlaceList.distance(here, a.location), PlaceList.distance(here, b.location));
            }
        });
        if (locOption.isNeedAddress && !places.isEmpty()
                && PlaceList.distance(here, places.get(0).location) <= CITY_RANGE) {
            location.setCity(places.get(0).city);
            location.setAddrStr(places.get(0).address);
        }
        if (locOption.isNeedLocationPoiList) {
            List<Poi> poiList = new ArrayList<>();
            for (PoiInfo place : places) {
                if (PlaceList.distance(here, place.location) <= POI_RANGE) {
                    poiList.add(new Poi(place.name, place.address));
                }
            }
            location.setPoiList(poiList);
        }
    }
}
