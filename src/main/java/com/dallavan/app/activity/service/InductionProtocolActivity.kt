/*
 * Shows the activity_induction_protocol layout under a fixed title, started through open().
 */
package com.dallavan.app.activity.service

import android.content.Context
import android.content.Intent

import com.dallavan.app.R
import com.dallavan.app.activity.base.BaseActivity

/**
 * <p>入驻协议界面
 */
class InductionProtocolActivity : BaseActivity() {
    companion object {
        @JvmStatic
        fun open(context: Context) {
            context.startActivity(Intent(context, InductionProtocolActivity::class.java))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_induction_protocol
    }

    override fun initView() {
        super.initView()
        // The title text is set here in code rather than coming from the layout.
        initTitle("入驻须知")
    }
}
