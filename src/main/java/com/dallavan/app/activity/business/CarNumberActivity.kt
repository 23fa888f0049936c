/*
 * Configures BaseBusinessActivity for a licence-plate replacement screen, with business code "13"
 * and the same three groups as the ownership-change screen.
 */
package com.dallavan.app.activity.business

import android.view.View
import android.widget.LinearLayout
import com.dallavan.app.R

class CarNumberActivity : BaseBusinessActivity() {

    override fun getActivityTitle(): String = "补办车牌"

    override fun getBusinessCode(): String = "13"

    /**
     * The returned array keeps this order: appointment time, city, vehicle address.
     */
    override fun getInputFieldGroup(): Array<View> {
        return arrayOf(
            findViewById<LinearLayout>(R.id.groupAppointTime),
            findViewById<LinearLayout>(R.id.groupCity),
            findViewById<LinearLayout>(R.id.groupCarAddress)
        )
    }
}
