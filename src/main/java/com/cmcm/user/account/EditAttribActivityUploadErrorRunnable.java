/*
 * Posted to the main handler after a video upload fails. It reaches the activity through the
 * upload listener, hides the loading indicator and shows the network-unstable toast.
 */
package com.cmcm.user.account;

import com.live.royal.R;

final class EditAttribActivityUploadErrorRunnable implements Runnable {
    final EditAttribActivityVideoUploadListener listener;

    EditAttribActivityUploadErrorRunnable(EditAttribActivityVideoUploadListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        listener.activity.hideLoading();
        EditAttribActivity.showToastRes(R.string.network_unstable);
    }
}
