/*
 * Holds the settings for one request: progress dialog, cancelability, signing, paging, extra
 * params and base-result checking. Subclasses supply the token, user id, base URL and subscriber
 * client. The activity and result callback are kept only softly, so their getters can return null
 * after collection. getObservable hands Observable creation to the HttpRequestCallback. The
 * request key is fixed at construction. Most setters return this for chaining.
 */
package com.prirara.param;

import android.app.Activity;
import android.os.Bundle;

import com.prirara.callback.HttpRequestCallback;
import com.prirara.callback.HttpResultCallback;
import com.prirara.subscriber.HttpSubscriberClient;

import io.reactivex.Observable;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Retrofit;

public abstract class BaseHttpParam {

    public static final int PAGE_SIZE = 10;
    //取消
    protected boolean cancel = true;
    //显示等待框
    protected boolean showProgress = true;
    //连接超时时间
    protected long connectionTime = 100;
    //http ref
    protected SoftReference<HttpResultCallback> resultCallback;
    //activity ref
    protected SoftReference<Activity> requestContext;
    //request callback
    protected HttpRequestCallback requestCallback;
    //是否唯一
    protected boolean uniqueId = true;
    //数据签名
    protected boolean sign = true;
    //请求码
    protected int requestCode = -1;
    //额外信息
    protected Bundle extraInfo;
    //参考地址
    protected String baseUrl;
    //是否检测base result, 即body {"data":{}, "code":"", "msg":""}
    protected boolean checkForBaseResult = true;
    //页数
    protected int page = 0;
    //直接请求
    protected boolean isDirectRequest = false;
    //是否使用code, 默认是使用的
    protected boolean isUserCode = true;

    //额外提交的参数
    protected Map<String, String> extraParams;
    //请求的key, 用来标记该请求
    protected String requestKey;

    /**
     * requestCode is assigned before createRequestKey runs, so the key carries the passed code
     * rather than the default -1.
     */
    public BaseHttpParam(Activity requestContext, HttpResultCallback callback, HttpRequestCallback requestCallback, int requestCode) {
        this.resultCallback = new SoftReference<>(callback);
        this.requestCallback = requestCallback;
        this.requestContext = new SoftReference<>(requestContext);
        this.requestCode = requestCode;
        this.requestKey = createRequestKey();
    }


    /**
     * Code 3 gives "3_" followed by the current millisecond count; two params with the same code
     * created in the same millisecond get the same key.
     */
    private String createRequestKey() {
        return getRequestCode()+"_"+System.currentTimeMillis();
    }

    /**
     * Passes the current extra bundle to the request callback; that bundle is null unless
     * setExtraInfo was called.
     */
    public Observable getObservable(Retrofit retrofit) {
        if(requestCallback == null) {
            throw new IllegalArgumentException("requestCallback can not be null!");
        }
        return requestCallback.getObservable(retrofit, getExtraInfo());
    }


    public Bundle getExtraInfo() {
        return extraInfo;
    }

    public BaseHttpParam setExtraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
        return this;
    }

    /**
     * Returns null both when no reference is held and when the activity has been collected.
     */
    public Activity getRequestContext() {
        return requestContext != null ? requestContext.get() : null;
    }

    public HttpResultCallback getCallback() {
        return resultCallback != null ? resultCallback.get() : null;
    }

    /**
     * Takes a ready-made soft reference, unlike the constructor, which wraps the callback itself;
     * passing null makes getCallback return null.
     */
    public BaseHttpParam setCallback(SoftReference<HttpResultCallback> callback) {
        this.resultCallback = callback;
        return this;
    }

    public HttpRequestCallback getRequestCallback() {
        return requestCallback;
    }

    public BaseHttpParam setRequestCallback(HttpRequestCallback requestCallback) {
        this.requestCallback = requestCallback;
        return this;
    }

    public boolean isCancel() {
        return cancel;
    }

    public BaseHttpParam setCancel(boolean cancel) {
        this.cancel = cancel;
        return this;
    }

    public boolean isShowProgress() {
        return showProgress;
    }

    public BaseHttpParam setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
        return this;
    }

    public long getConnectionTime() {
        return connectionTime;
    }

    public BaseHttpParam setConnectionTime(long connectionTime) {
        this.connectionTime = connectionTime;
        return this;
    }

    public boolean isUniqueId() {
        return uniqueId;
    }

    public BaseHttpParam setUniqueId(boolean uniqueId) {
        this.uniqueId = uniqueId;
        return this;
    }

    public abstract String getToken();

    public abstract String getUserId();

    public int getRequestCode() {
        return requestCode;
    }

    public BaseHttpParam setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }


    public abstract String getBaseUrl();


    public boolean isCheckForBaseResult() {
        return checkForBaseResult;
    }

    public BaseHttpParam setCheckForBaseResult(boolean checkForBaseResult) {
        this.checkForBaseResult = checkForBaseResult;
        return this;
    }

    public int getPage() {
        return page;
    }

    public BaseHttpParam setPage(int page) {
        this.page = page;
        return this;
    }

    public boolean isSign() {
        return sign;
    }

    /**
     * Returns nothing, unlike the other setters, so it cannot sit inside a call chain.
     */
    public void setSign(boolean sign) {
        this.sign = sign;
    }

    public abstract HttpSubscriberClient getSubscriberClient();

    public BaseHttpParam setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    /**
     * The map is created on the first call; a repeated key overwrites the earlier value.
     */
    public void addExtraParams(String key, String value) {
        if(extraParams == null) {
            extraParams = new HashMap<>();
        }
        extraParams.put(key, value);
    }

    /**
     * Replaces any map built by addExtraParams; after passing null, the next addExtraParams starts
     * a fresh map.
     */
    public void setExtraParams(Map<String, String> extraParams) {
        this.extraParams = extraParams;
    }

    public Map<String, String> getExtraParams() {
        return extraParams;
    }

    public String getRequestKey() {
        return requestKey;
    }

    /**
     * HttpSubscriberClient copies this key in its constructor and later clears
     * RequestParamsManager entries under it, so a new key must be set before that client is built.
     */
    public void setRequestKey(String requestKey) {
        this.requestKey = requestKey;
    }

    public boolean isDirectRequest() {
        return isDirectRequest;
    }

    public BaseHttpParam setDirectRequest(boolean directRequest) {
        isDirectRequest = directRequest;
        return this;
    }

    public boolean isUserCode() {
        return isUserCode;
    }

    public BaseHttpParam setUserCode(boolean userCode) {
        isUserCode = userCode;
        return this;
    }
}
