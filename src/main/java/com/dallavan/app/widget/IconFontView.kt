/*
 * A text view that swaps its typeface for the iconfont.ttf asset, so its characters render as
 * glyphs from that font.
 */
package com.dallavan.app.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class IconFontView : AppCompatTextView {

    constructor(context: Context) : super(context) {
        Init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        Init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        Init(context)
    }

    /**
     * Each constructor calls this, so views built in code or inflated from XML get the font; a new
     * Typeface is created from the asset on every call.
     */
    fun Init(context: Context) {
        typeface = Typeface.createFromAsset(context.assets, "iconfont.ttf")
    }

}
