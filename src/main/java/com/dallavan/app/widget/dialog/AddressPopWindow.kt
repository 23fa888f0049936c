/*
 * Shows a picker of three cascading wheels (province, city, county) fed from
 * AddressUtils.provinceList and reports the chosen address and code through the callback. Each
 * entry's next list holds the level below it; a province change rebuilds the city wheel and then
 * calls onCityChange, which rebuilds the county wheel. Confirm walks the same tree using each
 * wheel's currentItem. The layout comes from getContentViewRes, which the base class calls while
 * constructing, before this init block runs.
 */
package com.dallavan.app.widget.dialog

import android.app.Activity
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.contrarywind.view.WheelView
import com.dallavan.app.R
import com.dallavan.app.utils.AddressBean
import com.dallavan.app.utils.AddressUtils
import com.dallavan.app.widget.dialog.PickerDialog.WheelPickerAdapter

/**
 * The height of 258 goes to the base constructor's Int overload, so it is read as dp; the width
 * fills the parent.
 */
class AddressPopWindow(
    activity: Activity,
    private val callback: (String, String) -> Unit
) : BasePopWindow(activity, ViewGroup.LayoutParams.MATCH_PARENT, 258) {

    init {

        // 省
        val provinceList = AddressUtils.provinceList
        val provinceAdapter = WheelPickerAdapter(provinceList.map { it.name })
        rootView.findViewById<WheelView>(R.id.wvProvince).apply {
            adapter = provinceAdapter
            setTextColorCenter(ContextCompat.getColor(activity, R.color.text_main_color))
            setTextColorOut(ContextCompat.getColor(activity, R.color.text_main_black))
            setAlphaGradient(true)
            setCyclic(false)
            setOnItemSelectedListener { onProvinceChange() }
        }
        // 市
        rootView.findViewById<WheelView>(R.id.wvCity).apply {
            adapter = WheelPickerAdapter(emptyList())
            setTextColorCenter(ContextCompat.getColor(activity, R.color.text_main_color))
            setTextColorOut(ContextCompat.getColor(activity, R.color.text_main_black))
            setAlphaGradient(true)
            setCyclic(false)
            setOnItemSelectedListener { onCityChange() }
        }
        // 区/县
        rootView.findViewById<WheelView>(R.id.wvCounty).apply {
            adapter = WheelPickerAdapter(emptyList())
            setTextColorCenter(ContextCompat.getColor(activity, R.color.text_main_color))
            setTextColorOut(ContextCompat.getColor(activity, R.color.text_main_black))
            setAlphaGradient(true)
            setCyclic(false)
        }

        rootView.findViewById<TextView>(R.id.btnCancel).setOnClickListener {
            dismiss()
        }

        rootView.findViewById<TextView>(R.id.btnConfirm).setOnClickListener {
            // 返回数据
            var address = ""
            var code = ""
            // Concatenates names without separators and keeps the code of the deepest level found,
            // e.g. province A, city B, county C yield "ABC" and C's code; a missing level stops
            // the walk there, and if no province matches both strings stay empty.
            AddressUtils.provinceList.getOrNull(
                rootView.findViewById<WheelView>(R.id.wvProvince).currentItem
            )?.apply {
                address += name
                code = this.code.toString()
                next?.getOrNull(
                    rootView.findViewById<WheelView>(R.id.wvCity).currentItem
                )?.apply {
                    address += name
                    code = this.code.toString()
                    next?.getOrNull(
                        rootView.findViewById<WheelView>(R.id.wvCounty).currentItem
                    )?.apply {
                        address += name
                        code = this.code.toString()
                    }
                }
            }
            callback.invoke(address, code)
            dismiss()
        }

        // 初始化第一分组信息
        rootView.findViewById<WheelView>(R.id.wvProvince).currentItem = 0
        onProvinceChange()
    }

    private fun onProvinceChange() {
        var cityNames: List<String> = emptyList()
        val cityList = AddressUtils.provinceList.getOrNull(
            rootView.findViewById<WheelView>(R.id.wvProvince).currentItem
        )?.next
        if (cityList != null) {
            cityNames = cityList.map { it.name }
        }
        rootView.findViewById<WheelView>(R.id.wvCity).apply {
            adapter = WheelPickerAdapter(cityNames)
            // 刷新第二组数据
            if (cityNames.isNotEmpty()) {
                currentItem = 0
            }
            onCityChange()
        }
    }

    private fun onCityChange() {
        var countyNames: List<String> = emptyList()
        // An empty or missing county list leaves the county wheel empty.
        AddressUtils.provinceList.getOrNull(
            rootView.findViewById<WheelView>(R.id.wvProvince).currentItem
        )?.next?.getOrNull(
            rootView.findViewById<WheelView>(R.id.wvCity).currentItem
        )?.next?.apply { countyNames = map { it.name } }
        rootView.findViewById<WheelView>(R.id.wvCounty).apply {
            adapter = WheelPickerAdapter(countyNames)
            if (countyNames.isNotEmpty()) {
                currentItem = 0
            }
        }
    }

    override fun getContentViewRes(): Int {
        return R.layout.pop_address_picker
    }
}
