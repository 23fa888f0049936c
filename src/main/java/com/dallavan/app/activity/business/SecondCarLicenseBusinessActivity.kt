/*
 * Sets up the shared business screen for business code "6" with its own title. It also gives the
 * base class the appointment time, city and car address groups as its input fields.
 */
package com.dallavan.app.activity.business

import android.view.View
import android.widget.LinearLayout

import com.dallavan.app.R

class SecondCarLicenseBusinessActivity : BaseBusinessActivity() {

    override fun getInputFieldGroup(): Array<View> {
        return arrayOf<View>(
            findViewById<LinearLayout>(R.id.groupAppointTime),
            findViewById<LinearLayout>(R.id.groupCity),
            findViewById<LinearLayout>(R.id.groupCarAddress)
        )
    }

    override fun getActivityTitle(): String {
        return "二手车上牌"
    }

    override fun getBusinessCode(): String {
        return "6"
    }
}
