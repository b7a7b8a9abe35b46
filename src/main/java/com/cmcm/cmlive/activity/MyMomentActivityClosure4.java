package com.cmcm.cmlive.activity;

import com.cm.common.common.AsyncActionCallback;
import com.live.royal.R;

final class MyMomentActivityClosure4 implements AsyncActionCallback {
	final MyMomentActivity activity;

	MyMomentActivityClosure4(MyMomentActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onResult(final int resultCode, Object resultObject) {
		// The result is handled on the activity's handler thread since it touches views.
		activity.resultHandler.post(new Runnable() {
			@Override
			public final void run() {
				// Code 2 reports a connection failure; code 1 clears the footer and reloads; other
				// codes do nothing.
				if (resultCode == 2) {
					activity.hideLoading();
					MyMomentActivity.showToastRes(R.string.connect_failure);
				} else if (resultCode == 1) {
					activity.hideLoading();
					activity.footerLayout.removeAllViews();
					activity.onClose();
				}
			}
		});
	}
}
