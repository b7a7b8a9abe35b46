/*
 * Sends bonus requests and reads the bonus count through static calls. Each request method wraps
 * its arguments and callback in a request object and hands it to HttpManager, so results arrive
 * only through the callback. A lazily created shared instance is also available.
 */
package com.torrovex.cmvideo.chat.gift;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.torrovex.cmvideo.chat.gift_v2.GiftsListManagerV2;
import com.torrovex.cmvideo.chat.request.param.QueryBonusUserList;
import com.torrovex.cmvideo.chat.request.param.SendBonusMessage;

public class BonusManager {
    /**
     * Monitor for getInstance; the null check and assignment of instance run inside it so
     * concurrent first calls create one object.
     */
    private static String LOCK = "BonusManager";
    private static BonusManager instance;

    public static String INVALID_ID = "-1";

    public static BonusManager getInstance() {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new BonusManager();
            }
        }
        return instance;
    }

    public static void sendBonusMessage(String roomId, String bonusId,
                                        AsyncActionCallback cb) {
        SendBonusMessage message = new SendBonusMessage(roomId, bonusId, cb);
        HttpManager.getInstance();
        HttpManager.send(message);
    }

    public static void queryBonusUserList(String id, int offset, AsyncActionCallback cb) {
        QueryBonusUserList p = new QueryBonusUserList(id, offset, cb);
        HttpManager.getInstance();
        HttpManager.send(p);
    }

    public static Integer getBonusCount() {
        return GiftsListManagerV2.getInstance().fixedGiftValue;
    }
}
