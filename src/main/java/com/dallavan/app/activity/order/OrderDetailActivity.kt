/*
 * Shows one order's details, read from the OrderInfo that open puts under the "order" extra, by
 * filling text views and hiding each label-and-value row group whose value is null or empty
 * through hideOrFillField. The payment expiry row and the delivery rows are shown only when the
 * order meets their conditions. Two four-column image grids share the same setup: the
 * illegal-image grid is always built, and the feedback grid only when feedback images exist.
 * Tapping a cell opens ImageBrowserActivity on that grid's list, starting at the tapped position.
 */
package com.dallavan.app.activity.order

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager

import com.dallavan.app.R
import com.dallavan.app.activity.base.BaseActivity
import com.dallavan.app.activity.common.ImageBrowserActivity
import com.dallavan.app.adapter.base.BaseAdapter
import com.dallavan.app.net.bean.OrderInfo
import com.dallavan.app.widget.GridDecorator
import kotlinx.android.synthetic.main.activity_order_detail.*

/**
 * Description:订单详情
 *
 */
class OrderDetailActivity : BaseActivity() {

    // Lazy, so the intent is read on first use in initView. The activity must be started with an
    // OrderInfo under "order", as open does.
    private val orderInfo: OrderInfo by lazy {
        intent.getParcelableExtra<OrderInfo>("order")
    }

    override fun getLayoutId(): Int = R.layout.activity_order_detail

    override fun initView() {
        super.initView()
        initTitle("订单详情")
        tvOrderCode.text = orderInfo.orderNo
        tvBusinessType.text = orderInfo.businessName
        tvOrderTime.text = orderInfo.createTime
        tvOrderStatus.text = orderInfo.getDisplayOrderStatus()
        // The expiry time is shown only when status equals 0. Any other status hides the whole
        // timeout group.
        if (orderInfo.status == 0) {
            tvOrderTimeout.text = orderInfo.expiredPayTime
        } else {
            groupTimeout.visibility = View.GONE
        }
        tvOrderAmount.text = "¥" + orderInfo.orderPrice
        // Each call either sets the value or hides its whole group, so empty fields leave no bare
        // labels behind.
        hideOrFillField(orderInfo.carNo, tvCarNumber, groupCarNumber)
        hideOrFillField(orderInfo.vehicleNo, tvVehicleNo, groupVehicleNo)
        hideOrFillField(orderInfo.engineNo, tvEngineNo, groupEngine)
        hideOrFillField(orderInfo.userName, tvContractName, groupContractName)
        hideOrFillField(orderInfo.mobile, tvContractPhone, groupContractPhone)
        hideOrFillField(orderInfo.dueTime, tvAppointTime, groupAppointTime)
        hideOrFillField(orderInfo.carSignCity, tvCity, groupCity)
        hideOrFillField(orderInfo.address, tvCarAddress, groupCarAddress)
        hideOrFillField(orderInfo.userMemo, tvRemark, groupRemark)
        // This is the only place groupDeliver is made visible. Without delivery info it keeps the
        // visibility the layout gives it.
        if (orderInfo.hasDeliverInfo()) {
            groupDeliver.visibility = View.VISIBLE
            // Express status 2 (sent) and 3 (picked up / signed for) read as sent; 1 reads as not
            // sent.
            tvDeliverStatus.text = if (orderInfo.expressStatus >= 2) "已发件" else "未发件"
            hideOrFillField(orderInfo.expressSendTime, tvDeliverTime, groupDeliverTime)
            hideOrFillField(orderInfo.expressCompany, tvDeliverCompany, groupDeliverCompany)
            hideOrFillField(orderInfo.expressNo, tvDeliverCode, groupDeliverCode)
        }
        // Copies expressNo and confirms with a toast.
        btnCopyCode.setOnClickListener {
            copyContentToClipboard(orderInfo.expressNo)
            showToast("快递单号已复制到粘贴板上")
        }
        rvBusiness.run {
            val imageAdapter = OrderImageAdapter(this@OrderDetailActivity, BaseAdapter.ItemClickListener { view, position ->
                run {
                    // The adapter position is used directly as the start index into illegalImages.
                    ImageBrowserActivity.show(this@OrderDetailActivity, orderInfo.illegalImages, position)
                }
            })
            imageAdapter.setEntities(orderInfo.illegalImages)
            adapter = imageAdapter
            layoutManager = GridLayoutManager(this@OrderDetailActivity, 4)
            // Converts 4dp of spacing to pixels and truncates. At density 2.0 this gives 8 px, and
            // at 2.75 it gives 11.0, so 11 px.
            addItemDecoration(GridDecorator(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, this@OrderDetailActivity.resources.displayMetrics).toInt()))
        }
        // The feedback section is dropped only when both the system memo and the feedback images
        // are empty.
        if (TextUtils.isEmpty(orderInfo.sysMemo) && orderInfo.feedBackImages.isNullOrEmpty()) {
            groupFeedback.visibility = View.GONE
        } else {
            // When there are images but no memo, only the memo text is hidden and the grid still
            // shows.
            if (TextUtils.isEmpty(orderInfo.sysMemo)) {
                tvServerRemark.visibility = View.GONE
            } else {
                tvServerRemark.text = orderInfo.sysMemo
            }
            if (orderInfo.feedBackImages.isNullOrEmpty()) {
                rvServer.visibility = View.GONE
            } else {
                rvServer.run {
                    val imageAdapter = OrderImageAdapter(this@OrderDetailActivity, BaseAdapter.ItemClickListener { view, position ->
                        run {
                            ImageBrowserActivity.show(this@OrderDetailActivity, orderInfo.feedBackImages, position)
                        }
                    })
                    imageAdapter.setEntities(orderInfo.feedBackImages)
                    adapter = imageAdapter
                    layoutManager = GridLayoutManager(this@OrderDetailActivity, 4)
                    addItemDecoration(GridDecorator(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, this@OrderDetailActivity.resources.displayMetrics).toInt()))
                }
            }
        }
    }

    companion object {

        /**
         * Lets Java callers call OrderDetailActivity.open without going through Companion.
         */
        @JvmStatic
        fun open(context: Context, info: OrderInfo) {
            context.startActivity(Intent(context, OrderDetailActivity::class.java).putExtra("order", info))
        }
    }

    // Both null and "" hide the group. A string of only spaces is shown, since only emptiness is
    // checked.
    private fun hideOrFillField(field: String?, tvFiled: TextView, groupFiled: ViewGroup) {
        if (field == null || field.isEmpty()) {
            groupFiled.visibility = View.GONE
        } else {
            tvFiled.text = field
        }
    }
}
