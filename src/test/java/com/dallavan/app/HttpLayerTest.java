/*
 * Sends requests through HttpManager with MXHttpParams, the way the app's screens do, and records
 * each outcome in a shared list. The callback appends "ok" on success and "code message" on error.
 * send() waits for the next entry and returns it. The tests check when the session token is added,
 * which host is used without an override, and how server error codes reach onError, with 302 also
 * clearing the login.
 */
package com.dallavan.app;

import android.app.Activity;
import android.os.Bundle;

import com.dallavan.app.activity.login.LoginActivity;
import com.dallavan.app.net.HttpConfig;
import com.dallavan.app.net.HttpUrlService;
import com.dallavan.app.net.MXHttpParams;
import com.dallavan.app.net.MXUser;
import com.prirara.HttpManager;
import com.prirara.callback.HttpRequestCallback;
import com.prirara.callback.HttpResultCallback;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules com.prirara + MXSubscribe add to the app's requests, with the app's own request
 * params and service calls against the server replacement.
 */
public class HttpLayerTest extends AppTestBase {
    /**
     * Entries are appended in the order callbacks arrive; send reads the one at the size it saw
     * after issuing its request.
     */
    private final List<String> results = new ArrayList<>();
    private final HttpResultCallback callback = new HttpResultCallback() {
        // A cancel appends nothing, so send keeps waiting if a request is cancelled.
        public void onCancel(int requestCode, Bundle extraInfo) {
        }

        public void onRequestSuccess(Object result, int requestCode, Bundle extraInfo) {
            results.add("ok");
        }

        public void onError(String errorCode, String errorMsg, int requestCode, Bundle extraInfo) {
            results.add(errorCode + " " + errorMsg);
        }
    };

    /** Sends one request the way BaseActivity and the order screens do and returns its outcome. */
    private String send(Activity host, boolean direct, Function<HttpUrlService, Object> call) {
        // The library hands over the Retrofit instance; the lambda creates the service from it and
        // returns the call's Observable for HttpManager to subscribe to.
        HttpRequestCallback request = (retrofit, extra) -> (io.reactivex.Observable) call.apply(retrofit.create(HttpUrlService.class));
        MXHttpParams params = new MXHttpParams(host, callback, request, HttpConfig.RequestCode.CODE_ORDER);
        // The direct flag is the switch under test, deciding whether the session token is added to
        // the request.
        params.setDirectRequest(direct);
        HttpManager.getInstance().httpRequest(params);
        // The size is recorded so send can wait for the entry this request adds and return exactly
        // that one.
        int before = results.size();
        waitFor(() -> results.size() > before);
        return results.get(before);
    }

    /**
     * Token and business code are concatenated into the JSON without escaping, so callers pass
     * plain values.
     */
    private static RequestBody order(String token, String businessCode) {
        return RequestBody.create(MediaType.parse("application/json;charset=UTF-8"),
                "{\"token\":\"" + token + "\",\"businessCode\":\"" + businessCode + "\"}");
    }

    @Test
    public void tokenIsAddedToRequestsExceptDirectOnes() throws Exception {
        String token = login("13800000001");
        Activity host = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Neither call carries a token of its own, so "ok" shows the session token from login was
        // added.
        assertEquals("ok", send(host, false, s -> s.getUserInfo()));
        assertEquals("ok", send(host, false, s -> s.buyVip("1")));

        // A direct request keeps its own body token: the session token (here stale) must not be
        // added, since the server reads a query token first.
        MXUser.getInstance().setUserToken("stale");
        // Success despite the stale session token shows the body token from order() was the one
        // the server read.
        assertEquals("ok", send(host, true, s -> s.order(order(token, "4"))));
    }

    @Test
    public void theBuiltInServerIsReachedOverHttps() {
        System.clearProperty("mx.server");
        // With mx.server cleared, getServiceHost falls back to its built-in host, which must use
        // https.
        assertTrue(HttpConfig.getServiceHost().startsWith("https://"));
    }

    @Test
    public void serverCodesReachOnErrorAnd302LogsOut() throws Exception {
        String token = login("13800000001");
        Activity host = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Business code 99 gives a 500 error, which reaches onError as "500 业务不存在" and leaves the
        // session token in place.
        assertEquals("500 业务不存在", send(host, true, s -> s.order(order(token, "99"))));
        assertEquals(token, MXUser.getInstance().getUserToken());

        // An unknown token gives 302, which is also passed to onError but, unlike 500, clears the
        // stored token and starts LoginActivity.
        assertEquals("302 登录失效，请重新登录", send(host, true, s -> s.order(order("unknown", "4"))));
        assertNull(MXUser.getInstance().getUserToken());
        StartLoginMainTest.started(LoginActivity.class);
    }
}
