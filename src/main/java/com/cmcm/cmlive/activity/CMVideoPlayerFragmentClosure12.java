/*
 * Relays the outcome of a paid-live request to its fragment: the callback posts a task to the
 * fragment's uiHandler, and the task forwards the result to onPaidInfo only while the fragment's
 * view is still alive.
 */
package com.cmcm.cmlive.activity;

import com.cmcm.live.pay.PaidLiveRequestManager;

final class CMVideoPlayerFragmentClosure12 implements PaidLiveRequestManager.PaidCallback {
    final CMVideoPlayerFragment fragment;

    CMVideoPlayerFragmentClosure12(CMVideoPlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onPaidResult(final boolean success, final Object result) {
        // Posting to uiHandler means every access to the fragment happens inside the posted task
        // rather than on whatever thread delivered the callback.
        this.fragment.uiHandler.post(new Runnable() {
            @Override
            public final void run() {
                // The result is dropped if the view has gone, if it is null or if the request
                // failed, so onPaidInfo only ever gets a non-null value.
                if (CMVideoPlayerFragmentClosure12.this.fragment.isViewAlive() && result != null) {
                    if (!success) {
                        return;
                    }
                    CMVideoPlayerFragmentClosure12.this.fragment.onPaidInfo(result);
                }
            }
        });
    }
}
