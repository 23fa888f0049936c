/*
 * Binds each withdrawal record to a list row showing its amount, its time and a status label. The
 * rejection reason is shown only for rejected records.
 */
package com.dallavan.app.activity.withdraw

import android.content.Context
import android.view.View
import android.widget.TextView

import com.dallavan.app.R
import com.dallavan.app.adapter.base.BaseEmptyAdapter
import com.dallavan.app.adapter.base.BaseViewHolder
import com.dallavan.app.net.bean.WithdrawRecord

class WithdrawAdapter(context: Context) : BaseEmptyAdapter<WithdrawRecord, BaseViewHolder>(context) {

    override fun onGetItemViewRes(viewType: Int): Int = R.layout.list_view_withdraw_record

    override fun onBindItemHolder(holder: BaseViewHolder, dataPosition: Int, layoutPosition: Int) {
        // A null item leaves the row as it was last bound.
        val item = getItem(dataPosition) ?: return
        val itemView = holder.itemView

        itemView.findViewById<TextView>(R.id.tvAmount).text = item.withdrawMoney
        itemView.findViewById<TextView>(R.id.tvTime).text = item.createTime

        // Status 1 and 2 differ only in the selected state, while 3 also disables the label and
        // shows the reason. Any other status sets nothing, so a recycled row keeps the label,
        // states and reason from the record it showed before.
        when (item.status) {
            1 -> {
                itemView.findViewById<TextView>(R.id.tvStatus).text = "审核中"
                itemView.findViewById<TextView>(R.id.tvStatus).setSelected(false)
                itemView.findViewById<TextView>(R.id.tvStatus).setEnabled(true)
                // The reason is hidden so that a recycled row which showed a rejection does not
                // keep it.
                itemView.findViewById<TextView>(R.id.tvReason).visibility = View.GONE
            }
            2 -> {
                itemView.findViewById<TextView>(R.id.tvStatus).text = "已完成"
                itemView.findViewById<TextView>(R.id.tvStatus).setSelected(true)
                itemView.findViewById<TextView>(R.id.tvStatus).setEnabled(true)
                itemView.findViewById<TextView>(R.id.tvReason).visibility = View.GONE
            }
            3 -> {
                itemView.findViewById<TextView>(R.id.tvStatus).text = "拒绝"
                itemView.findViewById<TextView>(R.id.tvStatus).setSelected(false)
                itemView.findViewById<TextView>(R.id.tvStatus).setEnabled(false)
                itemView.findViewById<TextView>(R.id.tvReason).setText(item.rejectReason)
                itemView.findViewById<TextView>(R.id.tvReason).setVisibility(View.VISIBLE)
            }
        }
    }
}
