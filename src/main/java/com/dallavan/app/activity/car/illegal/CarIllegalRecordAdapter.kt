/*
 * Fills each violation row of list_view_car_illegal_record from one CarIllegalInfo.DataBean.
 * BaseEmptyAdapter supplies the message shown when there are no rows.
 */
package com.dallavan.app.activity.car.illegal

import android.content.Context
import android.widget.TextView

import com.dallavan.app.R
import com.dallavan.app.adapter.base.BaseEmptyAdapter
import com.dallavan.app.adapter.base.BaseViewHolder
import com.dallavan.app.net.bean.CarIllegalInfo

class CarIllegalRecordAdapter(context: Context) : BaseEmptyAdapter<CarIllegalInfo.DataBean, BaseViewHolder>(context) {

    override fun onGetItemViewRes(viewType: Int): Int {
        return R.layout.list_view_car_illegal_record
    }

    override fun onBindItemHolder(holder: BaseViewHolder, position: Int, layoutPosition: Int) {
        val item = getItem(position)
        // When there is no item at the position, the holder's views are left untouched.
        if (item != null) {
            holder.itemView.findViewById<TextView>(R.id.tvTime).text = item.wzsj
            // The cjjg value is shown in brackets in front of wzxw.
            holder.itemView.findViewById<TextView>(R.id.tvIllegal).text = "【${item.cjjg}】${item.wzxw}"
            holder.itemView.findViewById<TextView>(R.id.tvIllegalCode).text = "违章代码：${item.wfdm}"
            holder.itemView.findViewById<TextView>(R.id.tvIllegalAddress).text = "违章地址：${item.wzdd}"
            // Units are appended as plain text, so a wzjf of "3" shows as "3分".
            holder.itemView.findViewById<TextView>(R.id.tvMinusPoint).text = item.wzjf + "分"
            holder.itemView.findViewById<TextView>(R.id.tvFine).text = item.wzfk + "元"
        }
    }


    override fun getEmptyString(): String {
        return "暂无违章记录"
    }
}
