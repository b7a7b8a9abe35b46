package com.cmcm.cmlive.activity;

import com.cmcm.user.login.view.ui.ActCustomTitleLayout;

/**
 * Title bar click handler for the moment activity.
 */
final class MyMomentActivityClosure implements
	 ActCustomTitleLayout.OnComponentClicked {
	final MyMomentActivity activity;

	MyMomentActivityClosure(MyMomentActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onComponentClick(byte id) {
		// 2: back button
		if (id == 2) {
			activity.onBackPressed();
		}
	}
}
