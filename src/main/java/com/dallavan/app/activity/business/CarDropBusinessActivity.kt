/*
 * Configures BaseBusinessActivity for a vehicle-scrapping screen, with business code "14" and two
 * groups: vehicle address and photo.
 */
package com.dallavan.app.activity.business

import android.view.View
import android.widget.LinearLayout
import com.dallavan.app.R

class CarDropBusinessActivity : BaseBusinessActivity() {

    override fun getActivityTitle(): String = "汽车报废"

    override fun getBusinessCode(): String = "14"

    /**
     * This screen, unlike most here, returns no appointment-time group.
     */
    override fun getInputFieldGroup(): Array<View> {
        return arrayOf(
            findViewById<LinearLayout>(R.id.groupCarAddress),
            findViewById<LinearLayout>(R.id.groupPhoto)
        )
    }
}
