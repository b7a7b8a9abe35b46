// Stand-in for the Zego live video SDK (com.zego.*): told how publishing goes.
package com.zego.zegoliveroom.callback;

import com.zego.zegoliveroom.entity.AuxData;
import com.zego.zegoliveroom.entity.ZegoPublishStreamQuality;

import java.util.HashMap;

public interface IZegoLivePublisherCallback {
    void onPublishStateUpdate(int stateCode, String streamID, HashMap<String, Object> streamInfo);

    void onJoinLiveRequest(int seq, String fromUserID, String fromUserName, String roomID);

    void onPublishQualityUpdate(String streamID, ZegoPublishStreamQuality quality);

    AuxData onAuxCallback(int dataLen);

    void onCaptureVideoSizeChangedTo(int width, int height);

    void onMixStreamConfigUpdate(int stateCode, String mixStreamID, HashMap<String, Object> streamInfo);

    void onCaptureVideoFirstFrame();
}
