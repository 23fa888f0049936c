/*
 * Holds three region lookup tables for provinces, cities and counties, each mapping a numeric
 * region code to its name. The keys are typed as Integer, so lookups must pass an int, for example
 * get(330100); get("330100") finds nothing because a String never equals an Integer key.
 */
package com.dallavan.app.net.bean;

import java.util.Map;

public class AddressJsonBean {

    /**
     * province_list : {"520000":"贵州省","110000":"北京市"}
     * city_list : {"330300":"温州市","330100":"杭州市"}
     * county_list : {"330304":"龙湾区","330305":"洞头区"}
     */

    private Map<Integer, String> province_list;
    private Map<Integer, String> city_list;
    private Map<Integer, String> county_list;

    /**
     * Returns the stored map itself, not a copy, or null if none was set.
     */
    public Map<Integer, String> getProvince_list() {
        return province_list;
    }

    public void setProvince_list(Map<Integer, String> province_list) {
        this.province_list = province_list;
    }

    public Map<Integer, String> getCity_list() {
        return city_list;
    }

    public void setCity_list(Map<Integer, String> city_list) {
        this.city_list = city_list;
    }

    public Map<Integer, String> getCounty_list() {
        return county_list;
    }

    public void setCounty_list(Map<Integer, String> county_list) {
        this.county_list = county_list;
    }

}
