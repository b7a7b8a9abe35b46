package com.cmcm.user;

import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.homepage.view.card.OnCardListener;

/**
 * Only card events are acted on; card clicks are deliberately left empty.
 */
final class VideoShortFraClosure6 implements OnCardListener {
    final /* synthetic */ VideoShortFra fragment;

    VideoShortFraClosure6(VideoShortFra videoShortFra) {
        this.fragment = videoShortFra;
    }

    @Override
    public final void onCardAction(byte b, Object obj) {
        // Every card event, whatever its type or payload, triggers the same fragment action.
        VideoShortFra.access$7300(this.fragment);
    }

    @Override
    public final void onCardClick(int i, CardDataBO cardDataBO) {
    }
}
