/*
 * Shows a refreshable, paged list of service shops fetched for the current location, keyword and
 * type, and lets the user call a shop. Coordinates and type come from fragment arguments in
 * initView, and setLocation can supply coordinates later. getListParams reads lat, lng, keyword
 * and type when each request is built, so a change takes effect on the next refresh. The adapter's
 * phone callback saves the number, asks for confirmation, then requests the call permission, and
 * the permission result decides between calling directly and opening the dialer. An event bus
 * subscription, registered in initView and removed in onDestroy, lets other code trigger a reload.
 */
package com.dallavan.app.activity.main.fragment

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import com.prirara.BaseListResult
import com.prirara.BaseResult
import com.prirara.callback.HttpRequestCallback
import com.prirara.param.BaseHttpParam
import com.dallavan.app.R
import com.dallavan.app.adapter.base.BaseAdapter
import com.dallavan.app.fragment.base.BaseListFragment
import com.dallavan.app.net.HttpConfig.RequestCode
import com.dallavan.app.net.HttpUrlService
import com.dallavan.app.net.bean.ServiceShop
import com.dallavan.app.utils.EventMessage
import com.dallavan.app.widget.dialog.ConfirmDialog

import io.reactivex.Observable

import kotlinx.android.synthetic.main.fragment_service_shop.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import retrofit2.Retrofit

/**
 * 服务--商户
 */
class ServiceShopFragment : BaseListFragment<ServiceShop>() {


    /**
     * Read when each request is built, so the caller must refresh after changing it.
     */
    var type = ""

    var keyword = ""

    /**
     * Holds the number between the confirm tap and the permission result, because the permission
     * callback receives only the request code.
     */
    private var callPhone: String? = null

    override fun getAdapter(): BaseAdapter<ServiceShop, *> {
        return ServiceAdapter(requireContext()) {
            callPhone = it
            ConfirmDialog(requireActivity(),
                "确定拨打电话${it}吗？",
                object : ConfirmDialog.OnConfirmListener() {
                    override fun onConfirm() {
                        // Request code 16 must match the check in onPermissionRequestCallBack.
                        requestPermission(
                            16,
                            Manifest.permission.CALL_PHONE
                        )
                    }
                }, true
            ).show(rvServiceShop)
        }
    }

    private var lat: Double? = null

    private var lng: Double? = null

    fun setLocation(lat: Double?, lng: Double?) {

        // Records whether coordinates were missing before this update, so only the first fix (lat
        // null, then 30.5) reloads the list. Later updates only change the values used by the next
        // request.
        var isNull = this.lat == null || this.lng == null

        this.lat = lat
        this.lng = lng

        // The view check skips the refresh before the layout exists, and initView refreshes at
        // that point anyway.
        if (isNull && null != rvServiceShop) {
            rvServiceShop.refresh()
        }

    }

    override fun getListParams(): BaseHttpParam {
        return getHttpParams(RequestCode.CODE_SERVICE_SHOP, false, object : HttpRequestCallback {
            override fun getObservable(
                retrofit: Retrofit?,
                extraInfo: Bundle?
            ): Observable<BaseResult<BaseListResult<ServiceShop>>> {
                return retrofit?.create(HttpUrlService::class.java)
                    ?.getServiceShop(lat, lng, keyword, type) as Observable<BaseResult<BaseListResult<ServiceShop>>>
            }
        }
        )
    }

    override fun convertToListData(obj: Any?, requestCode: Int): MutableList<ServiceShop>? {
        // Returns null when the result is not a BaseListResult.
        return (obj as? BaseListResult<ServiceShop>)?.records
    }

    override fun isRecyclerViewDataRequest(requestCode: Int): Boolean {
        return RequestCode.CODE_SERVICE_SHOP == requestCode
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_service_shop
    }

    override fun initView() {

        // The containsKey guards matter because getDouble returns 0.0 for a missing key, which
        // would replace a null location with zero.
        if (arguments?.containsKey("lat") == true) lat = arguments?.getDouble("lat")
        if (arguments?.containsKey("lng") == true) lng = arguments?.getDouble("lng")
        // Keeps the current type when the argument is absent.
        type = arguments?.getString("type") ?: type

        initRefreshRecyclerView(
            rvServiceShop,
            true,
            true,
            LinearLayoutManager(requireContext()),
            null
        )


        rvServiceShop.refresh()

        // Registered after the list is set up, so incoming events always refresh an existing view.
        EventBus.getDefault().register(this)
    }

    fun refresh() {
        rvServiceShop.refresh()
    }


    @Subscribe
    fun onMessageEvent(eventMessage: EventMessage) {
        when (eventMessage.messageType) {

            // Only this message type reloads the list, and all others are ignored.
            50 -> {
                rvServiceShop.refresh()
            }
        }
    }

    override fun onDestroy() {

        EventBus.getDefault().unregister(this)

        super.onDestroy()
    }

    override fun onPermissionRequestCallBack(requestCode: Int, hasPermission: Boolean) {
        if (16 == requestCode) {


            // Without the permission, ACTION_DIAL only opens the dialer with the number filled in,
            // and it needs no permission.
            val intent = Intent(if (hasPermission) Intent.ACTION_CALL else Intent.ACTION_DIAL)

            intent.data = Uri.parse("tel:$callPhone")

            startActivity(intent)
        } else {
            super.onPermissionRequestCallBack(requestCode, hasPermission)
        }
    }
}
