/*
 * Lets a user sign in with a phone number and an SMS code, then loads their profile and opens the
 * main screen. Both buttons run the same phone checks before calling the base activity's request
 * method, and each reply comes back to onRequestSuccess under its request code. A successful login
 * leads to a second request for the user info, and the screen hands over to MainActivity and
 * closes only when that request returns a UserInfo. The countdown subscription is the one piece of
 * state kept between calls, so onDestroy can dispose of it.
 */
package com.dallavan.app.activity.login

import android.content.Intent
import android.os.Bundle
import com.prirara.BaseResult
import com.prirara.callback.HttpRequestCallback
import com.dallavan.app.R
import com.dallavan.app.activity.base.BaseActivity
import com.dallavan.app.activity.main.MainActivity
import com.dallavan.app.net.HttpConfig.RequestCode
import com.dallavan.app.net.HttpUrlService
import com.dallavan.app.net.MXUser
import com.dallavan.app.net.bean.UserInfo
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_login.*
import retrofit2.Retrofit
import java.util.concurrent.TimeUnit

class LoginActivity : BaseActivity() {
    /**
     * Set in onSubscribe of the resend countdown. It stays null until a code has been sent at
     * least once, which is why onDestroy uses a safe call.
     */
    private var countDown: Disposable? = null

    /**
     * 返回布局文件
     *
     * @return id
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }



    /**
     * 是否处理状态栏  返回true会处理 false不会
     *
     */
    override fun isTransparentStatusBar(): Boolean {
        return false
    }

    /**
     * 在setContentView后初始化view
     *
     */
    override fun initView() {
        super.initView()
        initImmersionBar(tvTitle, false)
        btnVerifyCode.setOnClickListener { view ->
            if (etPhone.text.isNullOrEmpty()) {
                showToast("请输入手机号")
                return@setOnClickListener
            }
            // Only the first character and the length are checked. "12345678901" passes, while
            // "2345678901" (10 characters) or "22345678901" is rejected.
            if (!etPhone.text.startsWith("1") || etPhone.text.length != 11) {
                showToast("请输入正确的手机号")
                return@setOnClickListener
            }
            // A successful send starts the resend countdown in onRequestSuccess.
            request(
                RequestCode.CODE_GET_MESSAGE_CODE,
                true,
                object : HttpRequestCallback {
                    override fun getObservable(
                        retrofit: Retrofit,
                        extraInfo: Bundle?
                    ): Observable<BaseResult<Any>> {
                        return retrofit.create(HttpUrlService::class.java)
                            .getMessageCode(etPhone.text.toString())
                    }

                }
            )

        }
        btnLogin.setOnClickListener { v ->
            if (etPhone.text.isNullOrEmpty()) {
                showToast("请输入手机号")
                return@setOnClickListener
            }
            // These are the same phone rules as the code button. The code field below is only
            // checked for being non-empty.
            if (!etPhone.text.startsWith("1") || etPhone.text.length != 11) {
                showToast("请输入正确的手机号")
                return@setOnClickListener
            }
            if (etVerifyCode.text.isNullOrEmpty()) {
                showToast("请输入验证码")
                return@setOnClickListener
            }
            request(RequestCode.CODE_LOGIN_WITH_CODE,
                true,
                object : HttpRequestCallback {
                    override fun getObservable(
                        retrofit: Retrofit,
                        extraInfo: Bundle?
                    ): Observable<BaseResult<String>> {
                        return retrofit.create(HttpUrlService::class.java)
                            .login(etPhone.text.toString(), etVerifyCode.text.toString())
                    }

                }
            )

        }

    }

    override fun onRequestSuccess(response: Any?, requestCode: Int, extraInfo: Bundle?) {
        when (requestCode) {
            RequestCode.CODE_GET_MESSAGE_CODE -> {
                showToast("发送验证码成功")
                // The button is disabled here and re-enabled only when the countdown completes or
                // errors, so no second code can be requested while it runs.
                btnVerifyCode.isEnabled = false
                startCountDown()
            }
            RequestCode.CODE_LOGIN_WITH_CODE -> {
                // A reply that is not a String leaves result null. That clears the stored token
                // and skips the user-info request, so the login screen stays open.
                val result = response as? String
                // The token is stored before the user-info request is issued, so it is already in MXUser when
                // the user-info call is built.
                MXUser.getInstance().userToken = result
                result?.let {
                    request(RequestCode.CODE_USER_INFO,
                        true,
                        object : HttpRequestCallback {
                            override fun getObservable(
                                retrofit: Retrofit,
                                extraInfo: Bundle?
                            ): Observable<BaseResult<UserInfo>> {
                                return retrofit.create(HttpUrlService::class.java).userInfo
                            }

                        }
                    )
                }
            }

            RequestCode.CODE_USER_INFO -> {
                // The main screen opens only once a UserInfo arrives. A reply of any other type
                // stores null and keeps this screen open.
                val result = response as? UserInfo
                MXUser.getInstance().userInfo = result
                result?.let {
                    startActivity(Intent(this, MainActivity::class.java))
                    finish()
                }
            }
            else -> {
            }
        }
    }

    override fun onDestroy() {
        // Disposing stops further onNext and onComplete calls, which would otherwise update the
        // button after the activity is destroyed.
        countDown?.dispose()
        super.onDestroy()
    }

    private fun startCountDown() {
        // Emits 0, 1, … 59, one value per second with the first after one second, then completes.
        // take(60) limits the wait to about a minute.
        Observable.interval(1, TimeUnit.SECONDS).take(60)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(
                object : Observer<Any> {
                    override fun onComplete() {
                        btnVerifyCode.isEnabled = true
                        btnVerifyCode.text = "获取验证码"
                    }

                    // Kept so that closing the screen stops the countdown.
                    override fun onSubscribe(d: Disposable) {
                        countDown = d
                    }

                    override fun onNext(t: Any) {
                        // t counts up from 0, so the label reads 60, 59, … down to 1. After t =
                        // 59, onComplete restores the original label.
                        btnVerifyCode.text = "重新发送(" + (60 - (t as Long)) + ")"
                    }

                    // Restores the button the same way as onComplete, so an interrupted countdown
                    // does not leave it disabled.
                    override fun onError(e: Throwable) {
                        btnVerifyCode.isEnabled = true
                        btnVerifyCode.text = "获取验证码"
                    }
                }
            );
    }

}
