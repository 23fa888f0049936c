/*
 * Two named states, hover and normal, each paired with a hex color string.
 */
package com.dallavan.app.activity.main.fragment

enum class CategoryColor(val color: String) {
    hover("#3586FF"), normal("#333333")
}
