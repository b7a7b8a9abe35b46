/*
 * Forwards taps on SetPwdAct's next button to its submitPassword, reading and writing the
 * activity's package-private fields directly. A tap is dropped while Commons.checkValue accepts
 * the activity's elapsedTime, a stamp that onReplay2 also checks and sets. Otherwise the time is
 * stamped, reports are sent, and submission runs only if the button is enabled.
 */
package com.cmcm.user.login.view.activity.bindphone;

import android.view.View;

import com.cmcm.live.utils.Commons;
import com.cmcm.user.login.presenter.util.LoginReportUtil;

class NextButtonClickListener implements View.OnClickListener {
    final SetPwdAct activity;

    NextButtonClickListener(SetPwdAct activityToSet) {
        activity = activityToSet;
    }

    @Override
    public void onClick(View v) {
        if (Commons.checkValue(activity.elapsedTime)) {
            return;
        }

        activity.elapsedTime = System.currentTimeMillis();

        if (activity.loginType == 4) {
            LoginReportUtil.reportSetPwdPage(3, 1);
        } else if (activity.loginType == 3) {
            LoginReportUtil.reportSetPwdPage(1, 1);
        }

        if (activity.accountInfo != null && (activity.loginType == 1 ||
                activity.loginType == 2)) {
            LoginReportUtil.reportBindPhoneClick(activity.loginType == 1 ? 1 : 2, LoginReportUtil.getLoginTypeValue(activity.accountInfo.loginType));
        }

        // The reports above are sent even when the button is disabled, because this check comes
        // after them.
        if (!activity.nextButton.isEnabled())
            return;
        activity.submitPassword();
    }
}
