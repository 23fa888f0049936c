package com.dallavan.app;

import android.app.Activity;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the order and pay tests share: popups, the system picker, WeChat on the device and the server's orders. */
public abstract class OrderTestBase extends AppTestBase {
    static final String MOBILE = "13800000001";

    /** The root view of the window added last (a PopupWindow such as ConfirmDialog or a picker). */
    static View lastWindow() {
        String[] names = WindowManagerGlobal.getInstance().getViewRootNames();
        // Relies on root names being kept in the order the windows were added, so the last one is
        // the newest popup.
        return WindowManagerGlobal.getInstance().getRootView(names[names.length - 1]);
    }

    static View withText(View root, String text) {
        // contentEquals because getText may return a Spannable rather than a String. The search is
        // depth-first and returns the first match.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Answers the system picker the screen started with count image files made here. */
    static void pickPhotos(Activity screen, int count) throws Exception {
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // The first item comes from newRawUri and the loop adds the rest, so a count of 0 still
        // yields one photo.
        ClipData clip = ClipData.newRawUri(null, photo());
        for (int i = 1; i < count; i++) {
            clip.addItem(new ClipData.Item(photo()));
        }
        Intent data = new Intent();
        data.setClipData(clip);
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, data);
    }

    private static Uri photo() throws Exception {
        File file = File.createTempFile("pick", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A small real PNG, so the app's decoding and upload receive a valid image.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    static final String WECHAT = "com.tencent.mm";

    /** Puts WeChat's package on the device as a phone with WeChat has it (signature, pay entry, launcher; no code). */
    static void installWeChat() throws Exception {
        // The signature is taken from the SDK's own field, so the SDK's check of WeChat's package
        // passes.
        Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        cert.setAccessible(true);
        PackageInfo wx = new PackageInfo();
        wx.packageName = WECHAT;
        wx.signatures = new Signature[]{new Signature((String) cert.get(null))};
        wx.applicationInfo = new ApplicationInfo();
        wx.applicationInfo.packageName = WECHAT;
        wx.applicationInfo.metaData = new Bundle();
        // The SDK hands PayReq to the activity named here; the launcher below is what customer
        // service opens.
        wx.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", WECHAT + ".PayEntry");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.installPackage(wx);
        ComponentName launcher = new ComponentName(WECHAT, WECHAT + ".Launcher");
        packages.addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, main);
    }

    /** Waits until an activity of that class name is started (skipping others) and returns its intent. */
    static Intent started(String className) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent next;
            // Drains every started activity, so other intents are discarded. A later match
            // overwrites an earlier one.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && className.equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Waits for the pay request handed to WeChat and checks it carries the server's pay parameters. */
    static void payHandedToWeChat() {
        Intent pay = started(WECHAT + ".PayEntry");
        assertTrue(pay.getStringExtra("_wxapi_payreq_prepayid").startsWith("wx"));
        // Only the sign's length is checked, not its value.
        assertEquals(32, pay.getStringExtra("_wxapi_payreq_sign").length());
    }

    /** The "data" of the server's answer to a GET. */
    JsonObject data(String path) throws Exception {
        return JsonParser.parseString(get(path)).getAsJsonObject().getAsJsonObject("data");
    }

    /** The user's newest order as the server lists it. */
    JsonObject latestOrder(String token) throws Exception {
        // Assumes the server lists newest first; record 0 of page 1 is the latest order.
        return data("api/mp/user/order/list?current=1&size=10&token=" + token).getAsJsonArray("records").get(0).getAsJsonObject();
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** Sets a business's service price on the server replacement (no seeded business is free). */
    void setServicePrice(String code, String price) throws Exception {
        // Edits the seed in place, so the new price applies to every later request in the same
        // test.
        for (JsonElement business : serverSeed().getAsJsonArray("businesses")) {
            if (code.equals(business.getAsJsonObject().get("code").getAsString())) {
                business.getAsJsonObject().addProperty("servicePrice", price);
            }
        }
    }
}
