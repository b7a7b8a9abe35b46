package com.torrovex.cmvideo.chat.activity;

import com.torrovex.cmvideo.chat.manager.dialog.IDialogManager;

final class ChatFraUpliveBottomEntryDismissListener implements IDialogManager.OnBottomEntryDialogListener {
    final ChatFraUplive isUplive;
    
    ChatFraUpliveBottomEntryDismissListener(final ChatFraUplive uplive) {
        this.isUplive = uplive;
    }
    
    @Override
    public final void onBottomEntryDismissed() {
        // Passing false leaves the bar's visibility to shouldHideBottomBar alone.
        this.isUplive.updateBottomBar(false);
    }
}
