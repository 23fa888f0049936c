/*
 * Configures BaseBusinessActivity for a vehicle file-transfer and ownership-change screen, with
 * business code "7" and three groups: appointment time, city and vehicle address.
 */
package com.dallavan.app.activity.business

import android.view.View
import android.widget.LinearLayout
import com.dallavan.app.R

class CarChangeBusinessActivity : BaseBusinessActivity() {

    override fun getActivityTitle(): String = "车辆提档过户"

    override fun getBusinessCode(): String = "7"

    /**
     * Each group is looked up by id on every call, so a layout holding these ids must already be
     * set.
     */
    override fun getInputFieldGroup(): Array<View> {
        return arrayOf(
            findViewById<LinearLayout>(R.id.groupAppointTime),
            findViewById<LinearLayout>(R.id.groupCity),
            findViewById<LinearLayout>(R.id.groupCarAddress)
        )
    }
}
