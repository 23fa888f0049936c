/*
 * Request parameters bound to this app's server: the base URL comes from HttpConfig, the user id
 * and token from MXUser, plus an optional loading tip.
 */
package com.dallavan.app.net;

import android.app.Activity;

import com.prirara.callback.HttpRequestCallback;
import com.prirara.callback.HttpResultCallback;
import com.prirara.param.BaseHttpParam;
import com.prirara.subscriber.HttpSubscriberClient;

public class MXHttpParams extends BaseHttpParam {

    private String loadingTip;

    public MXHttpParams(Activity activity, HttpResultCallback httpResultCallback, HttpRequestCallback httpRequestCallback
            , int requestCode) {
        super(activity, httpResultCallback, httpRequestCallback, requestCode);
    }

    @Override
    public HttpSubscriberClient getSubscriberClient() {
        // A new MXSubscribe is built on each call with the tip held at that moment; a later
        // setLoadingTip does not reach a client that has already been built.
        return new MXSubscribe(this, loadingTip);
    }

    @Override
    public String getBaseUrl() {
        return HttpConfig.getServiceHost();
    }

    @Override
    public String getUserId() {
        return MXUser.getInstance().getUserId();
    }

    @Override
    public String getToken() {
        return MXUser.getInstance().getUserToken();
    }

    public String getLoadingTip() {
        return loadingTip;
    }

    public void setLoadingTip(String loadingTip) {
        this.loadingTip = loadingTip;
    }
}
