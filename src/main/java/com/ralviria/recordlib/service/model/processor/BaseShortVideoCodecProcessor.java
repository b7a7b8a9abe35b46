/*
 * Wraps an Android MediaCodec as a pipeline processor. onStart creates the codec by name, lets the
 * subclass configure it, then starts it, and onStop tears it down. Frames arrive through
 * processFrame, which filters them by stream type; processInput copies them into codec input
 * buffers. processOutput pulls the codec's output and hands it to frame listeners, either from a
 * worker thread that polls every 5 ms or, when mEnableProcessOutputNewThread is false, inline
 * after each input. mLock keeps input dequeues and flushMediaCodec from running at the same time.
 */
package com.ralviria.recordlib.service.model.processor;

import android.media.MediaCodec;

import com.ralviria.recordlib.service.model.base.Frame;
import com.ralviria.recordlib.service.model.base.Processor;
import com.ralviria.recordlib.service.model.frame.EncodedFrame;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public abstract class BaseShortVideoCodecProcessor extends BaseProcessor {
    public interface OnMediaCodecListener {
        void inputFrameError(Frame frame, BaseShortVideoCodecProcessor baseShortVideoCodecProcessor);
    }

    /**
     * Error codes passed to onStartFailed; onStart chooses one according to how far codec setup
     * got before it failed.
     */
    private static final int ERROR_CODEC_CONFIG = 2;
    private static final int ERROR_CODEC_CREATE = 1;
    private static final int ERROR_CODEC_START = 3;
    private static final int ERROR_OK = 0;
    /**
     * Reused for every dequeueOutputBuffer call; processOutput reads its offset, size, flags and
     * presentation time right after each dequeue.
     */
    private MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    protected MediaCodec mCodec;
    protected String mCodecName;
    protected OnMediaCodecListener onMediaCodecListener;
    /**
     * One frame object is refilled for every output buffer and passed to listeners, so a listener
     * that keeps the reference sees it overwritten by the next buffer.
     */
    private EncodedFrame mOutputFrame = new EncodedFrame();
    /**
     * Highest output timestamp so far, in frame units (presentation microseconds times 1000). It
     * stamps output buffers that carry no positive timestamp and is reset to 0 in onStop.
     */
    private long mMaxPtsEverSeen;
    private Thread mWorkerThread;
    /**
     * When true, onStart launches the worker thread that drains output. When false, processFrame
     * and failed input dequeues call processOutput inline, and processOutput returns after one
     * dequeue.
     */
    protected boolean mEnableProcessOutputNewThread = true;
    protected final Object mLock = new Object();
    protected MediaPlayerController mPlayerController = null;
    /**
     * Set once an empty end-of-stream input (codec flag 4, no data) has been queued; nothing in
     * this class clears it.
     */
    protected boolean mHaveFeedEOS = false;
    /**
     * Counts input buffers queued to the codec, including the empty end-of-stream one.
     */
    public int mVideoFrameInCount = 0;
    private AtomicLong mFeedCount = new AtomicLong(0);
    /**
     * Stop signal for the worker loop; onStart clears it, and onStop sets it before joining the
     * thread.
     */
    private AtomicBoolean mFeedStop = new AtomicBoolean(false);
    private Runnable mWorkerRunnable = new Runnable() {
        public final void run() {
            // An exception is printed and the loop carries on, so one failed drain does not end
            // draining; the 5 ms sleep keeps the loop from spinning when the codec has nothing
            // ready.
            while (!BaseShortVideoCodecProcessor.this.mFeedStop.get()) {
                try {
                    BaseShortVideoCodecProcessor.this.processOutput();
                    Thread.sleep(5);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Consecutive failed input dequeues; reset to 0 as soon as a buffer is obtained.
     */
    private int mRetryCount = 0;

    /**
     * Receives the freshly created codec before start() is called in onStart, so all configuration
     * must happen here.
     */
    protected abstract boolean configureCodec(MediaCodec mediaCodec);

    /**
     * Stream type this processor accepts in processFrame and stamps on each output frame.
     */
    protected abstract Frame.StreamType streamType();

    public BaseShortVideoCodecProcessor(String codecName, MediaPlayerController player) {
        super(5);
        this.mCodecName = codecName;
        this.mPlayerController = player;
    }

    public void setOnMediaCodecListener(OnMediaCodecListener listener) {
        this.onMediaCodecListener = listener;
    }

    @Override
    protected void onStart() {
        // codecStep records the last step that succeeded, so the outer catch can map an exception
        // to an error code. A failure creating the codec leaves 0 (ERROR_CODEC_CREATE), an
        // exception inside configureCodec leaves 1 (ERROR_CODEC_CONFIG), and one from start()
        // leaves 2 (ERROR_CODEC_START).
        int error = ERROR_OK;
        String errorString = "";
        boolean codecOk = true;
        int codecStep = 0;
        try {
            this.mCodec = MediaCodec.createByCodecName(this.mCodecName);
            codecStep = 1;
            if (configureCodec(this.mCodec)) {
                codecStep = 2;
                this.mCodec.start();
                codecStep = 3;
                try {
                    // Counters are reset before the worker starts because an earlier onStop left
                    // mFeedStop true, which would make the new loop exit at once.
                    this.mFeedCount.set(0);
                    this.mFeedStop.set(false);
                    if (this.mEnableProcessOutputNewThread) {
                        this.mWorkerThread = new Thread(this.mWorkerRunnable, "BaseShortVideoCodecProcessor_processOutput");
                        this.mWorkerThread.start();
                    }
                } catch (Exception e) {
                    this.mCodec = null;
                    errorString = e.getMessage();
                }
            } else {
                // configureCodec returning false reports ERROR_CODEC_CONFIG to onStartFailed and
                // releases the created codec.
                codecOk = false;
                error = ERROR_CODEC_CONFIG;
                this.mCodec.release();
                this.mCodec = null;
            }
        } catch (Exception e) {
            // The codec may already exist when configure or start throws, so it is released before
            // the reference is dropped.
            codecOk = false;
            if (this.mCodec != null) {
                this.mCodec.release();
            }
            this.mCodec = null;
            errorString = e.getMessage();
            if (codecStep == 0) {
                error = ERROR_CODEC_CREATE;
            } else if (codecStep == 1) {
                error = ERROR_CODEC_CONFIG;
            } else {
                error = ERROR_CODEC_START;
            }
        }
        // The parent's onStart runs only when setup succeeded; otherwise onStartFailed receives
        // the error code and the exception message.
        if (codecOk) {
            super.onStart();
        } else {
            super.onStartFailed(error, errorString);
        }
    }

    @Override
    protected void onStop() {
        new StringBuilder(" mCodec = ").append(this.mCodec).append(" this == ").append(this);
        new StringBuilder(" mWorkerThread = ").append(this.mWorkerThread).append(" this == ").append(this);
        // The worker is told to stop and given up to one second to finish before codec.stop().
        // release runs in finally even if stop throws, and any exception is swallowed, so mCodec
        // and mMaxPtsEverSeen are still reset and the parent's onStop still runs.
        try {
            if (this.mCodec != null) {
                try {
                    if (this.mWorkerThread != null) {
                        this.mFeedStop.set(true);
                        this.mWorkerThread.join(1000);
                        this.mWorkerThread = null;
                    }
                    this.mCodec.stop();
                } finally {
                    this.mCodec.release();
                }
            }
        } catch (Exception e) {
        }
        this.mCodec = null;
        this.mMaxPtsEverSeen = 0;
        super.onStop();
    }

    /**
     * Retries getting an input buffer, waiting up to 10 ms per try, until one is free. It gives up
     * on the frame when the player has triggered a stop, when the frame has a negative timestamp
     * or no data, or when a pre-seek is active. The frame timestamp is divided by 1000 for the
     * codec, e.g. 33,000,000 becomes 33,000 µs presentation time.
     */
    protected void processInput(Frame frame) {
        while (true) {
            // The input buffer array is fetched again on each try, so the index returned by
            // dequeueInputBuffer is looked up in the current array.
            ByteBuffer[] buffers = this.mCodec.getInputBuffers();
            if (this instanceof MediaCodecAACDecoder) {
                new StringBuilder("processInput DecodeAudio  begin wait  before dequeueInputBuffer frame.codecflags ").append(frame.codecflags());
            } else if (this instanceof MediaCodecShortVideoSurfaceAVCEncoder) {
                new StringBuilder("processInput EncodeVideo  begin wait  before dequeueInputBuffer frame.codecflags ").append(frame.codecflags());
            }
            new StringBuilder("mDecoderLock processInput pre... ").append(Thread.currentThread().getId());
            new StringBuilder("mDecoderLock processInput run... ").append(Thread.currentThread().getId());
            int bufferIndex;
            // The lock is held only around the dequeue so that flushMediaCodec cannot flush the
            // codec in the middle of it.
            synchronized (this.mLock) {
                bufferIndex = this.mCodec.dequeueInputBuffer(10000);
            }
            new StringBuilder("mDecoderLock processInput end... ").append(Thread.currentThread().getId());
            new StringBuilder("processInput bufferIndex  = ").append(bufferIndex).append(" pts == ").append(frame.timeStamp()).append(" dataSize = ").append(frame.dataSize()).append(" ").append(frame.codecflags()).append(" this = ").append(this);
            if (bufferIndex >= 0) {
                this.mRetryCount = 0;
                // A frame with null data is still queued with its dataSize as the length, as the
                // empty end-of-stream frame is.
                if (frame.data() != null) {
                    ByteBuffer buffer = buffers[bufferIndex];
                    // clear() resets position to 0 and limit to capacity before dataSize bytes are
                    // copied from the start of the frame's array.
                    buffer.clear();
                    buffer.put(frame.data(), 0, frame.dataSize());
                }
                if (frame.codecflags() == 4 && frame.dataSize() == 0) {
                    this.mHaveFeedEOS = true;
                }
                this.mVideoFrameInCount++;
                this.mCodec.queueInputBuffer(bufferIndex, 0, frame.dataSize(), frame.timeStamp() / 1000, frame.codecflags());
                if (this instanceof MediaCodecSurfaceAVCDecoder) {
                    new StringBuilder("processInput mVideoFrameInCount  = ").append(this.mVideoFrameInCount);
                }
            } else {
                // Each failed try moves one frame and its dataSize bytes from the kept statistics
                // to the dropped statistics.
                this.mRetryCount++;
                new StringBuilder("processInput AndroidRuntime 111 mRetryCount == ").append(this.mRetryCount).append(" isWorking() = ").append(isWorking()).append(" this ").append(this);
                this.mQosMgr.add(frame.streamType(), Processor.QosStats.Endpoint.INPUT, Processor.QosStats.Action.KEEP, Processor.QosStats.Unit.FRAME, -1);
                this.mQosMgr.add(frame.streamType(), Processor.QosStats.Endpoint.INPUT, Processor.QosStats.Action.KEEP, Processor.QosStats.Unit.BYTE, (-frame.dataSize()));
                this.mQosMgr.add(frame.streamType(), Processor.QosStats.Endpoint.INPUT, Processor.QosStats.Action.DROP, Processor.QosStats.Unit.FRAME, 1);
                this.mQosMgr.add(frame.streamType(), Processor.QosStats.Endpoint.INPUT, Processor.QosStats.Action.DROP, Processor.QosStats.Unit.BYTE, (long) frame.dataSize());
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Without the worker thread nothing else drains output on this path, so output is
                // drained here before the next try for an input buffer.
                if (!this.mEnableProcessOutputNewThread) {
                    processOutput();
                }
            }
            if (this.mPlayerController.mOuterTriggerStop) {
                return;
            }
            // The result is ignored; the base hook always returns false, and subclasses may
            // override it.
            checkIfPause(true);
            // The loop ends once the frame is queued. A frame with a negative timestamp or no
            // data, and any frame during a pre-seek, gets a single try and is dropped if no buffer
            // was free.
            if (bufferIndex >= 0 || frame.timeStamp() < 0 || frame.dataSize() <= 0 || this.mPlayerController.isPreSeekVideoToOnly) {
                break;
            }
        }
    }

    protected boolean checkIfPause(boolean didProcess) {
        return false;
    }

    public void flushMediaCodec() {
        // Holding mLock keeps the flush from interleaving with a dequeueInputBuffer in
        // processInput; any exception is printed and ignored.
        synchronized (this.mLock) {
            try {
                this.mCodec.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each dequeue waits up to 5 ms. With the worker thread the loop keeps going until the codec
     * reports try-again-later (-1) or another negative code other than -2, and it continues past a
     * format change (-2). Without the worker thread the method returns after one dequeue.
     */
    protected void processOutput() {
        // Local copy guards against onStop nulling mCodec during the check and the loop below.
        MediaCodec codec = this.mCodec;
        if (codec == null) {
            return;
        }
        // The output buffer array is fetched once per call and indexed with each dequeued index.
        ByteBuffer[] buffers = codec.getOutputBuffers();
        while (true) {
            long pts = -1;
            int bufferIndex = codec.dequeueOutputBuffer(this.mBufferInfo, 5000);
            if (bufferIndex >= 0) {
                this.mOutputFrame.format(codec.getOutputFormat());
                this.mOutputFrame.streamType(streamType());
                this.mOutputFrame.dataFlag(0);
                ByteBuffer buffer = buffers[bufferIndex];
                // Limits the buffer to the valid bytes, e.g. offset 0 and size 1200 give position
                // 0 and limit 1200.
                buffer.position(this.mBufferInfo.offset).limit(this.mBufferInfo.offset + this.mBufferInfo.size);
                if (this.mBufferInfo.size <= 0) {
                    new StringBuilder("  mBufferInfo.size =  ").append(this.mBufferInfo.size);
                }
                if (this instanceof MediaCodecAACDecoder) {
                    new StringBuilder("DecodeAudio  after   mBufferInfo.flags ").append(this.mBufferInfo.flags);
                }
                // Flags are tested as the MediaCodec key-frame (1), end-of-stream (4) and
                // codec-config (2) bits, and only the first matching bit in that order is mapped.
                if ((this.mBufferInfo.flags & 1) != 0) {
                    this.mOutputFrame.isIDR(true);
                } else if ((this.mBufferInfo.flags & 4) != 0) {
                    this.mOutputFrame.isEOS(true);
                } else if ((this.mBufferInfo.flags & 2) != 0) {
                    this.mOutputFrame.isCSD(true);
                }
                int flags = this.mBufferInfo.flags;
                // An empty buffer that carries end-of-stream is marked EOS even when an earlier
                // branch took another bit. For example, flags 5 (1|4) with size 0 first set IDR
                // and then EOS here, and the flags are narrowed to 4.
                if (this.mBufferInfo.size == 0 && (flags & 4) == 4) {
                    this.mBufferInfo.flags = 4;
                    this.mOutputFrame.isEOS(true);
                }
                // The frame is filled before releaseOutputBuffer because after release the
                // buffer's contents belong to the codec again.
                this.mOutputFrame.update(buffer);
                codec.releaseOutputBuffer(bufferIndex, false);
                // Converts codec microseconds to frame units, e.g. 33,000 becomes 33,000,000.
                long pts2 = this.mBufferInfo.presentationTimeUs * 1000;
                this.mMaxPtsEverSeen = Math.max(pts2, this.mMaxPtsEverSeen);
                if (pts2 < this.mMaxPtsEverSeen) {
                    new StringBuilder("processOutput pts error : pts = ").append(pts2).append("  mMaxPtsEverSeen = ").append(this.mMaxPtsEverSeen).append("thread : ").append(Thread.currentThread().hashCode());
                }
                new StringBuilder("EncodeVideo  processOutput pts = ").append(pts2).append("  mMaxPtsEverSeen = ").append(this.mMaxPtsEverSeen).append(" bufferIndex = ").append(bufferIndex).append(" this = ").append(this).append("thread : ").append(Thread.currentThread().hashCode());
                new StringBuilder("EncodeVideo  processOutput ").append(this.mOutputFrame.dataFlag()).append(" this = ").append(this).append("thread : ").append(Thread.currentThread().hashCode());
                // A non-positive timestamp is replaced by the highest one seen so far. For
                // example, a buffer at 0 that follows one at 66,000,000 is stamped 66,000,000;
                // before any positive output, the stamp stays 0.
                if (pts2 > 0) {
                    pts = pts2;
                }
                if (pts <= 0) {
                    pts = this.mMaxPtsEverSeen;
                }
                this.mOutputFrame.timeStamp(pts);
                notifyFrameListeners(this.mOutputFrame);
            } else if (bufferIndex == -1) {
                new StringBuilder("  not getData Please Later ").append(this);
                return;
            } else if (bufferIndex == -2) {
                new StringBuilder("  INFO_OUTPUT_FORMAT_CHANGED ").append(this);
            } else {
                new StringBuilder(" bufferIndex =  ").append(bufferIndex).append(this);
                return;
            }
            if (!this.mEnableProcessOutputNewThread) {
                return;
            }
        }
    }

    @Override
    protected void processFrame(Frame frame) {
        // Ignores null frames, frames of another stream type and any frame while not working;
        // otherwise it feeds the input and, without the worker thread, drains output once.
        if (frame != null && isWorking() && frame.streamType() == streamType()) {
            processInput(frame);
            if (!this.mEnableProcessOutputNewThread) {
                processOutput();
            }
        }
    }
}
