/*
 * Holds one block of raw audio bytes with the sample rate, sample bit depth and channel count
 * needed to read them, on top of the Frame data and timestamp. copy() makes an empty frame and
 * then fills it through copy(AudioPCMFrame), which copies the base data through Frame.copy and
 * then the three format fields.
 */
package com.ralviria.recordlib.service.model.frame;

import com.ralviria.recordlib.service.model.base.Frame;

public class AudioPCMFrame extends Frame {

    int mSampleRate;
    int mBitsPerSample;
    int mChannelCount;

    /**
     * Arguments arrive as rate, channels, bits but each lands in its matching field; the stream
     * type is always AUDIO.
     */
    public AudioPCMFrame(byte[] data, int sampleRate, int channelCount, int bitsPerSample,
                         long nanosTimeStamp) {
        super(data, nanosTimeStamp, StreamType.AUDIO);
        mSampleRate = sampleRate;
        mBitsPerSample = bitsPerSample;
        mChannelCount = channelCount;
    }

    public AudioPCMFrame() {
        this(null, 0, 0, 0, 0);
    }

    public int sampleRate() {
        return mSampleRate;
    }

    public void sampleRate(int sampleRate) {
        mSampleRate = sampleRate;
    }

    public int bitsPerSample() {
        return mBitsPerSample;
    }

    public void bitsPerSample(int bitsPerSample) {
        mBitsPerSample = bitsPerSample;
    }

    public int channelCount() {
        return mChannelCount;
    }

    public void channelCount(int channelCount) {
        mChannelCount = channelCount;
    }

    public void copy(AudioPCMFrame frame) {
        super.copy(frame);
        sampleRate(frame.sampleRate());
        bitsPerSample(frame.bitsPerSample());
        channelCount(frame.channelCount());
    }

    @Override
    public AudioPCMFrame copy() {
        AudioPCMFrame frame = new AudioPCMFrame();
        frame.copy(this);
        return frame;
    }



}
