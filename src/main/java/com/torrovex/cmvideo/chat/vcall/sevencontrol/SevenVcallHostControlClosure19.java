package com.torrovex.cmvideo.chat.vcall.sevencontrol;

import android.content.DialogInterface;

/**
 * Cancel listener; runs the same step as the dismiss listeners in Closure18 and Closure21, so
 * back-press and outside-touch behave like a dismiss.
 */
final class SevenVcallHostControlClosure19
    implements android.content.DialogInterface.OnCancelListener
{

    final SevenVcallHostControl control;

    public final void onCancel(DialogInterface dialoginterface)
    {
        SevenVcallHostControl.access$6000(control);
    }

    SevenVcallHostControlClosure19(SevenVcallHostControl sevenvcallhostcontrol)
    {
        control = sevenvcallhostcontrol;
    }
}
