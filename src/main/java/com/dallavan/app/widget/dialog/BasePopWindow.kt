/*
 * Supplies popup windows built from a subclass layout, sized in dp, as a fraction of the screen,
 * or by default at full width and content height, and dims the host activity while shown. The init
 * block inflates getContentViewRes before any subclass init runs, so subclasses can use rootView
 * in theirs. show lowers the activity window alpha to 0.4 and the dismiss listener sets it back to
 * 1.
 */
package com.dallavan.app.widget.dialog

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow

abstract class BasePopWindow(protected val activity: Activity): PopupWindow() {

    private var popWidth = ViewGroup.LayoutParams.MATCH_PARENT
    private var popHeight = ViewGroup.LayoutParams.WRAP_CONTENT

    protected val rootView: View

    abstract fun getContentViewRes(): Int

    init {
        width = popWidth
        height = popHeight
        // Runs while the base class is constructing, before any subclass property is initialized;
        // the implementations shown return a layout constant.
        rootView = activity.layoutInflater.inflate(getContentViewRes(), null, false)
        contentView = rootView
        isFocusable = true
        isOutsideTouchable = false
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        //设置外部颜色及透明度
        setOnDismissListener {
            // 弹窗消失时，恢复背景透明度
            setBackgroundAlpha(1f)
        }
    }

    /**
     * @param widthPercentage 占窗口百分比
     * @param heightPercentage 占窗口百分比
     */
    constructor(activity: Activity, widthPercentage: Float, heightPercentage: Float) : this(activity) {
        val point = Point()
        val windowManager = activity.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.defaultDisplay.getSize(point)
        // A value of zero or less keeps the default for that side; e.g. 0.8 on a 1080-pixel-wide
        // display gives 864 pixels.
        if (widthPercentage > 0) {
            popWidth = (point.x * widthPercentage).toInt()
        }
        if (heightPercentage > 0) {
            popHeight = (point.y * heightPercentage).toInt()
        }
        width = popWidth
        height = popHeight
    }

    /**
     * @param widthInDP 宽度(dp)
     * @param heightInDp 高度(dp)
     */
    constructor(activity: Activity, widthInDP: Int, heightInDp: Int) : this(activity) {
        // Values of zero or less keep the defaults; otherwise dp become pixels, e.g. 258 dp at
        // density 3 give 774.
        if (widthInDP > 0) {
            popWidth = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                widthInDP.toFloat(),
                activity.resources.displayMetrics
            ).toInt()
        }
        if (heightInDp > 0) {
            popHeight = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                heightInDp.toFloat(),
                activity.resources.displayMetrics
            ).toInt()
        }
        width = popWidth
        height = popHeight
    }

    //设置添加屏幕的背景透明度
    private fun setBackgroundAlpha(bgALpha :Float) {
        val window = activity.window
        val params = window.attributes
        params.alpha = bgALpha
        window.attributes = params
    }

    fun show(view: View, gravity: Int) {
        setBackgroundAlpha(0.4f)
        showAtLocation(view, gravity, 0, 0)
    }
}
