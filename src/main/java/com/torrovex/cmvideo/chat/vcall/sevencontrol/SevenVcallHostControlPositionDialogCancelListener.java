package com.torrovex.cmvideo.chat.vcall.sevencontrol;

import android.content.DialogInterface;

/**
 * Cancel listener that runs the same step as
 * SevenVcallHostControlPositionDialogFirstDismissListener,
 * SevenVcallHostControlPositionDialogFirstCancelListener and
 * SevenVcallHostControlPositionDialogDismissListener.
 */
final class SevenVcallHostControlPositionDialogCancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    final SevenVcallHostControl control;

    public final void onCancel(DialogInterface dialoginterface)
    {
        SevenVcallHostControl.clearPositionDialog(control);
    }

    SevenVcallHostControlPositionDialogCancelListener(SevenVcallHostControl sevenvcallhostcontrol)
    {
        control = sevenvcallhostcontrol;
    }
}
