package com.cmcm.cmlive.activity;

/**
 * Applies the multi-beam init result on the UI handler: beam playback is on only when the init
 * succeeded (code 1), and the page's views follow.
 */
final class CMVideoPlayerFragmentMultiBeamResultRunnable implements Runnable {
    final CMVideoPlayerFragmentMultiBeamInitCallback closure;
    final Object result;
    final int code;

    CMVideoPlayerFragmentMultiBeamResultRunnable(CMVideoPlayerFragmentMultiBeamInitCallback closure, Object result, int code) {
        this.closure = closure;
        this.result = result;
        this.code = code;
    }

    @Override
    public final void run() {
        CMVideoPlayerFragment fragment = this.closure.init.fragment;
        if (!fragment.isViewAlive()) {
            return;
        }
        fragment.beamEnabled = this.code == 1 && this.result != null;
        fragment.refreshVideoViews();
    }
}
