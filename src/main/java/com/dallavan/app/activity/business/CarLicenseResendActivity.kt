/*
 * Configures BaseBusinessActivity for a vehicle-licence reissue screen, with business code "12"
 * and two groups: appointment time and vehicle address.
 */
package com.dallavan.app.activity.business

import android.view.View
import android.widget.LinearLayout
import com.dallavan.app.R

class CarLicenseResendActivity : BaseBusinessActivity() {

    override fun getActivityTitle(): String = "行驶证补证"

    /**
     * The code is returned as text, not a number.
     */
    override fun getBusinessCode(): String = "12"

    override fun getInputFieldGroup(): Array<View> {
        return arrayOf(
            findViewById<LinearLayout>(R.id.groupAppointTime),
            findViewById<LinearLayout>(R.id.groupCarAddress)
        )
    }
}
