/*
 * Lets the user view and edit driving-license details: name, license number, file number, register
 * date and expiry date. On opening, it requests the saved record and fills the form only when that
 * request succeeds. The save button first checks the three text fields, then sends all five
 * values. Both requests pass a request code, and onRequestSuccess switches on it. The load result
 * fills the form, while a save success shows a message and closes the screen.
 */
package com.dallavan.app.activity.license

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import com.prirara.callback.HttpRequestCallback
import com.dallavan.app.R
import com.dallavan.app.activity.base.BaseActivity
import com.dallavan.app.net.HttpConfig.RequestCode
import com.dallavan.app.net.HttpUrlService
import com.dallavan.app.net.bean.LicenseInfo
import com.dallavan.app.widget.dialog.DatePickerDialog
import com.dallavan.app.widget.dialog.ShowImageDialog
import kotlinx.android.synthetic.main.activity_my_license.*

class MyLicenseActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun open(context: Context) {
            context.startActivity(Intent(context, MyLicenseActivity::class.java))
        }
    }

    // Each picker is built on its first tap. Its callback writes the picked value straight into
    // the matching text view, and that text is what gets saved.
    private val registerDatePicker: DatePickerDialog by lazy {
        DatePickerDialog(this, 20) {
            tvRegisterDate.text = it
        }
    }
    private val expDatePicker: DatePickerDialog by lazy {
        DatePickerDialog(this, 40, false) {
            tvExpDate.text = it
        }
    }
    private val licenseCodeTipDialog: ShowImageDialog by lazy {
        ShowImageDialog(this, R.mipmap.ic_license_main)
    }
    private val fileCodeTipDialog: ShowImageDialog by lazy {
        ShowImageDialog(this, R.mipmap.ic_license_sec)
    }

    override fun getLayoutId() = R.layout.activity_my_license

    override fun initView() {
        super.initView()
        initTitle("我的驾驶证")
        btnRegisterDate.setOnClickListener {
            // The keyboard is dismissed first, so the bottom-anchored picker is not shown under
            // it.
            hideSoftInput(it)
            registerDatePicker.show(it, Gravity.BOTTOM)
        }
        btnExpDate.setOnClickListener {
            hideSoftInput(it)
            expDatePicker.show(it, Gravity.BOTTOM)
        }
        // These two buttons open dialogs that show a picture, one for each code field.
        btnLicenseCode.setOnClickListener {
            hideSoftInput(it)
            licenseCodeTipDialog.show(it, Gravity.CENTER)
        }
        btnFileCode.setOnClickListener {
            hideSoftInput(it)
            fileCodeTipDialog.show(it, Gravity.CENTER)
        }
        btnSave.setOnClickListener { saveLicense() }
        // Saved data is fetched on open; the form fills in only when that request succeeds.
        getLicenseInfo()
    }

    private fun saveLicense() {
        // Fields are checked in order, and the first empty one stops the save. That field's hint
        // is shown as the message. The dates are not checked, so their text views are sent as they
        // stand.
        if (etDriverName.text.isEmpty()) {
            showToast(etDriverName.hint.toString())
            return
        }
        if (etLicenseCode.text.isEmpty()) {
            showToast(etLicenseCode.hint.toString())
            return
        }
        if (etFileCode.text.isEmpty()) {
            showToast(etFileCode.hint.toString())
            return
        }
        // The lambda reads the field text when the call is built, so it sends the values current
        // at that moment.
        request(RequestCode.CODE_SAVE_MY_LICENSE, true, HttpRequestCallback { retrofit, _ ->
            retrofit.create(HttpUrlService::class.java).saveMyLicense(
                etDriverName.text.toString(),
                etLicenseCode.text.toString(),
                etFileCode.text.toString(),
                tvRegisterDate.text.toString(),
                tvExpDate.text.toString()
            )
        })
    }

    private fun getLicenseInfo() {
        request(RequestCode.CODE_MY_LICENSE, true, HttpRequestCallback { retrofit, _ ->
            retrofit.create(HttpUrlService::class.java).getMyLicense()
        })
    }

    override fun onRequestSuccess(result: Any?, requestCode: Int, extraInfo: Bundle?) {
        when (requestCode) {
            // If the result is not a LicenseInfo, or it has no driveLicense, the form is left as
            // it was.
            RequestCode.CODE_MY_LICENSE -> {
                (result as? LicenseInfo)?.driveLicense?.let {
                    etDriverName.setText(it.userName)
                    etLicenseCode.setText(it.driveCardNo)
                    etFileCode.setText(it.driveCardNum)
                    tvRegisterDate.text = it.driveCardRegisterDate
                    tvExpDate.text = it.driveCardExpireDate
                }
            }
            RequestCode.CODE_SAVE_MY_LICENSE -> {
                showToast("保存成功!")
                // finish only schedules the close, so the base handler below still runs for this
                // code.
                finish()
            }
        }
        // The base handler runs after the branch for every request code, including codes matched
        // by neither branch.
        super.onRequestSuccess(result, requestCode, extraInfo)
    }
}
