/*
 * Handles a tap on the follow button of an ask-to-follow chat message. It reports tracer and
 * follow-source events, tells the controller's click listener, and follows the host named in the
 * message content. The button is disabled and shown as followed before the request runs. A
 * successful follow posts a follow notification on the EventBus, and a failure re-enables the
 * button through the controller's handler.
 */
package com.torrovex.cmvideo.chat.msgcontent;

import android.view.View;

import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountReportUtil;
import com.cmcm.user.dialog.FollowCommonManager;
import com.torrovex.cmvideo.chat.activity.IMStateMachine;

import de.greenrobot.event.EventBus;

class ChatMessageListControllerAskFollowClickListener implements View.OnClickListener {
    final ChatMessageListController.ChatMessageViewHolder holder;
    final ActressAskFollowerMsgContent content;

    ChatMessageListControllerAskFollowClickListener(ChatMessageListController.ChatMessageViewHolder holder, ActressAskFollowerMsgContent actressAskFollowerMsgContent) {
        this.holder = holder;
        this.content = actressAskFollowerMsgContent;
    }

    @Override
    public void onClick(View v) {
        new BaseTracerImpl("kewl_70043").report();
        BaseTracer followTracer = new BaseTracerImpl("kewl_liveroom_follow");
        followTracer.set("click", 1);
        followTracer.report();
        // The controller's click listener is optional, so it is called only when one is set.
        if (this.holder.controller.chatMsgClickListener != null) {
            this.holder.controller.chatMsgClickListener.onFollowClick();
        }
        AccountReportUtil.reportFollowFromSource(2, this.content.getHostId(), "0");
        // Disabling before the request means a second tap cannot start another follow while the
        // first is pending. The flag is stored on the message content as well as on the view.
        this.content.clickable = false;
        this.holder.rootItem.setClickable(false);
        this.holder.followButton.setImageResource(R.drawable.followed);
        FollowCommonManager.followUserWithDetails(this.content.getHostId(), true, 0, 2, this.holder.controller.anchorName, new FollowCommonManager.FollowCommonCallBack() {
            @Override
            public final void onSuccess(Object obj, boolean isFollow) {
                // Only success is announced. The event carries the result flag with the host id
                // and name.
                EventBus.getDefault().post(new IMStateMachine.FollowBoZhuNotication(isFollow, content.getHostId(), content.getName()));
            }

            @Override
            public final void onError() {
                // Restore the follow button so the user can try again.
                holder.controller.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        content.clickable = true;
                        holder.rootItem.setClickable(true);
                        holder.followButton.setImageResource(R.drawable.follow_new);
                    }
                });
            }
        });
    }
}
