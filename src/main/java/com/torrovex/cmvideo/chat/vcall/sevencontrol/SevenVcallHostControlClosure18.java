package com.torrovex.cmvideo.chat.vcall.sevencontrol;

import android.content.DialogInterface;

/**
 * Dismiss listener paired with the cancel listeners in Closure19 and Closure20; all three call the
 * same host-control step.
 */
final class SevenVcallHostControlClosure18
    implements android.content.DialogInterface.OnDismissListener
{

    final SevenVcallHostControl control;

    public final void onDismiss(DialogInterface dialoginterface)
    {
        SevenVcallHostControl.access$6000(control);
    }

    SevenVcallHostControlClosure18(SevenVcallHostControl sevenvcallhostcontrol)
    {
        control = sevenvcallhostcontrol;
    }
}
