/*
 * Records one media section on executor threads. Callers push Frames into per-drain queues, which
 * hand them out in timestamp order, and a video drain and an audio drain write them out. In modes
 * 1 and 2 both drains feed one shared MediaMuxer: each adds its track from the format of its first
 * queued frame, the muxer starts once both track indices are non-negative, and it is stopped and
 * released only after neither drain is still draining. In mode 0 audio goes to a raw file instead,
 * optionally through SoundTouch tempo processing, and the audio track index is preset so the muxer
 * can start on video alone. Shared drain and muxer state is guarded by mLock, EOS handling by
 * mEosLock, and an optional two-party CyclicBarrier keeps the two muxer drains roughly in step.
 * Errors are logged and passed to ApplicationDelegate.a and the listener rather than thrown.
 */
package com.ralviria.recordlib.service.core;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.text.TextUtils;
import android.util.Log;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.soundtouch.SoundTouch;
import com.ralviria.recordlib.service.model.base.Frame;
import com.ralviria.recordlib.service.model.base.MediaSection;
import com.ralviria.recordlib.service.model.base.TimeStamp;
import com.ralviria.recordlib.service.model.frame.EncodedFrame;
import com.ralviria.recordlib.service.model.processor.BaseProcessor;
import com.ralviria.recordlib.service.util.BaseMediaHelper;
import com.ralviria.recordlib.service.util.LogHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Comparator;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class RecorderTask {

    private static final String TAG = RecorderTask.class.getName();
    /**
     * -1 marks that no first timestamp has been taken yet; the drains rely on this value in
     * firstTs.compareAndSet(-1, ...).
     */
    private static final int DEFAULT_INIT_TIME = -1;
    /**
     * Milliseconds a drain waits at the sync barrier; after that the await ends with a
     * TimeoutException, which is only printed, and the drain goes on writing.
     */
    private static final int SYNC_TIMEOUT = 500;
    /**
     * Main code sent with every report to ApplicationDelegate.a; the RecorderError ordinal is
     * passed alongside it.
     */
    public static final int BUG_MAIN_CODE_300 = 300;

    /**
     * Guards the draining flags, muxer start, stop and release, and the blank samples written at
     * the end of a drain, so that the two drain threads cannot start or release the muxer twice.
     */
    private final Object mLock = new Object();
    /**
     * Makes setting an EOS flag and the check in stopRecorder one step, so the drain that records
     * the second EOS sees both flags set.
     */
    private final Object mEosLock = new Object();

    private AudioDrainRunnable mAudioRunnable;
    private VideoDrainRunnable mVideoRunnable;

    private MediaSection mMediaSection;
    private BaseProcessor mRecorder;
    private ShortVideoRecorder.OnVideoListener mListener;
    private MediaMuxer mMediaMuxer;

    private int mMode;
    /**
     * Only used in the log prefix and, in mode 0, to turn on speed processing of audio when it is
     * 0.
     */
    private int mFrom = 0;
    /**
     * The listener receives this value minus one when the muxer is released.
     */
    private int indexOfSection = 0;
    private volatile boolean isInitialized = false;
    /**
     * Created lazily by needSync; volatile so both drain threads see the same barrier instance.
     */
    private volatile CyclicBarrier mSyncBarrier = null;
    private boolean mNeedSync = false;
    private BaseMediaHelper.EditVideoInfo mEditVideoInfo;

    private volatile boolean isMuxerStart = false;
    private volatile boolean isAudioDraining = false;
    private volatile boolean isVideoDraining = false;
    private volatile boolean isVideoEosReceived = false;
    private volatile boolean isAudioEosReceived = false;

    /**
     * -1 means no track has been added yet. Each drain adds its track while its index is negative
     * and sets it back to -1 when it finishes.
     */
    private volatile int mVideoTrackIndex = -1;
    private volatile int mAudioTrackIndex = -1;

    /**
     * Orders queued frames by ascending timestamp, so frames offered out of order still come out
     * of the PriorityBlockingQueue in time order; a null frame or an equal timestamp compares as
     * 0.
     */
    private Comparator<Frame> mFrameComparator = new Comparator<Frame>() {

        @Override
        public int compare(Frame lhs, Frame rhs) {
            if (lhs != null && rhs != null) {
                if (lhs.timeStamp() < rhs.timeStamp()) {
                    return -1;
                } else if (lhs.timeStamp() > rhs.timeStamp()) {
                    return 1;
                }
            }
            return 0;
        }
    };

    /**
     * A drain's finished flag is true before its run starts and after it ends, so this returns
     * true when neither drain exists or neither is inside run.
     */
    public boolean isFinished() {
        if (mAudioRunnable != null && !mAudioRunnable.finished) {
            return false;
        }
        if (mVideoRunnable != null && !mVideoRunnable.finished) {
            return false;
        }
        return true;
    }

    /**
     * The muxer is created here and not by the audio path, so in modes 1 and 2 startRecordVideo
     * must run for audio to be written. An existing file at the path is deleted first. If muxer
     * creation fails the error is reported and no video drain is created, so addVideoFrame ignores
     * frames.
     */
    public void startRecordVideo(String path, ExecutorService executorService) {
        init();
        mMediaSection.setMp4Path(path);
        File mp4 = new File(path);
        if (mp4.exists() && mp4.isFile()) {
            mp4.delete();
        }
        try {
            LogHelper.d(TAG, "create muxer, path : " + path);
            mMediaMuxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            String msg = "----- create muxer fail -----, path : " + path;
            reportBug(ShortVideoRecorder.RecorderError.MUXER_NEW_ERROR, msg, ioe);
            return;
        }
        // The drain is created only after mMediaMuxer exists, because its loop calls addTrack on
        // it without a null check.
        mVideoRunnable = new VideoDrainRunnable(mMediaSection);
        executorService.execute(mVideoRunnable);
    }

    /**
     * The audio drain reuses this task's section and muxer; in muxer modes it sleeps and polls
     * while mMediaMuxer is still null.
     */
    public void startRecordAudio(String path, ExecutorService executorService) {
        init();
        mMediaSection.setAudioPath(path);
        mAudioRunnable = new AudioDrainRunnable(mMediaSection);
        executorService.execute(mAudioRunnable);
    }

    public void addVideoFrame(Frame frame) {
        if (mVideoRunnable != null) {
            // offer on an unbounded PriorityBlockingQueue does not block; frames are dropped if no
            // video drain was started.
            mVideoRunnable.frameQueue.offer(frame);
        }
    }

    /**
     * Each call adds one to the drain's processed counter and returns the new value; the counter
     * is only read for the end-of-drain log.
     */
    public long countVideoProcessFrame() {
        if (mVideoRunnable != null) {
            return mVideoRunnable.processedFrameCount.incrementAndGet();
        }
        return 0;
    }

    public void addAudioFrame(Frame frame) {
        if (mAudioRunnable != null) {
            mAudioRunnable.frameQueue.offer(frame);
        }
    }

    public long countAudioProcessFrame() {
        if (mAudioRunnable != null) {
            return mAudioRunnable.processedFrameCount.incrementAndGet();
        }
        return 0;
    }

    /**
     * An interrupt wakes a drain thread from sleep or take; the muxer drain loops still exit only
     * after running is false and their queue is empty or their muxer cannot start.
     */
    public void interruptTask() {
        if (mVideoRunnable != null && mVideoRunnable.thread != null) {
            mVideoRunnable.thread.interrupt();
        }
        if (mAudioRunnable != null && mAudioRunnable.thread != null) {
            mAudioRunnable.thread.interrupt();
        }
    }

    /**
     * This only clears the running flags; each drain thread keeps going until its queue is empty,
     * its muxer cannot start, or it reaches EOS or an end marker.
     */
    public void stop() {
        LogHelper.d(TAG, "stop");
        if (mVideoRunnable != null) {
            LogHelper.d(TAG, "VideoDrainRunnable stop");
            mVideoRunnable.running.set(false);
        }
        if (mAudioRunnable != null) {
            LogHelper.d(TAG, "AudioDrainRunnable stop");
            mAudioRunnable.running.set(false);
        }
    }

    /**
     * Runs once per task, because startRecordVideo and startRecordAudio both call it. In mode 0
     * audio never adds a muxer track, so presetting its index to 0 lets startMuxer's check pass
     * with the video track alone.
     */
    private void init() {
        if (!isInitialized) {
            if (mMode == 0) {
                mAudioTrackIndex = 0; //just need video track for muxer start
            }
            isInitialized = true;
        }
    }

    /**
     * Two parties, one per drain. The barrier is created on the first call that finds sync
     * requested; the return value is always the builder's flag.
     */
    private boolean needSync() {
        if (mNeedSync && mSyncBarrier == null) {
            mSyncBarrier = new CyclicBarrier(2, new Runnable() {

                @Override
                public void run() {
                    // no barrier action needed
                }
            });
        }
        return mNeedSync;
    }

    /**
     * stop recorder when audio & video EOS received
     */
    private void stopRecorder() {
        if (isAudioEosReceived && isVideoEosReceived) {
            if (mRecorder != null) {
                mRecorder.stop();
            }
        }
    }

    /**
     * start muxer when audio & video are both added
     * should check if there are valid track
     */
    private void startMuxer() {
        synchronized (mLock) {
            if (!isMuxerStart) {
                if (mVideoTrackIndex >= 0 && mAudioTrackIndex >= 0 && mMediaMuxer != null) {
                    try {
                        mMediaMuxer.start();
                        // Set only after start succeeds; on failure it stays false, and once
                        // stopped the drains break out instead of writing.
                        isMuxerStart = true;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        reportBug(ShortVideoRecorder.RecorderError.MUXER_START_ERROR, "media muxer start error", ex);
                    }
                }
            }
        }
    }

    /**
     * release muxer when audio & video drain are both finished running
     */
    private void releaseMuxer() {
        synchronized (mLock) {
            if (mMediaMuxer != null && !isVideoDraining && !isAudioDraining) {
                try {
                    if (isMuxerStart) {
                        mMediaMuxer.stop();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    reportBug(ShortVideoRecorder.RecorderError.MUXER_STOP_ERROR, "media muxer stop error", ex);
                }
                try {
                    mMediaMuxer.release();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    reportBug(ShortVideoRecorder.RecorderError.MUXER_RELEASE_ERROR, "media muxer release error", ex);
                }
                // Cleared together with the null reference, so a later startMuxer does nothing
                // because the muxer is null.
                isMuxerStart = false;
                mMediaMuxer = null;
                if (mListener != null) {
                    // Reported once per actual release; a call made while either drain is still
                    // draining returns without doing anything.
                    mListener.onEncoderSuspended(indexOfSection - 1);
                }
            }
        }
    }

    private String getLogPrefix() {
        return "From : " + mFrom + ", Mode" + mMode;
    }

    /**
     * Builds a message from the log prefix, errorMsg, a stack trace of the current call site and
     * the exception's message if there is one. It logs that message and sends it to
     * ApplicationDelegate.a, but gives the listener only the short errorMsg.
     */
    private void reportBug(ShortVideoRecorder.RecorderError error, String errorMsg, Exception e) {
        String msg = getLogPrefix() +
                "\n" +
                errorMsg +
                "\n" +
                Log.getStackTraceString(new Throwable()) +
                (e == null ? "" : "\n" + e.getMessage());
        LogHelper.d(TAG, msg);
        ApplicationDelegate.a(BUG_MAIN_CODE_300, error.ordinal(), msg);
        if (mListener != null) {
            mListener.onEncoderError(error, errorMsg);
        }
    }

    /**
     * Collects settings and copies them into a new task. Mode, from and section index default to
     * 0, sync to false, and the rest to null.
     */
    public static class Builder {
        private int mMode;
        private int mFrom = 0;
        private int indexOfSection = 0;
        private ShortVideoRecorder.OnVideoListener mListener;
        private BaseProcessor mRecorder;
        private MediaSection mMediaSection;
        private boolean mNeedSync;
        private BaseMediaHelper.EditVideoInfo mEditVideoInfo;

        public Builder setMode(int mode) {
            mMode = mode;
            return this;
        }

        public Builder setFromParam(int from) {
            mFrom = from;
            return this;
        }

        public Builder setIndexOfSection(int indexOfSection) {
            this.indexOfSection = indexOfSection;
            return this;
        }

        public Builder setOnVideoListener(ShortVideoRecorder.OnVideoListener listener) {
            mListener = listener;
            return this;
        }

        public Builder setShortVideoRecorder(BaseProcessor recorder) {
            mRecorder = recorder;
            return this;
        }

        public Builder setMediaSection(MediaSection mediaSection) {
            mMediaSection = mediaSection;
            return this;
        }

        public Builder setNeedSync(boolean needSync) {
            mNeedSync = needSync;
            return this;
        }

        public Builder setEditVideoInfo(BaseMediaHelper.EditVideoInfo editVideoInfo) {
            mEditVideoInfo = editVideoInfo;
            return this;
        }

        /**
         * No values are checked; the media section must be set, because startRecordVideo and
         * startRecordAudio call setters on it.
         */
        public RecorderTask build() {
            RecorderTask task = new RecorderTask();
            task.mMode = mMode;
            task.mFrom = mFrom;
            task.indexOfSection = indexOfSection;
            task.mListener = mListener;
            task.mRecorder = mRecorder;
            task.mMediaSection = mMediaSection;
            task.mNeedSync = mNeedSync;
            task.mEditVideoInfo = mEditVideoInfo;
            return task;
        }

    }

    /**
     * Writes queued audio frames either to a raw file (mode 0) or to the shared muxer (modes 1 and
     * 2) on an executor thread, recording pts and local timestamps on the media section as it
     * goes.
     */
    final class AudioDrainRunnable implements Runnable {

        /**
         * Cleared by stop(); the muxer and plain-file loops keep going until it is false and the
         * queue is empty.
         */
        AtomicBoolean running = new AtomicBoolean(true);
        private AtomicLong firstTs = new AtomicLong(DEFAULT_INIT_TIME); // first audio frame's timestamp
        /**
         * Largest relative pts in microseconds written so far; frames whose pts falls below it are
         * skipped.
         */
        private long lastAudioTs;

        AtomicLong processedFrameCount = new AtomicLong(0);
        private AtomicLong writtenFrameCount = new AtomicLong(0);

        private volatile boolean finished = true;
        private boolean wroteData = false;
        private boolean wroteSample = false;

        PriorityBlockingQueue<Frame> frameQueue;
        private MediaSection mediaSection;
        Thread thread;
        /**
         * Number of audio frames written between barrier waits: 3 by default, or derived from the
         * edit info.
         */
        private int syncThreshold = 3;
        private int remainingSyncCount;

        private FileOutputStream fileOutputStream;
        private SoundTouch soundTouch;

        /**
         * Example: durationMs 10000 gives audioFrameNum 10000 * 43 / 1000 = 430.0; with
         * writtenVideoNum 100, round(4.3) = 4 audio frames per barrier wait. If either value is 0,
         * the threshold stays 3.
         */
        public AudioDrainRunnable(MediaSection mediaSection) {
            this.mediaSection = mediaSection;
            frameQueue = new PriorityBlockingQueue<Frame>(10, mFrameComparator);
            if (mEditVideoInfo != null) {
                float audioFrameNum = mEditVideoInfo.durationMs * 43L / 1000.0F;
                long videoWriteCount = mEditVideoInfo.writtenVideoNum;
                if (audioFrameNum > 0 && videoWriteCount > 0) {
                    syncThreshold = Math.round(audioFrameNum / videoWriteCount);
                }
            }
            remainingSyncCount = syncThreshold;
        }

        @Override
        public void run() {
            // Kept so that interruptTask can interrupt this thread.
            thread = Thread.currentThread();
            finished = false;
            switch (mMode) {
                case 0:
                    try {
                        // The old file is deleted and a new one opened for append, so each run
                        // starts with an empty file. If opening fails nothing is drained and the
                        // queue is left as it is.
                        File f = new File(mediaSection.getAudioPath());
                        if (f.exists() && f.isFile()) {
                            f.delete();
                        }
                        fileOutputStream = new FileOutputStream(f, true);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        LogHelper.d(TAG, "----- create audio file fail -----" + e.getMessage());
                    }
                    if (fileOutputStream != null) {
                        // mMode is always 0 in this branch, so only mFrom decides whether
                        // SoundTouch processing is used.
                        drainAudioToFile(mMode == 0 && mFrom == 0);
                        // Discards frames still queued after the drain loop exits.
                        frameQueue.clear();
                        try {
                            fileOutputStream.flush();
                            fileOutputStream.close();
                            fileOutputStream = null;
                            soundTouch = null;
                        } catch (IOException e) {
                            e.printStackTrace();
                            reportBug(ShortVideoRecorder.RecorderError.AUDIO_WRITE_ERROR, "drainAudioToFile", e);
                        }
                        wroteData = false;
                    }
                    break;
                case 1:
                case 2:
                    drainAudioToMuxer();
                    break;
                default:
                    break;
            }
            // Uses the task's mMediaSection, which is the same object passed to this drain by
            // startRecordAudio.
            if (mMediaSection != null) {
                mMediaSection.getEndTs().getAndSet(TimeStamp.timeStamp());
                mMediaSection.getAudioWrittenNum().getAndSet(writtenFrameCount.get());
                LogHelper.d(TAG, "audio start pts : " + mMediaSection.getAudioStartPts().get() + "ns, " +
                        "audio end pts : " + mMediaSection.getAudioEndPts().get() + "ns\n" +
                        "audio start local ts : " + mMediaSection.getAudioStartTs().get() + "ns, " +
                        "audio end local ts : " + mMediaSection.getAudioEndTs().get() + "ns\n" +
                        "audio processed frame : " + processedFrameCount.get() + ", " +
                        "audio write frame num : " + writtenFrameCount + "\n");
            }
            // Set last, so isFinished reports true only after the section has been updated.
            finished = true;
        }

        /**
         * With speed processing, frames go through SoundTouch at the recording speed; without it,
         * raw frame bytes are appended in queue order.
         */
        private void drainAudioToFile(boolean needSpeedProcess) {
            if (needSpeedProcess) {
                // If SoundTouch cannot be created nothing is written, and the caller then clears
                // the queue.
                if (soundTouch == null) {
                    soundTouch = SoundTouch.createInstance();
                }
                if (soundTouch == null) {
                    return;
                }
                soundTouch.setSpeech(true);
                boolean isInFinish = false;
                // stop() alone does not end this loop: take blocks until a frame arrives, so it
                // needs a frame with timestamp -1 or an interrupt to set isInFinish. After that,
                // one flush pass runs and the loop breaks.
                while (running.get() || frameQueue.size() > 0 || !isInFinish) {
                    Frame frame = null;
                    try {
                        if (!isInFinish) {
                            frame = frameQueue.take();
                            if (frame != null && frame.timeStamp() == -1) {
                                isInFinish = true;
                            }
                        }
                    } catch (InterruptedException e) {
                        // An interrupt is treated like the end marker, so the remaining samples
                        // are still flushed.
                        isInFinish = true;
                        e.printStackTrace();
                    }
                    byte[] data = null;
                    try {
                        // The tempo is read again before every call, so a speed change on the
                        // recording config takes effect in the middle of a recording.
                        soundTouch.setTempo(mediaSection.getRecConfig().getRecRate().speed);
                        if (isInFinish) {
                            // flush the remaining samples
                            data = soundTouch.processData(null, 0, true);
                        } else {
                            data = soundTouch.processData(frame.data(), frame.dataSize(), false);
                        }

                        // Output is written whenever SoundTouch returned bytes, including the
                        // flushed tail; the pts is taken only from a real frame, not from the end
                        // marker or a missing frame, and the loop breaks right after the flush.
                        if (data != null && data.length > 0) {
                            if (frame != null && frame.timeStamp() != -1) {
                                mediaSection.getAudioEndPts().set(frame.timeStamp());
                                mediaSection.getAudioStartPts().compareAndSet(-1, frame.timeStamp());
                            }
                            mediaSection.getAudioEndTs().set(TimeStamp.timeStamp());
                            mediaSection.getAudioStartTs().compareAndSet(-1, TimeStamp.timeStamp());
                            fileOutputStream.write(data);
                            wroteData = true;
                            writtenFrameCount.incrementAndGet();
                        }
                        if (isInFinish) {
                            break;
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        reportBug(ShortVideoRecorder.RecorderError.AUDIO_WRITE_ERROR, "drainAudioToFile", e);
                    } catch (IOException e) {
                        e.printStackTrace();
                        reportBug(ShortVideoRecorder.RecorderError.AUDIO_WRITE_ERROR, "drainAudioToFile", e);
                    }
                }
            } else {
                // This loop polls every 10 ms and ignores interrupts. It ends only after stop()
                // once the queue is empty.
                while (running.get() || frameQueue.size() > 0) {
                    if (frameQueue.size() > 0) {
                        Frame frame = frameQueue.remove();
                        try {
                            fileOutputStream.write(frame.data());
                            wroteData = true;
                            writtenFrameCount.incrementAndGet();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            reportBug(ShortVideoRecorder.RecorderError.AUDIO_WRITE_ERROR, "drainAudioToFile", e);
                        } catch (IOException e) {
                            e.printStackTrace();
                            reportBug(ShortVideoRecorder.RecorderError.AUDIO_WRITE_ERROR, "drainAudioToFile", e);
                        }
                    } else {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException ie) {
                            // keep draining until stopped
                        }
                    }
                }
            }
        }

        /**
         * Writes encoded audio to the shared muxer, adding the audio track and starting the muxer
         * if needed. It waits at the sync barrier when asked, then resets the audio state and
         * tries to release the muxer.
         */
        private void drainAudioToMuxer() {
            // Set under mLock so the video drain's releaseMuxer cannot release the muxer while
            // audio is still writing.
            synchronized (mLock) {
                isAudioDraining = true;
            }
            // After stop() the loop leaves once the queue is empty or there is no muxer; while
            // running it polls every 10 ms.
            while (running.get() || (frameQueue.size() > 0 && mMediaMuxer != null)) {
                if (frameQueue.size() > 0 && mMediaMuxer != null) {
                    // The track is added from the head frame's format. If addTrack throws, that
                    // frame is dropped and the next head frame is tried on the next pass.
                    if (mAudioTrackIndex < 0) {
                        EncodedFrame frame = (EncodedFrame) frameQueue.peek();
                        if (frame == null) {
                            continue;
                        }
                        MediaFormat format = frame.format();
                        try {
                            mAudioTrackIndex = mMediaMuxer.addTrack(format);
                        } catch (Exception e) {
                            e.printStackTrace();
                            frameQueue.poll();
                            reportBug(ShortVideoRecorder.RecorderError.MUXER_ADD_TRACK_ERROR, "audio add track", e);
                        }
                        if (!isMuxerStart && mAudioTrackIndex >= 0) {
                            startMuxer();
                        }
                    }
                    // Until both tracks exist and the muxer has started, frames stay queued and
                    // this thread spins without sleeping; once stopped, it gives up if the muxer
                    // cannot start.
                    if (!isMuxerStart) {
                        // Once stopped, the drain makes a last attempt to start the muxer if video
                        // is not draining or already has its track. If the muxer still does not
                        // start, it gives up and the queued frames are cleared.
                        if (!running.get() && (!isVideoDraining || mVideoTrackIndex >= 0)) {
                            startMuxer();
                            if (!isMuxerStart) {
                                break;
                            }
                        }
                        continue;
                    }
                    EncodedFrame frame = (EncodedFrame) frameQueue.remove();
                    if (frame != null) {
                        // Codec config frames are not written as samples; their data reached the
                        // muxer through the track format.
                        if (frame.isCSD()) {
                            continue;
                        }
                        // EOS ends the drain even if frames remain queued; they are cleared after
                        // the loop.
                        if (frame.isEOS()) {
                            synchronized (mEosLock) {
                                isAudioEosReceived = true;
                                stopRecorder();
                            }
                            break;
                        }
                        // Traced with threshold 3: the count goes 3, 2, 1, 0 over the first three
                        // frames, and the fourth frame finds 0, waits, resets to 3 and decrements
                        // to 2. So audio waits on frames 4, 7, 10 and so on, while video waits on
                        // every frame, which pairs about one video frame with each three audio
                        // frames.
                        if (needSync() && isVideoDraining) {
                            if (remainingSyncCount == 0) {
                                try {
                                    mSyncBarrier.await(SYNC_TIMEOUT, TimeUnit.MILLISECONDS);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                } catch (BrokenBarrierException e) {
                                    e.printStackTrace();
                                } catch (TimeoutException e) {
                                    e.printStackTrace();
                                } finally {
                                    remainingSyncCount = syncThreshold;
                                    mSyncBarrier.reset();
                                }
                            }
                            remainingSyncCount--;
                        }
                        // Pts are made relative to the first written frame and divided by 1000
                        // into microseconds for MediaMuxer. Example: first 5,000,000,000, frame
                        // 5,023,000,000 gives 23,000.
                        firstTs.compareAndSet(-1, frame.timeStamp());
                        ByteBuffer buffer = ByteBuffer.wrap(frame.data());
                        buffer.position(0);
                        buffer.limit(frame.dataSize());
                        long writeTs = (frame.timeStamp() - firstTs.get()) / 1000;
                        // An equal pts passes; only a frame below the running maximum is dropped.
                        // Example: lastAudioTs 46,000 and writeTs 40,000 means the frame is
                        // skipped.
                        lastAudioTs = Math.max(writeTs, lastAudioTs);
                        if (writeTs < lastAudioTs) { // 有可能出现第一个帧时间戳小于最后一个音频帧时间戳，跳过这些帧
                            continue;
                        }
                        // Offset 0 and size dataSize match the buffer limits set above.
                        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                        info.set(0, frame.dataSize(), writeTs, frame.dataFlag());
                        // The section stores the raw frame timestamps, not the relative pts
                        // written to the muxer.
                        mediaSection.getAudioEndPts().set(frame.timeStamp());
                        mediaSection.getAudioStartPts().compareAndSet(-1, frame.timeStamp());
                        mediaSection.getAudioEndTs().set(TimeStamp.timeStamp());
                        mediaSection.getAudioStartTs().compareAndSet(-1, TimeStamp.timeStamp());
                        try {
                            mMediaMuxer.writeSampleData(mAudioTrackIndex, buffer, info);
                            wroteSample = true;
                            writtenFrameCount.incrementAndGet();
                        } catch (Exception e) {
                            e.printStackTrace();
                            String msg = "audio ts : " + writeTs + ", size : " + frame.dataSize() +
                                    ", flag : " + frame.dataFlag() + ", count : " + remainingSyncCount + ", hashcode : " + info.hashCode();
                            reportBug(ShortVideoRecorder.RecorderError.MUXER_WRITE_ERROR, msg, e);
                        }
                    }
                } else {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException ie) {
                        // keep draining until stopped
                    }
                }
            }
            frameQueue.clear();
            synchronized (mLock) {
                // If the muxer started with an audio track but no sample was ever written, one
                // 256-byte zeroed sample at pts 0 is written, so the track is not left empty.
                if (isMuxerStart && mAudioTrackIndex >= 0) {
                    if (!wroteSample) {
                        LogHelper.d(TAG, "no audio data");
                        ByteBuffer buffer = ByteBuffer.wrap(new byte[256], 0, 256);
                        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                        info.set(0, 256, 0, MediaCodec.BUFFER_FLAG_KEY_FRAME);
                        try { // write blank audio
                            mMediaMuxer.writeSampleData(mAudioTrackIndex, buffer, info);
                        } catch (Exception e) {
                            e.printStackTrace();
                            reportBug(ShortVideoRecorder.RecorderError.MUXER_WRITE_ERROR, "no audio data writeSampleData", e);
                        }
                    }
                }
                // These resets run under mLock. Clearing isAudioDraining is what lets releaseMuxer
                // go ahead when the video drain is also done.
                mAudioTrackIndex = -1;
                wroteSample = false;
                isAudioDraining = false;
                // Resetting breaks any wait in progress, so a video drain blocked at the barrier
                // gets a BrokenBarrierException instead of waiting out the timeout.
                if (needSync()) {
                    mSyncBarrier.reset();
                }
            }
            // Both drains call this; it releases the muxer only when both draining flags are
            // false, so only the drain that finishes second actually releases it.
            releaseMuxer();
        }
    }

    /**
     * Writes encoded video frames to the shared muxer on an executor thread, adding the track and
     * starting the muxer, scaling pts by the recording speed, and filling in the video fields of
     * the media section.
     */
    final class VideoDrainRunnable implements Runnable {

        AtomicBoolean running = new AtomicBoolean(true);
        private AtomicLong firstTs = new AtomicLong(DEFAULT_INIT_TIME);

        AtomicLong processedFrameCount = new AtomicLong(0);
        private AtomicLong writtenFrameCount = new AtomicLong(0);

        private volatile boolean finished = true;
        private boolean wroteData = false;
        private boolean wroteBlankFrame = false;

        PriorityBlockingQueue<Frame> frameQueue;
        private MediaSection mediaSection;
        Thread thread;

        public VideoDrainRunnable(MediaSection mediaSection) {
            this.mediaSection = mediaSection;
            frameQueue = new PriorityBlockingQueue<Frame>(10, mFrameComparator);
        }

        @Override
        public void run() {
            thread = Thread.currentThread();
            finished = false;
            // Set under mLock so the audio drain's releaseMuxer waits for this drain to finish.
            synchronized (mLock) {
                isVideoDraining = true;
            }
            // Ends after stop() once the queue is empty; a muxer that cannot start or an EOS frame
            // ends it earlier.
            while (running.get() || frameQueue.size() > 0) {
                if (frameQueue.size() > 0) {
                    // Same track setup as the audio drain: the head frame's format is added, and
                    // on failure that frame is dropped.
                    if (mVideoTrackIndex < 0) {
                        EncodedFrame frame = (EncodedFrame) frameQueue.peek();
                        if (frame == null) {
                            continue;
                        }
                        MediaFormat mediaFormat = frame.format();
                        try {
                            mVideoTrackIndex = mMediaMuxer.addTrack(mediaFormat);
                        } catch (Exception e) {
                            e.printStackTrace();
                            frameQueue.poll();
                            reportBug(ShortVideoRecorder.RecorderError.MUXER_ADD_TRACK_ERROR, "video add track", e);
                        }
                        if (!isMuxerStart && mVideoTrackIndex >= 0) {
                            startMuxer();
                        }
                    }
                    if (!isMuxerStart) {
                        // Once stopped, the drain tries to start the muxer only if audio is not
                        // draining or already has its track, and breaks out if the muxer still is
                        // not started.
                        if (!running.get() && (!isAudioDraining || mAudioTrackIndex >= 0)) {
                            startMuxer();
                            if (!isMuxerStart) {
                                break;
                            }
                        }
                        continue;
                    }
                    EncodedFrame encodedFrame = (EncodedFrame) frameQueue.remove();
                    if (encodedFrame == null) {
                        continue;
                    }
                    if (encodedFrame.isCSD()) {
                        continue;
                    }
                    // The first EOS only sets its flag; the recorder is stopped by whichever drain
                    // sees both EOS flags set.
                    if (encodedFrame.isEOS()) {
                        synchronized (mEosLock) {
                            isVideoEosReceived = true;
                            stopRecorder();
                        }
                        break;
                    }
                    // Waits on every frame while audio is draining. The barrier trips when the
                    // audio drain reaches its own wait; otherwise the wait ends after 500 ms and
                    // the frame is written anyway.
                    if (needSync() && isAudioDraining) {
                        try {
                            mSyncBarrier.await(SYNC_TIMEOUT, TimeUnit.MILLISECONDS);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (BrokenBarrierException e) {
                            e.printStackTrace();
                        } catch (TimeoutException e) {
                            e.printStackTrace();
                        }
                    }
                    firstTs.compareAndSet(-1, encodedFrame.timeStamp());
                    ByteBuffer buffer = ByteBuffer.wrap(encodedFrame.data());
                    buffer.position(0);
                    buffer.limit(encodedFrame.dataSize());
                    // Relative microseconds, like audio. The result is passed with the current
                    // recording speed to SoundUtil.toSpeedVideo, and what it returns is used as
                    // the sample pts.
                    long videoLocalTs = (encodedFrame.timeStamp() - firstTs.get()) / 1000;
                    long videoSpeed = SoundUtil.toSpeedVideo(videoLocalTs, mediaSection.getRecConfig().getRecRate().speed);
                    MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                    info.set(0, encodedFrame.dataSize(), videoSpeed, encodedFrame.dataFlag());
                    // Multiplied by 1000 back into the unit of the raw timestamps for the section
                    // fields.
                    mediaSection.getVideoEndPts().set(videoSpeed * 1000);
                    mediaSection.getVideoStartPts().compareAndSet(-1, videoSpeed * 1000);
                    mediaSection.getVideoEndTs().set(TimeStamp.timeStamp());
                    mediaSection.getVideoStartTs().compareAndSet(-1, TimeStamp.timeStamp());
                    try {
                        mMediaMuxer.writeSampleData(mVideoTrackIndex, buffer, info);
                        wroteData = true;
                        writtenFrameCount.incrementAndGet();
                    } catch (Exception e) {
                        e.printStackTrace();
                        String msg = "video ts : " + videoSpeed + ", size : " + encodedFrame.dataSize() +
                                ", flag : " + encodedFrame.dataFlag();
                        reportBug(ShortVideoRecorder.RecorderError.MUXER_WRITE_ERROR, msg, e);
                    }
                } else {
                    try {
                        // Video polls every 50 ms while its queue is empty; an interrupt only ends
                        // the sleep early.
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            frameQueue.clear();
            synchronized (mLock) {
                // As with audio, one 256-byte zeroed key-frame sample is written if the muxer
                // started with a video track but received no data. wroteBlankFrame records this so
                // the file can be deleted below.
                if (isMuxerStart && mVideoTrackIndex >= 0) {
                    if (!wroteData) {
                        LogHelper.d(TAG, "no video data");
                        ByteBuffer buffer = ByteBuffer.wrap(new byte[256], 0, 256);
                        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                        info.set(0, 256, 0, MediaCodec.BUFFER_FLAG_KEY_FRAME);
                        try { // write blank video
                            mMediaMuxer.writeSampleData(mVideoTrackIndex, buffer, info);
                            wroteBlankFrame = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            reportBug(ShortVideoRecorder.RecorderError.MUXER_WRITE_ERROR, "no video data writeSampleData", e);
                        }
                    }
                }
                // Reset under mLock; clearing isVideoDraining allows releaseMuxer to run.
                mVideoTrackIndex = -1;
                wroteData = false;
                isVideoDraining = false;
                // Breaks an audio wait in progress at the barrier, so the audio drain does not
                // wait out the timeout.
                if (needSync()) {
                    mSyncBarrier.reset();
                }
            }
            releaseMuxer();
            if (mediaSection != null) {
                // A file that holds only the blank video sample is deleted after the muxer is
                // released, and the section's mp4 path is cleared.
                if (wroteBlankFrame) {
                    String mp4Path = mediaSection.getMp4Path();
                    if (!TextUtils.isEmpty(mp4Path)) {
                        try {
                            File target = new File(mp4Path);
                            target.delete();
                            mediaSection.setMp4Path("");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The end timestamp and written count are recorded here as well as by the audio
                // drain; the value set by whichever drain finishes later is the one kept.
                mediaSection.getEndTs().getAndSet(TimeStamp.timeStamp());
                mediaSection.getVideoWrittenNum().getAndSet(writtenFrameCount.get());
                LogHelper.d(TAG, "video start pts : " + mediaSection.getVideoStartPts().get() + "ns, " +
                        "video end pts : " + mediaSection.getVideoEndPts().get() + "ns\n" +
                        "video start local ts : " + mediaSection.getVideoStartTs().get() + "ns, " +
                        "video end local ts : " + mediaSection.getVideoEndTs().get() + "ns\n" +
                        "video processed frame : " + processedFrameCount.get() + ", " +
                        "video write frame num : " + writtenFrameCount);
            }
            // Set last, so isFinished reports true only after the file work and section updates
            // are done.
            finished = true;
        }
    }

}
