/*
 * Checks the three paid manual query screens opened from MainActivity: each shows its title and
 * loads its price into the submit button, refuses to submit without a licence photo, then, given
 * one picked photo, a plate and a remark, creates an order and hands its payment to WeChat. WeChat
 * is installed on the device first so the SDK can start its pay entry. The server's newest order
 * is then read back to check each field the form sent.
 */
package com.dallavan.app;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dallavan.app.activity.business.*;
import com.dallavan.app.activity.main.MainActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The three paid manual queries: one licence photo, plate and remark, then upload, order and pay. */
public class PaidQueryTest extends OrderTestBase {

    @Test
    @SuppressWarnings("unchecked")
    public void eachQueryNeedsAPhotoThenOrdersAndHandsPayToWeChat() throws Exception {
        String token = login(MOBILE);
        installWeChat();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each entry is the home button, the screen it opens, the title it shows and the business
        // code; the code also goes into the remark so each order is told apart.
        Object[][] queries = {
                {R.id.btnIllegalCode, IllegalCodeSearchActivity.class, "人工查违章", 2},
                {R.id.btnNewCar, QueryHighPictureActivity.class, "查高清图", 8},
                {R.id.btnCarInsurance, QueryOverCardActivity.class, "查超证", 11}};
        for (Object[] query : queries) {
            main.findViewById((Integer) query[0]).performClick();
            Intent open = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) query[1]).getName(), open.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity((Class<? extends Activity>) query[1], open).setup().get();
            assertEquals(query[2], text(screen, R.id.tv_title));
            TextView submit = screen.findViewById(R.id.btnSubmit);
            // The price arrives asynchronously, and the pattern requires exactly two decimals in
            // the total.
            waitFor(() -> submit.getText().toString().matches("立即下单 总价¥\\d+\\.\\d\\d"));
            submit.performClick();
            assertEquals("请选择行驶证或者驾驶证图片", ShadowToast.getTextOfLatestToast());

            screen.findViewById(R.id.btnPhoto).performClick();
            pickPhotos(screen, 1);
            screen.findViewById(R.id.tvProvince).performClick();
            // The province choice is a popup window, the last one added, and "粤" is clicked by its
            // text.
            withText(lastWindow(), "粤").performClick();
            type(screen, R.id.etCarNumber, "B66666");
            type(screen, R.id.etRemark, "备注" + query[3]);
            submit.performClick();
            payHandedToWeChat();
            JsonObject order = latestOrder(token);
            assertEquals(query[3], order.get("businessCode").getAsInt());
            assertEquals("粤B66666", order.get("carNo").getAsString());
            assertEquals("备注" + query[3], order.get("userMemo").getAsString());
            assertEquals(1, order.getAsJsonArray("illegalImages").size());
            // The total shown on the button must equal the order's price on the server, so the
            // user pays what the screen showed.
            assertEquals(submit.getText().toString(), "立即下单 总价¥" + order.get("orderPrice").getAsString());
        }
    }
}
