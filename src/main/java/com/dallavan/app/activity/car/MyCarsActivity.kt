/*
 * Lists the user's cars in a refreshable list and opens AddCarLicenseActivity to add a car or edit
 * one. BaseListActivity drives the loading. rvCars.refresh() leads to the request built in
 * getListParams, and responses that pass isRecyclerViewDataRequest go through convertToListData.
 * Their records then feed the CarAdapter from getAdapter. Adding and editing both start the other
 * screen with request code 16, and an OK result for that code reloads the list.
 */
package com.dallavan.app.activity.car

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.prirara.BaseListResult
import com.prirara.BaseResult
import com.prirara.callback.HttpRequestCallback
import com.prirara.param.BaseHttpParam
import com.dallavan.app.R
import com.dallavan.app.activity.base.BaseListActivity
import com.dallavan.app.activity.car.new_.AddCarLicenseActivity
import com.dallavan.app.adapter.base.BaseAdapter
import com.dallavan.app.net.HttpConfig.RequestCode
import com.dallavan.app.net.HttpUrlService
import com.dallavan.app.net.bean.CarInfo
import io.reactivex.Observable
import kotlin.jvm.JvmStatic
import kotlinx.android.synthetic.main.activity_my_car.*
import retrofit2.Retrofit

class MyCarsActivity : BaseListActivity<CarInfo>() {
    override fun initView() {
        super.initView()
        initTitle("我的车辆")
        // Request code 16 is the value onActivityResult checks, so changing it here means changing
        // it there as well.
        btnAddCar.setOnClickListener { AddCarLicenseActivity.open(this@MyCarsActivity,16) }
        initRefreshRecyclerView(rvCars)
        rvCars.refresh()
    }

    override fun getAdapter(): BaseAdapter<CarInfo, *> {
        return CarAdapter(this, object : BaseAdapter.ItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // The position counts one row ahead of the data, so position 1 maps to the first
                // car. A null item opens nothing.
                val car = adapter.getItem(position - 1)
                car?.let {
                    AddCarLicenseActivity.open(this@MyCarsActivity,16,car)
                }
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_car
    }

    override fun isRecyclerViewDataRequest(requestCode: Int): Boolean {
        // Only responses to the request built in getListParams are treated as list data.
        return requestCode == RequestCode.CODE_MY_CAR
    }

    override fun getListParams(): BaseHttpParam? {
        return getHttpParams(RequestCode.CODE_MY_CAR, false, object : HttpRequestCallback {
            override fun getObservable(retrofit: Retrofit, param: Bundle): Observable<BaseResult<BaseListResult<CarInfo>>> {
                val service = retrofit.create(HttpUrlService::class.java)
                // The keyword is the search box text, or null when etKeyword or its text is null.
                return service.getMyCars(etKeyword?.text?.toString())
            }
        })
    }

    override fun convertToListData(data: Any?, requestCode: Int): List<CarInfo>? {
        // If data is null or any other type, this gives null instead of throwing.
        val result = data as? BaseListResult<CarInfo>
        return result?.records
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results and other request codes leave the list as it is.
        if(requestCode==16&&resultCode== Activity.RESULT_OK){
            rvCars.refresh()
        }
    }

    companion object {
        @JvmStatic
        fun open(context: Context) {
            context.startActivity(Intent(context, MyCarsActivity::class.java))
        }
    }
}
