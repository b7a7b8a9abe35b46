package com.cmcm.user.login.view.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

final class LoginRewardTipDialog$1$1 implements Runnable {
    final LoginRewardTipDialog$1 callback;
    final Bitmap bitmap;

    LoginRewardTipDialog$1$1(LoginRewardTipDialog$1 callback, Bitmap bitmap) {
        this.callback = callback;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        // The background is applied only while the root view exists and the bitmap is non-null and
        // not recycled.
        if ((this.callback.dialog.rootView != null) && (this.bitmap != null) && (!this.bitmap.isRecycled()))
            this.callback.dialog.rootView.setBackground(new BitmapDrawable(this.bitmap));
    }
}
