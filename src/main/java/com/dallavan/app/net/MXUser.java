/*
 * Keeps the signed-in user's profile and token in one lazily created instance. Both are cached in
 * memory and persisted in the default MMKV store, with the profile stored as Gson JSON. The
 * constructor preloads both from storage. Each setter writes through to the store, and removes the
 * key when given null.
 */
package com.dallavan.app.net;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.dallavan.app.net.bean.UserInfo;
import com.tencent.mmkv.MMKV;

public class MXUser {

    private static MXUser instance;

    private static final String KEY_TOKEN = "key_token";
    private static final String KEY_USER = "key_user";

    private UserInfo userInfo;
    private String userToken;

    private MXUser() {
        getUserInfo();
        getToken();
    }

    public static MXUser getInstance() {
        if (instance == null) {
            instance = new MXUser();
        }
        return instance;
    }

    public UserInfo getUserInfo() {
        if (userInfo == null) {
            // An empty string means no profile was saved, so returning null leaves the cache unset
            // and a later call reads storage again.
            String u = MMKV.defaultMMKV().decodeString(KEY_USER, "");
            if (TextUtils.isEmpty(u)) {
                return null;
            }
            userInfo = new Gson().fromJson(u, UserInfo.class);
        }
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        if (userInfo == null) {
            MMKV.defaultMMKV().remove(KEY_USER);
        } else {
            MMKV.defaultMMKV().encode(KEY_USER, new Gson().toJson(userInfo));
        }
    }

    public String getUserId() {
        // Reads the cached field rather than getUserInfo, so it relies on the constructor's
        // preload; it yields null when there is no profile or the profile has no nested user.
        return userInfo != null && userInfo.getUser() != null ? userInfo.getUser().getId() : null;
    }

    private String getToken() {
        if (userToken == null) {
            // A missing key decodes to the empty default, so after this load userToken is ""
            // rather than null until setUserToken(null) clears it.
            userToken = MMKV.defaultMMKV().decodeString(KEY_TOKEN, "");
        }
        return userToken;
    }


    public void setUserToken(String userToken) {
        this.userToken = userToken;
        if (userToken == null) {
            MMKV.defaultMMKV().remove(KEY_TOKEN);
        } else {
            MMKV.defaultMMKV().encode(KEY_TOKEN, userToken);
        }
    }

    /**
     * Returns the cached value only; storage is read once, by the constructor's call to getToken.
     */
    public String getUserToken() {
        return userToken;
    }
}
