/*
 * Creates HTTP messages and hands them to the shared HttpManager for sending, wrapping the
 * caller's callback for the live-status request.
 */
package com.cmcm.user.livestatus.presenter;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cmcm.letter.message.GroupGetLiveMembersMessage;
import com.cmcm.user.livestatus.model.LiveStatusMsg;

/**
 * p 层
 */
public class LiveStatusPresenter {
    /**
     * mode = 1 时若返回 hostvid，则使用 hostvid
     */
    public final void requestAnchorLiveStatus(String userId, int mode, AsyncActionCallback callback) {
        LiveStatusMsg.AnchorLiveStatusMsg msg = new LiveStatusMsg.AnchorLiveStatusMsg(userId, mode, new AsyncActionCallback() {
            @Override
            public final void onResult(int resultCode, Object resultObject) {
                // Only success code 1 is forwarded, so on failure the caller's callback is never
                // invoked.
                if (resultCode == 1) {
                    callback.onResult(1, resultObject);
                }
            }
        });
        HttpManager.getInstance().send(msg);
    }

    /**
     * 从接口拿到直播的成员
     */
    public static void requestLiveMembers(String familyId, AsyncActionCallback callback) {
        // The family id goes out with the fixed arguments 1 and 5, and the caller's callback is
        // attached directly to the message.
        GroupGetLiveMembersMessage message = new GroupGetLiveMembersMessage(familyId, 1, 5, callback);
        HttpManager.getInstance().send(message);
    }
}
