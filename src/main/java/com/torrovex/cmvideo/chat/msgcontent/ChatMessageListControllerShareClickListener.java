/*
 * Posts a new share-video notification on the EventBus on each tap, without changing any view.
 */
package com.torrovex.cmvideo.chat.msgcontent;

import android.view.View;

import com.torrovex.cmvideo.chat.activity.IMStateMachine;

import de.greenrobot.event.EventBus;

class ChatMessageListControllerShareClickListener implements View.OnClickListener {
    final ChatMessageListController.ChatMessageViewHolder holder;

    ChatMessageListControllerShareClickListener(ChatMessageListController.ChatMessageViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        EventBus.getDefault().post(new IMStateMachine.ShareVideoNotification());
    }
}
