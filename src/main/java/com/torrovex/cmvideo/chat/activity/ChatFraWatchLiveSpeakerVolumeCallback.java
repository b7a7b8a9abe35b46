package com.torrovex.cmvideo.chat.activity;

import com.cmcm.vcall.AudienceVcallPlayer;

/**
 * Forwards remote speaker volume to the fragment by uid.
 */
final class ChatFraWatchLiveSpeakerVolumeCallback implements AudienceVcallPlayer.RemoteAudioCallBack {
    final ChatFraWatchLive this$0;

    ChatFraWatchLiveSpeakerVolumeCallback(ChatFraWatchLive this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void onRemoteAudio(String uid, int volume) {
        this.this$0.onRemoteVolume(uid, volume);
    }
}
