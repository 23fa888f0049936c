/*
 * Runs an order screen where the user picks one license photo, enters a plate number and a remark,
 * then submits and pays. The business price is fetched on start and kept in `price`, which later
 * sets the button total, the order body and the payment branch. Submitting chains three requests
 * through the shared `onRequestSuccess` dispatcher: upload the image, place an order with the
 * returned URLs, then fetch pay parameters and start WeChat pay. A free order skips payment and
 * opens the result screen. Errors on the price or pay-parameter requests close the screen.
 */
package com.dallavan.app.activity.business

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.prirara.BaseResult
import com.prirara.BasicParamsInterceptor
import com.prirara.HttpManager
import com.prirara.callback.HttpRequestCallback
import com.dallavan.app.R
import com.dallavan.app.activity.base.BaseActivity
import com.dallavan.app.activity.pay.PayResultActivity
import com.dallavan.app.net.HttpConfig.RequestCode
import com.dallavan.app.net.HttpUrlService
import com.dallavan.app.net.MXUser
import com.dallavan.app.net.bean.BusinessPrice
import com.dallavan.app.net.bean.PayParams
import com.dallavan.app.net.bean.UploadFileResult
import com.dallavan.app.utils.ImageLoaderUtil
import com.dallavan.app.utils.PayUtils
import com.dallavan.app.widget.dialog.CarProvincePopWindow
import com.dallavan.app.widget.dialog.ConfirmDialog

import io.reactivex.Observable

import java.io.File
import java.math.BigDecimal

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Retrofit

class QueryOverCardActivity : BaseActivity() {
    companion object {
        @JvmStatic
        fun open(context: Context) {
            context.startActivity(Intent(context, QueryOverCardActivity::class.java))
        }
    }


    /**
     * Built lazily on the first title-icon tap. Confirming calls `openWechat`.
     */
    private val callDialog: ConfirmDialog by lazy {
        ConfirmDialog(
            this, "确定如有疑问 添加客服微信demo_kefu01",
            object : ConfirmDialog.OnConfirmListener() {
                override fun onConfirm() {
                    openWechat()
                }
            }, true
        )
    }


    override fun initView() {
        super.initView()
        initTitle("查超证", R.mipmap.ic_phone,
            View.OnClickListener {
                callDialog.show(it)
            })
        // The photo area and the re-choose button both open the picker with a count of 1, so a new
        // pick replaces `picPath`.
        findViewById<ConstraintLayout>(R.id.btnPhoto).setOnClickListener {
            showPhotoPicker(1)
        }
        findViewById<TextView>(R.id.btnChoose)
            .setOnClickListener {
                showPhotoPicker(1)
            }
        findViewById<TextView>(R.id.btnSubmit)
            .setOnClickListener {
                findViewById<TextView>(R.id.txtCardLabel).text = "仅支持1-3张高清图，更多请自行客服"

                // A null or empty path shows a toast and sends nothing. Otherwise only this single
                // path is uploaded, and the chain continues in `onRequestSuccess`.
                picPath?.takeIf { it.isNotEmpty() }?.let {
                    uploadImages(listOf(it))
                } ?: run {
                    showToast("请选择行驶证或者驾驶证图片")
                }

            }
        findViewById<TextView>(R.id.tvProvince).setOnClickListener {
            hideSoftInput(it)
            provincePicker.show(it, Gravity.BOTTOM)
        }

        // The price request is sent during view setup so that `price` can be filled before the
        // user submits.
        getBusinessPrice()
    }

    /**
     * Stays null until the price request succeeds, or if its result is not a `BusinessPrice`.
     */
    private var price: BusinessPrice? = null
    private fun getBusinessPrice() {
        request(RequestCode.CODE_BUSINESS_PRICE, true, object : HttpRequestCallback {
            override fun getObservable(
                retrofit: Retrofit,
                extraInfo: Bundle?
            ): Observable<out BaseResult<BusinessPrice>> {
                return retrofit.create<HttpUrlService>(HttpUrlService::class.java)
                    .getBusinessPrice("1", "11", "0", 0, null)
            }
        })
    }

    /**
     * Choosing a province updates both the stored prefix and its label.
     */
    private val provincePicker: CarProvincePopWindow by lazy {
        CarProvincePopWindow(this) {
            province = it
            findViewById<TextView>(R.id.tvProvince).text = it
        }
    }
    /**
     * Default plate prefix until the picker changes it. The order's `carNo` is this prefix plus
     * the typed number, for example "川" + "A12345".
     */
    var province = "川"


    private fun uploadImages(filePaths: List<String>) {
        request(
            RequestCode.CODE_UPLOAD_IMAGE,
            true,
            object : HttpRequestCallback {
                override fun getObservable(
                    retrofit: Retrofit,
                    extraInfo: Bundle?
                ): Observable<out BaseResult<UploadFileResult>> {
                    // Each path becomes one multipart part under the field name "file". The list
                    // holds one entry when called from submit.
                    val parts = mutableListOf<MultipartBody.Part>().apply {
                        for (path in filePaths) {
                            add(HttpManager.createUploadFileBody(File(path), "file"))
                        }
                    }
                    return retrofit.create<HttpUrlService>(HttpUrlService::class.java)
                        .uploadImages(parts)
                }
            })
    }

    override fun onRequestSuccess(result: Any?, requestCode: Int, extraInfo: Bundle?) {
        when (requestCode) {
            RequestCode.CODE_BUSINESS_PRICE -> {
                // A result that is not a `BusinessPrice` leaves `price` null, just like a null
                // result.
                price = if (result == null) {
                    null
                } else {
                    result as? BusinessPrice
                }

                findViewById<TextView>(R.id.btnSubmit).text =
                    "立即下单 总价¥" + price?.orderPrice
            }
            RequestCode.CODE_UPLOAD_IMAGE -> {
                val uploadResult = result as? UploadFileResult
                // Missing URLs are passed on as null and end up as `illegalImages` in the order
                // body.
                order(uploadResult?.urls)

            }
            RequestCode.CODE_ORDER -> {
                // Copied to a local val so the smart cast holds while the mutable field is
                // checked.
                val price = price
                // Payment only runs when `orderPrice` parses above zero. For example, "19.9"
                // compares as 1, so the result string is used as the order id for pay parameters.
                // "0" compares as 0, so the success screen opens with no payment.
                if (price != null && price.orderPrice != null && BigDecimal(price.orderPrice)
                        .compareTo(BigDecimal.ZERO) > 0
                ) {
                    (result as? String)?.let {
                        getPayParams(it)
                    } ?: run {
                        showToast("下单参数有误")
                    }
                } else {
                    PayResultActivity.open(this, PayResultActivity.STATUS_ORDER_SUCCESS)
                }
            }
            RequestCode.CODE_PAY_PARAMS -> {
                (result as? PayParams)?.let {
                    // A result that is not a `PayParams` is ignored silently.
                    PayUtils.payWithWeChat(this, it)
                }
            }
            else -> {
                super.onRequestSuccess(result, requestCode, extraInfo)
            }
        }
    }


    private fun order(photoUrls: List<String>?) {
        // Unlike the other calls, this builds the params with `getHttpParams`, marks them direct
        // and sends them straight through `HttpManager`. The success still arrives under
        // `CODE_ORDER`.
        val params = getHttpParams(RequestCode.CODE_ORDER, true, object : HttpRequestCallback {
            override fun getObservable(
                retrofit: Retrofit,
                extraInfo: Bundle?
            ): Observable<BaseResult<String>> {
                // The JSON body is built here, inside `getObservable`, so it reads the plate and
                // remark fields as they are when the request's observable is created.
                return retrofit.create(HttpUrlService::class.java).order(getHttpRequestParams(photoUrls))
            }
        }).apply {
            setDirectRequest(true)
        }
        HttpManager.getInstance().httpRequest(params)
    }


    private fun getHttpRequestParams(photoUrls: List<String>?): RequestBody {

        val params = hashMapOf<String, Any?>().apply {
            put("token", MXUser.getInstance().userToken)
            put("businessCode", "11")
            // The plate is read from the input field only now, at order time.
            put("carNo", province + findViewById<EditText>(R.id.etCarNumber).text.toString())
            put("vehicleNo", null)
            put("engineNo", null)
            put("illegalImages", photoUrls)
            put("illegalNo", null)
            put("delayPrice", null)
            put("finePrice", null)
            // Both prices come from the earlier price request. If it has not returned yet, they
            // are null.
            put("servicePrice", price?.servicePrice)
            put("orderPrice", price?.orderPrice)
            put("supportSfAfterPay", null)
            put("userMemo", findViewById<EditText>(R.id.etRemark).text.toString())
        }

        // The map is serialized with the shared Gson instance and sent as a UTF-8 JSON body.
        return RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            BasicParamsInterceptor.gson.toJson(params)
        )
    }


    private var picPath: String? = null
    /**
     * Only the first selected path is kept. An empty or null list changes nothing, and submit
     * stays as it was.
     */
    override fun onPhotoSelect(paths: MutableList<String>?) {
        paths?.getOrNull(0)?.let {
            picPath = it

            // Hides the placeholder, enables submit, shows the re-choose button and previews the
            // file in `ivIllegalPic`.
            findViewById<ImageView>(R.id.ivPhoto).visibility = View.GONE
            findViewById<TextView>(R.id.btnSubmit).isEnabled = true

            findViewById<TextView>(R.id.btnChoose).visibility = View.VISIBLE
            ImageLoaderUtil.loadFileImage(findViewById(R.id.ivIllegalPic), File(picPath!!))
        }
    }


    private fun getPayParams(orderId: String) {
        // The order id comes from the `CODE_ORDER` response. The second argument is the fixed
        // string "APP".
        request(RequestCode.CODE_PAY_PARAMS, true, object : HttpRequestCallback {
            override fun getObservable(
                retrofit: Retrofit,
                extraInfo: Bundle?
            ): Observable<BaseResult<PayParams>> {
                return retrofit.create(HttpUrlService::class.java).getPayParams(
                    orderId,
                    "APP"
                )
            }
        })
    }


    override fun onError(errorCode: String?, msg: String?, requestCode: Int, extraInfo: Bundle?) {
        // Failing to get the price or the pay parameters closes the screen; other errors go to
        // the base handler.
        if (requestCode == RequestCode.CODE_BUSINESS_PRICE) {
            showToast("获取订单价格失败，请稍后重试!")
            finish()
        } else if (requestCode == RequestCode.CODE_PAY_PARAMS) {
            showToast("获取支付参数失败，请到订单列表进行支付")
            finish()
        } else {
            super.onError(errorCode, msg, requestCode, extraInfo)
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_illegal_code_search
    }


    override fun onPermissionRequestCallBack(requestCode: Int, isGrantedAll: Boolean) {
        // For request code 16, full permission places a call directly. Otherwise the dialer opens
        // with the number filled in. The base handler runs in both cases.
        if (requestCode == 16) {
            startActivity(Intent(if (isGrantedAll) Intent.ACTION_CALL else Intent.ACTION_DIAL).apply {
                data = Uri.parse("tel:0000-0000000")
            })

        }
        super.onPermissionRequestCallBack(requestCode, isGrantedAll)
    }

}
