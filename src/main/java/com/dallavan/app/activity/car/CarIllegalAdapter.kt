/*
 * Shows each car's violation count, fine and points in a swipeable row. Taps on the row body, the
 * edit button and the remove button go to the three callbacks given at construction. Click
 * listeners are set once per ViewHolder and look up the current item only when tapped, while
 * binding fills the text and ties each row's SwipeRevealLayout to the car id.
 */
package com.dallavan.app.activity.car

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.chauthai.swipereveallayout.SwipeRevealLayout
import com.chauthai.swipereveallayout.ViewBinderHelper
import com.dallavan.app.R
import com.dallavan.app.adapter.base.BaseAdapter
import com.dallavan.app.adapter.base.BaseViewHolder
import com.dallavan.app.net.bean.CarInfo

class CarIllegalAdapter(
    context: Context, val itemClick: (info: CarInfo) -> Unit,
    val editClick: (info: CarInfo) -> Unit, val deleteClick: (info: CarInfo) -> Unit
) : BaseAdapter<CarInfo, CarIllegalAdapter.ViewHolder>(context) {
    /**
     * Created on first use and shared by all rows. With open-only-one set, revealing one row's
     * buttons closes any other open row.
     */
    private val helper: ViewBinderHelper by lazy {
        ViewBinderHelper().apply {
            setOpenOnlyOne(true)
        }
    }

    inner class ViewHolder(view: View) : BaseViewHolder(view) {
        init {
            itemView.findViewById<ConstraintLayout>(R.id.groupItem).setOnClickListener {
                // The data index is layoutPosition minus one, so a tap at layout position 3 reads
                // item 2. When that lookup gives null, the tap does nothing.
                getItem(layoutPosition - 1)?.let {
                    itemClick.invoke(it)
                    itemView.findViewById<SwipeRevealLayout>(R.id.srl_music).close(true)
                }
            }
            // Unlike the other two buttons, this one closes the row before its callback runs.
            itemView.findViewById<TextView>(R.id.btn_remove).setOnClickListener {
                getItem(layoutPosition - 1)?.let {
                    itemView.findViewById<SwipeRevealLayout>(R.id.srl_music).close(true)
                    deleteClick.invoke(it)
                }
            }
            itemView.findViewById<TextView>(R.id.btnEdit).setOnClickListener {
                getItem(layoutPosition - 1)?.let {
                    editClick.invoke(it)
                    itemView.findViewById<SwipeRevealLayout>(R.id.srl_music).close(true)
                }
            }
        }
    }

    override fun onGetItemViewRes(viewType: Int): Int {
        return R.layout.list_view_car_illegal
    }

    override fun onGetItemViewHolder(view: View, viewType: Int): ViewHolder {
        return ViewHolder(view)
    }

    override fun onBindItemHolder(holder: ViewHolder, dataPosition: Int, layoutPosition: Int) {
        val item = getItem(dataPosition)
        item?.let {
            holder.itemView.findViewById<TextView>(R.id.tvCarNumber).text = item.carNo
            holder.itemView.findViewById<TextView>(R.id.tvIllegalCount).text = item.illegalCount
            holder.itemView.findViewById<TextView>(R.id.tvFine).text = item.illegalFine
            holder.itemView.findViewById<TextView>(R.id.tvMinusPoint).text = item.illegalScore
            // Keying the swipe state by item.id keeps each car's open or closed state with that
            // car when row views are recycled.
            helper.bind(holder.itemView.findViewById(R.id.srl_music), item.id)
        }
    }
}
