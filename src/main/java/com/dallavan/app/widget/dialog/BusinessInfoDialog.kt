/*
 * Shows HTML content in a WebView inside a popup sized to 80% of the screen width and 65% of its
 * height, closed by the OK button.
 */
package com.dallavan.app.widget.dialog

import android.app.Activity
import android.webkit.WebView
import android.widget.TextView
import com.dallavan.app.R

/**
 * 接单信息弹框
 */
class BusinessInfoDialog(activity: Activity, content: String) : BasePopWindow(activity, 0.8f, 0.65f) {

    init {
        rootView.findViewById<WebView>(R.id.webContent).apply {
            // Renders the string directly as UTF-8 HTML.
            loadDataWithBaseURL(null, content, "text/html", "UTF-8", null)
        }
        rootView.findViewById<TextView>(R.id.btnOk).apply {
            setOnClickListener {
                dismiss()
            }
        }
    }

    override fun getContentViewRes(): Int {
        return R.layout.pop_business_info
    }
}
