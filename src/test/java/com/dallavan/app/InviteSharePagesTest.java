/*
 * Covers the invite QR code, WeChat sharing, the about, consent and protocol pages, the shop image
 * browser and the goods video player. Each test logs in, opens the mine page or a shop or goods
 * screen, and follows every tap through the started Intent to the next activity with the open and
 * started helpers. The token and mainScreen fields are shared within a test: mine() fills both,
 * and openShop() logs in only if no token is set yet. Share requests are rebuilt from the extras
 * of the Intent sent to WeChat, and the QR image is checked by decoding its pixels with ZXing.
 */
package com.dallavan.app;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.*;
import android.text.style.*;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dallavan.app.activity.about.*;
import com.dallavan.app.activity.business.YearCheckBusinessActivity;
import com.dallavan.app.activity.common.*;
import com.dallavan.app.activity.main.MainActivity;
import com.dallavan.app.activity.permission.PermissionActivity;
import com.dallavan.app.activity.service.*;
import com.dallavan.app.activity.splash.SplashActivity;
import com.dallavan.app.activity.video.JcVideoPlayerAcitvity;
import com.dallavan.app.activity.web.ProtocolActivity;
import com.dallavan.app.net.HttpConfig;
import com.dallavan.app.net.bean.ServiceShop;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.zxing.*;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.tencent.mm.opensdk.modelmsg.*;
import com.tmall.ultraviewpager.UltraViewPager;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static android.view.View.MeasureSpec.*;
import static com.dallavan.app.StartLoginMainTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Invite QR code, sharing, about and protocol pages, image browser, video player.
 * Real graphics: the legacy shadows neither decode images (MediaStore.insertImage) nor encode PNG thumbnails.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InviteSharePagesTest extends AppTestBase {
    /**
     * Set by mine() or by openShop(), so a test that uses both logs in only once.
     */
    private String token;
    /**
     * Kept so the QR test can take the main screen through pause, stop and destroy while a save is
     * still pending.
     */
    private ActivityController<MainActivity> mainScreen;

    /**
     * Returns the main screen already switched to its mine page, where the QR, share and about
     * buttons are.
     */
    private MainActivity mine() throws Exception {
        token = login(M);
        mainScreen = Robolectric.buildActivity(MainActivity.class);
        return StartLoginMainTest.mine(mainScreen);
    }

    private static void layout(View v) {
        // RecyclerView and ViewPager create no child views until measured and laid out, so a fixed
        // 1080x1920 pass is needed before looking up holders or pages.
        v.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(1920, EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    /** Shop 1001 as the server gives it, opened the way the service list opens a row. */
    private ShopDetailActivity openShop() throws Exception {
        if (token == null) token = login(M);
        // The shop is fetched from the same endpoint the app uses, and its "data" object is
        // deserialized into ServiceShop so the screen gets the server's real fields.
        ServiceShop shop = new Gson().fromJson(JsonParser.parseString(get("api/mp/living/store/unique?id=1001&token="
                + token)).getAsJsonObject().get("data"), ServiceShop.class);
        // A plain activity acts as the caller; open() then builds the ShopDetailActivity from the
        // Intent it started.
        ShopDetailActivity.Companion.open(Robolectric.setupActivity(Activity.class), shop);
        return open(ShopDetailActivity.class);
    }

    private static void tap(RecyclerView list, int position) {
        // The adapter fills asynchronously, so the wait makes sure the position exists before
        // layout binds it.
        waitFor(() -> list.getAdapter().getItemCount() > position);
        layout(list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Goods 2001 (with a video), tapped in its shop's goods list. */
    private GoodsDetailActivity openGoods() throws Exception {
        tap(openShop().findViewById(R.id.rvGoods), 0);
        GoodsDetailActivity goods = open(GoodsDetailActivity.class);
        // The goods screen shows QMUI loading tips while it fetches; waiting until none is showing
        // lets clicks reach the page rather than a dialog.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof QMUITipDialog && d.isShowing()));
        return goods;
    }

    private static SendMessageToWX.Req shared(View button) {
        button.performClick();
        // Only the Intent aimed at WeChat's entry activity is used, and its extras rebuild the
        // SendMessageToWX.Req the app sent.
        return new SendMessageToWX.Req(started("com.tencent.mm.plugin.base.stub.WXEntryActivity").getExtras());
    }

    /**
     * Every share here is expected to be a web page object; any other media type would fail this
     * cast.
     */
    private static String url(SendMessageToWX.Req req) { return ((WXWebpageObject) req.message.mediaObject).webpageUrl; }

    @Test
    public void inviteQrCodeIsDrawnAndSaved() throws Exception {
        MainActivity main = mine();
        main.findViewById(R.id.btnQRCode).performClick();
        ImageView qr = popup().getContentView().findViewById(R.id.ivQRCode);
        // The view starts with a placeholder, and the generated code replaces it, so the wait is
        // for a different drawable, not a non-null one.
        Object placeholder = qr.getDrawable();
        waitFor(() -> qr.getDrawable() != placeholder);
        Bitmap b = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // The pixels feed an RGB luminance source; PURE_BARCODE tells ZXing the image holds only
        // the code. The decoded text must be the invite URL for user id 10001.
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        assertEquals(HttpConfig.getQRCodeUrl("10001"), new QRCodeReader().decode(new BinaryBitmap(
                new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px))), Collections.singletonMap(DecodeHintType.PURE_BARCODE, true)).getText());

        popup().getContentView().findViewById(R.id.btnSave).performClick();
        // The save asks PermissionActivity for write and read storage together, in this order.
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        Intent ask = started(PermissionActivity.class);
        assertArrayEquals(storage, ask.getStringArrayExtra("permission.request"));
        PermissionActivity asking = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        // Permissions are granted in the shadow application and reported to the permission screen,
        // whose result is then delivered back to main as the real result would be.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        asking.onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(main).receiveResult(ask, shadowOf(asking).getResultCode(), null);
        waitFor(() -> "邀请图片已保存到本地".equals(toast()));
        // The image is written under the cache directory with the user id in its name, and a
        // non-empty file shows the bitmap was encoded.
        assertTrue(new File(main.getCacheDir(), "pic/QRCode_10001.png").length() > 0);

        // leaving the app while the image is written stops the save instead of crashing the app
        main.findViewById(R.id.btnQRCode).performClick();
        // The test scheduler replaces the io scheduler so the write stays queued until
        // triggerActions, and stray Rx errors are collected instead of thrown.
        TestScheduler io = new TestScheduler();
        List<Throwable> crashes = new ArrayList<>();
        RxJavaPlugins.setIoSchedulerHandler(s -> io);
        RxJavaPlugins.setErrorHandler(crashes::add);
        try {
            popup().getContentView().findViewById(R.id.btnSave).performClick();
            // The main screen is destroyed before the queued write runs, which is the case under
            // test.
            mainScreen.pause().stop().destroy();
            io.triggerActions();
            // Idling the main looper runs anything the write posted back, so a crash there would
            // be caught now.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Both Rx hooks are reset in finally so later tests run on the real schedulers even if
            // this one fails.
            RxJavaPlugins.setIoSchedulerHandler(null);
            RxJavaPlugins.setErrorHandler(null);
        }
        // Comparing the string form puts any collected exceptions into the failure message.
        assertEquals("[]", crashes.toString());
    }

    @Test
    public void appAndGoodsAreSharedAsWeChatWebPages() throws Exception {
        MainActivity main = mine();
        main.findViewById(R.id.btnShare).performClick();
        SendMessageToWX.Req chat = shared(popup().getContentView().findViewById(R.id.btn_we_chat));
        // The chat button sends to a WeChat conversation, and the timeline button below sends to
        // Moments.
        assertEquals(SendMessageToWX.Req.WXSceneSession, chat.scene);
        assertEquals(server.baseUrl() + "share.html?userId=10001", url(chat));
        assertEquals("车主服务", chat.message.title);
        // A non-empty thumbnail shows the app icon was encoded as a PNG, which needs native
        // graphics.
        assertTrue(chat.message.thumbData.length > 0);

        // The shop page shares the same invite page as the mine page, with the user id as a query
        // parameter.
        openShop().findViewById(R.id.btnShare).performClick();
        SendMessageToWX.Req moments = shared(popup().getContentView().findViewById(R.id.btn_time_line));
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, moments.scene);
        assertEquals(server.baseUrl() + "share.html?userId=10001", url(moments));

        // The shop's share popup is still the latest one, so the test waits until the goods menu
        // opens a new popup before using it.
        PopupWindow before = popup();
        openGoods().findViewById(R.id.btn_menu).performClick();
        waitFor(() -> popup() != before);
        SendMessageToWX.Req goods = shared(popup().getContentView().findViewById(R.id.btn_we_chat));
        // The goods page URL carries the goods id 2001 in its hash route, and its title and
        // description come from the goods data.
        assertEquals(server.baseUrl() + "merchant_goods.html#/?id=2001", url(goods));
        assertEquals("大拿车务自营服务中心", goods.message.title);
        assertEquals("年检、过户、驾驶证业务一站式代办", goods.message.description);
    }

    private static void assertWebPage(String title, String url) {
        // Checks the newest WebActivity: its title bar text and the URL its WebView loaded.
        WebActivity web = open(WebActivity.class);
        assertEquals(title, text(web, R.id.tv_title));
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.wvContent)).getLastLoadedUrl());
    }

    @Test
    public void aboutConsentAndProtocolPages() throws Exception {
        MainActivity main = mine();
        main.findViewById(R.id.btnAboutUs).performClick();
        AboutUsActivity about = open(AboutUsActivity.class);
        about.findViewById(R.id.btnUserProtocol).performClick();
        // The about page links to one site; the splash consent dialog below links to another for
        // the same two documents.
        assertWebPage("用户协议", "http://www.carservice.example/user-policy.html");
        about.findViewById(R.id.btnPrivacyProtocol).performClick();
        assertWebPage("隐私政策", "http://www.carservice.example/privacy.html");

        // The splash screen shows the consent dialog, whose text holds the two document names as
        // clickable spans.
        Robolectric.buildActivity(SplashActivity.class).setup();
        TextView hint = ShadowDialog.getLatestDialog().findViewById(R.id.tvContent);
        Spanned text = (Spanned) hint.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // getSpans does not promise text order, so the links are sorted by start so links[0] is
        // the first name in the text.
        Arrays.sort(links, (x, y) -> text.getSpanStart(x) - text.getSpanStart(y));
        assertEquals("《用户协议》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        links[0].onClick(hint);
        assertWebPage("用户协议", "http://www.appsite.example/user-policy.html");
        assertEquals("《隐私政策》", text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());
        links[1].onClick(hint);
        assertWebPage("隐私政策", "http://www.appsite.example/privacy.html");

        // The main screen is still alive, so returning to its home tab lets the year-check form be
        // opened from its own button.
        main.findViewById(R.id.btn_home).performClick();
        main.findViewById(R.id.btnYearCheck).performClick();
        open(YearCheckBusinessActivity.class).findViewById(R.id.btnProtocol).performClick();
        ProtocolActivity protocol = open(ProtocolActivity.class);
        assertEquals("服务协议", text(protocol, R.id.tv_title));
        // The protocol starts with its heading and first section, and the absence of a literal
        // backslash-n shows escapes were turned into real line breaks.
        assertTrue(text(protocol, R.id.tvProtocol).startsWith("服务协议\n\n一、"));
        assertFalse(text(protocol, R.id.tvProtocol).contains("\\n"));

        openShop().findViewById(R.id.btnInduction).performClick();
        View notice = open(ShopInductionActivity.class).findViewById(R.id.btnProtocol);
        // The notice button gets its listener only after the induction screen finishes loading, so
        // clicking earlier would do nothing.
        waitFor(notice::hasOnClickListeners);
        notice.performClick();
        InductionProtocolActivity rules = open(InductionProtocolActivity.class);
        assertEquals("入驻须知", text(rules, R.id.tv_title));
        // The rules text is searched across every text view in the window, so its position on
        // screen does not matter.
        assertTrue(texts(rules.getWindow().getDecorView()).toString().contains("入驻商家须具有合法经营资质"));
    }

    @Test
    public void imageBrowserShowsTheShopPhotosAtTheTappedOne() throws Exception {
        // Tapping the second shop photo should open the browser at index 1 with the full photo
        // list.
        tap(openShop().findViewById(R.id.rvShopPhoto), 1);
        ImageBrowserActivity browser = open(ImageBrowserActivity.class);
        // The browser receives both photo URLs, resolved against the server base, in the shop's
        // order.
        assertEquals(Arrays.asList(server.baseUrl() + "files/photo_a.png", server.baseUrl() + "files/photo_b.png"),
                browser.getIntent().getStringArrayListExtra("urls"));
        UltraViewPager pager = browser.findViewById(R.id.ultraViewPager);
        // Two pages in the inner pager match the two URLs, and the current item matches the tapped
        // photo.
        assertEquals(2, ((ViewPager) pager.getChildAt(0)).getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void goodsVideoOpensThePlayerAndBackClosesIt() throws Exception {
        UltraViewPager pager = openGoods().findViewById(R.id.vpGoods);
        ViewPager pages = (ViewPager) pager.getChildAt(0);
        // Goods 2001 has three media pages, one of which is its video.
        assertEquals(3, pages.getAdapter().getCount());
        layout(pager);
        // Only the video page has two children, and clicking its first child starts the player.
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (((ViewGroup) pages.getChildAt(i)).getChildCount() == 2) {
                ((ViewGroup) pages.getChildAt(i)).getChildAt(0).performClick();
            }
        }
        JcVideoPlayerAcitvity player = open(JcVideoPlayerAcitvity.class);
        StandardGSYVideoPlayer video = player.getGSYVideoPlayer();
        // The player gets the goods video URL from the server and plays it in a loop.
        assertEquals(server.baseUrl() + "files/goods2001.mp4", video.getUrl());
        assertTrue(video.isLooping());
        // The player's back button finishes the activity itself.
        player.findViewById(R.id.back).performClick();
        assertTrue(player.isFinishing());
    }
}
