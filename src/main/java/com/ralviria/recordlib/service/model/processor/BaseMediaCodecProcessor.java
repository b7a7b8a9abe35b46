/*
 * Wraps an Android MediaCodec as a frame processor. onStart creates the codec by name, lets the
 * subclass configure it and starts it, then by default launches a worker thread that drains output
 * every 5 ms until onStop raises the stop flag. processInput copies frames of the subclass's
 * stream type into codec input buffers. processOutput turns each dequeued output buffer into one
 * reused EncodedFrame and hands it to the base class's listener notification. With the worker
 * disabled, processFrame drains output inline after each input.
 */
package com.ralviria.recordlib.service.model.processor;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.os.Build;

import com.ralviria.recordlib.service.model.base.Frame;
import com.ralviria.recordlib.service.model.frame.EncodedFrame;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public abstract class BaseMediaCodecProcessor extends BaseProcessor {
    /**
     * Start error codes passed to onStartFailed; each names the stage that failed.
     */
    private static final int ERROR_OK = 0;
    private static final int ERROR_CODEC_CREATE = 1;
    private static final int ERROR_CODEC_CONFIG = 2;
    private static final int ERROR_CODEC_START = 3;

    protected MediaCodec mCodec;
    protected String mCodecName;
    private MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    /**
     * Largest output timestamp in ns since the last stop, used as a fallback for buffers whose own
     * timestamp is not positive.
     */
    private long mMaxPtsEverSeen;
    /**
     * Single frame object refilled for every output buffer, so its contents are overwritten by the
     * next buffer.
     */
    private EncodedFrame mOutputFrame = new EncodedFrame();

    protected boolean mEnableProcessOutputNewThread = true;
    private Thread mWorkerThread;
    private AtomicLong mFeedCount = new AtomicLong(0);
    private AtomicBoolean mFeedStop = new AtomicBoolean(false);
    private Runnable mWorkerRunnable = new Runnable() {
        @Override
        public void run() {
            // Exceptions are only printed and the loop goes on, so a failing codec is polled again
            // every 5 ms until mFeedStop is set.
            while (!mFeedStop.get()) {
                try {
                    processOutput();
                    Thread.sleep(5);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    private OnMediaCodecListener onMediaCodecListener;
    /**
     * Consecutive failed input dequeues; reset to 0 whenever a buffer is obtained.
     */
    private int mRetryCount=0;

    protected abstract Frame.StreamType streamType();

    public BaseMediaCodecProcessor(String codecName) {
        // QoS level 5: BaseProcessor builds its QosManager with it and registers itself as a stats
        // listener.
        super(5);
        mCodecName = codecName;
    }

    public void setOnMediaCodecListener(OnMediaCodecListener onMediaCodecListener) {
        this.onMediaCodecListener = onMediaCodecListener;
    }

    @Override
    protected void onStart() {
        boolean success = false;
        int error = ERROR_OK;
        String errorMsg = "";
        // Advanced before each stage so the catch reports the stage that threw; e.g. an exception
        // from start() yields ERROR_CODEC_START (3).
        int errorProcess = ERROR_CODEC_CREATE;
        try {
            mCodec = MediaCodec.createByCodecName(mCodecName);
            errorProcess = ERROR_CODEC_CONFIG;
            // A false result from the subclass fails the start with ERROR_CODEC_CONFIG without any
            // exception, after releasing the codec.
            if (!configureCodec(mCodec)) {
                error = ERROR_CODEC_CONFIG;
                mCodec.release();
                mCodec = null;
            } else {
                errorProcess = ERROR_CODEC_START;
                mCodec.start();
                // once the codec is running, later failures do not fail the start
                success = true;
                // Cleared before the worker starts so a stop flag left from the previous session
                // does not end the new thread at once.
                mFeedCount.set(0);
                mFeedStop.set(false);
                if (mEnableProcessOutputNewThread) {
                    mWorkerThread = new Thread(mWorkerRunnable, "BaseMediaCodecProcessor_processOutput");
                    mWorkerThread.start();
                }
            }
        } catch (Exception e) {
            if (mCodec != null) {
                try {
                    mCodec.release();
                } catch (Exception ignored) {
                }
            }
            mCodec = null;
            error = errorProcess;
            errorMsg = e.getMessage();
        }

        if (success) {
            // Only now does mStarted become true, so isWorking lets frames in only after the codec
            // and worker are running.
            super.onStart();
        } else {
            super.onStartFailed(error, errorMsg);
        }
    }

    /***
     * 编解码器配置初始化
     */
    protected abstract boolean configureCodec(MediaCodec codec);

    @Override
    protected void processFrame(final Frame frame) {
        if (null == frame || !isWorking() || frame.streamType() != streamType()) {
            return;
        }
        processInput(frame);
        if(mEnableProcessOutputNewThread==false){
            processOutput();
        }
    }

    protected void processInput( Frame frame) {
        int index = -1;
        boolean inputError = false;
        ByteBuffer[] inputBuffers;
        // The legacy buffer array is indexed by the dequeued index; the 10000 µs timeout waits up
        // to 10 ms for a free buffer.
        inputBuffers = mCodec.getInputBuffers();
        index = mCodec.dequeueInputBuffer(10000);
        if (index >= 0) {
            mRetryCount=0;
            // A frame with null data is still queued with its dataSize, timestamp and flags.
            if(null != frame.data()) {
                ByteBuffer inputBuffer = inputBuffers[index];
                inputBuffer.clear();
                inputBuffer.put(frame.data(), 0, frame.dataSize());
            }
            // Frame timestamps are in ns and the codec takes µs; e.g. 33,000,000 ns is queued as
            // 33,000 µs.
            mCodec.queueInputBuffer(index, 0, frame.dataSize(), frame.timeStamp() / 1000, frame.codecflags());
        } else {
            // onNewFrame already counted this frame as kept, so these entries move it from KEEP to
            // DROP: -1 frame and -size bytes kept, +1 frame and +size bytes dropped.
            mRetryCount++;
            mQosMgr.add(frame.streamType(), QosStats.Endpoint.INPUT, QosStats.Action.KEEP, QosStats.Unit.FRAME, -1);
            mQosMgr.add(frame.streamType(), QosStats.Endpoint.INPUT, QosStats.Action.KEEP, QosStats.Unit.BYTE, -frame.dataSize());
            mQosMgr.add(frame.streamType(), QosStats.Endpoint.INPUT, QosStats.Action.DROP, QosStats.Unit.FRAME, 1);
            mQosMgr.add(frame.streamType(), QosStats.Endpoint.INPUT, QosStats.Action.DROP, QosStats.Unit.BYTE, frame.dataSize());
            if (isWorking()) {
                inputError = true;
            }
        }

        // Reported only while still working and with a listener set; output is drained first, then
        // the listener gets the dropped frame.
        if (inputError) {
            if (onMediaCodecListener != null) {

                processOutput();
                onMediaCodecListener.inputFrameError(frame,this);
            }
        }

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void resetMediaCodec() {

            try {
                mCodec.reset();
            } catch (Exception e) {
                e.printStackTrace();
            }

    }

    /**
     * Discards all pending input and output buffers; failures are only printed.
     */
    public void flushMediaCodec() {
        try {
            mCodec.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void processOutput() {
        // Read once into a local so onStop setting mCodec to null mid-pass cannot null the
        // reference used below.
        MediaCodec codec = mCodec;
        if (null == codec) {
            return;
        }

        ByteBuffer[] outputBuffers;
        outputBuffers = codec.getOutputBuffers();
        // In worker mode this loops until no output is ready; in inline mode it makes exactly one
        // dequeue attempt, waiting up to 5 ms.
        do {
            int bufferIndex = codec.dequeueOutputBuffer(mBufferInfo, 5000);
            if (bufferIndex >= 0) {
                mOutputFrame.format(codec.getOutputFormat());
                mOutputFrame.streamType(streamType());
                mOutputFrame.dataFlag(0);
                ByteBuffer outputBuffer = outputBuffers[bufferIndex];
                // Limits the buffer to the valid region given by the info offset and size.
                outputBuffer.position(mBufferInfo.offset).limit(mBufferInfo.offset + mBufferInfo.size);

                // Checked in order and only the first match is applied; a buffer that is both a
                // key frame and end of stream is marked only as IDR.
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0) {
                    mOutputFrame.isIDR(true);
                } else if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    mOutputFrame.isEOS(true);
                } else if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    mOutputFrame.isCSD(true);
                }
                mOutputFrame.update(outputBuffer);
                codec.releaseOutputBuffer(bufferIndex, false);
                // µs back to ns; a non-positive value takes the largest seen so far, e.g. after
                // 66,000,000 a 0 becomes 66,000,000.
                long timeStamp = mBufferInfo.presentationTimeUs * 1000L;
                mMaxPtsEverSeen = Math.max(timeStamp, mMaxPtsEverSeen);
                if (timeStamp <= 0) {
                    timeStamp = mMaxPtsEverSeen;
                }
                mOutputFrame.timeStamp(timeStamp);
                notifyFrameListeners(mOutputFrame);
            } else if (bufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                //非阻塞方式下 没有可用数据
                break;
            } else if (bufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                //未处理
            } else {
                // Other negative codes, such as INFO_OUTPUT_BUFFERS_CHANGED, end the pass; the
                // next call fetches the buffer array again.
                break;
            }
        } while (mEnableProcessOutputNewThread);
    }

    @Override
    protected void onStop() {
        if (mCodec != null) {
            try {
                // The worker is stopped and joined, waiting up to 1 s, before the codec is stopped
                // and released, so it is not still dequeuing from it; exceptions are swallowed.
                if (null != mWorkerThread) {
                    mFeedStop.set(true);
                    mWorkerThread.join(1000);
                    mWorkerThread = null;
                }
                mCodec.stop();
                mCodec.release();
            } catch (Exception ignored) {
            }
        }
        mCodec = null;
        // Reset so the next session's timestamp fallback does not use this session's values.
        mMaxPtsEverSeen = 0;
        super.onStop();
    }

    public interface OnMediaCodecListener {
        /**
         * Called when no input buffer was free and the frame was dropped.
         */
        void inputFrameError(Frame frame, BaseMediaCodecProcessor baseMediaCodecProcessor);
    }
}
