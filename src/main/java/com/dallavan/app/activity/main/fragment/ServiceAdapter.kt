/*
 * Binds each service shop record to a list row that shows its name, phone, address, distance and a
 * circular logo, and handles two kinds of tap per row. Tapping the phone icon passes the shop's
 * mobile number to the callback given by the owner. Tapping anywhere else on the row opens the
 * shop detail screen. Both click handlers find the item from the holder's layout position minus
 * one, because the list has a header row.
 */
package com.dallavan.app.activity.main.fragment

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.dallavan.app.R
import com.dallavan.app.adapter.base.BaseAdapter
import com.dallavan.app.adapter.base.BaseViewHolder
import com.dallavan.app.net.bean.ServiceShop
import com.dallavan.app.utils.ImageLoaderUtil
import com.dallavan.app.activity.service.ShopDetailActivity

/**
 * phoneCallback receives the shop's linkMobile string, and the adapter itself never dials.
 */
class ServiceAdapter(context: Context, private val phoneCallback: (String) -> Unit) :
    BaseAdapter<ServiceShop, BaseViewHolder>(context) {

    /**
     * Listeners are attached once per holder and look up the item only when clicked, so a recycled
     * holder acts on the row it currently shows.
     */
    inner class ViewHolder(view: View) : BaseViewHolder(view) {
        init {
            itemView.run {

                // layoutPosition is offset by one for the list header
                this.findViewById<ImageView>(R.id.btnPhone).setOnClickListener {
                    getItem(layoutPosition - 1)?.run {
                        phoneCallback.invoke(this.linkMobile)
                    }
                }

                this.setOnClickListener {
                    getItem(layoutPosition - 1)?.run {
                        ShopDetailActivity.open(mContext, this)
                    }
                }
            }
        }


    }

    override fun onGetItemViewHolder(view: View, viewType: Int): BaseViewHolder {
        return ViewHolder(view)
    }

    override fun onGetItemViewRes(viewType: Int): Int {
        return R.layout.list_view_service_shop
    }

    /**
     * Looks the item up by dataPosition directly, while the click handlers subtract one from
     * layoutPosition, so the two lookups must stay consistent.
     */
    override fun onBindItemHolder(holder: BaseViewHolder, dataPosition: Int, layoutPosition: Int) {

        getItem(dataPosition)?.run {

            holder.itemView.run {

                this.findViewById<TextView>(R.id.tvShopName).text = shopName

                this.findViewById<TextView>(R.id.tvPhone).text = linkMobile

                this.findViewById<TextView>(R.id.tvAddress).text = shopAddress

                this.findViewById<TextView>(R.id.tvDistance).text = "距离${distanceFromMe}Km"

                ImageLoaderUtil.loadCircleImg(
                    this.findViewById(R.id.ivShop),
                    R.mipmap.ic_default_user,
                    shopLogo
                )
            }

        }

    }
}
