/*
 * Runs an order form for one business service whose code and title come from each subclass.
 * Startup fetches the service price and info, and listeners keep the submit button enabled only
 * while checkInput passes. On submit, selected photos are uploaded first and the returned urls go
 * into the order. The order, pay-parameter and payment steps are chained through onRequestSuccess,
 * which picks a branch by request code. The fields price, businessDialog, province and addressCode
 * hold what those callbacks and pickers return, and later steps read them.
 */
package com.dallavan.app.activity.business

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.prirara.BaseResult
import com.prirara.BasicParamsInterceptor
import com.prirara.HttpManager
import com.prirara.callback.HttpRequestCallback
import com.dallavan.app.R
import com.dallavan.app.activity.base.BaseActivity
import com.dallavan.app.activity.pay.PayResultActivity
import com.dallavan.app.activity.web.ProtocolActivity
import com.dallavan.app.net.HttpConfig.RequestCode
import com.dallavan.app.net.HttpUrlService
import com.dallavan.app.net.MXUser
import com.dallavan.app.net.bean.BusinessInfo
import com.dallavan.app.net.bean.BusinessPrice
import com.dallavan.app.net.bean.PayParams
import com.dallavan.app.net.bean.UploadFileResult
import com.dallavan.app.utils.PayUtils
import com.dallavan.app.widget.dialog.AddressPopWindow
import com.dallavan.app.widget.dialog.BusinessInfoDialog
import com.dallavan.app.widget.dialog.CarProvincePopWindow
import com.dallavan.app.widget.dialog.ConfirmDialog
import com.dallavan.app.widget.dialog.DatePickerDialog
import com.dallavan.app.widget.photo.PhotoGroup

import io.reactivex.Observable

import java.io.File
import java.math.BigDecimal
import java.util.ArrayList
import java.util.HashMap

import kotlin.jvm.JvmStatic

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Retrofit

/**
 * Subclasses must supply the business code and the title, and may add their own text fields, field
 * groups or a stricter checkInput. The companion open starts whichever subclass is passed to it.
 */
abstract class BaseBusinessActivity : BaseActivity() {

    /**
     * Set by the address picker callback together with the city label text.
     */
    var addressCode: String? = null

    /**
     * Holds the latest BusinessPrice response. It stays null until the first price arrives, or
     * when the result is not a BusinessPrice. Both the order body and the CODE_ORDER payment
     * decision read it.
     */
    private var price: BusinessPrice? = null

    /**
     * Null until the business info response builds it in onRequestSuccess.
     */
    private var businessDialog: BusinessInfoDialog? = null

    private val callDialog by lazy {
        ConfirmDialog(this, "确定如有疑问 添加客服微信kefu_example", object : ConfirmDialog.OnConfirmListener() {
            override fun onConfirm() {
                openWechat()
            }
        }, true)
    }

    /**
     * One watcher is shared by every watched field, so any edit re-evaluates whether submit is
     * enabled.
     */
    protected val textWatcher: TextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            setSubmitStatus()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }

    /**
     * Default plate prefix; the province picker replaces it.
     */
    var province = "川"

    /**
     * Lazy, so it is only built the first time locationClient is created.
     */
    private val locationCallback: BDAbstractLocationListener by lazy {
        object : BDAbstractLocationListener() {
            override fun onReceiveLocation(bdLocation: BDLocation?) {
                bdLocation?.run {
                    // Works because the option requests an address, so addrStr is filled. A null
                    // location leaves the field untouched.
                    findViewById<EditText>(R.id.etAddress).setText(addrStr)
                }
            }

            override fun onLocDiagnosticMessage(locType: Int, diagnosticType: Int, diagnosticMessage: String?) {
                Log.i("location", "message -> $diagnosticMessage")
            }
        }
    }
    /**
     * Lazy, so the client is normally built only after the location permission is granted. Because
     * onDestroy also touches it, the client is built there if it was never used.
     */
    private val locationClient: LocationClient by lazy {
        val client = LocationClient(applicationContext)
        val locationOption = LocationClientOption()
        locationOption.setIsNeedAddress(true)
        // Asks for a single fix rather than continuous updates, so the address field is filled
        // once.
        locationOption.setOnceLocation(true)
        client.locOption = locationOption
        client.registerLocationListener(locationCallback)
        client
    }

    abstract fun getBusinessCode(): String

    abstract fun getActivityTitle(): String

    override fun getLayoutId(): Int = R.layout.activity_base_business

    override fun initView() {
        super.initView()
        // The phone icon in the title opens the confirm dialog instead of dialing.
        initTitle(getActivityTitle(), R.mipmap.ic_phone, View.OnClickListener {
            callDialog.show(it)
        })
        // Only the GPS provider is checked. If GPS is off, a toast is shown and no permission is
        // requested, so the location client never starts.
        if (isLocationEnable()) {
            requestPermission(17, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        } else {
            showToast("请开启位置信息，以获取详细地址")
        }
        findViewById<PhotoGroup>(R.id.photoGroupDisplay).apply {
            // The picker is limited to the free slots. With 3 photos already chosen, onGetPhoto
            // allows 6 more.
            maxCount = 9
            listener = (object : PhotoGroup.PhotoListener {
                override fun onRemovePhoto() {
                    checkInput()
                }

                override fun onGetPhoto(photoGroup: PhotoGroup, photoType: Int) {
                    showPhotoPicker(9 - photoGroup.getSelectPhoto().size)
                }
            })
        }
        findViewById<CheckBox>(R.id.cbDeliver).setOnCheckedChangeListener { buttonView, isChecked ->
            findViewById<LinearLayout>(R.id.groupDeliver).visibility = if (isChecked) View.VISIBLE else View.GONE
            // The price request sends the delivery flag, so toggling delivery fetches a new price.
            getBusinessPrice()
            setSubmitStatus()
        }
        findViewById<TextView>(R.id.tvProvince).setOnClickListener {
            hideSoftInput(it)
            provincePicker.show(it, Gravity.BOTTOM)
        }
        findViewById<CheckBox>(R.id.cbProtocol).setOnCheckedChangeListener { buttonView, isChecked ->
            setSubmitStatus()
        }
        findViewById<TextView>(R.id.btnProtocol).setOnClickListener {
            ProtocolActivity.open(this)
        }
        findViewById<LinearLayout>(R.id.groupAppointTime).setOnClickListener {
            hideSoftInput(it)
            appointTimePickerDialog.show(it, Gravity.BOTTOM)
        }
        findViewById<TextView>(R.id.btnProcess).setOnClickListener {
            // The dialog only exists after the business info arrives; until then this tap does
            // nothing.
            businessDialog?.show(it, Gravity.CENTER)
        }
        findViewById<LinearLayout>(R.id.groupCity).setOnClickListener {
            addressPickerDialog.show(it, Gravity.BOTTOM)
        }
        findViewById<TextView>(R.id.btnSubmit).setOnClickListener {
            // With photos selected, the order waits for the upload, and its success handler
            // passes the returned urls to order(); with no photos the order is sent at once with
            // null images.
            if (findViewById<PhotoGroup>(R.id.photoGroupDisplay).getSelectPhoto()?.isNotEmpty() == true) {
                uploadImages(findViewById<PhotoGroup>(R.id.photoGroupDisplay).getSelectPhoto())
            } else {
                order(null)
            }
        }
        // Both requests run independently, and their results arrive through onRequestSuccess keyed
        // by request code.
        getBusinessPrice()
        getBusinessInfo()
        findViewById<EditText>(R.id.etContract).addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.etPhone).addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.etDeliverAddress).addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.etDeliverPhone).addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.etDeliverUser).addTextChangedListener(textWatcher)
        // Subclass fields join the same watcher, so checkInput sees their edits.
        getInputField()?.forEach {
            it.addTextChangedListener(textWatcher)
        }
        // Subclass-specific groups are made visible here.
        getInputFieldGroup()?.forEach {
            it.visibility = View.VISIBLE
        }
    }

    private fun isLocationEnable(): Boolean {
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // 是否为GPS位置控制器
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    /**
     * 设置订单提交状态
     */
    private fun setSubmitStatus() {
        // The button state is recomputed from scratch on each call and is not latched.
        findViewById<TextView>(R.id.btnSubmit).isEnabled = checkInput()
    }

    open fun getInputField(): Array<TextView>? {
        return null
    }

    open fun getInputFieldGroup(): Array<View>? {
        return null
    }

    /**
     * Only the subclass fields and the protocol checkbox decide the result; the base contact and
     * delivery fields are watched but not tested here. A null array counts as filled. Example:
     * three fields with one empty gives emptyInputs = 1, so the result is false even with the
     * protocol checked.
     */
    protected open fun checkInput(): Boolean {
        val emptyInputs = getInputField()?.filter {
            it.text.isEmpty()
        }?.size
        val isInputFilled = emptyInputs == null || emptyInputs == 0
        val isProtocolChecked = findViewById<CheckBox>(R.id.cbProtocol).isChecked
        return isProtocolChecked && isInputFilled
    }

    // 获取车辆省份
    private val provincePicker by lazy {
        // The chosen province is stored for carNo and shown on the label.
        CarProvincePopWindow(this) {
            province = it
            findViewById<TextView>(R.id.tvProvince).text = province
        }
    }

    // 选择上牌城市
    private val addressPickerDialog by lazy {
        // The label shows the address text, which is sent as carSignCity; the code is kept
        // separately.
        AddressPopWindow(this) { address: String, code: String ->
            findViewById<TextView>(R.id.tvCity).text = address
            addressCode = code
        }
    }

    // 预约 选日期
    private val appointTimePickerDialog by lazy {
        DatePickerDialog(this, 1, false, true) {
            // The picked date text is later sent unchanged as dueTime.
            findViewById<TextView>(R.id.tvAppointTime).text = it
        }
    }

    private fun getBusinessInfo() {
        request(RequestCode.CODE_BUSINESS_INFO, true, object : HttpRequestCallback {
            override fun getObservable(retrofit: Retrofit, param: Bundle?): Observable<BaseResult<BusinessInfo>> {
                // The business code scopes the info to the subclass's service.
                return retrofit.create(HttpUrlService::class.java).getBusinessInfo(getBusinessCode())
            }
        })
    }

    private fun getBusinessPrice() {
        request(RequestCode.CODE_BUSINESS_PRICE, true, object : HttpRequestCallback {
            override fun getObservable(retrofit: Retrofit, param: Bundle?): Observable<BaseResult<BusinessPrice>> {
                // The delivery flag is read from the checkbox at the moment the request is built,
                // so it matches the state that triggered the refetch.
                return retrofit.create(HttpUrlService::class.java).getBusinessPrice(
                        "1", getBusinessCode(), "0",if (findViewById<CheckBox>(R.id.cbDeliver).isChecked) 1 else 0, null
                )
            }
        })
    }

    /**
     * Each path becomes one multipart part named "file", and all parts go in a single request.
     */
    private fun uploadImages(filePaths: List<String>) {
        request(RequestCode.CODE_UPLOAD_IMAGE, true, object : HttpRequestCallback {
            override fun getObservable(retrofit: Retrofit, param: Bundle?): Observable<BaseResult<UploadFileResult>> {
                val fileBodyList = ArrayList<MultipartBody.Part>()
                // Files are added in the order they appear in the photo group.
                filePaths.forEach {
                    fileBodyList.add(HttpManager.createUploadFileBody(File(it), "file"))
                }
                return retrofit.create(HttpUrlService::class.java).uploadImages(fileBodyList)
            }
        })
    }

    // 下订单
    private fun order(photoUrls: List<String>?) {
        // The order call is marked direct and sent through HttpManager itself instead of
        // request(), so it does not share the path of the other requests.
        val mxHttpParams = getHttpParams(RequestCode.CODE_ORDER, true, object : HttpRequestCallback {
            override fun getObservable(retrofit: Retrofit, param: Bundle?): Observable<BaseResult<String>> {
                return retrofit.create(HttpUrlService::class.java).order(getHttpRequestParams(photoUrls))
            }
        })
        mxHttpParams.isDirectRequest = true
        HttpManager.getInstance().httpRequest(mxHttpParams)
    }

    /**
     * Builds the JSON body from the form's state at send time. The delivery fields are filled only
     * when delivery is checked, otherwise null, and needExpress becomes "1" or "0". The price
     * fields come from the latest price response and are null if none has arrived.
     */
    private fun getHttpRequestParams(photoUrls: List<String>?): RequestBody {
        val params = HashMap<String, Any?>()
        params["token"] = MXUser.getInstance().userToken
        params["address"] = findViewById<EditText>(R.id.etAddress).text.toString()
        params["businessCode"] = getBusinessCode()
        // Example: province 川 and plate text A12345 give carNo 川A12345.
        params["carNo"] = "$province${findViewById<EditText>(R.id.etPlateNumber).text}"
        params["carSignCity"] = findViewById<TextView>(R.id.tvCity).text.toString()
        params["delayPrice"] = null
        params["dueTime"] = findViewById<TextView>(R.id.tvAppointTime).text.toString()
        params["engineNo"] = null
        val isDeliver = findViewById<CheckBox>(R.id.cbDeliver).isChecked
        params["expressAddress"] = if (isDeliver) findViewById<EditText>(R.id.etDeliverAddress).text.toString() else null
        params["expressUserMobile"] = if (isDeliver) findViewById<EditText>(R.id.etDeliverPhone).text.toString() else null
        params["expressUserName"] = if (isDeliver) findViewById<EditText>(R.id.etDeliverUser).text.toString() else null
        params["finePrice"] = null
        params["illegalImages"] = photoUrls
        params["illegalNo"] = null
        params["mobile"] = findViewById<EditText>(R.id.etPhone).text.toString()
        params["needExpress"] = if (isDeliver) "1" else "0"
        params["orderPrice"] = price?.orderPrice
        params["servicePrice"] = price?.servicePrice
        params["supportSfAfterPay"] = null
        params["userMemo"] = null
        params["userName"] = findViewById<EditText>(R.id.etContract).text.toString()
        params["vehicleNo"] = null
        // Serialized with the interceptor's shared Gson instance as a UTF-8 JSON body.
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), BasicParamsInterceptor.gson.toJson(params))
    }

    /**
     * Request codes that are not handled here fall through to the base activity.
     */
    override fun onRequestSuccess(result: Any?, requestCode: Int, extraInfo: Bundle?) {
        when (requestCode) {
            RequestCode.CODE_BUSINESS_INFO->{
                (result as? BusinessInfo)?.let {
                    findViewById<TextView>(R.id.tvPhotoHint).text = "所需图片包括：${it.requireMaterials}"
                    // Building the dialog here is what makes the process button respond.
                    businessDialog = BusinessInfoDialog(this, it.flow)
                }
            }
            RequestCode.CODE_BUSINESS_PRICE->{
                price = result as? BusinessPrice
                // The button label shows the total from the latest price.
                findViewById<TextView>(R.id.btnSubmit).text = "立即下单 总价¥${price?.orderPrice}"
            }
            RequestCode.CODE_UPLOAD_IMAGE->{
                val data = result as? UploadFileResult
                // If the result is not an UploadFileResult, the order is still sent, with null
                // images.
                order(data?.urls)
            }
            RequestCode.CODE_ORDER->{
                // A missing or zero/negative price skips payment and goes straight to the result
                // screen; only a positive price with an order number string from the response asks
                // for pay parameters. BigDecimal avoids float rounding on the price string.
                if (price?.orderPrice == null || BigDecimal(price?.orderPrice).compareTo(BigDecimal.ZERO) <= 0) {
                    PayResultActivity.open(this, PayResultActivity.STATUS_ORDER_SUCCESS)
                } else {
                    (result as? String)?.let {
                        // The String result is used as the order number for the pay-parameter
                        // request.
                        getPayParams(it)
                    } ?: kotlin.run {
                        showToast("下单参数有误")
                    }
                }
            }
            RequestCode.CODE_PAY_PARAMS -> {
                (result as? PayParams)?.let {
                    // The returned parameters go straight to WeChat payment.
                    PayUtils.payWithWeChat(this, it)
                }
            }
            else -> {
                super.onRequestSuccess(result, requestCode, extraInfo)
            }
        }
    }

    private fun getPayParams(orderNo: String) {
        request(RequestCode.CODE_PAY_PARAMS, true, object : HttpRequestCallback {
            override fun getObservable(
                retrofit: Retrofit,
                param: Bundle?
            ): Observable<BaseResult<PayParams>> {
                return retrofit.create(HttpUrlService::class.java).getPayParams(orderNo, "APP")
            }
        })
    }

    /**
     * A failed price request or pay-parameter request closes the activity. Every other failure is
     * left to the base activity.
     */
    override fun onError(errorCode: String?, msg: String?, requestCode: Int, param: Bundle?) {
        when (requestCode) {
            RequestCode.CODE_BUSINESS_PRICE -> {
                showToast("获取订单价格失败，请稍后重试!")
                finish()
            }
            RequestCode.CODE_PAY_PARAMS ->{
                showToast("获取支付参数失败，请到订单列表进行支付")
                finish()
            }
            else -> {
                super.onError(errorCode, msg, requestCode, param)
            }
        }
    }

    /**
     * Picked paths are appended to the existing selection.
     */
    override fun onPhotoSelect(paths: List<String>) {
        findViewById<PhotoGroup>(R.id.photoGroupDisplay).addPhotos(paths)
    }

    override fun onPermissionRequestCallBack(requestCode: Int, isGranted: Boolean) {
        // On code 16, a granted permission uses ACTION_CALL to call directly; a denied one uses
        // ACTION_DIAL so the user still gets the dialer with the number filled in.
        if (requestCode == 16) {
            val intent = Intent(if (isGranted) Intent.ACTION_CALL else Intent.ACTION_DIAL)
            intent.data = Uri.parse("tel:000-00000000")
            startActivity(intent)
        } else if (requestCode == 17) {
            if (isGranted) {
                locationClient.start()
            } else {
                showToast("请开启定位权限!")
            }
        }
        // The base class is called after the local handling, whatever the code.
        super.onPermissionRequestCallBack(requestCode, isGranted)
    }

    override fun onDestroy() {
        // The listener is removed before the client stops, so no late callback writes into the
        // destroyed views.
        locationClient.unRegisterLocationListener(locationCallback)
        locationClient.stop()
        super.onDestroy()
    }

    companion object {
        @JvmStatic
        fun open(context: Context, clazz: Class<out BaseBusinessActivity>) {
            context.startActivity(Intent(context, clazz))
        }
    }
}
