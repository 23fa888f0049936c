/*
 * Shows point-of-interest results as rows of title and address and passes the tapped entry to
 * callback. BaseAdapter inflates listview_poi, gets a holder from onGetItemViewHolder and fills it
 * in onBindItemHolder from the item at dataPosition. Each holder sets its click listener once,
 * when it is created, so the item is looked up at click time.
 */
package com.dallavan.app.activity.map

import android.content.Context
import android.view.View
import android.widget.TextView

import com.baidu.mapapi.model.LatLng
import com.dallavan.app.R
import com.dallavan.app.adapter.base.BaseAdapter
import com.dallavan.app.adapter.base.BaseViewHolder

class POIAdapter (context: Context, val callback: (LocationInfo) -> Unit) : BaseAdapter<POIAdapter.LocationInfo, POIAdapter.ViewHolder>(context) {

    override fun onGetItemViewHolder(view: View, viewType: Int): POIAdapter.ViewHolder {
        return ViewHolder(view)
    }

    override fun onBindItemHolder(holder: POIAdapter.ViewHolder, dataPosition: Int, layoutPosition: Int) {
        getItem(dataPosition)?.let {
            holder.itemView.findViewById<TextView>(R.id.tvDict).text = it.title
            holder.itemView.findViewById<TextView>(R.id.tvAddress).text = it.address
        }
    }

    override fun onGetItemViewRes(viewType: Int): Int {
        return R.layout.listview_poi
    }

    /**
     * The latLng value is never displayed and only reaches callback with the chosen entry.
     */
    data class LocationInfo(val latLng: LatLng, val title: String, val address: String)

    inner class ViewHolder(view: View) : BaseViewHolder(view) {

        init {
            view.setOnClickListener {
                getItem(layoutPosition)?.let {
                    callback(it)
                }
            }
        }
    }
}
