/*
 * Relays the contribution list dialog's events to the host control: dismissal clears the control's
 * dialog reference, and a head tap closes the dialog before asking the control's callBack to show
 * that user's card.
 */
package com.torrovex.cmvideo.chat.vcall.sevencontrol;

import com.torrovex.cmvideo.chat.grouplive.dialog.GroupLiveContributionListDialog;
import com.torrovex.cmvideo.chat.recycler.HeadIcon;

final class SevenVcallHostControlContributionDialogListener
    implements GroupLiveContributionListDialog.OnDialogListener
{

    final SevenVcallHostControl control;

    @Override
    public final void onDismissed()
    {
        SevenVcallHostControl.clearContributionDialog(control);
        // Empty block: a null callBack changes nothing here.
        if (control.callBack == null)
        {
        }
    }

    @Override
    public final void onHeadClicked(HeadIcon headicon, boolean flag)
    {
        // The dialog closes whether or not a callBack exists, so with a null callBack a tap only
        // dismisses it.
        if (control.contributionDialog != null)
        {
            control.contributionDialog.dismissDialog();
        }
        if (control.callBack == null)
        {
            return;
        } else
        {
            control.callBack.showUserCard(headicon, flag);
            return;
        }
    }

    SevenVcallHostControlContributionDialogListener(SevenVcallHostControl sevenvcallhostcontrol)
    {
        control = sevenvcallhostcontrol;
    }
}
