package com.cmcm.cmlive.activity.fragment;

import android.view.View;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.crash.ServiceConfigManager;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.util.CloudConfigDefine;
import com.torrovex.cmvideo.chat.util.CustomToast;

/**
 * Toggles group sharing, but only once the family id is known and the share interval has passed.
 */
class UpLivePrepareFragmentGroupShareClickListener implements View.OnClickListener {
    final UpLivePrepareFragment fragment;

    UpLivePrepareFragmentGroupShareClickListener(UpLivePrepareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // A null familyId and an empty familyId show different messages.
        if (this.fragment.familyId == null) {
            CustomToast.showTextRes(ApplicationDelegate.getContext(), R.string.no_fam, 2500);
        } else if (this.fragment.familyId.equals("")) {
            CustomToast.showTextRes(ApplicationDelegate.getContext(), R.string.try_later, 2500);
        } else {
            this.fragment.shareElapsed = System.currentTimeMillis() - ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).getGroupShareTime(AccountManager.getInstance().getUserId(), this.fragment.familyId);
            // getGroupShareInterval is in minutes: with 5, shares within 300000 ms of the last one
            // are refused and the button is deselected.
            if (this.fragment.shareElapsed < CloudConfigDefine.getGroupShareInterval() * 60 * 1000) {
                this.fragment.groupShareView.setSelected(false);
                CustomToast.showText(ApplicationDelegate.getContext(), ApplicationDelegate.getContext().getString(R.string.share_too_frequent, Integer.valueOf(CloudConfigDefine.getGroupShareInterval())), 2500);
                return;
            }
            v.setSelected(!v.isSelected());
        }
    }
}
