package com.torrovex.cmvideo.chat.activity;

import com.torrovex.cmvideo.chat.msgcontent.ChatMsgContent;
import com.torrovex.cmvideo.chat.wordcheck.WordChecker;

import de.greenrobot.event.EventBus;

final class ChatFraAudioUpliveSendTextRunnable implements Runnable {
    final String message;
    final ChatFraAudioUplive this$0;

    /**
     * Posts the text to the event bus with its word-check result for the room, even when the room
     * is not audio live and nothing is sent.
     */
    ChatFraAudioUpliveSendTextRunnable(ChatFraAudioUplive this$0, String str) {
        this.this$0 = this$0;
        this.message = str;
    }

    @Override
    public final void run() {
        EventBus.getDefault().post(new IMStateMachine.PlainText(this.message, WordChecker.getInstance().checkText(this.message, this.this$0.roomId)));
        // Only audio-live rooms send the message and close the input view afterwards.
        if (this.this$0.isAudioLive()) {
            this.this$0.sendMessage(new ChatMsgContent(this.this$0.hostName, this.this$0.hostFace, this.message, this.this$0.hostUid));
            // Hiding is posted to the handler, so it runs after this task rather than inside it.
            this.this$0.mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    ChatFraAudioUpliveSendTextRunnable.this.this$0.hideInputView();
                }
            });
        }
    }
}
