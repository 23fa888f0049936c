/*
 * Prompts the user about a new version. The dialog cannot be closed by the back key or by an
 * outside touch. It shows content, or a line built from versionName when content is null. OK opens
 * downloadUrl with a VIEW intent. The cancel button is hidden when the update is mandatory.
 */
package com.dallavan.app.widget.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.dallavan.app.R

/**
 * 版本更新弹框
 */

class UpdateDialog(private val activity: Activity, private val isMustUpdate: Boolean, private val versionName: String, private val content: String?, private val downloadUrl: String) : Dialog(activity, R.style.Dialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_update)

        findViewById<TextView>(R.id.tvUpdateContent).text = content ?: "发现新版本：$versionName"
        findViewById<TextView>(R.id.btnOK).setOnClickListener {
            val intent = Intent()
            intent.action = "android.intent.action.VIEW"
            // If the URL is empty, OK just closes the dialog. Otherwise the dialog stays open
            // after the intent starts.
            if (TextUtils.isEmpty(downloadUrl)) {
                dismiss()
                return@setOnClickListener
            }
            intent.data = Uri.parse(downloadUrl)
            activity.startActivity(intent)
        }

        if (isMustUpdate) {
            // INVISIBLE keeps the button's space so the layout does not shift. With cancel hidden,
            // OK with an empty URL is the only thing that closes the dialog.
            findViewById<TextView>(R.id.btnCancel).visibility = View.INVISIBLE
        } else {
            findViewById<TextView>(R.id.btnCancel).setOnClickListener {
                dismiss()
            }
        }

        setCanceledOnTouchOutside(false)
        setCancelable(false)
    }
}
