/*
 * Hosts four bottom tabs and switches between their fragments with show and hide, so each fragment
 * is created once and kept while the activity lives. Tab clicks and an EventBus message of type 1
 * both go through showFragment, which keeps the selected menu, the visible fragment and showIndex
 * in step. On start the screen also asks for the app version and offers an update dialog when the
 * server's number is above 113. The back key becomes a press-twice-to-leave gesture.
 */
package com.dallavan.app.activity.main

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.widget.TextView
import com.prirara.BaseResult
import com.prirara.callback.HttpRequestCallback
import com.dallavan.app.R
import com.dallavan.app.activity.base.BaseActivity
import com.dallavan.app.activity.car.MyCarsFragment
import com.dallavan.app.activity.main.fragment.HomeFragment
import com.dallavan.app.activity.main.fragment.MineFragment
import com.dallavan.app.activity.main.fragment.ServiceFragment
import com.dallavan.app.fragment.base.BaseFragment
import com.dallavan.app.net.HttpConfig.RequestCode
import com.dallavan.app.net.HttpUrlService
import com.dallavan.app.net.bean.Version
import com.dallavan.app.utils.EventMessage
import com.dallavan.app.widget.dialog.UpdateDialog
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_main.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import retrofit2.Retrofit
import java.util.Timer
import java.util.TimerTask

class MainActivity : BaseActivity() {
    /**
     * Menu position i matches fragment position i, and showFragment relies on both arrays having
     * the same order and length.
     */
    private val menus:Array<TextView> by lazy {
        arrayOf(btn_home, btnIllegal, btnSecondHandCar, btnMine)
    }
    private val fragments:Array<BaseFragment> by lazy {
        arrayOf(HomeFragment(), MyCarsFragment(), ServiceFragment(), MineFragment())
    }
    /**
     * Starts at 1, not 0, so the first showFragment(0) call gets past the equality check. That
     * call selects menu 0, deselects menu 1 and adds fragment 0. Fragment 1 is not yet added, so
     * nothing is hidden.
     */
    private var showIndex = 1;

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun getFitSystemWindows(): Boolean {
        return false
    }

    override fun initView() {
        super.initView()
        initBottomIcons()
        showFragment(0)
        EventBus.getDefault().register(this)
        getVersion()
    }

    @Subscribe
    fun onEvent(msg: EventMessage) {
        if(msg.getMessageType() == 1) {
            showFragment(1)
        }
    }

    private fun initBottomIcons() {

        menus.forEachIndexed { index, _ ->
            menus[index].tag = index
            menus[index].setOnClickListener { view ->
                val index = view.tag as Int
                showFragment(index)
            }
        }

    }

    private fun getVersion() {
        request(RequestCode.CODE_APP_VERSION, false, object : HttpRequestCallback {
            override fun getObservable(
                retrofit: Retrofit,
                extraInfo: Bundle?
            ): Observable<BaseResult<Version>> {
                return retrofit.create(HttpUrlService::class.java).appVersion
            }

        })
    }

    private fun showFragment(index:Int){
        // This runs before the early return, so tapping the current tab again still reapplies the
        // bar setting. Only the fourth tab passes false.
        initImmersionBar(index != 3)
        if(showIndex == index) return;
        menus[index].isSelected = true
        menus[showIndex].isSelected = false
        val ft = supportFragmentManager.beginTransaction()
        if (fragments[index].isAdded) {
            ft.show(fragments[index]);
        } else {
            ft.add(R.id.fragmentContainer, fragments[index]);
        }
        if(fragments[showIndex].isAdded){
            ft.hide(fragments[showIndex]);
        }
        ft.commit();
        showIndex = index
    }

    override fun onRequestSuccess(response: Any, requestCode: Int, extraInfo: Bundle?) {
        when (requestCode) {
            RequestCode.CODE_APP_VERSION -> {
                val result = response as? Version
                result?.let {
                    // Versions of 113 or below become null and end the chain, so the dialog
                    // appears only for a larger actualVersion, such as 114.
                    if (result.actualVersion <= 113) null else result
                }?.let {
                    UpdateDialog(this, false, it.appVersion, it.content, it.url).show()
                }
            }
            else -> super.onRequestSuccess(response, requestCode, extraInfo)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }


    private var keyBackClickCount: Int = 0


    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                // The post-increment tests the old count. The first press (0) shows the hint and
                // schedules a reset after 2000 ms. A second press within that window (1) sends the
                // user to the home screen. Later presses do nothing until the timer resets the
                // count.
                when (keyBackClickCount++) {
                    0 -> {
                        showToast("再按一次退出")
                        Timer().schedule(object : TimerTask() {
                            override fun run() {
                                keyBackClickCount = 0
                            }

                        }, 2000)
                    }
                    1 -> {
                        val intent = Intent(Intent.ACTION_MAIN)
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        intent.addCategory(Intent.CATEGORY_HOME)
                        startActivity(intent)
                    }
                    else -> {

                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The back key is always consumed here, so it never finishes the activity.
            return true
        } else {
            return super.onKeyDown(keyCode, event)
        }

    }

}
