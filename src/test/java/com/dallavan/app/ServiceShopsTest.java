/*
 * Robolectric tests for the service tab of the main screen, the shop detail screen and the goods
 * detail screen, run against the test server from the base class. Before each test the code logs
 * in and fixes the device's location, because every distance shown in the shop rows is measured
 * from that fix. The helpers read shop rows only from the RecyclerView of the page the ViewPager
 * currently shows. Activity starts are taken off the shadows in order with getNextStartedActivity,
 * which removes each one, so every assertion reads the start that follows the click just before
 * it.
 */
package com.dallavan.app;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dallavan.app.activity.common.ImageBrowserActivity;
import com.dallavan.app.activity.main.MainActivity;
import com.dallavan.app.activity.permission.PermissionActivity;
import com.dallavan.app.activity.service.GoodsDetailActivity;
import com.dallavan.app.activity.service.ShopDetailActivity;
import com.dallavan.app.activity.service.ShopInductionActivity;
import com.dallavan.app.activity.video.JcVideoPlayerAcitvity;
import com.dallavan.app.fragment.DefaultFragmentFactory;
import com.dallavan.app.widget.dialog.ShareDialog;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Service tab, shop detail, goods detail: shops seeded around Chengdu. */
@Config(qualifiers = "w360dp-h2400dp")
public class ServiceShopsTest extends AppTestBase {
    /**
     * Kept so tests can grant or deny permissions and install packages through its shadow.
     */
    private Application app;
    /**
     * Returned by locateAt; tests switch the GPS provider off and on through its shadow to act out
     * a disabled location service.
     */
    private LocationManager locations;

    @Before
    public void inChengdu() throws Exception {
        // The same account is logged in for every test, and then the fix is placed where the
        // expected distances such as 0.55Km hold.
        login("13800000001");
        app = RuntimeEnvironment.getApplication();
        locations = locateAt(30.66, 104.06);
    }

    private void grant(String... permissions) {
        // Granting on the application shadow lets permission checks inside the activities pass, so
        // PermissionActivity is not started.
        shadowOf(app).grantPermissions(permissions);
    }

    private MainActivity openServiceTab() {
        // setup() takes the activity through create, start and resume before the tab button is
        // clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // As the tab test in StartLoginMainTest shows, this button brings up ServiceFragment.
        main.findViewById(R.id.btnSecondHandCar).performClick();
        // Returns only once the pager exists and at least one shop row is attached, so callers can
        // read rows at once.
        waitFor(() -> main.findViewById(R.id.vpService) != null && !rows(main).isEmpty());
        return main;
    }

    /** The shown rows of the visible shop page. */
    private static List<View> shown(Activity main) {
        // The adapter is cast to DefaultFragmentFactory so the fragment of the current item gives
        // the page view; a missing adapter, page or list leaves the result empty instead of
        // throwing.
        ViewPager pager = main.findViewById(R.id.vpService);
        List<View> out = new ArrayList<>();
        View page = pager.getAdapter() == null ? null
                : ((DefaultFragmentFactory<?>) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
        RecyclerView list = page == null ? null : page.findViewById(R.id.rvServiceShop);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            // Children without a tvShopName view are skipped, so only shop rows are counted.
            if (list.getChildAt(i).findViewById(R.id.tvShopName) != null) out.add(list.getChildAt(i));
        }
        return out;
    }

    /** The shown rows as "name distance". */
    private static List<String> rows(Activity main) {
        List<String> out = new ArrayList<>();
        for (View row : shown(main)) {
            // Each entry joins the two texts with one space, for example "快修汽修厂 距离5.08Km".
            out.add(((TextView) row.findViewById(R.id.tvShopName)).getText() + " " + ((TextView) row.findViewById(R.id.tvDistance)).getText());
        }
        return out;
    }

    private static View row(Activity main, String shopName) {
        // findFirst().get() throws NoSuchElementException when no attached row has that exact
        // name, so the shop must already be shown.
        return shown(main).stream().filter(r -> ((TextView) r.findViewById(R.id.tvShopName)).getText().toString().equals(shopName))
                .findFirst().get();
    }

    private void waitRows(Activity main, String... expected) {
        // The two lists are compared as strings, so both the order and the count must match before
        // the wait ends.
        waitFor(() -> rows(main).toString().equals(Arrays.toString(expected)));
    }

    @Test
    public void serviceTabListsShopsByDistancePerTabCategoryAndKeywordAndCalls() {
        // With all three permissions granted, the list gets real distances and the phone button
        // places a direct call.
        grant(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE);
        MainActivity main = openServiceTab();
        TabLayout tabs = main.findViewById(R.id.tlService);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        // The order matters because index 2 is selected later to filter to the used-car shops.
        assertEquals("[全部, 自营服务, 二手车, 汽车维修, 汽车美容]", titles.toString());
        // findViewById returns the first view with this id in the hierarchy, and here that view
        // shows a name with a category suffix, unlike the plain names in the rows.
        waitFor(() -> "老成都火锅（美食）已入驻".contentEquals(((TextView) main.findViewById(R.id.tvShopName)).getText()));
        // The seven seeded shops come back in ascending distance, from 0.55Km to 10.02Km.
        waitRows(main, "大拿车务自营服务中心 距离0.55Km", "洁亮洗车美容 距离0.56Km", "老成都火锅 距离0.75Km", "蓉城二手车行 距离2.21Km",
                "安心家政 距离2.42Km", "快修汽修厂 距离5.08Km", "天府大众4S店 距离10.02Km");

        tabs.getTabAt(2).select();
        waitRows(main, "蓉城二手车行 距离2.21Km");
        // Tab 0 is selected again before the category row is used, so the food filter applies to
        // all shops.
        tabs.getTabAt(0).select();
        main.findViewById(R.id.categoryWrapFood).performClick();
        waitRows(main, "老成都火锅 距离0.75Km");
        main.findViewById(R.id.categoryWrapAll).performClick();
        // The all-category button brings back the full list of seven.
        waitFor(() -> rows(main).size() == 7);
        ((EditText) main.findViewById(R.id.etKeyword)).setText("汽修");
        main.findViewById(R.id.btnSearch).performClick();
        // The keyword search leaves the single shop whose name contains the keyword.
        waitRows(main, "快修汽修厂 距离5.08Km");

        row(main, "快修汽修厂").findViewById(R.id.btnPhone).performClick();
        // The phone button first opens a confirmation popup that contains the shop's number.
        assertEquals("确定拨打电话13900000004吗？", ((TextView) popup().getContentView().findViewById(R.id.tv_content)).getText().toString());
        popup().getContentView().findViewById(R.id.btn_sure).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        // Because CALL_PHONE is granted, confirming starts ACTION_CALL and not the dialer.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000004", call.getDataString());

        // A click on the row itself, not on its phone button, opens the shop detail screen.
        row(main, "快修汽修厂").performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ShopDetailActivity.class.getName(), detail.getComponent().getClassName());
    }

    @Test
    public void locationOffOrRefusedToastsAndCallWithoutPermissionDials() {
        // Opening the tab with GPS disabled only shows a toast.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        openServiceTab();
        assertEquals("请开启位置信息，以获取详细地址", ShadowToast.getTextOfLatestToast());

        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Denying the permissions makes the next opening start PermissionActivity.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE);
        MainActivity main = openServiceTab();
        Intent ask = shadowOf(main).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        // A cancelled permission result gives the toast, and the list still loads without a fix.
        shadowOf(main).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertEquals("请开启定位权限!", ShadowToast.getTextOfLatestToast());
        // A shop with no fix shows "--" in place of a distance.
        assertTrue(rows(main).contains("老成都火锅 距离--Km"));

        row(main, "老成都火锅").findViewById(R.id.btnPhone).performClick();
        popup().getContentView().findViewById(R.id.btn_sure).performClick();
        // Confirming the call asks for permission again; after a refusal the app falls back to
        // ACTION_DIAL, which needs no permission.
        ask = shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(ask, Activity.RESULT_CANCELED, null);
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000007", dial.getDataString());
    }

    @Test
    public void shopDetailShowsPhotosGoodsAndCallsNavigatesSharesEnrols() {
        grant(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE);
        MainActivity main = openServiceTab();
        row(main, "大拿车务自营服务中心").performClick();
        // The detail screen is built from the intent the row click started, so it gets the
        // selected shop's extras.
        ShopDetailActivity shop = Robolectric.buildActivity(ShopDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The title, name, type, join date, phone and address are read in the order headline()
        // uses.
        assertEquals("[门店详情, 大拿车务自营服务中心, 自营服务, 加入日期：2023-01-10, 13900000001, 成都市锦江区人民南路一段1号]",
                headline(shop));

        RecyclerView photos = shop.findViewById(R.id.rvShopPhoto);
        assertEquals(2, photos.getChildCount());
        photos.getChildAt(1).performClick();
        Intent browse = shadowOf(shop).getNextStartedActivity();
        assertEquals(ImageBrowserActivity.class.getName(), browse.getComponent().getClassName());
        // The browser gets the full list of photo URLs together with the index of the photo that
        // was tapped, here 1.
        assertEquals(server.baseUrl() + "files/photo_b.png", browse.getStringArrayListExtra("urls").get(1));
        assertEquals(1, browse.getIntExtra("index", -1));

        RecyclerView goods = shop.findViewById(R.id.rvGoods);
        // The goods arrive from the server later than the header, so the test waits for both rows.
        waitFor(() -> goods.getChildCount() == 2);
        assertEquals("驾驶证换证代办", ((TextView) goods.getChildAt(1).findViewById(R.id.tvGoodsName)).getText().toString());
        goods.getChildAt(1).performClick();
        Intent item = shadowOf(shop).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), item.getComponent().getClassName());
        // Both ids are joined with "/" so a single assertion checks the goods id and the shop id.
        assertEquals("2002/1001", item.getStringExtra("goodsId") + "/" + item.getStringExtra("shopId"));

        shop.findViewById(R.id.btnPhone).performClick();
        // No confirmation popup is clicked here, yet the next start already carries the shop's
        // number.
        assertEquals("tel:13900000001", shadowOf(shop).getNextStartedActivity().getDataString());

        shop.findViewById(R.id.btnGuide).performClick();
        // With no map package installed, the guide button only shows this toast.
        assertEquals("未检测到地图软件，请先安装地图软件", ShadowToast.getTextOfLatestToast());
        PackageInfo baidu = new PackageInfo();
        baidu.packageName = "com.baidu.BaiduMap";
        shadowOf(app.getPackageManager()).installPackage(baidu);
        shop.findViewById(R.id.btnGuide).performClick();
        // Once the package is installed, the button starts that app's direction link.
        assertTrue(shadowOf(shop).getNextStartedActivity().getDataString().startsWith("baidumap://map/direction"));
        // installed map apps that take no route link tell the user instead of crashing
        shadowOf(app).checkActivities(true);
        // The toast is reset so the next assertion cannot pass on the earlier toast with the same
        // text.
        ShadowToast.reset();
        shop.findViewById(R.id.btnGuide).performClick();
        assertEquals("未检测到地图软件，请先安装地图软件", ShadowToast.getTextOfLatestToast());
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        shadowOf(app.getPackageManager()).installPackage(amap);
        // With two map packages installed, the button opens a chooser popup instead of starting a
        // link.
        shop.findViewById(R.id.btnGuide).performClick();
        ShadowToast.reset();
        popup().getContentView().findViewById(R.id.btnAmap).performClick();
        assertEquals("未检测到地图软件，请先安装地图软件", ShadowToast.getTextOfLatestToast());
        // The check is turned off again so the share and enrol starts below are recorded normally.
        shadowOf(app).checkActivities(false);

        shop.findViewById(R.id.btnShare).performClick();
        assertTrue(popup() instanceof ShareDialog);
        shop.findViewById(R.id.btnInduction).performClick();
        assertEquals(ShopInductionActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
    }

    private static String headline(Activity shop) {
        // The six texts are collected in a fixed order and joined into a list string for a single
        // comparison.
        List<String> out = new ArrayList<>();
        for (int id : new int[]{R.id.tv_title, R.id.tvShopName, R.id.tvShopType, R.id.tvJoinTime, R.id.tvPhone, R.id.tvAddress}) {
            out.add(((TextView) shop.findViewById(id)).getText().toString());
        }
        return out.toString();
    }

    @Test
    public void goodsDetailFromLinkShowsVideoImagesAndShares() {
        // The goods and shop ids arrive as query parameters of a view link, and setClass sends the
        // link straight to GoodsDetailActivity.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(server.baseUrl() + "merchant_goods.html?id=2001&shopId=1001"))
                .setClass(app, GoodsDetailActivity.class);
        GoodsDetailActivity goods = Robolectric.buildActivity(GoodsDetailActivity.class, link).setup().get();
        // The wait also needs every shown dialog to be closed, so the loading dialog is gone
        // before any assertion.
        waitFor(() -> ((TextView) goods.findViewById(R.id.tvGoodsName)).getText().length() > 0
                && ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing()));
        assertEquals("[汽车年检代办套餐, ¥199.00]", Arrays.asList(((TextView) goods.findViewById(R.id.tvGoodsName)).getText().toString(),
                ((TextView) goods.findViewById(R.id.tvGoodsPrice)).getText().toString()).toString());
        // The description is put into the WebView with loadDataWithBaseURL, so the shadow's last
        // loaded data is checked.
        assertTrue(shadowOf((android.webkit.WebView) goods.findViewById(R.id.wbContent)).getLastLoadDataWithBaseURL().data
                .startsWith("<p>全程代办上线年检，含检测费。</p>"));
        // vpGoods is a wrapper, and its first child is the ViewPager.
        ViewPager pages = (ViewPager) ((ViewGroup) goods.findViewById(R.id.vpGoods)).getChildAt(0);
        // Three pages are shown: page 0 opens the video and page 1 opens a browser with two image
        // URLs, so the video is not counted among the images.
        assertEquals(3, pages.getAdapter().getCount());
        ((ViewGroup) pages.getChildAt(0)).getChildAt(0).performClick();
        Intent video = shadowOf(goods).getNextStartedActivity();
        assertEquals(JcVideoPlayerAcitvity.class.getName(), video.getComponent().getClassName());
        assertEquals(server.baseUrl() + "files/goods2001.mp4", video.getStringExtra("KEY_VIDEO"));
        ((ViewGroup) pages.getChildAt(1)).getChildAt(0).performClick();
        assertEquals(2, shadowOf(goods).getNextStartedActivity().getStringArrayListExtra("urls").size());

        goods.findViewById(R.id.btn_menu).performClick();
        waitFor(() -> popup() instanceof ShareDialog);

        // goods without a video show only their images
        GoodsDetailActivity plain = Robolectric.buildActivity(GoodsDetailActivity.class, new Intent(app, GoodsDetailActivity.class)
                .putExtra("goodsId", "2002").putExtra("shopId", "1001")).setup().get();
        // Goods 2002 is opened through extras instead of a link and has a single page.
        waitFor(() -> ((TextView) plain.findViewById(R.id.tvGoodsName)).getText().length() > 0);
        assertEquals(1, ((ViewPager) ((ViewGroup) plain.findViewById(R.id.vpGoods)).getChildAt(0)).getAdapter().getCount());

        GoodsDetailActivity bad = Robolectric.buildActivity(GoodsDetailActivity.class).setup().get();
        // With neither extras nor a link, the screen shows a toast and finishes.
        assertEquals("参数有误！", ShadowToast.getTextOfLatestToast());
        assertTrue(bad.isFinishing());
    }
}
