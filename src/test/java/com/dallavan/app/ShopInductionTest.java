/*
 * Robolectric tests for the shop enrolment form and for the map screen that picks an address.
 * Setup logs in, grants both location permissions and places the device at a fixed point, which
 * the map later uses as its centre. enrolled() reads the stored enrolment back from the server
 * API, so the tests check what the form actually submitted, not only what the screen shows. The
 * tests cover the checks and uploads before a paid enrolment, the free path that leads to a result
 * screen and a read-only form, and how the picker searches, hands back an address, and behaves
 * without a location.
 */
package com.dallavan.app;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mapapi.map.MapView;
import com.dallavan.app.activity.map.MapLocationActivity;
import com.dallavan.app.activity.pay.PayResultActivity;
import com.dallavan.app.activity.permission.PermissionActivity;
import com.dallavan.app.activity.service.InductionProtocolActivity;
import com.dallavan.app.activity.service.ShopInductionActivity;
import com.dallavan.app.widget.dialog.PickerDialog;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shop enrolment and the map location picker (places of the POI stand-in in Beijing). */
@Config(qualifiers = "w360dp-h2400dp")
public class ShopInductionTest extends OrderTestBase {
    /**
     * Used to grant or deny permissions and to read the latest popup window through its shadow.
     */
    private Application app;
    private LocationManager locations;

    @Before
    public void atTiananmen() throws Exception {
        login("13800000001");
        app = RuntimeEnvironment.getApplication();
        // With both permissions granted, the map screen does not start PermissionActivity unless a
        // test denies one.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // The picker's map centre is asserted against this latitude.
        locations = locateAt(39.9031, 116.3975);
    }

    private ShopInductionActivity openEnrolment() {
        ShopInductionActivity a = Robolectric.buildActivity(ShopInductionActivity.class).setup().get();
        // The price text comes from the server, so a non-empty price shows that the form has
        // finished loading.
        waitFor(() -> ((TextView) a.findViewById(R.id.tvPrice)).getText().length() > 0);
        return a;
    }

    private JsonObject enrolled() {
        try {
            // The enrolment record is fetched with the current user's token, and the "data" object
            // of the reply is returned.
            return com.google.gson.JsonParser.parseString(get("api/mp/living/store/enrollInfo?token="
                + com.dallavan.app.net.MXUser.getInstance().getUserToken())).getAsJsonObject().getAsJsonObject("data");
        } catch (Exception e) {
            // The checked exception is wrapped so that waitFor lambdas can call this method and
            // any failure still fails the test.
            throw new AssertionError(e);
        }
    }

    @Test
    public void enrolUploadsLogoAndPhotosThenEnrolsThenPays() throws Exception {
        ShopInductionActivity a = openEnrolment();
        // The price is shown with two decimals and a unit suffix.
        assertEquals("99.00元", text(a, R.id.tvPrice));
        a.findViewById(R.id.btnInduction).performClick();
        assertEquals("请填写联系电话", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.etContractPhone)).setText("13911112222");
        a.findViewById(R.id.btnInduction).performClick();
        // The phone and the category are checked before the shop name, which is still empty at
        // this point.
        assertEquals("请选择分类", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.btnShopType).performClick();
        waitFor(() -> shadowOf(app).getLatestPopupWindow() instanceof PickerDialog);
        // Confirming the picker without moving it selects the first type, which is stored as
        // shopType "1".
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btnConfirm).performClick();
        assertEquals("自营服务", text(a, R.id.tvType));

        a.findViewById(R.id.btnShopPic).performClick();
        // The shop picture button picks a single photo for the logo.
        pickPhotos(a, 1);
        RecyclerView photos = a.findViewById(R.id.groupPhoto).findViewById(R.id.rvPhoto);
        photos.getChildAt(0).performClick();
        pickPhotos(a, 2);
        // Tapping the first child of the photo list picks two more photos, and the list then has
        // three children.
        waitFor(() -> photos.getChildCount() == 3);
        a.findViewById(R.id.btnProtocol).performClick();
        assertEquals(InductionProtocolActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        ((EditText) a.findViewById(R.id.etShopName)).setText("好车行");
        a.findViewById(R.id.btnInduction).performClick();
        // The server is polled because the uploads and the enrolment request finish in the
        // background.
        waitFor(() -> enrolled().has("shop"));
        JsonObject shop = enrolled().getAsJsonObject("shop");
        assertEquals("好车行 13911112222 1", shop.get("shopName").getAsString() + " " + shop.get("linkMobile").getAsString()
                + " " + shop.get("shopType").getAsString());
        assertTrue(shop.get("shopLogo").getAsString().startsWith(server.baseUrl() + "files/"));
        assertEquals(2, shop.getAsJsonArray("shopImages").size());
        // The logo and the shop photos are uploaded separately: two images are stored and the logo
        // URL is not one of them.
        assertFalse(shop.getAsJsonArray("shopImages").contains(shop.get("shopLogo")));
        // the fee goes to WeChat, which is not installed: the SDK refuses the request
        waitFor(() -> ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream().anyMatch(l -> l.msg.startsWith("sendReq")));
    }

    @Test
    public void freeEnrolmentShowsOrderedThenTheShopReadOnly() throws Exception {
        // Setting the seeded price to zero takes the free path, in which enrolment leads straight
        // to the result screen without a payment request.
        serverSeed().addProperty("shopEnrollPrice", "0.00");

        ShopInductionActivity a = openEnrolment();
        assertEquals("0.00元", text(a, R.id.tvPrice));
        ((EditText) a.findViewById(R.id.etContractPhone)).setText("13911112222");
        ((EditText) a.findViewById(R.id.etShopName)).setText("好车行");
        a.findViewById(R.id.btnShopType).performClick();
        waitFor(() -> shadowOf(app).getLatestPopupWindow() instanceof PickerDialog);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btnConfirm).performClick();
        a.findViewById(R.id.btnInduction).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        // The result screen is built from the intent the enrolment screen started, as the app
        // would open it.
        Activity result = Robolectric.buildActivity(PayResultActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertTrue(texts(result.getWindow().getDecorView()).contains("下单成功!"));

        // A new form loads the stored enrolment, so the fields are filled in from the server.
        ShopInductionActivity again = Robolectric.buildActivity(ShopInductionActivity.class).setup().get();
        waitFor(() -> text(again, R.id.etShopName).equals("好车行"));
        assertEquals("[13911112222, 自营服务]", List.of(text(again, R.id.etContractPhone), text(again, R.id.tvType)).toString());
        assertFalse(again.findViewById(R.id.etShopName).isEnabled());
        // After enrolment the name field is disabled and the button group is gone, so the form is
        // read-only.
        assertEquals(android.view.View.GONE, again.findViewById(R.id.groupBtn).getVisibility());
    }

    @Test
    public void mapPickerListsNearbySearchesTheCityAndHandsThePlaceToEnrolment() {
        ShopInductionActivity a = openEnrolment();
        a.findViewById(R.id.btnAddress).performClick();
        // The picker is built from the intent the address button started, and its controller is
        // kept so the test can destroy it later.
        ActivityController<MapLocationActivity> screen = Robolectric.buildActivity(MapLocationActivity.class, shadowOf(a).getNextStartedActivity());
        MapLocationActivity map = screen.setup().get();
        RecyclerView places = map.findViewById(R.id.rvInterest);
        waitFor(() -> places.getChildCount() > 0);
        assertEquals("天安门广场", ((TextView) places.getChildAt(0).findViewById(R.id.tvDict)).getText().toString());
        // The map is centred on the device's fix, to within 1e-6 degrees.
        assertEquals(39.9031, ((MapView) map.findViewById(R.id.mapView)).getMap().getMapStatus().target.latitude, 1e-6);

        map.findViewById(R.id.tv_menu).performClick();
        // Confirming before a place is chosen only shows a toast.
        assertEquals("请选择地址", ShadowToast.getTextOfLatestToast());
        EditText keyword = map.findViewById(R.id.etAddress);
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A search with an empty keyword is refused before any request is made.
        assertEquals("请输入检索关键词", ShadowToast.getTextOfLatestToast());
        keyword.setText("博物");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The keyword search replaces the nearby list with its single match.
        waitFor(() -> places.getChildCount() == 1);
        assertEquals("故宫博物院", ((TextView) places.getChildAt(0).findViewById(R.id.tvDict)).getText().toString());
        places.getChildAt(0).performClick();
        map.findViewById(R.id.tv_menu).performClick();
        assertTrue(map.isFinishing());
        // The chosen place's address reaches the enrolment screen without the test delivering any
        // activity result.
        assertEquals("北京市东城区景山前街4号", text(a, R.id.tvAddress));

        // a closed picker takes no more fixes
        screen.pause().stop().destroy();
        locateAt(31.2304, 121.4737);
        // idleFor runs every main-looper task due within six seconds, so any delayed or repeated
        // fix would have reached the map by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(39.9031, ((MapView) map.findViewById(R.id.mapView)).getMap().getLocationData().latitude, 1e-6);
    }

    @Test
    public void mapPickerWithoutLocationToastsAndCannotSearch() {
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MapLocationActivity map = Robolectric.buildActivity(MapLocationActivity.class).setup().get();
        // With GPS disabled the picker opens but only shows a toast.
        assertEquals("请开启位置信息，以获取详细地址", ShadowToast.getTextOfLatestToast());
        EditText keyword = map.findViewById(R.id.etAddress);
        keyword.setText("博物");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A search without a fix is refused with a toast asking the user to retry.
        assertEquals("正在定位中，请稍后重试。", ShadowToast.getTextOfLatestToast());

        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Denying the fine permission alone is enough for the picker to start PermissionActivity.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MapLocationActivity refused = Robolectric.buildActivity(MapLocationActivity.class).setup().get();
        Intent ask = shadowOf(refused).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        shadowOf(refused).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertEquals("请开启定位权限!", ShadowToast.getTextOfLatestToast());
    }
}
