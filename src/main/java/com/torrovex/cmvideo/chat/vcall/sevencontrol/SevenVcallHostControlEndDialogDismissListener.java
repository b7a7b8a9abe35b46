package com.torrovex.cmvideo.chat.vcall.sevencontrol;

import android.content.DialogInterface;

/**
 * Dismiss listener that runs the same host-control step as the button handler in
 * SevenVcallHostControlEndDialogNoClickListener, so closing the dialog any way ends alike.
 */
final class SevenVcallHostControlEndDialogDismissListener
    implements android.content.DialogInterface.OnDismissListener
{

    final SevenVcallHostControl control;

    public final void onDismiss(DialogInterface dialoginterface)
    {
        SevenVcallHostControl.clearEndDialog(control);
    }

    SevenVcallHostControlEndDialogDismissListener(SevenVcallHostControl sevenvcallhostcontrol)
    {
        control = sevenvcallhostcontrol;
    }
}
