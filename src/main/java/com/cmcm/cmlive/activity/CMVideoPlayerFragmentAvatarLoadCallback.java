package com.cmcm.cmlive.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.live.utils.FailReason;
import com.cmcm.live.utils.ImageUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.view.LowMemImageView;

/**
 * Fills a blurred background and a round avatar from one loaded bitmap. It falls back to the
 * default head drawable when loading fails.
 */
final class CMVideoPlayerFragmentAvatarLoadCallback implements ImageUtils.LoadImageCallback {
    final CMVideoPlayerFragment fragment;
    final LowMemImageView blurView;
    final RoundImageView roundView;

    CMVideoPlayerFragmentAvatarLoadCallback(CMVideoPlayerFragment fragment, LowMemImageView lowMemImageView, RoundImageView roundImageView) {
        this.fragment = fragment;
        this.blurView = lowMemImageView;
        this.roundView = roundImageView;
    }

    @Override
    public final void onLoaded(String imageUri, View view, Bitmap loadedImage) {
        // Both views are made visible first, so they show even before the bitmap is set. The value
        // 0 is View.VISIBLE.
        this.blurView.setVisibility(View.VISIBLE);
        this.roundView.setVisibility(View.VISIBLE);
        // The blurred copy is made from the same bitmap that the round view shows unblurred.
        this.blurView.setImageBitmap(DimenUtils.blurBitmap(loadedImage));
        this.roundView.setImageBitmap(loadedImage);
    }

    @Override
    public final void onLoadFailed(String imageUri, View view, FailReason failReason) {
        this.blurView.setVisibility(View.VISIBLE);
        this.roundView.setVisibility(View.VISIBLE);
        // fall back to the default avatar
        Bitmap bitmap = ((BitmapDrawable) ApplicationDelegate.getContext().getResources().getDrawable(R.drawable.chat_msg_head_default)).getBitmap();
        this.blurView.setImageBitmap(DimenUtils.blurBitmap(bitmap));
        this.roundView.setImageBitmap(bitmap);
    }
}
