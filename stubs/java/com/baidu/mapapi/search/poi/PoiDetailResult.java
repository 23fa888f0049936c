// Stand-in for com.baidu.mapapi.search.poi.PoiDetailResult (Baidu search SDK, not served here and native);
// the stand-in search never delivers one.
package com.baidu.mapapi.search.poi;

public class PoiDetailResult {
}
