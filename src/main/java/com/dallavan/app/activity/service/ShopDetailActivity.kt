/*
 * Shows one service shop passed in through the launching intent: header views are filled from it,
 * its photos go into a four-column grid and its goods into a two-column grid, and the shop's goods
 * are requested from the server. The goods request result comes back through onRequestSuccess,
 * which hands the list to the goods adapter; tapping a goods cell opens its detail with the shop
 * id. The call button first asks for the call permission under code 16, whose callback then
 * chooses a direct call or the dialer. Navigation looks for two installed map apps, and share
 * opens a dialog built around the current user's share link.
 */
package com.dallavan.app.activity.service

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.prirara.BaseResult
import com.prirara.callback.HttpRequestCallback
import com.dallavan.app.R
import com.dallavan.app.activity.base.BaseActivity
import com.dallavan.app.activity.common.ImageBrowserActivity
import com.dallavan.app.activity.order.OrderImageAdapter
import com.dallavan.app.adapter.base.BaseAdapter
import com.dallavan.app.net.HttpConfig
import com.dallavan.app.net.HttpConfig.RequestCode
import com.dallavan.app.net.HttpUrlService
import com.dallavan.app.net.MXUser
import com.dallavan.app.net.bean.ServiceShop
import com.dallavan.app.net.bean.ShopGoods
import com.dallavan.app.utils.ImageLoaderUtil
import com.dallavan.app.utils.ShareUtils
import com.dallavan.app.widget.GridDecorator
import com.dallavan.app.widget.dialog.GuideMapSelectDialog
import com.dallavan.app.widget.dialog.ShareDialog

import io.reactivex.Observable

import retrofit2.Retrofit

/**
 * 门店详情
 */
class ShopDetailActivity : BaseActivity() {
    companion object {
        /**
         * @param context
         * @param shop 门店数据
         */
        fun open(context: Context, shop: ServiceShop) {
            // The shop is stored under the key "shop", which the lazy shop property reads back, so
            // both sides must use the same key.
            context.startActivity(Intent(context, ShopDetailActivity::class.java).putExtra("shop", shop))
        }
    }

    /**
     * Read on first use, which is during initView; the non-null cast fails if the activity was
     * started without this extra.
     */
    private val shop: ServiceShop by lazy { intent.getParcelableExtra("shop") as ServiceShop }

    // 门店商品适配器
    private val adapter: ShopGoodsAdapter by lazy {
        ShopGoodsAdapter(this, object : BaseAdapter.ItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // A null item is ignored; otherwise the goods id and this shop's id are passed to
                // the goods detail screen.
                adapter.getItem(position)?.let {
                    GoodsDetailActivity.open(this@ShopDetailActivity, it.id, shop.id)
                }
            }
        })
    }
    // 分享弹窗
    private val shareDialog: ShareDialog by lazy {
        // Created on the first share tap, so the link uses the user id current at that moment.
        ShareDialog(this, HttpConfig.getAppShareUrl(MXUser.getInstance().userId), ShareUtils.Type.APP)
    }
    // 导航弹窗
    private val guideDialog: GuideMapSelectDialog by lazy {
        // Only created when both map apps are installed, because guideWithMap launches a single
        // installed app through the static helpers instead.
        GuideMapSelectDialog(this, shop.lat, shop.lng, shop.shopName)
    }

    override fun getLayoutId(): Int = R.layout.activity_shop_detail

    override fun initView() {
        super.initView()
        initTitle("门店详情")
        findViewById<TextView>(R.id.tvShopName).text = shop.shopName
        findViewById<TextView>(R.id.tvPhone).text = shop.linkMobile
        findViewById<TextView>(R.id.tvAddress).text = shop.shopAddress
        findViewById<TextView>(R.id.tvShopType).text = shop.shopTypeName
        findViewById<TextView>(R.id.tvJoinTime).text = "加入日期：${shop.joinDate}"
        ImageLoaderUtil.loadCircleImg(findViewById(R.id.ivShop), R.mipmap.ic_default_user, shop.shopLogo)

        initPhotoRecyclerView()
        initGoodsRecyclerView()
        initListener()
        // Sent after the goods grid has its adapter, and onRequestSuccess matches this same
        // request code to fill it.
        request(RequestCode.CODE_SERVICE_SHOP_GOODS, true, object : HttpRequestCallback {
            override fun getObservable(retrofit: Retrofit, bundle: Bundle?): Observable<BaseResult<List<ShopGoods>>> {
                return retrofit.create(HttpUrlService::class.java).getShopGoods(shop.id)
            }
        })
    }

    /**
     * 初始化照片列表
     */
    private fun initPhotoRecyclerView() {
        findViewById<RecyclerView>(R.id.rvShopPhoto).adapter = OrderImageAdapter(this, object : BaseAdapter.ItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // The whole image list and the tapped index are handed to the image browser.
                ImageBrowserActivity.show(this@ShopDetailActivity, shop.shopImages, position)
            }
        }).apply { setEntities(shop.shopImages) }
        findViewById<RecyclerView>(R.id.rvShopPhoto).layoutManager = GridLayoutManager(this, 4)
        // 16 dp of spacing is converted to pixels; at a density of 2.75 this is 44 px, and toInt
        // drops any fraction.
        findViewById<RecyclerView>(R.id.rvShopPhoto).addItemDecoration(GridDecorator(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, resources.displayMetrics).toInt()))
    }

    /**
     * 初始化商品列表
     */
    private fun initGoodsRecyclerView() {
        // First access here creates the lazy goods adapter.
        findViewById<RecyclerView>(R.id.rvGoods).adapter = adapter
        findViewById<RecyclerView>(R.id.rvGoods).layoutManager = GridLayoutManager(this, 2)
        findViewById<RecyclerView>(R.id.rvGoods).addItemDecoration(GridDecorator(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, resources.displayMetrics).toInt()))
    }

    /**
     * 初始化点击事件
     */
    private fun initListener() {
        findViewById<TextView>(R.id.btnPhone).setOnClickListener {
            // Code 16 is matched again in onPermissionRequestCallBack, which starts the call.
            requestPermission(16, Manifest.permission.CALL_PHONE)
        }
        findViewById<FrameLayout>(R.id.btnInduction).setOnClickListener {
            ShopInductionActivity.open(this)
        }
        findViewById<TextView>(R.id.btnGuide).setOnClickListener {
            guideWithMap(it)
        }
        findViewById<TextView>(R.id.btnShare).setOnClickListener {
            shareDialog.show(it, Gravity.BOTTOM)
        }
    }

    /**
     * Any code other than the goods request is passed on to the base class. A result that is not
     * a List leaves the goods grid unchanged.
     */
    override fun onRequestSuccess(data: Any?, requestCode: Int, bundle: Bundle?) {
        if (requestCode == RequestCode.CODE_SERVICE_SHOP_GOODS) {
            (data as? List<ShopGoods>)?.let {
                adapter.setEntities(it)
            }
        } else {
            super.onRequestSuccess(data, requestCode, bundle)
        }
    }

    override fun onPermissionRequestCallBack(requestCode: Int, isCanUse: Boolean) {
        if (requestCode == 16) {
            // If the permission is granted, ACTION_CALL places the call at once; otherwise
            // ACTION_DIAL only opens the dialer with the number filled in, which needs no
            // permission, so a call screen opens either way.
            val intent = Intent(if (isCanUse) Intent.ACTION_CALL else Intent.ACTION_DIAL)
            intent.data = Uri.parse("tel:${shop.linkMobile}")
            startActivity(intent)
        } else {
            super.onPermissionRequestCallBack(requestCode, isCanUse)
        }
    }

    /**
     * 选择地图导航
     */
    private fun guideWithMap(view: View) {
        // With both apps present the user picks one in the dialog, with exactly one present that
        // app is launched directly, and with neither a toast is shown.
        val gdIsExit = checkMapAppsIsExist("com.autonavi.minimap")
        val baiduIsExit = checkMapAppsIsExist("com.baidu.BaiduMap")
        if (gdIsExit && baiduIsExit) {
            guideDialog.show(view, Gravity.BOTTOM)
        } else {
            when {
                gdIsExit -> GuideMapSelectDialog.guideWithAmap(this@ShopDetailActivity, shop.lat, shop.lng, shop.shopName)
                baiduIsExit -> GuideMapSelectDialog.guideWithBaidu(this@ShopDetailActivity, shop.lat, shop.lng, shop.shopName)
                else -> showToast("未检测到地图软件，请先安装地图软件")
            }
        }
    }

    /**
     * 检查地图软件是否已安装
     * @param packageName 地图包名
     * @return 是否已安装
     */
    private fun checkMapAppsIsExist(packageName: String): Boolean {
        val packageInfo = try {
            // getPackageInfo throws when the package is not installed; the catch turns any
            // exception into null, which reads as not installed.
            packageManager.getPackageInfo(packageName, 0)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        return packageInfo != null
    }
}
