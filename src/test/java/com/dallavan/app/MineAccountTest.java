/*
 * Robolectric tests that log in, open the Mine tab of MainActivity and drive each account screen
 * reached from it against the seeded test server: order lists by status, order detail, VIP
 * purchase, commissions, withdrawal records and form, and the address list and form. Every test
 * starts with mine(), which stores the session token in a field so later direct server reads can
 * check what the screens sent. tap() clicks a view, checks the class the started intent names and
 * builds that activity from the same intent, so each screen gets its extras as in the app. row()
 * and rows() wait for RecyclerView rows to be laid out before asserting on them, and payments are
 * counted through the WeChat SDK's log line because no WeChat is installed.
 */
package com.dallavan.app;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.dallavan.app.activity.address.AddressDetailActivity;
import com.dallavan.app.activity.address.AddressListActivity;
import com.dallavan.app.activity.bonus.BonusActivity;
import com.dallavan.app.activity.common.ImageBrowserActivity;
import com.dallavan.app.activity.main.MainActivity;
import com.dallavan.app.activity.order.OrderActivity;
import com.dallavan.app.activity.order.OrderDetailActivity;
import com.dallavan.app.activity.vip.VipActivity;
import com.dallavan.app.activity.withdraw.WithdrawActivity;
import com.dallavan.app.activity.withdraw.WithdrawRecordActivity;
import com.dallavan.app.fragment.DefaultFragmentFactory;
import com.dallavan.app.net.MXUser;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the Mine tab: orders and order detail, VIP, commissions, withdrawal, addresses.
 * The screen is tall so that every row of a list stays laid out.
 */
@Config(qualifiers = "h2000dp")
public class MineAccountTest extends AppTestBase {
    /**
     * Mobile number of the seeded user whose orders, commissions, balance and addresses the
     * assertions expect; only the commission test also logs in as a second user.
     */
    private static final String SEED = "13800000001";
    /**
     * Set again by every mine() call and passed to get() to read the server's state for the
     * current user, so it is only valid after mine().
     */
    private String token;

    /** Logged in, Mine tab shown, and the user cached as the tab's refresh does. */
    private MainActivity mine(String mobile) throws Exception {
        // The token returned here is the one later server reads use; calling mine() again replaces
        // it, as the commission test does.
        token = login(mobile);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnMine).performClick();
        // The Mine tab loads the user asynchronously; waiting for the cached info means views
        // filled from it (such as the VIP button's text) are ready before any assertion or tap.
        waitFor(() -> MXUser.getInstance().getUserInfo() != null);
        return main;
    }

    /** Taps a view and starts the activity it asked for, as Android would. */
    private static <T extends Activity> T tap(Activity from, View view, Class<T> type) {
        view.performClick();
        // The start may happen after a server reply, so the test waits until an intent is queued
        // before reading it.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent from the queue, so a later tap from the same
        // activity only sees its own start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the received intent passes its extras through, for example the tab index
        // that makes OrderActivity open at tab 4.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The row at an adapter position, once laid out. XRecyclerView's data starts at 1. */
    private static View row(RecyclerView list, int position) {
        // Rows off screen have no view holder until scrolled to; the tall screen in @Config keeps
        // all rows laid out once reached.
        list.scrollToPosition(position);
        waitFor(() -> {
            // Idling the main looper 20 ms per poll lets the scroll and layout passes run between
            // checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Rows of an XRecyclerView once a request filled it (header and footer left out). */
    private static List<View> rows(RecyclerView list, int count) {
        // The adapter counts a header and a footer around the data, so 2 orders give 4 items; an
        // empty list shows one "no data" row, so callers pass 1 for it.
        waitFor(() -> list.getAdapter().getItemCount() == count + 2);
        List<View> out = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            out.add(row(list, i));
        }
        return out;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static void toast(String expected) {
        // Toasts often follow an asynchronous server reply, so this polls until the latest toast
        // matches rather than reading it once.
        waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The real WeChat SDK's attempt to send a PayReq (no WeChat app is installed here). */
    private static long payAttempts() {
        // The SDK logs one line per failed PayReq send, so the count grows by one per pay attempt
        // over the whole test (1, then 2 in the VIP test).
        return ShadowLog.getLogs().stream().filter(l -> l.msg.startsWith("sendReq failed for wechat app signature")).count();
    }

    @Test
    public void ordersOpenAtTappedTabFilterByStatusAndPayUnpaid() throws Exception {
        MainActivity main = mine(SEED);
        // Tapping the finished-orders entry must open OrderActivity with its fifth tab (index 4)
        // selected.
        OrderActivity orders = tap(main, main.findViewById(R.id.btnFinish), OrderActivity.class);
        ViewPager pager = orders.findViewById(R.id.vpOrder);
        TabLayout tabs = orders.findViewById(R.id.tlOrder);
        assertEquals(4, pager.getCurrentItem());
        assertEquals("已完结", tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());

        // The pager's adapter is cast so each page's fragment, and through it its own order list,
        // can be reached by tab index.
        DefaultFragmentFactory<?> pages = (DefaultFragmentFactory<?>) pager.getAdapter();
        List<String> shown = new ArrayList<>();
        // Tab 4 comes first because it is already selected; tab 0 is the all-orders tab holding
        // the user's 5 orders, every other tab holds 1.
        for (int tab : new int[]{4, 0, 1, 2, 3, 5}) {
            pager.setCurrentItem(tab, false);
            RecyclerView list = pages.getItem(tab).getView().findViewById(R.id.rvOrder);
            List<String> statuses = new ArrayList<>();
            for (View row : rows(list, tab == 0 ? 5 : 1)) {
                // A row's entry gets "+去支付" only when its pay button is visible, so the assertion
                // also checks that only unpaid orders offer payment.
                statuses.add(text(row, R.id.tvStatus) + (row.findViewById(R.id.btnPay).getVisibility() == View.VISIBLE ? "+去支付" : ""));
            }
            // Sorting makes the comparison independent of the order the server returns rows in.
            Collections.sort(statuses);
            shown.add(tab + "=" + statuses);
        }
        assertEquals("[4=[已完成], 0=[办理中, 审核中, 已完成, 已退款, 待付款+去支付], 1=[待付款+去支付], 2=[审核中], "
                + "3=[办理中], 5=[已退款]]", shown.toString());

        // In 全部 the unpaid order (300001, 2024-05-01) is the third row, below 300003 and 300002.
        pager.setCurrentItem(0, false);
        View unpaid = row(pages.getItem(0).getView().findViewById(R.id.rvOrder), 3);
        assertEquals("上线年检", text(unpaid, R.id.tvBusinessType));
        // Paying from the list must reach the WeChat SDK exactly once and show no toast, so a null
        // latest toast means no error message appeared.
        unpaid.findViewById(R.id.btnPay).performClick();
        waitFor(() -> payAttempts() == 1);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void orderDetailShowsFieldsByContentCopiesTrackingNumberAndOpensImages() throws Exception {
        MainActivity main = mine(SEED);
        // The unpaid entry opens OrderActivity at tab 1, so the unpaid list is read from page 1
        // without switching.
        OrderActivity orders = tap(main, main.findViewById(R.id.btnUnPay), OrderActivity.class);
        ViewPager pager = orders.findViewById(R.id.vpOrder);
        DefaultFragmentFactory<?> pages = (DefaultFragmentFactory<?>) pager.getAdapter();
        RecyclerView unpaidList = pages.getItem(1).getView().findViewById(R.id.rvOrder);
        OrderDetailActivity unpaid = tap(orders, rows(unpaidList, 1).get(0), OrderDetailActivity.class);
        assertTrue(text(unpaid, R.id.tvOrderCode).endsWith("300001"));
        assertEquals("待付款", text(unpaid, R.id.tvOrderStatus));
        // An unpaid order shows its payment timeout; the groups checked next stay hidden because
        // this order has no plate, remark, delivery or feedback.
        assertTrue(unpaid.findViewById(R.id.groupTimeout).isShown());
        assertEquals("成都市", text(unpaid, R.id.tvCity));
        for (int group : new int[]{R.id.groupVehicleNo, R.id.groupRemark, R.id.groupDeliver, R.id.groupFeedback}) {
            assertFalse(unpaid.findViewById(group).isShown());
        }

        // Switching to tab 4 lists the finished order, whose detail shows delivery data and no
        // timeout or appointment time.
        pager.setCurrentItem(4, false);
        RecyclerView finishedList = pages.getItem(4).getView().findViewById(R.id.rvOrder);
        OrderDetailActivity done = tap(orders, rows(finishedList, 1).get(0), OrderDetailActivity.class);
        assertFalse(done.findViewById(R.id.groupTimeout).isShown());
        assertFalse(done.findViewById(R.id.groupAppointTime).isShown());
        assertTrue(done.findViewById(R.id.groupDeliver).isShown());
        assertEquals("已发件", text(done, R.id.tvDeliverStatus));
        assertEquals("顺丰速运", text(done, R.id.tvDeliverCompany));
        assertEquals("SF1234567890", text(done, R.id.tvDeliverCode));
        assertEquals("已办结，标志已寄出", text(done, R.id.tvServerRemark));

        // Copying the tracking number must both show the toast and put the number as the
        // clipboard's first item.
        done.findViewById(R.id.btnCopyCode).performClick();
        toast("快递单号已复制到粘贴板上");
        ClipboardManager clipboard = (ClipboardManager) done.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("SF1234567890", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // This list has no header, so position 0 is the first server photo; the browser start is
        // read at once because the click starts it directly.
        row(done.findViewById(R.id.rvServer), 0).performClick();
        Intent browser = shadowOf(done).getNextStartedActivity();
        assertEquals(ImageBrowserActivity.class.getName(), browser.getComponent().getClassName());
        // Image URLs are built from the test server's base URL plus the file path the order holds,
        // and index 0 marks the tapped image.
        assertEquals(Arrays.asList(server.baseUrl() + "files/photo_a.png"), browser.getStringArrayListExtra("urls"));
        assertEquals(0, browser.getIntExtra("index", -1));
    }

    @Test
    public void vipPackagesFromServerFirstSelectedPayOrdersAndHandsToWeChat() throws Exception {
        MainActivity main = mine(SEED);
        // The button's text comes from the cached user info that mine() waited for.
        assertEquals("立即续费", text(main, R.id.btnVip));
        VipActivity vip = tap(main, main.findViewById(R.id.btnVip), VipActivity.class);
        RecyclerView list = vip.findViewById(R.id.rvVip);
        // Three packages come from the server; this list has no header, so its positions run from
        // 0 to 2.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("月度会员", "19.90元", "原价29.90元"), texts(row(list, 0)));
        // The first package is selected on opening, so paying without a tap buys it.
        assertTrue(row(list, 0).findViewById(R.id.radio).isSelected());

        vip.findViewById(R.id.btnPay).performClick();
        waitFor(() -> payAttempts() == 1);
        // Tapping another row moves the single selection: row 2 becomes selected and row 0 no
        // longer is.
        row(list, 2).performClick();
        assertTrue(row(list, 2).findViewById(R.id.radio).isSelected());
        assertFalse(row(list, 0).findViewById(R.id.radio).isSelected());
        vip.findViewById(R.id.btnPay).performClick();
        waitFor(() -> payAttempts() == 2);

        // Status 0 lists unpaid orders; both the monthly and the annual package must appear,
        // showing that each pay tap created an order on the server before the WeChat hand-off.
        String unpaid = get("api/mp/user/order/list?status=0&token=" + token);
        // The response body is the assertion message, so a failure prints what the server
        // returned.
        assertTrue(unpaid, unpaid.contains("\"succeedPkgName\":\"月度会员\"") && unpaid.contains("\"succeedPkgName\":\"年度会员\""));
    }

    @Test
    public void commissionListShowsRecordsOrNoData() throws Exception {
        MainActivity main = mine(SEED);
        BonusActivity bonus = tap(main, main.findViewById(R.id.btnBonus), BonusActivity.class);
        List<View> rows = rows(bonus.findViewById(R.id.rvBonus), 2);
        // The first record's texts include the buyer, package, time, the commission with a plus
        // sign and the package price.
        assertEquals(Arrays.asList("小王", "月度会员", "2024-03-20 09:00:00", "+3.98", "¥19.90"), texts(rows.get(0)));
        assertEquals("+33.60", text(rows.get(1), R.id.tvBonus));

        // A second user with no commissions; mine() logs in again, replaces the token and builds a
        // new MainActivity.
        main = mine("13900000002");
        bonus = tap(main, main.findViewById(R.id.btnBonus), BonusActivity.class);
        // With no records the list shows a single empty-state row, which rows() counts as 1.
        assertEquals("暂无数据", text(rows(bonus.findViewById(R.id.rvBonus), 1).get(0), R.id.tv_empty));
    }

    @Test
    public void withdrawalRefreshesBalancesAndRecords() throws Exception {
        MainActivity main = mine(SEED);
        WithdrawRecordActivity records = tap(main, main.findViewById(R.id.btnWithdrawRecord), WithdrawRecordActivity.class);
        // Available and frozen amounts are shown with a yen sign and two decimals.
        assertEquals("¥128.50", text(records, R.id.tvWithdrawAmount));
        assertEquals("¥0.00", text(records, R.id.tvFreezeAmount));
        List<View> rows = rows(records.findViewById(R.id.rvWithdraw), 2);
        // A rejected withdrawal shows the reason as a fourth text; the completed one below it has
        // only three.
        assertEquals(Arrays.asList("20.00", "拒绝", "2024-04-15 15:30:00", "收款人信息有误"), texts(rows.get(0)));
        assertEquals(Arrays.asList("50.00", "已完成", "2024-04-01 10:00:00"), texts(rows.get(1)));

        WithdrawActivity withdraw = tap(records, records.findViewById(R.id.btnWithdraw), WithdrawActivity.class);
        assertEquals("128.50", text(withdraw, R.id.tvBalance));
        type(withdraw, R.id.etName, "张三");
        // "128.5" equals the whole balance, which the screen showed as 128.50, so this withdraws
        // everything.
        type(withdraw, R.id.etAmount, "128.5");
        withdraw.findViewById(R.id.btnSubmit).performClick();
        toast("申请提现成功");
        // On success the form finishes with RESULT_OK, which the records screen uses as its cue to
        // reload.
        assertTrue(withdraw.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(withdraw).getResultCode());

        // Robolectric does not deliver results between separately built activities, so the test
        // hands RESULT_OK to the records screen itself.
        shadowOf(records).receiveResult(new Intent(records, WithdrawActivity.class), Activity.RESULT_OK, null);
        // After the reload the whole 128.50 moves from available to frozen, and the new request
        // appears as the top row among 3, under review.
        waitFor(() -> "¥0.00".equals(text(records, R.id.tvWithdrawAmount)));
        assertEquals("¥128.50", text(records, R.id.tvFreezeAmount));
        assertEquals(Arrays.asList("128.50", "审核中"), texts(rows(records.findViewById(R.id.rvWithdraw), 3).get(0)).subList(0, 2));
    }

    @Test
    public void withdrawalChecksNameAndAmountBeforeAsking() throws Exception {
        MainActivity main = mine(SEED);
        WithdrawRecordActivity records = tap(main, main.findViewById(R.id.btnWithdrawRecord), WithdrawRecordActivity.class);
        WithdrawActivity withdraw = tap(records, records.findViewById(R.id.btnWithdraw), WithdrawActivity.class);
        // Typing a third decimal is cut back to two places and explained with a toast, before any
        // submit.
        type(withdraw, R.id.etAmount, "12.345");
        assertEquals("12.34", text(withdraw, R.id.etAmount));
        assertEquals("提现金额最多输入两位小数", ShadowToast.getTextOfLatestToast());

        // Each case is name, amount and the expected toast; a missing name is reported even when
        // the amount is valid, "." counts as zero, and 128.51 exceeds the 128.50 balance by one
        // cent.
        String[][] cases = {{"", "12.34", "请输入收款人姓名"}, {"张三", "", "请输入提现金额"}, {"张三", "0.00", "提现金额必须大于0"}, {"张三", ".", "提现金额必须大于0"},
                {"张三", "128.51", "提现金额不能超出余额"}};
        for (String[] c : cases) {
            // Both fields are set in every case so values from the previous case cannot change
            // which check fails.
            type(withdraw, R.id.etName, c[0]);
            type(withdraw, R.id.etAmount, c[1]);
            withdraw.findViewById(R.id.btnSubmit).performClick();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // Idling 500 ms gives any delayed finish time to happen; the form must stay open and the
        // server balance must still be 128.50, so no failed case sent a withdrawal.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(withdraw.isFinishing());
        assertTrue(get("api/mp/user/uerInfo?token=" + token).contains("\"balance\":\"128.50\""));
    }

    @Test
    public void addressesAddEditAndSwipeDeleteReloadTheList() throws Exception {
        MainActivity main = mine(SEED);
        AddressListActivity list = tap(main, main.findViewById(R.id.btnMyAddress), AddressListActivity.class);
        RecyclerView rv = list.findViewById(R.id.rvAddress);
        View seeded = rows(rv, 1).get(0);
        // The seeded address carries the "默认" tag, shown only on the default address.
        assertEquals(Arrays.asList("张三", "13800000001", "默认", "四川省成都市锦江区", "人民南路一段1号"), texts(seeded.findViewById(R.id.groupItem)));

        AddressDetailActivity add = tap(list, list.findViewById(R.id.btnAddAddress), AddressDetailActivity.class);
        type(add, R.id.etName, "李四");
        type(add, R.id.etPhone, "13900000003");
        // The area field opens a picker popup; confirming its initial choice fills the field, so
        // the test records whatever area was picked instead of fixing one.
        add.findViewById(R.id.tvArea).performClick();
        popup().getContentView().findViewById(R.id.btnConfirm).performClick();
        String area = text(add, R.id.tvArea);
        assertFalse(area.isEmpty());
        type(add, R.id.etAddressDetail, "天府大道100号");
        ((CheckBox) add.findViewById(R.id.cbDefault)).setChecked(true);
        ((CheckBox) add.findViewById(R.id.cbSF)).setChecked(true);
        add.findViewById(R.id.btnSubmit).performClick();
        toast("保存成功!");
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // As in the withdrawal test, the result is handed to the list by hand so it reloads.
        shadowOf(list).receiveResult(new Intent(list, AddressDetailActivity.class), Activity.RESULT_OK, null);
        List<View> rows = rows(rv, 2);
        // Saving the new address as default removes the tag from the seeded one, and the new
        // address is listed second.
        assertEquals(Arrays.asList("张三", "13800000001", "四川省成都市锦江区", "人民南路一段1号"), texts(rows.get(0).findViewById(R.id.groupItem)));
        assertEquals(Arrays.asList("李四", "13900000003", "默认", area, "天府大道100号"), texts(rows.get(1).findViewById(R.id.groupItem)));

        // Tapping an address opens the same form filled with its data, including both checkboxes.
        AddressDetailActivity edit = tap(list, rows.get(1).findViewById(R.id.groupItem), AddressDetailActivity.class);
        assertEquals("李四", text(edit, R.id.etName));
        assertTrue(((CheckBox) edit.findViewById(R.id.cbDefault)).isChecked());
        assertTrue(((CheckBox) edit.findViewById(R.id.cbSF)).isChecked());
        type(edit, R.id.etName, "李五");
        edit.findViewById(R.id.btnSubmit).performClick();
        toast("保存成功!");
        shadowOf(list).receiveResult(new Intent(list, AddressDetailActivity.class), Activity.RESULT_OK, null);
        // After the edit the reloaded list must show the new name in the second address row
        // (adapter position 2).
        waitFor(() -> "李五".equals(text(row(rv, 2), R.id.tvUserName)));

        ((SwipeRevealLayout) row(rv, 1)).open(false);
        row(rv, 1).findViewById(R.id.btn_remove).performClick();
        assertEquals("确定删除该地址吗？", text(popup().getContentView(), R.id.tv_content));
        // Deletion only happens after the confirm dialog's button is pressed.
        popup().getContentView().findViewById(R.id.btn_sure).performClick();
        toast("删除成功");
        // Only the edited address is left after removing the first row, and it is still the
        // default.
        assertEquals(Arrays.asList("李五", "13900000003", "默认", area, "天府大道100号"), texts(rows(rv, 1).get(0).findViewById(R.id.groupItem)));
    }

    @Test
    public void addressFormNeedsNamePhoneAreaAndDetail() throws Exception {
        MainActivity main = mine(SEED);
        AddressListActivity list = tap(main, main.findViewById(R.id.btnMyAddress), AddressListActivity.class);
        AddressDetailActivity add = tap(list, list.findViewById(R.id.btnAddAddress), AddressDetailActivity.class);
        String[] toasts = {"请输入收货人姓名", "请输入手机号码", "请选择地区", "请输入详细地址"};
        // Each submit must report the first missing field in the order name, phone, area, detail;
        // after each toast the test fills that field, so the next submit reaches the next check.
        for (int i = 0; i < toasts.length; i++) {
            add.findViewById(R.id.btnSubmit).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            if (i == 0) type(add, R.id.etName, "李四");
            if (i == 1) type(add, R.id.etPhone, "13900000003");
            if (i == 2) {
                add.findViewById(R.id.tvArea).performClick();
                popup().getContentView().findViewById(R.id.btnConfirm).performClick();
            }
        }
        // The loop ends without a detail address, so after idling the form must still be open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(add.isFinishing());
    }
}
