package com.cmcm.user;

import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.homepage.view.card.OnCardListener;

/**
 * Only card events are acted on; card clicks are deliberately left empty.
 */
final class VideoShortFraCardListener implements OnCardListener {
    final /* synthetic */ VideoShortFra fragment;

    VideoShortFraCardListener(VideoShortFra videoShortFra) {
        this.fragment = videoShortFra;
    }

    @Override
    public final void onCardAction(byte b, Object obj) {
        // Every card event, whatever its type or payload, triggers the same fragment action.
        VideoShortFra.markScrollToTopStop(this.fragment);
    }

    @Override
    public final void onCardClick(int i, CardDataBO cardDataBO) {
    }
}
