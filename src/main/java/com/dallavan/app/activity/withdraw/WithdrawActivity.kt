/*
 * Collects a payee name and an amount, checks them against the user's cached balance, and sends a
 * withdrawal request. A text watcher trims the amount to two decimals as it is typed. The submit
 * click runs its checks in order and then calls submitWithdraw. onRequestSuccess then returns
 * RESULT_OK to the caller that opened the screen with a request code, and closes the screen.
 */
package com.dallavan.app.activity.withdraw

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView

import com.prirara.BaseResult
import com.prirara.callback.HttpRequestCallback
import com.dallavan.app.R
import com.dallavan.app.activity.base.BaseActivity
import com.dallavan.app.net.HttpConfig.RequestCode
import com.dallavan.app.net.HttpUrlService
import com.dallavan.app.net.MXUser

import io.reactivex.Observable

import java.math.BigDecimal

import retrofit2.Retrofit

class WithdrawActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun open(activity: Activity, requestCode: Int) {
            // The caller gets RESULT_OK only after a successful request.
            activity.startActivityForResult(
                Intent(activity, WithdrawActivity::class.java), requestCode
            )
        }
    }

    /**
     * The balance is read once on first use and kept for the life of the screen, so later changes
     * are not seen. With no user info it falls back to a zero string.
     */
    private val balance: String by lazy {
        MXUser.getInstance().userInfo?.user?.balance ?: "0.00"
    }

    override fun getLayoutId(): Int = R.layout.activity_withdraw

    override fun initView() {
        super.initView()
        initTitle("申请提现")

        findViewById<TextView>(R.id.tvBalance).text = balance

        findViewById<EditText>(R.id.etAmount).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                val dotIndex = s.indexOf(".")

                // Cut the input back to two decimal places
                if (dotIndex >= 0) {
                    // Keeps at most two digits after the dot. For "12.345" the dot is at 2 and the
                    // length is 6, so 6 - 2 = 4 > 3 and the text is cut to "12.34". setText calls
                    // this watcher again, but the cut text no longer passes the check.
                    if (s.length - dotIndex > 3) {
                        val str = s.subSequence(0, dotIndex + 3).toString()
                        showToast("提现金额最多输入两位小数")
                        findViewById<EditText>(R.id.etAmount).setText(str)
                        findViewById<EditText>(R.id.etAmount).setSelection(str.length)
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        findViewById<TextView>(R.id.btnSubmit).setOnClickListener {
            if (findViewById<EditText>(R.id.etName).text.isEmpty()) {
                showToast("请输入收款人姓名")
                return@setOnClickListener
            }
            if (findViewById<EditText>(R.id.etAmount).text.isEmpty()) {
                showToast("请输入提现金额")
                return@setOnClickListener
            }

            val amountStr = findViewById<EditText>(R.id.etAmount).text.toString()
            // Input that is no number, such as ".", counts as zero.
            val amount = amountStr.toBigDecimalOrNull() ?: BigDecimal.ZERO
            if (amount <= BigDecimal.ZERO) {
                showToast("提现金额必须大于0")
                return@setOnClickListener
            }
            // BigDecimal comparison goes by value, so "100" against a balance of "100.00" is equal
            // and a full-balance withdrawal passes.
            if (amount > BigDecimal(balance)) {
                showToast("提现金额不能超出余额")
                return@setOnClickListener
            }
            submitWithdraw();
        }
    }

    private fun submitWithdraw() {
        // The result comes back through onRequestSuccess under this same request code.
        request(RequestCode.CODE_WITHDRAW, true, object : HttpRequestCallback {
            override fun getObservable(
                retrofit: Retrofit?,
                bundle: Bundle?
            ): Observable<BaseResult<Any>> {
                val httpUrlService = retrofit!!.create(
                    HttpUrlService::class.java
                )
                val name = findViewById<EditText>(R.id.etName).text.toString()
                val amount = findViewById<EditText>(R.id.etAmount).text.toString()
                return httpUrlService.withdraw(name, amount)
            }
        })
    }

    /**
     * Only the withdrawal code is handled here, and any other code goes to the base class.
     */
    override fun onRequestSuccess(result: Any?, requestCode: Int, extraInfo: Bundle?) {
        if (requestCode == RequestCode.CODE_WITHDRAW) {
            showToast("申请提现成功")
            setResult(Activity.RESULT_OK)
            finish()
        } else {
            super.onRequestSuccess(result, requestCode, extraInfo)
        }
    }
}
