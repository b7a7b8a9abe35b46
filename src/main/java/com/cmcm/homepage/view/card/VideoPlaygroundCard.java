/*
 * Overrides bindView of the feature card. After checking that the view's tag is a feature holder
 * and that the card has videos, it binds the first video through bindHolder. It then sets a click
 * that sends that video, a screenshot capture and the position to the video card listener.
 */
package com.cmcm.homepage.view.card;

import android.graphics.Bitmap;
import android.view.View;

import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.homepage.presenter.bo.CardDataBO;

public class VideoPlaygroundCard extends VideoFeatureCard {
    @Override
    public final void bindView(View hotView, CardDataBO cardDataBO, final int position) {
        Object tag = hotView.getTag();
        if (tag == null || !(tag instanceof VideoFeatureCardHolder)) {
            return;
        }
        final VideoFeatureCardHolder viewHolder = (VideoFeatureCardHolder) tag;
        // Set before the empty check, so a card with no videos still becomes the current cardData.
        cardData = cardDataBO;

        if ((cardDataBO.videos == null) || (cardDataBO.videos.size() <= 0)) {
            return;
        }

        final VideoDataInfo videoInfo = cardDataBO.videos.get(0);
        bindHolder(viewHolder, videoInfo, position);

        hotView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap cap = viewHolder.videoShotImg.getCapture();
                if (videoCardListener != null) {
                    videoCardListener.onVideoClick(videoInfo, cap, position);
                }
            }
        });
    }

}
