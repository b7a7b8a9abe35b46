package com.cmcm.user.login.view.ui;

import android.graphics.Bitmap;
import android.view.View;

import com.cm.common.run.MainThreadHandler;
import com.cmcm.live.utils.FailReason;
import com.cmcm.live.utils.ImageUtils;

final class LoginRewardTipDialog$1 implements ImageUtils.LoadImageCallback {
    final LoginRewardTipDialog dialog;

    LoginRewardTipDialog$1(LoginRewardTipDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onLoadFailed(String url, View view, FailReason failReason) {
    }

    @Override
    public final void onLoaded(String url, View view, Bitmap bitmap) {
        // The image callback may arrive off the main thread, so applying the background is posted
        // to the main thread.
        MainThreadHandler.post(new LoginRewardTipDialog$1$1(this, bitmap));
    }
}
