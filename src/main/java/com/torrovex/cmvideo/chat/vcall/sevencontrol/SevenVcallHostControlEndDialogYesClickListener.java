/*
 * Confirm button of the end-call dialog: clears the control's end dialog, then ends the call of
 * the user held in the SevenVcallData given at construction, passing that data along.
 */
package com.torrovex.cmvideo.chat.vcall.sevencontrol;

import android.content.DialogInterface;

final class SevenVcallHostControlEndDialogYesClickListener
    implements android.content.DialogInterface.OnClickListener
{

    final SevenVcallData data;
    final SevenVcallHostControl control;

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        SevenVcallHostControl.clearEndDialog(control);
        SevenVcallHostControl.endUserVcallFor(control, data.vCallUser.uid, data);
    }

    SevenVcallHostControlEndDialogYesClickListener(SevenVcallHostControl sevenvcallhostcontrol, SevenVcallData sevenvcalldata)
    {
        control = sevenvcallhostcontrol;
        data = sevenvcalldata;
    }
}
