// Stand-in for the missing com.dallavan.app.utils.ToastUtils, written from its callers (BaseFragment,
// BaseActivity, QRCodeDialog).
package com.dallavan.app.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
