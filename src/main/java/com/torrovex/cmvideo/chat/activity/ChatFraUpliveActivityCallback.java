package com.torrovex.cmvideo.chat.activity;

import com.cmcm.cmlive.activity.UpLiveActivity;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.SevenVcallHostControl;

/**
 * Supplies the activity with entry refreshes, seat info and live mode.
 */
final class ChatFraUpliveActivityCallback implements UpLiveActivity.UpLiveCallBack {
    final ChatFraUplive owner;

    ChatFraUpliveActivityCallback(ChatFraUplive chatFraUplive) {
        this.owner = chatFraUplive;
    }

    @Override
    public final void onStopRequested() {
        this.owner.entryManager.refreshVisibility();
    }

    @Override
    public final String getVcallUsers() {
        // A seven-seat host control supplies its own seat JSON ahead of vcallInfo.
        if (this.owner.isSevenVcall() && this.owner.vcallManager != null && this.owner.vcallManager.vcallControl != null && (this.owner.vcallManager.vcallControl instanceof SevenVcallHostControl)) {
            return ((SevenVcallHostControl) this.owner.vcallManager.vcallControl).getSeatLayoutJson();
        }
        // Without vcall info or an active vcall, an empty string is returned, never null.
        if (this.owner.vcallInfo == null || !this.owner.isVcallActive()) {
            return "";
        }
        return this.owner.vcallInfo.seatInfo;
    }

    @Override
    public final int getVcallMode() {
        // Mode 1 is returned when there is no video info yet.
        if (this.owner.videoDataInfo == null) {
            return 1;
        }
        return this.owner.videoDataInfo.vType;
    }
}
