package com.torrovex.cmvideo.chat.vcall.sevencontrol;

import android.view.View;

/**
 * Opens the apply panel only while the call is active, vcallState is 2 and the panel exists.
 */
class SevenVcallHostControlClosure4
    implements android.view.View.OnClickListener
{

    final SevenVcallHostControl control;

    public void onClick(View view)
    {
        if (control.isVcallActive() && control.vcallState == 2 && control.applyPanel != null)
        {
            control.applyPanel.show();
            SevenVcallHostControl.access$7300(control, 7);
        }
    }

    SevenVcallHostControlClosure4(SevenVcallHostControl sevenvcallhostcontrol)
    {
        control = sevenvcallhostcontrol;
    }
}
