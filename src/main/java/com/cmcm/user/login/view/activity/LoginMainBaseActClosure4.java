package com.cmcm.user.login.view.activity;

import com.cmcm.user.login.presenter.util.LoginReportUtil;
import com.cmcm.user.login.view.ui.LoginRewardTipDialog;

/**
 * Confirm handler for the reward tip dialog: opens phone login, then reports the click and tip
 * outcome.
 */
final class LoginMainBaseActClosure4 implements LoginRewardTipDialog.OnDialogClickListener
{
	final LoginMainBaseAct activity;

	LoginMainBaseActClosure4(LoginMainBaseAct loginmainbaseact)
	{
		activity = loginmainbaseact;
	}

	@Override
	public final void onDialogClick() {
		// The phone screen receives the activity's loginFrom so the original entry point is
		// preserved.
		PhoneAct.start(activity, activity.loginFrom);
		LoginReportUtil.reportLoginClick(10, 1);
		LoginReportUtil.reportRewardTip(1, 2);
	}
}
