package com.torrovex.cmvideo.chat.activity;

import com.cmcm.game.turnplate.TurnPlateH5Fragment;

/**
 * Both callbacks close the turn plate; only back reopens the gift panel, at index 0.
 */
final class ChatFraWatchLiveTurnplateFinishCallback
    implements TurnPlateH5Fragment.OnFinishCallBack
{

    final ChatFraWatchLive fragment;
    ChatFraWatchLiveTurnplateFinishCallback(ChatFraWatchLive livefragment)
    {
        super();
        fragment = livefragment;
    }

    @Override
    public final void onBack()
    {
        fragment.hideTurnplate();
        fragment.openGiftPanel(0);
    }

    @Override
    public final void onTopClick()
    {
        fragment.hideTurnplate();
    }
}
