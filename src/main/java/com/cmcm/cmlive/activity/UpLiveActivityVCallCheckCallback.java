package com.cmcm.cmlive.activity;

import com.cm.common.common.AsyncActionCallback;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.msg.SevenVCallCheckTypeMessage;

final class UpLiveActivityVCallCheckCallback implements AsyncActionCallback {
    final UpLiveActivity activity;

    UpLiveActivityVCallCheckCallback(UpLiveActivity this$0) {
        this.activity = this$0;
    }

    @Override
    public final void onResult(final int code, final Object result) {
        // The result can arrive off the main thread, so the handling is posted to the main handler
        // before any fragment is touched.
        this.activity.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                // The result is stored and forwarded only on code 1 with the prepare fragment
                // still attached. Any other code, or a detached fragment, drops it.
                if (code == 1 && UpLiveActivityVCallCheckCallback.this.activity.prepareFragment != null && UpLiveActivityVCallCheckCallback.this.activity.prepareFragment.isAdded()) {
                    UpLiveActivityVCallCheckCallback.this.activity.sevenCheckResult = (SevenVCallCheckTypeMessage.Result) result;
                    UpLiveActivityVCallCheckCallback.this.activity.prepareFragment.onVCallCheckResult(UpLiveActivityVCallCheckCallback.this.activity.sevenCheckResult);
                }
            }
        });
    }
}
