/*
 * Decodes a video track straight to an output Surface and gates which decoded frames are shown,
 * using the parent Mp4InputProcessor's player controller and its set of timestamps waiting to be
 * rendered. processInput records whether input carried data and hands the frame to the base
 * decoder. processOutput loops on the decoding thread: it dequeues one buffer at a time and either
 * drops it, renders it, or reports end of stream to the listener. When a GLRenderer is set, each
 * rendered frame blocks the loop until the renderer lets feeding continue, and onStop wakes that
 * wait. Pausing is shared with the controller through its video pause lock.
 */
package com.ralviria.recordlib.service.model.processor;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import com.ralviria.recordlib.service.model.base.Frame;
import com.ralviria.recordlib.service.model.frame.EncodedFrame;

public class MediaCodecSurfaceAVCDecoder extends MediaCodecAVCDecoder {
    private GLRenderer mGlRender = null;
    /**
     * True when the latest input frame carried data; any output buffer or format change clears it.
     */
    private boolean mFeedEnoughData = false;
    private Mp4InputProcessor mMp4InputProcessor;

    public MediaCodecSurfaceAVCDecoder(
            Mp4InputProcessor parent,
            MediaFormat format,
            Surface surface) {
        // The decoder name comes from the track's MIME type, and the parent's player controller is
        // handed to the base class.
        super(
                getCodeName(format.getString(MediaFormat.KEY_MIME)),
                format,
                surface,
                parent.mPlayerController);

        mMp4InputProcessor = parent;
    }

    public interface OnDecoderStreamEndListener {
        void onOutStreamEnd(BaseShortVideoCodecProcessor decoder);
    }

    private OnDecoderStreamEndListener mStreamEndListener;

    public void setOnStreamEndListener(OnDecoderStreamEndListener listener) {
        mStreamEndListener = listener;
    }

    public void setGLRender(GLRenderer GLRender) {
        mGlRender = GLRender;
    }

    /**
     * Unlike the encoders, this does not cache: each call creates and releases a decoder, and
     * returns null if that fails.
     */
    private static String getCodeName(String mime) {
        String codecName = null;
        try {
            MediaCodec codec = MediaCodec.createDecoderByType(mime);
            codecName = codec.getCodecInfo().getName();
            codec.release();
        } catch(Exception e) {
            e.printStackTrace();
        }
        return codecName;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onSuspend() {
        super.onSuspend();
    }


    private long mLastFramePts;
    private long mLastTimestamp;

    /**
     * Counts every output buffer dequeued, dropped or rendered; nothing here resets it.
     */
    public int mVideoFrameOutCount = 0;
    public boolean mGetOutAllData = false;
    long mStartGetoutBuffer= 0;
    @Override
    protected void processOutput() {
        if (mCodec == null) { // error state. stop decoder
            return ;
        }
        mStartGetoutBuffer= System.currentTimeMillis();
        new StringBuilder("processOutput isWorking() ").append(isWorking()).append(" isSuspending() ").append(isSuspending());
        // Each pass dequeues at most one buffer. The loop ends when the processor stops working or
        // suspends, when the controller asks to skip cached frames, or when an outer stop is
        // triggered.
        while (true) {
            if (!isWorking() || isSuspending()) {
                break;
            }

            // Skipping cached textures discards all pending output via flushMediaCodec and tells
            // the controller before leaving the loop.
            if (mMp4InputProcessor.mPlayerController.mSkipAllCacheTexture) {
                flushMediaCodec();
                mMp4InputProcessor.mPlayerController.notifyCodecFlushMessage();
                break;
            }

            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

            new StringBuilder("mDecoderLock processOutput pre... ").append(Thread.currentThread().getId());
            int bufferIndex;
            synchronized (mLock) {
                // Dequeue and every release run under mLock so they do not interleave with other
                // codec calls guarded by the same lock. The timeout is 5000 microseconds.
                bufferIndex = mCodec.dequeueOutputBuffer(bufferInfo, 5000);
            }
            new StringBuilder("mDecoderLock processOutput end... ").append(Thread.currentThread().getId());

            EncodedFrame videoFrame = new EncodedFrame();
            videoFrame.streamType(Frame.StreamType.VIDEO);
            // Timestamps are kept in nanoseconds: a presentationTimeUs of 40000 becomes 40000000,
            // the unit used to look frames up in mNeedRenderVideoFrame.
            videoFrame.timeStamp(bufferInfo.presentationTimeUs * 1000);
            new StringBuilder("MediaCodecSurfaceAVCDecoder bufferIndex  ").append(bufferIndex).append(" pts ").append(bufferInfo.presentationTimeUs)
                        .append(" bufferInfo.flags = ").append(bufferInfo.flags);

            if (bufferIndex >= 0) {
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                        videoFrame.isEOS(true);
                }
                notifyFrameListeners(videoFrame);
                // The renderer hears of every decoded buffer here, with the decoder's own
                // timestamp, before the code decides whether to show it.
                if(mGlRender!=null)
                  mGlRender.onSurfaceUpdated(videoFrame.timeStamp());
                    new StringBuilder("MediaCodecSurfaceAVCDecoder mPlayMode == ").append(mMp4InputProcessor.mPlayerController.mPlayMode)
                            .append(" this == ").append(this);
                mVideoFrameOutCount++;
                    // Four outcomes follow. A frame the controller marks for dropping is released
                    // unrendered. An end-of-stream buffer is rendered and reported. A frame whose
                    // timestamp is in the parent's render set is rendered. Anything else is
                    // released unrendered.
                    if(mMp4InputProcessor.mPlayerController.isShouldDropFrame(bufferInfo.presentationTimeUs,true)){
                        synchronized (mLock) {
                            mCodec.releaseOutputBuffer(bufferIndex, false);
                        }
                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                            if (mStreamEndListener != null) {
                                mStreamEndListener.onOutStreamEnd(this);
                            }
                        }
                        // The set is keyed by nanosecond timestamps, so a dropped frame is removed
                        // under the same key it would have been looked up by.
                        if(!mMp4InputProcessor.mNeedRenderVideoFrame.isEmpty())
                            mMp4InputProcessor.mNeedRenderVideoFrame.remove(videoFrame.timeStamp());
                    }
                    else if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                        synchronized (mLock) {
                          mCodec.releaseOutputBuffer(bufferIndex, true);
                        }
                        new StringBuilder(" MediaCodecSurfaceAVCDecoder DecodeVideo VideoFrame EOS ").append(this);
                        if (mStreamEndListener != null) {
                            mStreamEndListener.onOutStreamEnd(this);
                        }
                    }else if(mMp4InputProcessor.mNeedRenderVideoFrame.contains(videoFrame.timeStamp())){
                        long pts = bufferInfo.presentationTimeUs;
                        // In repeat mode, onFilterFrame maps the decoded time to a display time.
                        // When the decoded frame matches the last rendered one, the mapped time in
                        // nanoseconds is stored as the repeat render time. A result of -1 skips
                        // rendering.
                        if(mMp4InputProcessor.mPlayerController.isRepeat()) {
                            pts = mMp4InputProcessor.onFilterFrame(bufferInfo.presentationTimeUs );  //回退
                            if((bufferInfo.presentationTimeUs*1000) == mMp4InputProcessor.mPlayerController.mLastRenderFrameTime){
                                mMp4InputProcessor.mPlayerController.mLastRepeatRenderFrameTime =pts*1000;
                            }
                            new StringBuilder("mMp4InputProcessor.mPlayerController.mLastRepeatRenderFrameTime ").append
                                    (mMp4InputProcessor.mPlayerController.mLastRepeatRenderFrameTime);
                        }
                        if (pts != -1) {
                            videoFrame.timeStamp(pts * 1000);

                            if (mGlRender != null) {
                                mGlRender.onSurfaceUpdated(videoFrame.timeStamp());
                            }
                            new StringBuilder("MediaCodecSurfaceAVCDecoder wait GLRender notify ").append(mVideoFrameOutCount);
                            // 以下操作以原子性
                            if (mGlRender == null) {
                                synchronized (mLock) {
                                    mCodec.releaseOutputBuffer(bufferIndex, true);
                                }
                            } else
                            synchronized (mGlRender.mGoonFeedData) {
                                synchronized (mLock) {
                                    mCodec.releaseOutputBuffer(bufferIndex, true);
                                    new StringBuilder("111")
                                            .append("  MediaCodecSurfaceAVCDecoder wait GLRender notify ").append(mVideoFrameOutCount);
                                }
                                new StringBuilder(" ").append("  ").append("2222")
                                .append("  MediaCodecSurfaceAVCDecoder wait GLRender notify ").append(mVideoFrameOutCount);
                                // 等待绘制完成
                                mGlRender.waitGoonFeedData();
                                new StringBuilder(" ").append(" ").append("3333")
                                        .append(" ").append(" MediaCodecSurfaceAVCDecoder wait GLRender notify ").append(mVideoFrameOutCount);
                            }
                        }
                        // Removal uses the original decoded time, not the remapped repeat time, so
                        // it matches the key that was looked up.
                        if(!mMp4InputProcessor.mNeedRenderVideoFrame.isEmpty())
                            mMp4InputProcessor.mNeedRenderVideoFrame.remove(bufferInfo.presentationTimeUs * 1000);

                    }else{
                        synchronized (mLock) {
                            mCodec.releaseOutputBuffer(bufferIndex, false);
                        }
                    }

                mFeedEnoughData = false;
            } else if (bufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // no output available yet
                // be sleep to returned data.
                try {
                    // With no output ready, the loop sleeps 5 ms on top of the dequeue timeout; an
                    // interrupt is printed and the loop carries on.
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else if (bufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                mFeedEnoughData = false;
            }

            if(!mGetOutAllData){
                mMp4InputProcessor.mPlayerController.isDragging();
            }

            // Checked after every buffer, so an outer stop takes effect within one pass.
            if(mMp4InputProcessor.mPlayerController.mOuterTriggerStop){
                break;
            }

            // Blocks here while the controller reports video paused, so output halts between
            // buffers.
            checkIfPause(false);
        }

    }

    @Override
    protected void processInput(Frame frame) {
        // A zero-size frame counts as no data; the frame is handed to the base decoder in every
        // case.
        if (frame.dataSize() == 0) {
            mFeedEnoughData = false;
        } else {
            mFeedEnoughData = true;
        }
        new StringBuilder(" mPlayerController.mPlayMode = ").append(mMp4InputProcessor.mPlayerController.mPlayMode);
            super.processInput(frame);
    }

    @Override
    protected boolean checkIfPause(boolean input) {
        boolean pause = false;
        // The pause flag is read under the controller's pause lock, and the thread waits on that
        // same lock. It waits once, not in a loop, swallows any exception from wait, and returns
        // true after it wakes.
        synchronized (mMp4InputProcessor.mPlayerController.mVideoPauseLock) {
            if (mMp4InputProcessor != null
                    && mMp4InputProcessor.mPlayerController.mVideoPauseing) {
                try {
                    new StringBuilder("processInput zxh wait mVideoPauseLock.wait input ").append(input).append(" ").append(this);
                    mMp4InputProcessor.mPlayerController.mVideoPauseLock.wait();
                } catch (Exception e) {

                }
                new StringBuilder("processInput processVideo Wait been notify input ").append(input).append(" ").append
                        (this);
                pause = true;
            }
            return pause;
        }
    }

    private boolean mustGetData(){
        return false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Wakes a thread blocked in waitGoonFeedData so the output loop can exit after stop.
        // Does nothing if no renderer was set.
        if (mGlRender != null) {
            mGlRender.notifyGoonFeedData();
        }
    }
}
