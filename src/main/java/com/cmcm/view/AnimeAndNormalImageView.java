/*
 * Frame layout that holds a Lottie animation view and a plain image view and shows only one of
 * them at a time. setAnimation shows and plays the animation, and setNormalImage shows a static
 * drawable resource. Both methods do nothing unless both child views are set.
 */
package com.cmcm.view;

import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;

/**
 * 用于只会显示一种view(动画或普通静态图片)的两个imageview封装在一起的管理
 */

public class AnimeAndNormalImageView extends FrameLayout {
    private LottieAnimationView animationView;
    private ImageView normalImageView;

    protected AnimeAndNormalImageView() {
        super(null);
    }

    public void setAnimation(String animation) {
        // A null or empty animation name leaves both views as they were.
        if (!TextUtils.isEmpty(animation) && animationView != null && normalImageView != null) {
            animationView.setVisibility(VISIBLE);
            normalImageView.setVisibility(GONE);
            animationView.setAnimation(animation);
            animationView.playAnimation();
        }
    }

    /**
     * The animation view is hidden and its animation cancelled before the static image is shown.
     */
    public void setNormalImage(int resId) {
        if (animationView != null && normalImageView != null) {
            animationView.setVisibility(GONE);
            animationView.cancelAnimation();
            normalImageView.setVisibility(VISIBLE);
            normalImageView.setImageResource(resId);
        }
    }
}
