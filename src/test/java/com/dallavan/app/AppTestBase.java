package com.dallavan.app;

import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dallavan.app.net.MXUser;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.prirara.BaseResult;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Field;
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
        // Port 0 takes any free port, so tests never clash on a fixed one.
        server = ReplacementServer.start(0);
        // Set before any screen is built, so every request in this test goes to this test's
        // server.
        System.setProperty("mx.server", server.baseUrl());
        // MXUser is a singleton and outlives a test. Clearing it keeps one test's login out of the
        // next.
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
        // The check code is read from the server's own record, since no message is sent.
        BaseResult<?> result = new Gson().fromJson(get("api/mp/app/loginByCheckCode?mobile=" + mobile
                + "&checkCode=" + server.lastCheckCode(mobile)), BaseResult.class);
        // On success data is a JSON string, which Gson gives as a String. Any other shape fails
        // the cast.
        String token = (String) result.getData();
        MXUser.getInstance().setUserToken(token);
        return token;
    }

    protected String get(String path) throws Exception {
        // The path has no leading slash, so baseUrl() has to end with '/'.
        try (InputStream in = new URL(server.baseUrl() + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The replacement's live seed data: it has no call to change a price, a fee or the latest version. */
    protected JsonObject serverSeed() throws Exception {
        // Reads private fields by name. Renaming "state" or "seed" in the server breaks this at
        // run time.
        Field state = ReplacementServer.class.getDeclaredField("state");
        state.setAccessible(true);
        Field seed = state.getType().getDeclaredField("seed");
        seed.setAccessible(true);
        // The live object. A change here alters what the server answers from then on.
        return (JsonObject) seed.get(state.get(server));
    }

    /** Turns GPS on with a last known fix at the given place; returns the LocationManager. */
    public static LocationManager locateAt(double latitude, double longitude) {
        LocationManager locations = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // Turns GPS on and sets a last known fix only; no location updates are sent.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        return locations;
    }

    /** The text of a TextView of the screen, "" while it is not there. */
    public static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    public static PopupWindow popup() {
        // The latest popup, whether or not it is still showing.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Runs the main looper until the condition holds; requests answer on other threads. */
    public static void waitFor(BooleanSupplier condition) {
        // Gives up after 15 s.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Runs the tasks posted to the main thread, such as callbacks for answers that have
            // arrived.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                // Lets the threads that handle requests finish before the next check.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts of the visible text views under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A GONE or INVISIBLE view hides its whole subtree, children included.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        // Empty texts are skipped. An EditText is a TextView, so what was typed is included.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            // Depth first: a parent's text comes before its children's texts.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
