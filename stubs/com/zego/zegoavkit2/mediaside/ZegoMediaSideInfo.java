// Stand-in for the Zego live video SDK (com.zego.*): data sent along the published stream.
package com.zego.zegoavkit2.mediaside;

import java.nio.ByteBuffer;

public class ZegoMediaSideInfo {

    private boolean enabled;

    public void setMediaSideFlags(boolean start, boolean onlyAudioPublish, int mediaInfoType, int seiSendType, int channelIndex) {
        enabled = start;
    }

    /** Sends the data with the stream: nothing leaves this process, so it is only checked. */
    public void sendMediaSideInfo(ByteBuffer inData, int dataLen, boolean packet, int channelIndex) {
        if (!enabled || inData == null || dataLen > inData.capacity()) {
            return;
        }
        inData.position(Math.min(inData.limit(), dataLen));
    }
}
