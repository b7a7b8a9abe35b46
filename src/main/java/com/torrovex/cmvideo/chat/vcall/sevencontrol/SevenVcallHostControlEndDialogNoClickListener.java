package com.torrovex.cmvideo.chat.vcall.sevencontrol;

import android.content.DialogInterface;

/**
 * Dialog button listener; any button press runs the same host-control step as the dismiss listener
 * in SevenVcallHostControlEndDialogDismissListener.
 */
final class SevenVcallHostControlEndDialogNoClickListener
    implements android.content.DialogInterface.OnClickListener
{

    final SevenVcallHostControl control;

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        SevenVcallHostControl.clearEndDialog(control);
    }

    SevenVcallHostControlEndDialogNoClickListener(SevenVcallHostControl sevenvcallhostcontrol)
    {
        control = sevenvcallhostcontrol;
    }
}
