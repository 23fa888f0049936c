/*
 * Shows bonus records in a refreshable list; BaseListActivity runs the fetch built by
 * getListParams, unwraps it with convertToListData and hands the rows to BonusAdapter. The rows
 * have no actions, so the list changes only when it is refreshed again.
 */
package com.dallavan.app.activity.bonus

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.prirara.BaseListResult
import com.prirara.BaseResult
import com.prirara.callback.HttpRequestCallback
import com.prirara.param.BaseHttpParam
import com.dallavan.app.R
import com.dallavan.app.activity.base.BaseListActivity
import com.dallavan.app.net.HttpConfig.RequestCode
import com.dallavan.app.net.HttpUrlService
import com.dallavan.app.net.bean.Bonus
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_bonus.*
import retrofit2.Retrofit

/**
 * Read-only list of bonus records; it has no actions of its own.
 */
class BonusActivity : BaseListActivity<Bonus>() {

    companion object {
        @JvmStatic
        fun open(context: Context) {
            context.startActivity(Intent(context, BonusActivity::class.java))
        }
    }

    override fun getLayoutId() = R.layout.activity_bonus

    override fun initView() {
        super.initView()
        initTitle("我的提成")
        // Unlike the address screen, this call passes its flags and a vertical LinearLayoutManager
        // explicitly.
        initRefreshRecyclerView(rvBonus, true, true, LinearLayoutManager(this), null)
        rvBonus.refresh()
    }

    override fun getAdapter() = BonusAdapter(this)

    override fun getListParams(): BaseHttpParam {
        return getHttpParams(RequestCode.CODE_BONUS_LIST, false, object : HttpRequestCallback {
            override fun getObservable(retrofit: Retrofit, extraInfo: Bundle): Observable<BaseResult<BaseListResult<Bonus>>> {
                val httpUrlService = retrofit.create(HttpUrlService::class.java)
                // bonus is Kotlin's property syntax for the service's getBonus() getter.
                return httpUrlService.bonus
            }

        })
    }

    override fun convertToListData(result: Any?, requestCode: Int): List<Bonus>? {
        // A result of any other type yields null instead of a ClassCastException.
        return (result as? BaseListResult<Bonus>)?.records
    }

    /**
     * Only CODE_BONUS_LIST responses are treated as list data.
     */
    override fun isRecyclerViewDataRequest(requestCode: Int) = RequestCode.CODE_BONUS_LIST == requestCode
}
