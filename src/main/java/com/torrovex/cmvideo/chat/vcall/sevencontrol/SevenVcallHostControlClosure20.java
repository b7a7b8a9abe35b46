package com.torrovex.cmvideo.chat.vcall.sevencontrol;

import android.content.DialogInterface;

/**
 * Cancel listener that runs the same step as Closure18, Closure19 and Closure21.
 */
final class SevenVcallHostControlClosure20
    implements android.content.DialogInterface.OnCancelListener
{

    final SevenVcallHostControl control;

    public final void onCancel(DialogInterface dialoginterface)
    {
        SevenVcallHostControl.access$6000(control);
    }

    SevenVcallHostControlClosure20(SevenVcallHostControl sevenvcallhostcontrol)
    {
        control = sevenvcallhostcontrol;
    }
}
