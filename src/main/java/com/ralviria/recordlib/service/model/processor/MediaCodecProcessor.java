/*
 * Base class for processors that push frames through an Android MediaCodec and drain its output on
 * a separate thread. onStart creates the codec by name, lets the subclass configure it, starts it
 * and launches a consumer thread that calls processOutput about every 5 ms. processFrame forwards
 * frames of the subclass's stream type, plus Frame.EOS, to processInput on the caller's thread.
 * The two threads share mCodec and mOutputFormat, and flushMediaCodec coordinates with
 * processInput through mFlushLock and the mFlush flag. onStop halts the consumer thread before
 * stopping and releasing the codec.
 */
package com.ralviria.recordlib.service.model.processor;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.ralviria.recordlib.service.model.base.Frame;
import com.ralviria.recordlib.service.model.base.Processor;
import com.ralviria.recordlib.service.model.frame.EncodedFrame;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class MediaCodecProcessor extends BaseProcessor {

    /**
     * These are the codes passed to onStartFailed, each naming the stage of onStart that failed;
     * ERROR_OK means no failure.
     */
    private static final int ERROR_OK = 0;
    private static final int ERROR_CODEC_CREATE = 1;
    private static final int ERROR_CODEC_CONFIG = 2;
    private static final int ERROR_CODEC_START = 3;

    protected MediaCodec mCodec;
    protected MediaFormat mOutputFormat;
    private Thread mConsumerThread;
    private AtomicBoolean mConsumerStop = new AtomicBoolean(false);
    /**
     * Set by flushMediaCodec after a successful flush and consumed by the first processInput
     * checkpoint that sees it, which then abandons its frame.
     */
    private AtomicBoolean mFlush = new AtomicBoolean(false);
    /**
     * Guards each codec call in processInput and the flush itself. A flush therefore lands wholly
     * before or after each checkpoint, and the flag makes processInput discard a buffer index
     * taken before the flush.
     */
    private final Object mFlushLock = new Object();
    private MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    protected String mCodecName;

    public MediaCodecProcessor(String codecName) {
        super(5);

        mCodecName = codecName;
    }

    @Override
    protected void onStart() {
        int errorCode = ERROR_OK;
        String errorMsg = "";
        boolean ok = true;
        // Advanced before each step so an exception reports the step it came from: a throwing
        // createByCodecName gives 1, configure gives 2, and start gives 3.
        int computedErrorState = ERROR_CODEC_CREATE;
        try {
            mCodec = MediaCodec.createByCodecName(mCodecName);
            computedErrorState = ERROR_CODEC_CONFIG;
            ok = configureCodec(mCodec);
            if (ok) {
                computedErrorState = ERROR_CODEC_START;
                mCodec.start();
                // Cleared before the thread starts so that a processor stopped earlier can run its
                // consumer loop again.
                mConsumerStop.set(false);

                // a failing consumer thread drops the codec but still reports a start
                try {
                    mConsumerThread = new Thread(mConsumerRunnable,
                            "MediaCodecProcessor_processOutput");
                    mConsumerThread.start();
                } catch (Exception e) {
                    mCodec = null;
                }
            } else {
                errorCode = ERROR_CODEC_CONFIG;
                errorMsg = "configure codec failed";
                mCodec.release();
                mCodec = null;
            }
        } catch (Exception e) {
            errorCode = computedErrorState;
            errorMsg = e.getMessage();
            ok = false;
            if (mCodec != null) {
                mCodec.release();
            }
            mCodec = null;
        }
        // A false from configureCodec reaches here with ERROR_CODEC_CONFIG and the codec released.
        if (ok) {
            super.onStart();
        } else {
            super.onStartFailed(errorCode, errorMsg);
        }
    }

    @Override
    protected void onStop() {
        // Stops the consumer first and waits up to 1 s, so it is not polling the codec when stop
        // and release run. Exceptions are swallowed, and mCodec is cleared either way.
        if (mCodec != null) {
            try {
                if (mConsumerThread != null) {
                    mConsumerStop.set(true);
                    mConsumerThread.join(1000);
                    mConsumerThread = null;
                }
                mCodec.stop();
                mCodec.release();
            } catch (Exception e) {
            }
        }
        mCodec = null;
        super.onStop();
    }

    @Override
    protected void processFrame(Frame frame) {
        if (frame == null || !isWorking()) {
            return;
        }
        // Frames of another stream type are ignored, while Frame.EOS passes regardless of type so
        // the codec sees end of stream.
        if (frame.streamType() == streamType()
                || frame.equals(Frame.EOS)) {
            processInput(frame);
        }
    }

    protected abstract boolean configureCodec(MediaCodec codec);

    protected abstract Frame.StreamType streamType();

    /**
     * Blocks the caller in 10 ms dequeue attempts until an input buffer is free, the processor
     * stops working, or a flush intervenes. A flush seen at any of the three checkpoints abandons
     * this frame, because buffer indices taken before a flush no longer hold.
     */
    protected void processInput(Frame frame) {
        ByteBuffer[] inputBuffers;
        int inputIndex = -1;
        synchronized (mFlushLock) {
            inputBuffers = mCodec.getInputBuffers();
        }
        while (inputIndex < 0 && isWorking()) {
            synchronized (mFlushLock) {
                if (mFlush.compareAndSet(true, false)) {
                    return;
                }
                inputIndex = mCodec.dequeueInputBuffer(10000);
            }
        }
        if (inputIndex >= 0) {
            StringBuilder sb = new StringBuilder("  processInput   ");
            sb.append("frame.presentationTimeUs: ").append((frame.timeStamp())/1000);
            sb.append("    frame.size: ").append(frame.dataSize());

            synchronized (mFlushLock) {
                if (mFlush.compareAndSet(true, false)) {
                    return;
                }
                // A frame with null data leaves the buffer untouched and is queued with only its
                // size and flags.
                if (frame.data() != null) {
                    ByteBuffer byteBuffer = inputBuffers[inputIndex];
                    byteBuffer.clear();
                    byteBuffer.put(frame.data(), 0, frame.dataSize());
                }
            }

            // Maps frame markers to codec flags: Frame.EOS becomes END_OF_STREAM, and an
            // EncodedFrame can combine CODEC_CONFIG, SYNC_FRAME and END_OF_STREAM.
            int flags = 0;
            if (frame.equals(Frame.EOS)) {
                flags = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
            } else if (frame instanceof EncodedFrame) {
                EncodedFrame encodedFrame = (EncodedFrame) frame;
                if (encodedFrame.isCSD()) {
                    flags |= MediaCodec.BUFFER_FLAG_CODEC_CONFIG;
                }
                if (encodedFrame.isIDR()) {
                    flags |= MediaCodec.BUFFER_FLAG_SYNC_FRAME;
                }
                if (encodedFrame.isEOS()) {
                    flags |= MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                }
            }
            synchronized (mFlushLock) {
                if (mFlush.compareAndSet(true, false)) {
                    return;
                }
                // Frame timestamps in nanoseconds are divided by 1000 for the codec's
                // microseconds, so 33366000 ns becomes 33366 us.
                mCodec.queueInputBuffer(inputIndex, 0, frame.dataSize(),
                        frame.timeStamp()/1000, flags);
            }
            StringBuilder sb1 = new StringBuilder("codec input ");
            sb1.append("ts=").append(frame.timeStamp());

        } else {
                // No buffer was obtained because work stopped. The frame moves in the input stats
                // from kept to dropped, both as one frame and as its byte count.
                mQosMgr.add(frame.streamType(), Processor.QosStats.Endpoint.INPUT,
                        Processor.QosStats.Action.KEEP, Processor.QosStats.Unit.FRAME, -1);
                mQosMgr.add(frame.streamType(), Processor.QosStats.Endpoint.INPUT,
                        Processor.QosStats.Action.KEEP, Processor.QosStats.Unit.BYTE,
                        -frame.dataSize());

                mQosMgr.add(frame.streamType(), Processor.QosStats.Endpoint.INPUT,
                        Processor.QosStats.Action.DROP, Processor.QosStats.Unit.FRAME, 1);
                mQosMgr.add(frame.streamType(), Processor.QosStats.Endpoint.INPUT,
                        Processor.QosStats.Action.DROP, Processor.QosStats.Unit.BYTE,
                        frame.dataSize());

        }
    }

    /**
     * Drains each ready output buffer with a 5 ms wait and returns on the first other negative
     * result. The output array is fetched again on each call, which picks up changed buffers.
     */
    protected void processOutput() {
        ByteBuffer[] outputBuffers;
        if (mCodec == null){
            return;
        }
        outputBuffers = mCodec.getOutputBuffers();

        while (true) {
            int outIndex =  mCodec.dequeueOutputBuffer(
                    mBufferInfo, 5 * 1000);

            if (outIndex >= 0) {
                StringBuilder sb = new StringBuilder("  processOutput  ");
                sb.append("mBufferInfo.presentationTimeUs: ").append(mBufferInfo.presentationTimeUs);
                sb.append("    mBufferInfo.size: ").append(mBufferInfo.size);
                sb.append("   mBufferInfo.offset:").append(mBufferInfo.offset);

                ByteBuffer outputBuffer = outputBuffers[outIndex];

                // Output is passed on and released only after INFO_OUTPUT_FORMAT_CHANGED has
                // supplied a format.
                if (mOutputFormat != null) {
                    produceOutputFrames(outputBuffer, mBufferInfo);
                    mCodec.releaseOutputBuffer(outIndex,
                            renderOutputOnRelease(outputBuffer, mBufferInfo));
                }

            } else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    onOutputFormatChanged(mCodec.getOutputFormat());
            } else {
                break;
            }
        }
    }

    protected void flushMediaCodec() {
        // The flag is set inside the lock and only if the flush succeeds, so processInput sees it
        // at its next checkpoint and drops the frame it was handling.
        synchronized (mFlushLock) {
            try {
                mCodec.flush();
                mFlush.set(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * By default, output is released without rendering; override this to return true to render
     * each buffer on release.
     */
    protected boolean renderOutputOnRelease(ByteBuffer outputBuffer,
                                            MediaCodec.BufferInfo bufferInfo) {
        return false;
    }

    protected void onOutputFormatChanged(MediaFormat mediaFormat) {
        mOutputFormat = mediaFormat;
    }

    protected abstract void produceOutputFrames(ByteBuffer outputBuffer,
                                                MediaCodec.BufferInfo bufferInfo);

    /**
     * Clears mOutputFormat at each start so output from a new codec session waits for its own
     * format change. Exceptions are printed and polling continues until mConsumerStop is set.
     */
    private Runnable mConsumerRunnable = new Runnable() {
        @Override
        public void run() {
            mOutputFormat = null;
            while (!mConsumerStop.get()) {
                try {
                    processOutput();
                    Thread.sleep(5);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
