package com.cmcm.letter.view.chat;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.util.ToastUtils;
import com.cmcm.cmlive.activity.NetVideoStatUtils;
import com.cmcm.user.account.AccountManager;
import com.cmcm.util.CMSVideoShotUploader;
import com.live.royal.R;

/**
 * After a screenshot upload, sends video feedback and the shot report.
 */
final class LetterChatAdapterScreenshotUploadCallback implements AsyncActionCallback {
    final LetterChatAdapter adapter;

    LetterChatAdapterScreenshotUploadCallback(LetterChatAdapter letterChatAdapter) {
        this.adapter = letterChatAdapter;
    }

    @Override
    public final void onResult(int error_code, Object value) {
        if (error_code == 1) {
            String url;
            // A non-String result becomes an empty URL for the feedback call.
            if (value instanceof String) {
                url = (String) value;
            } else {
                url = "";
            }
            NetVideoStatUtils.sendVideoFeedback("", AccountManager.getInstance().getUserId(), this.adapter.userInfo.userId, 8, url, new AsyncActionCallback() {
                @Override
                public final void onResult(int error_code, Object object) {
                    if (error_code == 1) {
                        // The toast is posted to the handler because the feedback callback may
                        // come from another thread.
                        LetterChatAdapterScreenshotUploadCallback.this.adapter.handler.post(new Runnable() {
                            @Override
                            public final void run() {
                                ToastUtils.showResId(LetterChatAdapterScreenshotUploadCallback.this.adapter.context, R.string.report_submit, 0);
                            }
                        });
                    }
                }
            });
            // This cast throws ClassCastException if the value is not a String, even though the
            // feedback call already went out.
            CMSVideoShotUploader.reportVideoShot(this.adapter.userInfo.userId, (String) value);
        }
    }
}
