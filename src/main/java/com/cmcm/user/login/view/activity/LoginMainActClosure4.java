package com.cmcm.user.login.view.activity;

import android.view.View;

import com.cmcm.live.utils.Commons;

/**
 * Click listener that opens feedback for the login screen, passing the stored source string
 * through unchanged.
 */
class LoginMainActClosure4 implements View.OnClickListener
{
	final LoginMainAct activity;
	final String from;

	LoginMainActClosure4(LoginMainAct loginmainact, String s)
	{
		activity = loginmainact;
		from = s;
	}

	@Override
	public void onClick(View view)
	{
		Commons.showFeedback(activity, 1, from);
	}
}
