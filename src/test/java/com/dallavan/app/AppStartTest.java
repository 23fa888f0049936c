/*
 * Checks first launch: the launcher activity shows the consent dialog, and agreeing leads to the
 * login screen, with each screen's visible texts printed.
 */
package com.dallavan.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;


import com.dallavan.app.activity.login.LoginActivity;
import com.dallavan.app.activity.splash.SplashActivity;
import com.dallavan.app.widget.dialog.ProtocolDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does, from the manifest's launcher intent, and prints what shows.
 */
public class AppStartTest extends AppTestBase {

    @Test
    public void launcherShowsConsentThenLogin() {
        // Resolved from the manifest, as a home screen would do it, so the test also proves which
        // activity is the launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.dallavan.app");
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();

        // setup has run create, start and resume, so a dialog shown at launch is already the
        // latest one.
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent instanceof ProtocolDialog);
        System.out.println("Screen: " + splash.getClass().getSimpleName() + " with "
                + consent.getClass().getSimpleName() + ": " + texts(consent.getWindow().getDecorView()));

        consent.findViewById(R.id.btnAgree).performClick();
        // The next screen is started asynchronously, so the main looper is pumped until an intent
        // is queued; peek leaves that intent for the get below.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // AppTestBase cleared the stored token, so no session exists and the login screen comes
        // next.
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        System.out.println("Screen: " + login.getClass().getSimpleName() + ": "
                + texts(login.getWindow().getDecorView()));
    }
}
