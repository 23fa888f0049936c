/*
 * Shows the user's car licenses in a refreshable list driven by BaseListFragment, with keyword
 * search, add, edit, delete and a jump to each car's violation records. The base class builds the
 * CODE_MY_CAR request from getListParams, which reads the keyword box at request time. It turns
 * the response into rows through convertToListData, while isRecyclerViewDataRequest keeps the
 * delete response out of the list. Every change ends in rvCars.refresh(): a successful delete, a
 * RESULT_OK return from the add/edit screen under request code 16, a search tap, or clearing the
 * keyword.
 */
package com.dallavan.app.activity.car

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.StringUtils
import com.prirara.BaseListResult
import com.prirara.callback.HttpRequestCallback
import com.prirara.param.BaseHttpParam
import com.dallavan.app.R
import com.dallavan.app.activity.car.illegal.CarIllegalRecordActivity
import com.dallavan.app.activity.car.new_.AddCarLicenseActivity
import com.dallavan.app.adapter.base.BaseAdapter
import com.dallavan.app.fragment.base.BaseListFragment
import com.dallavan.app.net.HttpConfig.RequestCode
import com.dallavan.app.net.HttpUrlService
import com.dallavan.app.net.bean.CarInfo
import com.dallavan.app.widget.dialog.ConfirmDialog
import kotlinx.android.synthetic.main.fragment_my_car.*

class MyCarsFragment : BaseListFragment<CarInfo>() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_my_car
    }

    override fun initView() {
        // The add button opens AddCarLicenseActivity with no car and request code 16, the same
        // code onActivityResult checks before refreshing.
        initTitle(getString(R.string.app_name),R.mipmap.ic_btn_add,View.OnClickListener {
            AddCarLicenseActivity.open(this,16)
        })
        initRefreshRecyclerView(rvCars, true, true, LinearLayoutManager(requireContext()), null)
        rvCars.refresh()

        etKeyword.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Typing does not search; only emptying the box refreshes, and since getListParams
                // then sends the empty text, the unfiltered list comes back.
                if (StringUtils.isEmpty(s)) {
                    rvCars?.refresh()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })


        // An explicit search sends whatever keyword is in the box at that moment.
        btnSearch.setOnClickListener {
            rvCars?.refresh()
        }

    }

    override fun getAdapter(): BaseAdapter<CarInfo, *> {
        // The three lambdas are passed in order: open the car's violation records by id, edit the
        // car under request code 16, and ask before deleting it.
        return CarIllegalAdapter(requireContext(), {
            CarIllegalRecordActivity.open(requireContext(),it.id)
        }, {
            AddCarLicenseActivity.open(this,16,it)
        }, {
            // Nothing is deleted until the user confirms; only onConfirm sends the request.
            ConfirmDialog(requireActivity(), "确定删除该行驶证吗？", object : ConfirmDialog.OnConfirmListener() {
                override fun onConfirm() {
                    deleteLicense(it.id)
                }
            }, true).show(rvCars)
        })
    }


    // The answer arrives in onRequestSuccess under CODE_DELETE_CAR_LICENSE, which shows a toast
    // and refreshes the list.
    fun deleteLicense(id: String) {
        request(RequestCode.CODE_DELETE_CAR_LICENSE, true,
            HttpRequestCallback { retrofit, _ ->
                retrofit.create(HttpUrlService::class.java).deleteCarLicense(id)
            }
        )
    }

    // Only the delete result is handled here; every other request code goes to the base class.
    override fun onRequestSuccess(data: Any?, requestCode: Int, extraInfo: Bundle?) {
        when (requestCode) {
            RequestCode.CODE_DELETE_CAR_LICENSE -> {
                showToast("删除成功!")
                rvCars.refresh()
            }
            else -> super.onRequestSuccess(data, requestCode, extraInfo)
        }
    }


    override fun isRecyclerViewDataRequest(requestCode: Int): Boolean {
        // Only the list request feeds the list, so the delete response is never treated as list
        // data.
        return requestCode == RequestCode.CODE_MY_CAR
    }

    // If etKeyword is unavailable, the safe calls pass null as the keyword instead of throwing.
    override fun getListParams(): BaseHttpParam {
        return getHttpParams(RequestCode.CODE_MY_CAR, false, HttpRequestCallback { retrofit, _ ->
            retrofit.create(HttpUrlService::class.java).getMyCars(etKeyword?.text?.toString())
        })
    }

    override fun convertToListData(data: Any?, requestCode: Int): MutableList<CarInfo>? {
        // The generic cast is unchecked at runtime, so any response that is not a BaseListResult
        // yields null rather than a list.
        return (data as? BaseListResult<CarInfo>)?.records
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both the add and the edit flows use code 16, so saving either one refreshes the list; a
        // cancelled screen does not.
        if (requestCode == 16 && resultCode == Activity.RESULT_OK) {
            rvCars.refresh()
        }
    }
}
