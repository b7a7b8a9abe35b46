package com.cmcm.cmlive.activity.fragment;

/**
 * Reapplies the start margin for whatever animating holds when this task runs.
 */
final class StartMarginUpdateTask implements Runnable {
    final UpLivePrepareFragmentPanelHeightCallback callback;

    StartMarginUpdateTask(UpLivePrepareFragmentPanelHeightCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        this.callback.fragment.setStartMargin(this.callback.fragment.animating);
    }
}
