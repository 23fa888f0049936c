/*
 * Configures BaseBusinessActivity for a driving-licence renewal screen, with business code "9" and
 * two groups: appointment time and vehicle address.
 */
package com.dallavan.app.activity.business

import android.view.View
import android.widget.LinearLayout
import com.dallavan.app.R

class ChangeLicenseActivity : BaseBusinessActivity() {

    override fun getActivityTitle(): String = "驾驶证换证"

    override fun getBusinessCode(): String = "9"

    /**
     * The ids are the same as on the vehicle-licence reissue screen.
     */
    override fun getInputFieldGroup(): Array<View> {
        return arrayOf(
            findViewById<LinearLayout>(R.id.groupAppointTime),
            findViewById<LinearLayout>(R.id.groupCarAddress)
        )
    }
}
