package com.torrovex.cmvideo.chat.vcall.sevencontrol;

import com.torrovex.cmvideo.chat.grouplive.dialog.GroupLiveContributionListDialog;
import com.torrovex.cmvideo.chat.recycler.HeadIcon;

/**
 * Contribution list listener; a head-icon click closes the list before showing the user card.
 */
final class SevenVcallHostControlClosure6
    implements GroupLiveContributionListDialog.OnDialogListener
{

    final SevenVcallHostControl control;

    @Override
    public final void onDialogClosed()
    {
        SevenVcallHostControl.access$5300(control);
        // Empty block: a null uiCallback changes nothing here.
        if (control.uiCallback == null)
        {
        }
    }

    @Override
    public final void onHeadIconClick(HeadIcon headicon, boolean flag)
    {
        if (control.contributionDialog != null)
        {
            control.contributionDialog.dismissDialog();
        }
        if (control.uiCallback == null)
        {
            return;
        } else
        {
            control.uiCallback.showUserCard(headicon, flag);
            return;
        }
    }

    SevenVcallHostControlClosure6(SevenVcallHostControl sevenvcallhostcontrol)
    {
        control = sevenvcallhostcontrol;
    }
}
