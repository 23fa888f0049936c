/*
 * Shows the outcome of an order or payment, selected by an integer status passed through open().
 * initView maps the three status constants to a message, and swaps in the failure image only for a
 * failed payment. The home button leads back to MainActivity.
 */
package com.dallavan.app.activity.pay

import android.content.Context
import android.content.Intent

import com.dallavan.app.R
import com.dallavan.app.activity.base.BaseActivity
import com.dallavan.app.activity.main.MainActivity
import kotlinx.android.synthetic.main.activity_pay_result.*

/**
 * <p>支付结果显示界面
 */
class PayResultActivity : BaseActivity() {
    companion object {
        const val STATUS_ORDER_SUCCESS = 1
        const val STATUS_PAY_SUCCESS = 2
        const val STATUS_PAY_FAILED = 3
        @JvmStatic
        fun open(context: Context, status:Int) {
            context.startActivity(Intent(context, PayResultActivity::class.java)
                    .putExtra("status", status))
        }
    }

    // Read once on first access; a launch without the extra is treated as an order success.
    private val status by lazy { intent.getIntExtra("status", STATUS_ORDER_SUCCESS) }

    override fun getLayoutId(): Int {
        return R.layout.activity_pay_result
    }

    override fun getFitSystemWindows(): Boolean {
        return false
    }

    override fun isDartFont(): Boolean {
        return true
    }

    override fun initView() {
        super.initView()
        // A value outside the three constants matches no branch, so the layout's default text and
        // image stay as they are.
        when (status) {
            STATUS_ORDER_SUCCESS -> {
                tvPayResult.text = "下单成功!"
            }
            STATUS_PAY_SUCCESS -> {
                tvPayResult.text = "支付成功!"
            }
            STATUS_PAY_FAILED -> {
                // Only the failure case changes the image; both success cases keep the one from
                // the layout.
                ivPayResult.setImageResource(R.mipmap.ic_pay_failed)
                tvPayResult.text = "支付失败!"
            }
        }
        btnHome.setOnClickListener {
            // Starts MainActivity without finishing this screen.
            startActivity(Intent(Intent(this, MainActivity::class.java)))
        }
    }

}
