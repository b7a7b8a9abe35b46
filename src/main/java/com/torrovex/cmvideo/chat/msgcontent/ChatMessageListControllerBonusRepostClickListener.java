/*
 * Reposts a bonus message when its guide item is tapped. The same content object is reset to
 * not-mine and no-add-message, then posted on the EventBus for its subscribers.
 */
package com.torrovex.cmvideo.chat.msgcontent;

import android.view.View;

import de.greenrobot.event.EventBus;

class ChatMessageListControllerBonusRepostClickListener implements View.OnClickListener {
    final ChatMessageListController.GuideMessageViewHolder holder;
    final BonusMsgContent bonusMsgContent;

    ChatMessageListControllerBonusRepostClickListener(ChatMessageListController.GuideMessageViewHolder holder, BonusMsgContent bonusMsgContent) {
        this.holder = holder;
        this.bonusMsgContent = bonusMsgContent;
    }

    @Override
    public void onClick(View v) {
        this.bonusMsgContent.setIsMine(false);
        this.bonusMsgContent.setIsNeedAddMessage(false);
        EventBus.getDefault().post(this.bonusMsgContent);
    }
}
