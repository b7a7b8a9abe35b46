/*
 * Touch listener whose onTouch returns true for every event, so the view it is attached to
 * consumes all touches it receives.
 */
package com.cmcm.homepage.fragment;

import android.view.MotionEvent;
import android.view.View;

final class ConsumeTouchListener implements View.OnTouchListener {
    final FondGuideFragment fragment;
    ConsumeTouchListener(FondGuideFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
