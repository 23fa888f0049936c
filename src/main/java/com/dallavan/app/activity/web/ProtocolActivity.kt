/*
 * Shows a titled screen holding a fixed text from the string resources, started by the static open
 * helper.
 */
package com.dallavan.app.activity.web

import android.content.Context
import android.content.Intent
import android.widget.TextView

import com.dallavan.app.R
import com.dallavan.app.activity.base.BaseActivity

class ProtocolActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun open(context: Context) {
            context.startActivity(Intent(context, ProtocolActivity::class.java))
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_protocol

    override fun initView() {
        super.initView()
        initTitle("服务协议")
        val tv = findViewById<TextView>(R.id.tvProtocol)
        // The resource holds literal backslash-n pairs, and each one is swapped for a real line
        // break before display.
        tv.text = getString(R.string.business_protocol).replace("\\n", "\n")
    }
}
