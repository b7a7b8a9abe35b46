package com.torrovex.cmvideo.chat.activity;

import com.torrovex.cmvideo.chat.gift_v2.FirstRechargeManager;

/**
 * Only start and renewal change the castle state; ending and no-castle are ignored.
 */
final class ChatFraWatchLiveClosure102
    implements FirstRechargeManager.CastleInfoCallBack
{

final ChatFraWatchLive fragment;
ChatFraWatchLiveClosure102(ChatFraWatchLive livefragment)
{
    fragment = livefragment;
}

@Override
public final void onCastleEnded()
{
}

@Override
public final void onCastleRenewed()
{
    // Called statically with -1; the fragment reference is not used.
    ChatFraWatchLive.updateCastleState(-1);
}

@Override
public final void onCastleStarted()
{
    ChatFraWatchLive.updateCastleState(-1);
}

@Override
public final void onNoCastle()
{
}
}
