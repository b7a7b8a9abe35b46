package com.torrovex.cmvideo.chat.vcall.sevencontrol;

import android.content.DialogInterface;

/**
 * Dismiss listener paired with the cancel listeners in
 * SevenVcallHostControlPositionDialogFirstCancelListener and
 * SevenVcallHostControlPositionDialogCancelListener; all three call the same host-control step.
 */
final class SevenVcallHostControlPositionDialogFirstDismissListener
    implements android.content.DialogInterface.OnDismissListener
{

    final SevenVcallHostControl control;

    public final void onDismiss(DialogInterface dialoginterface)
    {
        SevenVcallHostControl.clearPositionDialog(control);
    }

    SevenVcallHostControlPositionDialogFirstDismissListener(SevenVcallHostControl sevenvcallhostcontrol)
    {
        control = sevenvcallhostcontrol;
    }
}
