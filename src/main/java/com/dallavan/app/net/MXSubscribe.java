/*
 * Adapts the shared HTTP subscriber to this app. It shows a loading tip dialog while a request
 * runs and unwraps BaseResult bodies before passing the data to the success callback. It sends
 * code "302" errors and token expiry into a logout through the application instance. onTokenExp
 * parses a String body with Gson to tell a "302" reply apart from other expiries, and both paths
 * end in logout.
 */
package com.dallavan.app.net;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.prirara.BaseResult;
import com.prirara.callback.HttpResultCallback;
import com.prirara.param.BaseHttpParam;
import com.prirara.subscriber.HttpSubscriberClient;
import com.dallavan.app.MXApplication;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import retrofit2.Response;

public class MXSubscribe extends HttpSubscriberClient {
    public MXSubscribe(BaseHttpParam baseHttpParam, String requestMsg) {
        super(baseHttpParam, requestMsg);
    }

    @Override
    protected Dialog onGetRequestDialog(Context context, String requestMsg) {
        return new QMUITipDialog.Builder(context)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(TextUtils.isEmpty(requestMsg) ? "正在加载..." : requestMsg)
                .create();
    }

    @Override
    protected void onHttpRequestSuccess(Object result) {
        // A null result is reported as ERROR_CODE_DATA_NULL instead of reaching the success callback.
        if (result != null) {
            // BaseResult bodies are unwrapped, so callers receive only the data payload; any other
            // type is passed through unchanged.
            if (result instanceof BaseResult) {
                onSuccessCallback(((BaseResult) result).getData());
            } else {
                onSuccessCallback(result);
            }
        } else {
            onErrorCallback(HttpResultCallback.ERROR_CODE_DATA_NULL, null);
        }
    }

    @Override
    protected void onTokenExp(Response<?> response) {
        Object body = response.body();
        // Only a String body is parsed; any other body type goes straight to logout and the base
        // expiry handling.
        if (body instanceof String) {
            BaseResult baseResult = new Gson().fromJson(body.toString(), BaseResult.class);
            if ("302".equals(baseResult.getCode())) {
                onErrorCallback(baseResult.getCode(), baseResult.getMsg());
                // Returning here matters because onErrorCallback already logs out for "302", so
                // toLogin is not run twice and super.onTokenExp is skipped.
                return;
            }
        }
        toLogin();
        super.onTokenExp(response);
    }

    @Override
    protected void onErrorCallback(String errorCode, String msg) {
        // A "302" code logs out before the error reaches the base callback, whether it came from
        // onTokenExp or from any other error path.
        if ("302".equals(errorCode)) {
            toLogin();
        }
        super.onErrorCallback(errorCode, msg);
    }

    private void toLogin() {
        MXApplication.getInstance().logout();
    }
}
