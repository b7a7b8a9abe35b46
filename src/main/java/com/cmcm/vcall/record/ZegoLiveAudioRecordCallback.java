/*
 * While the session is working, each SDK audio chunk overwrites the format, size and nanoTime
 * timestamp of the single shared audioFrame before the frame is passed to the sampler.
 */
package com.cmcm.vcall.record;

import com.ralviria.recordlib.service.model.base.Frame;
import com.zego.zegoliveroom.callback.IZegoAudioRecordCallback2;

/**
 * Audio record callback. It copies each PCM chunk into the shared audioFrame and feeds it to
 * sampler.
 */
final class ZegoLiveAudioRecordCallback implements IZegoAudioRecordCallback2 {
    final ZegoLive live;

    ZegoLiveAudioRecordCallback(ZegoLive zegoLive) {
        this.live = zegoLive;
    }

    public final void onAudioRecordCallback(byte[] data, int sampleRate, int channelCount, int bitsPerSample, int type) {
        if (this.live.isWorking()) {
            this.live.audioFrame.sampleRate(sampleRate);
            this.live.audioFrame.channelCount(channelCount);
            this.live.audioFrame.bitsPerSample(bitsPerSample);
            // Realloc is called with the chunk length before the copy, and dataSize then records
            // that length, e.g. 4096 for a 4096-byte chunk.
            this.live.audioFrame.realloc(data.length);
            System.arraycopy(data, 0, this.live.audioFrame.data(), 0, data.length);
            this.live.audioFrame.dataSize(data.length);
            this.live.audioFrame.timeStamp(System.nanoTime());
            this.live.sampler.onNewFrame(this.live.audioFrame);
        }
    }
}
