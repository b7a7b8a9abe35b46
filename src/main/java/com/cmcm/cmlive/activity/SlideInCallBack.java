/*
 * Sets up a fragment transaction to use slide_right_in as the enter animation and slide_left_out
 * as the exit animation.
 */
package com.cmcm.cmlive.activity;

import android.support.v4.app.FragmentTransaction;

import com.live.royal.R;

public final class SlideInCallBack implements VideoEditActivity.CallBack {

	final VideoEditActivity activity;

	public SlideInCallBack(VideoEditActivity videoEditActivity) {
		activity = videoEditActivity;
	}
	@Override
	public final void configure(FragmentTransaction fragmenttransaction) {
		fragmenttransaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
	}

}
