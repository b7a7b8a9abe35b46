package com.torrovex.cmvideo.chat.activity;

import android.os.Bundle;
import android.os.ResultReceiver;

/**
 * Forwards the soft-input result to the owner; a null handler means the result is delivered on the
 * sending thread.
 */
class ChatFraUpliveSoftInputReceiver extends ResultReceiver {
    final ChatFraUplive owner;

    ChatFraUpliveSoftInputReceiver(ChatFraUplive chatFraUplive) {
        super(null);
        this.owner = chatFraUplive;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        // The result code and data are ignored; only the arrival of a result matters.
        this.owner.onSoftInputResult();
    }
}
