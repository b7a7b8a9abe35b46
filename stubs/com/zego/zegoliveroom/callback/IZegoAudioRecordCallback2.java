// Stand-in for the Zego live video SDK (com.zego.*): hands the recorded audio to the app.
package com.zego.zegoliveroom.callback;

public interface IZegoAudioRecordCallback2 {
    void onAudioRecordCallback(byte[] data, int sampleRate, int numberOfChannels, int bitDepth, int type);
}
