package com.cmcm.game.match.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class SpreadViewAnimStateListener extends AnimatorListenerAdapter {

    private int layerType;
    final SpreadView view;

    public SpreadViewAnimStateListener(SpreadView view) {
        this.view = view;
    }

    /**
     * Switches the view to a software layer while animating and remembers the old layer type to
     * restore on end or cancel.
     */
    @Override
    public final void onAnimationStart(Animator animation) {
        view.animating = true;
        layerType = view.getLayerType();
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        view.postInvalidate();
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // Clearing the flag stops the self-invalidating redraw loop in onDraw.
        view.animating = false;
        view.setLayerType(layerType, null);
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        view.animating = false;
        view.setLayerType(layerType, null);
    }

}
