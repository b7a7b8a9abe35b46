package com.cmcm.user.login.view.activity;

import android.content.DialogInterface;

/**
 * Dismissing the dialog hands control back to the activity through its access$5000 method.
 */
final class LoginMainBaseActClosure9 implements DialogInterface.OnDismissListener
{
	final LoginMainBaseAct activity;

	LoginMainBaseActClosure9(LoginMainBaseAct loginmainbaseact)
	{
		activity = loginmainbaseact;
	}

	@Override
	public final void onDismiss(DialogInterface dialoginterface) {
		LoginMainBaseAct.access$5000(activity);
	}
}
