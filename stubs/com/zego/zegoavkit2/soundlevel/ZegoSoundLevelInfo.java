// Stand-in for the Zego live video SDK (com.zego.*): the sound level of a stream.
package com.zego.zegoavkit2.soundlevel;

public class ZegoSoundLevelInfo {
    public String streamID;
    public float soundLevel;
}
