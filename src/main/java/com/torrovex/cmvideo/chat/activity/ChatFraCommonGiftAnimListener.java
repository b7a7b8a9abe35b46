package com.torrovex.cmvideo.chat.activity;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * Hides the gift image once its animation finishes, so it never stays visible after playback.
 */
final class ChatFraCommonGiftAnimListener implements Animation.AnimationListener {

    final ImageView giftImg;

    final ChatFraCommon common;

    /**
     * Repeat and start need no action; only the end changes visibility.
     */
    @Override
    public final void onAnimationEnd(Animation animation) {
        giftImg.setVisibility(View.GONE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    ChatFraCommonGiftAnimListener(ChatFraCommon chatfracommon, ImageView imageview) {
        this.common = chatfracommon;
        this.giftImg = imageview;
    }
}
