/*
 * Filters incoming chat-room messages from the IM layer down to one room and one IM type, and
 * passes the payload object of each matching message to a single listener. The owner registers
 * imReceiveListener with IMManager and must set the package fields chatRoomId, imType and
 * listener. imReceiveListener drops messages of any other type and hands the rest to
 * rongReceiveListener, which checks the account token and the room id before unwrapping the
 * content. quitChatroom unregisters the listener and then asks IMManager to exit the room if it is
 * connected.
 */
package com.cmcm.letter.vcall;

import android.text.TextUtils;

import com.cmcm.user.account.AccountManager;
import com.ralviria.recordlib.service.util.KewlLiveLogger;
import com.ralviria.recordlib.service.util.LogHelper;
import com.calvatra.immsgmodel.BaseLayerMsgContent;
import com.calvatra.imutil.IMManager;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

public class GroupAudioRoomClient {

    public interface OnReceiveMessageListener {
        void onChatMessage(Object msg);
    }

    public static IMManager.IMDelegate getIMDelegate() {
        return IMManager.instance();
    }

    RongIMClient.OnReceiveMessageListener rongReceiveListener = new RongIMClient.OnReceiveMessageListener() {
        @Override
        public boolean onReceived(Message message, int left) {
            // When the current account has no user token, the message is consumed by returning
            // true but never delivered.
            if (TextUtils.isEmpty(AccountManager.getInstance().getCurrentAccount().userToken)) {
                return true;
            }
            String targetId = message.getTargetId();
            // A message is dropped if its target id is empty, if chatRoomId is not set yet, or if
            // it belongs to another room.
            boolean skip = TextUtils.isEmpty(targetId) ||
                    TextUtils.isEmpty(chatRoomId ) ||
                    !targetId.equals(chatRoomId);
            if (skip) {
                LogHelper.d("devuser", "ChatRoomClient::onReceived."
                        + " skipped. "
                        + "targetId:" + message.getTargetId()
                        + ", currentChatroom:" + chatRoomId
                        + ", msgId:" + message.getMessageId());
            } else {
                // Only BaseLayerMsgContent payloads are unwrapped, and the listener gets
                // getTargetObject() rather than the Message; other content types are ignored
                // without logging.
                if (message.getContent() instanceof BaseLayerMsgContent) {
                    BaseLayerMsgContent content = (BaseLayerMsgContent) message.getContent();
                    Object target = content.getTargetObject();
                    if (listener != null) {
                        listener.onChatMessage(target);
                    }
                }
            }
            return true;
        }
    };

    IMManager.MessageReceiveListener imReceiveListener = new IMManager.MessageReceiveListener() {
        @Override
        public void onMessageReceived(IMManager.IMType type, Message msg) {
            // While imType is still null, any non-null type fails the comparison, so every message
            // is dropped until the owner assigns imType.
            if (type == null || msg == null  || type != imType) {
                return;
            }
            // This reuses the room and token filter, passing 0 as the remaining count and
            // discarding the boolean result.
            rongReceiveListener.onReceived(msg, 0);
        }
    };

    String chatRoomId;
    IMManager.IMType imType;
    OnReceiveMessageListener listener;

    public void quitChatroom(String chatRoomId) {
        // The listener is removed before the connectivity check, so delivery stops even when the
        // exit call below is skipped.
        IMManager.removeMessageReceiveListener(imReceiveListener);
        if (!IMManager.instance().isConnected()) {
            return;
        }
        IMManager.ActionCallback c = new IMManager.ActionCallback() {
            public void onSuccess(Message message) {
                KewlLiveLogger.log("ChatRoomClient::quitChatroom::success");
            }

            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                KewlLiveLogger.log("ChatRoomClient::quiteChatroom");
            }

            public void onProgress(int progress) {
            }
        };
        // This exits the room id passed as the argument, not the chatRoomId field; the callback
        // only logs the outcome.
        IMManager.instance().exitChatRoom(chatRoomId, c, false);
    }

}
