/*
 * A popup that shares url to WeChat, either to a chat or to the timeline, through ShareUtils. Each
 * button dismisses the popup after it shares. For Type.APP only the type is passed. For any other
 * type, logoBitmap, title and content are passed instead; by default these are null and empty
 * strings.
 */
package com.dallavan.app.widget.dialog

import android.app.Activity
import android.graphics.Bitmap
import android.widget.TextView

import com.dallavan.app.R
import com.dallavan.app.utils.ShareUtils
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX

/**
 * 显示分享页面
 */

class ShareDialog(activity: Activity, url: String, type: ShareUtils.Type, logoBitmap: Bitmap? = null, title: String = "", content: String = "") : BasePopWindow(activity) {

    override fun getContentViewRes(): Int = R.layout.pop_share

    init {
        rootView.findViewById<TextView>(R.id.btn_we_chat).setOnClickListener {
            if (type == ShareUtils.Type.APP) ShareUtils.shareToWeChat(activity, url, type) else ShareUtils.shareToWeChat(activity, url, logoBitmap, title, content)
            dismiss()
        }
        rootView.findViewById<TextView>(R.id.btn_time_line).setOnClickListener {
            // The timeline button passes WXSceneTimeline. The chat button passes no scene and
            // relies on the default in ShareUtils.
            if (type == ShareUtils.Type.APP) ShareUtils.shareToWeChat(activity, url, type, SendMessageToWX.Req.WXSceneTimeline) else ShareUtils.shareToWeChat(activity, url, logoBitmap, title, content, SendMessageToWX.Req.WXSceneTimeline)
            dismiss()
        }
    }
}
