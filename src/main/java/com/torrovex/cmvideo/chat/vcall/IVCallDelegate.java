package com.torrovex.cmvideo.chat.vcall;

import android.view.ViewGroup;

import com.cmcm.vcall.VCall;

/**
 * Lifecycle and error callbacks for a call, plus access to its view container and elapsed time.
 */
public interface IVCallDelegate {
    void onError(int category, Exception exception);
    void onReady();
    void onStop(VCall.StopReason reason);
    ViewGroup getContainer();
    long getElapsedTime();
    /** ms to wait before the host-left loading shows; 0 shows it at once. */
    long getLeaveDelay();
}
