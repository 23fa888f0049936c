/*
 * A popup that shows the drawable imageRes in its image view. The image is set once, during
 * construction.
 */
package com.dallavan.app.widget.dialog

import android.app.Activity
import android.widget.ImageView

import com.dallavan.app.R

class ShowImageDialog(activity: Activity, imageRes: Int) : BasePopWindow(activity, 0.8f, -1f) {
    override fun getContentViewRes(): Int = R.layout.pop_show_image

    init {
        rootView.findViewById<ImageView>(R.id.ivPic).setImageResource(imageRes)
    }
}
