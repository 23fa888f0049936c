/*
 * Lets the user add a new address or edit an existing one, depending on whether an AddressInfo
 * arrived under the info extra. In edit mode the form is prefilled from that object. The area is
 * picked from a popup shown at the bottom, and submitting validates the fields before sending one
 * save request. On success the screen returns RESULT_OK to the caller that started it for a
 * result, then closes.
 */
package com.dallavan.app.activity.address

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity

import com.prirara.BaseResult
import com.prirara.callback.HttpRequestCallback
import com.dallavan.app.R
import com.dallavan.app.activity.base.BaseActivity
import com.dallavan.app.net.HttpConfig.RequestCode
import com.dallavan.app.net.HttpUrlService
import com.dallavan.app.net.bean.AddressInfo
import com.dallavan.app.widget.dialog.AddressPopWindow

import io.reactivex.Observable

import kotlinx.android.synthetic.main.activity_address_detail.*

import retrofit2.Retrofit

class AddressDetailActivity : BaseActivity() {
    /**
     * This is null when the screen is opened without an address. That selects add mode in initView
     * and sends a null id on save.
     */
    private val address: AddressInfo? by lazy {
        intent.getParcelableExtra<AddressInfo>("info")
    }

    private val provinceDialog: AddressPopWindow by lazy {
        AddressPopWindow(this) { address, _ ->
            tvArea.text = address
        }
    }

    override fun initView() {
        super.initView()
        address?.let {
            initTitle("编辑地址")
            etName.setText(it.userName)
            etPhone.setText(it.mobile)
            tvArea.text = it.area
            etAddressDetail.setText(it.address)
            cbDefault.isChecked = it.isDefault
            cbSF.isChecked = it.isSF
        } ?: initTitle("添加地址")

        btnSubmit.setOnClickListener {
            checkInput()
        }

        // The keyboard is hidden first so it does not overlap the area popup anchored at the
        // bottom.
        tvArea.setOnClickListener {
            hideSoftInput(it)
            provinceDialog.show(it, Gravity.BOTTOM)
        }
    }

    /**
     * Checks the fields in form order and stops at the first empty one with a toast. Text made
     * only of spaces counts as filled. When all checks pass, it sends the save with each checkbox
     * as 1 when checked and 0 otherwise.
     */
    private fun checkInput() {
        if (etName.text.isEmpty()) {
            showToast("请输入收货人姓名")
            return
        }

        if (etPhone.text.isEmpty()) {
            showToast("请输入手机号码")
            return
        }

        if (tvArea.text.isEmpty()) {
            showToast("请选择地区")
            return
        }

        if (etAddressDetail.text.isEmpty()) {
            showToast("请输入详细地址")
            return
        }

        request(RequestCode.CODE_ADDRESS_ADD_OR_MODIFY, true, object : HttpRequestCallback {
            override fun getObservable(retrofit: Retrofit, bundle: Bundle?): Observable<BaseResult<Any>> {
                return retrofit.create(HttpUrlService::class.java).saveAddress(address?.id,
                        etName.text.toString(),
                        etPhone.text.toString(),
                        tvArea.text.toString(),
                        etAddressDetail.text.toString(),
                        if (cbDefault.isChecked) 1 else 0,
                        if (cbSF.isChecked) 1 else 0)
            }
        })
    }

    /**
     * Other request codes fall through to the base handling.
     */
    override fun onRequestSuccess(result: Any?, requestCode: Int, extraInfo: Bundle?) {
        if (requestCode == RequestCode.CODE_ADDRESS_ADD_OR_MODIFY) {
            showToast("保存成功!")
            setResult(Activity.RESULT_OK)
            finish()
        } else
            super.onRequestSuccess(result, requestCode, extraInfo)
    }

    override fun getLayoutId(): Int = R.layout.activity_address_detail

    companion object {
        @JvmStatic
        fun open(activity: Activity, requestCode: Int, addressInfo: AddressInfo? = null) {
            activity.startActivityForResult(Intent(activity, AddressDetailActivity::class.java)
                    .putExtra("info", addressInfo), requestCode)
        }
    }
}
