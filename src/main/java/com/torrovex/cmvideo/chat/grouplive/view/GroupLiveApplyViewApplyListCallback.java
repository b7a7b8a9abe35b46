/*
 * Turns an apply-list reply into GroupLiveApplyCancelMsgContent and binds it to a
 * GroupLiveApplyView on that view's handler thread. Only successful, non-null replies reach the
 * view.
 */
package com.torrovex.cmvideo.chat.grouplive.view;

import com.cm.common.common.AsyncActionCallback;
import com.torrovex.cmvideo.chat.grouplive.message.ApplyListData;
import com.torrovex.cmvideo.chat.grouplive.message.GroupLiveApplyOrCancelData;
import com.torrovex.cmvideo.chat.msgcontent.GroupLiveApplyCancelMsgContent;

import java.util.ArrayList;

public final class GroupLiveApplyViewApplyListCallback implements AsyncActionCallback {
    final GroupLiveApplyView view;

    public GroupLiveApplyViewApplyListCallback(GroupLiveApplyView view) {
        this.view = view;
    }

    @Override
    public final void onResult(final int resultCode, final Object result) {
        // Posting moves the bind onto the view's thread; if the view has been detached, its
        // handler has already dropped pending posts.
        view.handler.post(new Runnable() {
            @Override
            public final void run() {
                if (resultCode == 1) {
                    final ApplyListData data = (ApplyListData) result;
                    if (null != data) {
                        // For an empty list getApplyListContent returns null, which
                        // bindGroupContent ignores, so the view keeps its previous state.
                        view.bindGroupContent(getApplyListContent(data));
                    }
                }
            }
        });
    }

    /**
     * Example: 5 applicants give type 1, amount 5 and topTwo holding entries 0 and 1; a single
     * applicant gives amount 1 and one entry. The uid field is not assigned here.
     */
    private GroupLiveApplyCancelMsgContent getApplyListContent(ApplyListData data) {
        if (null == data || null == data.applyList || data.applyList.size() <= 0 || null == view) {
            return null;
        }

        GroupLiveApplyCancelMsgContent content = new GroupLiveApplyCancelMsgContent();

        GroupLiveApplyOrCancelData groupLiveData = new GroupLiveApplyOrCancelData();
        groupLiveData.type = 1;
        groupLiveData.amount = data.applyList.size();
        groupLiveData.topTwo = new ArrayList<>();
        // keep at most the first two applicants
        for (int i = 0; i < data.applyList.size() && i < 2; ++i) {
            groupLiveData.topTwo.add(data.applyList.get(i));
        }

        content.setGroupLiveApplyOrCancelData(groupLiveData);

        return content;
    }
}
