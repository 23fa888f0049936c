/*
 * Drives the car and licence screens end to end against the ReplacementServer that AppTestBase
 * starts: each test logs in, opens a screen from the main activity, acts on views and checks
 * texts, toasts, popups and started intents, and for saves and deletes it also checks the server's
 * own API. Robolectric does not chain activities, so each next screen is built by hand from the
 * intent the previous one started, and activity results are fed back with receiveResult. Requests
 * answer on other threads, so every check polls with waitFor or shown.
 */
package com.dallavan.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.contrarywind.view.WheelView;
import com.dallavan.app.activity.car.MyCarsActivity;
import com.dallavan.app.activity.car.illegal.CarIllegalRecordActivity;
import com.dallavan.app.activity.car.new_.AddCarLicenseActivity;
import com.dallavan.app.activity.license.MyLicenseActivity;
import com.dallavan.app.activity.main.MainActivity;
import com.dallavan.app.widget.dialog.CarProvincePopWindow;
import com.dallavan.app.widget.dialog.DatePickerDialog;
import com.dallavan.app.widget.dialog.ShareDialog;
import com.dallavan.app.widget.dialog.ShowImageDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Violations tab, a car's violation record, my cars (add, edit, delete), my driving licence.
 */
public class CarsAndLicenceTest extends AppTestBase {
    /**
     * Set by violationsTab and fromMine at login; used to query the server directly and confirm
     * that a change was stored.
     */
    private String token;

    /** The violations tab lists the cars with their totals, searches, adds, opens, edits (list reloads) and deletes. */
    @Test
    public void violationsTabListsSearchesOpensEditsAndDeletes() throws Exception {
        MainActivity main = violationsTab();
        RecyclerView cars = main.findViewById(R.id.rvCars);
        // The seeded car shows with its totals as bare numbers, 2 violations, 350 in fines and 3
        // points, the same totals the record header shows in the next test.
        waitFor(() -> shown(cars).containsAll(Arrays.asList("川A12345", "2", "350", "3")));

        EditText keyword = main.findViewById(R.id.etKeyword);
        keyword.setText("88888");
        // A keyword that matches no plate removes the seeded car from the shown list.
        main.findViewById(R.id.btnSearch).performClick();
        waitFor(() -> !shown(cars).contains("川A12345"));
        // Clearing the field alone, with no second search click, brings the car back, so the list
        // follows the text change.
        keyword.setText("");
        waitFor(() -> shown(cars).contains("川A12345"));

        // The add button is looked up under the list's parent, the tab's own layout, rather than
        // in the whole activity.
        View tab = (View) cars.getParent();
        tab.findViewById(R.id.btn_menu).performClick();
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(AddCarLicenseActivity.class.getName(), add.getComponent().getClassName());
        // Without an info extra the form opens for a new car.
        assertNull(add.getParcelableExtra("info"));

        // Layout position 1 holds the seeded car's row, whose id is 5001.
        View row = cars.findViewHolderForLayoutPosition(1).itemView;
        row.findViewById(R.id.groupItem).performClick();
        Intent record = shadowOf(main).getNextStartedActivity();
        assertEquals(CarIllegalRecordActivity.class.getName(), record.getComponent().getClassName());
        assertEquals("5001", record.getStringExtra("id"));

        row.findViewById(R.id.btnEdit).performClick();
        Intent editIntent = shadowOf(main).getNextStartedActivity();
        AddCarLicenseActivity edit = Robolectric.buildActivity(AddCarLicenseActivity.class, editIntent).setup().get();
        // The plate field holds the number without the province, which the list shows in front of
        // it.
        assertEquals("A12345", text(edit, R.id.etCarNumber));
        ((EditText) edit.findViewById(R.id.etCarNumber)).setText("A54321");
        // Waits for the car types to load; until then the type is empty and saving would ask for
        // it, as carTypeIsRequiredWhenTypesDidNotLoad shows.
        waitFor(() -> "小型汽车".equals(text(edit, R.id.tvCarType)));
        edit.findViewById(R.id.btnSubmit).performClick();
        // Saving finishes the form; Robolectric does not deliver its result by itself, so the test
        // passes it to the main activity, which then reloads the list.
        waitFor(edit::isFinishing);
        shadowOf(main).receiveResult(editIntent, shadowOf(edit).getResultCode(), null);
        // The list shows the new plate with 0 among its totals.
        waitFor(() -> shown(cars).containsAll(Arrays.asList("川A54321", "0")));

        cars.findViewHolderForLayoutPosition(1).itemView.findViewById(R.id.btn_remove).performClick();
        confirm("确定删除该行驶证吗？");
        waitFor(() -> "删除成功!".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> !shown(cars).contains("川A54321"));
        // The server no longer lists car 5001, so the delete reached it and not only the screen.
        assertFalse(get("api/mp/user/car/list?token=" + token).contains("5001"));
    }

    /** A row opens the car's violation record with header totals and the violations; the title icon shares it. */
    @Test
    public void violationRecordShowsTotalsAndListAndShares() throws Exception {
        MainActivity main = violationsTab();
        RecyclerView cars = main.findViewById(R.id.rvCars);
        waitFor(() -> shown(cars).contains("川A12345"));
        cars.findViewHolderForLayoutPosition(1).itemView.findViewById(R.id.groupItem).performClick();

        CarIllegalRecordActivity record = next(main, CarIllegalRecordActivity.class);
        View list = record.findViewById(R.id.rvIllegal);
        // The header shows totals with their units, and the first violation row shows time,
        // authority and rule, code, place, points and fine.
        waitFor(() -> shown(list).containsAll(Arrays.asList("川A12345", "违章合计：2次", "罚款合计：350元", "扣分合计：3分",
                "2024-03-12 08:35:00", "【成都市公安局交通管理局】机动车违反禁令标志指示的", "违章代码：1344",
                "违章地址：人民南路二段", "3分", "200元")));
        ((RecyclerView) list).scrollToPosition(3);
        // shown only sees laid-out rows, so the list is scrolled first to bring the later
        // violation into view; that one has 0 points and a 150 fine.
        waitFor(() -> shown(list).containsAll(Arrays.asList("违章地址：春熙路", "0分", "150元")));
        // With violations present, the empty-state text must not show.
        assertFalse(shown(list).contains("暂无违章记录"));

        record.findViewById(R.id.btn_menu).performClick();
        PopupWindow share = popup();
        // The title's menu button opens the share popup; picking the WeChat entry dismisses it.
        assertTrue(share instanceof ShareDialog && share.isShowing());
        share.getContentView().findViewById(R.id.btn_we_chat).performClick();
        assertFalse(share.isShowing());
    }

    /** My cars and an empty violation record: Mine → my cars → add (checks, pickers, tips) → save → record; edit → delete. */
    @Test
    public void myCarsAddSaveOpenRecordEditAndDelete() throws Exception {
        MyCarsActivity myCars = myCars();
        View list = myCars.findViewById(R.id.rvCars);
        // Each row lists plate, frame number, engine number and three dates, each with its label.
        waitFor(() -> shown(list).containsAll(Arrays.asList("川A12345", "车架号：LSVAB2BJ5DN123456", "发动机号：E123456",
                "注册日期：2018-06-01", "年检有效期：2025-06-30", "保险有效期：2025-06-01")));

        myCars.findViewById(R.id.btnAddCar).performClick();
        Intent addIntent = shadowOf(myCars).getNextStartedActivity();
        AddCarLicenseActivity add = Robolectric.buildActivity(AddCarLicenseActivity.class, addIntent).setup().get();
        TextView carType = add.findViewById(R.id.tvCarType);
        // The type text is filled only once the car types have arrived from the server.
        waitFor(() -> "小型汽车".equals(carType.getText().toString()));
        // The title marks add mode; the edit form further down shows a different one.
        assertEquals("添加行驶证", text(add, R.id.tv_title));

        add.findViewById(R.id.btnCarType).performClick();
        // The type picker's WheelView is the first child of groupPicker; the item is chosen by its
        // index in the adapter and then confirmed.
        WheelView types = (WheelView) ((ViewGroup) popup().getContentView().findViewById(R.id.groupPicker)).getChildAt(0);
        types.setCurrentItem(types.getAdapter().indexOf("挂车"));
        popup().getContentView().findViewById(R.id.btnConfirm).performClick();
        assertEquals("挂车", carType.getText().toString());
        add.findViewById(R.id.tvProvince).performClick();
        assertTrue(popup() instanceof CarProvincePopWindow);
        // clickText presses the first view whose text contains the province.
        clickText(popup().getContentView(), "粤");
        assertEquals("粤", text(add, R.id.tvProvince));
        String[][] fields = {{"etCarNumber", "请输入车牌号", "b12345"}, {"etVehicleNo", "请输入车架号", "LVIN0001"},
                {"etEngineNo", "请输入发动机号", "ENG0001"}};
        // Each pass submits while the next field is still empty, expects that field's hint and
        // then fills it, which pins the check order to plate, frame number, engine number.
        for (String[] field : fields) {
            add.findViewById(R.id.btnSubmit).performClick();
            assertEquals(field[1], ShadowToast.getTextOfLatestToast());
            ((EditText) add.findViewById(add.getResources().getIdentifier(field[0], "id", add.getPackageName())))
                    .setText(field[2]);
        }
        // The plate typed in lower case comes back in upper case.
        assertEquals("B12345", text(add, R.id.etCarNumber));
        // Confirming a date picker without moving it is expected to give the first day of the
        // current month, in yyyy-MM-01 form.
        String picked = new SimpleDateFormat("yyyy-MM-01").format(new Date());
        // Each button opens a date picker, and the confirmed date lands in its paired text view.
        for (int[] date : new int[][]{{R.id.btnCreate, R.id.tvCreateDate}, {R.id.btnCheck, R.id.tvTimeoutDate},
                {R.id.btnInsurance, R.id.tvInsuranceDate}}) {
            add.findViewById(date[0]).performClick();
            assertTrue(popup() instanceof DatePickerDialog);
            popup().getContentView().findViewById(R.id.btnConfirm).performClick();
            assertEquals(picked, text(add, date[1]));
        }
        // Both tip buttons open an image popup; each is dismissed so that it does not stay open
        // over the form.
        add.findViewById(R.id.btnEngineNo).performClick();
        assertTrue(popup() instanceof ShowImageDialog && popup().isShowing());
        popup().dismiss();
        add.findViewById(R.id.btnVehicleNoTip).performClick();
        assertTrue(popup() instanceof ShowImageDialog && popup().isShowing());
        popup().dismiss();

        // With every field set, saving stores the car, finishes with RESULT_OK and opens the new
        // car's violation record.
        add.findViewById(R.id.btnSubmit).performClick();
        waitFor(add::isFinishing);
        assertEquals("保存成功!", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        CarIllegalRecordActivity record = next(add, CarIllegalRecordActivity.class);
        // A new car has no violations: a zero total and the empty-state text.
        waitFor(() -> shown(record.findViewById(R.id.rvIllegal)).containsAll(Arrays.asList("粤B12345", "违章合计：0次",
                "暂无违章记录")));

        // Passing the result back makes my cars reload; the reload is seen once the adapter holds
        // 4 items.
        shadowOf(myCars).receiveResult(addIntent, Activity.RESULT_OK, null);
        waitFor(() -> ((RecyclerView) list).getAdapter().getItemCount() == 4);
        ((RecyclerView) list).scrollToPosition(2);
        // After the scroll to position 2, the new row shows the typed frame number and the picked
        // date under all three labels.
        waitFor(() -> shown(list).containsAll(Arrays.asList("粤B12345", "车架号：LVIN0001",
                "注册日期：" + picked, "年检有效期：" + picked, "保险有效期：" + picked)));

        ((RecyclerView) list).findViewHolderForLayoutPosition(2).itemView.performClick();
        // Here the whole row opens the edit form, while in the violations tab a row opens the
        // record.
        Intent editIntent = shadowOf(myCars).getNextStartedActivity();
        AddCarLicenseActivity edit = Robolectric.buildActivity(AddCarLicenseActivity.class, editIntent).setup().get();
        waitFor(() -> "挂车".equals(text(edit, R.id.tvCarType)));
        // Edit mode shows its own title and fills every field back, province and type included.
        assertEquals(Arrays.asList("编辑行驶证", "粤", "B12345", "LVIN0001", "ENG0001"), Arrays.asList(text(edit, R.id.tv_title),
                text(edit, R.id.tvProvince), text(edit, R.id.etCarNumber), text(edit, R.id.etVehicleNo), text(edit, R.id.etEngineNo)));
        // In edit mode the title's menu button deletes the car after confirmation.
        edit.findViewById(R.id.btn_menu).performClick();
        confirm("确定删除该行驶证吗？");
        waitFor(edit::isFinishing);
        assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        shadowOf(myCars).receiveResult(editIntent, Activity.RESULT_OK, null);
        waitFor(() -> !shown(list).contains("粤B12345"));
    }

    /** My cars: with no car types from the server, saving asks for the type. */
    @Test
    public void carTypeIsRequiredWhenTypesDidNotLoad() throws Exception {
        MyCarsActivity myCars = myCars();
        waitFor(() -> shown(myCars.findViewById(R.id.rvCars)).contains("川A12345"));
        myCars.findViewById(R.id.btnAddCar).performClick();
        // Stopped after the click but before the form is built, so the form's car-type request
        // fails.
        server.stop();
        AddCarLicenseActivity add = next(myCars, AddCarLicenseActivity.class);
        // Waits until the failed load has been reported with a toast.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        add.findViewById(R.id.btnSubmit).performClick();
        assertEquals("请选择车辆类型", ShadowToast.getTextOfLatestToast());
        // With no types loaded, no default type is filled in.
        assertEquals("", text(add, R.id.tvCarType));
    }

    /** My driving licence: the stored licence loads; empty name, licence or file number toast their hints; save stores and closes. */
    @Test
    public void myLicenceLoadsChecksSavesAndCloses() throws Exception {
        MyLicenseActivity licence = fromMine(R.id.btnMyLicense, MyLicenseActivity.class);
        // The name appearing means the stored licence has loaded.
        waitFor(() -> "张三".equals(text(licence, R.id.etDriverName)));
        assertEquals(Arrays.asList("510104199001011234", "510100123456", "2012-06-01", "2028-06-01"), Arrays.asList(
                text(licence, R.id.etLicenseCode), text(licence, R.id.etFileCode), text(licence, R.id.tvRegisterDate),
                text(licence, R.id.tvExpDate)));

        // Each pass empties one field, expects its hint on save and refills it; the name gets a
        // new value so the save can be checked, and the other fields get their old ones back.
        int[] ids = {R.id.etDriverName, R.id.etLicenseCode, R.id.etFileCode};
        String[] hints = {"请输入驾驶人姓名", "请输入驾驶证号", "请输入档案编号"};
        for (int i = 0; i < ids.length; i++) {
            EditText field = licence.findViewById(ids[i]);
            String kept = field.getText().toString();
            field.setText("");
            licence.findViewById(R.id.btnSave).performClick();
            assertEquals(hints[i], ShadowToast.getTextOfLatestToast());
            field.setText(i == 0 ? "李四" : kept);
        }
        String picked = new SimpleDateFormat("yyyy-MM-01").format(new Date());
        licence.findViewById(R.id.btnExpDate).performClick();
        popup().getContentView().findViewById(R.id.btnConfirm).performClick();
        // Confirming the untouched picker sets the expiry to the first day of this month.
        assertEquals(picked, text(licence, R.id.tvExpDate));
        licence.findViewById(R.id.btnLicenseCode).performClick();
        assertTrue(popup() instanceof ShowImageDialog && popup().isShowing());

        licence.findViewById(R.id.btnSave).performClick();
        waitFor(licence::isFinishing);
        assertEquals("保存成功!", ShadowToast.getTextOfLatestToast());
        // The server now holds the new name and expiry and still holds the old register date.
        String stored = get("api/mp/user/driveLicense/unique?token=" + token);
        assertTrue(stored, stored.contains("李四") && stored.contains(picked) && stored.contains("2012-06-01"));
    }

    /** Logs in, opens the main screen and taps its second tab. */
    private MainActivity violationsTab() throws Exception {
        token = login("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnIllegal).performClick();
        // Lets the tab switch finish before callers look up the tab's views.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private MyCarsActivity myCars() throws Exception {
        return fromMine(R.id.btnMyCar, MyCarsActivity.class);
    }

    /** Logs in, opens the Mine tab of the main screen and taps the entry. */
    private <T extends Activity> T fromMine(int entry, Class<T> screen) throws Exception {
        token = login("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnMine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(entry).performClick();
        return next(main, screen);
    }

    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        // getNextStartedActivity consumes the intent, so each started screen is checked once;
        // building from that intent carries its extras, such as the car id.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }


    /** Texts under a view after a frame has been laid out. */
    private static List<String> shown(View view) {
        // Advances the main looper 20 ms so that posted layout and adapter updates run before the
        // texts are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return texts(view);
    }

    private static void confirm(String notice) {
        // The confirm popup has to be the latest popup and open; its message is checked and then
        // the sure button is pressed.
        assertTrue(popup().isShowing());
        assertEquals(notice, ((TextView) popup().getContentView().findViewById(R.id.tv_content)).getText().toString());
        popup().getContentView().findViewById(R.id.btn_sure).performClick();
    }

    private static void clickText(View view, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // Matching is case-insensitive containment, so the first view that contains the text is
        // pressed; if none is found, get(0) throws IndexOutOfBoundsException and the test fails.
        view.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }
}
