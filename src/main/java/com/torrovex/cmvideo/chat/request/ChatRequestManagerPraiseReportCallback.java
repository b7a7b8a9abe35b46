/*
 * Callback for a praise report reply. On result code 1 it casts the data to String, so a
 * non-String payload under code 1 throws ClassCastException.
 */
package com.torrovex.cmvideo.chat.request;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;

public final class ChatRequestManagerPraiseReportCallback implements AsyncActionCallback {
    final ChatRequestManager manager;

    public ChatRequestManagerPraiseReportCallback(ChatRequestManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onResult(int result, Object data) {
        if (result == 1) {
            TextUtils.isEmpty((String) data);
        }
    }

}
