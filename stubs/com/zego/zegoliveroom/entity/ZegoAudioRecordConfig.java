// Stand-in for the Zego live video SDK (com.zego.*): which audio the record callback gets.
package com.zego.zegoliveroom.entity;

public class ZegoAudioRecordConfig {
    public int mask;
    public int sampleRate;
    public int channels;
}
