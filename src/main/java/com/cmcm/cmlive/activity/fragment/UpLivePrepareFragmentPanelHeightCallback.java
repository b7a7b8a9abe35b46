package com.cmcm.cmlive.activity.fragment;

import com.cmcm.view.RelativeLayoutWrapper;

/**
 * Reacts to layout actions on the bottom panel by updating animating and the margins.
 */
final class UpLivePrepareFragmentPanelHeightCallback implements RelativeLayoutWrapper.ActionCallback {
    final UpLivePrepareFragment fragment;

    UpLivePrepareFragmentPanelHeightCallback(UpLivePrepareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onHeightChanged(int reason) {
        this.fragment.animating = UpLivePrepareFragment.isPanelShrunk(reason);
        // The margin update is posted so it runs after the current layout pass, not inside it.
        this.fragment.sizeChangeLayout.postDelayed(new StartMarginUpdateTask(this), 1L);
        // The panel takes no clicks while animating; once it settles it takes clicks again and the
        // tag popup is closed.
        if (this.fragment.animating) {
            this.fragment.sizeChangeLayout.setClickable(false);
            return;
        }
        this.fragment.sizeChangeLayout.setClickable(true);
        this.fragment.dismissTagPopup();
    }
}
