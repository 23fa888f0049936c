/*
 * Binds a list of saved addresses into swipe-to-reveal rows that show name, phone, area, detail
 * address and a default marker. A tap on a row passes that row's AddressInfo to the first
 * constructor callback. A tap on the revealed remove button passes it to the second. The shared
 * ViewBinderHelper keeps each row's swipe state, keyed by address id.
 */
package com.dallavan.app.activity.address

import android.content.Context
import android.view.View

import com.chauthai.swipereveallayout.ViewBinderHelper
import com.dallavan.app.R
import com.dallavan.app.adapter.base.BaseEmptyAdapter
import com.dallavan.app.adapter.base.BaseViewHolder
import com.dallavan.app.net.bean.AddressInfo

import kotlinx.android.synthetic.main.list_view_address.view.*

class AddressAdapter constructor(context: Context,
                                 @JvmField val itemClick: (AddressInfo) -> Unit,
                                 @JvmField val deleteClick: (AddressInfo) -> Unit
) : BaseEmptyAdapter<AddressInfo, AddressAdapter.ViewHolder>(context) {
    // Created on first use. With only-one-open set, swiping a row open closes any other open row.
    private val helper by lazy {
        ViewBinderHelper().apply {
            setOpenOnlyOne(true)
        }
    }

    override fun onGetItemViewHolder(view: View, viewType: Int): ViewHolder {
        return ViewHolder(view)
    }

    override fun onBindItemHolder(holder: ViewHolder, dataPosition: Int, layoutPosition: Int) {
        this.getItem(dataPosition)?.let { item ->
            holder.itemView.tvUserName.text = item.userName
            holder.itemView.tvPhone.text = item.mobile

            holder.itemView.tvProvince.text = item.area
            holder.itemView.tvDetailAddress.text = item.address
            holder.itemView.tvDefault.visibility = if (item.isDefault) View.VISIBLE else View.GONE

            // Binding by id lets the helper restore the right open or closed state when a recycled
            // view shows a different address.
            helper.bind(holder.itemView.srl_music, item.id)
        }
    }

    override fun onGetItemViewRes(viewType: Int): Int = R.layout.list_view_address

    inner class ViewHolder(view: View) : BaseViewHolder(view) {
        init {
            itemView.groupItem.setOnClickListener {
                // The data index is the layout position minus one, so a tap at layout position 3
                // reads item 2. A null item is ignored and the row stays as it is.
                this@AddressAdapter.getItem(layoutPosition - 1)?.let { item ->
                    itemClick(item)
                    itemView.srl_music.close(true)
                }
            }

            itemView.btn_remove.setOnClickListener {
                this@AddressAdapter.getItem(layoutPosition - 1)?.let { item ->
                    itemView.srl_music.close(true)
                    deleteClick(item)
                }
            }
        }
    }
}
