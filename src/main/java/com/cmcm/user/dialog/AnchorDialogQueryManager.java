/*
 * Fetches a user's account information and hands it to callers as an AnchorFriend. Each
 * fetchUserInfo call builds a fresh UserInfoData tagged with the manager's requestTag, queues the
 * callback and starts the SDK query. The SDK result is turned into a message for the handler,
 * which belongs to the Looper of the thread that built the UserInfoData. fetchUserInfo must
 * therefore run on a thread with a Looper, and callbacks run on that thread. The handler drains
 * every queued callback, calling onSuccess with the built AnchorFriend or onFailure.
 */
package com.cmcm.user.dialog;

import android.os.Handler;
import android.os.Message;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.user.account.AccountActionSdkUtil;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AnchorFriend;

import java.util.LinkedList;

public class AnchorDialogQueryManager {

    /**
     * Sent with every query; empty until a caller sets it.
     */
    public String requestTag = "";

    /**
     * Passed as the last argument of each SDK query and read from the manager when the query
     * starts, not when UserInfoData is built.
     */
    public String sourceTag;

    public static interface UserInfoCallBack {
        void onSuccess(final Object response);

        void onFailure();
    }

    /**
     * Each call gets its own UserInfoData, so callbacks from separate calls are never merged; the
     * queue holds just this one callback.
     */
    public final void fetchUserInfo(final String userId, final UserInfoCallBack callBack) {
        UserInfoData data = new UserInfoData(this,userId,requestTag);
        data.addCallback(callBack);
        data.query();
    }

    public static class UserInfoData {
        private String userId;
        private String requestTag;
        private AnchorDialogQueryManager queryManager;
        /**
         * Callbacks waiting for this query's answer; filled by addCallback and emptied by the
         * handler.
         */
        private LinkedList<UserInfoCallBack> pendingCallbacks;

        /**
         * Adds at the tail, so the handler answers callbacks in the order they were added.
         */
        public void addCallback(UserInfoCallBack callback) {
            synchronized (pendingCallbacks) {
                if (pendingCallbacks == null) {
                    pendingCallbacks = new LinkedList<UserInfoCallBack>();
                }
                pendingCallbacks.offer(callback);
            }
        }

        public void query() {
            // Only errorCode 1 counts as success and forwards the result object; any other code
            // posts what 2 with no payload.
            AccountActionSdkUtil.sendAnchorInfoQuery(userId, requestTag, new AsyncActionCallback() {

                @Override
                public final void onResult(int errorCode, Object resultInfo) {
                    if (errorCode == 1) {
                        Message msg = handler.obtainMessage(1);
                        msg.obj = resultInfo;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = handler.obtainMessage(2);
                        handler.sendMessage(msg);
                    }

                }
            }, queryManager.sourceTag);

        }

        // what == 1: query succeeded, what == 2: query failed
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {

                    // A null result still counts as success: an empty AccountInfo is put in its
                    // place, so callbacks always get a non-null AnchorFriend.
                    AccountInfo accountInfo = (AccountInfo) msg.obj;
                    if (accountInfo == null) {
                        accountInfo = new AccountInfo();
                    }
                    AnchorFriend anchorInfo = null;
                    if (accountInfo != null) {
                        anchorInfo = new AnchorFriend();
                        anchorInfo.accountInfo = accountInfo;
                        // Each enabled-state flag is copied into an AnchorFriend field: relation
                        // to ship as 1 or 0, blockState to fansCount as 257 or 258, isAdmin to
                        // followCount and forbidAdmin to levelScore as 1 or 0.
                        if (AccountInfo.isEnabledState(anchorInfo.accountInfo.relation)) {
                            anchorInfo.ship = 1;
                        } else
                            anchorInfo.ship = 0;

                        if (AccountInfo.isEnabledState(anchorInfo.accountInfo.blockState)) {
                            anchorInfo.fansCount = 257;
                        } else
                            anchorInfo.fansCount = 258;

                        if (AccountInfo.isEnabledState(anchorInfo.accountInfo.isAdmin)) {
                            anchorInfo.followCount = 1;
                        } else
                            anchorInfo.followCount = 0;

                        if (AccountInfo.isEnabledState(anchorInfo.accountInfo.forbidAdmin)) {
                            anchorInfo.levelScore = 1;
                        } else
                            anchorInfo.levelScore = 0;
                    }

                    // Polls until the queue is empty, so each callback gets one answer and the
                    // queue ends empty; null entries are skipped.
                    while (!pendingCallbacks.isEmpty()) {
                        UserInfoCallBack callback = pendingCallbacks.poll();
                        if (callback != null) {
                            callback.onSuccess(anchorInfo);
                        }
                    }
                } else if (msg.what == 2) {
                    // The failure path drains the queue the same way, with no payload.
                    while (!pendingCallbacks.isEmpty()) {
                        UserInfoCallBack callback = pendingCallbacks.poll();
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                }

            }

        };

        /**
         * Starts with an empty queue; the manager is kept so query can read its sourceTag later.
         */
        public UserInfoData(AnchorDialogQueryManager accountInfoQueryManager, String userId, String requestTag) {
            this.queryManager = accountInfoQueryManager;
            this.userId = userId;
            this.requestTag = requestTag;
            pendingCallbacks = new LinkedList<UserInfoCallBack>();
        }
    }
}
