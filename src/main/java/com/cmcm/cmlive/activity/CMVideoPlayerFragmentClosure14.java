/*
 * Handles the two events of the paid-live broadcast dialog for a player fragment. A pay click
 * first checks the network, then sends a fetch-private-key request for the current video id
 * through HttpManager. The reply arrives through a PaidLiveRequestManagerClosure2 wrapping a
 * PaidLiveRequestManager built on the fragment's uiHandler. The reply is posted back to that
 * handler and turned into onPaidKey or onPayFailed. Closing the dialog resumes playback, resets
 * the player state to 0 and reports whether payment happened.
 */
package com.cmcm.cmlive.activity;

import com.cm.common.http.HttpManager;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.NetworkUtil;
import com.cm.common.util.ToastUtils;
import com.cmcm.live.pay.PaidLiveFetchPrivateKeyRequest;
import com.cmcm.live.pay.PaidLiveRequestManager;
import com.cmcm.live.pay.PaidLiveRequestManagerClosure2;
import com.cmcm.livesdk.R;
import com.cmcm.user.dialog.PaidLiveBroadcastDialog;

final class CMVideoPlayerFragmentClosure14 implements PaidLiveBroadcastDialog.ClickListener {
    final CMVideoPlayerFragment fragment;

    CMVideoPlayerFragmentClosure14(CMVideoPlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onPayClick() {
        // Without a connection only a toast is shown and no request is built, so neither onPaidKey
        // nor onPayFailed fires for this click.
        if (!NetworkUtil.isNetworkAvailable(ApplicationDelegate.getAppContext())) {
            ToastUtils.show(this.fragment.getActivity(), this.fragment.getResources().getString(R.string.message_for_network_error), 0);
            return;
        }
        PaidLiveRequestManager paidLiveRequestManager = new PaidLiveRequestManager(this.fragment.uiHandler);
        // The video id comes from fragment.videoInfo, which must be set before the dialog can be
        // clicked, or this line throws.
        String str = this.fragment.videoInfo.vid;
        PaidLiveRequestManager.PaidCallback paidCallback = new PaidLiveRequestManager.PaidCallback() {
            @Override
            public final void onPaidResult(final boolean success, final Object result) {
                // The reply is posted to the fragment's uiHandler so the toast and fragment calls
                // below run as one task there.
                CMVideoPlayerFragmentClosure14.this.fragment.uiHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        CMVideoPlayerFragment owner = CMVideoPlayerFragmentClosure14.this.fragment;
                        // If the view has died, both success and failure are ignored silently,
                        // with no toast and no callback.
                        if (!owner.isViewAlive()) {
                            return;
                        }
                        // On failure the error toast is shown first, then onPayFailed; on success
                        // the raw result goes to onPaidKey unchecked, even if null.
                        if (!success) {
                            ToastUtils.show(owner.getActivity(), owner.getResources().getString(R.string.paid_pay_failed), 0);
                            owner.onPayFailed();
                            return;
                        }
                        owner.onPaidKey(result);
                    }
                });
            }
        };
        // The request is given the closure that joins the manager and the callback above.
        PaidLiveFetchPrivateKeyRequest request = new PaidLiveFetchPrivateKeyRequest(str,
                new PaidLiveRequestManagerClosure2(paidLiveRequestManager, paidCallback));
        HttpManager.getInstance();
        HttpManager.send(request);
    }

    @Override
    public final void onDialogClosed(boolean payed) {
        this.fragment.resumeVideo();
        this.fragment.setPlayerState(0);
        // The flag becomes a byte code for onPaidDialogClosed: 0 when paid, 1 when not.
        if (payed) {
            this.fragment.onPaidDialogClosed((byte) 0);
        } else {
            this.fragment.onPaidDialogClosed((byte) 1);
        }
    }
}
