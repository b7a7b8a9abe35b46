/*
 * Fades an image view in from transparent to opaque over 500 ms with a decelerating curve the
 * first time a given URI finishes loading. Each URI is then remembered, so later loads of the same
 * URI show without the fade. The list is a synchronized wrapper, so each single add or contains
 * call is atomic.
 */
package com.cmcm.letter.Gallery.core;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.cmcm.live.utils.FailReason;
import com.cmcm.live.utils.ImageUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class AnimateFirstDisplayListener implements ImageUtils.LoadImageCallback {

    public final List<String> loadedUris = Collections.synchronizedList(new LinkedList<String>());

    @Override
    public final void onLoaded(String imageUri, View view, Bitmap loadedImage) {
        // The view is cast to ImageView, so callers must pass an ImageView or null.
        ImageView imageView = (ImageView) view;
        if (!loadedUris.contains(imageUri)) {
            if (null != imageView) {
                AlphaAnimation anim = new AlphaAnimation(0, 1);
                anim.setDuration(500);
                anim.setInterpolator(new DecelerateInterpolator());
                imageView.startAnimation(anim);
            }
            loadedUris.add(imageUri);

        }
    }

    @Override
    public final void onLoadFailed(String imageUri, View view, FailReason failReason) {
    }

}
