/*
 * Binds each image URL string of an order to a row of the list_view_order_image layout, loading it
 * into that row's ivBusiness view through ImageLoaderUtil's fit-XY loader.
 */
package com.dallavan.app.activity.order

import android.content.Context

import com.dallavan.app.R
import com.dallavan.app.adapter.base.BaseAdapter
import com.dallavan.app.adapter.base.BaseViewHolder
import com.dallavan.app.utils.ImageLoaderUtil
import kotlinx.android.synthetic.main.list_view_order_image.view.*

class OrderImageAdapter(context: Context,itemClickListener: BaseAdapter.ItemClickListener) : BaseAdapter<String, BaseViewHolder>(context,itemClickListener) {

    override fun onGetItemViewRes(viewType: Int): Int {
        return R.layout.list_view_order_image
    }

    override fun onBindItemHolder(holder: BaseViewHolder, dataPosition: Int, layoutPosition: Int) {
        // A null item at this position skips binding entirely, leaving the row's image view as it
        // was.
        val item = getItem(dataPosition)?:return
        ImageLoaderUtil.loadFitXYImg(holder.itemView.ivBusiness,item)
    }
}
