/*
 * Asks the user to accept the user and privacy agreements and reports the answer through
 * confirmCallback. onCreate inflates the layout, turns off dismissal on outside touch, and passes
 * the inflated view to initView. initView wires the two buttons and makes two phrases in the hint
 * text tappable, each opening a web page in WebActivity. show then resizes the window, centers it
 * and gives it a transparent background. Both buttons dismiss the dialog before they call the
 * callback, so the callback runs after the dialog has closed.
 */
package com.dallavan.app.widget.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.ScreenUtils
import com.dallavan.app.R
import com.dallavan.app.activity.common.WebActivity

/**
 * 提示用户协议
 */

class ProtocolDialog(private val activity: Activity, private val confirmCallback: (agree: Boolean) -> Unit) : Dialog(activity) {
    /**
     * Holds the inflated layout so show can request a relayout after it resizes the window. It
     * stays null until onCreate runs.
     */
    private var rootView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        rootView = layoutInflater.inflate(R.layout.dialog_protocol, null)
        setCanceledOnTouchOutside(false)
        setContentView(rootView)
        initView(rootView!!)
    }

    private fun initView(rootView: View) {
        rootView.findViewById<TextView>(R.id.btnDisagree).setOnClickListener {
            dismiss()
            confirmCallback(false)
        }
        rootView.findViewById<TextView>(R.id.btnAgree).setOnClickListener {
            dismiss()
            confirmCallback(true)
        }

        // Both spans color their text with color_main and remove the default underline, so the
        // links stand out only by color.
        val privacyProtocolSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebActivity.open(activity, activity.getString(R.string.privacy_protocol), "http://www.appsite.example/privacy.html")
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(activity, R.color.color_main)
                ds.isUnderlineText = false
                ds.clearShadowLayer()
            }
        }
        val userProtocolSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebActivity.open(activity, activity.getString(R.string.user_protocol), "http://www.appsite.example/user-policy.html")
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(activity, R.color.color_main)
                ds.isUnderlineText = false
                ds.clearShadowLayer()
            }
        }
        rootView.findViewById<TextView>(R.id.tvContent).apply {
            val spannable = SpannableString(activity.getString(R.string.protocol_hint))
            // The offsets are character positions in protocol_hint, and each range covers six
            // characters. If that string is edited, these offsets must change with it. If it is
            // shorter than 125 characters, setSpan throws.
            spannable.setSpan(userProtocolSpan, 112, 118, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannable.setSpan(privacyProtocolSpan, 119, 125, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            this.text = spannable
        }
        // Without LinkMovementMethod the TextView passes no taps to the ClickableSpans.
        rootView.findViewById<TextView>(R.id.tvContent).movementMethod = LinkMovementMethod.getInstance()
    }

    override fun show() {
        super.show()
        window?.attributes?.apply {
            // The width is 80% of the screen width. For example, a 1080 px screen gives a width of
            // 864 px.
            this.width = (ScreenUtils.getScreenWidth() * 0.8).toInt()
            window?.attributes = this
            rootView?.requestLayout()
        }
        window?.setGravity(Gravity.CENTER)
        window?.setBackgroundDrawableResource(R.color.transparent)
    }
}
