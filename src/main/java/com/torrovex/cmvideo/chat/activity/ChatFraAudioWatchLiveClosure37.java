package com.torrovex.cmvideo.chat.activity;

import com.cm.util.PostALGDataUtil;
import com.torrovex.cmvideo.chat.manager.entry.IEntryManager;

final class ChatFraAudioWatchLiveClosure37 implements IEntryManager.OpCallback {
    ChatFraAudioWatchLiveClosure37(ChatFraAudioWatchLive live) {
        this.live = live;
    }
    final ChatFraAudioWatchLive live;

    @Override
    public final boolean canDisplay(int entryId) {
        // Every entry may be displayed.
        switch(entryId) {
            default:
                return true;
        }
    }

    @Override
    public final boolean canShow(int entryId) {
        // Entries 1 and 201 are reported as not showable.
        switch(entryId) {
            case 1:
            case 201:
                return false;
            default:
                return true;
        }
    }

    @Override
    public final void onEntryHidden(int entryId) {
    }

    @Override
    public final void onEntryShown(int entryId) {
        // Entries 200, 201 and 202 require login, and on a failed login nothing else happens.
        // Entry 204 works only when micButton exists. Entries 110 and 111, too, need login (isMuted
        // answers canPerformAction, as the drawing game reads it); they request the mic when it is
        // inactive, or else forward the click.
        switch(entryId) {
            case 1:
                return;
            case 200:
                if (live.canPerformAction(true)) {
                    PostALGDataUtil.postFunctionActive(5005);
                    live.showEmotionDialog();
                    return;
                }
                break;
            case 201:
                if (live.canPerformAction(true)) {
                    live.showGameChooser();
                    PostALGDataUtil.postFunctionActive(161002);
                    return;
                }
                break;
            case 202:
                if (live.canPerformAction(true)) {
                    // vcallControl may be null, but the overlay is still hidden and the click
                    // reported.
                    if (live.vcallControl != null) {
                        live.vcallControl.onEntryClicked();
                    }
                    live.hideOverlay();
                    PostALGDataUtil.postFunctionActive(161004);
                    return;
                }
                break;
            case 204:
                if (live.micButton != null) {
                    PostALGDataUtil.postFunctionActive(5006);
                    live.micButton.performClick();
                    return;
                }
                break;

            case 110:
            case 111:
                if (live.isMuted()) {
                    if (!live.micControl.isMicActive()) {
                        live.requestMic();
                        PostALGDataUtil.postFunctionActive(1712);
                    } else {
                        live.micControl.onMicEntryClicked(0);
                    }
                }
                break;
            default:
                break;

        }
    }
}
