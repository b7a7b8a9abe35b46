/*
 * Checks the fragment's videoSource through access$6100 on whatever thread runs this Runnable,
 * then posts the view work to mainHandler: it hides the loading view and then either auto-clicks
 * start or calls access$8600.
 */
package com.cmcm.cmlive.activity.fragment;

final class UpLiveGamePrepareFragmentClosure16 implements Runnable {
    final UpLiveGamePrepareFragment fragment;

    UpLiveGamePrepareFragmentClosure16(UpLiveGamePrepareFragment upLiveGamePrepareFragment) {
        this.fragment = upLiveGamePrepareFragment;
    }

    @Override
    public final void run() {
        this.fragment.videoSourceValid = UpLiveGamePrepareFragment.access$6100(this.fragment, this.fragment.videoSource);
        this.fragment.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                // 8 is View.GONE.
                fragment.loadingView.setVisibility(8);
                // Auto-start needs a valid source and currentMode still at 260 when the post runs;
                // autoStartClicked is set before performClick, so it is already true while the
                // click is handled.
                if (!fragment.videoSourceValid || fragment.currentMode != 260) {
                    UpLiveGamePrepareFragment.access$8600(fragment);
                } else {
                    fragment.autoStartClicked = true;
                    fragment.startButton.performClick();
                }
            }
        });
    }
}
