/*
 * Shared base for app fragments that bundles toasts, keyboard control, the title bar, a loading
 * dialog, network requests and runtime permissions. Requests are built as MXHttpParams with this
 * fragment as the HttpResultCallback and handed to HttpManager, and onError shows failures as a
 * toast. Permission requests go through PermissionActivity, and onActivityResult maps its result
 * back to the caller's code before calling onPermissionRequestCallBack. Each helper calls
 * requireContext or requireActivity, so it works only while the fragment is attached.
 */
package com.dallavan.app.fragment.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirara.HttpManager;
import com.prirara.callback.HttpRequestCallback;
import com.prirara.callback.HttpResultCallback;
import com.prirara.param.BaseHttpParam;
import com.dallavan.app.R;
import com.dallavan.app.activity.permission.PermissionActivity;
import com.dallavan.app.net.MXHttpParams;
import com.dallavan.app.utils.PermissionUtil;
import com.dallavan.app.utils.ToastUtils;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

public abstract class BaseFragment extends BaseCoreFragment implements HttpResultCallback {
    /**
     * Fixed code for the permission activity's result; the caller's own code is kept in
     * requestCode instead.
     */
    private static final int PERMISSION_REQUEST_CODE = 0x500;

    private PermissionUtil permissionUtil;
    /**
     * Holds the code from the latest requestPermission call; a second call before the result
     * arrives overwrites it, so only one permission request is tracked at a time.
     */
    private int requestCode;

    @Override
    public void onError(String errorCode, String msg, int requestCode, Bundle bundle) {
        // A null or empty message falls back to a generic text, so this method shows a toast in
        // every case.
        if (TextUtils.isEmpty(msg)) {
            ToastUtils.show(requireContext(), "出现未知错误!");
        } else {
            ToastUtils.show(requireContext(), msg);
        }
    }

    @Override
    public void onCancel(int requestCode, Bundle bundle) {
    }

    /**
     * 对输入法软键盘进行隐藏
     *
     * @param view 任意需要的view
     */
    protected void hideSoftInput(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) requireActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 显示输入法软键盘
     *
     * @param view 任意需要的view
     */
    protected void showSoftInput(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) requireActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles only when the view is not already the input method's active target; toggling
        // flips the keyboard's current state rather than forcing it open.
        if (!inputMethodManager.isActive(view)) {
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 显示一个Toast
     *
     * @param msg 要显示的消息内容
     */
    public void showToast(String msg) {
        ToastUtils.show(requireContext(), msg);
    }

    protected void initTitle(String title) {
        initTitle(title, -1, null);
    }

    protected void initTitle(String title, int iconId, View.OnClickListener listener) {
        TextView titleT = rootView.findViewById(R.id.tv_title);
        titleT.setText(title);

        rootView.findViewById(R.id.iv_back).setVisibility(View.GONE);

        if (iconId > 0) {
            ImageView button = rootView.findViewById(R.id.btn_menu);
            button.setImageResource(iconId);
            button.setOnClickListener(listener);
        }
    }

    private Dialog progressDialog;
    private String progressTip;

    protected void showProgressDialog() {
        showProgressDialog(null);
    }

    protected void showProgressDialog(String tip) {
        // Reuses the dialog while the tip is unchanged, and TextUtils.equals treats two nulls as
        // equal, so repeated showProgressDialog() calls show one instance. Switching from null to
        // "" dismisses the old dialog and builds a new one, even though both display the default
        // text.
        if (progressDialog == null || !TextUtils.equals(tip, progressTip)) {
            dismissProgressDialog();
            progressTip = tip;
            progressDialog = new QMUITipDialog.Builder(requireContext())
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                    .setTipWord(TextUtils.isEmpty(tip) ? "正在加载..." : tip)
                    .create();
        }
        progressDialog.show();
    }

    protected void dismissProgressDialog() {
        if (progressDialog == null || !progressDialog.isShowing()) {
            return;
        }
        progressDialog.dismiss();
    }

    protected void request(int requestCode, boolean showProgress, HttpRequestCallback callback) {
        request(getHttpParams(requestCode, showProgress, callback));
    }

    protected void request(int requestCode, String loadingTip, HttpRequestCallback callback) {
        request(getHttpParams(requestCode, loadingTip, callback));
    }

    protected void request(int requestCode, HttpRequestCallback callback) {
        request(requestCode, true, callback);
    }

    protected void request(BaseHttpParam params) {
        HttpManager.getInstance().httpRequest(params);
    }

    protected MXHttpParams getHttpParams(int requestCode, boolean showProgress, HttpRequestCallback callback) {
        MXHttpParams params = new MXHttpParams(requireActivity(), this, callback, requestCode);
        params.setShowProgress(showProgress);
        return params;
    }

    protected MXHttpParams getHttpParams(int requestCode, String loadingTip, HttpRequestCallback callback) {
        MXHttpParams params = new MXHttpParams(requireActivity(), this, callback, requestCode);
        // Supplying a tip forces showProgress on; a null or empty tip is stored as given.
        params.setShowProgress(true);
        params.setLoadingTip(loadingTip);
        return params;
    }

    public void requestPermission(int requestCode, String... permissions) {
        this.requestCode = requestCode;
        // 6.0才用动态权限
        if (Build.VERSION.SDK_INT >= 23 && permissions.length > 0) {
            if (permissionUtil == null) {
                permissionUtil = new PermissionUtil(requireContext());
            }
            // A false result from permissionSet is taken to mean nothing is left to ask, so
            // success is reported at once without opening the activity.
            if (!permissionUtil.permissionSet(permissions)) {
                // 无需再申请权限，直接回调
                onPermissionRequestCallBack(requestCode, true);
                return;
            }
            startPermissionActivity(permissions);
            return;
        }

        // Below API 23 there are no runtime permissions, and an empty list has nothing to ask, so
        // both cases report success directly.
        onPermissionRequestCallBack(requestCode, true);
    }

    private void startPermissionActivity(String... permission) {
        Intent intent = new Intent(requireContext(), PermissionActivity.class);
        intent.putExtra("permission.request", permission);
        startActivityForResult(intent, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Only results for PERMISSION_REQUEST_CODE are mapped; RESULT_OK counts as granted,
            // and any other result code, including a cancel, counts as denied.
            onPermissionRequestCallBack(this.requestCode, resultCode == Activity.RESULT_OK);
        }
    }

    @Override
    public void onRequestSuccess(Object data, int requestCode, Bundle bundle) {

    }

    /**
     * Empty hook; subclasses override it to act on the outcome, and they receive the code they
     * passed to requestPermission.
     */
    protected void onPermissionRequestCallBack(int permissionRequestCode, boolean success) {
    }
}
