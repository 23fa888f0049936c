/*
 * Drives the home banner and the errand order screens under Robolectric and checks both what the
 * screens show and what the server records. Each test builds its activity directly or follows the
 * Intent a tap starts. It then waits for asynchronous loads such as banner pages, the location
 * address and the price before acting. Order tests submit the form, expect payment to go to
 * WeChat, and read back the newest order for the login token to compare its fields with what was
 * typed or picked.
 */
package com.dallavan.app;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallavan.app.activity.business.*;
import com.dallavan.app.activity.common.ImageBrowserActivity;
import com.dallavan.app.activity.main.MainActivity;
import com.dallavan.app.activity.permission.PermissionActivity;
import com.dallavan.app.utils.AddressUtils;
import com.google.gson.JsonObject;
import com.tmall.ultraviewpager.UltraViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home banner and the errand forms: open, fill, photos, submit, pay. */
public class HomeErrandTest extends OrderTestBase {

    @Test
    public void bannerTapOpensBrowserAtTappedImage() {
        // setup() runs create, start and resume, so the banner pager is laid out and its adapter
        // is attached before any lookup.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // UltraViewPager holds its inner pager as child 0, and the banner pages are that inner
        // pager's children.
        ViewGroup pager = (ViewGroup) ((UltraViewPager) main.findViewById(R.id.vpBanner)).getChildAt(0);
        // Banners arrive asynchronously, so the test waits for at least two pages before it taps
        // the one at index 1.
        waitFor(() -> pager.getChildCount() > 1);

        ((ViewGroup) pager.getChildAt(1)).getChildAt(0).performClick();
        // Under Robolectric the tap only records the started Intent, and reading it back shows
        // exactly what the browser receives.
        Intent browse = shadowOf(main).getNextStartedActivity();
        List<String> urls = browse.getStringArrayListExtra("urls");
        // All three banner URLs are passed, not just the tapped one, so the browser can page
        // through every banner.
        assertEquals(3, urls.size());
        assertTrue(urls.get(1).endsWith("banner2.png"));
        // Launching the browser with the same Intent checks that it opens on index 1, the banner
        // that was tapped.
        Activity browser = Robolectric.buildActivity(ImageBrowserActivity.class, browse).setup().get();
        assertEquals(1, ((UltraViewPager) browser.findViewById(R.id.ultraViewPager)).getCurrentItem());
    }

    @Test
    public void eachHomeButtonOpensItsForm() throws Exception {
        // The token is needed by the data() queries that build the expected hint and price for
        // each form.
        String token = login(MOBILE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each row holds the home button id, the activity it must open, the expected title and the
        // business code the screen sends to the server.
        Object[][] forms = {
                {R.id.btnCarDrop, CarDropBusinessActivity.class, "汽车报废", "14"},
                {R.id.btnYearCheck, YearCheckBusinessActivity.class, "上线年检", "4"},
                {R.id.btnFreeCheck, FreeCheckBusinessActivity.class, "六年免检", "5"},
                {R.id.btnSecondCarLicense, SecondCarLicenseBusinessActivity.class, "二手车上牌", "6"},
                {R.id.btnCarChange, CarChangeBusinessActivity.class, "车辆提档过户", "7"},
                {R.id.btnLicenseChange, ChangeLicenseActivity.class, "驾驶证换证", "9"},
                {R.id.btnLicenseReissue, LicenseResendActivity.class, "驾驶证补证", "10"},
                {R.id.btnCarLicense, CarLicenseResendActivity.class, "行驶证补证", "12"},
                {R.id.btnPlateNumber, CarNumberActivity.class, "补办车牌", "13"}};
        // The same MainActivity serves every row; getNextStartedActivity consumes each Intent, so
        // every iteration sees only the one its own click started.
        for (Object[] form : forms) {
            main.findViewById((Integer) form[0]).performClick();
            Intent open = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) form[1]).getName(), open.getComponent().getClassName());
            // The row entry is an Object and is cast back to an Activity class so the screen can
            // be built from the captured Intent.
            Activity screen = Robolectric.buildActivity((Class<? extends Activity>) form[1], open).setup().get();
            // Expected texts come from the same endpoints the screen queries, so the test follows
            // the server data instead of fixed strings; for code "4" the button must read "立即下单
            // 总价¥" followed by that business's orderPrice.
            String hint = "所需图片包括：" + data("api/mp/business/unique?token=" + token + "&code=" + form[3]).get("requireMaterials").getAsString();
            String price = "立即下单 总价¥" + data("api/mp/order/calcPrice?token=" + token + "&businessCode=" + form[3]).get("orderPrice").getAsString();
            // Hint and price load separately, so the wait holds until both match exactly rather
            // than checking them at once.
            waitFor(() -> text(screen, R.id.tvPhotoHint).equals(hint) && text(screen, R.id.btnSubmit).equals(price));
            assertEquals(form[2], text(screen, R.id.tv_title));
        }
    }

    @Test
    public void errandWithPhotosUploadsOrdersAndHandsPayToWeChat() throws Exception {
        // The returned token is used at the end to look up the order this form creates.
        String token = login(MOBILE);
        installWeChat();
        // Granting both location permissions up front keeps the form from starting
        // PermissionActivity, the path the last test exercises.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        locateAt(39.9031, 116.3975);
        Activity form = Robolectric.buildActivity(CarDropBusinessActivity.class).setup().get();
        TextView submit = form.findViewById(R.id.btnSubmit);
        // The address is filled from the location fix and the ¥200.00 price comes from the server;
        // acting earlier would submit an empty address.
        waitFor(() -> !text(form, R.id.etAddress).isEmpty() && text(form, R.id.btnSubmit).endsWith("¥200.00"));

        // The process button opens a window whose WebView receives the flow description as HTML
        // data, so the check reads the loaded data, not a URL.
        form.findViewById(R.id.btnProcess).performClick();
        WebView flow = lastWindow().findViewById(R.id.webContent);
        assertTrue(shadowOf(flow).getLastLoadDataWithBaseURL().data.contains("上门拖车"));
        // photos: 8, then the add cell offers the one left, whatever is picked
        RecyclerView photos = form.findViewById(R.id.rvPhoto);
        // Before any photo is picked the list holds only the add cell.
        waitFor(() -> photos.getChildCount() == 1);
        photos.getChildAt(0).performClick();
        pickPhotos(form, 8);
        // After eight photos the add cell sits at position 8, and scrolling there makes its view
        // holder bound before the click.
        photos.scrollToPosition(8);
        waitFor(() -> photos.findViewHolderForAdapterPosition(8) != null);
        photos.findViewHolderForAdapterPosition(8).itemView.performClick();
        // Only one slot is left, so picking three still adds one, giving 8 + 1 = 9 images, the
        // count asserted on the order.
        pickPhotos(form, 3);
        form.findViewById(R.id.tvProvince).performClick();
        // The province chosen in the popup becomes the plate prefix, so "A12345" is stored as
        // "浙A12345".
        withText(lastWindow(), "浙").performClick();
        type(form, R.id.etPlateNumber, "A12345");
        type(form, R.id.etContract, "张三");
        // With every field filled, submit stays disabled until the protocol box is checked.
        assertFalse(submit.isEnabled());
        ((CheckBox) form.findViewById(R.id.cbProtocol)).setChecked(true);
        assertTrue(submit.isEnabled());

        submit.performClick();
        payHandedToWeChat();
        JsonObject order = latestOrder(token);
        // 14 is the business code of the 汽车报废 row, the same screen this test fills.
        assertEquals(14, order.get("businessCode").getAsInt());
        assertEquals("浙A12345", order.get("carNo").getAsString());
        assertEquals("北京市东城区东长安街", order.get("address").getAsString());
        assertEquals("张三", order.get("userName").getAsString());
        assertEquals(9, order.getAsJsonArray("illegalImages").size());
    }

    @Test
    public void cityDateAndDeliveryReachTheOrder() throws Exception {
        // The token is used twice, once after each submit, to read back the newest order.
        String token = login(MOBILE);
        installWeChat();
        Activity form = Robolectric.buildActivity(YearCheckBusinessActivity.class).setup().get();
        // The city picker needs the province list, so the test waits until AddressUtils has loaded
        // its three provinces as well as the ¥150.00 price.
        waitFor(() -> text(form, R.id.btnSubmit).endsWith("¥150.00") && AddressUtils.INSTANCE.getProvinceList().size() == 3);
        // Confirming without scrolling keeps the picker's first entries, which are joined into
        // "北京市北京市东城区" as the order's carSignCity.
        form.findViewById(R.id.groupCity).performClick();
        lastWindow().findViewById(R.id.btnConfirm).performClick();
        // The date picker is also confirmed at its default, which the order stores as the first
        // day of the current month.
        form.findViewById(R.id.groupAppointTime).performClick();
        lastWindow().findViewById(R.id.btnConfirm).performClick();
        ((CheckBox) form.findViewById(R.id.cbProtocol)).setChecked(true);
        form.findViewById(R.id.btnSubmit).performClick();
        payHandedToWeChat();
        JsonObject order = latestOrder(token);
        assertEquals("北京市北京市东城区", order.get("carSignCity").getAsString());
        // The expected value is built from today's date, for example "yyyy-MM" of today plus
        // "-01", so the check holds in any month.
        assertEquals(new SimpleDateFormat("yyyy-MM").format(new Date()) + "-01", order.get("dueTime").getAsString());

        // delivery (六年免检 only) re-prices and sends the express fields
        Activity free = Robolectric.buildActivity(FreeCheckBusinessActivity.class).setup().get();
        // 六年免检 starts at ¥60.00 without delivery.
        waitFor(() -> text(free, R.id.btnSubmit).endsWith("¥60.00"));
        ((CheckBox) free.findViewById(R.id.cbDeliver)).setChecked(true);
        assertEquals(View.VISIBLE, free.findViewById(R.id.groupDeliver).getVisibility());
        waitFor(() -> text(free, R.id.btnSubmit).endsWith("¥75.00"));
        type(free, R.id.etDeliverAddress, "成都市锦江区1号");
        ((CheckBox) free.findViewById(R.id.cbProtocol)).setChecked(true);
        free.findViewById(R.id.btnSubmit).performClick();
        payHandedToWeChat();
        JsonObject delivered = latestOrder(token);
        assertEquals("15.00", delivered.get("expressPrice").getAsString());
        assertEquals("成都市锦江区1号", delivered.get("expressAddress").getAsString());
        // The stored orderPrice already includes the 15.00 delivery fee.
        assertEquals("75.00", delivered.get("orderPrice").getAsString());
    }

    @Test
    public void locationAndPriceFailuresShowTheirToasts() throws Exception {
        // No token is kept, because none of these failures reaches an order.
        login(MOBILE);
        LocationManager locations = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // With GPS off, the form shows the toast asking to turn on location as soon as it is set
        // up.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Robolectric.buildActivity(CarDropBusinessActivity.class).setup();
        assertEquals("请开启位置信息，以获取详细地址", ShadowToast.getTextOfLatestToast());

        // With GPS back on but no location permission granted in this test, the form starts
        // PermissionActivity instead.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Activity form = Robolectric.buildActivity(CarDropBusinessActivity.class).setup().get();
        Intent ask = shadowOf(form).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        // Returning RESULT_CANCELED from the permission screen produces the toast that asks for
        // the location permission.
        shadowOf(form).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertEquals("请开启定位权限!", ShadowToast.getTextOfLatestToast());

        int closedPort;
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening there,
        // so requests to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // The mx.server property redirects the app's host, so the price request of the next form
        // fails to connect.
        System.setProperty("mx.server", "http://127.0.0.1:" + closedPort + "/");
        Activity failed = Robolectric.buildActivity(CarDropBusinessActivity.class).setup().get();
        // A failed price lookup finishes the form, and showedToast searches every toast shown, not
        // only the latest.
        waitFor(failed::isFinishing);
        assertTrue(ShadowToast.showedToast("获取订单价格失败，请稍后重试!"));
    }
}
