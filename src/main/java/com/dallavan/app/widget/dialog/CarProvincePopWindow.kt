/*
 * Lays out one-character province labels for car plates in a FlowLayout and returns the tapped
 * label's text through the callback before closing. The popup spans the screen width; the height
 * of -1 is not positive, so the base class keeps WRAP_CONTENT. Labels from enableProvince come
 * first in dark text, then those from disableProvince in red.
 */
package com.dallavan.app.widget.dialog

import android.app.Activity
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dallavan.app.R
import com.nex3z.flowlayout.FlowLayout

/**
 * 车牌省弹框
 */
class CarProvincePopWindow(activity: Activity, private val callback: (province: String) -> Unit) :
    BasePopWindow(activity, 1f, -1f), View.OnClickListener {

    /**
     * 可用的省简称
     */
    private val enableProvince = listOf(
        "湘", "津", "鄂", "沪", "粤", "琼", "冀", "川", "贵", "辽",
        "吉", "陕", "苏", "浙", "皖", "闽", "赣", "鲁", "宁", "豫",
    )

    /**
     * 不可用的省简称
     */
    private val disableProvince = listOf(
        "渝", "青", "京", "蒙", "新", "云", "甘", "桂", "黑", "藏", "晋"
    )

    /**
     * Each label is a 32 dp square with 6 dp top and start margins, converted to pixels once and
     * reused for every label.
     */
    init {
        val itemSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            32f,
            activity.resources.displayMetrics
        ).toInt()
        val itemMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            6f,
            activity.resources.displayMetrics
        ).toInt()
        val itemParams = ViewGroup.MarginLayoutParams(itemSize, itemSize).apply {
            topMargin = itemMargin
            marginStart = itemMargin
        }
        enableProvince.forEach {
            rootView.findViewById<FlowLayout>(R.id.flProvince).addView(createProvinceLabel(it, false), itemParams)
        }
        disableProvince.forEach {
            rootView.findViewById<FlowLayout>(R.id.flProvince).addView(createProvinceLabel(it, true), itemParams)
        }
    }

    /**
     * isRedText only picks the text color; background, size and click handling are the same for
     * both lists.
     */
    private fun createProvinceLabel(province: String, isRedText: Boolean): TextView {
        return TextView(activity).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            text = province
            setTextColor(ContextCompat.getColor(activity,
                if (isRedText) R.color.text_red else R.color.text_main_black)
            )
            background = ContextCompat.getDrawable(activity, R.drawable.shape_corner_6_white)
            gravity = Gravity.CENTER
            setOnClickListener(this@CarProvincePopWindow)
        }
    }

    /**
     * Every label gets this listener, so a tap on a red label also reaches the callback; the popup
     * closes on any click.
     */
    override fun onClick(view: View) {
        (view as? TextView)?.apply {
            text?.apply { callback.invoke(this.toString()) }
        }
        dismiss()
    }

    override fun getContentViewRes(): Int {
        return R.layout.pop_car_province
    }
}
