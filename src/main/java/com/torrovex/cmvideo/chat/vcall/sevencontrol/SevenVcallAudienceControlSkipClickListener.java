/*
 * Handles the skip button by sending a talk-mode pass through the control. It does this only when
 * the control's interval has elapsed and the control is in mode 2.
 */
package com.torrovex.cmvideo.chat.vcall.sevencontrol;

import android.view.View;

class SevenVcallAudienceControlSkipClickListener implements View.OnClickListener {
    final SevenVcallAudienceControl control;

    SevenVcallAudienceControlSkipClickListener(SevenVcallAudienceControl control) {
        this.control = control;
    }

    @Override
    public void onClick(View v) {
        if (this.control.isIntervalElapsed() && this.control.mode == 2) {
            SevenVcallAudienceControl.sendTalkModePass(this.control);
        }
    }
}
