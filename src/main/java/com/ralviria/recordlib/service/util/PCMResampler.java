/*
 * Turns raw PCM frames of one fixed input format into 16-bit mono 44100 Hz audio through a native
 * resampler. The output is packed into 2048-byte frames of 1024 samples, each stamped with a
 * nanosecond timestamp and handed to the callback. Instances come only from createInstance, which
 * checks the MediaFormat. feed converts each input frame and flush pushes out the last partial
 * frame. Small timestamp drift is absorbed by moving the write position, while a jump larger than
 * minComp recreates the native state.
 */
package com.ralviria.recordlib.service.util;

import android.media.MediaFormat;

import com.ralviria.recordlib.service.model.frame.PCMFrame;
import com.ralviria.recordlib.service.model.frame.PCMStandardFrame;

import java.nio.ByteBuffer;

public class PCMResampler {

    private static final String TAG = "PCMResampler";

    public static final int MAX_CHANNELS = 8; // max 7.1
    /**
     * Native resampler, 0 when none; it is created in the constructor, recreated by reset and
     * freed in finalize.
     */
    private long mNativeHandle;
    private int mEncoding;
    private int mSampleRate;
    private int mChannelCount;

    private PCMStandardFrame mOutputFrame;
    private ByteBuffer mOutputBuffer;
    /**
     * These hold the timestamp of the frame being filled, the time the next written byte should
     * have, and the timestamp of the last emitted frame, which is -1 before the first.
     */
    private long mOutputTimestamp;
    private long mOutputExpectingTimestamp;
    private long mLastOutputTimestamp;

    /**
     * minComp converted from seconds to nanoseconds, so 0.1 becomes 100000000.
     */
    private long mMinComp;

    private ByteBuffer mInputBuffer;

    private OutputCallback mCallback;

    static {
        System.loadLibrary("cmpcmresample");
    }

    private PCMResampler(int encoding, int sampleRate, int channelCount, float minComp, OutputCallback cb) {

        mOutputFrame = new PCMStandardFrame();
        // Writes through this buffer land directly in the first 2048 bytes of the frame's data.
        mOutputBuffer = ByteBuffer.wrap(mOutputFrame.data(), 0, 2048);
        mOutputTimestamp = 0;
        mOutputExpectingTimestamp = 0;
        mLastOutputTimestamp = -1;
        mInputBuffer = null;
        mCallback = null;

        mCallback = cb;
        mEncoding = encoding;
        mSampleRate = sampleRate;
        mChannelCount = channelCount;
        mMinComp = Math.round(minComp * 1e9);

        // output: 2 bytes per sample, 44100 Hz, mono
        mNativeHandle = native_create(mEncoding, mSampleRate, mChannelCount,
                2, 44100, 1,
                minComp);

        new StringBuilder().append("new instance = ").append(this);
    }

    @Override
    public String toString() {
        String stringEncoding;
        // 2, 3 and 4 are the Android AudioFormat codes for 16-bit, 8-bit and float PCM.
        if (mEncoding == 2) {
            stringEncoding = "s16";
        }
        else if (mEncoding == 3) {
            stringEncoding = "u8";
        }
        else {
            stringEncoding = "f32";
        }
        return super.toString() + ", " + stringEncoding + "|" + mChannelCount + "|" + mSampleRate;
    }

    @Override
    protected void finalize() throws Throwable {
        new StringBuilder().append("delete instance = ").append(this);
        if (mNativeHandle != 0) {
            native_destroy(mNativeHandle);
        }
        super.finalize();
    }

    private boolean validFormat(PCMFrame frame) {
        return (frame.encoding() == mEncoding)
                && (frame.sampleRate() == mSampleRate)
                && (frame.channelCount() == mChannelCount);
    }

    /**
     * Reallocates only when the direct buffer is too small; clear rewinds it so the copy starts at
     * 0.
     */
    private void prepareInputBuffer(int capacity) {
        if (mInputBuffer == null || mInputBuffer.capacity() < capacity) {
            mInputBuffer = ByteBuffer.allocateDirect(capacity);
        }
        mInputBuffer.clear();
    }

    /**
     * Emits the frame only if bytes were written, then clears it for reuse. The callback gets the
     * same frame object each time, so it must copy whatever it keeps. ptsError is added to the
     * expected time, which becomes the next frame's start.
     */
    private void flushOutputFrame(long ptsError) {

        new StringBuilder().append(" PCMReSampler flushOutputFrame  ptsError: ").append(ptsError).append("   :").append(mOutputFrame.codecflags());
        new StringBuilder().append("output: pts = ").append(mOutputTimestamp).append(", error = ").append(ptsError);

        if (mOutputBuffer.position() > 0) {
            mOutputFrame.timeStamp(mOutputTimestamp);
            mLastOutputTimestamp = mOutputTimestamp;

            if (mCallback != null) {
                mCallback.onNewFrameProduced(mOutputFrame);
            }


        }
        mOutputFrame.silence();
        mOutputBuffer.clear();
        mOutputExpectingTimestamp += ptsError;
        mOutputTimestamp = mOutputExpectingTimestamp;
    }

    /**
     * Recreates the native state and rebases all timestamps on the incoming one; bytes already in
     * the output buffer stay.
     */
    private void reset(long currentTimestamp) {
        if (mNativeHandle != 0) {
            native_destroy(mNativeHandle);

            mNativeHandle = native_create(mEncoding, mSampleRate, mChannelCount,
                    2, 44100, 1,
                    (float)(mMinComp / 1e9));

            mOutputTimestamp = currentTimestamp;
            mOutputExpectingTimestamp = currentTimestamp;
            mLastOutputTimestamp = -1;
        }
    }

    private void convert(ByteBuffer input, long currentTimestamp, boolean isFinal) {
        // The input is compared with the last emitted frame's timestamp. With minComp 0.1 s, a
        // last frame at 1.00 s and input at 1.15 s triggers a reset.
        if (mLastOutputTimestamp >= 0) {
            if (Math.abs(currentTimestamp - mLastOutputTimestamp) > mMinComp) {
                reset(currentTimestamp);
            }
        }

        ByteBuffer output = native_convert(mNativeHandle, input, currentTimestamp);
        if (output != null) {
            long outputTimestamp = native_output_pts(mNativeHandle);
            long ptsError = outputTimestamp - mOutputExpectingTimestamp;
            new StringBuilder().append("convert: pts = ").append(outputTimestamp)
                    .append(", exp = ").append(mOutputExpectingTimestamp)
                    .append(", error = ").append(ptsError);

            // Error above one sample period (about 22676 ns) is corrected. An error of +1000000 ns
            // is 44 samples, so the write position moves 88 bytes forward; a negative error moves
            // it back over written samples. If the new position falls outside 0 to 2047, the frame
            // is flushed instead and the error shifts the next frame's start.
            if (Math.abs(ptsError) > (1e9 / 44100)) {
                long delta = ptsError * 44100 / 1000000000L;
                long backward = (mOutputBuffer.position() + delta * 2);
                if (backward >= 0 && backward < 2048) {
                    mOutputBuffer.position((int)backward);
                    mOutputExpectingTimestamp = mOutputTimestamp + PCMStandardFrame.durationNanosOfSampleCount(backward / 2);
                    ptsError = outputTimestamp - mOutputExpectingTimestamp;
                }
                else {
                    flushOutputFrame(ptsError);
                    ptsError = 0;
                }

                new StringBuilder().append("convert: fixed pts = ").append(outputTimestamp)
                        .append(", exp = ").append(mOutputExpectingTimestamp)
                        .append(", error = ").append(ptsError);
            }

            int lim = output.remaining();
            // Drops a trailing odd byte so only whole 16-bit samples are copied, so 2049 bytes
            // become 2048.
            int remainPCMBytes = lim / 2 * 2;
            while (remainPCMBytes > 0) {
                // A 3000-byte output into an empty frame fills one 2048-byte frame, flushes it,
                // then writes the other 952 bytes into the next.
                int consumeCount = Math.min(remainPCMBytes, mOutputBuffer.remaining());
                remainPCMBytes -= consumeCount;

                // 2048 bytes (1024 samples at 44100 Hz) last 23219954 ns
                mOutputExpectingTimestamp += consumeCount * 23219954L / 2048L;

                for (int i=0; i<consumeCount; ++i) {
                    mOutputBuffer.put(output.get());
                }

                // 当前已经有满数据帧了
                if (mOutputBuffer.remaining() == 0) {
                    // Only the first flushed frame carries the measured error; later frames in the
                    // same call start where the previous one ended.
                    flushOutputFrame(ptsError);
                    ptsError = 0;
                }
            }
        }

        // The unfilled remainder's duration is passed as the error, so the next frame starts a
        // full frame after this one, as if it had been padded.
        if (isFinal && mOutputBuffer.position() > 0) {
            flushOutputFrame(PCMStandardFrame.durationNanosOfSampleCount(mOutputBuffer.remaining() / 2));
        }
    }

    /**
     * Drops null frames and frames whose encoding, sample rate or channel count differ from the
     * creation format, without signalling it.
     */
    public synchronized void feed(PCMFrame frame) {
        if (frame == null) {
            return;
        }
        new StringBuilder().append(" :: feed() frame.dataSize = ").append(frame.dataSize()).append("  frame.data == null :").append((frame.data() == null)).append("  frame.timeStamp: ").append(frame.timeStamp());
        // A frame with data but size 0 gets one zeroed 16-bit sample, so its timestamp still
        // reaches the resampler; this changes the caller's frame.
        if (frame != null && frame.data() != null && frame.dataSize() == 0) {
            // do not ignore empty frames, which provide a timestamp only
            frame.data(new byte[2]);
            frame.dataSize(2);
        }

        if (frame != null && frame.data() != null && frame.dataSize() > 0) {
            if (!validFormat(frame)) {
                // format not match
                return;
            }
            prepareInputBuffer(frame.dataSize());
            mInputBuffer.put(frame.data(), 0, frame.dataSize());
            mInputBuffer.flip();

            convert(mInputBuffer, frame.timeStamp(), false);
        }
    }

    public synchronized void flush() {
        // Runs a final conversion with no input at the expected time, which flushes any partly
        // filled frame.
        convert(null, mOutputExpectingTimestamp, true);
    }

    public static interface OutputCallback {
        void onNewFrameProduced(PCMStandardFrame frame);
    }

    /**
     * Returns null rather than throwing in these cases: the format is missing or not raw audio, or
     * the encoding is not s16, u8 or float, with s16 assumed when none is given. It also returns
     * null when the sample rate is not positive, no channel count can be found, there are more
     * than 8 channels, or the count disagrees with the channel mask's bit count.
     */
    public static PCMResampler createInstance(MediaFormat format, float minComp, OutputCallback cb) {
        if (format == null) {
            return null;
        }

        {
            String mime = MediaFormatHelper.getString(format, MediaFormat.KEY_MIME);
            if (!MediaFormat.MIMETYPE_AUDIO_RAW.equals(mime)) {

                return null;
            }
        }

        int encoding = MediaFormatHelper.getInteger(format, MediaFormat.KEY_PCM_ENCODING, 2);
        int sampleRate = MediaFormatHelper.getInteger(format, MediaFormat.KEY_SAMPLE_RATE);
        int channelCount = MediaFormatHelper.getInteger(format, MediaFormat.KEY_CHANNEL_COUNT);
        int channelMask = MediaFormatHelper.getInteger(format, MediaFormat.KEY_CHANNEL_MASK, 0);
        int channelCount2 = Integer.bitCount(channelMask);
        // A mask of 0 or 1 is not used. Otherwise its set bits count channels, so mask 0x3 gives
        // 2, which is used when KEY_CHANNEL_COUNT is not positive.
        boolean channelCountValid = (channelMask != 0 && channelMask != 1);

        // s16, u8, float
        if (encoding != 2
                && encoding != 3
                && encoding != 4) {
            // unsupported encoding
            return null;
        }

        if (sampleRate <= 0) {
            // invalid sample rate
            return null;
        }

        if (channelCount <= 0) {
            if (channelCountValid) {
                channelCount = channelCount2;
            } else {
                return null;
            }
        }

        if (channelCount > MAX_CHANNELS) {
            // too many channels
            return null;
        }

        if (channelCountValid && (channelCount != channelCount2)) {
            // channel count not sure
            new StringBuilder().append("createInstance: channels not sure. ").append(channelCount).append(" or ").append(channelCount2);
            return null;
        }

        return new PCMResampler(encoding, sampleRate, channelCount, minComp, cb);
    }

    /**
     * Uses a 0.1 s reset threshold.
     */
    public static PCMResampler createInstance(MediaFormat format, OutputCallback cb) {
        return PCMResampler.createInstance(format, 0.1f, cb);
    }

    private static native long native_create(int inputEncoding, int inputSampleRate, int inputChannelCount, int bytesPerSample,
                                             int outputSampleRate, int outputChannelCount, float minComp);
    private static native void native_destroy(long handle);
    private static native ByteBuffer native_convert(long handle, ByteBuffer buffer, long pts);
    private static native long native_output_pts(long handle);
}
