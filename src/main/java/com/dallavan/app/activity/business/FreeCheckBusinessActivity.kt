/*
 * Configures BaseBusinessActivity for a six-year inspection-exemption screen, with business code
 * "5" and two groups: vehicle address and a delivery switch.
 */
package com.dallavan.app.activity.business

import android.view.View
import android.widget.LinearLayout
import com.dallavan.app.R

class FreeCheckBusinessActivity : BaseBusinessActivity() {

    override fun getActivityTitle(): String = "六年免检"

    override fun getBusinessCode(): String = "5"

    /**
     * Of these screens, only this one returns the delivery-switch group.
     */
    override fun getInputFieldGroup(): Array<View> {
        return arrayOf(
            findViewById<LinearLayout>(R.id.groupCarAddress),
            findViewById<LinearLayout>(R.id.groupDeliverSwitch)
        )
    }
}
