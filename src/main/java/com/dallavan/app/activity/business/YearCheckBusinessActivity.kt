/*
 * Sets up the shared business screen for business code "4" with its own title. Like the other
 * subclasses, it hands the base class the appointment time, city and car address groups as input
 * fields.
 */
package com.dallavan.app.activity.business

import android.view.View
import android.widget.LinearLayout

import com.dallavan.app.R

/**
 * 上线年检
 */
class YearCheckBusinessActivity : BaseBusinessActivity() {
    override fun getInputFieldGroup(): Array<View> {
        return arrayOf<View>(
            findViewById<LinearLayout>(R.id.groupAppointTime),
            findViewById<LinearLayout>(R.id.groupCity),
            findViewById<LinearLayout>(R.id.groupCarAddress)
        )
    }

    override fun getActivityTitle(): String {
        return "上线年检"
    }

    override fun getBusinessCode(): String {
        return "4"
    }
}
