package com.dallavan.app.net.bean;

import java.util.List;

/**
 * Server URLs of the uploaded files, in upload order.
 */
public class UploadFileResult {

    private List<String> urls;

    public List<String> getUrls() {
        return urls;
    }
}
