package com.torrovex.cmvideo.chat.vcall.sevencontrol;

import android.view.View;

/**
 * Skips to the next speaker only while the call is active and the talk mode is 2 (turns).
 */
class SevenVcallHostControlSkipSpeakerClickListener
    implements android.view.View.OnClickListener
{

    final SevenVcallHostControl control;

    public void onClick(View view)
    {
        if (control.isCalling() && control.mode == 2)
        {
            control.requestOrderTalk(2);
            SevenVcallHostControl.reportModeFor(control, 7);
        }
    }

    SevenVcallHostControlSkipSpeakerClickListener(SevenVcallHostControl sevenvcallhostcontrol)
    {
        control = sevenvcallhostcontrol;
    }
}
