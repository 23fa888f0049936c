// Part of the Baidu POI search / location stand-ins (not in the SDK): the small place list they
// search instead of Baidu's server, read from the classpath resource places.json beside this class.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PlaceList {

    private static List<PoiInfo> places;

    private PlaceList() {
    }

    /**
     * A missing or unreadable places.json throws IllegalStateException into PoiSearch.searchInCity
     * and LocationClient, where the SDK reports a failure in its result instead; the list stays
     * unloaded, so each later call tries the read again.
     */
    public static synchronized List<PoiInfo> all() {
        if (places == null) {
            List<PoiInfo> list = new ArrayList<>();
            try (InputStream in = PlaceList.class.getResourceAsStream("places.json")) {
                if (in == null) {
                    throw new IllegalStateException("places.json is not on the classpath");
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                JSONArray array = new JSONArray(new String(out.toByteArray(), StandardCharsets.UTF_8));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    PoiInfo info = new PoiInfo();
                    info.name = o.getString("name");
                    info.address = o.getString("address");
                    info.city = o.getString("city");
                    info.location = new LatLng(o.getDouble("lat"), o.getDouble("lng"));
                    list.add(info);
                }
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("cannot read places.json", e);
            }
            places = Collections.unmodifiableList(list);
        }
        return places;
    }

    /**
     * Great-circle distance in metres.
     */
    public static double distance(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.latitude);
        double lat2 = Math.toRadians(b.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
