/*
 * Binds Vip packages to list rows that show the name, the original price and the real price, and
 * tracks one selected row by its index. Setting selectIndex redraws every row. Only the row whose
 * position equals selectIndex gets its radio marked as selected.
 */
package com.dallavan.app.activity.vip

import android.content.Context
import android.widget.TextView

import com.dallavan.app.R
import com.dallavan.app.adapter.base.BaseAdapter
import com.dallavan.app.adapter.base.BaseViewHolder
import com.dallavan.app.net.bean.Vip

class VipAdapter(context: Context, itemClickListener: BaseAdapter.ItemClickListener) :
    BaseAdapter<Vip, BaseViewHolder>(context, itemClickListener) {

    var selectIndex = 0
    set(value) {
        field = value
        // Rebinding every row clears the mark on the previously selected row as well as setting
        // the new one.
        notifyDataSetChanged()
    }

    override fun onGetItemViewRes(viewType: Int): Int {
        return R.layout.list_view_vip
    }

    override fun onBindItemHolder(
        holder: BaseViewHolder,
        dataPosition: Int,
        layoutPosition: Int
    ) {
        // A position for which getItem yields null keeps whatever its recycled view last showed.
        getItem(dataPosition)?.let {
            holder.itemView.findViewById<TextView>(R.id.radio).text = it.name
            holder.itemView.findViewById<TextView>(R.id.radio).isSelected = selectIndex == dataPosition
            holder.itemView.findViewById<TextView>(R.id.tvOriginPrice).text =
                "原价" + it.originPrice + "元"
            holder.itemView.findViewById<TextView>(R.id.tvPrice).text = it.realPrice + "元"
        }
    }
}
