/*
 * Shows one goods item: a banner carousel that may lead with a video, its name, price and HTML
 * description, plus a share action. initData takes the goods and shop ids from intent extras or,
 * failing that, from the launch URI's query. It then fires two independent requests whose results
 * arrive in onRequestSuccess. The goods result fills the page and is kept, while the shop result
 * is only stored for the share dialog. That dialog is built on the first share tap, after an
 * optional load of the shop logo as a bitmap.
 */
package com.dallavan.app.activity.service

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.Gravity
import android.view.View

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.prirara.BaseResult
import com.prirara.callback.HttpRequestCallback
import com.dallavan.app.R
import com.dallavan.app.activity.base.BaseActivity
import com.dallavan.app.adapter.BannerAdapter
import com.dallavan.app.net.HttpConfig
import com.dallavan.app.net.HttpConfig.RequestCode
import com.dallavan.app.net.HttpUrlService
import com.dallavan.app.net.bean.ServiceShop
import com.dallavan.app.net.bean.ShopGoods
import com.dallavan.app.utils.ShareUtils
import com.dallavan.app.widget.CarouselView
import com.dallavan.app.widget.dialog.ShareDialog
import kotlinx.android.synthetic.main.activity_goods_detail.*

import io.reactivex.Observable

import retrofit2.Retrofit

/**
 * <p>商品详情界面
 */
class GoodsDetailActivity : BaseActivity() {
    companion object {
        @JvmStatic
        fun open(context: Context,goodsId:String,shopId:String) {
            context.startActivity(Intent(context, GoodsDetailActivity::class.java)
                .putExtra("goodsId",goodsId).putExtra("shopId", shopId))
        }
    }
    private var goodsId:String? = null
    private var shopId:String? = null
    private var shareDialog: ShareDialog? = null
    /**
     * Stays null until the shop detail request succeeds; until then a share tap with no dialog
     * does nothing.
     */
    private var shop: ServiceShop? = null
    private var goods: ShopGoods? = null
    /**
     * Created on first access, which happens in initGoodsDetail after the layout's views exist.
     */
    private val carouselView by lazy { CarouselView(vpGoods,true) }

    override fun getLayoutId(): Int {
        return R.layout.activity_goods_detail
    }

    override fun initView() {
        super.initView()
        initTitle("商品详情", R.mipmap.ic_share_white, View.OnClickListener {
           // Once a dialog exists it is shown again; with no dialog yet, loadShopLogo builds and
           // shows one.
           shareDialog?.show(it, Gravity.BOTTOM)?: loadShopLogo()
        })
    }

    override fun initData() {
        super.initData()
        initIntentData()
        // Explicit extras take priority; the launch URI is consulted only when they give no goods
        // id.
        if (!goodsId.isNullOrEmpty()) {
            getGoodsDetail()
            getShopDetail()
            return
        }
        // For example, a URI whose query is id=5&shopId=9 yields goodsId 5 and shopId 9; if no id
        // is found either way, the screen shows a toast and closes.
        initDataFromScheme()
        if (!goodsId.isNullOrEmpty()) {
            getGoodsDetail()
            getShopDetail()
            return
        } else {
            showToast("参数有误！")
            finish()
        }
    }

    private fun initGoodsDetail(goods: ShopGoods) {
        // Copies the image list and, when the goods has a video, puts its URL at index 0 flagged as
        // video. For example, two images plus a video give three banners, the first one being the
        // video.
        val hasVideo = !goods.goodsVideo.isNullOrEmpty()
        carouselView.setCarouselsWithVideo(ArrayList<String>(goods.goodsImages)
            .also { if (hasVideo) it.add(0,goods.goodsVideo) }.mapIndexed { index, url ->  BannerAdapter.BannerInfo(url,hasVideo && index == 0)})
        tvGoodsName.text = goods.goodsName
        tvGoodsPrice.text = "¥${goods.goodsPrice}"
        // With a null base URL, the appended style makes every image in the description fill the
        // WebView's width and keep its aspect ratio.
        wbContent.loadDataWithBaseURL(null,goods.content + "<style> img { width: 100%!important; height: auto!important; } </style>", "text/html" , "UTF-8", null)
    }

    private fun initIntentData() {
        goodsId = intent.getStringExtra("goodsId")
        shopId = intent.getStringExtra("shopId")
    }

    private fun initDataFromScheme() {
        intent.data?.apply {
            goodsId = getQueryParameter("id")
            shopId = getQueryParameter("shopId")
        }
    }

    private fun getGoodsDetail() {
        request(RequestCode.CODE_GOODS_DETAIL,true,object :HttpRequestCallback{
            override fun getObservable(retrofit: Retrofit, bundle: Bundle): Observable<BaseResult<ShopGoods>> {
                return retrofit.create(HttpUrlService::class.java).getGoodsDetail(goodsId)
            }
        })
    }

    private fun getShopDetail() {
        request(RequestCode.CODE_SHOP_DETAIL,true,object :HttpRequestCallback{
            override fun getObservable(retrofit: Retrofit, bundle: Bundle): Observable<BaseResult<ServiceShop>> {
                return retrofit.create(HttpUrlService::class.java).getShopDetail(shopId)
            }
        })
    }

    override fun onRequestSuccess(result: Any?, requestCode: Int, extraInfo: Bundle?) {
        when(requestCode) {
            // A result of any other type stores null here.
            RequestCode.CODE_SHOP_DETAIL -> shop = result as? ServiceShop
            RequestCode.CODE_GOODS_DETAIL -> {
                (result as? ShopGoods)?.apply {
                    initGoodsDetail(this)
                    goods = this
                }?:onInfoError()
            }
        }
        // The base handling runs after this screen has consumed the result.
        super.onRequestSuccess(result, requestCode, extraInfo)
    }

    private fun onInfoError() {
        showToast("查询商品信息失败！")
        finish()
    }

    private fun loadShopLogo() {
        shop?.apply {
            // Without a logo, the dialog is built at once with no image.
            if (shopLogo.isNullOrEmpty()) {
                createShareDialog(null, HttpConfig.getGoodsShareUrl(goodsId), shopName, shopDesc)
                return
            }
            // The progress dialog covers the asynchronous logo load and is dismissed in both
            // listener branches.
            showProgressDialog()
            Glide.with(this@GoodsDetailActivity).asBitmap().listener(object : RequestListener<Bitmap> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                    // Both callbacks switch to the UI thread before touching dialogs, because a
                    // submitted Glide request may report from another thread.
                    runOnUiThread {
                        dismissProgressDialog()
                        createShareDialog(null, HttpConfig.getGoodsShareUrl(goodsId), shopName, shopDesc)
                    }
                    // Returning true marks the event as handled, so the submitted target is not
                    // notified; a failed load still produces a share dialog, just without a
                    // bitmap.
                    return true
                }

                override fun onResourceReady(resource: Bitmap, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    runOnUiThread {
                        dismissProgressDialog()
                        createShareDialog(resource, HttpConfig.getGoodsShareUrl(goodsId), shopName, shopDesc)
                    }
                    return true
                }
            })
                .load(shopLogo)
                .override(128)
                .apply(RequestOptions().centerCrop())
                .submit()
        }
    }

     private fun createShareDialog(bitmap: Bitmap?, url: String, title: String, content: String) {
         // Stored so later share taps reuse this dialog instead of loading the logo again; it is
         // shown anchored at the bottom via tvGoodsName.
         shareDialog = ShareDialog(this,url,ShareUtils.Type.GOODS,bitmap,title, content)
         shareDialog?.show(tvGoodsName, Gravity.BOTTOM)
     }
}
