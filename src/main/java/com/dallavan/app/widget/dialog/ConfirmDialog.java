/*
 * Shows a centred popup with a message, a confirm button and an optional cancel button, three
 * quarters of the display wide. The activity window is dimmed to 0.4 alpha in show and restored to
 * 1.0 by the dismiss listener. Each button dismisses the popup before calling the matching
 * listener method. Blank button labels keep the layout's default text.
 */
package com.dallavan.app.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dallavan.app.R;

/**
 * 确认弹窗（取消确定）
 */
public class ConfirmDialog extends PopupWindow {

    private Activity activity;

    public ConfirmDialog(Activity context, String notice, OnConfirmListener listener, boolean showCancel) {
        super(context);
        Point size = new Point();
        context.getWindowManager().getDefaultDisplay().getSize(size);
        // The division runs first and truncates, e.g. 1081 / 4 = 270, times 3 = 810 px.
        setWidth(size.x / 4  * 3);

        activity = context;
        // Passing null labels keeps the layout's default button texts.
        init(context, notice, listener, showCancel, null, null);
    }

    public ConfirmDialog(Activity context, String notice, OnConfirmListener listener, String confirm, String cancel) {
        super(context);
        Point size = new Point();
        context.getWindowManager().getDefaultDisplay().getSize(size);
        setWidth(size.x / 4  * 3);

        activity = context;
        // This form always shows the cancel button.
        init(context, notice, listener, true, confirm, cancel);
    }

    private void init(Context context, String notice, final OnConfirmListener listener, boolean showCancel, String confirm, String cancel) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_confirm, null);
        setContentView(view);
        TextView content = view.findViewById(R.id.tv_content);
        content.setText(notice);
        // A hidden cancel button gets no click listener.
        if (!showCancel) {
            view.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
        } else {
            TextView btnCancel = view.findViewById(R.id.btn_cancel);
            // A null or empty label leaves the layout's text in place.
            if (!TextUtils.isEmpty(cancel)) {
                btnCancel.setText(cancel);
            }
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing first fires the dismiss listener, so the window brightness is
                    // restored before the callback runs.
                    dismiss();
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
            });
        }
        TextView btnSure = view.findViewById(R.id.btn_sure);
        if (!TextUtils.isEmpty(confirm)) {
            btnSure.setText(confirm);
        }
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });

        // Restores the brightness on every way the popup closes, not only on button clicks.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                setBgAlpha(1.0f);
            }
        });
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Focusable lets the popup receive key events such as back, and outside touches do not
        // close it.
        setFocusable(true);
        setOutsideTouchable(false);
    }

    /**
     * Use this rather than showAtLocation directly, or the window is not dimmed.
     */
    public void show(View anchor) {
        setBgAlpha(0.4f);
        showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha 屏幕透明度0.0-1.0 1表示完全不透明
     */
    private void setBgAlpha(float bgAlpha) {
        // The alpha applies to the whole activity window behind the popup.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * An abstract class rather than an interface, so callers only have to implement onConfirm, and
     * onCancel defaults to doing nothing.
     */
    public abstract static class OnConfirmListener {
        public void onCancel() {

        }

        public abstract void onConfirm();
    }
}
