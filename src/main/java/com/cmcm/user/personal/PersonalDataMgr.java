/*
 * Each static method builds one personal-page request, either a footprint list of a given size or
 * one page of mutual friends, and passes it to HttpManager.send. getInstance lazily creates a
 * single PersonalDataMgr under a class lock, though the request methods are static and do not use
 * it.
 */
package com.cmcm.user.personal;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cmcm.user.personal.request.GetFootprintMessage;
import com.cmcm.user.personal.request.GetMutualFriendMessage;

public class PersonalDataMgr {
    private static PersonalDataMgr instance;

    private PersonalDataMgr() {
    }

    public static PersonalDataMgr getInstance() {
        if (instance == null) {
            synchronized (PersonalDataMgr.class) {
                if (instance == null) {
                    instance = new PersonalDataMgr();
                }
            }
        }

        return instance;
    }


    public static void requestFootprint(AsyncActionCallback callback, int size) {
        GetFootprintMessage getWatchMsg = new GetFootprintMessage(callback, size);
        // The returned instance is discarded; send is called on the class.
        HttpManager.getInstance();
        HttpManager.send(getWatchMsg);
    }

    public static void requestMutualFriends(AsyncActionCallback callback, int pageIndex, int pageSize) {
        GetMutualFriendMessage getMutualFriendMessage = new GetMutualFriendMessage(callback, pageIndex, pageSize);
        HttpManager.getInstance();
        HttpManager.send(getMutualFriendMessage);
    }

}
