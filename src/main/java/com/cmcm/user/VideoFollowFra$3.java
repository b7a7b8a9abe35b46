package com.cmcm.user;

import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.homepage.view.card.OnCardListener;

/**
 * Card listener for the follow feed: card action 14 redraws the list, and only click type 1 (the
 * bind report of a follow-page card) records the feed as shown.
 */
final class VideoFollowFra$3 implements OnCardListener {
    final VideoFollowFra fragment;

    VideoFollowFra$3(VideoFollowFra fra) {
        this.fragment = fra;
    }

    @Override
    public final void onCardAction(byte b, Object obj) {
        if (b == (byte) 14) {
            this.fragment.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onCardClick(int i, CardDataBO cardDataBO) {
        if (i == 1) {
            this.fragment.recordFeedShown(cardDataBO);
        }
    }
}
