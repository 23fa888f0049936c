// Stand-in for the missing com.dallavan.app.net.bean.UploadFileResult, written from its callers.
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
