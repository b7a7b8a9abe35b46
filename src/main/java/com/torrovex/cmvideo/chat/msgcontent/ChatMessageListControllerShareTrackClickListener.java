/*
 * Posts a share-video notification on the EventBus on each tap, then builds and reports a fresh
 * tracer event for the click.
 */
package com.torrovex.cmvideo.chat.msgcontent;

import android.view.View;

import com.cm.kinfoc.BaseTracerImpl;
import com.torrovex.cmvideo.chat.activity.IMStateMachine;

import de.greenrobot.event.EventBus;

class ChatMessageListControllerShareTrackClickListener implements View.OnClickListener {
    final ChatMessageListController.ChatMessageViewHolder holder;

    ChatMessageListControllerShareTrackClickListener(ChatMessageListController.ChatMessageViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        EventBus.getDefault().post(new IMStateMachine.ShareVideoNotification());
        new BaseTracerImpl("kewl_190008").report();
    }
}
