/*
 * Builds a service screen with eight category groups, a keyword search box, a label that cycles
 * through last-shop names, and a ViewPager of ServiceShopFragment pages, one page per service
 * type. initView sends the last-shop and service-type requests and asks for location permission.
 * onRequestSuccess routes each result: a non-empty name list starts a five-second rotation timer,
 * and the type list builds the tabs and child pages. Category taps, keyword edits and Baidu
 * location fixes all push shared state (type, keyword, lat/lng) into every page in fragments. The
 * timer is disposed in onPause and rebuilt in onResume.
 */
package com.dallavan.app.activity.main.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.location.LocationManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.google.android.material.tabs.TabLayout
import com.prirara.BaseResult
import com.prirara.callback.HttpRequestCallback
import com.dallavan.app.R
import com.dallavan.app.activity.service.ShopInductionActivity
import com.dallavan.app.fragment.DefaultFragmentFactory
import com.dallavan.app.fragment.base.BaseFragment
import com.dallavan.app.net.HttpConfig.RequestCode
import com.dallavan.app.net.HttpUrlService
import com.dallavan.app.net.bean.ServiceType

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import retrofit2.Retrofit

/**
 * 服务界面
 */
class ServiceFragment : BaseFragment() {
    /**
     * 纬度
     */
    private var lat: Double? = null

    /**
     * 经度
     */
    private var lng: Double? = null

    /**
     * Holds the eight category groups in display order. Each holder's code is copied into the type
     * of every child page, and the first holder uses "" so it matches the "全部" tab that
     * onRequestSuccess prepends.
     */
    private var categoryList: Array<CategoryGroupHolder>? = null
    /**
     * Created lazily and registered on locationClient. A null location is ignored. Each fix stores
     * lat/lng and forwards them to any child pages that already exist.
     */
    private val locationCallback by lazy {
        object : BDAbstractLocationListener() {
            override fun onReceiveLocation(location: BDLocation?) {
                location?.run {
                    lat = latitude
                    lng = longitude
                    setChildFragmentLocation()
                }
            }

            @SuppressLint("LogNotTimber")
            override fun onLocDiagnosticMessage(
                locType: Int,
                diagnosticType: Int,
                diagnosticMessage: String?
            ) {
                Log.i("location", "message -> $diagnosticMessage")
            }
        }
    }
    /**
     * Uses the application context and requests a one-time fix. It is first built when permission
     * request 17 is granted, and the listener is attached at that point.
     */
    private val locationClient by lazy {
        LocationClient(requireContext().applicationContext).apply {
            val opt = LocationClientOption()
            opt.isOnceLocation = true
            locOption = opt
            registerLocationListener(locationCallback)
        }
    }
    /**
     * Stays null until CODE_SERVICE_TYPE succeeds. Until then, keyword edits, category taps and
     * searches update no pages.
     */
    private var fragments: List<ServiceShopFragment>? = null
    /**
     * Set only from a non-empty last-shop result, so the timer's modulo never divides by zero.
     */
    private var lastShopNames: List<String>? = null
    override fun initView() {
        initTitle(getString(R.string.app_name))
        initLocation()
        // An empty or missing list hides the last-shop row (onRequestSuccess).
        request(RequestCode.CODE_SERVICE_LAST_SHOP, true, LastShopCallback)
        categoryList = arrayOf(
            CategoryGroupHolder(
                wrap = requireView().findViewById(R.id.categoryWrapAll),
                icon = requireView().findViewById(R.id.categoryIconAll),
                txt = requireView().findViewById(R.id.categoryTxtAll),
                code = ""
            ),
            CategoryGroupHolder(
                wrap = requireView().findViewById(R.id.categoryWrapSelf),
                icon = requireView().findViewById(R.id.categoryIconSelf),
                txt = requireView().findViewById(R.id.categoryTxtSelf),
                code = "1"
            ),
            CategoryGroupHolder(
                wrap = requireView().findViewById(R.id.categoryWrapSecond),
                icon = requireView().findViewById(R.id.categoryIconSecond),
                txt = requireView().findViewById(R.id.categoryTxtSecond),
                code = "2"
            ),
            CategoryGroupHolder(
                wrap = requireView().findViewById(R.id.categoryWrap4s),
                icon = requireView().findViewById(R.id.categoryIcon4s),
                txt = requireView().findViewById(R.id.categoryTxt4s),
                code = "6"
            ),
            CategoryGroupHolder(
                wrap = requireView().findViewById(R.id.categoryWrapFood),
                icon = requireView().findViewById(R.id.categoryIconFood),
                txt = requireView().findViewById(R.id.categoryTxtFood),
                code = "7"
            ),
            CategoryGroupHolder(
                wrap = requireView().findViewById(R.id.categoryWrapHousehold),
                icon = requireView().findViewById(R.id.categoryIconHousehold),
                txt = requireView().findViewById(R.id.categoryTxtHousehold),
                code = "3"
            ),
            CategoryGroupHolder(
                wrap = requireView().findViewById(R.id.categoryWrapCarfix),
                icon = requireView().findViewById(R.id.categoryIconCarfix),
                txt = requireView().findViewById(R.id.categoryTxtCarfix),
                code = "4"
            ),
            CategoryGroupHolder(
                wrap = requireView().findViewById(R.id.categoryWrapCarcare),
                icon = requireView().findViewById(R.id.categoryIconCarcare),
                txt = requireView().findViewById(R.id.categoryTxtCarcare),
                code = "5"
            )
        )
        categoryList?.forEachIndexed { index, holder ->
            holder.wrap.setOnClickListener {
                changeTab(index, holder)
            }
        }
        // Highlights the "all" group at start. Because fragments is still null here, this call
        // only changes colors.
        changeTab(0, categoryList?.get(0))
        // Posted so the measurement runs after layout, when left and right are known. The name may
        // use the gap between the label and the button: for example, a label right edge of 200 px
        // and a button left edge of 620 px gives a maxWidth of 420.
        requireView().findViewById<LinearLayout>(R.id.groupLastShop).post {
            val width = requireView().findViewById<TextView>(R.id.btnInduction).left -
                requireView().findViewById<TextView>(R.id.tvShopLabel).right
            requireView().findViewById<TextView>(R.id.tvShopName).maxWidth = width
            Log.i("width", "width->$width")
        }

        // 获取服务分类
        getShopType(1)

        // Copies the text into every page on each edit but does not reload. Reloading waits for
        // the IME action or the search button.
        requireView().findViewById<EditText>(R.id.etKeyword).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                fragments?.forEach {
                    it.keyword = s?.toString() ?: ""
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        // The text passed in is ignored. The visible page refreshes with the keyword the watcher
        // already stored.
        requireView().findViewById<EditText>(R.id.etKeyword).initEnterListener { _ ->
            fragments?.let {
                it.getOrNull(requireView().findViewById<ViewPager>(R.id.vpService).currentItem)?.refresh()
            }
        }

        requireView().findViewById<ImageView>(R.id.btnSearch).setOnClickListener {
            fragments?.let {
                it.getOrNull(requireView().findViewById<ViewPager>(R.id.vpService).currentItem)?.refresh()
            }
        }
    }


    /**
     * Sets the same type on all pages but refreshes only the visible one. Each group is then
     * recolored, and the highlight is matched by comparing wrap views.
     */
    fun changeTab(index: Int, holder: CategoryGroupHolder?) {
        if (holder == null) {
            return
        }
        fragments?.forEach {
            it.type = holder.code
        }
        fragments?.let {
            it.getOrNull(requireView().findViewById<ViewPager>(R.id.vpService).currentItem)?.refresh()
        }

        categoryList?.forEach {
            val color = if (it.wrap == holder.wrap) {
                CategoryColor.hover
            } else {
                CategoryColor.normal
            }
            it.txt.setTextColor(Color.parseColor(color.color))
            it.icon.setTextColor(Color.parseColor(color.color))
        }
    }

    /**
     * 输入法的搜索或发送键触发时回调当前输入内容
     */
    private fun EditText.initEnterListener(doAfter: (String) -> Unit) {
        // Returns true for every action, so even actions other than search or send are consumed.
        setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_SEND) {
                doAfter(v.text.toString())
            }
            true
        }
    }

    /**
     * forTab is passed through to getServiceType. The list comes back through onRequestSuccess
     * under CODE_SERVICE_TYPE.
     */
    private fun getShopType(forTab: Int) {
        request(RequestCode.CODE_SERVICE_TYPE, true, object : HttpRequestCallback {
            override fun getObservable(
                retrofit: Retrofit,
                bundle: Bundle?
            ): Observable<BaseResult<List<ServiceType>>> {
                return retrofit.create(HttpUrlService::class.java).getServiceType(forTab)
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_service
    }

    override fun onRequestSuccess(result: Any?, requestCode: Int, bundle: Bundle?) {
        when (requestCode) {
            RequestCode.CODE_SERVICE_LAST_SHOP -> {
                (result as? List<String>)?.takeIf { it.isNotEmpty() }?.let {
                    lastShopNames = it
                    starShopTimer()
                    return
                }
                requireView().findViewById<LinearLayout>(R.id.groupLastShop).visibility = View.GONE
            }
            RequestCode.CODE_SERVICE_TYPE -> {
                // Tab 0 is always "全部" with code "". For example, three types from the server
                // produce four tabs.
                val list = arrayListOf(ServiceType().apply {
                    code = ""
                    name = "全部"
                })
                (result as? List<ServiceType>)?.let {
                    list.addAll(it)
                }
                initFragment(list)
            }
            else -> super.onRequestSuccess(result, requestCode, bundle)
        }
    }

    private var shopNameTimer: Disposable? = null
    /**
     * Does nothing while lastShopNames is null, for example when onResume runs before the request
     * returns. Disposing the old subscription first keeps at most one timer running.
     */
    private fun starShopTimer() {
        lastShopNames?.let {
            shopNameTimer?.dispose()
            // Fires immediately and then every five seconds on the main thread. With three names,
            // ticks 0, 1, 2, 3 show indexes 0, 1, 2, 0.
            Observable.interval(0, 5, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Long> {
                    override fun onSubscribe(d: Disposable) {
                        // Keeps the handle so that onPause and a later restart can cancel this
                        // subscription.
                        shopNameTimer = d
                    }

                    override fun onNext(t: Long) {
                        requireView().findViewById<TextView>(R.id.tvShopName)
                            .text = it[(t % it.size).toInt()]
                    }

                    override fun onError(e: Throwable) {

                    }

                    override fun onComplete() {

                    }
                })
        }
    }

    /**
     * Each page's arguments carry its type code, plus lat and lng only if a fix arrived before
     * this point. Fixes that arrive later reach the pages through setChildFragmentLocation.
     */
    private fun initFragment(serviceType: List<ServiceType>) {
        fragments = mutableListOf<ServiceShopFragment>().apply {
            for (index in serviceType.indices) {
                requireView().findViewById<TabLayout>(R.id.tlService).addTab(
                    requireView().findViewById<TabLayout>(R.id.tlService).newTab()
                )
                add(ServiceShopFragment().apply {
                    arguments = Bundle().apply {
                        putString("type", serviceType[index].code)
                        lat?.let {
                            putDouble("lat", it)
                        }
                        lng?.let {
                            putDouble("lng", it)
                        }
                    }
                })
            }
        }
        val vpService = requireView().findViewById<ViewPager>(R.id.vpService)
        // Tab titles are the type names, in the same order as fragments, so tab positions line up
        // with the pages.
        vpService.adapter = DefaultFragmentFactory(
            childFragmentManager,
            fragments,
            (serviceType.map {
                it.name
            }).toTypedArray()
        )
        requireView().findViewById<TabLayout>(R.id.tlService).setupWithViewPager(vpService)
        /**
         * 商户入驻
         */
        requireView().findViewById<TextView>(R.id.btnInduction).setOnClickListener {
            ShopInductionActivity.open(requireContext())
        }
    }


    /**
     * Called from the location listener. The values may still be null, and pages that do not exist
     * yet are skipped.
     */
    fun setChildFragmentLocation() {
        fragments?.forEach {
            it.setLocation(lat, lng)
        }
    }


    /**
     * Asks for permission only when the GPS provider is on; otherwise it shows a toast. Request
     * code 17 is matched in onPermissionRequestCallBack.
     */
    private fun initLocation() {
        if (!isLocationEnable()) {
            showToast("请开启位置信息，以获取详细地址")
        } else {
            requestPermission(
                17,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION
            )
        }
    }

    /**
     * Checks only the GPS provider, so network-only location counts as disabled.
     */
    private fun isLocationEnable(): Boolean {
        return (requireContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager).isProviderEnabled(
            LocationManager.GPS_PROVIDER
        )
    }

    /**
     * Granting 17 starts the one-shot locate. Each later grant calls start again on the same
     * client.
     */
    override fun onPermissionRequestCallBack(requestCode: Int, hasPermission: Boolean) {
        when (requestCode) {
            17 -> {
                if (hasPermission) {
                    locationClient.start()
                } else {
                    showToast("请开启定位权限!")
                }
            }
        }
        super.onPermissionRequestCallBack(requestCode, hasPermission)
    }

    /**
     * The listener is unregistered before the client stops, so no fix reaches the fragment once it
     * is destroyed.
     */
    override fun onDestroy() {
        locationClient.unRegisterLocationListener(locationCallback)
        locationClient.stop()
        super.onDestroy()
    }

    /**
     * The permission and locate path runs again each time the page becomes visible to the user.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        if (isVisibleToUser) {
            initLocation()
        }
        super.setUserVisibleHint(isVisibleToUser)
    }

    /**
     * The handle is cleared after disposal so that onResume creates a fresh subscription.
     */
    override fun onPause() {
        super.onPause()
        shopNameTimer?.dispose()
        shopNameTimer = null
    }

    override fun onResume() {
        super.onResume()
        starShopTimer()
    }


}
