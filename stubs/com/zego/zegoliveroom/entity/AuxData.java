// Stand-in for the Zego live video SDK (com.zego.*): audio mixed into the published stream.
package com.zego.zegoliveroom.entity;

public class AuxData {
    public byte[] dataBuf;
    public int sampleRate;
    public int channelCount;
}
