/*
 * Callback for an apply-send request that reports the outcome with a toast on the manager's
 * handler thread. It shares an AtomicBoolean with the caller, which marks a send in progress; the
 * callback clears it before showing any message.
 */
package com.torrovex.cmvideo.chat.grouplive.utils;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.ToastUtils;
import com.cmcm.livesdk.R;
import com.torrovex.cmvideo.chat.grouplive.message.ApplyOrCancelMessage;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * ApplySend回调
 */
public final class GroupliveDataMgrApplySendCallback implements AsyncActionCallback {
    final GroupliveDataMgr mgr;
    /**
     * Set by the caller while a request is in flight; cleared here when the reply arrives.
     */
    final AtomicBoolean sending;

    public GroupliveDataMgrApplySendCallback(GroupliveDataMgr mgr, AtomicBoolean sending) {
        this.mgr = mgr;
        this.sending = sending;
    }

    @Override
    public final void onResult(final int resultCode, final Object result) {
        mgr.handler.post(new Runnable() {
            @Override
            public final void run() {
                        // Cleared first and on every outcome, so a new send can start even after a
                        // failure.
                        sending.compareAndSet(true, false);
                        if (resultCode == 1) {
                            // With resultCode 1 the result is cast without a null check. Status
                            // 200 shows the success text, 1008 the forbid-live text and any other
                            // status the failure text.
                            final ApplyOrCancelMessage.Result hostresult = (ApplyOrCancelMessage.Result) result;
                            if (hostresult.status == 200) {
                                ToastUtils.show(ApplicationDelegate.getContext(),
                                        ApplicationDelegate.getContext().getString(R.string.co_broadcast_apply_send_success), 0);
                            } else if (hostresult.status == 1008) {
                                ToastUtils.show(ApplicationDelegate.getContext(),
                                        ApplicationDelegate.getContext().getString(R.string.vcall_forbid_live), 0);
                            } else {
                                ToastUtils.show(ApplicationDelegate.getContext(),
                                        ApplicationDelegate.getContext().getString(R.string.co_broadcast_apply_send_fail), 0);
                            }
                        } else {
                            ToastUtils.show(ApplicationDelegate.getContext(),
                                    ApplicationDelegate.getContext().getString(R.string.co_broadcast_apply_send_fail), 0);
                        }
            }
        });
    }
}
