package com.dallavan.app;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallavan.app.net.MXUser;
import com.google.gson.Gson;
import com.prirara.BaseResult;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.server.ReplacementServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the server replacement on a free loopback port for each test and points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ReplacementServer server;

    @Before
    public void startServer() {
        server = ReplacementServer.start(0);
        System.setProperty("mx.server", server.baseUrl());
        MXUser.getInstance().setUserToken(null);
        MXUser.getInstance().setUserInfo(null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Logs in through the server's own API and stores the token as the login screen does. */
    protected String login(String mobile) throws Exception {
        get("api/mp/common/getCheckCode?mobile=" + mobile);
        BaseResult<?> result = new Gson().fromJson(get("api/mp/app/loginByCheckCode?mobile=" + mobile
                + "&checkCode=" + server.lastCheckCode(mobile)), BaseResult.class);
        String token = (String) result.getData();
        MXUser.getInstance().setUserToken(token);
        return token;
    }

    protected String get(String path) throws Exception {
        try (InputStream in = new URL(server.baseUrl() + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Runs the main looper until the condition holds; requests answer on other threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts of the visible text views under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
