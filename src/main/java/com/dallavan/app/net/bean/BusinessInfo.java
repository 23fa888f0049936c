/*
 * Three string fields with getters only; nothing here assigns them, so any may be null.
 */
package com.dallavan.app.net.bean;

/**
 * 代办业务信息; flow is HTML.
 */
public class BusinessInfo {

    private String code;
    private String requireMaterials;
    private String flow;

    public String getCode() {
        return code;
    }

    public String getRequireMaterials() {
        return requireMaterials;
    }

    public String getFlow() {
        return flow;
    }
}
