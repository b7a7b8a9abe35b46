/*
 * Touch listener that calls UpLivePrepareFragment.access$10000 on its fragment for each touch
 * event.
 */
package com.cmcm.cmlive.activity.fragment;

import android.view.MotionEvent;
import android.view.View;

final class UpLivePrepareFragmentClosure41 implements View.OnTouchListener {
    final UpLivePrepareFragment fragment;

    UpLivePrepareFragmentClosure41(UpLivePrepareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        UpLivePrepareFragment.access$10000(this.fragment);
        // The event is not consumed, so normal view touch handling continues.
        return false;
    }
}
