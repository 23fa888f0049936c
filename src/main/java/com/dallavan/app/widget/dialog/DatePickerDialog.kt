/*
 * Shows a bottom date picker with year, month and day wheels and passes the chosen date to the
 * callback as a yyyy-MM-dd string. The year range is fixed once in init, and the year wheel's
 * index is always read as an offset from startYear. A change of year or month rebuilds the day
 * wheel through onYearMonthChange, so its length fits that month. Confirm turns the three indexes
 * back into a Calendar, formats it and dismisses.
 */
package com.dallavan.app.widget.dialog

import android.app.Activity
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.dallavan.app.R
import kotlinx.android.synthetic.main.pop_date_picker.view.*
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * 描述　:时间选择
 */
class DatePickerDialog(
    activity: Activity,
    yearCount: Int = 15,
    private val isPassDate: Boolean = true,
    private val isFuture: Boolean = false,
    private val callback: (String) -> Unit
) : BasePopWindow(activity, ViewGroup.LayoutParams.MATCH_PARENT, 258) {

    override fun getContentViewRes(): Int = R.layout.pop_date_picker

    init {
        val calendar = Calendar.getInstance()
        val currentYear = calendar[Calendar.YEAR]
        // isPassDate wins over isFuture. With yearCount 15, past gives current-15..current (16
        // years) and future gives current..current+15. Otherwise yearCount/2 rounds down to 7,
        // giving current-7..current+7 (15 years).
        val range = if (isPassDate) {
            Pair(currentYear - yearCount, currentYear)
        } else if (isFuture) {
            Pair(currentYear, currentYear + yearCount)
        } else {
            Pair(currentYear - (yearCount / 2), currentYear + (yearCount / 2))
        }
        val (startYear, _) = range

        //年
        val years = (range.first..range.second).map { it.toString() }
        val yearAdapter = PickerDialog.WheelPickerAdapter(years)
        rootView.wvYear.run {
            adapter = yearAdapter
            setTextColorCenter(ContextCompat.getColor(activity, R.color.text_main_color))
            setTextColorOut(ContextCompat.getColor(activity, R.color.text_main_black))
            setAlphaGradient(true)
            setCyclic(false)
            // A change of year or month can change the number of days, so each one rebuilds the
            // day wheel.
            setOnItemSelectedListener { _ ->
                onYearMonthChange(startYear)
            }
        }

        //月
        val months = (1..12).map { it.toString() }
        val monAdapter = PickerDialog.WheelPickerAdapter(months)
        rootView.wvMonth.run {
            adapter = monAdapter
            setTextColorCenter(ContextCompat.getColor(activity, R.color.text_main_color))
            setTextColorOut(ContextCompat.getColor(activity, R.color.text_main_black))
            setAlphaGradient(true)
            setCyclic(false)
            setOnItemSelectedListener { _ ->
                onYearMonthChange(startYear)
            }
        }

        //天
        rootView.wvDay.run {
            // This is built from whatever the wheels show at this point and is rebuilt at the end
            // of init, once the default year and month are selected.
            adapter = getDayAdapter(startYear)
            setTextColorCenter(ContextCompat.getColor(activity, R.color.text_main_color))
            setTextColorOut(ContextCompat.getColor(activity, R.color.text_main_black))
            setAlphaGradient(true)
            setCyclic(false)
        }

        //事件
        rootView.btnCancel.setOnClickListener { dismiss() }
        rootView.btnConfirm.setOnClickListener {
            val selectData = Calendar.getInstance()
            // The year index is added to startYear, the month index already matches Calendar's
            // zero-based MONTH, and day index 0 is day 1.
            selectData[Calendar.YEAR] = (startYear + rootView.wvYear.currentItem)
            selectData[Calendar.MONTH] = rootView.wvMonth.currentItem
            selectData[Calendar.DAY_OF_MONTH] = rootView.wvDay.currentItem + 1
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            val date = sdf.format(selectData.time)
            callback.invoke(date)
            dismiss()
        }

        //默认选中
        rootView.wvYear.currentItem = currentYear - startYear
        rootView.wvMonth.currentItem = calendar[Calendar.MONTH]
        onYearMonthChange(startYear)
    }

    /**
     * Month index 1 (February) becomes month 2, which Calendar reads as March; day 1 minus one day
     * gives 28 or 29 labels.
     */
    private fun getDayAdapter(startYear: Int): PickerDialog.WheelPickerAdapter {
        val year = startYear + contentView.wvYear.currentItem
        val month = contentView.wvMonth.currentItem + 1

        // first day of the following month, minus one day = last day of the selected month
        val calendar = Calendar.getInstance()
        calendar[Calendar.YEAR] = year
        calendar[Calendar.MONTH] = month
        calendar[Calendar.DAY_OF_MONTH] = 1

        calendar.add(Calendar.DAY_OF_MONTH, -1)

        val dayCount = calendar[Calendar.DAY_OF_MONTH]
        val days = (1..dayCount).map { it.toString() }
        return PickerDialog.WheelPickerAdapter(days)
    }

    /**
     * Index 30 (day 31) becomes 29 when the new month has 30 days; a smaller index is kept as it
     * is.
     */
    private fun onYearMonthChange(startYear: Int) {
        val wv = contentView.wvDay
        val selectIndex = wv.currentItem
        val adapter = getDayAdapter(startYear)
        wv.adapter = adapter
        wv.currentItem = minOf(selectIndex, adapter.itemsCount - 1)
    }

}
