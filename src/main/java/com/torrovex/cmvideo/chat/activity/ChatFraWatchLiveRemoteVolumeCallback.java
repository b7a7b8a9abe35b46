package com.torrovex.cmvideo.chat.activity;

import com.cmcm.vcall.AudienceVcallPlayer;

/**
 * Passes each remote audio event, a string and an int, straight through to the fragment.
 */
final class ChatFraWatchLiveRemoteVolumeCallback
    implements AudienceVcallPlayer.RemoteAudioCallBack
{

    final ChatFraWatchLive fragment;
    ChatFraWatchLiveRemoteVolumeCallback(ChatFraWatchLive livefragment)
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
