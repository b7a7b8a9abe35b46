/*
 * Sets up a fragment transaction to play chat_giftbar_show on the entering fragment, with no exit
 * animation because the resource id is 0.
 */
package com.cmcm.cmlive.activity;

import android.support.v4.app.FragmentTransaction;

import com.live.royal.R;

final class FadeInCallBack implements VideoEditActivity.CallBack {
    final VideoEditActivity activity;

    FadeInCallBack(VideoEditActivity videoEditActivity) {
        activity = videoEditActivity;
    }
    @Override
    public final void configure(FragmentTransaction fragmenttransaction) {
        fragmenttransaction.setCustomAnimations(R.anim.chat_giftbar_show, 0);
    }

}
