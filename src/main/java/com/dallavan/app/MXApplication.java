package com.dallavan.app;

import android.app.Application;
import android.content.Intent;

import com.dallavan.app.activity.login.LoginActivity;
import com.dallavan.app.net.HttpConfig;
import com.dallavan.app.net.MXUser;
import com.dallavan.app.utils.AddressUtils;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mmkv.MMKV;

/**
 * The single Application object; getInstance() returns null until onCreate has run.
 */
public class MXApplication extends Application {
    private static MXApplication instance;

    public static MXApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // MMKV must be initialised before any MMKV instance is opened.
        MMKV.initialize(this);
        AddressUtils.INSTANCE.init(this);
        // ShareUtils sends requests without registering, so the app id is registered once here.
        WXAPIFactory.createWXAPI(this, HttpConfig.APP_ID, false).registerApp(HttpConfig.APP_ID);
    }

    /**
     * Clears the session and opens the login screen. A second call while already logged out (the
     * "302" path calls it twice) does nothing.
     */
    public void logout() {
        MXUser user = MXUser.getInstance();
        if (user.getUserToken() == null && user.getUserInfo() == null) {
            return;
        }
        user.setUserToken(null);
        user.setUserInfo(null);
        Intent intent = new Intent(this, LoginActivity.class);
        // An application context has no task, so NEW_TASK is required. CLEAR_TASK drops every
        // screen left from the session, so back cannot return to them.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
