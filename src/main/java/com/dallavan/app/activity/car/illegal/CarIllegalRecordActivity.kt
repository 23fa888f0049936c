/*
 * Shows the violation records of one car, identified by the "id" extra that open writes, as a list
 * under a summary header. initView refreshes rvIllegal right away, and getListParams sends
 * CODE_CAR_ILLEGAL_RECORD with that id. convertToListData takes the CarIllegalInfo response,
 * rebuilds the header from its totals and returns its data list as the rows. The title's more
 * button shows a ShareDialog whose URL is built from the same id.
 */
package com.dallavan.app.activity.car.illegal

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.prirara.callback.HttpRequestCallback
import com.prirara.param.BaseHttpParam
import com.dallavan.app.R
import com.dallavan.app.activity.base.BaseListActivity
import com.dallavan.app.adapter.base.BaseAdapter
import com.dallavan.app.net.HttpConfig
import com.dallavan.app.net.HttpConfig.RequestCode
import com.dallavan.app.net.HttpUrlService
import com.dallavan.app.net.bean.CarIllegalInfo
import com.dallavan.app.utils.ShareUtils
import com.dallavan.app.widget.LinearDecorator
import com.dallavan.app.widget.dialog.ShareDialog
import kotlinx.android.synthetic.main.activity_car_illegal_record.*

class CarIllegalRecordActivity : BaseListActivity<CarIllegalInfo.DataBean>() {
    companion object {
        @JvmStatic
        fun open(context: Context, id: String) {
            context.startActivity(Intent(context, CarIllegalRecordActivity::class.java).putExtra("id", id))
        }
    }


    // The id is read once, on first use, from the extra that open puts in the intent.
    private val id: String by lazy {
        intent.getStringExtra("id")
    }

    // The dialog is created lazily, on the first tap of the more button, and then reused.
    private val shareDialog: ShareDialog by lazy {
        ShareDialog(this, HttpConfig.getIllegalSearchShareUrl(id), ShareUtils.Type.APP)
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_car_illegal_record
    }

    override fun initView() {
        super.initView()
        initTitle("违章详情", R.mipmap.ic_more, View.OnClickListener {
            shareDialog.show(it, Gravity.BOTTOM)
        })

        initRefreshRecyclerView(rvIllegal, true, false, LinearLayoutManager(this), LinearDecorator(this))

        rvIllegal.refresh()
    }

    override fun getAdapter(): BaseAdapter<CarIllegalInfo.DataBean, *> {
        return CarIllegalRecordAdapter(this)
    }


    override fun isRecyclerViewDataRequest(requestCode: Int): Boolean {
        return RequestCode.CODE_CAR_ILLEGAL_RECORD == requestCode
    }


    override fun getListParams(): BaseHttpParam {
        return getHttpParams(RequestCode.CODE_CAR_ILLEGAL_RECORD, false, HttpRequestCallback { retrofit, _ ->
            retrofit.create(HttpUrlService::class.java).getCarIllegalRecord(id)
        })
    }

    override fun convertToListData(data: Any?, requestCode: Int): MutableList<CarIllegalInfo.DataBean>? {
        val obj = data as? CarIllegalInfo
        // The header is rebuilt only when the response carries a data list; when data is null, the
        // header is left as it is and null is returned.
        return obj?.data?.apply {
            addHeaderView(obj)
        }
    }

    private fun addHeaderView(obj: CarIllegalInfo) {
        // Old headers are cleared first, so repeated refreshes never stack more than one header.
        adapter.clearHeaderView()
        val headerView = layoutInflater.inflate(R.layout.header_car_illegal_record, rvIllegal, false)
        headerView.findViewById<TextView>(R.id.tvCarNumber).text = obj.cph
        // The totals are put into fixed text, so a wzts of 3 shows as "违章合计：3次".
        headerView.findViewById<TextView>(R.id.tvIllegalCount).text = "违章合计：${obj.wzts}次"
        headerView.findViewById<TextView>(R.id.tvIllegalFine).text = "罚款合计：${obj.wzfkhj}元"
        headerView.findViewById<TextView>(R.id.tvIllegalPoint).text = "扣分合计：${obj.wzjfhj}分"
        adapter.addHeaderView(headerView)
    }
}
