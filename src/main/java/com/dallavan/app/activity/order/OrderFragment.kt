/*
 * Shows a paged order list filtered by the "status" argument, built on BaseListFragment.
 * getListParams supplies the list request, convertToListData pulls out its records, and
 * isRecyclerViewDataRequest limits list handling to CODE_ORDER_LIST. Tapping a row opens
 * OrderDetailActivity for that order. The adapter's pay callback sends a CODE_PAY_PARAMS request,
 * and onRequestSuccess intercepts its result and hands it to PayUtils.
 */
package com.dallavan.app.activity.order

import android.os.Bundle
import com.prirara.BaseListResult
import com.prirara.BaseResult
import com.prirara.callback.HttpRequestCallback
import com.prirara.param.BaseHttpParam
import com.dallavan.app.R
import com.dallavan.app.adapter.base.BaseAdapter
import com.dallavan.app.fragment.base.BaseListFragment
import com.dallavan.app.net.HttpConfig.RequestCode
import com.dallavan.app.net.HttpUrlService
import com.dallavan.app.net.MXHttpParams
import com.dallavan.app.net.bean.OrderInfo
import com.dallavan.app.net.bean.PayParams
import com.dallavan.app.utils.PayUtils
import io.reactivex.Observable
import kotlinx.android.synthetic.main.fragment_order.*
import retrofit2.Retrofit

class OrderFragment : BaseListFragment<OrderInfo>() {

    /**
     * This is null when there are no arguments or no "status" key, and it is passed to
     * getOrderList as given.
     */
    private val orderStatus: String? by lazy {
        arguments?.getString("status")
    }

    override fun getAdapter(): BaseAdapter<OrderInfo, *> =
            OrderAdapter(requireContext(), BaseAdapter.ItemClickListener { view, position ->
                run {
                    // Subtracts one before the lookup, so click position 1 reads item 0. A null
                    // item is ignored.
                    val orderInfo = adapter.getItem(position - 1)
                    if (null != orderInfo) {
                        OrderDetailActivity.open(requireContext(), orderInfo)
                    }
                }
            }) {
                // The trailing lambda receives an id string, which is sent as the order id for
                // payment parameters.
                getPayParams(it)
            }

    override fun getLayoutId(): Int = R.layout.fragment_order

    override fun getListParams(): BaseHttpParam = MXHttpParams(requireActivity(), this, object : HttpRequestCallback {
        override fun getObservable(retrofit: Retrofit, bundle: Bundle?): Observable<BaseResult<BaseListResult<OrderInfo>>> =
                retrofit.create(HttpUrlService::class.java).getOrderList(orderStatus, null)
    }, RequestCode.CODE_ORDER_LIST)

    override fun initView() {
        initRefreshRecyclerView(rvOrder)
        // Refreshing right after setup triggers the first page load.
        rvOrder.refresh()
    }

    /**
     * Any result that is not a BaseListResult yields null instead of throwing.
     */
    override fun convertToListData(obj: Any?, requestCode: Int): List<OrderInfo>? = (obj as? BaseListResult<OrderInfo>)?.records

    override fun onRequestSuccess(result: Any?, requestCode: Int, extraInfo: Bundle?) {
        // The payment request's result launches WeChat pay, and all other codes fall through to
        // the list handling.
        if (requestCode == RequestCode.CODE_PAY_PARAMS) {
            (result as? PayParams)?.run {
                PayUtils.payWithWeChat(requireActivity(), this)
            }
        } else {
            super.onRequestSuccess(result, requestCode, extraInfo)
        }
    }

    private fun getPayParams(id: String) =
            request(RequestCode.CODE_PAY_PARAMS, true, object : HttpRequestCallback {
                override fun getObservable(retrofit: Retrofit, bundle: Bundle?): Observable<BaseResult<PayParams>> =
                        retrofit.create(HttpUrlService::class.java).getPayParams(id, "APP")
            })

    /**
     * Only the order list feeds the list, so the payment response is never treated as list data.
     */
    override fun isRecyclerViewDataRequest(requestCode: Int): Boolean = RequestCode.CODE_ORDER_LIST == requestCode
}
