package com.cmcm.cmlive.activity;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.util.MonitorManager;

final class UpLiveActivityLiveResultCallback implements AsyncActionCallback {
    final UpLiveActivity activity;

    UpLiveActivityLiveResultCallback(UpLiveActivity this$0) {
        this.activity = this$0;
    }

    @Override
    public final void onResult(int code, Object result) {
        // Posted to the main handler so that monitors are notified on the main thread. The code
        // and result are ignored.
        this.activity.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                MonitorManager.getInstance().notifyMonitors(MonitorManager.TYPE_LIVE_RESULT, (Object) null);
            }
        });
    }
}
