/*
 * Runs the paid-live description request and passes its outcome back on the handler given at
 * construction. The network callback posts to that handler, so PaidCallback runs on the handler's
 * thread, never on the one that delivered the HTTP result.
 */
package com.cmcm.live.pay;

import android.os.Handler;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;

public class PaidLiveRequestManager {
    static final String TAG = "PaidLiveRequestManager";
    /**
     * Package-visible so that PaidLiveRequestManagerClosure2 can post through the same handler.
     */
    Handler handler;

    public interface PaidCallback {
        void onPaidResult(boolean success, Object result);
    }

    public PaidLiveRequestManager(Handler handler) {
        this.handler = handler;
    }

    public final void fetchPaidLiveInfo(String videoId, final PaidCallback callback) {
        PaidLiveFetchRequest request = new PaidLiveFetchRequest(videoId, new AsyncActionCallback() {
            @Override
            public final void onResult(final int code, final Object result) {
                PaidLiveRequestManager.this.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        String tag = TAG;
                        new StringBuilder("paid live fetch request done, code: ").append(code).append(", result: ").append(result);
                        // Success needs code 1 and a PaidLiveFetchRequest.Result. Every other
                        // outcome reports (false, null).
                        if (code == 1) {
                            Object resultObject = result;
                            if (resultObject != null && (resultObject instanceof PaidLiveFetchRequest.Result)) {
                                PaidLiveFetchRequest.Result _result = (PaidLiveFetchRequest.Result) resultObject;
                                if (callback != null) {
                                    callback.onPaidResult(true, _result);
                                }
                                return;
                            }
                        }
                        if (callback != null) {
                            callback.onPaidResult(false, null);
                        }
                    }
                });
            }
        });
        HttpManager.getInstance();
        // The request is already built and signed in its constructor, so it is sent as it stands.
        HttpManager.send(request);
    }
}
