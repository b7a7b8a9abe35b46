// Stand-in for the Zego live video SDK (com.zego.*): told the sound levels every cycle.
package com.zego.zegoavkit2.soundlevel;

public interface IZegoSoundLevelCallback {
    void onSoundLevelUpdate(ZegoSoundLevelInfo[] infos);

    void onCaptureSoundLevelUpdate(ZegoSoundLevelInfo info);
}
