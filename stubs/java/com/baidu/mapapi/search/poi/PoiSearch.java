// Stand-in for com.baidu.mapapi.search.poi.PoiSearch (Baidu search SDK, not served here and native;
// the real one asks Baidu's server): searches the shipped place list (PlaceList) for places in the
// given city whose name or address contains the keyword, 10 a page, and delivers the PoiResult to
// the listener on the main thread.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

    private static final int PAGE_CAPACITY = 10;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        if (option == null || option.city == null || option.keyword == null) {
            return false;
        }
        List<PoiInfo> matches = new ArrayList<>();
        for (PoiInfo info : PlaceList.all()) {
            if (option.city.equals(info.city)
                    && (info.name.contains(option.keyword) || info.address.contains(option.keyword))) {
                matches.add(info);
            }
        }
        int from = Math.min(Math.max(option.pageNum, 0) * PAGE_CAPACITY, matches.size());
        int to = Math.min(from + PAGE_CAPACITY, matches.size());
        // With no match, this gives an empty list. The SDK's no-match result has getAllPoi() null
        // and a not-found error.
        final PoiResult result = new PoiResult(new ArrayList<>(matches.subList(from, to)));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetPoiResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
        mainHandler.removeCallbacksAndMessages(null);
    }
}
