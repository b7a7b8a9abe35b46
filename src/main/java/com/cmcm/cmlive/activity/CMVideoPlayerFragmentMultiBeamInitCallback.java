package com.cmcm.cmlive.activity;

import com.cm.common.common.AsyncActionCallback;

/**
 * Forwards the multi-beam init result to the fragment's UI handler; nothing is processed on the
 * calling thread.
 */
final class CMVideoPlayerFragmentMultiBeamInitCallback implements AsyncActionCallback {
    final CMVideoPlayerFragment.MultiBeamInit init;

    CMVideoPlayerFragmentMultiBeamInitCallback(CMVideoPlayerFragment.MultiBeamInit init) {
        this.init = init;
    }

    @Override
    public final void onResult(int code, Object resultObj) {
        this.init.fragment.uiHandler.post(new CMVideoPlayerFragmentMultiBeamResultRunnable(this, resultObj, code));
    }
}
