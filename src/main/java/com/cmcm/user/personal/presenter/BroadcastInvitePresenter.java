/*
 * Static helpers for the broadcaster invite flow. Two of them build a request message and hand it
 * to HttpManager.send. The third checks whether the current account registered within the last
 * three days.
 */
package com.cmcm.user.personal.presenter;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.personal.request.ReportBroadcasterInviteMessage;
import com.cmcm.user.personal.request.SetBroadcasterInviteMessage;

public class BroadcastInvitePresenter {

    public static void setInviteCode(String inviteCode, AsyncActionCallback asyncActionCallback) {
        SetBroadcasterInviteMessage message = new SetBroadcasterInviteMessage(inviteCode, asyncActionCallback);
        HttpManager.getInstance();
        HttpManager.send(message);
    }

    public static void reportInvite(String type, String uid) {
        // The report message is built with no callback, so the caller never learns the outcome.
        ReportBroadcasterInviteMessage message = new ReportBroadcasterInviteMessage(type, uid);
        HttpManager.getInstance();
        HttpManager.send(message);
    }

    public static boolean isRecentAccount() {
        // Divided to seconds so it can be compared with regTime, which is parsed as epoch seconds.
        long currentTimeMillis = System.currentTimeMillis() / 1000;
        long registerTime = 0;
        try {
            // A missing account, a null regTime or a non-numeric regTime throws here; the empty
            // catch leaves registerTime at 0. The check then becomes 259200 >= now, which is false
            // for any real clock.
            registerTime = Long.valueOf(AccountManager.getInstance().getCurrentAccount().regTime).longValue();
        } catch (Exception e) {
        }
        // registered within the last three days (in seconds)
        return registerTime + 259200L >= currentTimeMillis;
    }
}
