/*
 * Callback contract through which video cards report snapshot taps and image data readiness to
 * their host.
 */
package com.cmcm.homepage.view.card;

import android.graphics.Bitmap;

import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.view.ListAnimImageView;

public interface OnVideoCardListener {
    /**
     * Card behavior
     * @deprecated
     * @param cardBo  card data
     */
    @Deprecated
    void onCardVideoClick(CardDataBO cardBo, int pos);

    /**
     * PKVideoCard calls this with pos 0 for its left video and 1 for its right.
     */
    void onVideoClick(VideoDataInfo info, Bitmap snapShot, int pos);

    void onUrlDataReady(ListAnimImageView.UrlData data);
}
