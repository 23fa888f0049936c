/*
 * Shares a web-page link to WeChat through one lazily created IWXAPI. The first overload uses the
 * app name, a fixed description and the app logo. The second takes the caller's title, text and
 * optional bitmap, trimmed to length. Both wrap a WXWebpageObject in a WXMediaMessage, attach the
 * thumbnail as bytes, set a time-based transaction id and send to the given scene, which defaults
 * to a chat session.
 */
package com.dallavan.app.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.dallavan.app.MXApplication
import com.dallavan.app.R
import com.dallavan.app.net.HttpConfig
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

object ShareUtils {

    enum class Type {
        APP, GOODS
    }

    /**
     * The API object is created on the first share, using the application instance as context and
     * the app id from HttpConfig.
     */
    private val api: IWXAPI by lazy {
        WXAPIFactory.createWXAPI(MXApplication.getInstance(), HttpConfig.APP_ID, false)
    }

    fun shareToWeChat(context: Context, url: String, type: Type, scene: Int = SendMessageToWX.Req.WXSceneSession) {
        // 初始化一个WXWebpageObject对象，填写网页地址
        val webpage = WXWebpageObject()
        webpage.webpageUrl = url

        // 用WXWebpageObject对象初始化一个WXMediaMessage对象
        val msg = WXMediaMessage(webpage)
        msg.title = context.getString(R.string.app_name)
        msg.description = "您身边的贴身车务保镖邀请您身边的车务专家,请让我贴心的为您服务。"

        // This overload always uses the bundled app logo as the thumbnail.
        msg.thumbData =
            WeChatShareUtil.bmpToByteArray(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_logo), true)

        // 构造一个Req
        val req = SendMessageToWX.Req()
        // transaction字段用于唯一标识一个请求
        req.transaction = "transaction_web_page_" + System.currentTimeMillis()
        req.message = msg
        //SendMessageToWX.Req.WXSceneSession  聊天界面
        //SendMessageToWX.Req.WXSceneTimeline 朋友圈
        //SendMessageToWX.Req.WXSceneFavorite 微信收藏
        req.scene = scene
        // 向微信发送请求
        api.sendReq(req)
    }

    /**
     * Builds the same kind of request as the overload above, but with caller-supplied title,
     * description and thumbnail.
     */
    fun shareToWeChat(context: Context, url: String, logo: Bitmap?, title: String, content: String, scene: Int = SendMessageToWX.Req.WXSceneSession) {
        // 初始化一个WXWebpageObject对象，填写网页地址
        val webpage = WXWebpageObject()
        webpage.webpageUrl = url

        // 用WXWebpageObject对象初始化一个WXMediaMessage对象
        val msg = WXMediaMessage(webpage)
        // The title is cut to 50 and the description to 200 UTF-16 units; for example, a
        // 60-character title keeps only its first 50.
        msg.title = if(title.length > 50) title.substring(0, 50) else title
        msg.description = if(content.length > 200) content.substring(0,200) else content

        // A null logo falls back to the bundled app logo resource.
        msg.thumbData =
            WeChatShareUtil.bmpToByteArray(logo ?: BitmapFactory.decodeResource(context.resources, R.mipmap.ic_logo), true)

        // 构造一个Req
        val req = SendMessageToWX.Req()
        // transaction字段用于唯一标识一个请求
        req.transaction = "transaction_web_page_" + System.currentTimeMillis()
        req.message = msg
        //SendMessageToWX.Req.WXSceneSession  聊天界面
        //SendMessageToWX.Req.WXSceneTimeline 朋友圈
        //SendMessageToWX.Req.WXSceneFavorite 微信收藏
        req.scene = scene
        // 向微信发送请求
        api.sendReq(req)
    }
}
