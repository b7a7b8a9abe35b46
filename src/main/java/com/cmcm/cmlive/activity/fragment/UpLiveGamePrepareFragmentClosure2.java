/*
 * Handles the result of the VideoGetVSourceMessage request on a new thread named after that
 * message. On success it stores the returned video source on the fragment, validates it, and posts
 * the same outcome as the auto-start path: it hides the loading view and then clicks start or
 * calls access$8600.
 */
package com.cmcm.cmlive.activity.fragment;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.cmlive.activity.VideoGetVSourceMessage;

final class UpLiveGamePrepareFragmentClosure2 implements AsyncActionCallback {
    final UpLiveGamePrepareFragment fragment;

    UpLiveGamePrepareFragmentClosure2(UpLiveGamePrepareFragment upLiveGamePrepareFragment) {
        this.fragment = upLiveGamePrepareFragment;
    }

    @Override
    public final void onResult(final int code, final Object data) {
        // Validation through access$6100 runs on this new thread; only the view work is posted to
        // mainHandler.
        new Thread(new Runnable() {
            @Override
            public final void run() {
                // If the activity is gone, the thread ends with nothing posted; a mode other than
                // 260 also returns without posting, so the loading view is left as it is.
                if (fragment.isActivityAlive()) {
                    if (fragment.currentMode != 260) {
                        return;
                    }
                    VideoGetVSourceMessage.Result result;
                    // Success needs code 1 and a Result payload; any other code or payload type
                    // falls through to the failure post below.
                    if (code == 1 && (data != null && (data instanceof VideoGetVSourceMessage.Result))) {
                        result = (VideoGetVSourceMessage.Result) data;
                        fragment.videoSource = result.videoSource;
                        fragment.videoSourceValid = UpLiveGamePrepareFragment.access$6100(fragment, fragment.videoSource);
                        fragment.mainHandler.post(new Runnable() {
                            @Override
                            public final void run() {
                                fragment.loadingView.setVisibility(8);
                                // The mode is checked again on the handler thread, so a mode
                                // change between the background check and this run still prevents
                                // the auto-click.
                                if (!fragment.videoSourceValid || fragment.currentMode != 260) {
                                    UpLiveGamePrepareFragment.access$8600(fragment);
                                } else {
                                    fragment.autoStartClicked = true;
                                    fragment.startButton.performClick();
                                }
                            }
                        });
                        return;
                    }
                    // The failure path only calls access$8600; it does not hide loadingView
                    // itself.
                    fragment.mainHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            UpLiveGamePrepareFragment.access$8600(fragment);
                        }
                    });
                }
            }
        }, "VideoGetVSourceMessage").start();
    }
}
