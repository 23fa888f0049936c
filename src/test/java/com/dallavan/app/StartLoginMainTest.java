/*
 * Robolectric tests for the app's start-up flow: the consent dialog on the splash screen, the
 * phone and code login, switching the four main tabs and exiting with the back key, the update
 * dialog, the profile on the Mine tab, and logout. The helpers read started activities from the
 * application shadow, which is one queue that every screen shares. started() removes entries from
 * that queue until the wanted screen appears and throws away everything it skips, so dropStarted()
 * is called before assertions that must see only the next start. mine() opens the Mine tab and
 * waits for the user's name from the server before a test reads the profile.
 */
package com.dallavan.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.*;

import androidx.fragment.app.Fragment;

import com.dallavan.app.activity.car.MyCarsFragment;
import com.dallavan.app.activity.login.LoginActivity;
import com.dallavan.app.activity.main.MainActivity;
import com.dallavan.app.activity.main.fragment.*;
import com.dallavan.app.activity.splash.SplashActivity;
import com.dallavan.app.net.MXUser;
import com.dallavan.app.utils.LocalRepo;
import com.dallavan.app.widget.dialog.UpdateDialog;
import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;


import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** First start, login, the four tabs, update check, my profile, logout. */
public class StartLoginMainTest extends AppTestBase {
    /**
     * The phone number of the seeded user that every test logs in with.
     */
    static final String M = "13800000001";

    static String toast() { return ShadowToast.getTextOfLatestToast(); }

    /** Waits until an activity of the given class is started, skipping (and dropping) other starts. */
    static Intent started(Class<?> screen) { return started(screen.getName()); }

    static Intent started(String screen) {
        // A one-element array lets the lambda hand the matching intent out, since it cannot assign
        // a local variable.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent i;
            // The queue is drained in order, and non-matching intents are consumed and lost, so a
            // later check for them will fail.
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                // Intents without a component, such as implicit view or home intents, never match.
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen)) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Builds the activity of the given class that the app started last. */
    static <T extends Activity> T open(Class<T> screen) {
        // The activity is built from the matching intent, so it gets the same extras the app sent.
        return Robolectric.buildActivity(screen, started(screen)).setup().get();
    }

    static void dropStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
    }

    /** The main screen as the splash opens it, switched to the Mine tab once the server's user shows. */
    static MainActivity mine(ActivityController<MainActivity> c) {
        MainActivity main = c.setup().get();
        // The profile is read only after the user's name is filled in, which shows the server's
        // user reply has arrived.
        main.findViewById(R.id.btnMine).performClick();
        waitFor(() -> !text(main, R.id.tvUserName).isEmpty());
        return main;
    }

    static Dialog updateDialog() {
        // Returns null when no UpdateDialog is showing, so callers can wait for one to appear or
        // check that it closed.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof UpdateDialog && d.isShowing()).findFirst().orElse(null);
    }

    /**
     * Sends a form body as a raw POST so tests can change server state outside the app.
     */
    void post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // Opening the reply stream makes the request complete, and closing it releases the
        // connection.
        c.getInputStream().close();
    }

    @Test
    public void declineClosesAndAsksAgainAgreeIsRememberedAndTokenOpensMain() throws Exception {
        SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        consent.findViewById(R.id.btnDisagree).performClick();
        // Refusing consent closes the splash screen and stores nothing.
        assertTrue(first.isFinishing());
        assertFalse(LocalRepo.INSTANCE.isAgreeProtocol());

        SplashActivity second = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog again = ShadowDialog.getLatestDialog();
        // A second start builds a new consent dialog, because the refusal was not remembered.
        assertNotSame(consent, again);
        again.findViewById(R.id.btnAgree).performClick();
        assertTrue(LocalRepo.INSTANCE.isAgreeProtocol());
        // Once consent is given and no one is logged in, the splash screen opens LoginActivity.
        started(LoginActivity.class);
        assertTrue(second.isFinishing());

        login(M);
        SplashActivity third = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // After consent is stored, the third splash shows no new dialog, so the latest dialog is
        // still the earlier one.
        assertSame(again, ShadowDialog.getLatestDialog());
        started(MainActivity.class);
        assertTrue(third.isFinishing());
    }

    @Test
    public void loginChecksInputSendsCodeAndLogsIn() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText phone = a.findViewById(R.id.etPhone);
        EditText code = a.findViewById(R.id.etVerifyCode);
        TextView send = a.findViewById(R.id.btnVerifyCode);
        a.findViewById(R.id.btnLogin).performClick();
        assertEquals("请输入手机号", toast());
        // A number that does not start with 1 and a number with only ten digits are both rejected
        // when a code is requested.
        for (String bad : new String[]{"23800000001", "1380000000"}) {
            phone.setText(bad);
            send.performClick();
            assertEquals("请输入正确的手机号", toast());
        }
        phone.setText(M);
        a.findViewById(R.id.btnLogin).performClick();
        assertEquals("请输入验证码", toast());

        send.performClick();
        // Once the code is sent, the button shows a countdown and is disabled until it ends.
        waitFor(() -> send.getText().toString().startsWith("重新发送("));
        assertEquals("发送验证码成功", toast());
        assertFalse(send.isEnabled());
        String right = server.lastCheckCode(M);
        // The wrong code changes only the sixth character, to '1' if it was '0' and to '0'
        // otherwise, so "123450" becomes "123451" and never equals the right code.
        code.setText(right.substring(0, 5) + (right.charAt(5) == '0' ? '1' : '0'));
        a.findViewById(R.id.btnLogin).performClick();
        // The server's answer arrives asynchronously, so the test waits for this toast.
        waitFor(() -> "验证码错误".equals(toast()));

        code.setText(right);
        a.findViewById(R.id.btnLogin).performClick();
        started(MainActivity.class);
        assertTrue(a.isFinishing());
        String token = MXUser.getInstance().getUserToken();
        assertFalse(token.isEmpty());
        // The token is kept in memory and also persisted under key_token, and the stored user JSON
        // holds the account's nickname.
        assertEquals(token, MMKV.defaultMMKV().decodeString("key_token", null));
        assertTrue(MMKV.defaultMMKV().decodeString("key_user", "").contains("老司机"));
    }

    @Test
    public void tabsSwitchAndBackTwiceLeaves() throws Exception {
        login(M);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] tabs = {R.id.btnIllegal, R.id.btnSecondHandCar, R.id.btnMine, R.id.btn_home};
        // Each button in tabs shows the fragment class at the same index.
        List<Class<?>> shown = Arrays.asList(MyCarsFragment.class, ServiceFragment.class, MineFragment.class, HomeFragment.class);
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            waitFor(() -> true);
            List<Class<?>> visible = new ArrayList<>();
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f.isVisible()) visible.add(f.getClass());
            }
            // Exactly one fragment, the one for this tab, may be visible after each click.
            assertEquals(shown.subList(i, i + 1), visible);
            assertTrue(main.findViewById(tabs[i]).isSelected());
            // (i + 3) % 4 is the tab clicked just before, for example 3 (home) when i is 0, so
            // that tab must have lost its selected state.
            assertFalse(main.findViewById(tabs[(i + 3) % 4]).isSelected());
        }
        // Earlier starts are dropped so the peek below sees only what the back key causes.
        dropStarted();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press is consumed, shows a toast and starts nothing.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出", toast());
        assertNull(shadowOf(main).peekNextStartedActivity());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        Intent home = shadowOf(main).getNextStartedActivity();
        // The second press sends the user to the launcher with an ACTION_MAIN intent in the HOME
        // category.
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void updateCheckOnStartAndFromMine() throws Exception {
        login(M);
        MainActivity main = mine(Robolectric.buildActivity(MainActivity.class));
        // The update check runs on its own when the main screen starts, without any click.
        waitFor(() -> updateDialog() != null);
        Dialog auto = updateDialog();
        assertEquals("1. 优化违章查询\n2. 修复已知问题", ((TextView) auto.findViewById(R.id.tvUpdateContent)).getText().toString());
        dropStarted();
        // OK opens the download page in a browser through ACTION_VIEW, and the dialog stays open
        // until Cancel is pressed.
        auto.findViewById(R.id.btnOK).performClick();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.appsite.example/download", browser.getDataString());
        auto.findViewById(R.id.btnCancel).performClick();
        assertNull(updateDialog());

        main.findViewById(R.id.btnUpdate).performClick();
        waitFor(() -> updateDialog() != null);
        updateDialog().findViewById(R.id.btnCancel).performClick();

        // After actualVersion in the seeded latest version is changed to 113, the check reports
        // that the app is up to date and shows no dialog.
        serverSeed().getAsJsonObject("latestVersion").addProperty("actualVersion", 113);
        main.findViewById(R.id.btnUpdate).performClick();
        waitFor(() -> "当前已经是最新版本".equals(toast()));
        assertNull(updateDialog());
    }

    @Test
    public void mineShowsProfileAndRefreshesOnResume() throws Exception {
        String token = login(M);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class);
        MainActivity main = mine(c);
        int[] ids = {R.id.tvUserName, R.id.tvUserLevel, R.id.tvLicenseComplete, R.id.btnVip, R.id.tvUnPayCount,
                R.id.tvVerifyCount, R.id.tvDoingCount, R.id.tvFinishCount, R.id.tvBackCount};
        List<String> shown = new ArrayList<>();
        for (int id : ids) shown.add(text(main, id));
        // The seeded user has one order in each of the five counters.
        assertEquals(Arrays.asList("老司机", "VIP会员", "驾驶证信息已完善", "立即续费", "1", "1", "1", "1", "1"), shown);

        post("api/mp/user/driveLicense/update", "token=" + token + "&userName=x");
        post("api/mp/user/vip/renew", "token=" + token + "&vipId=1");
        // Pausing and resuming the screen makes it reload the profile, which picks up both server
        // changes.
        c.pause().resume();
        waitFor(() -> text(main, R.id.tvUnPayCount).equals("2"));
        assertEquals("驾驶证信息未完善", text(main, R.id.tvLicenseComplete));
    }

    @Test
    public void logoutFromMineAndOnAnswer302() throws Exception {
        login(M);
        MainActivity main = mine(Robolectric.buildActivity(MainActivity.class));
        main.findViewById(R.id.btnLogout).performClick();
        // Logout clears the token and the user in memory, as well as the persisted token.
        assertNull(MXUser.getInstance().getUserToken());
        assertNull(MXUser.getInstance().getUserInfo());
        assertNull(MMKV.defaultMMKV().decodeString("key_token", null));
        started(LoginActivity.class);

        // A token the server does not accept makes the Mine tab's request end in a forced logout,
        // a toast and the login screen.
        MXUser.getInstance().setUserToken("expired");
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.btnMine).performClick();
        started(LoginActivity.class);
        assertNull(MXUser.getInstance().getUserToken());
        assertEquals("登录失效，请重新登录", toast());
    }
}
