package com.dallavan.app.net.bean;

/**
 * Latest app version; actualVersion is the number compared with the app's own.
 */
public class Version {

    /**
     * Primitive int, so a missing value reads as 0.
     */
    private int actualVersion;
    /**
     * Display text only; comparisons use actualVersion.
     */
    private String appVersion;
    private String content;
    private String url;

    public int getActualVersion() {
        return actualVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }
}
