/*
 * Answers how likely a message is to be sent or shown for a given listener count. A message that
 * implements IRoomStateCallback answers for itself. Otherwise a callback registered for its exact
 * class is used, and the default callback, which returns 1 for both questions, covers everything
 * else. A null message gets 0 from both public methods.
 */
package com.torrovex.cmvideo.chat.msgcontent;

import com.calvatra.immsgmodel.IRoomStateCallback;

import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.util.HashMap;

public class RoomStateHelper {
    /**
     * Looked up by the message's exact runtime class, so a subclass of TextMessage finds no entry
     * and falls to the default.
     */
    private static HashMap<Class<? extends MessageContent>, IRoomStateCallback> callbacksByType;
    private static IRoomStateCallback defaultCallback;

    static {
        callbacksByType = new HashMap<Class<? extends MessageContent>, IRoomStateCallback>();

        callbacksByType.put(TextMessage.class, new IRoomStateCallback() {

            /** 发送概率 */
            @Override
            public double probabilityOfSend(int listenerCount) {
                double sendProbability = 1;
                if (listenerCount > 0) {
                    // For example, 500 listeners gives 0.05, 10000 gives 1.0, and 20000 gives 2.0,
                    // since the result is not capped. Zero or fewer listeners keeps 1.
                    sendProbability = listenerCount * 0.0001d;//按观众数的 0.01% 计算
                }
                return sendProbability;
            }

            /** 显示概率 */
            @Override
            public double probabilityOfShow(int listenerCount) {
                return 1;
            }
        });

        defaultCallback = new IRoomStateCallback() {

            /** 发送概率 */
            @Override
            public double probabilityOfSend(int listenerCount) {
                return 1;
            }

            /** 显示概率 */
            @Override
            public double probabilityOfShow(int listenerCount) {
                return 1;
            }
        };
    }

    private static IRoomStateCallback _resolveCallback(MessageContent msg) {
        IRoomStateCallback callback = null;
        if (msg != null) {
            // The message's own callback is checked before the map, so a type that implements
            // IRoomStateCallback wins over any map entry for its class.
            if (msg instanceof IRoomStateCallback) {
                callback = (IRoomStateCallback) msg;
            } else {
                callback = callbacksByType.get(msg.getClass());
            }
        }
        if (callback == null) {
            callback = defaultCallback;
        }

        return callback;
    }

    /** 发送概率 */
    public static double sendProbability(MessageContent msg, int listenerCount) {
        // Null is answered with 0 before resolution, so the default callback's 1 never applies to
        // a null message.
        if (msg == null) {
            return 0;
        }

        IRoomStateCallback callback = _resolveCallback(msg);
        return callback.probabilityOfSend(listenerCount);
    }

    /** 显示概率 */
    public static double showProbability(MessageContent msg, int listenerCount) {
        if (msg == null) {
            return 0;
        }

        IRoomStateCallback callback = _resolveCallback(msg);
        return callback.probabilityOfShow(listenerCount);
    }

}
