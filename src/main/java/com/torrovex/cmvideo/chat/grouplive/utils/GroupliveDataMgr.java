/*
 * Loads the apply list for a group page by page and sends cancel requests for an applicant. Each
 * reply is posted to the supplied Handler, so the cursor update, listener call and toasts run on
 * that handler's thread. The cursor is shared between calls: a forced query restarts from 0, and
 * later unforced queries continue from the last item of the previous page.
 */
package com.torrovex.cmvideo.chat.grouplive.utils;

import android.os.Handler;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.ToastUtils;
import com.cmcm.livesdk.R;
import com.torrovex.cmvideo.chat.grouplive.message.ApplyListData;
import com.torrovex.cmvideo.chat.grouplive.message.ApplyListMessage;
import com.torrovex.cmvideo.chat.grouplive.message.ApplyOrCancelMessage;

public class GroupliveDataMgr {
    /**
     * Every network callback is posted here, so the cursor is written only on this handler's
     * thread.
     */
    Handler handler;

    public boolean isHost;
    public String groupId;

    public int state = 0;
    public boolean flag = false;
    /**
     * Paging position sent with the next request; 0 means start from the beginning.
     */
    private long cursor;

    public String text = "";

    public GroupliveDataMgr(Handler handler, boolean isHost, String groupId) {
        this.handler = handler;
        this.isHost = isHost;
        this.groupId = groupId;
    }

    /**
     * Example: force=true sets cursor 0 and sends "0"; if the last item of that page has isVerify
     * 35, cursor becomes 35 and the next unforced call sends "35". An unforced call while cursor
     * is 0 sends nothing and hands null to the listener, without a null check on that path.
     */
    public final void queryApplyList(final boolean force, final QueryDataListener listener) {
        if (force) {
            cursor = 0;
        }

        if (0 == cursor && !force) {
            listener.onDataLoaded(null);
            return;
        }

        ApplyListMessage applyListMessage = new ApplyListMessage("", groupId, cursor + "", new AsyncActionCallback() {
            @Override
            public void onResult(final int resultCode, final Object result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (resultCode == 1) {
                            final ApplyListData data = (ApplyListData) result;
                            if (null != data) {
                                // An empty page leaves the cursor unchanged, so the next unforced
                                // call repeats the same position.
                                if (null != data.applyList && !data.applyList.isEmpty()) {
                                    cursor = data.applyList.get(data.applyList.size() - 1).isVerify;
                                }
                                // The listener is called only for resultCode 1 with non-null data;
                                // on failure it is not called at all.
                                if (null != listener) {
                                    listener.onDataLoaded(data);
                                }
                                return;
                            } else {
                                new StringBuilder()
                                        .append("queryGuessWordData result:")
                                        .append(resultCode)
                                        .toString();
                            }
                        }
                    }
                });
            }
        });

        HttpManager.getInstance().send(applyListMessage);
    }

    /**
     * A null uid is sent as an empty string. Toasts are shown only when isShowToast is true, and
     * both outcomes run on the handler's thread.
     */
    public final void cancelApply(String uid, final boolean isShowToast) {
        String userId = uid;
        if (null == userId) {
            userId = "";
        }
        final ApplyOrCancelMessage applyOrCancelMessage = new ApplyOrCancelMessage("4",
                groupId, userId, "0", new AsyncActionCallback() {
            @Override
            public void onResult(final int resultCode, final Object result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (resultCode == 1) {
                            if (isShowToast)
                                ToastUtils.show(ApplicationDelegate.getContext(),
                                        ApplicationDelegate.getContext().getString(R.string.co_broadcast_apply_cancel_success), 0);
                        } else {
                            if (isShowToast)
                                ToastUtils.show(ApplicationDelegate.getContext(),
                                        ApplicationDelegate.getContext().getString(R.string.co_broadcast_apply_cancel_fail), 0);
                        }
                    }
                });
            }
        });
        HttpManager.getInstance().send(applyOrCancelMessage);
    }

    public interface QueryDataListener {
        void onDataLoaded(ApplyListData data);
    }
}
