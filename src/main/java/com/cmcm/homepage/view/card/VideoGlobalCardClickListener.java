/*
 * Click handler for a global-discovery tile that keeps the card, holder, video and position
 * captured at bind time. On a tap it takes the thumbnail's current captured bitmap and forwards it
 * to the card's videoCardListener, if one is set.
 */
package com.cmcm.homepage.view.card;

import android.graphics.Bitmap;
import android.view.View;

import com.cmcm.cmlive.activity.VideoDataInfo;

/**
 * 全球发现 - OnClickListener
 */

class VideoGlobalCardClickListener implements View.OnClickListener {

    final VideoGlobalCard card;
    final VideoGlobalCard.VideoGlobalCardHolder holder;
    final VideoDataInfo info;
    final int position;

    VideoGlobalCardClickListener(VideoGlobalCard card, VideoGlobalCard.VideoGlobalCardHolder holder,
                                 VideoDataInfo info, int position) {
        this.card = card;
        this.holder = holder;
        this.info = info;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The bitmap is read at tap time, so it reflects whatever the thumbnail shows then.
        Bitmap capture = holder.shotImage.getCapture();
        if (card.videoCardListener != null) {
            card.videoCardListener.onVideoClick(info, capture, position);
        }
    }
}
