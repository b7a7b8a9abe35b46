/*
 * Touch listener that runs UpLivePrepareFragment.access$10000 on its fragment for every touch
 * event on the view it is attached to.
 */
package com.cmcm.cmlive.activity.fragment;

import android.view.MotionEvent;
import android.view.View;

final class UpLivePrepareFragmentClosure17 implements View.OnTouchListener {
    final UpLivePrepareFragment fragment;

    UpLivePrepareFragmentClosure17(UpLivePrepareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        UpLivePrepareFragment.access$10000(this.fragment);
        // Returning false leaves the event unconsumed, so the view still handles the touch itself.
        return false;
    }
}
