package com.torrovex.cmvideo.chat.vcall.sevencontrol;

import android.content.DialogInterface;

/**
 * Dismiss listener that runs the same step as
 * SevenVcallHostControlPositionDialogFirstDismissListener,
 * SevenVcallHostControlPositionDialogFirstCancelListener and
 * SevenVcallHostControlPositionDialogCancelListener.
 */
final class SevenVcallHostControlPositionDialogDismissListener
    implements android.content.DialogInterface.OnDismissListener
{

    final SevenVcallHostControl control;

    public final void onDismiss(DialogInterface dialoginterface)
    {
        SevenVcallHostControl.clearPositionDialog(control);
    }

    SevenVcallHostControlPositionDialogDismissListener(SevenVcallHostControl sevenvcallhostcontrol)
    {
        control = sevenvcallhostcontrol;
    }
}
