/*
 * Lets the user attach one licence photo and a province-prefixed plate number, then places a
 * manual violation lookup order and pays for it. The price is fetched when the view is set up and
 * is shown on the submit button. On submit, the photo is uploaded, the returned URLs go into the
 * order, and the order result either fetches payment parameters for WeChat pay or opens the pay
 * result screen directly. Every request reports back through onRequestSuccess or onError by
 * request code. The fields province, price and picPath carry state between these steps.
 */
package com.dallavan.app.activity.business

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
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

class IllegalCodeSearchActivity : BaseActivity() {

    companion object {

        @JvmStatic
        fun open(context: Context) {
            // Starts the screen with no extras, so all state begins from the defaults below.
            context.startActivity(Intent(context, IllegalCodeSearchActivity::class.java))
        }

    }

    /**
     * Built lazily on first use from the title bar icon; confirming calls openWechat.
     */
    private val callDialog by lazy {
        ConfirmDialog(this, "确定如有疑问 添加客服微信demo_kefu01", object : ConfirmDialog.OnConfirmListener() {
            override fun onConfirm() {
                openWechat()
            }

        }, true)
    }

    /**
     * A pick updates both the province field and the visible label, so the label always shows the
     * plate prefix that will be sent.
     */
    private val provincePicker by lazy {
        CarProvincePopWindow(this, {
            province = it
            findViewById<TextView>(R.id.tvProvince).text = it
        })
    }

    /**
     * The plate prefix used until the user picks another province.
     */
    private var province = "川"

    /**
     * Stays null until the price request succeeds. It drives the button label, the prices in the
     * order body and the choice between paying and finishing directly.
     */
    private var price: BusinessPrice? = null

    override fun getLayoutId() = R.layout.activity_illegal_code_search

    override fun initView() {
        super.initView()
        initTitle("人工查违章", R.mipmap.ic_phone, View.OnClickListener {
            callDialog.show(it)
        })
        //图片选择器
        findViewById<ConstraintLayout>(R.id.btnPhoto).setOnClickListener {
            // The photo area and the choose button open the same picker; the chosen path arrives
            // in onPhotoSelect.
            showPhotoPicker(1)
        }
        findViewById<TextView>(R.id.btnChoose).setOnClickListener {
            showPhotoPicker(1)
        }
        //立即下单
        findViewById<TextView>(R.id.btnSubmit).setOnClickListener {
            // picPath is set only by onPhotoSelect, so this blocks ordering until a photo is
            // chosen.
            if (TextUtils.isEmpty(picPath)) {
                showToast("请选择行驶证或者驾驶证图片")
            } else {
                // Only the single selected photo is uploaded; the upload result triggers the
                // order.
                uploadImages(listOf(picPath!!))
            }
        }
        //选择省份
        findViewById<TextView>(R.id.tvProvince).setOnClickListener {
            // Hides the soft keyboard before the province popup opens at the bottom.
            hideSoftInput(it)
            provincePicker.show(it, Gravity.BOTTOM)
        }
        // Runs once per view setup; the submit label shows no price until this request returns.
        getBusinessPrice()
    }

    /**
     * 获取业务价格
     */
    private fun getBusinessPrice() {
        // The result goes to the price branch of onRequestSuccess, a failure to the
        // close-on-failure branch of onError.
        request(RequestCode.CODE_BUSINESS_PRICE, true, object : HttpRequestCallback {

            override fun getObservable(retrofit: Retrofit?, extraInfo: Bundle?): Observable<out BaseResult<*>?> {
                val service = retrofit!!.create(HttpUrlService::class.java)
                // The arguments are fixed literals passed unchanged to the price endpoint.
                return service.getBusinessPrice("1", "2", "0", 0, null)
            }

        })
    }

    private var picPath: String? = null
    private fun uploadImages(filePaths: List<String>) {
        // Each path becomes one multipart part named "file"; success feeds the returned URLs
        // straight into order().
        request(RequestCode.CODE_UPLOAD_IMAGE, true, object : HttpRequestCallback {
            override fun getObservable(retrofit: Retrofit?, extraInfo: Bundle?): Observable<out BaseResult<*>?> {
                val params = mutableListOf<MultipartBody.Part>()
                for (filePath in filePaths) {
                    // Every file becomes a part with the same form name, "file".
                    params.add(HttpManager.createUploadFileBody(File(filePath), "file"))
                }
                val service = retrofit!!.create(HttpUrlService::class.java)
                return service.uploadImages(params)
            }
        })
    }

    override fun onRequestSuccess(data: Any?, requestCode: Int, extraInfo: Bundle?) {
        when (requestCode) {
            RequestCode.CODE_BUSINESS_PRICE -> {
                (data as? BusinessPrice).let {
                    // Also assigned when the data is not a BusinessPrice, in which case price
                    // becomes null.
                    this@IllegalCodeSearchActivity.price = it
                    // For example, an orderPrice of "30" gives the label "立即下单 总价¥30".
                    findViewById<TextView>(R.id.btnSubmit).text = "立即下单 总价¥${price?.orderPrice}"
                }

            }
            RequestCode.CODE_UPLOAD_IMAGE -> {
                val result = data as? UploadFileResult
                // If the data is not an UploadFileResult, the order is still placed, with null
                // image URLs.
                order(result?.urls)
            }
            RequestCode.CODE_ORDER -> {
                // The price is compared as a BigDecimal, so "0" and "0.00" both count as free and
                // go straight to the success screen. A value such as "19.90" goes on to payment.
                if (price != null && price?.orderPrice != null && BigDecimal(price!!.orderPrice) > BigDecimal.ZERO) {
                    // The order result must be the order id as a String; otherwise no payment is
                    // attempted.
                    val orderId = data as? String
                    if (orderId != null) {
                        getPayParams(orderId)
                    } else {
                        showToast("下单参数有误")
                    }
                } else {
                    PayResultActivity.open(this, PayResultActivity.STATUS_ORDER_SUCCESS)
                }
            }
            // This result carries the payment parameters; anything that is not a PayParams is
            // silently ignored.
            RequestCode.CODE_PAY_PARAMS -> {
                (data as? PayParams)?.apply {
                    PayUtils.payWithWeChat(this@IllegalCodeSearchActivity, this)
                }
            }
            else -> super.onRequestSuccess(data, requestCode, extraInfo)
        }
    }

    /**
     * 下单
     */
    private fun order(photoUrls: List<String>?) {
        // The order is sent as a direct request through HttpManager instead of request(), with
        // its success still handled by the CODE_ORDER branch.
        val params = getHttpParams(RequestCode.CODE_ORDER, true, object : HttpRequestCallback {
            override fun getObservable(retrofit: Retrofit?, extraInfo: Bundle?): Observable<out BaseResult<*>?> {
                val service = retrofit!!.create(HttpUrlService::class.java)
                return service.order(getHttpRequestParams(photoUrls))
            }
        })
        // The flag is set on the params before HttpManager sends them; the CODE_ORDER branch still
        // handles the result.
        params.isDirectRequest = true
        HttpManager.getInstance().httpRequest(params)
    }

    private fun getHttpRequestParams(photoUrls: List<String>?): RequestBody {
        val params = HashMap<String, Any?>()
        params["token"] = MXUser.getInstance().userToken
        params["businessCode"] = "2"
        // The province and the typed text are joined without trimming; for example, "川" and
        // "A12345" give "川A12345".
        params["carNo"] = province + findViewById<EditText>(R.id.etCarNumber).text.toString()
        params["delayPrice"] = null
        params["engineNo"] = null
        params["finePrice"] = null
        params["illegalImages"] = photoUrls
        params["illegalNo"] = null
        // Both prices come from the price result; if that result was null they are sent as
        // null.
        params["orderPrice"] = price?.orderPrice
        params["servicePrice"] = price?.servicePrice
        params["supportSfAfterPay"] = null
        params["userMemo"] = findViewById<EditText>(R.id.etRemark).text.toString()
        params["vehicleNo"] = null
        // Serialised with the shared Gson instance from BasicParamsInterceptor into a UTF-8 JSON
        // body.
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), BasicParamsInterceptor.gson.toJson(params))
    }

    override fun onPhotoSelect(paths: MutableList<String>?) {
        // Only the first path is used. A null or empty list leaves the current photo and button
        // state unchanged.
        paths?.getOrNull(0)?.apply {
            picPath = this
            // Hides the placeholder, enables submit and shows the choose button so the photo can
            // be replaced.
            findViewById<ImageView>(R.id.ivPhoto).visibility = View.GONE
            findViewById<TextView>(R.id.btnSubmit).isEnabled = true
            findViewById<TextView>(R.id.btnChoose).visibility = View.VISIBLE
            ImageLoaderUtil.loadFileImage(findViewById(R.id.ivIllegalPic), File(picPath))
        }
    }

    /**
     * 获取支付参数
     */
    private fun getPayParams(orderId: String) {
        request(RequestCode.CODE_PAY_PARAMS, true, object : HttpRequestCallback {
            override fun getObservable(retrofit: Retrofit?, extraInfo: Bundle?): Observable<out BaseResult<*>?> {
                val service = retrofit!!.create(HttpUrlService::class.java)
                // Sends the order id from the order result with the fixed channel value "APP".
                return service.getPayParams(orderId, "APP")
            }
        })
    }

    /**
     * Without a price or payment parameters this screen cannot go on, so it closes. Failures of
     * the upload and the order go to the base handling and the user stays on the page.
     */
    override fun onError(errorCode: String?, msg: String?, requestCode: Int, extraInfo: Bundle?) {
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

    override fun onPermissionRequestCallBack(requestCode: Int, isRequestSuccessful: Boolean) {
        // For request 16, a granted permission calls the number directly and a denied one only
        // opens the dialer. The base handler runs for every code afterward.
        if (requestCode == 16) {
            val intent = if (isRequestSuccessful) Intent(Intent.ACTION_CALL) else Intent(Intent.ACTION_DIAL)
            intent.data = Uri.parse("tel:0000-1234567")
            startActivity(intent)
        }
        super.onPermissionRequestCallBack(requestCode, isRequestSuccessful)
    }
}
