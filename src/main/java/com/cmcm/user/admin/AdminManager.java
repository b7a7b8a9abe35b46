/*
 * Sends club admin requests (add an admin, remove one, list admins, forbid speaking) through
 * HttpManager. Each request is its own message object that carries the caller's callback. The
 * request methods are static and share no state; the getInstance singleton is not used by them.
 * Requests that fail the argument checks are dropped without calling the callback.
 */
package com.cmcm.user.admin;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cmcm.user.admin.message.AddAdminMessage;
import com.cmcm.user.admin.message.ForbidSpeakMessage;
import com.cmcm.user.admin.message.RemoveAdminMessage;
import com.cmcm.user.admin.message.RequestAdminListMessage;

public class AdminManager {

    private static AdminManager instance;

    private AdminManager() {

    }

    /**
     * Created on the first call; the null check is repeated inside the class lock so that
     * concurrent first callers end up with one instance.
     */
    public static AdminManager getInstance() {
        if (instance == null) {
            synchronized (AdminManager.class) {
                if (instance == null) {
                    instance = new AdminManager();
                }
            }
        }
        return instance;
    }

    public static void addAdmin(String userId, String clubId, AsyncActionCallback callback) {

        // Both ids must be non-empty, otherwise nothing is sent and the callback never fires.
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(clubId)) {
            AddAdminMessage message = new AddAdminMessage(userId, clubId, callback);
            HttpManager.getInstance().send(message);
        }

    }

    public static void removeAdmin(String userId, String clubId,
                                   AsyncActionCallback callback) {
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(clubId)) {
            RemoveAdminMessage message = new RemoveAdminMessage(userId, clubId, callback);
            HttpManager.getInstance().send(message);
        }

    }

    public static void requestAdminList(AsyncActionCallback callback) {

        RequestAdminListMessage message = new RequestAdminListMessage(callback);
        HttpManager.getInstance().send(message);

    }

    public static void forbidSpeak(String userId, String clubId, int ops,
                                   AsyncActionCallback callback) {
        // Only userId is checked here; clubId and ops are passed to the message unchanged, even
        // when clubId is empty.
        if (TextUtils.isEmpty(userId))
            return;
        ForbidSpeakMessage messageForbidOne = new ForbidSpeakMessage(userId, clubId, ops, callback);
        HttpManager.getInstance().send(messageForbidOne);
    }

    public static final class MsgType {


    }

}
