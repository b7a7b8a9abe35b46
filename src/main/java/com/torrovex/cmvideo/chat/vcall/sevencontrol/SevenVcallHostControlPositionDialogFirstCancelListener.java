package com.torrovex.cmvideo.chat.vcall.sevencontrol;

import android.content.DialogInterface;

/**
 * Cancel listener; runs the same step as the dismiss listeners in
 * SevenVcallHostControlPositionDialogFirstDismissListener and
 * SevenVcallHostControlPositionDialogDismissListener, so back-press and outside-touch behave like a
 * dismiss.
 */
final class SevenVcallHostControlPositionDialogFirstCancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    final SevenVcallHostControl control;

    public final void onCancel(DialogInterface dialoginterface)
    {
        SevenVcallHostControl.clearPositionDialog(control);
    }

    SevenVcallHostControlPositionDialogFirstCancelListener(SevenVcallHostControl sevenvcallhostcontrol)
    {
        control = sevenvcallhostcontrol;
    }
}
