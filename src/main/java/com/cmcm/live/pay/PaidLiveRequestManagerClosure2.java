/*
 * Callback adapter for the private-key request. It moves the HTTP result onto the manager's
 * handler and converts it to a PaidCallback result, which is success only for code 1 with a
 * PaidLiveFetchPrivateKeyRequest.Result.
 */
package com.cmcm.live.pay;

import com.cm.common.common.AsyncActionCallback;

public final class PaidLiveRequestManagerClosure2 implements AsyncActionCallback {
    final PaidLiveRequestManager manager;
    final PaidLiveRequestManager.PaidCallback callback;

    public PaidLiveRequestManagerClosure2(PaidLiveRequestManager manager, PaidLiveRequestManager.PaidCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public final void onResult(final int code, final Object result) {
        this.manager.handler.post(new Runnable() {
            @Override
            public final void run() {
                String tag = PaidLiveRequestManager.TAG;
                new StringBuilder("pay request done, code: ").append(code).append(", result: ").append(result);
                Object object = result;
                // A gold-shortage reply still counts as success here, since it comes as a Result
                // with isGoldNotEnough set.
                if (code == 1 && object != null && (object instanceof PaidLiveFetchPrivateKeyRequest.Result)) {
                    PaidLiveFetchPrivateKeyRequest.Result _result = (PaidLiveFetchPrivateKeyRequest.Result) object;
                    if (callback != null) {
                        callback.onPaidResult(true, _result);
                    }
                    return;
                }
                if (callback != null) {
                    callback.onPaidResult(false, null);
                    return;
                }
            }
        });
    }
}
