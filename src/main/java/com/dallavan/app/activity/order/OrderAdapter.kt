/*
 * Lists the user's orders with two actions: a row tap goes to the itemClickListener given to
 * BaseAdapter, and the pay button calls payCallback with the order id. Each holder sets up the pay
 * listener once, when it is created, so the order is read when the button is clicked, not when the
 * row is bound.
 */
package com.dallavan.app.activity.order

import android.content.Context
import android.view.View
import android.widget.TextView

import com.dallavan.app.R
import com.dallavan.app.adapter.base.BaseAdapter
import com.dallavan.app.adapter.base.BaseViewHolder
import com.dallavan.app.net.bean.OrderInfo

import java.text.SimpleDateFormat

class OrderAdapter(
    context: Context,
    itemClickListener: BaseAdapter.ItemClickListener,
    val payCallback: (String) -> Unit
) : BaseAdapter<OrderInfo, OrderAdapter.ViewHolder>(context, itemClickListener) {
    private val sdf = SimpleDateFormat("yyyy-MM-dd")

    override fun onGetItemViewHolder(view: View, viewType: Int): ViewHolder {
        return ViewHolder(view)
    }

    override fun onBindItemHolder(holder: ViewHolder, dataPosition: Int, layoutPosition: Int) {
        getItem(dataPosition)?.let {
            // VIP orders are titled by their package name and all other orders by their business
            // name.
            holder.itemView.findViewById<TextView>(R.id.tvBusinessType).text = if(it.isVipOrder) it.succeedPkgName else it.businessName
            holder.itemView.findViewById<TextView>(R.id.tvStatus).text = it.displayOrderStatus
            holder.itemView.findViewById<TextView>(R.id.tvMemo).text = it.carNo
            holder.itemView.findViewById<TextView>(R.id.tvCreationTime).text = it.createTime
            holder.itemView.findViewById<TextView>(R.id.tvPrice).text = "¥" + it.orderPrice

            // Status 0 is the code that OrderActivity labels as awaiting payment. Any other status
            // hides the button with GONE, so it leaves no empty space in the row.
            holder.itemView.findViewById<TextView>(R.id.btnPay).visibility = if (it.status == 0) View.VISIBLE else View.GONE
        }
    }

    override fun onGetItemViewRes(viewType: Int): Int {
        return R.layout.list_view_order
    }

    inner class ViewHolder(view: View) : BaseViewHolder(view) {

        init {
            itemView.findViewById<TextView>(R.id.btnPay).setOnClickListener {
                getItem(layoutPosition-1)?.let {
                    payCallback(it.id)
                }
            }
        }
    }
}
