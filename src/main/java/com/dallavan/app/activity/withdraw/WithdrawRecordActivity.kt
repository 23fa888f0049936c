/*
 * Shows the current user's withdrawal history as a refreshable list, with a header holding the
 * user's avatar, name, level, balance and frozen balance. The overrides give the base list
 * activity its adapter, its list request, the check that picks out list responses and the step
 * that pulls rows from the response body. The header is first filled from the cached user info.
 * The withdraw button opens WithdrawActivity for a result. When that result is OK, the user info
 * is fetched again to update the two amounts, and the list reloads.
 */
package com.dallavan.app.activity.withdraw

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.prirara.BaseListResult
import com.prirara.callback.HttpRequestCallback
import com.prirara.param.BaseHttpParam
import com.dallavan.app.R
import com.dallavan.app.activity.base.BaseListActivity
import com.dallavan.app.adapter.base.BaseAdapter
import com.dallavan.app.net.HttpConfig.RequestCode
import com.dallavan.app.net.HttpUrlService
import com.dallavan.app.net.MXUser
import com.dallavan.app.net.bean.UserInfo
import com.dallavan.app.net.bean.WithdrawRecord
import com.dallavan.app.utils.ImageLoaderUtil
import io.reactivex.Observable
import retrofit2.Retrofit

class WithdrawRecordActivity : BaseListActivity<WithdrawRecord>() {

    companion object {
        @JvmStatic
        fun open(context: Context) {
            context.startActivity(Intent(context, WithdrawRecordActivity::class.java))
        }
    }

    override fun initView() {
        super.initView()
        initTitle("提现记录")
        initRefreshRecyclerView(
            findViewById(R.id.rvWithdraw),
            true,
            true,
            LinearLayoutManager(this),
            null
        )
        findViewById<TextView>(R.id.btnWithdraw).setOnClickListener {
            // Request code 16 must match the branch in onActivityResult, or a finished withdrawal
            // will not refresh the amounts or the list.
            WithdrawActivity.open(this, 16)
        }
        // If there is no cached user info, or it has no user, the header views keep their layout
        // defaults; a null amount is shown as the text null after the currency sign.
        MXUser.getInstance().getUserInfo()?.user?.apply {
            ImageLoaderUtil.loadCircleImg(findViewById(R.id.ivAvatar), R.mipmap.ic_default_user, headImageUrl)
            findViewById<TextView>(R.id.tvUserName).text = nickname
            findViewById<TextView>(R.id.tvUserLevel).text = level
            findViewById<TextView>(R.id.tvWithdrawAmount).text = "¥${balance}"
            findViewById<TextView>(R.id.tvFreezeAmount).text = "¥${freezeBalance}"
        }
        // XRecyclerView.refresh() starts the first load right away, so the list fills on open
        // without a pull gesture.
        findViewById<XRecyclerView>(R.id.rvWithdraw).refresh()
    }

    override fun getAdapter(): BaseAdapter<WithdrawRecord, *> {
        return WithdrawAdapter(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_withdraw_record
    }

    override fun getListParams(): BaseHttpParam {
        // The request code links this call to isRecyclerViewDataRequest, which treats only
        // CODE_WITHDRAW_LIST responses as list data.
        return getHttpParams(RequestCode.CODE_WITHDRAW_LIST, false, object : HttpRequestCallback {
            override fun getObservable(
                retrofit: Retrofit,
                extraInfo: Bundle?
            ): Observable<*> {
                return retrofit.create(HttpUrlService::class.java).getWithdrawRecord()
            }
        })
    }

    override fun convertToListData(body: Any?, requestCode: Int): MutableList<WithdrawRecord>? {
        // The as? cast turns a null body, or a body of another type, into null instead of
        // throwing; because of type erasure only BaseListResult itself is checked, not its element
        // type.
        return (body as? BaseListResult<WithdrawRecord>)?.records
    }

    override fun isRecyclerViewDataRequest(requestCode: Int): Boolean {
        return RequestCode.CODE_WITHDRAW_LIST == requestCode
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            16 -> {
                // Cancelled or failed results from the withdraw screen leave the header and the
                // list unchanged.
                if (Activity.RESULT_OK == resultCode) {
                    updateUserInfo()
                    findViewById<XRecyclerView>(R.id.rvWithdraw).refresh()
                }
            }
        }
    }

    private fun updateUserInfo() {
        // The response comes back through onRequestSuccess under CODE_USER_INFO, where the cache
        // and the amount views are updated.
        request(RequestCode.CODE_USER_INFO, false, object : HttpRequestCallback {
            override fun getObservable(retrofit: Retrofit, extraInfo: Bundle?): Observable<*> {
                return retrofit.create(HttpUrlService::class.java).getUserInfo()
            }
        })
    }

    /**
     * Any other request code, including the list request, goes to the base class, so list paging
     * keeps working.
     */
    override fun onRequestSuccess(body: Any?, requestCode: Int, extraInfo: Bundle?) {
        when (requestCode) {
            RequestCode.CODE_USER_INFO -> {
                // The cached user info is replaced even when this cast gives null, so a body of
                // another type clears the cache.
                val userInfo = body as? UserInfo?
                MXUser.getInstance().setUserInfo(userInfo)
                // Only the two amounts are redrawn here; the avatar, name and level keep the
                // values set in initView.
                if (userInfo?.user != null) {
                    findViewById<TextView>(R.id.tvWithdrawAmount).text = "¥${userInfo?.user?.balance}"
                    findViewById<TextView>(R.id.tvFreezeAmount).text = "¥${userInfo?.user?.freezeBalance}"
                }
            }
            else -> super.onRequestSuccess(body, requestCode, extraInfo)
        }
    }
}
