/*
 * Holds one category entry: its container layout, icon view, text view and code string.
 */
package com.dallavan.app.activity.main.fragment

import android.widget.LinearLayout
import android.widget.TextView

import com.dallavan.app.widget.IconFontView

data class CategoryGroupHolder(var wrap: LinearLayout, var icon: IconFontView, var txt: TextView, var code: String) {
}
