package com.torrovex.cmvideo.chat.activity;

import com.torrovex.cmvideo.chat.msgcontent.AnnounceMsgContent;

final class ChatFraAudioWatchLiveClosure2 implements Runnable {
    final String str;
    final ChatFraAudioWatchLive live;
    ChatFraAudioWatchLiveClosure2(ChatFraAudioWatchLive live, String toastText) {
        this.live = live;
        this.str = toastText;
    }

    public final void run() {
        // Adds the text to the chat as an announcement message of type "3".
        live.addMessage(new AnnounceMsgContent(this.str, "3"));
    }
}
