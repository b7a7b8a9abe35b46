/*
 * Reports the bottom edge of the progress layout to the callback after a layout change, then
 * unregisters itself from the root view so it fires only once.
 */
package com.cmcm.game.pkgame.ui;

import android.view.View;

import com.cm.common.util.UIUtils;

final class PKAudienceControlHeaderLayoutListener implements View.OnLayoutChangeListener {
    final PKAudienceControl control;

    PKAudienceControlHeaderLayoutListener(PKAudienceControl control) {
        this.control = control;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (this.control.callBack != null) {
            View infoView = this.control.uiControl.progressLayout;
            if (infoView != null) {
                // The bottom is the layout's top in root coordinates plus its height, e.g. top 120
                // and height 40 give 160.
                this.control.callBack.onUnionBottomChanged(UIUtils.getRectInRoot(infoView).top + infoView.getHeight());
            }
        }
        this.control.uiControl.rootView.removeOnLayoutChangeListener(this);
    }
}
