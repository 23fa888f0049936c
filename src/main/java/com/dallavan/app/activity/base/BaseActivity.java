/*
 * Base activity for the app's screens: onCreate sets the layout when getLayoutId is positive,
 * applies the immersive status bar unless isTransparentStatusBar says no, then calls initView and
 * initData in that order. The class is itself the HttpResultCallback, and getHttpParams hands it
 * to MXHttpParams; onError shows the message as a toast by default, while onRequestSuccess and
 * onCancel do nothing until overridden. Permission requests and photo picking leave through
 * startActivityForResult and return in onActivityResult, which routes them by private request code
 * to onPermissionRequestCallBack, or to copyPhotos and then onPhotoSelect. The fields requestCode
 * and photoMaxCount carry the caller's values across those round trips.
 */
package com.dallavan.app.activity.base;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.prirara.HttpManager;
import com.prirara.callback.HttpRequestCallback;
import com.prirara.callback.HttpResultCallback;
import com.prirara.param.BaseHttpParam;
import com.dallavan.app.R;
import com.dallavan.app.activity.permission.PermissionActivity;
import com.dallavan.app.net.HttpConfig;
import com.dallavan.app.net.MXHttpParams;
import com.dallavan.app.utils.PermissionUtil;
import com.dallavan.app.utils.ToastUtils;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity implements HttpResultCallback {
    /**
     * Both codes are checked in onActivityResult, so a subclass's own request codes must differ
     * from 0x500 and 0x501, or their results are taken for permission or picker results.
     */
    private static final int PERMISSION_REQUEST_CODE = 0x500;
    private static final int PHOTO_PICKER_REQUEST_CODE = 0x501;

    private PermissionUtil permissionUtil;
    /**
     * The caller's code from requestPermission, kept because PermissionActivity's result comes
     * back under PERMISSION_REQUEST_CODE; a second call before the first returns overwrites it, so
     * both callbacks report the newer code.
     */
    private int requestCode;
    /**
     * Picker limit set by showPhotoPicker and read by copyPhotos when the result arrives.
     */
    private int photoMaxCount;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initView runs, so initView can find views; getLayoutId is
        // called twice and should return the same value both times.
        if (getLayoutId() > 0) {
            setContentView(getLayoutId());
        }
        if (isTransparentStatusBar()) {
            initImmersionBar(isDartFont());
        }
        initView();
        initData();
    }

    /**
     * 0 means the activity sets its content view itself (or has none).
     */
    protected int getLayoutId() {
        return 0;
    }

    protected void initView() {
    }

    protected void initData() {
    }

    protected boolean isTransparentStatusBar() {
        return true;
    }

    protected boolean getFitSystemWindows() {
        return true;
    }

    protected boolean isDartFont() {
        return false;
    }

    /**
     * A fitted layout gets the title bar's colour behind the status bar; otherwise it stays
     * transparent over the layout.
     */
    protected void initImmersionBar(boolean dark) {
        ImmersionBar immersionBar = ImmersionBar.with(this)
                .transparentStatusBar()
                .fitsSystemWindows(getFitSystemWindows())
                .statusBarDarkFont(dark, 0.2f);
        // getFitSystemWindows is asked twice here, so an override must give a stable answer.
        if (getFitSystemWindows()) {
            immersionBar.statusBarColor(R.color.color_main);
        }
        immersionBar.init();
    }

    /**
     * Unlike the one-argument form, no fitsSystemWindows or status bar colour is set; the given
     * view is passed as the title bar instead.
     */
    protected void initImmersionBar(View titleBar, boolean dark) {
        ImmersionBar.with(this)
                .transparentStatusBar()
                .titleBar(titleBar)
                .statusBarDarkFont(dark, 0.2f)
                .init();
    }

    @Override
    public void onError(String errorCode, String msg, int requestCode, Bundle bundle) {
        // A null or empty message falls back to a fixed generic text, so every error gets a toast
        // unless a subclass overrides this without calling super.
        if (TextUtils.isEmpty(msg)) {
            ToastUtils.show(this, "出现未知错误!");
        } else {
            ToastUtils.show(this, msg);
        }
    }

    @Override
    public void onCancel(int requestCode, Bundle bundle) {
    }

    @Override
    public void onRequestSuccess(Object data, int requestCode, Bundle bundle) {
    }

    /**
     * 对输入法软键盘进行隐藏
     *
     * @param view 任意需要的view
     */
    protected void hideSoftInput(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 显示一个Toast
     *
     * @param msg 要显示的消息内容
     */
    public void showToast(String msg) {
        ToastUtils.show(this, msg);
    }

    protected void initTitle(String title) {
        // -1 leaves the menu button alone, since the icon is only bound when iconId is above 0.
        initTitle(title, -1, null);
    }

    /**
     * Layouts without a title bar are tolerated: missing views are skipped.
     */
    protected void initTitle(String title, int iconId, View.OnClickListener listener) {
        TextView titleT = findViewById(R.id.tv_title);
        if (titleT != null) {
            titleT.setText(title);
        }

        View back = findViewById(R.id.iv_back);
        if (back != null) {
            back.setOnClickListener(v -> finish());
        }

        ImageView button = findViewById(R.id.btn_menu);
        // With no icon the listener is not attached either, so a listener passed with iconId of 0
        // or less is ignored.
        if (iconId > 0 && button != null) {
            button.setImageResource(iconId);
            button.setOnClickListener(listener);
        }
    }

    protected void initTitle(String title, String menuText, View.OnClickListener listener) {
        initTitle(title);
        TextView menu = findViewById(R.id.tv_menu);
        if (menu != null) {
            menu.setText(menuText);
            // Set visible here, whatever visibility the layout gives it.
            menu.setVisibility(View.VISIBLE);
            menu.setOnClickListener(listener);
        }
    }

    /**
     * Created on the first showProgressDialog call and reused afterwards.
     */
    private Dialog progressDialog;

    protected void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new QMUITipDialog.Builder(this)
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                    .setTipWord("正在加载...")
                    .create();
        }
        progressDialog.show();
    }

    protected void dismissProgressDialog() {
        // Does nothing when the dialog was never created or is already hidden, so extra dismiss
        // calls have no effect.
        if (progressDialog == null || !progressDialog.isShowing()) {
            return;
        }
        progressDialog.dismiss();
    }

    protected void request(int requestCode, boolean showProgress, HttpRequestCallback callback) {
        // Overriding getHttpParams changes every request sent through this form.
        request(getHttpParams(requestCode, showProgress, callback));
    }

    protected void request(BaseHttpParam params) {
        HttpManager.getInstance().httpRequest(params);
    }

    /**
     * extraInfo starts as an empty Bundle, since several callbacks declare a non-null Bundle.
     */
    protected MXHttpParams getHttpParams(int requestCode, boolean showProgress, HttpRequestCallback callback) {
        MXHttpParams params = new MXHttpParams(this, this, callback, requestCode);
        params.setShowProgress(showProgress);
        params.setExtraInfo(new Bundle());
        return params;
    }

    public void requestPermission(int requestCode, String... permissions) {
        // Stored before any branch, so onActivityResult can report the caller's code.
        this.requestCode = requestCode;
        // 6.0才用动态权限
        if (Build.VERSION.SDK_INT >= 23 && permissions.length > 0) {
            if (permissionUtil == null) {
                permissionUtil = new PermissionUtil(this);
            }
            // In this branch the callback runs synchronously, before requestPermission returns.
            if (!permissionUtil.permissionSet(permissions)) {
                // 无需再申请权限，直接回调
                onPermissionRequestCallBack(requestCode, true);
                return;
            }
            Intent intent = new Intent(this, PermissionActivity.class);
            // This extra key must match the one PermissionActivity reads.
            intent.putExtra("permission.request", permissions);
            startActivityForResult(intent, PERMISSION_REQUEST_CODE);
            return;
        }

        // Below API 23, or with no permissions given, success is reported at once without asking.
        onPermissionRequestCallBack(requestCode, true);
    }

    protected void onPermissionRequestCallBack(int permissionRequestCode, boolean success) {
    }

    /**
     * Opens the system picker; the chosen images (at most maxCount) are copied into the cache
     * directory and their absolute paths handed to onPhotoSelect.
     */
    protected void showPhotoPicker(int maxCount) {
        photoMaxCount = maxCount;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Multiple selection is only requested for limits above 1; the picker may still return
        // more items than the limit, which copyPhotos trims.
        if (maxCount > 1) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        startActivityForResult(intent, PHOTO_PICKER_REQUEST_CODE);
    }

    protected void onPhotoSelect(List<String> paths) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Any result other than RESULT_OK, including the user backing out, is reported as a
            // failure.
            onPermissionRequestCallBack(this.requestCode, resultCode == RESULT_OK);
        } else if (requestCode == PHOTO_PICKER_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            onPhotoSelect(copyPhotos(data));
        }
    }

    private List<String> copyPhotos(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clipData = data.getClipData();
        // Multi-select results arrive in ClipData and a single pick in getData; ClipData is
        // checked first.
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        List<String> paths = new ArrayList<>();
        for (Uri uri : uris) {
            // The limit counts successful copies only: with photoMaxCount 2 and three URIs where
            // the first fails, the second and third are copied.
            if (paths.size() >= photoMaxCount) {
                break;
            }
            // Names join the current time and the copy count, e.g. photo_<millis>_0.jpg then
            // photo_<millis>_1.jpg, and always end in .jpg whatever the source type.
            File file = new File(getCacheDir(), "photo_" + System.currentTimeMillis() + "_" + paths.size() + ".jpg");
            // Both streams are closed by try-with-resources whether or not the copy finishes.
            try (InputStream in = getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                paths.add(file.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return paths;
    }

    protected void openWechat() {
        WXAPIFactory.createWXAPI(this, HttpConfig.APP_ID).openWXApp();
    }

    protected void copyContentToClipboard(String content) {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setPrimaryClip(ClipData.newPlainText(null, content));
    }
}
