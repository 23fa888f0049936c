/*
 * Fills each car row from a CarInfo, using the layout from onGetItemViewRes and onBindItemHolder,
 * which the base adapter calls for every row. Row clicks go to the ItemClickListener that the
 * owning screen hands to BaseAdapter.
 */
package com.dallavan.app.activity.car

import android.content.Context
import android.widget.TextView
import com.dallavan.app.R
import com.dallavan.app.adapter.base.BaseAdapter
import com.dallavan.app.adapter.base.BaseViewHolder
import com.dallavan.app.net.bean.CarInfo

class CarAdapter(context: Context, itemClickListener: BaseAdapter.ItemClickListener) : BaseAdapter<CarInfo, BaseViewHolder>(context, itemClickListener) {

    override fun onBindItemHolder(holder: BaseViewHolder, dataPosition: Int, layoutPosition: Int) {
        // Binding looks the car up by dataPosition, not layoutPosition. When getItem gives null,
        // the let block is skipped and the row's views keep whatever text they already had.
        val car = getItem(dataPosition)
        car?.let {
            holder.itemView.findViewById<TextView>(R.id.tvCarNumber).text = car.carNo
            holder.itemView.findViewById<TextView>(R.id.tvVehicleNo).text = "车架号：${car.vehicleNo}"
            holder.itemView.findViewById<TextView>(R.id.tvEngineNo).text = "发动机号：${car.engineNo}"
            holder.itemView.findViewById<TextView>(R.id.tvCreateDate).text = "注册日期：${car.registerDate}"
            holder.itemView.findViewById<TextView>(R.id.tvCheckDate).text = "年检有效期：${car.yearCheckExpireDate}"
            holder.itemView.findViewById<TextView>(R.id.tvInsuranceDate).text = "保险有效期：${car.secureExpireDate}"
        }
    }

    override fun onGetItemViewRes(viewType: Int): Int {
        return R.layout.list_view_car
    }
}
