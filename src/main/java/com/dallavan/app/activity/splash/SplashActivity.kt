/*
 * Shows a launch screen that, once the user has accepted the protocol, waits 2.5 seconds and then
 * opens either the login screen or the main screen, depending on whether a user token is stored.
 * initView checks the stored agreement flag first. If it is not set, a ProtocolDialog asks for
 * consent. Accepting saves the flag and starts the timer, while refusing closes the activity. The
 * only state kept is the timer subscription, so that onDestroy can dispose of it.
 */
package com.dallavan.app.activity.splash

import android.content.Intent

import com.dallavan.app.activity.base.BaseActivity
import com.dallavan.app.activity.login.LoginActivity
import com.dallavan.app.activity.main.MainActivity
import com.dallavan.app.net.MXUser
import com.dallavan.app.utils.LocalRepo
import com.dallavan.app.widget.dialog.ProtocolDialog

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

/**
 * 启动页
 */
class SplashActivity : BaseActivity() {
    private var timer: Disposable? = null

    override fun isTransparentStatusBar(): Boolean {
        return false
    }

    override fun initView() {
        super.initView()
        if (LocalRepo.isAgreeProtocol()) {
            startTimer()
        } else {
            // A refusal saves nothing, so the dialog appears again on the next launch.
            ProtocolDialog(this,
                confirmCallback = { ok ->
                    if (ok) {
                        LocalRepo.saveIsAgreeProtocol(true)
                        startTimer()
                    } else {
                        finish()
                    }
                }).show()
        }
    }

    private fun startTimer() {
        // Emits once after 2.5 s and then completes. onDestroy disposes the subscription, so if
        // the activity is closed early, no next screen starts.
        timer = Observable.interval(2500, TimeUnit.MILLISECONDS)
            .take(1)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<Long> {
                override fun accept(l: Long) {
                    //已经登录，直接进入主页面，否则进入登录页面
                    val userToken = MXUser.getInstance().userToken
                    // A null token and an empty token both count as logged out.
                    if (userToken.isNullOrEmpty()) {
                        startActivity(Intent(this@SplashActivity, LoginActivity::class.java))
                    } else {
                        startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                    }
                    // Finishing removes the splash screen from the back stack, so Back from the
                    // next screen does not return here.
                    finish()
                }
            }
            )
    }

    override fun onDestroy() {
        timer?.dispose()
        super.onDestroy()
    }
}
