/*
 * Fetches batch data, first trying a preloaded result stored under key "8" and otherwise sending a
 * FollowBatchMessage over HttpManager. The message's callback is posted to the caller's Handler,
 * and there the result is wrapped by createData into a FollowData of type "11". That FollowData is
 * handed to the listener.
 */
package com.cmcm.user.follow.impl;

import android.os.Handler;

import com.cm.common.http.HttpManager;
import com.cmcm.user.follow.bean.FollowData;
import com.cmcm.user.follow.listener.BaseRequestCommand;
import com.cmcm.user.follow.listener.RequestResultListener;
import com.cmcm.user.follow.message.FollowBatchMessage;

public class FollowBatchRequestCommand extends BaseRequestCommand {
    @Override
    public final void execute(String sessionTag, final Handler handler,
                              final RequestResultListener listener) {
        if (tryLoadPreloaded("8", handler, listener))
            return;
        FollowBatchMessage message = new FollowBatchMessage(
                (success, result) -> dispatchResult(handler, true, listener, success, result));
        message.setSessionTag(sessionTag);
        HttpManager.getInstance().send(message);
    }

    private void dispatchResult(Handler handler, final boolean success,
                                final RequestResultListener listener, final int resultCode,
                                final Object result) {
        // With a null handler the result is dropped and the listener is never called.
        if (handler != null) {
            handler.post(() -> deliverResult(success, resultCode, result, listener));
        }
    }

    private void deliverResult(boolean success, final int resultCode, final Object result,
                               RequestResultListener listener) {
        final boolean finalSuccess = success;
        FollowData data = createData(resultCode, result);
        if (listener != null) {
            listener.onResult(finalSuccess, data, false);
        }
    }

    @Override
    public final FollowData createData(int resultCode, Object result) {
        FollowData data = new FollowData();
        data.type = "11";
        // For example, resultCode 1 with a non-null result gives status 1 and keeps the raw result
        // as payload, while resultCode 0 gives status 0 and no payload.
        if (resultCode == 1 && result != null) {
            data.status = 1;
            data.payload = result;
        } else {
            data.status = 0;
        }
        return data;
    }
}
