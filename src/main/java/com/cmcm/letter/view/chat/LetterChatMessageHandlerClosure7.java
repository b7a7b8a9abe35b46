package com.cmcm.letter.view.chat;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.letter.data.DataController;
import com.cmcm.letter.message.SendLetterMessage;
import com.cmcm.letter.message.rong.MessageTools;
import com.cmcm.letter.translate.LetterTranslateTxtMessage;

/**
 * Callback for a translation request on a sent message; on success it stores the translated text
 * and refreshes the item.
 */
final class LetterChatMessageHandlerClosure7 implements AsyncActionCallback {
    final LetterChatMessageHandler handler;
    final SendLetterMessage message;

    LetterChatMessageHandlerClosure7(LetterChatMessageHandler handler, SendLetterMessage message) {
        this.handler = handler;
        this.message = message;
    }

    @Override
    public final void onResult(int i, Object obj) {
        // Only code 1 carrying a translate result is handled; any other code or payload is ignored
        // without notice.
        if (i == 1 && (obj instanceof LetterTranslateTxtMessage.Result)) {
            LetterTranslateTxtMessage.Result result = (LetterTranslateTxtMessage.Result) obj;
            // A nonzero status leaves the message untouched, so a failed translation changes
            // nothing.
            if (result.status == 0) {
                // Attach the translated text to the message, then persist and refresh it on the UI thread
                this.message.extra1 = MessageTools.addTranslateContent(this.message.extra1, result.content);
                this.handler.mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        // Once the callback is cleared, neither the store update nor the refresh
                        // runs, though extra1 already holds the translation.
                        if (LetterChatMessageHandlerClosure7.this.handler.handlerMsg != null) {
                            // The persisted chat info is built apart from the one passed to
                            // onChatInfoUpdated below.
                            DataController.getInstance().sendRequest(LetterChatMessageHandler.sendMsgToChatInfo(LetterChatMessageHandlerClosure7.this.message), 69);
                            LetterChatMessageHandlerClosure7.this.handler.handlerMsg.onChatInfoUpdated(LetterChatMessageHandler.sendMsgToChatInfo(LetterChatMessageHandlerClosure7.this.message));
                        }
                    }
                });
            }
        }
    }
}
