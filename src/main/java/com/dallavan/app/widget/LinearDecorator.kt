/*
 * Spaces items of a LinearLayoutManager list along its scroll axis only: the first item gets a
 * full leading offset, the last a full trailing one, and every other edge half, so adjacent halves
 * form one full gap.
 */
package com.dallavan.app.widget

import android.content.Context
import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dallavan.app.R

/**
 * 创建横向或纵向LinearLayout Item之间的间隔
 */
class LinearDecorator(private val itemOffset: Int) : RecyclerView.ItemDecoration() {

    constructor(context: Context) : this(context.resources.getDimension(R.dimen.list_default_margin).toInt())

    /**
     * Converts dp to pixels with the display density, e.g. 8 dp at density 2.75 gives 22.0,
     * truncated to 22.
     */
    constructor(context: Context, offsetInDP: Float) : this(
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            offsetInDP,
            context.resources.displayMetrics
        ).toInt()
    )

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val layoutManager = parent.layoutManager as? LinearLayoutManager ?: return
        val position = layoutManager.getPosition(view)

        val leftOffset: Int
        val rightOffset: Int
        // Position 0 is checked first, so a single-item list gets a full leading and only a half
        // trailing offset.
        if (position == 0) {
            leftOffset = itemOffset
            rightOffset = itemOffset / 2
        } else if (position == layoutManager.itemCount - 1) {
            leftOffset = itemOffset / 2
            rightOffset = itemOffset
        } else {
            leftOffset = itemOffset / 2
            rightOffset = itemOffset / 2
        }
        if (layoutManager.orientation == RecyclerView.HORIZONTAL) {
            outRect.set(leftOffset, 0, rightOffset, 0)
        } else {
            // In a vertical list the leading and trailing values become top and bottom, leaving
            // the sides at zero.
            outRect.set(0, leftOffset, 0, rightOffset)
        }

    }
}
