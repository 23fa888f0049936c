/*
 * Shows one web page in an embedded WebView, with the title and URL taken from the launching
 * intent. open puts both into extras. initView sets the title, then configures the WebView, then
 * loads the URL, so the first load already uses these settings. A missing title or URL is replaced
 * by an empty string.
 */
package com.dallavan.app.activity.common

import android.content.Context
import android.content.Intent
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.dallavan.app.R
import com.dallavan.app.activity.base.BaseActivity

class WebActivity : BaseActivity() {

    companion object {
        fun open(context: Context, title: String?, url: String) {
            context.startActivity(
                Intent(context, WebActivity::class.java)
                    .putExtra("title", title)
                    .putExtra("url", url)
            )
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_web

    override fun initView() {
        super.initView()
        initTitle(intent.getStringExtra("title") ?: "")
        initWebView()
        findViewById<WebView>(R.id.wvContent).loadUrl(intent.getStringExtra("url") ?: "")
    }

    private fun initWebView() {
        findViewById<WebView>(R.id.wvContent).settings.apply {
            javaScriptEnabled = true
            // With these two settings, the page is laid out at the width its viewport asks for and
            // then zoomed out to fit the screen.
            useWideViewPort = true
            loadWithOverviewMode = true
            setSupportZoom(true)
            // Pinch zoom works, but the on-screen zoom buttons are hidden by the next line.
            builtInZoomControls = true
            displayZoomControls = false
            // A cached copy is used whenever one exists, even if it has expired. The network is
            // used only when nothing is cached.
            cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            allowFileAccess = true
            javaScriptCanOpenWindowsAutomatically = true
            loadsImagesAutomatically = true
            defaultTextEncodingName = "utf-8"
        }
        // Setting an empty WebViewClient keeps link navigation inside this WebView instead of
        // passing it to an outside browser.
        findViewById<WebView>(R.id.wvContent).webViewClient = object : WebViewClient() {
        }
        // A plain chrome client gives page events such as JavaScript alerts a handler.
        findViewById<WebView>(R.id.wvContent).webChromeClient = WebChromeClient()
        findViewById<WebView>(R.id.wvContent).settings.layoutAlgorithm =
            WebSettings.LayoutAlgorithm.SINGLE_COLUMN
    }
}
