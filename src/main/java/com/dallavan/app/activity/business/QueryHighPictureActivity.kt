package com.dallavan.app.activity.business

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View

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
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_illegal_code_search.*

import okhttp3.MediaType
import okhttp3.RequestBody

import retrofit2.Retrofit

class QueryHighPictureActivity : BaseActivity() {

    /**
     * Null until the price request succeeds; it is then read for the submit button total, for the
     * orderPrice and servicePrice order fields, and in the order branch of onRequestSuccess to
     * choose between payment and the result page.
     */
    private var price: BusinessPrice? = null
    /**
     * Set only by onPhotoSelect; submit goes ahead only when this holds a non-empty path.
     */
    private var picPath: String? = null

    /**
     * Built lazily on the first tap of the title icon; confirming the dialog calls openWechat.
     */
    private val callDialog: ConfirmDialog by lazy{
        ConfirmDialog(this, "确定如有疑问 添加客服微信wxid_example01", object : ConfirmDialog.OnConfirmListener() {
            override fun onConfirm() {
                openWechat()
            }
        }, true)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_illegal_code_search
    }

    /**
     * Wires the buttons and then starts the price request, so the total and the price fields are
     * filled in asynchronously after the screen appears.
     */
    override fun initView() {
        super.initView()
        txtCardLabel.text = "仅支持1-3张高清图，更多请自行客服"
        initTitle("查高清图", R.mipmap.ic_phone, object : View.OnClickListener {
            override fun onClick(v: View) {
                callDialog.show(v)
            }
        })
        // Both photo buttons open the picker with the same argument, so picking again replaces the
        // single stored path through onPhotoSelect.
        btnPhoto.setOnClickListener { showPhotoPicker(1) }
        btnChoose.setOnClickListener { showPhotoPicker(1) }
        btnSubmit.setOnClickListener {
            // A null or empty path counts as no photo and shows the toast; otherwise one path goes
            // to uploadImages, which starts the upload, order and pay chain.
            val path = picPath?.takeIf { it.isNotEmpty() }
            path?.let {
                uploadImages(listOf(it))
            }
            if (path == null) {
                showToast("请选择行驶证或者驾驶证图片")
            }
        }
        tvProvince.setOnClickListener { v ->
            hideSoftInput(v)
            // The soft keyboard is hidden first, then the province picker is shown anchored to the
            // bottom.
            provincePicker.show(v, Gravity.BOTTOM)
        }
        getBusinessPrice()
    }

    private fun getBusinessPrice() {
        request(RequestCode.CODE_BUSINESS_PRICE, true, object : HttpRequestCallback {
            override fun getObservable(retrofit: Retrofit?, extraInfo: Bundle?): Observable<out BaseResult<BusinessPrice>> {
                // The second argument, "8", is the same value sent as businessCode when the order
                // is placed.
                return retrofit!!.create(HttpUrlService::class.java).getBusinessPrice("1", "8", "0", 0, null)
            }
        })
    }

    private fun uploadImages(filePaths: List<String>) {
        request(RequestCode.CODE_UPLOAD_IMAGE, true, object : HttpRequestCallback {

            override fun getObservable(retrofit: Retrofit?, extraInfo: Bundle?): Observable<out BaseResult<UploadFileResult>> {
                // Each path becomes one multipart part under the form name "file"; with the
                // one-element list from submit, that is a single part.
                val fileBodyParts = filePaths.map { HttpManager.createUploadFileBody(File(it), "file") }
                return retrofit!!.create(HttpUrlService::class.java).uploadImages(fileBodyParts)
            }
        })
    }

    /**
     * The requests chain as follows: the price loads on start, the photo is uploaded, the order is
     * placed with the uploaded URLs, and WeChat pay parameters are fetched for the returned id.
     */
    override fun onRequestSuccess(result: Any?, requestCode: Int, extraInfo: Bundle?) {
        if (RequestCode.CODE_BUSINESS_PRICE == requestCode) {
            price = result as? BusinessPrice
            btnSubmit.text = "立即下单 总价¥${price?.orderPrice}"
        } else if (RequestCode.CODE_PAY_PARAMS == requestCode) {
            val payParams = result as? PayParams
            payParams?.let {
                PayUtils.payWithWeChat(this, it)
            }
        } else if (RequestCode.CODE_UPLOAD_IMAGE == requestCode) {
            val uploadImageResult = result as? UploadFileResult
            // The URLs returned by the upload go straight into the order, and may be null if the
            // result is missing or of another type.
            order(uploadImageResult?.urls)
        } else if (RequestCode.CODE_ORDER == requestCode) {
            // Runs after the order request succeeds. The order is treated as paid only when
            // orderPrice parses to a value above zero. A missing or zero price skips payment and
            // opens the result page directly.
            val orderPrice = price?.orderPrice
            // Paid orders go on to payment; free orders open the result page directly
            if (orderPrice != null && BigDecimal(orderPrice).compareTo(BigDecimal.ZERO) > 0) {
                // The order response is expected to be the order id string, which is then used to
                // fetch the pay parameters.
                val payId = result as? String
                if (payId != null) {
                    getPayParams(payId)
                } else {
                    showToast("下单参数有误")
                }
            } else {
                PayResultActivity.open(this, PayResultActivity.STATUS_ORDER_SUCCESS)
            }
        } else {
            super.onRequestSuccess(result, requestCode, extraInfo)
        }
    }

    /**
     * Built with getHttpParams, given the direct-request flag, and sent through the HttpManager
     * singleton, unlike the other calls here, which go through request.
     */
    private fun order(photoUrls: List<String>?) {
        val httpParams = getHttpParams(RequestCode.CODE_ORDER, true, object : HttpRequestCallback {
            override fun getObservable(retrofit: Retrofit?, extraInfo: Bundle?): Observable<out BaseResult<String>> {
                // The body is built when the observable is created, so it takes the province, the
                // text fields and the price as they are at that moment.
                return retrofit!!.create(HttpUrlService::class.java).order(getHttpRequestParams(photoUrls))
            }
        })
        httpParams.setDirectRequest(true)
        HttpManager.getInstance().httpRequest(httpParams)
    }

    /**
     * Collects the order fields into a map and serializes it with the interceptor's Gson as a
     * UTF-8 JSON body; the price fields stay null if the price never loaded.
     */
    private fun getHttpRequestParams(photoUrls: List<String>?): RequestBody {
        val params = HashMap<String, Any?>()
        params["token"] = MXUser.getInstance().userToken
        params["businessCode"] = "8"
        // The plate is the province prefix joined to the typed number, e.g. "川" + "A12345" gives
        // "川A12345".
        params["carNo"] = province + etCarNumber.text.toString()
        params["delayPrice"] = null
        params["engineNo"] = null
        params["finePrice"] = null
        params["illegalImages"] = photoUrls
        params["illegalNo"] = null
        params["orderPrice"] = price?.orderPrice
        params["servicePrice"] = price?.servicePrice
        params["supportSfAfterPay"] = null
        params["userMemo"] = etRemark.text.toString()
        params["vehicleNo"] = null
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), BasicParamsInterceptor.gson.toJson(params))
    }

    /**
     * Only the first path is used; a null or empty list leaves the state unchanged. A valid path
     * hides the placeholder, enables submit, shows the re-pick button and previews the file.
     */
    override fun onPhotoSelect(paths: List<String>?) {
        paths?.getOrNull(0)?.let { path ->
            picPath = path
            ivPhoto.visibility = View.GONE
            btnSubmit.isEnabled = true
            btnChoose.visibility = View.VISIBLE
            ImageLoaderUtil.loadFileImage(ivIllegalPic, File(path))
        }
    }

    /**
     * Created on first use; each selection updates both the stored province and the label.
     */
    private val provincePicker: CarProvincePopWindow by lazy {
        CarProvincePopWindow(this) {
            province = it
            tvProvince.text = it
        }
    }

    /**
     * Used as the plate prefix when the user never opens the picker.
     */
    private var province: String = "川"

    /**
     * The id comes from the order response, and "APP" is passed as the second argument of the
     * pay-parameter call.
     */
    private fun getPayParams(id: String) {
        request(RequestCode.CODE_PAY_PARAMS, true, object : HttpRequestCallback {
            override fun getObservable(retrofit: Retrofit?, extraInfo: Bundle?): Observable<out BaseResult<PayParams>> {
                return retrofit!!.create(HttpUrlService::class.java).getPayParams(id, "APP")
            }
        })
    }

    /**
     * A failed price load closes the screen, since no order can be priced; the early return keeps
     * it from reaching the base handler.
     */
    override fun onError(errorCode: String?, msg: String?, requestCode: Int, extraInfo: Bundle?) {
        if (RequestCode.CODE_BUSINESS_PRICE == requestCode) {
            showToast("获取订单价格失败，请稍后重试!")
            finish()
            return
        }
        // A failed pay-parameter request also closes the screen, and the toast tells the user to
        // pay from the order list; every other failure goes to the base class.
        if (RequestCode.CODE_PAY_PARAMS == requestCode) {
            showToast("获取支付参数失败，请到订单列表进行支付")
            finish()
        } else {
            super.onError(errorCode, msg, requestCode, extraInfo)
        }
    }

    override fun onPermissionRequestCallBack(requestCode: Int, hasPermission: Boolean) {
        if (16 == requestCode) {
            // For request code 16, the call is placed directly when permission was granted;
            // otherwise the dialer opens with the number filled in, which needs no call
            // permission. The base handler runs in both cases.
            val intent = Intent(if (hasPermission) Intent.ACTION_CALL else Intent.ACTION_DIAL)
            intent.data = Uri.parse("tel:000-00000000")
            startActivity(intent)
        }
        super.onPermissionRequestCallBack(requestCode, hasPermission)
    }

    companion object {
        @JvmStatic
        fun open(context: Context) {
            context.startActivity(Intent(context, QueryHighPictureActivity::class.java))
        }
    }
}
