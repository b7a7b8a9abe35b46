/*
 * Cancel button of the seat position menu: it only dismisses the control's positionDialog, does
 * nothing when none is shown, and sends no request.
 */
package com.torrovex.cmvideo.chat.vcall.sevencontrol;

import android.view.View;

class SevenVcallHostControlPositionCancelClickListener
    implements android.view.View.OnClickListener
{

    final SevenVcallHostControl control;

    public void onClick(View view)
    {
        if (control.positionDialog != null)
        {
            control.positionDialog.dismiss();
        }
    }

    SevenVcallHostControlPositionCancelClickListener(SevenVcallHostControl sevenvcallhostcontrol)
    {
        control = sevenvcallhostcontrol;
    }
}
