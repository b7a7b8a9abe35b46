/*
 * Receives the avatar upload presenter's callbacks for FillInfoAct and reposts each one to the
 * activity's main handler, so the view updates run on that handler's thread rather than the
 * caller's. onUpdateFinished shows the loading indicator, and onAvatarResult hides it and reports
 * the outcome.
 */
package com.cmcm.user.login.view.activity.bindphone;

import com.cmcm.user.account.AccountManager;
import com.cmcm.user.login.presenter.UploadAvatarPresenter;
import com.live.royal.R;
import android.view.View;

final class FillInfoActAvatarUploadListener implements UploadAvatarPresenter.OnUpdateAvatarListener {
    final FillInfoAct activity;

    FillInfoActAvatarUploadListener(FillInfoAct activity) {
        this.activity = activity;
    }

    @Override
    public final void onUpdateFinished() {
        this.activity.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                activity.showLoading();
            }
        });
    }

    @Override
    public final void onAvatarResult(int code, Object data) {
        this.activity.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                activity.hideLoading();
                // Only code 1 counts as success: the avatar is reloaded from the current account's
                // bigFace with default_icon as placeholder, and the plus badge is hidden. Any
                // other code just shows the failure toast.
                if (code == 1) {
                    FillInfoAct.markGenderChanged(activity);
                    activity.avatarView.displayImage(AccountManager.getInstance().getCurrentAccount().bigFace, R.drawable.default_icon);
                    activity.avatarPlus.setVisibility(View.GONE);
                    FillInfoAct.showToastRes(R.string.change_image_success);
                    return;
                }
                FillInfoAct.showToastRes(R.string.change_image_failed);
            }
        });
    }
}
