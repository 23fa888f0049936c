package com.dallavan.app.net.bean;

/**
 * 同城服务类型; the app builds the "全部" entry itself, hence the setters.
 */
public class ServiceType {

    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
