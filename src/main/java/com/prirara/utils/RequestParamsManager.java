/*
 * Static registries keyed by request key that carry per-request params and a direct flag from the
 * code that starts a request to the interceptor that sends it. Entries stay until the matching
 * remove call.
 */
package com.prirara.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Written on the main thread by HttpManager, read by BasicParamsInterceptor on OkHttp's thread and
 * cleared by HttpSubscriberClient when the request ends.
 */
public class RequestParamsManager {

    private static final Map<String, Map<String, String>> requestHeaderMap = new ConcurrentHashMap<>();
    /**
     * ConcurrentHashMap rejects null keys and values, so a null key or a null params map throws
     * NullPointerException.
     */
    private static final Map<String, Map<String, String>> requestParamsMap = new ConcurrentHashMap<>();
    private static final Map<String, Boolean> directRequestMap = new ConcurrentHashMap<>();

    public static void removeRequestHeaderMap(String requestKey) {
        requestHeaderMap.remove(requestKey);
    }

    public static void putRequestParamsMap(String requestKey, Map<String, String> params) {
        requestParamsMap.put(requestKey, params);
    }

    public static Map<String, String> getRequestParamsMap(String requestKey) {
        return requestParamsMap.get(requestKey);
    }

    public static void removeRequestParamsMap(String requestKey) {
        requestParamsMap.remove(requestKey);
    }

    public static void setDirectRequest(String requestKey) {
        directRequestMap.put(requestKey, true);
    }

    /**
     * Only the key's presence counts; the stored value is never read.
     */
    public static boolean isDirectRequest(String requestKey) {
        return directRequestMap.containsKey(requestKey);
    }

    public static void removeDirectRequest(String requestKey) {
        directRequestMap.remove(requestKey);
    }
}
