/*
 * Handles taps on a row of the apply list. onApplyClick closes the panel and hands the applicant's
 * head icon to the dialog callback, flagged when the applicant is the signed-in account.
 * onCancelClick starts a switch for that applicant unless one is already running or a nine-seat
 * call is in mode 1, and records the applicant's uid in dataMgr.text. The switching flag set here
 * is cleared again through HostVcallDialogCallbackImpl.refreshList.
 */
package com.torrovex.cmvideo.chat.vcall.host;

import android.text.TextUtils;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.ToastUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.torrovex.cmvideo.chat.grouplive.dialog.GroupLiveApplyAdapter;
import com.torrovex.cmvideo.chat.grouplive.message.GroupLiveApplyOrCancelData;
import com.torrovex.cmvideo.chat.recycler.HeadIcon;
import com.torrovex.cmvideo.chat.vcall.vcallcontrol.HostVcallSwitchControl;

final class HostVCallListDialogApplyItemClickListener implements GroupLiveApplyAdapter.ApplyOnCliclListener {

    private final HostVCallListDialog dialog;

    HostVCallListDialogApplyItemClickListener(HostVCallListDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onApplyClick(GroupLiveApplyOrCancelData.ApplyUserInfo applyUserInfo) {
        if (this.dialog.vcallDialog != null) {
            this.dialog.vcallDialog.dismiss();
        }
        // uid, name and logo come from the applicant; the constants 2 and 0 are passed to HeadIcon
        // as they stand.
        HeadIcon headIcon = new HeadIcon(applyUserInfo.uid, applyUserInfo.uname, applyUserInfo.logo, null, 2, 0);
        // True only when the applicant's uid equals the current account's user id;
        // TextUtils.equals treats two nulls as equal.
        boolean bool = TextUtils.equals(applyUserInfo.uid, AccountManager.getInstance().getUserId());
        if (this.dialog.callBack != null) {
            this.dialog.callBack.updateHeadIcon(headIcon, bool);
        }
    }

    @Override
    public final void onCancelClick(GroupLiveApplyOrCancelData.ApplyUserInfo applyUserInfo) {
        // While a switch is in progress every further request is refused with a toast, so only one
        // applicant is handled at a time.
        if (this.dialog.switching) {
            ToastUtils.showResId(ApplicationDelegate.getContext(), R.string.co_broadcast_apply_connecting_tip, 0);
            return;
        }
        // A nine-seat call in mode 1 is refused with its own toast before the callback is even
        // asked.
        if ((this.dialog.vcallType == HostVcallSwitchControl.VcallType.NINE_VCALL) && (this.dialog.mode == 1)) {
            ToastUtils.showResId(ApplicationDelegate.getContext(), R.string.nine_free_audience_apply_modelwrong, 0);
            return;
        }
        if ((this.dialog.callBack != null) && (this.dialog.callBack.canApplyUser(applyUserInfo))) {
            // switching is set only after canApplyUser accepts, so a refused applicant leaves the
            // dialog free for another tap.
            this.dialog.setSwitching(true);
            if (this.dialog.dataMgr != null) {
                this.dialog.dataMgr.text = applyUserInfo.uid;
            }
        }
    }
}
