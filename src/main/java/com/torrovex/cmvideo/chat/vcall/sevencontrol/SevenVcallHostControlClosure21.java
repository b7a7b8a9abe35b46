package com.torrovex.cmvideo.chat.vcall.sevencontrol;

import android.content.DialogInterface;

/**
 * Dismiss listener that runs the same step as Closure18, Closure19 and Closure20.
 */
final class SevenVcallHostControlClosure21
    implements android.content.DialogInterface.OnDismissListener
{

    final SevenVcallHostControl control;

    public final void onDismiss(DialogInterface dialoginterface)
    {
        SevenVcallHostControl.access$6000(control);
    }

    SevenVcallHostControlClosure21(SevenVcallHostControl sevenvcallhostcontrol)
    {
        control = sevenvcallhostcontrol;
    }
}
