// Stand-in for the Zego live video SDK (com.zego.*): told how playing a stream goes.
package com.zego.zegoliveroom.callback;

import com.zego.zegoliveroom.entity.ZegoPlayStreamQuality;

public interface IZegoLivePlayerCallback {
    void onPlayStateUpdate(int stateCode, String streamID);

    void onPlayQualityUpdate(String streamID, ZegoPlayStreamQuality quality);

    void onInviteJoinLiveRequest(int seq, String fromUserID, String fromUserName, String roomID);

    void onRecvEndJoinLiveCommand(String fromUserID, String fromUserName, String roomID);

    void onVideoSizeChangedTo(String streamID, int width, int height);
}
