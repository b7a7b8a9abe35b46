package com.torrovex.cmvideo.chat.activity;

import com.cmcm.cmlive.activity.UpLiveActivity;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.SevenVcallHostControl;

/**
 * Supplies the activity with entry refreshes, seat info and live mode.
 */
final class ChatFraUpliveClosure8 implements UpLiveActivity.UpLiveCallBack {
    final ChatFraUplive owner;

    ChatFraUpliveClosure8(ChatFraUplive chatFraUplive) {
        this.owner = chatFraUplive;
    }

    @Override
    public final void onRefresh() {
        this.owner.entryManager.refreshEntries();
    }

    @Override
    public final String getSeatInfo() {
        // A seven-seat host control supplies its own seat JSON ahead of vcallInfo.
        if (this.owner.isSevenVcall() && this.owner.vcallManager != null && this.owner.vcallManager.control != null && (this.owner.vcallManager.control instanceof SevenVcallHostControl)) {
            return ((SevenVcallHostControl) this.owner.vcallManager.control).getSeatJson();
        }
        // Without vcall info or an active vcall, an empty string is returned, never null.
        if (this.owner.vcallInfo == null || !this.owner.isVcallActive()) {
            return "";
        }
        return this.owner.vcallInfo.seatInfo;
    }

    @Override
    public final int getLiveMode() {
        // Mode 1 is returned when there is no video info yet.
        if (this.owner.videoDataInfo == null) {
            return 1;
        }
        return this.owner.videoDataInfo.liveMode;
    }
}
