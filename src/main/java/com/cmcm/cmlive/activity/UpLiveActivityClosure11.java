package com.cmcm.cmlive.activity;

import com.cm.common.common.AsyncActionCallback;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.msg.SevenVCallCheckTypeMessage;

final class UpLiveActivityClosure11 implements AsyncActionCallback {
    final UpLiveActivity activity;

    UpLiveActivityClosure11(UpLiveActivity this$0) {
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
                if (code == 1 && UpLiveActivityClosure11.this.activity.prepareFragment != null && UpLiveActivityClosure11.this.activity.prepareFragment.isAdded()) {
                    UpLiveActivityClosure11.this.activity.sevenCheckResult = (SevenVCallCheckTypeMessage.Result) result;
                    UpLiveActivityClosure11.this.activity.prepareFragment.onVCallCheckResult(UpLiveActivityClosure11.this.activity.sevenCheckResult);
                }
            }
        });
    }
}
