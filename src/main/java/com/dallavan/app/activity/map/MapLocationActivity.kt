/*
 * A map screen that locates the device with the Baidu location client, lists places for the user
 * to pick from, and posts the picked place back over EventBus. initView requests location
 * permission with code 17, and onPermissionRequestCallBack starts the repeating location client
 * once it is granted. The first fix centres the map, stores the city and fills the list with
 * nearby places. Later keyword searches in that city replace the list through the PoiSearch
 * listener. Tapping an entry sets target and its marker, and saving posts target as LocationInfo
 * and closes the screen.
 */
package com.dallavan.app.activity.map

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText

import androidx.recyclerview.widget.LinearLayoutManager

import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.MyLocationData
import com.baidu.mapapi.map.Overlay
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener
import com.baidu.mapapi.search.poi.PoiCitySearchOption
import com.baidu.mapapi.search.poi.PoiDetailResult
import com.baidu.mapapi.search.poi.PoiDetailSearchResult
import com.baidu.mapapi.search.poi.PoiIndoorResult
import com.baidu.mapapi.search.poi.PoiResult
import com.baidu.mapapi.search.poi.PoiSearch
import com.dallavan.app.R
import com.dallavan.app.activity.base.BaseActivity
import com.dallavan.app.utils.EventMessage
import com.dallavan.app.widget.LinearDecorator

import kotlinx.android.synthetic.main.activity_map_location.*

import org.greenrobot.eventbus.EventBus

class MapLocationActivity : BaseActivity() {

    /**
     * Payload posted on save, holding only plain doubles and the address text, so receivers need
     * no Baidu map types.
     */
    data class LocationInfo(
        val latitude: Double,
        val longitude: Double,
        val address: String
    )

    private val bMap: BaiduMap by lazy { mapView.map }
    /**
     * Each overlay is kept so the previous one can be removed before a new one is added, leaving
     * at most one device marker and one target marker on the map.
     */
    private var locationMarker: Overlay? = null
    private var marker: Overlay? = null

    internal var currentCity: String? = null
    /**
     * Becomes true after the first fix. Later fixes arrive every 5 s and only move the device
     * marker, so they never recentre the map or replace the list the user is working with.
     */
    internal var hasToTargetLocation = false
    /**
     * Stays null until the user taps a list entry, and saving is refused while it is null.
     */
    internal var target: POIAdapter.LocationInfo? = null

    private val adapter: POIAdapter by lazy {
        // Row click handler: stores the entry as the target, moves the target marker and centres
        // the map on it.
        POIAdapter(this) {
            target = it
            addMarker(it.latLng)
            bMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(MapStatus.Builder().target(it.latLng).build()))
        }
    }

    private val locationCallback: BDAbstractLocationListener by lazy {
        object : BDAbstractLocationListener() {
            override fun onReceiveLocation(location: BDLocation?) {
                // Null fixes are ignored entirely, so currentCity and the markers keep their last
                // values.
                location ?: return
                val locData = MyLocationData.Builder()
                    .accuracy(location.radius)
                    .direction(location.direction)
                    .latitude(location.latitude)
                    .longitude(location.longitude)
                    .build()
                mapView.map.setMyLocationData(locData)
                currentCity = location.city
                val latLng = LatLng(location.latitude, location.longitude)
                addLocationMarker(latLng)
                if (!hasToTargetLocation) {
                    bMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(MapStatus.Builder().target(latLng).build()))
                    // Every nearby entry is given the device's own fix coordinates, paired with
                    // that place's name and address, so picking one places the target at the
                    // device position.
                    adapter.setEntities(location.poiList?.map { POIAdapter.LocationInfo(latLng, it.name, it.addr) })
                    hasToTargetLocation = true
                }
            }

            override fun onLocDiagnosticMessage(locType: Int, diagnosticType: Int, diagnosticMessage: String?) {
                Log.i("location", "message -> ${diagnosticMessage}")
            }
        }
    }
    /**
     * Created on first access; the 5000 ms scan span makes fixes repeat, and the address and
     * place-list options supply currentCity and the first list.
     */
    private val locationClient: LocationClient by lazy {
        LocationClient(applicationContext).apply {
            locOption = LocationClientOption().apply {
                setScanSpan(5 * 1000)
                setIsNeedLocationPoiList(true)
                setIsNeedAddress(true)
                setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy)
            }
            registerLocationListener(locationCallback)
        }
    }
    /**
     * A result replaces the list, and each entry here carries the place's own location. The detail
     * and indoor callbacks only log.
     */
    private val poiSearch: PoiSearch by lazy {
        PoiSearch.newInstance().apply {
            setOnGetPoiSearchResultListener(object : OnGetPoiSearchResultListener {
                override fun onGetPoiResult(poiResult: PoiResult) {
                    Log.i("PoiSearch", "onGetPoiResult")
                    adapter.setEntities(poiResult.allPoi?.map { POIAdapter.LocationInfo(it.location, it.name, it.address) })
                }

                override fun onGetPoiDetailResult(result: PoiDetailResult?) {
                    Log.i("PoiSearch", "onGetPoiDetailResult")
                }

                override fun onGetPoiDetailResult(poiDetailSearchResult: PoiDetailSearchResult) {
                    Log.i("PoiSearch", "PoiDetailSearchResult")
                }

                override fun onGetPoiIndoorResult(poiIndoorResult: PoiIndoorResult) {
                    Log.i("PoiSearch", "onGetPoiIndoorResult")
                }
            })
        }
    }

    override fun initView() {
        super.initView()
        // Save posts the target with code 10 and finishes; with no target it shows a toast and the
        // screen stays open.
        initTitle("商家地址", "保存", View.OnClickListener {
            target?.apply { //保存地址
                EventBus.getDefault().post(
                    EventMessage(LocationInfo(latLng.latitude, latLng.longitude, address), 10)
                )
                finish()
            } ?: showToast("请选择地址")
        })
        initMap()
        initRecyclerView()
        // Permission is requested only when the GPS provider is on. Otherwise the client never
        // starts, currentCity stays null and every search is refused.
        if (isLocationEnable()) {
            requestPermission(
                17,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        } else {
            showToast("请开启位置信息，以获取详细地址")
        }
        // A search runs only for non-empty text and only after a fix has supplied a city.
        initEnterListener(etAddress) {
            when {
                it.isEmpty() -> showToast("请输入检索关键词")
                currentCity.isNullOrEmpty() -> showToast("正在定位中，请稍后重试。")
                else -> searchPOI(it)
            }
        }
    }

    /**
     * Only the GPS provider is checked, so a device that has network location alone counts as
     * disabled.
     */
    private fun isLocationEnable(): Boolean =
        (getSystemService(Context.LOCATION_SERVICE) as LocationManager).isProviderEnabled(
            LocationManager.GPS_PROVIDER
        )

    private fun initRecyclerView() {
        rvInterest.layoutManager = LinearLayoutManager(this)
        rvInterest.adapter = adapter
        rvInterest.addItemDecoration(LinearDecorator(this))
    }

    /**
     * Zoom 19 is set before any fix arrives; the later status updates only set a target point.
     */
    private fun initMap() {
        bMap.setMapStatus(
            MapStatusUpdateFactory.newMapStatus(
                MapStatus.Builder().zoom(19F).build()
            )
        )
        bMap.uiSettings.isRotateGesturesEnabled = false
    }

    internal fun addMarker(latLng: LatLng) {
        marker?.remove()
        marker = bMap.addOverlay(
            MarkerOptions()
                .position(latLng)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_location))
        )
    }

    internal fun addLocationMarker(latLng: LatLng) {
        locationMarker?.remove()
        locationMarker = bMap.addOverlay(
            MarkerOptions()
                .position(latLng)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_geo))
        )
    }

    private fun searchPOI(keyword: String) {
        // The list is cleared before the asynchronous search so stale entries are not shown while
        // waiting; only the first result page (0) is requested.
        adapter.setEntities(null)
        hideSoftInput(etAddress)
        poiSearch.searchInCity(PoiCitySearchOption().city(currentCity).keyword(keyword).pageNum(0))

    }

    /**
     * 设置软键盘监听回车按钮
     */
    private fun initEnterListener(editText: EditText, doAfter: (String) -> Unit) {
        // Returning true consumes every editor action, while only search and send run the
        // callback.
        editText.setOnEditorActionListener { textView, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_SEND) {
                doAfter(textView.text.toString())
            }
            return@setOnEditorActionListener true
        }
    }

    override fun onPermissionRequestCallBack(requestCode: Int, hasPermission: Boolean) {
        // 17 matches the request code sent in initView; other codes go only to the superclass.
        if (requestCode == 17) {
            if (hasPermission) {
                locationClient.start()
            } else {
                showToast("请开启定位权限!")
            }
        }
        super.onPermissionRequestCallBack(requestCode, hasPermission)
    }

    override fun onDestroy() {
        // Touching the lazy locationClient here creates it if permission was never granted, and
        // stopping it is then a no-op on a client that never started.
        locationClient.unRegisterLocationListener(locationCallback)
        locationClient.stop()
        poiSearch.destroy()
        super.onDestroy()
    }

    override fun getLayoutId(): Int = R.layout.activity_map_location

    companion object {
        @JvmStatic
        fun open(context: Context) {
            // Starts the screen with no extras; the chosen place comes back through EventBus, not
            // as an activity result.
            context.startActivity(Intent(context, MapLocationActivity::class.java))
        }
    }
}
