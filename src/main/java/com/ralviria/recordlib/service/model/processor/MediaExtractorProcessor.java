/*
 * Reads encoded audio and video samples from a media source with Android's MediaExtractor on a
 * worker thread and hands each one to the frame listeners as an EncodedFrame. A data source is set
 * first; onStart then starts the worker and blocks until it has prepared. Preparing selects the
 * first video and first audio track, sizes the read buffer, fills in durations and seeks to the
 * delegate's start. The loop then reads samples, applies seek requests posted from other threads
 * and, at the end of the range, rewinds or stops and sends EOS. onStop raises a break flag, waits
 * for the worker and replaces the extractor.
 */
package com.ralviria.recordlib.service.model.processor;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;

import com.ralviria.recordlib.service.model.base.Frame;
import com.ralviria.recordlib.service.model.frame.EncodedFrame;
import com.ralviria.recordlib.service.util.MediaFormatHelper;

import java.io.FileDescriptor;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class MediaExtractorProcessor extends BaseProcessor {

    /**
     * Hooks the worker consults: getBufferSize only when no selected track reports a max input
     * size; start and end bound the range in microseconds; cycle decides whether to rewind at the
     * end; shouldAdvance returning false pauses reading, polled every 1 ms, unless a seek is
     * pending.
     */
    public static interface Delegate {
        int getBufferSize(MediaFormat audio, MediaFormat video);
        void onPrepared(MediaFormat audio, MediaFormat video);
        void onSeekReady(long requestSeekTimestamp, long actualSeekTimestamp);
        long getStartTimestampUs();
        long getEndTimestampUs();
        boolean cycle();
        boolean shouldAdvance();
    }

    /**
     * Plays the whole source once without pausing; returning 0 from getBufferSize makes prepare
     * fall back to 64 KiB.
     */
    private static final Delegate sDefaultDelegate = new Delegate() {
        @Override
        public int getBufferSize(MediaFormat audio, MediaFormat video) {
            return 0;
        }

        @Override
        public void onPrepared(MediaFormat audio, MediaFormat video) {

        }

        @Override
        public void onSeekReady(long requestSeekTimestamp, long actualSeekTimestamp) {

        }

        @Override
        public long getStartTimestampUs() {
            return 0;
        }

        @Override
        public long getEndTimestampUs() {
            return Long.MAX_VALUE;
        }

        @Override
        public boolean cycle() {
            return false;
        }

        @Override
        public boolean shouldAdvance() {
            return true;
        }
    };

    /**
     * Replaced by an empty extractor in onStop, so setDataSource must be called again before a
     * restart.
     */
    private MediaExtractor mExtractor = new MediaExtractor();

    private Delegate mDelegate;
    private int mVideoTrack;
    private int mAudioTrack;
    private MediaFormat mAudioFormat;
    private MediaFormat mVideoFormat;
    private ByteBuffer mBuffer;
    private long mVideoDurationUs;
    private long mAudioDurationUs;
    /**
     * Set by onStop and checked at the top of each worker iteration.
     */
    private AtomicBoolean mUserbreak = new AtomicBoolean(false);
    /**
     * seek() writes the timestamp and mode before raising this flag, and the worker clears it when
     * it takes the request.
     */
    private AtomicBoolean mSeekRequest = new AtomicBoolean(false);
    private long mSeekTimestampUs;
    /**
     * Negative selects previous sync, zero closest sync, positive next sync.
     */
    private int mSeekMode;

    /**
     * One frame object is reused for every sample, so its contents are overwritten each time the
     * next sample is read.
     */
    private EncodedFrame mFrame = new EncodedFrame();

    public MediaExtractorProcessor(Delegate delegate) {
        super(5);
        mDelegate = delegate;
    }

    public MediaExtractorProcessor() {
        this(sDefaultDelegate);
    }

    /**
     * Like every setDataSource overload, it prints and swallows failures, so the caller gets no
     * error here.
     */
    public void setDataSource(FileDescriptor fd) {
        try {
            mExtractor.setDataSource(fd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setDataSource(Context context, Uri uri, Map<String, String> headers) {
        try {
            mExtractor.setDataSource(context, uri, headers);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setDataSource(FileDescriptor fd, long offset, long length) {
        try {
            mExtractor.setDataSource(fd, offset, length);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setDataSource(String path) {
        try {
            mExtractor.setDataSource(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setDataSource(String path, Map<String, String> headers) {
        try {
            mExtractor.setDataSource(path, headers);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Thread mWorkerThread;

    @Override
    protected void onStart() {
        mUserbreak.set(false);
        // A fresh thread is made on each start because a Thread can only be started once.
        mWorkerThread = new Thread(mWorkerRunnable, "MediaExtractorProcessor");
        // mPrepareOK is set under the same lock the worker holds while preparing, so a notify that
        // fires before wait() is not lost; onStart blocks until preparing has finished or
        // failed.
        synchronized (mPrepareLock) {
            mPrepareOK = false;
            mWorkerThread.start();
            if (!mPrepareOK) {
                try {
                    mPrepareLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // Runs only after preparing has finished, whether it succeeded or not.
        super.onStart();
    }

    @Override
    protected void onStop() {
        mUserbreak.set(true);
        if (mWorkerThread != null) {
            try {
                // Gives the worker up to 2 seconds to see mUserbreak and leave its loop.
                mWorkerThread.join(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mWorkerThread = null;
        }
        mExtractor.release();
        mExtractor = new MediaExtractor();
        super.onStop();
    }


    /**
     * Selecting both tracks makes the extractor interleave their samples in time order. The buffer
     * gets the larger of their KEY_MAX_INPUT_SIZE values.
     */
    private void prepare() {
        final int count = mExtractor.getTrackCount();
        int maxInputSize = 0;
        mVideoTrack = -1;
        mAudioTrack = -1;
        mVideoFormat = null;
        mAudioFormat = null;
        mAudioDurationUs = -1;
        mVideoDurationUs = -1;

        for(int i = 0; i < count; i++) {
            final MediaFormat format = mExtractor.getTrackFormat(i);
            // A track with no MIME key throws here; the worker catches that RuntimeException and
            // sends EOS.
            final String mime = format.getString(MediaFormat.KEY_MIME).toLowerCase();
            final int size = format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE) ? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 0;
            if(mime.startsWith("video/") && (mVideoTrack < 0)) {
                mVideoFormat = format;
                mVideoTrack = i;
                mExtractor.selectTrack(i);
                maxInputSize = Math.max(maxInputSize, size);
                mVideoDurationUs = MediaFormatHelper.getLong(mVideoFormat, MediaFormat.KEY_DURATION, -1);
            } else if(mime.startsWith("audio/") && (mAudioTrack < 0)) {
                mAudioFormat = format;
                mAudioTrack = i;
                mExtractor.selectTrack(i);
                maxInputSize = Math.max(maxInputSize, size);
                mAudioDurationUs = MediaFormatHelper.getLong(mAudioFormat, MediaFormat.KEY_DURATION, -1);
            }
        }

        // If neither track reports a size, the delegate is asked; the default delegate returns 0,
        // so the buffer becomes 65536 bytes.
        if (maxInputSize <= 0) {
            maxInputSize = mDelegate.getBufferSize(mAudioFormat, mVideoFormat);
            if (maxInputSize <= 0) {
                maxInputSize = 64 * 1024;
            }
        }
        mBuffer =  ByteBuffer.allocate(maxInputSize);

        // The costly sample scan runs only when a selected track has no KEY_DURATION.
        if (mAudioTrack>=0 && mAudioDurationUs<0 || mVideoTrack>=0 && mVideoDurationUs<0) {
            parseDuration();
        }

        // Previous sync, so decoding begins on a sync sample at or before the start.
        mExtractor.seekTo(
                mDelegate.getStartTimestampUs(),
                MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
    }

    /**
     * Walks every sample of the selected tracks and keeps the largest timestamp per track, so a
     * duration is the last sample's start time. It rewinds afterwards and fills only durations
     * that are still negative.
     */
    private void parseDuration() {
        mExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        long videoDuration = -1;
        long audioDuration = -1;
        while (true) {
            int track = mExtractor.getSampleTrackIndex();
            long timestamp = mExtractor.getSampleTime();
            if (track < 0 || timestamp < 0) {
                break;
            }
            if(track == mAudioTrack) {
                audioDuration = Math.max(audioDuration, timestamp);
            }else {
                // Any track that is not the audio track counts as video; only the two selected
                // tracks produce samples.
                videoDuration = Math.max(videoDuration, timestamp);
            }
            mExtractor.advance();
        }
        mExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        if(mAudioTrack >= 0 && mAudioDurationUs < 0) {
            mAudioDurationUs = audioDuration;
        }
        if(mVideoTrack >= 0 && mVideoDurationUs < 0) {
            mVideoDurationUs = videoDuration;
        }
    }

    /**
     * -1 when that track is absent; meaningful only after onStart has returned.
     */
    public long getDurationUs(boolean audio) {
        return audio?mAudioDurationUs:mVideoDurationUs;
    }

    public long getDurationUs() {
        // The longer of the two; -1 only if neither track exists.
        return Math.max(mAudioDurationUs, mVideoDurationUs);
    }


    /**
     * The worker applies this at its next iteration; a second call before then overwrites the
     * first.
     */
    public void seek(long durationUs, int mode) {
        mSeekTimestampUs = durationUs;
        mSeekMode = mode;
        mSeekRequest.set(true);
    }

    public void seek(long durationUs) {
        // -1 maps to previous sync.
        seek(durationUs, -1);
    }

    private boolean mPrepareOK = false;
    private final Object mPrepareLock = new Object();
    private Runnable mWorkerRunnable = new Runnable() {
        @Override
        public void run() {
            boolean prepared = false;
            synchronized (mPrepareLock) {
                try {
                    prepare();
                    prepared = true;
                } catch (RuntimeException e) {
                    e.printStackTrace();
                } finally {
                    mPrepareOK = true;
                    mPrepareLock.notify();
                }
            }
            // A failed prepare ends the worker with EOS and never calls onPrepared.
            if (!prepared) {
                notifyFrameListeners(EncodedFrame.EOS);
                return;
            }

            mDelegate.onPrepared(mAudioFormat, mVideoFormat);

            while (true) {
                if (mUserbreak.get()) {
                    break;
                }

                boolean seeked = false;
                // compareAndSet clears the flag in the same step it is read, so each request is
                // applied once.
                if (mSeekRequest.compareAndSet(true, false)) {
                    int mode = MediaExtractor.SEEK_TO_PREVIOUS_SYNC;
                    if (mSeekMode == 0) {
                        mode = MediaExtractor.SEEK_TO_CLOSEST_SYNC;
                    } else if (mSeekMode > 0) {
                        mode = MediaExtractor.SEEK_TO_NEXT_SYNC;
                    }
                    mExtractor.seekTo(mSeekTimestampUs, mode);
                    seeked = true;

                    // The actual time can differ because the seek lands on a sync sample; it is -1
                    // if there is no sample at or after the position.
                    mDelegate.onSeekReady(mSeekTimestampUs, mExtractor.getSampleTime());
                }

                // A pending seek bypasses the pause, so one sample at the new position is read and
                // sent even while paused.
                if (!seeked && !mDelegate.shouldAdvance()) {
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }

                final long timeStamp = mExtractor.getSampleTime();
                // -1 means no samples remain. Either that or passing the delegate's end triggers
                // cycle, which rewinds to the start.
                if ((timeStamp < 0) || (timeStamp > mDelegate.getEndTimestampUs())) {
                    if (!mDelegate.cycle()) {
                        break;
                    }
                    mExtractor.seekTo(mDelegate.getStartTimestampUs(), MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                    continue;
                }

                ((Buffer) mBuffer).clear();
                int sampleSize = 0;
                // Grow the buffer until the sample fits, giving up past 16 MiB.
                while (true) {
                    boolean error = false;
                    try {
                        sampleSize = mExtractor.readSampleData(mBuffer, 0);
                    } catch (IllegalArgumentException e) {
                        error = true;
                    }
                    if (error) {
                        // Starting at 64 KiB, capacity doubles up to 32 MiB; if that still fails,
                        // capacity exceeds 16777216 and the sample is skipped with size -1.
                        if (mBuffer.capacity() > 16777216) {
                            sampleSize = -1;
                            break;
                        }
                        mBuffer = ByteBuffer.allocate(mBuffer.capacity() * 2);
                        continue;
                    } else {
                        break;
                    }
                }
                // A skipped sample sends nothing but is still passed over by the advance below.
                if(sampleSize >= 0) {
                    ((Buffer) mBuffer).position(0);
                    ((Buffer) mBuffer).limit(sampleSize);
                    mFrame.update(mBuffer);
                    mFrame.timeStamp(timeStamp * 1000); // us to ns
                    // Only video frames get their sync flag copied into isIDR.
                    if (mExtractor.getSampleTrackIndex() == mAudioTrack) {
                        mFrame.streamType(Frame.StreamType.AUDIO);
                        mFrame.format(mAudioFormat);
                    } else {
                        mFrame.streamType(Frame.StreamType.VIDEO);
                        mFrame.format(mVideoFormat);
                        mFrame.isIDR((mExtractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0);
                    }
                    notifyFrameListeners(mFrame);

                }

                // Moves to the next interleaved sample of either track.
                mExtractor.advance();
            }

            // Reached on user break or when the end is hit and cycle returns false.
            notifyFrameListeners(EncodedFrame.EOS);
        }
    };

}
