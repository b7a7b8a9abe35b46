package com.torrovex.cmvideo.chat.vcall.sevencontrol;

import android.content.DialogInterface;

/**
 * Dialog button listener; any button press runs the same host-control step as the dismiss listener
 * in SevenVcallHostControlClosure11.
 */
final class SevenVcallHostControlClosure10
    implements android.content.DialogInterface.OnClickListener
{

    final SevenVcallHostControl control;

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        SevenVcallHostControl.access$5800(control);
    }

    SevenVcallHostControlClosure10(SevenVcallHostControl sevenvcallhostcontrol)
    {
        control = sevenvcallhostcontrol;
    }
}
