/*
 * Handles a click by opening the activity's feedback list page, titled with the feedback settings
 * string.
 */
package com.cmcm.notification

import android.view.View

import com.cmcm.livesdk.R

class ActivityActFeedbackClickListener(private val activity: ActivityAct) : View.OnClickListener {
    override fun onClick(view: View?) {
        ActivityActLocal.startPage(activity, "feedbacklist", activity.getString(R.string.setting_feedback_title))
    }
}
