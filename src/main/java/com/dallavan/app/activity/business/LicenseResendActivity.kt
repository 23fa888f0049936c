/*
 * Sets up the shared business order screen for one service: its title, the appointment time and
 * car address input groups, and business code "10".
 */
package com.dallavan.app.activity.business

import android.view.View

import com.dallavan.app.R

class LicenseResendActivity : BaseBusinessActivity() {
    override fun getActivityTitle(): String {
        return "驾驶证补证"
    }

    override fun getInputFieldGroup(): Array<View> {
        return arrayOf(
                findViewById(R.id.groupAppointTime),
                findViewById(R.id.groupCarAddress))

    }

    override fun getBusinessCode(): String {
        return "10"
    }
}
