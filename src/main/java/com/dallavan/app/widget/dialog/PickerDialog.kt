/*
 * Builds a bottom popup that holds one or more wheel columns and reports their selections on
 * confirm. Builder collects the activity, callback and optional labels; build creates the window
 * and, if labels are set, adds one wheel. addPicker can add more wheels, each taking an equal
 * share of the row. show dims the activity window and the dismiss listener restores it, so every
 * dismissal undoes the dimming.
 */
package com.dallavan.app.widget.dialog

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.core.content.ContextCompat
import com.contrarywind.adapter.WheelAdapter
import com.contrarywind.view.WheelView
import com.dallavan.app.R
import kotlinx.android.synthetic.main.pop_picker.view.*

class PickerDialog(private val builder: Builder) : PopupWindow(builder.activity) {

    init {
        width = ViewGroup.LayoutParams.MATCH_PARENT
        // 258 dp is converted to pixels for this screen's density.
        height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 258f, builder.activity.resources.displayMetrics).toInt()
        contentView = builder.activity.layoutInflater.inflate(R.layout.pop_picker, null, false)
        contentView.btnConfirm.setOnClickListener {
            // With no callback, confirm only dismisses. Otherwise it walks groupPicker's children
            // in order and skips anything that is not a WheelView, so position i in both lists
            // belongs to the i-th wheel.
            builder.callback?.let {
                val indexs = ArrayList<Int>()
                val item = ArrayList<String>()
                for (i in 0 until contentView.groupPicker.childCount) {
                    val child = contentView.groupPicker.getChildAt(i)
                    if (child is WheelView) {
                        indexs.add(child.currentItem)
                        item.add(child.adapter.getItem(child.currentItem).toString())
                    }
                }
                it.onConfirm(indexs, item)
            }
            dismiss()
        }
        contentView.btnCancel.setOnClickListener { dismiss() }

        setFocusable(false)
        setOutsideTouchable(false)
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setOnDismissListener {
            setBackgroundAlpha(1f)
        }
    }

    // This changes the alpha of the whole activity window, not only the popup.
    private fun setBackgroundAlpha(bgAlpha: Float) {
        val lp = builder.activity.window.attributes
        lp.alpha = bgAlpha //0.0-1.0
        builder.activity.window.attributes = lp
    }

    fun show(view: View) {
        setBackgroundAlpha(0.4f)
        showAtLocation(view, Gravity.BOTTOM, 0, 0)
    }

    interface Callback {
        fun onConfirm(index: List<Int>, labels: List<String>)
    }

    // Holds a fixed list of labels; indexOf returns -1 for an unknown label, and getItem throws
    // for an index outside the list.
    class WheelPickerAdapter(private val labels: List<String>) : WheelAdapter<String> {

        override fun indexOf(o: String?): Int = labels.indexOf(o)

        override fun getItem(index: Int): String = labels[index]

        override fun getItemsCount(): Int = labels.size

    }

    fun addPicker(wheelAdapter: WheelAdapter<String>) {
        val wheelView = WheelView(builder.activity)
        wheelView.adapter = wheelAdapter
        wheelView.setTextColorCenter(ContextCompat.getColor(builder.activity, R.color.text_main_color))
        wheelView.setTextColorOut(ContextCompat.getColor(builder.activity, R.color.text_main_black))
        wheelView.setCyclic(false)
        wheelView.setAlphaGradient(true)
        val params = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT)
        params.weight = 1f
        contentView.groupPicker.addView(wheelView, params)


    }


    class Builder(
        val activity: Activity
    ) {

        var callback: Callback? = null

        var labels: List<String>? = null

        fun build(): PickerDialog {
            val dialog = PickerDialog(this)
            labels?.let { dialog.addPicker(WheelPickerAdapter(it)) }
            return dialog
        }
    }

}
