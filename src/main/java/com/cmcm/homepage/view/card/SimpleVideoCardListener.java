/*
 * Empty OnVideoCardListener: all three callbacks do nothing, so a subclass can override just
 * onVideoClick, the only callback not declared final.
 */
package com.cmcm.homepage.view.card;

import android.graphics.Bitmap;

import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.view.ListAnimImageView;

public class SimpleVideoCardListener implements OnVideoCardListener {
    @Override
    public final void onUrlDataReady(ListAnimImageView.UrlData urlData)
    {
    }

    @Override
    public final void onCardVideoClick(CardDataBO cardDataBO, int playFlag)
    {
    }

    @Override
    public void onVideoClick(VideoDataInfo data, Bitmap bmp, int playFlag)
    {
    }
}
