/*
 * Keeps an integer state per chatroom in a lazily created singleton and uses it to decide whether
 * an outgoing message is sent. States are stored and read under stateLock, and a chatroom that was
 * never set reads as 0. For a positive state, the decision is a random draw against a probability
 * from RoomStateHelper.
 */
package com.torrovex.cmvideo.chat;

import android.text.TextUtils;

import com.torrovex.cmvideo.chat.msgcontent.RoomStateHelper;

import io.rong.imlib.model.MessageContent;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class ChatFilterManager {
    private static ChatFilterManager instance;
    private static final Object instanceLock = new Object();
    private final Object stateLock = new Object();
    private Map<String, Integer> chatroomStates = new HashMap();

    public static ChatFilterManager getInstance() {
        synchronized (instanceLock) {
            if (instance == null) {
                instance = new ChatFilterManager();
            }
            return instance;
        }
    }

    /**
     * 设置聊天室的状态
     */
    public final void setChatroomState(String chatroom, int state) {
        // A null chatroom is ignored; setting an existing chatroom replaces its previous state.
        if (chatroom != null) {
            synchronized (stateLock) {
                chatroomStates.put(chatroom, state);
                StringBuilder sb = new StringBuilder();
                sb.append("setChatroomState: ").append(state).append(", chatroom:").append(chatroom);
            }
        }
    }

    /**
     * 获取当前设置的状态
     */
    public final int getChatroomState(String chatroom) {
        synchronized (stateLock) {
            Integer state = this.chatroomStates.get(chatroom);
            return (state != null) ? state.intValue() : 0;
        }
    }

    /**
     * 验证消息是否可以发送
     */
    public final boolean shouldSendMessage(String chatroom, MessageContent message) {
        boolean result = false;
        // A null message or an empty chatroom returns false.
        if (message != null && !TextUtils.isEmpty(chatroom)) {
            int state = getChatroomState(chatroom);
            if (state <= 0) {
                return true;
            }
            double ratio = RoomStateHelper.sendProbability(message, state);
            // nextDouble returns values in [0, 1), so a ratio of 0.3 sends about 30% of messages,
            // a ratio of 1 or more always sends, and a ratio of 0 or less never sends.
            result = new Random().nextDouble() < ratio;
            StringBuilder sb = new StringBuilder();
            sb.append("shouldSendMessage returns ").append(result).append(", chatroom:").append(chatroom);
        }
        return result;
    }
}
