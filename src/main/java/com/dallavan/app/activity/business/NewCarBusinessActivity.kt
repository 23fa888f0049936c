/*
 * Sets up the shared business order screen for one service: its title, the appointment time, city
 * and car address input groups, and business code "8".
 */
package com.dallavan.app.activity.business

import android.view.View

import com.dallavan.app.R

class NewCarBusinessActivity : BaseBusinessActivity() {
    override fun getActivityTitle(): String {
        return "新车上牌"
    }

    override fun getInputFieldGroup(): Array<View> {
        return arrayOf(
                findViewById(R.id.groupAppointTime),
                findViewById(R.id.groupCity),
                findViewById(R.id.groupCarAddress))

    }

    override fun getBusinessCode(): String {
        return "8"
    }

}
