package com.torrovex.cmvideo.chat.activity;

import android.graphics.Bitmap;
import android.view.View;

import com.cmcm.live.utils.FailReason;
import com.cmcm.live.utils.ImageUtils;
import com.ralviria.recordlib.service.util.KewlLiveLogger;

/**
 * Image load callback; a failed load passes null to the fragment so one path handles both
 * outcomes.
 */
final class ChatFraWatchLiveCoverLoadCallback
    implements ImageUtils.LoadImageCallback
{

    final ChatFraWatchLive fragment;
ChatFraWatchLiveCoverLoadCallback(ChatFraWatchLive livefragment)
{
    fragment = livefragment;
}

@Override
public final void onLoadFailed(String s, View view, FailReason failreason)
{
    String s1 = "";
    StringBuilder stringbuilder = (new StringBuilder()).append("SevenVcallonLoadingFailed:  failReason:");
    String s2 = s1;
    if (failreason != null)
        s2 = failreason.toString();
    KewlLiveLogger.log(stringbuilder.append(s2).toString());
    fragment.setPlayerCover(null);
}

@Override
public final void onLoaded(String s, View view, Bitmap bitmap)
{
    fragment.setPlayerCover(bitmap);
}
}
