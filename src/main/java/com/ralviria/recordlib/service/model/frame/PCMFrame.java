/*
 * Holds raw audio bytes with a sample rate, channel count and an Android AudioFormat encoding
 * code. From these it derives the bit width, the number of samples per channel and the playing
 * time of the buffer. The derived values are recomputed from dataSize() on each call, so they
 * follow any data update.
 */
package com.ralviria.recordlib.service.model.frame;

import android.media.AudioFormat;

import com.ralviria.recordlib.service.model.base.Frame;

public class PCMFrame extends Frame {

    private int mSampleRate;
    private int mEncoding;
    private int mChannelCount;

    public PCMFrame(byte[] data, int sampleRate, int channelCount, int encoding,
                    long nanosTimeStamp) {
        super(data, nanosTimeStamp, StreamType.AUDIO);
        mSampleRate = sampleRate;
        mEncoding = encoding;
        mChannelCount = channelCount;
    }

    public PCMFrame() {
        this(null, 0, 0, 0, 0);
    }

    public int sampleRate() {
        return mSampleRate;
    }

    public void sampleRate(int sampleRate) {
        mSampleRate = sampleRate;
    }

    public int encoding() {
        return mEncoding;
    }

    public void encoding(int encoding) {
        mEncoding = encoding;
    }

    public int channelCount() {
        return mChannelCount;
    }

    public void channelCount(int channelCount) {
        mChannelCount = channelCount;
    }

    /**
     * Unknown encodings give 0, which makes sampleCount() and durationNanos() return 0 rather than
     * divide by zero.
     */
    public int bitWidth() {
        final int bitWidth;
        switch (mEncoding) {
            case AudioFormat.ENCODING_PCM_16BIT:
                bitWidth = 16;
                break;
            case AudioFormat.ENCODING_PCM_8BIT:
                bitWidth = 8;
                break;
            case AudioFormat.ENCODING_PCM_FLOAT:
                bitWidth = 32;
                break;
            default:
                bitWidth = 0;
                break;
        }
        return bitWidth;
    }

    /**
     * Counts samples per channel; 4096 bytes of 16-bit stereo give 4096 * 8 / 32 = 1024.
     */
    public int sampleCount() {
        final int bitCount = bitWidth() * channelCount();
        return bitCount > 0 ? dataSize() * 8 / bitCount : 0;
    }

    public long durationNanos() {
        final int sampleRate = sampleRate();
        // The long literal keeps the product in 64 bits; 1024 samples at 44100 Hz give 23219954 ns
        // after truncation.
        return sampleRate > 0 ? sampleCount() * 1000000000L / sampleRate : 0;
    }

    /**
     * Copies the base data, then the rate, encoding and channel count.
     */
    public void copy(PCMFrame frame) {
        super.copy(frame);
        sampleRate(frame.sampleRate());
        encoding(frame.encoding());
        channelCount(frame.channelCount());
    }

    @Override
    public PCMFrame copy() {
        PCMFrame frame = new PCMFrame();
        frame.copy(this);
        return frame;
    }

}
