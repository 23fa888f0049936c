/*
 * Shows an about screen with a title and two buttons. Each button opens an in-app web page, one
 * for the user agreement and one for the privacy policy, and takes the page title from a string
 * resource.
 */
package com.dallavan.app.activity.about

import android.content.Context
import android.content.Intent

import com.dallavan.app.R
import com.dallavan.app.activity.base.BaseActivity
import com.dallavan.app.activity.common.WebActivity

import kotlinx.android.synthetic.main.activity_about_us.*

class AboutUsActivity : BaseActivity() {
    override fun initView() {
        super.initView()
        initTitle("关于我们")
        btnUserProtocol.setOnClickListener {
            WebActivity.open(this, getString(R.string.user_protocol), "http://www.carservice.example/user-policy.html")
        }

        btnPrivacyProtocol.setOnClickListener {
            WebActivity.open(this, getString(R.string.privacy_protocol), "http://www.carservice.example/privacy.html")
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_about_us


    // Callers start this screen through open, which needs only a context and passes no extras.
    companion object {
        @JvmStatic
        fun open(context: Context) {
            context.startActivity(Intent(context, AboutUsActivity::class.java))
        }
    }
}
