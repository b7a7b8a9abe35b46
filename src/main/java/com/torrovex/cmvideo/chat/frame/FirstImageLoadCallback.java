/*
 * Handles the first avatar's image load. On success it stores the loaded bitmap in the view; on
 * failure it decodes the bundled default icon instead. Either way it marks the first image as
 * loaded and asks the view to start, which happens only once the second image's callback has also
 * reported.
 */
package com.torrovex.cmvideo.chat.frame;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.live.utils.FailReason;
import com.cmcm.live.utils.ImageUtils;
import com.torrovex.cmvideo.chat.R;

public final class FirstImageLoadCallback implements ImageUtils.LoadImageCallback {
    final FrameAnimationView view;
    final String basePath;
    final FrameAnimationConfig.AnimationConfig config;
    final String primaryText;
    final String secondaryText;

    public FirstImageLoadCallback(FrameAnimationView view, String basePath, FrameAnimationConfig.AnimationConfig config, String primaryText, String secondaryText) {
        this.view = view;
        this.basePath = basePath;
        this.config = config;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
    }

    @Override
    public final void onLoadFailed(String imgUri, View view, FailReason failReason) {
        // A failed load still counts as loaded, so a broken avatar never holds the animation back;
        // the default icon takes its place.
        this.view.firstImage = BitmapFactory.decodeResource(ApplicationDelegate.getApplication().getResources(), R.drawable.default_icon);
        this.view.firstImageLoaded = true;
        this.view.startWhenImagesReady(basePath, config, primaryText, secondaryText);
    }

    @Override
    public final void onLoaded(String imgUri, View view, Bitmap bmp) {
        this.view.firstImage = bmp;
        this.view.firstImageLoaded = true;
        this.view.startWhenImagesReady(basePath, config, primaryText, secondaryText);
    }
}
