/*
 * Lets a user either view their existing shop or apply to list a new one. On start it fetches the
 * user's own shop: if one exists the form is filled read-only, otherwise the inputs are enabled,
 * the listeners are attached and the entry price is loaded. Every server reply returns through
 * onRequestSuccess, which dispatches on the request code, so the flow is a chain of requests, each
 * started from the previous reply. Submitting uploads the logo and the gallery photos as separate
 * requests and then posts the form as JSON. A positive price then leads to pay parameters and a
 * WeChat payment; any other price goes straight to a success page.
 */
package com.dallavan.app.activity.service

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.prirara.BaseResult
import com.prirara.BasicParamsInterceptor
import com.prirara.HttpManager
import com.prirara.callback.HttpRequestCallback
import com.dallavan.app.R
import com.dallavan.app.activity.base.BaseActivity
import com.dallavan.app.activity.common.ImageBrowserActivity
import com.dallavan.app.activity.map.MapLocationActivity
import com.dallavan.app.activity.order.OrderImageAdapter
import com.dallavan.app.activity.pay.PayResultActivity
import com.dallavan.app.adapter.base.BaseAdapter
import com.dallavan.app.net.HttpConfig.RequestCode
import com.dallavan.app.net.HttpUrlService
import com.dallavan.app.net.MXUser
import com.dallavan.app.net.bean.PayParams
import com.dallavan.app.net.bean.SelfShopInfo
import com.dallavan.app.net.bean.ServiceType
import com.dallavan.app.net.bean.ShopPrice
import com.dallavan.app.net.bean.UploadFileResult
import com.dallavan.app.utils.EventMessage
import com.dallavan.app.utils.ImageLoaderUtil
import com.dallavan.app.utils.PayUtils
import com.dallavan.app.widget.GridDecorator
import com.dallavan.app.widget.dialog.PickerDialog
import com.dallavan.app.widget.photo.PhotoGroup

import io.reactivex.Observable

import java.io.File
import java.math.BigDecimal

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import retrofit2.Retrofit

class ShopInductionActivity : BaseActivity() {
    /**
     * Values of photoType that route onPhotoSelect: 0 means the result is the single shop logo, 1
     * means it goes to the gallery photos.
     */
    private var photoTypeShop = 0
    private val photoTypeDecs = 1

    private var photoType = photoTypeShop
    /**
     * Local path of the picked logo; while it is null or empty, submitting skips the logo upload
     * entirely.
     */
    private var photoShopFile: String? = null

    /**
     * Kept from the price reply; the CODE_ORDER handler reads it to choose between paying and
     * going straight to the success page.
     */
    private var price: ShopPrice? = null
    /**
     * Built on the first successful type fetch and reused on later taps instead of fetching again.
     */
    private var pickerDialog: PickerDialog? = null
    /**
     * Code of the chosen shop type, set by the picker callback; submit is refused while it is null
     * or empty, and it is sent as shopType.
     */
    var type: String? = null

    // The shop info is submitted once both the logo and the photos are uploaded (or not needed)
    private var hasSubmitLogo = false
    private var hasSubmitPhotos = false

    /**
     * Server URLs returned by the uploads; each stays null when its upload is skipped and is sent
     * as shopLogo or shopImages.
     */
    private var shopLogoServerUrl: String? = null
    private var shopPhotoServerUrl: List<String>? = null

    /**
     * Coordinates delivered by the map screen's event; both stay null until a location is picked,
     * and they are sent that way.
     */
    private var lat: Double? = null
    private var lng: Double? = null

    override fun getLayoutId(): Int = R.layout.activity_shop_induction

    override fun initView() {
        super.initView()
        initTitle("商家入驻")

        // The reply decides the screen mode: an existing shop is shown read-only, while no shop
        // enables the application form.
        request(RequestCode.CODE_SELF_SHOP_INFO, true, object : HttpRequestCallback {
            override fun getObservable(retrofit: Retrofit, extraInfo: Bundle?): Observable<BaseResult<SelfShopInfo>> {
                return retrofit.create(HttpUrlService::class.java).getSelfShopInfo()
            }
        })


        // Registration must be in place before the map screen is opened so its location event
        // reaches onLocationMessage; onDestroy unregisters.
        EventBus.getDefault().register(this)
    }

    private fun getShopPrice() {
        request(RequestCode.CODE_SERVICE_SHOP_PRICE, true, object : HttpRequestCallback {
            override fun getObservable(retrofit: Retrofit, extraInfo: Bundle?): Observable<BaseResult<ShopPrice>> {
                return retrofit.create(HttpUrlService::class.java).getShopPrice()
            }
        })
    }

    private fun initListener() {
        // photoType is set before the picker opens so onPhotoSelect knows where the result
        // belongs; the logo allows only one image.
        findViewById<LinearLayout>(R.id.btnShopPic).setOnClickListener {
            photoType = photoTypeShop
            showPhotoPicker(1)
        }

        findViewById<TextView>(R.id.btnInduction).setOnClickListener {

            // Only the phone and the type are checked; name, address and description may be
            // submitted empty.
            if (findViewById<EditText>(R.id.etContractPhone).text.isEmpty()) {
                showToast("请填写联系电话")
                return@setOnClickListener
            }

            if (type.isNullOrEmpty()) {
                showToast("请选择分类")
                return@setOnClickListener
            }

            // Submission happens here only when neither upload was started. Otherwise the upload
            // completion handler calls submitOrder.
            var needSubmit = true
            // A missing logo counts as already uploaded by setting its flag, so the completion
            // check waits only for uploads actually started.
            if (photoShopFile.isNullOrEmpty()) {
                needSubmit = true
                hasSubmitLogo = true
            } else {
                // Logo and photos go out as separate requests, told apart in the reply by the
                // isLogo extra set in uploadImages.
                uploadImages(listOf(photoShopFile!!), true)
                needSubmit = false
            }

            val photos = findViewById<PhotoGroup>(R.id.groupPhoto).getSelectPhoto()
            // With no gallery photos the flag is set at once; if the logo was skipped too,
            // needSubmit stays true and the form posts immediately.
            if (photos.isNullOrEmpty()) {
                hasSubmitPhotos = true
            } else {
                uploadImages(findViewById<PhotoGroup>(R.id.groupPhoto).getSelectPhoto(), false)
                needSubmit = false
            }

            if (needSubmit) {
                submitOrder()
            }
        }

        findViewById<LinearLayout>(R.id.btnAddress).setOnClickListener {
            MapLocationActivity.open(this@ShopInductionActivity)
        }

        findViewById<TextView>(R.id.btnProtocol).setOnClickListener {
            InductionProtocolActivity.open(this@ShopInductionActivity)
        }

        findViewById<LinearLayout>(R.id.btnShopType).setOnClickListener {
            // The type list is fetched once. Later taps reuse the dialog built in the
            // CODE_SERVICE_TYPE handler.
            if (pickerDialog != null) {
                pickerDialog?.show(it)
            } else {
                getShopType()
            }
        }

        findViewById<PhotoGroup>(R.id.groupPhoto).listener = (object : PhotoGroup.PhotoListener {
            override fun onRemovePhoto() {
            }

            override fun onGetPhoto(photoGroup: PhotoGroup, photoType: Int) {
                this@ShopInductionActivity.photoType = photoTypeDecs
                // The gallery holds at most nine photos, so the picker limit is what remains: four
                // already chosen allows five more.
                showPhotoPicker(9 - photoGroup.getSelectPhoto().size)
            }

        })
    }

    /**
     * getServiceType(0) fetches the type list; its reply is handled under CODE_SERVICE_TYPE, which
     * builds the picker and shows it.
     */
    private fun getShopType() {
        val listener = object : HttpRequestCallback {
            override fun getObservable(retrofit: Retrofit, extraInfo: Bundle?): Observable<BaseResult<List<ServiceType>>> {
                return retrofit.create(HttpUrlService::class.java).getServiceType(0)
            }
        }
        request(RequestCode.CODE_SERVICE_TYPE, true, listener)
    }

    override fun onPhotoSelect(paths: MutableList<String>?) {
        when (photoType) {
            photoTypeShop -> {
                // Only the first returned path is kept; a null or empty list clears the logo, so
                // no logo upload happens.
                photoShopFile = paths?.getOrNull(0)
                photoShopFile?.apply {
                    ImageLoaderUtil.loadCircleFileImage(findViewById(R.id.ivShop), File(this))
                }

                // A new pick clears the flag, so an earlier submit attempt cannot count this logo
                // as already uploaded.
                hasSubmitLogo = false
            }
            photoTypeDecs -> {
                findViewById<PhotoGroup>(R.id.groupPhoto).addPhotos(paths)
                // Clearing the flag makes the next submit upload the gallery, now including the
                // newly added photos.
                hasSubmitPhotos = false
            }
        }
    }

    override fun onRequestSuccess(obj: Any?, requestCode: Int, extraInfo: Bundle?) {
        when (requestCode) {
            RequestCode.CODE_UPLOAD_IMAGE -> {
                // The isLogo value that uploadImages put in the bundle tells the two uploads
                // apart; a missing bundle is treated as the photo upload.
                if (extraInfo != null && extraInfo.getBoolean("isLogo", false)) {
                    hasSubmitLogo = true
                    shopLogoServerUrl = (obj as? UploadFileResult)?.urls?.getOrNull(0)
                } else {
                    hasSubmitPhotos = true
                    shopPhotoServerUrl = (obj as? UploadFileResult)?.urls
                }

                // The order is submitted only after both upload flags are set. Each upload reports
                // back separately on this code, so whichever finishes second triggers the submit. A
                // skipped upload sets its flag before any request goes out.
                if (hasSubmitLogo && hasSubmitPhotos) {
                    submitOrder()
                }
            }
            RequestCode.CODE_ORDER -> {
                // The price string is compared as a BigDecimal: a missing price or "0.00" opens
                // the success page, while "99" needs payment.
                val pricePrice = price?.price
                if (pricePrice == null || BigDecimal(pricePrice) <= BigDecimal.ZERO) {
                    PayResultActivity.open(this, PayResultActivity.STATUS_ORDER_SUCCESS)
                } else {
                    // For a paid listing, the order reply is expected to be the order id as a
                    // string.
                    val orderId = obj as? String
                    if (orderId == null) {
                        showToast("下单参数有误")
                        return
                    }

                    // Both returns in this branch skip the super.onRequestSuccess call at the end.
                    getPayParams(orderId)
                    return
                }
            }
            RequestCode.CODE_PAY_PARAMS -> {
                val payParam = obj as? PayParams
                payParam?.apply {
                    // The returned parameters are passed to PayUtils for a WeChat payment; a reply
                    // that is not PayParams does nothing.
                    PayUtils.payWithWeChat(this@ShopInductionActivity, this)
                }
            }
            RequestCode.CODE_SERVICE_TYPE -> {
                val typeList = obj as? List<ServiceType>
                typeList?.apply {
                    val builder = PickerDialog.Builder(this@ShopInductionActivity)
                    // Labels come from the type names in list order, so a picker index maps
                    // straight back to typeList.
                    builder.labels = this.map { it.name }
                    builder.callback = (object : PickerDialog.Callback {
                        override fun onConfirm(index: List<Int>, labels: List<String>) {
                            // The picker has a single column, so only the first selected index is
                            // used; type keeps the code while the label shows the name.
                            type = typeList[index[0]].code
                            findViewById<TextView>(R.id.tvType).text = labels[0]
                        }
                    })
                    pickerDialog = builder.build()
                    // The first fetch also shows the picker, so the tap that started the fetch
                    // still opens it.
                    pickerDialog?.show(findViewById(R.id.tvType))
                }
            }
            RequestCode.CODE_SERVICE_SHOP_PRICE -> {
                val price = obj as? ShopPrice
                price?.apply {
                    this@ShopInductionActivity.price = price
                    findViewById<TextView>(R.id.tvPrice).apply {
                        // The price string is shown as received, followed by the currency suffix.
                        text = "${price.price}元"
                    }
                }
            }
            RequestCode.CODE_SELF_SHOP_INFO -> {
                val shopInfo = (obj as? SelfShopInfo)?.shop
                shopInfo?.apply {
                    // A reply with no shop, or one that is not SelfShopInfo, falls through to
                    // initShopInput and the empty form.
                    initShopInfo(shopInfo)
                } ?: initShopInput()
            }
        }
        // The base handler runs after every code here, except where the CODE_ORDER branch returns
        // early.
        super.onRequestSuccess(obj, requestCode, extraInfo)
    }

    private fun initShopInfo(shop: SelfShopInfo.Shop) {
        // Falls back to the default user icon when the shop has no logo URL.
        ImageLoaderUtil.loadCircleImg(findViewById(R.id.ivShop), R.mipmap.ic_default_user, shop.shopLogo)

        findViewById<EditText>(R.id.etShopName).setText(shop.shopName)

        findViewById<EditText>(R.id.etContractName).setText(shop.linkUser)

        findViewById<EditText>(R.id.etContractPhone).setText(shop.linkMobile)

        findViewById<TextView>(R.id.tvAddress).setText(shop.shopAddress)

        findViewById<TextView>(R.id.tvType).apply {
            text = shop.shopTypeName
        }

        findViewById<EditText>(R.id.etDecs).setText(shop.shopDesc)

        // Existing images show in a three-column grid with 16dp spacing converted to pixels, for
        // example 32 px at density 2; tapping one opens the browser at that position.
        shop.shopImages?.apply {
            if (isNotEmpty()) {
                findViewById<RecyclerView>(R.id.rvPhoto).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.rvPhoto).adapter =
                        OrderImageAdapter(this@ShopInductionActivity, object : BaseAdapter.ItemClickListener {
                            override fun onItemClick(view: View?, position: Int) {
                                ImageBrowserActivity.show(this@ShopInductionActivity, shop.shopImages, position)
                            }
                        }).apply {
                            setEntities(shop.shopImages)
                        }
                findViewById<RecyclerView>(R.id.rvPhoto).layoutManager = GridLayoutManager(this@ShopInductionActivity, 3)
                findViewById<RecyclerView>(R.id.rvPhoto).addItemDecoration(GridDecorator(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16F, resources.displayMetrics).toInt()))
            }
        }
    }

    private fun initShopInput() {
        // Shows the buttons and the photo group and enables the text fields; listeners are
        // attached only here, so the read-only view gets no click handling.
        findViewById<LinearLayout>(R.id.groupBtn).visibility = View.VISIBLE
        findViewById<PhotoGroup>(R.id.groupPhoto).visibility = View.VISIBLE

        findViewById<EditText>(R.id.etContractName).isEnabled = true
        findViewById<EditText>(R.id.etContractPhone).isEnabled = true
        findViewById<EditText>(R.id.etShopName).isEnabled = true
        findViewById<EditText>(R.id.etDecs).isEnabled = true

        initListener()
        // The price is fetched only in input mode, because only an application needs it to decide
        // on payment.
        getShopPrice()
    }

    private fun getPayParams(orderId: String) {
        request(RequestCode.CODE_PAY_PARAMS, true, object : HttpRequestCallback {
            override fun getObservable(retrofit: Retrofit, extraInfo: Bundle?): Observable<BaseResult<PayParams>> {
                // Sends the order id from the CODE_ORDER reply together with the fixed client
                // value "APP".
                return retrofit.create(HttpUrlService::class.java).getPayParams(orderId, "APP")
            }
        })
    }

    /**
     * EventBus calls this for every EventMessage; only messageType 10 is handled, and its data is
     * cast to LocationInfo to fill the address and coordinates.
     */
    @Subscribe
    fun onLocationMessage(msg: EventMessage) {
        when (msg.messageType) {
            10 -> {
                (msg.data as MapLocationActivity.LocationInfo).apply {
                    findViewById<TextView>(R.id.tvAddress).text = this.address
                    lat = this.latitude
                    lng = this.longitude
                }
            }
        }
    }

    private fun uploadImages(filePaths: List<String>, isLogo: Boolean) {
        val listener = object : HttpRequestCallback {
            override fun getObservable(retrofit: Retrofit, extraInfo: Bundle?): Observable<BaseResult<UploadFileResult>> {
                // Parts are built inside getObservable, so the files are read when the request
                // runs; each one is sent under the form field name "file".
                val files = ArrayList<MultipartBody.Part>()
                filePaths.forEach {
                    files.add(HttpManager.createUploadFileBody(File(it), "file"))
                }

                return retrofit.create(HttpUrlService::class.java).uploadImages(files)
            }
        }

        val httpParams = getHttpParams(RequestCode.CODE_UPLOAD_IMAGE, true, listener)
        val bundle = Bundle()
        bundle.putBoolean("isLogo", isLogo)
        // This bundle travels with the request and comes back to onRequestSuccess as extraInfo.
        httpParams.extraInfo = bundle
        request(httpParams)
    }

    /**
     * Goes through HttpManager directly with isDirectRequest set, rather than through the
     * activity's request helper; its reply still arrives under CODE_ORDER.
     */
    private fun submitOrder() {
        val listener = object : HttpRequestCallback {
            override fun getObservable(retrofit: Retrofit, extraInfo: Bundle?): Observable<BaseResult<String>> {
                // The body is built when the observable is created, so the upload URLs and the
                // current field values must already be in place.
                return retrofit.create(HttpUrlService::class.java).submitShopInfo(getHttpRequestParams())
            }
        }
        val httpParams = getHttpParams(RequestCode.CODE_ORDER, true, listener)
        httpParams.isDirectRequest = true
        HttpManager.getInstance().httpRequest(httpParams)
    }

    private fun getHttpRequestParams(): RequestBody {
        // Values are collected in a map and serialized with the shared Gson instance into a JSON
        // body; lat, lng, type and the upload URLs may be null.
        val params = HashMap<String, Any?>()

        params["token"] = MXUser.getInstance().userToken
        params["lat"] = lat
        params["linkMobile"] = findViewById<EditText>(R.id.etContractPhone).text.toString()
        params["linkUser"] = findViewById<EditText>(R.id.etContractName).text.toString()
        params["lng"] = lng
        params["shopAddress"] = findViewById<TextView>(R.id.tvAddress).text.toString()
        params["shopDesc"] = findViewById<EditText>(R.id.etDecs).text.toString()
        params["shopName"] = findViewById<EditText>(R.id.etShopName).text.toString()
        params["shopType"] = type
        params["shopLogo"] = shopLogoServerUrl
        params["shopImages"] = shopPhotoServerUrl

        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), BasicParamsInterceptor.gson.toJson(params))
    }

    override fun onDestroy() {
        // Unregisters before super.onDestroy so no location event reaches a destroyed activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    companion object {
        @JvmStatic
        fun open(context: Context) {
            context.startActivity(Intent(context, ShopInductionActivity::class.java))
        }
    }
}
