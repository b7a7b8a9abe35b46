package com.torrovex.cmvideo.chat.activity;

import com.torrovex.cmvideo.chat.gift_v2.FirstRechargeManager;

/**
 * Only start and renewal send the castle report; ending and no-castle are ignored.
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
    // Reported with source -1, as no entry was clicked; the fragment reference is not used.
    ChatFraWatchLive.reportDrawCastleClick(-1);
}

@Override
public final void onCastleStarted()
{
    ChatFraWatchLive.reportDrawCastleClick(-1);
}

@Override
public final void onNoCastle()
{
}
}
