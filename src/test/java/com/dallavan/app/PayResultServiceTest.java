/*
 * Tests the pay result screen and the customer service dialogs. A free order leads straight to
 * PayResultActivity, and WXPayEntryActivity is fed success and cancel answers built by the test,
 * each of which must start PayResultActivity with the matching message; its home button returns to
 * MainActivity. For customer service, each business form's menu shows a WeChat id and starts
 * WeChat's launcher when confirmed. Calling the hotline from the Mine tab dials through the
 * permission screen when the call permission is missing and calls directly once it is granted.
 */
package com.dallavan.app;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dallavan.app.activity.business.*;
import com.dallavan.app.activity.main.MainActivity;
import com.dallavan.app.activity.pay.PayResultActivity;
import com.dallavan.app.activity.permission.PermissionActivity;
import com.dallavan.app.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The pay result screen (free order, WeChat's pay answers, back home) and customer service. */
public class PayResultServiceTest extends OrderTestBase {

    @Test
    public void payResultShowsEachStatusAndGoesHome() throws Exception {
        login(MOBILE);
        // The service price of business 2 is made 0.00 on the test server before the screen is
        // built, so the price it loads, checked by the next wait, is free.
        setServicePrice("2", "0.00");
        Activity query = Robolectric.buildActivity(IllegalCodeSearchActivity.class).setup().get();
        waitFor(() -> text(query, R.id.btnSubmit).endsWith("¥0.00"));
        query.findViewById(R.id.btnPhoto).performClick();
        pickPhotos(query, 1);
        // A free order needs no payment, so submitting goes straight to the result screen with the
        // order-placed message.
        query.findViewById(R.id.btnSubmit).performClick();
        assertEquals("下单成功!", resultText(started(PayResultActivity.class.getName())));

        // The pay entry handles WeChat's answer while being set up and then starts the result
        // screen; started() finds it among the application's started activities.
        Robolectric.buildActivity(WXPayEntryActivity.class, weChatPayAnswer(PayResp.ErrCode.ERR_OK)).setup();
        assertEquals("支付成功!", resultText(started(PayResultActivity.class.getName())));
        Robolectric.buildActivity(WXPayEntryActivity.class, weChatPayAnswer(PayResp.ErrCode.ERR_USER_CANCEL)).setup();
        // A cancelled payment counts as failed; this result screen is kept so its home button can
        // be tested.
        Activity failed = Robolectric.buildActivity(PayResultActivity.class, started(PayResultActivity.class.getName())).setup().get();
        assertEquals("支付失败!", text(failed, R.id.tvPayResult));

        failed.findViewById(R.id.btnHome).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(failed).getNextStartedActivity().getComponent().getClassName());
    }

    private static String resultText(Intent intent) {
        return text(Robolectric.buildActivity(PayResultActivity.class, intent).setup().get(), R.id.tvPayResult);
    }

    /** The intent WeChat sends back to the app's pay entry after a payment (made here: no WeChat exists). */
    private static Intent weChatPayAnswer(int errCode) {
        // toBundle writes the response, including errCode, into the extras the pay entry reads.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp";
        int sdkVersion = 637928448;
        // Besides the response, the intent carries the token key, message content, SDK version,
        // sending package and checksum extras, so it looks to the pay entry as if WeChat sent it.
        return new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", WECHAT)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, sdkVersion, WECHAT));
    }

    @Test
    public void customerServiceOpensWeChatOrDials() throws Exception {
        login(MOBILE);
        // WeChat must be installed so its launcher activity exists to be started.
        installWeChat();
        // Each form class with the WeChat id its dialog must show; two forms share the same id.
        Object[][] screens = {
                {YearCheckBusinessActivity.class, "kefu_example"},
                {IllegalCodeSearchActivity.class, "demo_kefu01"},
                {QueryHighPictureActivity.class, "wxid_example01"},
                {QueryOverCardActivity.class, "demo_kefu01"}};
        for (Object[] screen : screens) {
            @SuppressWarnings("unchecked")
            Activity form = Robolectric.buildActivity((Class<? extends Activity>) screen[0]).setup().get();
            form.findViewById(R.id.btn_menu).performClick();
            View dialog = lastWindow();
            assertNotNull(withText(dialog, "确定如有疑问 添加客服微信" + screen[1]));
            dialog.findViewById(R.id.btn_sure).performClick();
            // Confirming must start WeChat's launcher; started() skips any other activities
            // started along the way.
            started(WECHAT + ".Launcher");
        }

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnMine).performClick();
        // The Mine tab's content appears only after the tab switch, so the test waits for the
        // customer button to exist.
        waitFor(() -> main.findViewById(R.id.btnCustomer) != null);
        main.findViewById(R.id.btnCustomer).performClick();
        assertNotNull(withText(lastWindow(), "确定拨打电话000-0000000吗？"));
        lastWindow().findViewById(R.id.btn_sure).performClick();
        // Without CALL_PHONE, confirming opens PermissionActivity; a cancelled answer makes the
        // app fall back to opening the dialer.
        shadowOf(main).receiveResult(started(PermissionActivity.class.getName()), Activity.RESULT_CANCELED, null);
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:000-0000000", dial.getDataString());

        // With the permission granted, the same confirm places the call directly and no permission
        // screen is started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        main.findViewById(R.id.btnCustomer).performClick();
        lastWindow().findViewById(R.id.btn_sure).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:000-0000000", call.getDataString());
    }
}
