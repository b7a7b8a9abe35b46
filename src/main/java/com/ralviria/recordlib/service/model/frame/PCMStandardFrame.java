/*
 * Fixes audio frames to one shape: 1024 mono 16-bit samples at 44100 Hz, 2048 bytes. Both update
 * overrides cut longer input to 2048 bytes and pad shorter input with zero bytes, so the data size
 * is 2048 after either of them.
 */
package com.ralviria.recordlib.service.model.frame;

import android.media.AudioFormat;

import java.nio.ByteBuffer;

public class PCMStandardFrame extends PCMFrame {

    public static final int SampleRate = 44100;
    public static final int Encoding = AudioFormat.ENCODING_PCM_16BIT;
    public static final int ChannelCount = 1;
    public static final int SampleWidth = 2;
    public static final int SampleCount = 1024;
    /**
     * 1024 samples * 2 bytes * 1 channel = 2048 bytes.
     */
    public static final int ByteCount = SampleCount * SampleWidth * ChannelCount;

    /**
     * Integer division gives 22675 ns per sample and 23219954 ns for the whole frame.
     */
    public static final long SampleDurationNanos = 1000000000L / SampleRate;
    public static final long DurationNanos = 1000000000L * SampleCount / SampleRate;

    /**
     * Zero-filled source for padding and silence; it is only read from.
     */
    private static final byte[] SilenceData = new byte[ByteCount];

    public PCMStandardFrame() {
        update(SilenceData);
        sampleRate(SampleRate);
        encoding(Encoding);
        channelCount(ChannelCount);
    }

    private void fillTrailingSilence() {
        // After 1000 bytes are stored, the buffer is reallocated to 2048 and the 1048 trailing
        // bytes are copied from the silence array.
        if (mDataSize < ByteCount) {
            realloc(ByteCount);
            System.arraycopy(SilenceData, 0, mData, mDataSize, ByteCount - mDataSize);
            mDataSize = ByteCount;
        }
    }

    @Override
    public void update(byte[] data, int offset, int size) {
        super.update(data, offset, size > ByteCount ? ByteCount : size);
        fillTrailingSilence();
    }

    @Override
    public void update(ByteBuffer byteBuffer) {
        if (byteBuffer.remaining() > ByteCount) {
            // A duplicate is limited to the next 2048 bytes, so the caller's own buffer keeps its
            // limit.
            byteBuffer = byteBuffer.duplicate();
            byteBuffer.limit(byteBuffer.position() + ByteCount);
        }
        super.update(byteBuffer);
        fillTrailingSilence();
    }

    @Override
    public PCMStandardFrame copy() {
        PCMStandardFrame frame = new PCMStandardFrame();
        frame.copy(this);
        return frame;
    }

    public void silence() {
        update(SilenceData);
    }

    /**
     * 44100 samples give 1000000000 ns.
     */
    public static long durationNanosOfSampleCount(long sampleCount) {
        return sampleCount * 1000000000L / SampleRate;
    }

}
