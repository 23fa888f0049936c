/*
 * Shows the user's orders as six swipeable pages, with one OrderFragment for each status filter.
 * Each fragment gets its code in the "status" argument. DefaultFragmentFactory pairs each fragment
 * with the label at the same index, and setupWithViewPager builds the tabs from those labels.
 * open() picks the first page shown through the "index" extra.
 */
package com.dallavan.app.activity.order

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.dallavan.app.R
import com.dallavan.app.activity.base.BaseActivity
import com.dallavan.app.fragment.DefaultFragmentFactory

import kotlinx.android.synthetic.main.acitivty_order.*

class OrderActivity : BaseActivity() {
    // Matches ORDER_STATUS_DECS index by index: "" is labelled all, "0" awaiting payment, through
    // "8" refunded. Both arrays must keep the same length and order.
    private val ORDER_STATUS = arrayOf("", "0", "1", "2", "4", "8")
    private val ORDER_STATUS_DECS = arrayOf("全部", "待付款", "审核中",  "办理中", "已完结", "已退款")

    override fun getLayoutId() = R.layout.acitivty_order

    override fun initView() {
        super.initView()
        initTitle("我的订单")

        val fragments = ArrayList<OrderFragment>()
        for (i in ORDER_STATUS.indices) {
            tlOrder.addTab(tlOrder.newTab())
            val fragment = OrderFragment()
            val bundle = Bundle()

            bundle.putString("status", ORDER_STATUS[i])

            fragment.arguments = bundle

            fragments.add(fragment)
        }

        vpOrder.adapter = DefaultFragmentFactory(supportFragmentManager, fragments, ORDER_STATUS_DECS)
        tlOrder.setupWithViewPager(vpOrder)

        vpOrder.currentItem = intent.getIntExtra("index", 0)
    }

    companion object {

        @JvmStatic
        fun open(context: Context, index: Int) {
            context.startActivity(Intent(context, OrderActivity::class.java).putExtra("index", index))
        }
    }
}
