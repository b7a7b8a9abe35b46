package com.torrovex.cmvideo.chat.activity;

import com.cmcm.vcall.AudienceVcallPlayer;

/**
 * Passes each remote audio event, a string and an int, straight through to the fragment.
 */
final class ChatFraWatchLiveClosure14
    implements AudienceVcallPlayer.RemoteAudioCallBack
{

    final ChatFraWatchLive fragment;
    ChatFraWatchLiveClosure14(ChatFraWatchLive livefragment)
    {
        super();
        fragment = livefragment;
    }

    @Override
    public final void onRemoteAudio(String s, int i)
    {
        fragment.onRemoteVolume(s, i);
    }
}
