/*
 * Binds each shop goods entry to a grid cell, showing its logo, name and price behind a yuan sign,
 * while item clicks go to the listener handed to the base adapter.
 */
package com.dallavan.app.activity.service

import android.content.Context
import android.widget.TextView

import com.dallavan.app.R
import com.dallavan.app.adapter.base.BaseAdapter
import com.dallavan.app.adapter.base.BaseViewHolder
import com.dallavan.app.net.bean.ShopGoods
import com.dallavan.app.utils.ImageLoaderUtil

/**
 * 服务门店商品适配器
 */
class ShopGoodsAdapter(context: Context, itemClickListener: BaseAdapter.ItemClickListener) :
        BaseAdapter<ShopGoods, BaseViewHolder>(context, itemClickListener) {
    override fun onGetItemViewRes(viewType: Int): Int = R.layout.list_view_shop_goods

    override fun onBindItemHolder(holder: BaseViewHolder, dataPosition: Int, adapterPosition: Int) {
        // A position with no entity leaves the recycled cell showing whatever it was bound to
        // before.
        getItem(dataPosition)?.let {
            ImageLoaderUtil.loadFitXYImg(holder.itemView.findViewById(R.id.ivGoods), it.goodsLogo)
            holder.itemView.findViewById<TextView>(R.id.tvGoodsName).text = it.goodsName
            // The price is inserted in its plain string form, with no rounding or formatting done
            // here.
            holder.itemView.findViewById<TextView>(R.id.tvPrice).text = "¥${it.goodsPrice}"
        }
    }
}
