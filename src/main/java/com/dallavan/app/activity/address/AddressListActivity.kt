/*
 * Shows the user's addresses in a refreshable list driven by BaseListActivity, which builds the
 * fetch from getListParams and unwraps the response with convertToListData. Adding or editing
 * opens the detail screen for a result, and only a RESULT_OK return with the matching request code
 * reloads the list. Deleting goes through a confirm dialog and a separate delete request, and its
 * success in onRequestSuccess reloads the list instead of removing the row locally.
 */
package com.dallavan.app.activity.address

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.prirara.BaseListResult
import com.prirara.BaseResult
import com.prirara.callback.HttpRequestCallback
import com.prirara.param.BaseHttpParam
import com.dallavan.app.R
import com.dallavan.app.activity.base.BaseListActivity
import com.dallavan.app.net.HttpConfig.RequestCode
import com.dallavan.app.net.HttpUrlService
import com.dallavan.app.net.bean.AddressInfo
import com.dallavan.app.widget.dialog.ConfirmDialog
import io.reactivex.Observable
import kotlinx.android.synthetic.main.acitivity_address_list.*
import retrofit2.Retrofit

/**
 * Address list screen; adding, editing and deleting each end with a fresh fetch rather than a
 * local list change.
 */
class AddressListActivity : BaseListActivity<AddressInfo>() {

    companion object {
        @JvmStatic
        fun open(context: Context) {
            context.startActivity(Intent(context, AddressListActivity::class.java))
        }
    }

    override fun getLayoutId() = R.layout.acitivity_address_list

    override fun initView() {
        super.initView()
        initTitle("收货地址管理")
        // The recycler view must be bound before refresh() is called, since refresh() starts the
        // first list fetch.
        initRefreshRecyclerView(rvAddress)
        rvAddress.refresh()
        btnAddAddress.setOnClickListener {
            // 16 is the request code that onActivityResult checks, so changing it here alone would
            // stop the list from reloading after a save.
            AddressDetailActivity.open(this, 16)
        }
    }

    /**
     * The first lambda opens the detail screen with the tapped AddressInfo for editing; the second
     * sends the delete only after the dialog is confirmed.
     */
    override fun getAdapter() = AddressAdapter(this, {
        AddressDetailActivity.open(this, 16, it)
    }, {
        ConfirmDialog(this, "确定删除该地址吗？", object : ConfirmDialog.OnConfirmListener() {
            override fun onConfirm() {
                deleteAddress(it.id)
            }
        }, true).show(rvAddress)

    })

    /**
     * Only the list fetch counts as list data; the delete request is handled separately in
     * onRequestSuccess.
     */
    override fun isRecyclerViewDataRequest(requestCode: Int) = RequestCode.CODE_ADDRESS_LIST == requestCode

    fun deleteAddress(id: String) {
        request(RequestCode.CODE_ADDRESS_DELETE, true, object : HttpRequestCallback {
            // The response body is typed as Any and never read; only the success callback with
            // CODE_ADDRESS_DELETE matters.
            override fun getObservable(retrofit: Retrofit, extraInfo: Bundle): Observable<BaseResult<Any>> {
                val httpUrlService = retrofit.create(HttpUrlService::class.java)
                return httpUrlService.deleteAddress(id)
            }

        })
    }

    override fun onRequestSuccess(result: Any?, requestCode: Int, extraInfo: Bundle?) {
        if (requestCode == RequestCode.CODE_ADDRESS_DELETE) {
            showToast("删除成功")
            rvAddress.refresh()
        } else {
            // Any other request code, including the list fetch, goes to the base class unchanged.
            super.onRequestSuccess(result, requestCode, extraInfo)
        }
    }

    override fun getListParams(): BaseHttpParam {
        return getHttpParams(RequestCode.CODE_ADDRESS_LIST, false, object : HttpRequestCallback {
            override fun getObservable(retrofit: Retrofit, extraInfo: Bundle): Observable<BaseResult<BaseListResult<AddressInfo>>> {
                val httpUrlService = retrofit.create(HttpUrlService::class.java)
                return httpUrlService.getAddressList()
            }

        })
    }

    override fun convertToListData(result: Any?, requestCode: Int): List<AddressInfo>? {
        // The safe cast gives null rather than throwing when the result is not a BaseListResult;
        // the element type is not checked at runtime because of erasure.
        return (result as? BaseListResult<AddressInfo>)?.records
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled return or any other request code leaves the list as it is.
        if (requestCode == 16 && resultCode == Activity.RESULT_OK) {
            rvAddress.refresh()
        }
    }

}
