/*
 * Gives each cell of a GridLayoutManager grid its spacing: outer columns get the full offset on
 * their outer edge and half on inner edges, so neighbouring halves add up to one full gap, and
 * only the last row gets a bottom margin.
 */
package com.dallavan.app.widget

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dallavan.app.R

class GridDecorator(private val itemOffset: Int): RecyclerView.ItemDecoration() {

    /**
     * Reads the spacing in pixels from the list_default_margin dimension, truncating any fraction.
     */
    constructor(context: Context) : this(context.resources.getDimension(R.dimen.list_default_margin).toInt())

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val layoutManager = parent.layoutManager as? GridLayoutManager ?: return
        val position = layoutManager.getPosition(view)
        val column = layoutManager.spanSizeLookup.getSpanIndex(position, layoutManager.spanCount)

        val leftOffset = if(column == 0) itemOffset else itemOffset / 2
        var rightOffset = if (column == layoutManager.spanCount - 1) itemOffset else itemOffset / 2

        // A later item with span index 0 means another row follows, so this cell gets no bottom
        // offset; e.g. with 3 spans and 7 items, item 4 sees item 6 start a row, while items 6 has
        // none after it and falls through to the bottom margin.
        for (i in position+1 until layoutManager.itemCount) {
            val tempSpan = layoutManager.spanSizeLookup.getSpanIndex(i, layoutManager.spanCount)
            if (tempSpan == 0) {
                outRect.set(leftOffset, itemOffset, rightOffset, 0)
                return
            }
        }
        outRect.set(leftOffset, itemOffset, rightOffset, itemOffset)
    }
}
