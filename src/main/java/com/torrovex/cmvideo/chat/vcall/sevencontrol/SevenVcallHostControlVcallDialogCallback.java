/*
 * Carries the vcall dialog's user actions to the host control. Camera toggles open or hide the
 * host's video and swap the group view between live video and the account's face; mute, quit and
 * camera switch delegate to the control; a profile tap closes the dialog and shows a user card for
 * the host or a seated guest.
 */
package com.torrovex.cmvideo.chat.vcall.sevencontrol;

import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.torrovex.cmvideo.chat.recycler.HeadIcon;
import com.torrovex.cmvideo.chat.vcall.VcallDialog;
import android.view.View;

final class SevenVcallHostControlVcallDialogCallback
    implements VcallDialog.VcallDialogCallBack
{

    final SevenVcallHostControl control;

    @Override
    public final void onCameraToggle(boolean flag)
    {
        // Turning on hides the no-camera image before opening video through qavControl; turning
        // off logs host report 8 and shows the current account's face, passing default_icon along
        // to loadImage.
        if (flag)
        {
            if (control.hostData != null && control.hostData.hostGroupView != null)
            {
                control.hostData.hostGroupView.noCameraImage.setVisibility(View.GONE);
            }
            control.qavControl.openVideo();
            if (control.callBack != null)
            {
                control.callBack.setCameraOn(true);
            }
            return;
        }
        SevenVcallHostControl.logHostReport(control, 8);
        if (control.callBack != null)
        {
            control.callBack.setCameraOn(false);
        }
        if (control.hostData != null && control.hostData.hostGroupView != null)
        {
            SevenInformationHostGroupView groupView = control.hostData.hostGroupView;
            String s = AccountManager.getInstance().getCurrentAccount().face;
            groupView.noCameraImage.setVisibility(View.VISIBLE);
            groupView.noCameraImage.loadImage(s, R.drawable.default_icon);
        }
    }

    @Override
    public final void onMuteToggle(String s, boolean flag)
    {
        SevenVcallHostControl.muteUserFor(control, s, flag);
    }

    @Override
    public final void onProfileClick(String s)
    {
        // Nothing happens while the host has no data or user.
        if (control.hostData == null || control.hostData.vCallUser == null)
        {
            return;
        }
        // When s is the current account's id the card shows the host's own user data with flag
        // true; otherwise a seated guest's card is shown with false.
        if (s.equals(AccountManager.getInstance().getUserId()))
        {
            control.vcallDialog.dismissDialog();
            HeadIcon icon = new HeadIcon(control.hostData.vCallUser.uid, control.hostData.vCallUser.nickname, control.hostData.vCallUser.face, null, 2, 0);
            control.callBack.showUserCard(icon, true);
            return;
        }
        int i = control.findSeatIndex(s);
        // findSeatIndex returns -1 when no seat holds s, and then the tap is ignored with the
        // dialog left open.
        if (i != -1)
        {
            control.vcallDialog.dismissDialog();
            HeadIcon icon = new HeadIcon(control.seats.get(i).vCallUser.uid, control.seats.get(i).vCallUser.nickname, control.seats.get(i).vCallUser.face, null, 2, 0);
            control.callBack.showUserCard(icon, false);
        }
    }

    @Override
    public final void onQuit(String s)
    {
        SevenVcallHostControl.showEndUserDialogFor(control, s);
    }

    @Override
    public final void onSwitchCamera()
    {
        // Assumes recordClient is set; unlike other callbacks here it has no null check.
        control.recordClient.switchCamera();
        SevenVcallHostControl.logHostReport(control, 25);
    }

    SevenVcallHostControlVcallDialogCallback(SevenVcallHostControl sevenvcallhostcontrol)
    {
        control = sevenvcallhostcontrol;
    }
}
