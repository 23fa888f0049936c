/*
 * Offers two map apps for directions to a point and opens the chosen one with a view intent built
 * from latitude, longitude and address text. Each button starts its app and then dismisses the
 * popup. The companion functions take any Context, so they can be called without showing the
 * dialog. Both go through startMapApp, which shows a toast instead of crashing when no app handles
 * the intent.
 */
package com.dallavan.app.widget.dialog

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.dallavan.app.R
import com.dallavan.app.utils.ToastUtils
import kotlinx.android.synthetic.main.pop_guide_map_select.view.*

class GuideMapSelectDialog(
    activity: Activity,
    lat: String,
    lng: String,
    address: String
) : BasePopWindow(activity) {

    override fun getContentViewRes(): Int = R.layout.pop_guide_map_select

    init {
        rootView.btnAmap.setOnClickListener {
            guideWithAmap(activity, lat, lng, address)
            dismiss()
        }
        rootView.btnBaiDu.setOnClickListener {
            guideWithBaidu(activity, lat, lng, address)
            dismiss()
        }
    }


    companion object {
        fun guideWithBaidu(
            context: Context,
            lat: String,
            lng: String,
            address: String
        ) {
            // Without a handler for the baidumap scheme the user is told to install a map app.
            val intent = Intent(Intent.ACTION_VIEW)
            // The address is URL-encoded because it sits inside the query string; lat and lng are
            // inserted as given.
            intent.data =
                Uri.parse(
                    "baidumap://map/direction?origin=我的位置&destination=name:${Uri.encode(address)}|latlng:$lat,$lng"
                )
            startMapApp(context, intent)
        }

        fun guideWithAmap(
            context: Context,
            lat: String,
            lng: String,
            address: String
        ) {
            val intent = Intent(Intent.ACTION_VIEW)
            // Restricting to this package means the intent only resolves if that app is installed;
            // otherwise the user is told to install a map app.
            intent.setPackage("com.autonavi.minimap")
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.data = Uri.parse(
                "androidamap://route?sourceApplication=2131623964&sname=我的位置" +
                        "&dlat=${lat}&dlon=${lng}&dname=${Uri.encode(address)}&dev=0&m=0&t=1"
            )
            startMapApp(context, intent)
        }

        /**
         * Only ActivityNotFoundException is caught; any other failure from startActivity still
         * propagates.
         */
        private fun startMapApp(context: Context, intent: Intent) {
            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                ToastUtils.show(context, "未检测到地图软件，请先安装地图软件")
            }
        }
    }


}
