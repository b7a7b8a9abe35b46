/*
 * Routes full-screen touches to the control's callback and inverts its answer: when the callback
 * handles the event, the listener returns false and leaves the event unconsumed by the view.
 */
package com.cmcm.game.pkgame.ui;

import android.view.MotionEvent;
import android.view.View;

final class PKAudienceControlFullScreenTouchListener implements View.OnTouchListener {
    final PKAudienceControl control;

    PKAudienceControlFullScreenTouchListener(PKAudienceControl control) {
        this.control = control;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        if (this.control.callBack.handleTouch(motionEvent)) {
            return false;
        }
        return true;
    }
}
