/*
 * Wraps the blacklist and banner server calls. Each static method builds the matching request
 * message around its argument and callback and hands it to the shared HttpManager, so results
 * arrive only through the callback. The singleton holds no state, and the request methods don't
 * use it.
 */
package com.cmcm.letter.util;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cmcm.letter.message.AddToBlacklistMessage;
import com.cmcm.letter.message.RemoveFromBlacklistMessage;
import com.cmcm.letter.message.RequestBannerMessage;
import com.cmcm.letter.message.RequestBlacklistMessage;

public class BlacklistManager {
    private static BlacklistManager instance;

    private BlacklistManager() {
    }

    public static BlacklistManager getInstance() {
        if (instance == null) {
            synchronized (BlacklistManager.class) {
                // Checking again inside the class lock means two threads that both pass the first
                // check still create only one instance.
                if (instance == null) {
                    instance = new BlacklistManager();
                }
            }
        }
        return instance;
    }

    public static void requestBlacklist(int index, AsyncActionCallback callback) {
        RequestBlacklistMessage message = new RequestBlacklistMessage(index,
                callback);
        HttpManager.getInstance().send(message);
    }

    public static void requestBanner(int chid, AsyncActionCallback callback) {
        // chid is passed through from the caller, unlike the fixed channel id in the translate
        // requests.
        RequestBannerMessage message = new RequestBannerMessage(chid, callback);
        HttpManager.getInstance().send(message);
    }

    public static void addToBlacklist(String userid, AsyncActionCallback callback) {
        AddToBlacklistMessage message = new AddToBlacklistMessage(userid, callback);
        HttpManager.getInstance().send(message);
    }

    public static void removeFromBlacklist(String userid, AsyncActionCallback callback) {
        RemoveFromBlacklistMessage message = new RemoveFromBlacklistMessage(userid, callback);
        HttpManager.getInstance().send(message);
    }
}
