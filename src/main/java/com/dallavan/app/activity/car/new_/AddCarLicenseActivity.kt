/*
 * Screen for adding a vehicle license record or editing and deleting an existing one, opened for a
 * result with an optional CarInfo. When a record is passed in, the form is pre-filled and the
 * title bar gets a delete action; in both modes the car types are fetched at start and turned into
 * a picker. Save, delete and car-type requests are all sent through the base activity's request
 * helper, and their results come back to onRequestSuccess, which tells them apart by request code.
 * A successful save or delete sets RESULT_OK and finishes the screen.
 */
package com.dallavan.app.activity.car.new_

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import androidx.fragment.app.Fragment
import com.prirara.BaseResult
import com.prirara.callback.HttpRequestCallback
import com.dallavan.app.R
import com.dallavan.app.activity.base.BaseActivity
import com.dallavan.app.activity.car.illegal.CarIllegalRecordActivity
import com.dallavan.app.net.HttpConfig.RequestCode
import com.dallavan.app.net.HttpUrlService
import com.dallavan.app.net.bean.CarInfo
import com.dallavan.app.widget.dialog.CarProvincePopWindow
import com.dallavan.app.widget.dialog.ConfirmDialog
import com.dallavan.app.widget.dialog.DatePickerDialog
import com.dallavan.app.widget.dialog.PickerDialog
import com.dallavan.app.widget.dialog.ShowImageDialog
import io.reactivex.Observable
import java.util.HashMap
import kotlinx.android.synthetic.main.activity_add_car_license.*
import retrofit2.Retrofit

/**
 * Description：添加或编辑车辆行驶证
 */
class AddCarLicenseActivity : BaseActivity() {

    /**
     * Both overloads store the record under the "info" extra, which initView reads back; passing
     * no record puts the screen in add mode.
     */
    companion object {
        @JvmStatic
        fun open(activity: Activity, requestCode: Int, carInfo: CarInfo? = null) {
            activity.startActivityForResult(Intent(activity, AddCarLicenseActivity::class.java)
                .putExtra("info", carInfo), requestCode)
        }

        @JvmStatic
        fun open(fragment: Fragment, requestCode: Int, carInfo: CarInfo? = null) {
            fragment.startActivityForResult(Intent(fragment.requireContext(), AddCarLicenseActivity::class.java)
                .putExtra("info", carInfo), requestCode)
        }
    }


    /**
     * The pickers are created lazily on first show. The province picker updates both the province
     * field and its label, and submission reads the field.
     */
    private val provincePicker: CarProvincePopWindow by lazy {
        CarProvincePopWindow(this) {
            province = it
            tvProvince.text = it
        }
    }
    private val createDatePicker: DatePickerDialog by lazy {
        // The chosen date is written only to the label, and submission reads the date back from
        // that label's text.
        DatePickerDialog(this, 50) {
            tvCreateDate.text = it
        }
    }
    private val checkDatePicker: DatePickerDialog by lazy {
        DatePickerDialog(this, 100, false) {
            tvTimeoutDate.text = it
        }
    }
    private val insuranceDatePicker: DatePickerDialog by lazy {
        DatePickerDialog(this, 100, false) {
            tvInsuranceDate.text = it
        }
    }

    /**
     * This is null in add mode. Its id is sent with both the save and the delete requests.
     */
    private var carInfo: CarInfo? = null
    private var carTypeDialog: PickerDialog? = null
    /**
     * This holds the key from the car-type map, while tvCarType shows the matching value.
     */
    private var carType: String? = null
    /**
     * These keys are kept in the same order as the picker labels, so a selected index maps back to
     * a key.
     */
    private var carTypeList: List<String>? = null
    /**
     * This is the default in add mode. initCarInfo overwrites it, and sets it to null when the
     * stored plate is null or empty.
     */
    private var province: String? = "川"

    override fun getLayoutId(): Int {
        return R.layout.activity_add_car_license
    }

    override fun initView() {
        super.initView()

        carInfo = intent.getParcelableExtra("info")
        if (carInfo != null) {
            initCarInfo(carInfo!!)
        } else {
            initTitle("添加行驶证")
        }
        initListener()
        // This is called after initCarInfo, so a stored car type is already set when the response
        // chooses which label to show.
        getCarTypes()
    }

    private fun initListener() {
        btnCarType.setOnClickListener {
            hideSoftInput(it)
            // The picker exists only after the car types have arrived. Until then, tapping this
            // button fetches the car types again instead of showing anything.
            if(carTypeDialog != null) {
                carTypeDialog!!.show(it)
            } else {
                getCarTypes()
            }
        }
        btnCreate.setOnClickListener {
            hideSoftInput(it)
            createDatePicker.show(it, Gravity.BOTTOM)
        }
        btnCheck.setOnClickListener {
            hideSoftInput(it)
            checkDatePicker.show(it, Gravity.BOTTOM)
        }
        btnInsurance.setOnClickListener {
            hideSoftInput(it)
            insuranceDatePicker.show(it, Gravity.BOTTOM)
        }
        tvProvince.setOnClickListener {
            hideSoftInput(it)
            provincePicker.show(it, Gravity.BOTTOM)
        }
        btnSubmit.setOnClickListener {
            hideSoftInput(it)
            submitLicense()
        }
        btnEngineNo.setOnClickListener {
            hideSoftInput(it)
            ShowImageDialog(this, R.mipmap.ic_car_license_engine).show(it, Gravity.CENTER)
        }
        btnVehicleNoTip.setOnClickListener {
            hideSoftInput(it)
            ShowImageDialog(this, R.mipmap.ic_car_license_vehicle).show(it, Gravity.CENTER)
        }
        etCarNumber.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // setText fires this watcher again. On that second pass no lowercase letters remain,
            // so the recursion stops, and setSelection moves the cursor to the end.
            override fun afterTextChanged(s: Editable) {
                if (s.contains(Regex("[a-z]"))) {
                    etCarNumber.setText(s.toString().toUpperCase())
                    etCarNumber.setSelection(s.length)
                }
            }
        })
    }

    private fun initCarInfo(carInfo: CarInfo) {
        initTitle("编辑行驶证", R.mipmap.ic_delete, View.OnClickListener {
            ConfirmDialog(this, "确定删除该行驶证吗？", object : ConfirmDialog.OnConfirmListener() {
                override fun onConfirm() {
                    deleteLicense()
                }
            }, true).show(it)
        })

        carType = carInfo.carType
        // The first character of the plate is taken as the province and the rest goes into the
        // number field. For example, "川A12345" gives the province "川" and the text "A12345".
        province = carInfo.carNo?.takeIf { it.isNotEmpty() }?.let {
            etCarNumber.setText(it.substring(1))
            it.substring(0, 1)
        }
        tvProvince.text = province
        etVehicleNo.setText(carInfo.vehicleNo)
        etEngineNo.setText(carInfo.engineNo)
        tvCreateDate.text = carInfo.registerDate
        tvTimeoutDate.text = carInfo.yearCheckExpireDate
        tvInsuranceDate.text = carInfo.secureExpireDate
        etSeats.setText(carInfo.seatCount)
        etMemo.setText(carInfo.memo)
    }

    private fun submitLicense() {
        // The fields are checked in order, and the first empty one shows its hint as a toast and
        // stops the submit. Only a missing province also opens its picker. Dates, seats and memo
        // are not checked.
        if (carType.isNullOrEmpty()) {
            showToast(tvCarType.hint.toString())
            return
        }
        if (province.isNullOrEmpty()) {
            showToast("请选择车牌号省份简称")
            provincePicker.show(tvProvince, Gravity.BOTTOM)
            return
        }
        if (etCarNumber.text.isNullOrEmpty()) {
            showToast(etCarNumber.hint.toString())
            return
        }
        if (etVehicleNo.text.isNullOrEmpty()) {
            showToast(etVehicleNo.hint.toString())
            return
        }
        if (etEngineNo.text.isNullOrEmpty()) {
            showToast(etEngineNo.hint.toString())
            return
        }
        // The plate is sent as province plus number text, and the date fields are sent as whatever
        // their labels show.
        request(RequestCode.CODE_ADD_CAR_LICENSE, true, object : HttpRequestCallback {
            override fun getObservable(
                retrofit: Retrofit,
                extraInfo: Bundle?
            ): Observable<BaseResult<CarInfo>> {
                val httpServer = retrofit.create(HttpUrlService::class.java)
                return httpServer.addOrUpdateCarLicense(
                    carInfo?.id, "${province}${etCarNumber.text}",
                    carType, etVehicleNo.text.toString(), etEngineNo.text.toString(),
                    tvCreateDate.text.toString(), tvInsuranceDate.text.toString(),
                    tvTimeoutDate.text.toString(), etSeats.text.toString(), etMemo.text.toString()
                )
            }
        })
    }

    private fun getCarTypes() {
        request(RequestCode.CODE_CAR_TYPES, true, object : HttpRequestCallback {
            override fun getObservable(
                retrofit: Retrofit,
                extraInfo: Bundle?
            ): Observable<BaseResult<HashMap<String, String>>> {
                val httpServer = retrofit.create(HttpUrlService::class.java)
                return httpServer.carTypes
            }
        })
    }

    fun deleteLicense() {
        request(RequestCode.CODE_DELETE_CAR_LICENSE, true, object : HttpRequestCallback {
            override fun getObservable(
                retrofit: Retrofit,
                extraInfo: Bundle?
            ): Observable<BaseResult<String>> {
                val httpServer = retrofit.create(HttpUrlService::class.java)
                return httpServer.deleteCarLicense(carInfo?.id)
            }
        })
    }

    override fun onRequestSuccess(data: Any?, requestCode: Int, extraInfo: Bundle?) {
        when (requestCode) {
            RequestCode.CODE_CAR_TYPES -> {
                // A response that is not a map casts to null, and then nothing is built.
                val carTypes = data as? HashMap<String, String>?
                carTypes?.let {
                    // Keys and values of the same map are read in matching order, so label i in
                    // the picker belongs to key i.
                    carTypeList = it.keys.toMutableList()
                    val builder = PickerDialog.Builder(this)
                    builder.labels = it.values.toMutableList()
                    builder.callback = (object : PickerDialog.Callback {
                        override fun onConfirm(selectedIndices: List<Int>, labels: List<String>) {
                            carType = carTypeList?.get(selectedIndices[0])
                            tvCarType.text = labels[0]
                        }
                    })
                    carTypeDialog = builder.build()
                    // With no type chosen yet, "02" is tried as the default. If the type is
                    // missing from the map, carType keeps its old value and the label is set to
                    // null. For example, a stored type "05" that is not in the map leaves carType
                    // as "05" with a blank label.
                    var type = carType
                    if (type == null) {
                        type = "02"
                    }
                    val label = it.get(type)
                    if (label != null) {
                        carType = type
                    }
                    tvCarType.text = label
                }
            }
            RequestCode.CODE_ADD_CAR_LICENSE -> {
                showToast("保存成功!")
                setResult(Activity.RESULT_OK)
                // The activity is finished first, but it is still a usable context for starting
                // the next screen. That screen opens only when the returned record has a non-empty
                // id.
                finish()
                val info = data as? CarInfo?
                info?.id?.takeIf { it.isNotEmpty() }?.let {
                    CarIllegalRecordActivity.open(this, it)
                }
            }
            // The delete request is sent only after the user confirms in the title-bar dialog.
            RequestCode.CODE_DELETE_CAR_LICENSE -> {
                showToast("删除成功!")
                setResult(Activity.RESULT_OK)
                finish()
            }
            else -> super.onRequestSuccess(data, requestCode, extraInfo)
        }
    }

}
