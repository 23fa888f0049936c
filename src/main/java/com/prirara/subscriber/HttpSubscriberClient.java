/*
 * RxJava Observer that delivers one request's result to its HttpResultCallback and can manage a
 * progress dialog. The constructor copies the code, extras, key and flags from a BaseHttpParam and
 * may build the dialog. onSubscribe stores the Disposable and shows the dialog. onNext sends null
 * to an error, passes unchecked results straight to success, and gives checked ones to the
 * subclass. onError maps exception types to error codes. onError, onComplete and a dialog cancel
 * each remove the request's RequestParamsManager entries by key. Results reach the callback only
 * while both the callback and a live activity are still reachable.
 */
package com.prirara.subscriber;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.prirara.ServerErrorException;
import com.prirara.callback.HttpResultCallback;
import com.prirara.param.BaseHttpParam;
import com.prirara.utils.RequestParamsManager;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.lang.ref.SoftReference;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

import retrofit2.HttpException;
import retrofit2.Response;

public abstract class HttpSubscriberClient implements Observer {

    private static final String TAG = "HttpSubscriberClient";

    protected SoftReference<HttpResultCallback> mCallback;
    protected SoftReference<Activity> mActivity;
    protected Dialog pd;
    private Disposable disposable;
    protected int requestCode;
    protected Bundle extraInfo;
    protected boolean showProgress = true;
    protected boolean checkBaseResult;
    private String requestKey; //请求的key


    /**
     * Values are copied once, so later changes to the param do not reach this subscriber; if the
     * param's callback was already collected, mCallback wraps null and nothing is delivered.
     */
    public HttpSubscriberClient(BaseHttpParam httpParam, String requestMsg) {
        this.mCallback =  new SoftReference<>(httpParam.getCallback());
        this.mActivity = new SoftReference<>(httpParam.getRequestContext());
        this.requestCode = httpParam.getRequestCode();
        this.checkBaseResult = httpParam.isCheckForBaseResult();
        this.extraInfo = httpParam.getExtraInfo();
        this.requestKey = httpParam.getRequestKey();
        setShowProgress(httpParam.isShowProgress());
        if(httpParam.isShowProgress()) {
            initProgressDialog(httpParam.isCancel(), requestMsg);
        }
    }


    /**
     * The dialog is built once, and only while the activity is reachable; otherwise pd stays null
     * and show and dismiss do nothing. onGetRequestDialog must return a non-null dialog because
     * setCancelable is called on it directly.
     */
    protected void initProgressDialog(boolean cancel, String requestMsg) {
        Context context = mActivity.get();
        if(pd == null && context != null) {
            pd = onGetRequestDialog(context, requestMsg);
            pd.setCancelable(cancel);
            if(cancel) {
                // Cancelling first reports onCancel, then disposes the subscription and clears the
                // stored params.
                pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        //回调
                        if(mCallback.get() != null) {
                            mCallback.get().onCancel(requestCode, extraInfo);
                        }
                        cancelProgress();
                    }
                });
            }
        }
    }

    protected abstract Dialog onGetRequestDialog(final Context context,
                                                 String requestMsg);


    /**
     * disposable is null if the dialog is cancelled before onSubscribe; the params are still
     * removed.
     */
    protected void cancelProgress() {
        if(disposable != null) {
            disposable.dispose();
        }
        removeRequestParams();
    }

    @Override
    public void onSubscribe(Disposable d) {
        // The Disposable is stored before the dialog appears, so a cancel from the dialog can
        // dispose it.
        disposable = d;
        showProgressDialog();
    }

    @Override
    public void onNext(Object obj) {
        // The dialog stays up here; onComplete or onError dismisses it.
        if(obj == null) {
            onErrorCallback(HttpResultCallback.ERROR_CODE_DATA_NULL, "数据有误!");
        } else {
            if(!checkBaseResult) {
                onSuccessCallback(obj);
                return;
            }
            onHttpRequestSuccess(obj);
        }
    }

    @Override
    public void onError(Throwable e) {
        // Cleanup runs before the callback check, so params and dialog are cleared even when the
        // error is then dropped.
        removeRequestParams();
        dismissProgressDialog();
        if(mCallback != null && mCallback.get() != null) {
            if(e instanceof HttpException) {
                HttpException error = (HttpException)e;
                // 401 and 403 both go to onTokenExp, which by default reports ERROR_CODE_NO_LOGIN.
                if(error.code() == 401) {
                    onTokenExp(error.response());
                } else if(error.code() == 403) {
                    onTokenExp(error.response());
                } else {
                    onErrorCallback(HttpResultCallback.ERROR_CODE_UNKNOWN, "出错："+e.getMessage());
                }
            } else if (e instanceof SocketTimeoutException) {
                onErrorCallback(HttpResultCallback.ERROR_CODE_NET, "网络中断，请检查您的网络状态");

            } else if (e instanceof ConnectException) {
                onErrorCallback(HttpResultCallback.ERROR_CODE_NET, "网络中断，请检查您的网络状态");

            } else if(e instanceof ServerErrorException) {
                ServerErrorException error = ((ServerErrorException) e);
                // With checking on, the exception's code and reason become the error; with it off,
                // the raw result is delivered as a success.
                if (checkBaseResult) {
                    onErrorCallback(error.getCode(), error.getReason());
                } else {
                    onSuccessCallback(error.getRawResult());
                }

            } else {
                onErrorCallback(HttpResultCallback.ERROR_CODE_UNKNOWN, "出错："+e.getMessage());
            }
        }
    }

    @Override
    public void onComplete() {
        removeRequestParams();
        dismissProgressDialog();
    }

    /**
     * Called from onError, onComplete and dialog cancel, not onNext, so entries stay until the
     * stream ends.
     */
    private void removeRequestParams() {
        RequestParamsManager.removeRequestHeaderMap(requestKey);
        RequestParamsManager.removeRequestParamsMap(requestKey);
        RequestParamsManager.removeDirectRequest(requestKey);
    }

    protected void dismissProgressDialog() {
        if(!isShowProgress()) {
            return;
        }
        if(pd != null) {
            if(pd.isShowing()) {
                pd.dismiss();
            }
        }
    }

    /**
     * Every error is logged, but it is delivered only if the callback is reachable and
     * checkCallbackIsSave passes.
     */
    protected void onErrorCallback(String errorCode, String msg) {
        Log.i(TAG, "errorCode->"+errorCode+" and msg->"+msg);
        if(mCallback != null && mCallback.get() != null && checkCallbackIsSave()) {
            mCallback.get().onError(errorCode, msg, requestCode, extraInfo);
        }
    }


    protected void onSuccessCallback(Object obj) {
        if(mCallback != null && mCallback.get() != null && checkCallbackIsSave()) {
            mCallback.get().onRequestSuccess(obj, requestCode, extraInfo);
        }
    }

    protected abstract void onHttpRequestSuccess(Object result);


    /**检测callback是否安全，避免空指针异常
     *
     * @return true 安全   false 不安全
     */
    private boolean checkCallbackIsSave() {
        // True only when the reference still holds an activity that is not destroyed; otherwise
        // both success and error delivery are skipped.
        if(!(mActivity == null || mActivity.get() == null || mActivity.get().isDestroyed())) {
            Log.i("Http", "checkCallbackIsSave true");
            return true;
        }
        Log.i("Http", "checkCallbackIsSave false");
        return false;
    }

    protected void onTokenExp(Response<?> response) {
        onErrorCallback(HttpResultCallback.ERROR_CODE_NO_LOGIN, "登录失效，请重新登录!");
    }

    /**
     * Shows only a dialog that was built, while the activity is reachable and the dialog is not
     * already showing.
     */
    protected void showProgressDialog() {
        if(!isShowProgress()) {
            return;
        }
        Context context = mActivity.get();
        if(pd != null && context != null && !pd.isShowing()) {
            pd.show();
        }
    }

    public boolean isShowProgress() {
        return showProgress;
    }

    /**
     * A change after construction affects only show and dismiss; any dialog already built stays in
     * pd.
     */
    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }
}
