/*
 * Follows the user named by a guide-follow message when its bottom button is tapped. The button
 * layout is disabled, the follow is reported with source values 2 and 15, and the follow request
 * is sent. Both success and error mark the content followed and refresh the list through the
 * controller's handler, while only success posts a follow notification on the EventBus.
 */
package com.torrovex.cmvideo.chat.msgcontent;

import android.view.View;

import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.AccountReportUtil;
import com.cmcm.user.dialog.FollowCommonManager;
import com.torrovex.cmvideo.chat.activity.IMStateMachine;

import de.greenrobot.event.EventBus;

class ChatMessageListControllerGuideFollowClickListener implements View.OnClickListener {
    final ChatMessageListController.GuideMessageViewHolder holder;
    final GuideFollowMsgContent content;

    ChatMessageListControllerGuideFollowClickListener(ChatMessageListController.GuideMessageViewHolder holder, GuideFollowMsgContent guideFollowMsgContent) {
        this.holder = holder;
        this.content = guideFollowMsgContent;
    }

    @Override
    public void onClick(View v) {
        // Disabled before the request so repeated taps send no further follows. Nothing in this
        // listener re-enables it.
        this.holder.bottomButtonLayout.setClickable(false);
        AccountReportUtil.reportFollowWithSource(2, 15, this.content.getUid(), AccountManager.getInstance().getUserId());
        FollowCommonManager.followUserWithDetails(this.content.getUid(), true, 0, 15, this.holder.controller.anchorName, new FollowCommonManager.FollowCommonCallBack() {
            @Override
            public final void onSuccess(Object obj, boolean isFollow) {
                content.setFollowed();
                // The refresh is posted through the controller's handler rather than called
                // directly inside the callback.
                holder.controller.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        holder.controller.notifyDataChanged();
                    }
                });
                EventBus.getDefault().post(new IMStateMachine.FollowBoZhuNotication(isFollow, content.getUid(), content.getName()));
            }

            @Override
            public final void onError() {
                // The error path makes the same content and list update as the success path,
                // without posting the event.
                content.setFollowed();
                holder.controller.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        holder.controller.notifyDataChanged();
                    }
                });
            }
        });
    }
}
