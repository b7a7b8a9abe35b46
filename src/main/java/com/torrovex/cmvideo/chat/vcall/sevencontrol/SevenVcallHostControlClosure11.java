package com.torrovex.cmvideo.chat.vcall.sevencontrol;

import android.content.DialogInterface;

/**
 * Dismiss listener that runs the same host-control step as the button handler in
 * SevenVcallHostControlClosure10, so closing the dialog any way ends alike.
 */
final class SevenVcallHostControlClosure11
    implements android.content.DialogInterface.OnDismissListener
{

    final SevenVcallHostControl control;

    public final void onDismiss(DialogInterface dialoginterface)
    {
        SevenVcallHostControl.access$5800(control);
    }

    SevenVcallHostControlClosure11(SevenVcallHostControl sevenvcallhostcontrol)
    {
        control = sevenvcallhostcontrol;
    }
}
