/*
 * Plays back or re-encodes an MP4 file, or an external WAV track paired with its video, using one
 * worker thread for audio and one for video. onStart parses the media and picks audio or video as
 * the sync master, then starts processWAVAudio or processAudio along with processVideo. Each
 * worker reads samples from a MediaExtractor or WavFileReader, obeys the pause, seek, drag,
 * reverse and repeat state held in the shared MediaPlayerController, and passes data to decoders,
 * an AudioTrack, the client or the encoders. The workers coordinate seeks through the skip flags
 * and the mAudioHaveSkiped/mVideoHaveSkiped handshake under mSeekLock, and playVideoSync paces
 * video against the accumulated audio duration. Each stream reports its end by posting a stop
 * message to mHandler, and playFinish runs once both streams have finished. The public control
 * methods only change controller flags and notify the pause locks; the workers act on them at
 * their next loop check.
 */
package com.ralviria.recordlib.service.model.processor;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.cm.common.runtime.ApplicationDelegate;
import com.ralviria.recordlib.service.core.ShortVideoGenerateClient;
import com.ralviria.recordlib.service.model.base.Frame;
import com.ralviria.recordlib.service.model.base.SoundEffectSec;
import com.ralviria.recordlib.service.model.frame.EncodedFrame;
import com.ralviria.recordlib.service.model.frame.PCMStandardFrame;
import com.ralviria.recordlib.service.model.wav.WavFileReader;
import com.ralviria.recordlib.service.util.LogHelper;
import com.ralviria.recordlib.service.util.MediaEditHelper;
import com.ralviria.recordlib.service.util.MediaFormatHelper;
import com.ralviria.recordlib.service.util.MediaInfoParser;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements Frame.Dropping so the audio and video decoders, which each receive this instance
 * through setFrameDropping, can ask shouldDropFrame whether a frame should be held back.
 */
public class Mp4InputProcessor extends BaseProcessor implements Frame.Dropping {

    public static final String TAG = "Mp4InputProcessor111";

    /**
     * Codes passed to mInfoListener.onProcessorError. ERROR_SET_DATASOURCE covers any exception in
     * the onStart setup thread, and ERROR_ISWORKING is sent when start is called on a processor
     * that is already working.
     */
    public static final int ERROR_SET_DATASOURCE = -1;
    public static final int ERROR_PROCESS_AUDIO = -3;
    public static final int ERROR_PROCESS_VIDEO = -3;
    public static final int ERROR_ISWORKING = -2;
    /**
     * Message codes handled by mHandler. Each one marks one stream finished and stops that
     * stream's encoder; whichever arrives second finds both flags set and triggers playFinish.
     */
    public static final int MSG_WHAT_VIDEO_STOP =  1;
    public static final int MSG_WHAT_AUDIO_STOP = 2;
    /**
     * Shared playback state read and written by the public control methods, both worker threads
     * and playVideoSync: pause and skip flags, sync master, skip window, play mode, repeat
     * settings and the monitor objects the workers wait on.
     */
    public MediaPlayerController mPlayerController = new MediaPlayerController();

    /**
     * Set by setSurfaceProcessor. Its surface receives the decoder output, and its texture cache
     * is recycled on every video seek.
     */
    private GLRenderer mGlRendler;

    /**
     * Counts samples handed to the video decoder. It is reset to 0, together with the decoder's
     * in/out counters, when reverse playback looks for a new final GOP.
     */
    public int mVideoFrameCount = 0;

    /**
     * Timestamps, in frame units (sample time times 1000), of video samples handed to the decoder.
     * This class only adds to and clears the queue; the reverse and drag drain loops keep
     * resubmitting the last key frame for as long as it is not empty.
     */
    public LinkedBlockingQueue<Long> mNeedRenderVideoFrame = new LinkedBlockingQueue<>();
    private int mAudioChannelCount;
    private int mAudioSampleRateInHz;
    private int mAudioSampleSize;
    /**
     * Exit conditions for the two worker loops. The audio flag is set by the decoder's EOS
     * callback, by an encoder that is not working, or by the end of the WAV stream; the video flag
     * is set by the decoder's stream-end listener.
     */
    boolean mProcessAudioFinish = false;
    boolean mProcessVideoFinish = false;

    /**
     * Set by openNewAudio. It makes the WAV worker leave its loop, and the worker's finally block
     * then restarts processWAVAudio on the new path instead of finishing.
     */
    boolean mReplacingAudio = false;
    private String mAudioPath;

    /**
     * Stays true until the video encoder emits its EOS frame. feedEOSVideoData keeps resending an
     * EOS input frame while it is true.
     */
    AtomicBoolean isout = new AtomicBoolean(true);
    /**
     * Written only on the handler's thread, except in onStart where audio-less modes set the audio
     * flag directly so the video stop alone can complete playback.
     */
    private volatile boolean mIsAudioProcessFinish;
    private volatile boolean mIsVideoProcessFinish;

    private long mAudioReadPositon;
    private ShortVideoGenerateClient mClient;

    /**
     * Running sums of timestamp deltas for each stream. When audio is the sync master,
     * playVideoSync holds video back while its sum is larger than audio's. A backward jump after a
     * seek gives a negative delta, which lowers the sum by the same amount.
     */
    private volatile long mAudioLastFramePts;
    private volatile long mVideoLastFramePts;
    private volatile long mVideoPlayDuration;
    private volatile long mAudioPlayDuration;
    /**
     * Value of elapsedRealtimeNanos when the last video frame was let through. A value of 0 makes
     * playVideoSync restart wall-clock pacing from the next frame, which is why every video seek
     * resets it.
     */
    private volatile long mVideoLastTimestamp;

    /**
     * When true, reaching the end of the file or of the skip window rewinds instead of finishing.
     * releaseVideoResource sets it to false, so after video teardown the audio loop finishes at
     * its end instead of rewinding.
     */
    private volatile boolean isLoop = true;

    private Thread mVideoProcessThread;
    private Thread mAudioProcessThread;

    private Object mStartIngLock = new Object();
    private boolean mVideoThreadStarting = false;
    private boolean mAudioThreadStarting = false;

    private AudioTrack mAudioTrack;

    /**
     * Optional encoders. When they are present, their EOS output frames post the stop messages;
     * when the video encoder is absent, feedEOSVideoData posts the video stop itself.
     */
    private MediaCodecShortVideoSurfaceAVCEncoder mVideoEncoder;
    private MediaCodecAACEncoder2 mAACEncoder = null;
    private String mediaPath;

    private MediaInfoParser mInfoParser;
    private MediaExtractor mAudioExtractor;
    private MediaExtractor mVideoExtractor;

    private MediaCodecAACDecoder mAudioDecoder;
    private MediaCodecSurfaceAVCDecoder mVideoDecoder;
    /**
     * Set by playVideoSync when the last frame to show is reached and no rewind is pending. It
     * releases processVideo's tail wait loop, and seekVideoTo clears it.
     */
    private volatile boolean isRenderEnd;

    /**
     * Each flag becomes true once its worker has completed a read iteration and becomes false on
     * an exception. A false value at the end of a worker makes it report an error, and playFinish
     * checks both flags.
     */
    private boolean mVideoFinishSucc = false;
    private boolean mAudioFinishSucc = false;

    private long mStartTime = 0;

    /**
     * Seek handshake between the workers. The first worker to perform a seek sets its own flag;
     * the other worker, on seeing that flag, seeks too and clears it. Example: video seeks first
     * and sets mVideoHaveSkiped, then audio sees it, seeks, and resets it to false. While only one
     * flag is set, the other stream's frames are held or dropped.
     */
    private volatile boolean mVideoHaveSkiped = false;
    private volatile boolean mAudioHaveSkiped = false;
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * constructed this processor. Both stop messages are therefore handled one after the other on
     * that thread.
     */
    private Handler mHandler = new Handler() {
        public final void handleMessage(Message paramMessage) {
            switch (paramMessage.what) {
                case MSG_WHAT_VIDEO_STOP:
                    new StringBuilder(" finishFlag Video waste= ").append((System.currentTimeMillis() - mStartTime));
                    mIsVideoProcessFinish = true;
                    // The encoder is stopped here only after it has delivered its EOS output,
                    // because the message is posted from that EOS callback or from
                    // feedEOSVideoData's fallback paths.
                    if (mVideoEncoder != null) {
                        mVideoEncoder.stop();
                        mVideoEncoder = null;
                    }
                    if (mIsAudioProcessFinish && mIsVideoProcessFinish) {
                        playFinish();
                    }
                    break;
                case MSG_WHAT_AUDIO_STOP:
                    new StringBuilder(" finishFlag Audio waste= ").append((System.currentTimeMillis() - mStartTime));
                    mIsAudioProcessFinish = true;
                    if (mAACEncoder != null) {
                        mAACEncoder.stop();
                        mAACEncoder = null;
                    }
                    if (mIsAudioProcessFinish && mIsVideoProcessFinish) {
                        playFinish();
                    }
                    break;
            }

        }
    };

    /**
     * Reuses a parser the caller may already have initialised; onStart calls initDataSource only
     * when the parser has no audio format.
     */
    public Mp4InputProcessor(MediaInfoParser parser) {
        super(5);
        mInfoParser = parser;
    }

    public Mp4InputProcessor() {
        super(5);
        mInfoParser = new MediaInfoParser();
    }

    public void setVideoEncoder(MediaCodecShortVideoSurfaceAVCEncoder encoder) {
        mVideoEncoder = encoder;
    }

    /**
     * The encoder must be non-null, because a listener is attached to it at once. The listener
     * forwards every encoded audio frame to the client, when one is set, and posts the audio stop
     * message when an EOS frame comes out.
     */
    public void setMediaCodecAACEncoder2(MediaCodecAACEncoder2 encoder) {
        mAACEncoder = encoder;
        mAACEncoder.addFrameListener(new Frame.Listener() {
            public final void onNewFrame(Frame paramFrame) {
                if (mClient != null) {
                    mClient.writeEncodecData(paramFrame);
                }
                new StringBuilder(" Audio onNewFrame frame = ").append(paramFrame);
                if ((paramFrame instanceof EncodedFrame) && (((EncodedFrame) paramFrame).isEOS())) {
                    new StringBuilder("Audio onNewFrame EOS frame = ").append(paramFrame);
                    mHandler.sendEmptyMessage(MSG_WHAT_AUDIO_STOP);
                }
            }
        });
    }

    /**
     * PCM frames are dropped silently when no AAC encoder has been set.
     */
    public void feedPcmAudioData(Frame paramFrame) {
        if (null != this.mAACEncoder) {
            this.mAACEncoder.onNewFrame(paramFrame);
        }
    }

    public void setShortVideoGenerateClient(ShortVideoGenerateClient client) {
        mClient = client;
    }

    public MediaInfoParser getMediaInfoParser() {
        return mInfoParser;
    }

    /**
     * Reports final progress on a separate thread. When the stop came from outside and both
     * streams succeeded, it reports one less than the duration; otherwise it reports the full
     * duration. Example: a duration of 10000 gives onProgress(9999, 10000) or onProgress(10000,
     * 10000).
     */
    private void playFinish() {
        if (mInfoListener != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (mPlayerController.mOuterTriggerStop && mAudioFinishSucc && mVideoFinishSucc) {
                        mInfoListener.onProgress(mInfoParser.getDurations() - 1, mInfoParser.getDurations());
                    } else
                        mInfoListener.onProgress(mInfoParser.getDurations(), mInfoParser.getDurations());
                }
            }, "Mp4InputProcessor_playFinish").start();

        }
    }

    /**
     * Workers branch on this value. Modes with bit value 4 set skip AudioTrack output and A/V
     * pacing. Mode 2 is the only mode that creates an AudioTrack. Modes 12, 64 and 132 process no
     * audio. Mode 20 feeds WAV PCM to the AAC encoder, 36 writes decoded audio through the client,
     * 68 sends compressed audio samples straight to the client, and 12 steps video by one frame
     * duration per sample.
     */
    public void setPlayMode(int mode) {
        String.format("setPlayMode: = %s", mode);
        mPlayerController.mPlayMode = mode;
    }


    private MediaEditHelper mMediaEditHelper;

    /**
     * Moves the effects callback from the old helper to the new one, then rebuilds the mixer's
     * effect list from the new helper. Passing null only detaches the old helper.
     */
    public void setMediaEditHelper(MediaEditHelper mediaEditHelper) {
        if (mMediaEditHelper != null) {
            mMediaEditHelper.removeOnSoundEffectsChangedCallback(mSoundEffectChangedCallback);
        }

        mMediaEditHelper = mediaEditHelper;
        if (mMediaEditHelper != null) {
            mMediaEditHelper.addOnSoundEffectsChangedCallback(mSoundEffectChangedCallback);
            updateSoundEffects();
        }
    }

    /**
     * Keeps the mixer in step with the helper's effect list. Start times in milliseconds are
     * multiplied by 1,000,000 to reach frame-timestamp units; for example, an effect at 1500 ms is
     * keyed at 1,500,000,000. The same path and start must be used to remove an effect as were
     * used to add it.
     */
    private MediaEditHelper.OnSoundEffectsChangedCallback mSoundEffectChangedCallback = new MediaEditHelper.OnSoundEffectsChangedCallback() {
        public void onSoundEffectChanged(final boolean paramAnonymousBoolean, final SoundEffectSec paramAnonymousSoundEffectSec, ArrayList<SoundEffectSec> paramAnonymousArrayList) {
            if (paramAnonymousBoolean) {
                mAudioFileMixer.addFile(paramAnonymousSoundEffectSec.wavLocalPath, 1000000L * paramAnonymousSoundEffectSec.startTsMs);
                return;
            }
            mAudioFileMixer.removeFile(paramAnonymousSoundEffectSec.wavLocalPath, 1000000L * paramAnonymousSoundEffectSec.startTsMs);
        }
    };


    public void setSurfaceProcessor(SurfaceProcessor processor) {
        // The processor must be a GLRenderer or the cast throws. The call must come before
        // processVideo, because the decoder is built on this renderer's surface.
        mGlRendler = (GLRenderer) processor;
        mGlRendler.setPlayerController(this);
    }

    public void setLoop(boolean beLoop) {
        isLoop = beLoop;
    }


    /**
     * Only stores the paths; onStart reads them. A non-empty audioPath makes onStart use the WAV
     * worker instead of the MP4's own audio track.
     */
    public void setDataSource(String path, String audioPath) {
        mediaPath = path;
        mAudioPath = audioPath;
    }

    /**
     * Returns true only for an existing regular file with at least one byte; a null or empty path
     * returns false.
     */
    private boolean checkFileValid(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (file.isFile() && file.exists() && file.length() > 0) {
            return true;
        }

        return false;
    }


    /**
     * A second start while working only reports ERROR_ISWORKING. Otherwise parsing and worker
     * start-up run on a new thread, so the caller never waits on file I/O.
     */
    @Override
    protected void onStart() {
        if (isWorking()) {
            if (mInfoListener != null) {
                mInfoListener.onProcessorError(ERROR_ISWORKING, "error isWorking ");
            }
            return;
        }

        super.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    long stepStart = System.currentTimeMillis();
                    mStartTime = System.currentTimeMillis();
                    LogHelper.d("onStart ", " mAudioPath " + mAudioPath);
                    LogHelper.d("onStart ", " mediaPath " + mediaPath);

                    // A parser passed to the constructor may already hold the media info;
                    // initDataSource is called only when getAudioFormat returns null.
                    if (mInfoParser.getAudioFormat() == null) {
                        mInfoParser.initDataSource(mediaPath);
                    }

                    // Audio is the sync master (1) when the MP4 has audio or the WAV path is a
                    // usable file; otherwise video is the master (2). playVideoSync paces against
                    // audio only when the value is 1 and otherwise uses wall-clock pacing.
                    if (!mInfoParser.hasAudio() && !checkFileValid(mAudioPath)) {
                        mPlayerController.mSyncMaster = 2;
                    } else {
                        mPlayerController.mSyncMaster = 1;
                    }

                    // In these modes no audio worker starts, so the audio side is marked finished
                    // and successful here; the video stop message alone then completes playback.
                    if (mPlayerController.mPlayMode == 12 || mPlayerController.mPlayMode == 64 || mPlayerController.mPlayMode == 132) {
                        LogHelper.d("onStart ", "  no Audio  ");
                        mIsAudioProcessFinish = true;
                        mAudioFinishSucc = true;
                    } else {
                        // A non-empty WAV path takes precedence over the MP4's own audio track,
                        // whatever checkFileValid says about it.
                        if (!TextUtils.isEmpty(mAudioPath)) {
                            processWAVAudio();
                        } else if (mInfoParser.hasAudio()) {
                            processAudio();
                        } else {
                            mIsAudioProcessFinish = true;
                            mAudioFinishSucc = true;
                            LogHelper.d("onStart ", " no Audio  ");
                        }
                    }

                    if (mInfoParser.hasVideo()) {
                        processVideo();
                    }

                    new StringBuilder(" InitData Waste ").append(System.currentTimeMillis() - stepStart);
                } catch (Exception e) {
                    new StringBuilder("InitData ThrowException ").append(Log.getStackTraceString(e));
                    if (mInfoListener != null) {
                        mInfoListener.onProcessorError(ERROR_SET_DATASOURCE, "error initDataSource " + e.getMessage());
                    }
                    LogHelper.d("initError ", " onStart " + e.getMessage() + Log.getStackTraceString(e));
                }
            }
        }, "Mp4InputProcessor_onStart").start();
    }

    /**
     * Times are in milliseconds and are stored in the controller multiplied by 1000, in extractor
     * microseconds; an endTime at or above Integer.MAX_VALUE is stored unchanged as an open end.
     * Example: seek(2000, 5000, false) gives a window of 2,000,000 to 5,000,000 µs. The extractors
     * are not touched here; each worker performs its seek when it next sees its skip flag.
     */
    public void seek(long startTime, long endTime, boolean once) {
        new StringBuilder(" seek starttime = ").append(startTime).append("  endTime = ").append(endTime).append(" once = ").append(once);
        resetData();
        mPlayerController.setSkipFirstFrameTimestamp(startTime * 1000L);

        if (endTime >= Integer.MAX_VALUE) {
            mPlayerController.setSkipEndFrameTimestamp(endTime);
        } else {
            mPlayerController.setSkipEndFrameTimestamp(endTime * 1000L);
        }

        // Both skip flags and the handshake flags change under mSeekLock, so a worker checking
        // them in its own mSeekLock block never sees a half-updated set.
        synchronized (mPlayerController.mSeekLock) {
            mPlayerController.mSkipVideoData = true;
            mPlayerController.mSkipAudioData = true;
            mVideoHaveSkiped = false;
            mAudioHaveSkiped = false;
        }
        mPlayerController.mVideoPauseing = false;
        mPlayerController.mAudioPauseing = false;
        mPlayerController.mOnceSeek = once;
        mPlayerController.playVideoNotify();

        // Wakes workers blocked in pause waits so they reach the seek check at once; without these
        // notifications a paused worker would stay asleep until the next goOnPlay.
        synchronized (mPlayerController.mVideoPauseLock) {
            mPlayerController.mVideoPauseLock.notifyAll();
        }

        synchronized (mPlayerController.mAudioPauseLock) {
            mPlayerController.mAudioPauseLock.notifyAll();
        }
    }

    /**
     * Works like seek but pauses first and switches the controller to video play mode 4. Each
     * video step in that mode performs one seek and then pauses itself again, so a drag shows one
     * frame per update.
     */
    public void dragSeek(long startTime, long endTime, boolean once) {
        resetData();
        if (!mPlayerController.mVideoPauseing) {
            pause();
        }
        new StringBuilder(" dragSeek starttime = ").append(startTime).append("  endTime = ").append(endTime);
        mPlayerController.setSkipFirstFrameTimestamp(startTime * 1000L);

        if (endTime >= Integer.MAX_VALUE) {
            mPlayerController.setSkipEndFrameTimestamp(endTime);
        } else {
            mPlayerController.setSkipEndFrameTimestamp(endTime * 1000L);
        }

        synchronized (mPlayerController.mSeekLock) {
            mPlayerController.mSkipVideoData = true;
            mPlayerController.mSkipAudioData = true;
            mVideoHaveSkiped = false;
            mAudioHaveSkiped = false;
        }

        // A value of -2 makes onFilterFrame pass timestamps through unchanged until one comes
        // before mRealRepeatStartTime, because the drag target lies beyond the repeat start.
        if (mPlayerController.mRealRepeatStartTime < startTime) {
            mCurRepeatCount = -2;
        } else {
            mCurRepeatCount = 0;
        }

        // Pending render timestamps are kept while a drag is already in progress, so
        // checkNeedRenderFrame can still drain them.
        if (!mPlayerController.isDragging()) {
            mNeedRenderVideoFrame.clear();
        }

        mPlayerController.setVideoPlaMode(4);
        mPlayerController.mVideoPauseing = false;
        mPlayerController.mAudioPauseing = false;
        mPlayerController.mOnceSeek = once;
        mPlayerController.playVideoNotify();

        synchronized (mPlayerController.mVideoPauseLock) {
            mPlayerController.mVideoPauseLock.notifyAll();
        }

        synchronized (mPlayerController.mAudioPauseLock) {
            mPlayerController.mAudioPauseLock.notifyAll();
        }
    }

    /**
     * Workers check these flags only at fixed points in their loops, so a pause takes effect at
     * the next check rather than immediately.
     */
    public void pause() {
        mPlayerController.mAudioPauseing = true;
        mPlayerController.mVideoPauseing = true;
        mPlayerController.playVideoNotify();
    }

    /**
     * Reports playing unless both streams are paused, so a state where only one side is paused
     * still counts as playing.
     */
    public boolean isPlaying() {
        if (mPlayerController.mAudioPauseing && mPlayerController.mVideoPauseing) {
            return false;
        }
        return true;
    }


    /**
     * With isTurnSemple false the video play mode returns to 1; with true the current mode
     * (reverse, effect or drag) is kept. Both pause locks are then notified so the workers resume.
     */
    public void goOnPlay(boolean isTurnSemple) {
        mPlayerController.mAudioPauseing = false;
        mPlayerController.mVideoPauseing = false;
        if (!isTurnSemple) {
            mPlayerController.setVideoPlaMode(1);
        }
        mPlayerController.playVideoNotify();
        synchronized (mPlayerController.mVideoPauseLock) {
            mPlayerController.mVideoPauseLock.notifyAll();
        }

        synchronized (mPlayerController.mAudioPauseLock) {
            mPlayerController.mAudioPauseLock.notifyAll();
        }
    }

    /**
     * Switches to video play mode 2 and clears the GOP markers through beginReversePlay, so
     * checkWhetherSeekForReverse starts again from the end. When audio is the sync master both
     * streams are asked to seek; otherwise only video is. The skip window is widened to
     * 0..Integer.MAX_VALUE µs, and the reverse range is set from startTime and endTime.
     */
    public void reversePlay(long startTime, long endTime) {
        resetData();
        pause();
        mPlayerController.setVideoPlaMode(2);

        new StringBuilder("mSeekLock reversePlay pre... ").append(Thread.currentThread().getId());

        synchronized (mPlayerController.mSeekLock) {
            new StringBuilder("mSeekLock reversePlay run... ").append(Thread.currentThread().getId());
            if (mPlayerController.mSyncMaster == 1) {
                mPlayerController.mSkipVideoData = true;
                mPlayerController.mSkipAudioData = true;
            } else {
                mPlayerController.mSkipVideoData = true;
                mPlayerController.mSkipAudioData = false;
            }
            mVideoHaveSkiped = false;
            mAudioHaveSkiped = false;
        }

        beginReversePlay();
        new StringBuilder("mSeekLock reversePlay end... ").append(Thread.currentThread().getId());

        mPlayerController.setSkipFirstFrameTimestamp(0);
        mPlayerController.setSkipEndFrameTimestamp(Integer.MAX_VALUE);
        mCurRepeatCount = 0;
        mPlayerController.mAudioPauseing = false;
        mPlayerController.mVideoPauseing = false;
        mPlayerController.setReversePlayTime(startTime, endTime);
        mNeedRenderVideoFrame.clear();
        mPlayerController.playVideoNotify();

        new StringBuilder("mVideoPauseLock reversePlay pre... ").append(Thread.currentThread().getId());

        synchronized (mPlayerController.mVideoPauseLock) {
            new StringBuilder("mVideoPauseLock reversePlay run... ").append(Thread.currentThread().getId());
            mPlayerController.mVideoPauseLock.notifyAll();
        }
        new StringBuilder("mVideoPauseLock reversePlay end... ").append(Thread.currentThread().getId());

        new StringBuilder("mAudioPauseLock reversePlay pre... ").append(Thread.currentThread().getId());
        synchronized (mPlayerController.mAudioPauseLock) {
            new StringBuilder("mAudioPauseLock reversePlay run... ").append(Thread.currentThread().getId());
            mPlayerController.mAudioPauseLock.notifyAll();
        }
        new StringBuilder("mAudioPauseLock reversePlay end... ").append(Thread.currentThread().getId());

    }


    /**
     * Clears the toSpeedVideo state, applies the play mode, repeat count and effect window, and
     * then seeks one second before the effect start with an open end and once set to true.
     * Example: a start of 3500 seeks to 2500 and a start of 600 seeks to 0. Because once is true,
     * the window widens back to the whole file on the first rewind after that.
     */
    public void effectsPlay(long strartTime, long endTime, int vilVlayMode, int repeatCount) {
        mLastAdjustPts = 0;
        mLastPts = 0;
        pause();

        mPlayerController.setVideoPlaMode(vilVlayMode);
        mPlayerController.mAudioPauseing = false;
        mPlayerController.mVideoPauseing = false;
        mPlayerController.mRepeatCount = repeatCount;
        mPlayerController.setEffectPlayTime(strartTime, endTime);
        resetRepeatData();
        mNeedRenderVideoFrame.clear();
        new StringBuilder(" effectsPlay starTime = ").append(strartTime).append(" endTime = ").append(endTime);
        long skippTime = strartTime - 1000;
        seek(skippTime > 0 ? skippTime : 0, Integer.MAX_VALUE, true);
        mPlayerController.playVideoNotify();

        new StringBuilder("mVideoPauseLock effectsPlay pre... ").append(Thread.currentThread().getId());
        synchronized (mPlayerController.mVideoPauseLock) {
            new StringBuilder("mVideoPauseLock effectsPlay run... ").append(Thread.currentThread().getId());
            mPlayerController.mVideoPauseLock.notifyAll();
        }
        new StringBuilder("mVideoPauseLock effectsPlay end... ").append(Thread.currentThread().getId());

        new StringBuilder("mAudioPauseLock effectsPlay pre... ").append(Thread.currentThread().getId());
        synchronized (mPlayerController.mAudioPauseLock) {
            new StringBuilder("mAudioPauseLock effectsPlay run... ").append(Thread.currentThread().getId());
            mPlayerController.mAudioPauseLock.notifyAll();
        }
        new StringBuilder("mAudioPauseLock effectsPlay end... ").append(Thread.currentThread().getId());

    }

    /**
     * An invalid file only switches the sync master to video; the path is still stored and the
     * replacement still goes ahead. setMediaEditHelper must have been called first, because the
     * helper is used directly. Only the WAV worker's loop checks mReplacingAudio.
     */
    public void openNewAudio(String audioPath) {
        String description = "openNewAudio 文件不存在或者文件长度为0";
        if (!checkFileValid(audioPath)) {
            mPlayerController.mSyncMaster = 2;
            ApplicationDelegate.a(1001, 0, description);
        }
        mAudioPath = audioPath;
        mReplacingAudio = true;
        mMediaEditHelper.setAudioPath(mAudioPath);
        pause();
    }

    /**
     * Runs under this object's monitor because both workers call it. Each worker calls it just
     * before raising its own skip flag, so the flag computed here is true only for the first
     * stream, among those present, to reach the end. With once set, that first caller widens the
     * window to the whole file, and the next rewind plays from the start. Example: video ends
     * first while both skip flags are false, so the window resets; audio ends later, sees
     * mSkipVideoData true, and leaves the window as it is.
     */
    private void changeSkipTimeForOnceSeek() {
        synchronized (this) {
            new StringBuilder(" changeSkipTimeForOnceSeek  mPlayerController.mOnceSeek ").append(mPlayerController.mOnceSeek);
            boolean hasAudio = (mInfoParser != null && mInfoParser.hasAudio()) || checkFileValid(mAudioPath);
            boolean hasVideo = mInfoParser != null && mInfoParser.hasVideo();
            boolean flag = false;
            if (hasAudio && hasVideo) {
                if (!mPlayerController.mSkipAudioData && !mPlayerController.mSkipVideoData) {
                    flag = true;
                }
            } else {
                if (hasAudio) {
                    flag = !mPlayerController.mSkipAudioData;
                } else if (hasVideo) {
                    flag = !mPlayerController.mSkipVideoData;
                }
            }
            if (mPlayerController.mOnceSeek && flag) {
                mPlayerController.setSkipFirstFrameTimestamp(0);
                mPlayerController.setSkipEndFrameTimestamp(Integer.MAX_VALUE);
            }
        }
    }

    /**
     * The file is opened on the calling thread. If opening fails, the error is reported and no
     * worker starts, so no audio stop message is posted. The buffer holds 1024 samples of
     * sampleSize bytes; for 16-bit WAV that is 2048 bytes, which equals AUDIO_SIMPLE_SIZE, so only
     * such files get effect mixing.
     */
    private void processWAVAudio() {
        if (mAudioPath == null) {
            return;
        }

        WavFileReader wavFileReader = new WavFileReader();
        try {
            wavFileReader.openFile(mAudioPath);
        } catch (IOException e) {
            if (mInfoListener != null) {
                mInfoListener.onProcessorError(ERROR_PROCESS_AUDIO, "error processAudio " + e.getMessage());
            }
            return;
        }
        final WavFileReader realWavReader = wavFileReader;
        final int sampleSize = wavFileReader.getWavFileHeader().mBitsPerSample / 8;

        mAudioProcessThread = new Thread(new Runnable() {

            @Override
            public void run() {
                long count = 0;
                boolean audioFinish = false;
                boolean isWorking = true;
                long readPosition = 0;
                Frame frame = null;

                try {
                    // This format only configures the AudioTrack, which is created only in mode 2.
                    MediaFormat mediafmt = new MediaFormat();
                    mediafmt.setInteger(MediaFormat.KEY_SAMPLE_RATE, realWavReader.getWavFileHeader().mSampleRate);
                    mediafmt.setInteger(MediaFormat.KEY_CHANNEL_COUNT, realWavReader.getWavFileHeader().mNumChannel);
                    if (mAudioTrack == null && mPlayerController.mPlayMode == 2) {
                        initAudioTrack(mediafmt);
                    }

                    byte[] bytes = new byte[sampleSize * 1024];
                    int readSize = 0;
                    // With an encoder that is present but not working, the flag starts true and
                    // the loop never runs.
                    mProcessAudioFinish = mAACEncoder != null && !mAACEncoder.isWorking();
                    boolean pauseAudioTriggered = false;
                    while (isWorking && !mPlayerController.mOuterTriggerStop && !mReplacingAudio && !mProcessAudioFinish) {
                        // At most once per run of this worker, the first time audio is the master
                        // and the controller reports that video is not waiting, the worker calls
                        // playAudioWait.
                        if (mPlayerController.mSyncMaster == 1 && !mPlayerController.getVideoWaitState()) {
                            if (!pauseAudioTriggered) {
                                mPlayerController.playAudioWait();
                                pauseAudioTriggered = true;
                            }
                        }

                        if (mPlayerController.mAudioPauseing && !mPlayerController.mOuterTriggerStop && !mReplacingAudio) {
                            new StringBuilder("mAudioPauseLock processWAVAudio 1 pre... ").append(Thread.currentThread().getId());
                            synchronized (mPlayerController.mAudioPauseLock) {
                                new StringBuilder("mAudioPauseLock processWAVAudio 1 run... ").append(Thread.currentThread().getId());
                                try {
                                    mPlayerController.mAudioPauseLock.wait();
                                } catch (Exception e) {
                                }
                            }
                            new StringBuilder("mAudioPauseLock processWAVAudio 1 end... ").append(Thread.currentThread().getId());
                        }

                        // During a drag the worker re-pauses itself on every pass, so it advances
                        // by at most one block per wake-up.
                        if (mPlayerController.isDragging()) {
                            mPlayerController.mAudioPauseing = true;
                        }
                        new StringBuilder("processWAVAudio  mPlayerController.mSkipAudioData = ").append(mPlayerController.mSkipAudioData).append("  mPlayerController.mSkipVideoData= ").append(mPlayerController.mSkipVideoData);
                        synchronized (mPlayerController.mSeekLock) {

                            // Runs when a seek was requested or video has already performed its
                            // own. The worker clears its skip flag, completes or starts the
                            // handshake, moves the reader and mixer to the skip start, and
                            // recomputes count so block timestamps resume from that point.
                            if (mPlayerController.mSkipAudioData || mVideoHaveSkiped) {
                                new StringBuilder(" before processWAVAudio seek Audio mSkipAudioData = ").append(mPlayerController.mSkipAudioData);
                                new StringBuilder(" before processWAVAudio seek Audio mPlayerController.getSkipEndFrameTimestamp() == ").append(mPlayerController.getSkipEndFrameTimestamp());
                                new StringBuilder(" before processWAVAudio seek Audio mPlayerController.getSkipFirstFrameTimestamp() == ").append(mPlayerController.getSkipFirstFrameTimestamp());
                                new StringBuilder("mSeekLock processWAVAudio 1 pre... ").append(Thread.currentThread().getId());
                                new StringBuilder("mSeekLock processWAVAudio 1 run... ").append(Thread.currentThread().getId());
                                mPlayerController.mSkipAudioData = false;
                                if (mVideoHaveSkiped) {
                                    mVideoHaveSkiped = false;
                                } else {
                                    mAudioHaveSkiped = true;
                                }
                                new StringBuilder("mSeekLock processWAVAudio 1 end... ").append(Thread.currentThread().getId());
                                seekWAVAudioTo(realWavReader, mPlayerController.getSkipFirstFrameTimestamp());
                                count = realWavReader.getKCountsByFrameTime(mPlayerController.getSkipFirstFrameTimestamp());
                                new StringBuilder(" after processWAVAudio seek  mSkipAudioData = ").append(mPlayerController.mSkipAudioData).append("  count= ").append(count);
                            }
                        }


                        // Reading stops when the stream already finished without looping, or when
                        // the byte position of the skip end lies before the bytes read so far;
                        // readData returning -1 also ends the stream.
                        if ((audioFinish && !isLoop) || realWavReader.getPosByFrameTime(mPlayerController.getSkipEndFrameTimestamp()) < readPosition) {
                            isWorking = false;
                        } else {
                            readSize = realWavReader.readData(bytes, 0, bytes.length);
                            isWorking = readSize != -1;
                        }

                        new StringBuilder("processWAVAudio read PCM isWorking = ").append(isWorking).append(" isLoop = ").append(isLoop).append(" readSize = ").append(readSize).append(" mVideoHaveSkiped = ").append(mVideoHaveSkiped);

                        frame = new Frame();
                        frame.streamType(Frame.StreamType.AUDIO);
                        // Handles end of data or a seek made by video. When looping, or when data
                        // remains but video has seeked, the worker raises its own skip flag and
                        // continues, so the seek block at the top rewinds it; the once-window
                        // check runs first.
                        if (!isWorking || mVideoHaveSkiped) {
                            new StringBuilder("processWAVAudio read PCM isWorking---- = ").append(isWorking).append(" isLoop = ").append(isLoop);

                            if (isLoop || isWorking) {
                                changeSkipTimeForOnceSeek();
                                new StringBuilder("mSeekLock processWAVAudio 2 pre... ").append(Thread.currentThread().getId());
                                synchronized (mPlayerController.mSeekLock) {
                                    new StringBuilder("mSeekLock processWAVAudio 2 run... ").append(Thread.currentThread().getId());
                                    mPlayerController.mSkipAudioData = true;
                                }
                                new StringBuilder("mSeekLock processWAVAudio 2 end... ").append(Thread.currentThread().getId());
                                mPlayerController.playVideoNotify();
                                count = realWavReader.getKCountsByFrameTime(mPlayerController.getSkipFirstFrameTimestamp());
                                isWorking = true;
                                continue;
                            }
                            // end of file without looping: finish the stream
                            audioFinish = true;
                            // The reader is closed here and again in finally. Setting
                            // mProcessAudioFinish ends the loop, and with audioFinish set, finally
                            // sends the encoder an EOS frame.
                            realWavReader.closeFile();
                            mProcessAudioFinish = true;
                            continue;
                        } else {
                            readPosition += readSize;
                            frame.data(bytes);
                            frame.dataSize(readSize);
                            //需计算时间戳
                            long audioFrameTimeTsUs = realWavReader.getDurationDuringOneKSample() * count++;
                            // The timestamp is the reader's per-block duration times the block
                            // index, scaled by 1000; count is read before it is incremented, so
                            // the first block after a seek gets the seek time. Example: with 23000
                            // per block, block 10 is stamped 230,000,000.
                            frame.timeStamp(audioFrameTimeTsUs * 1000L);
                            new StringBuilder(" after processWAVAudio  AudioPts= ").append(realWavReader.getDurationDuringOneKSample() * count * 1000L).append("  count= ").append(count);

                            //音频需要拿到帧后做延迟控制
                            while (shouldDropFrame(frame, false) && !mPlayerController.mOuterTriggerStop && !mReplacingAudio) {
                                // shouldDropFrame keeps returning true while audio has seeked and
                                // video has not, so this loop holds the block, checking every 5 ms
                                // and honouring pause, until video completes the handshake.
                                if (mPlayerController.mAudioPauseing) {
                                    new StringBuilder("mAudioPauseLock processWAVAudio 2 pre... ").append(Thread.currentThread().getId());
                                    synchronized (mPlayerController.mAudioPauseLock) {
                                        new StringBuilder("mAudioPauseLock processWAVAudio 2 run... ").append(Thread.currentThread().getId());
                                        try {
                                            mPlayerController.mAudioPauseLock.wait();
                                        } catch (Exception e) {
                                        }
                                    }
                                    new StringBuilder("mAudioPauseLock processWAVAudio 2 end... ").append(Thread.currentThread().getId());
                                }
                                try {
                                    Thread.sleep(5);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // A repeat call adds no duration, since the timestamp already equals
                            // mAudioLastFramePts, but it still clears a completed handshake and
                            // wakes video when video is behind.
                            shouldDropFrame(frame, false);
                            muxAudioData(frame);

                            if (!mAudioFinishSucc) {
                                mAudioFinishSucc = true;
                            }

                            // Modes with bit value 4 set never touch the AudioTrack; among them
                            // only mode 20 passes the PCM to the AAC encoder. Other modes skip
                            // blocks outside the controller's window or during a drag, and write
                            // the rest to the AudioTrack.
                            if ((mPlayerController.mPlayMode & 4) == 4) {
                                if (mPlayerController.mPlayMode == 20) {
                                    feedPcmAudioData(frame);
                                }
                                continue;
                            } else {
                                if (mPlayerController.isShouldDropFrame(frame.timeStamp() / 1000, false)) {
                                    continue;
                                }
                                if (mPlayerController.isDragging()) {
                                    continue;
                                }
                                mAudioTrack.write(bytes, 0, readSize);
                            }
                        }
                    }
                } catch (Exception e) {
                    new StringBuilder("processWAVAudio ThrowException:  ").append(Log.getStackTraceString(e));
                    // An exception marks audio as failed. It is reported here unless the worker is
                    // swapping files, because a swap restarts the worker anyway.
                    mAudioFinishSucc = false;
                    LogHelper.d("processWAVAudio ", " processAudio  " + Log.getStackTraceString(e));
                    if (!mReplacingAudio && mInfoListener != null) {
                        mInfoListener.onProcessorError(ERROR_PROCESS_AUDIO, "error processAudio " + e.getMessage());
                    }
                } finally {
                    if (realWavReader != null) {
                        try {
                            realWavReader.closeFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // Swapping files: this worker's resources are released, the flag is cleared,
                    // and a new WAV worker starts on the stored path. A separate thread then seeks
                    // to 0 with an end of 2147483 ms, which becomes 2,147,483,000 µs because it is
                    // below Integer.MAX_VALUE.
                    if (mReplacingAudio) {
                        releaseAudioResurce();
                        mReplacingAudio = false;
                        processWAVAudio();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                seek(0, 2147483L, false);
                            }
                        }).start();
                    } else {
                        // At a natural end with an encoder present, an empty EOS frame stamped
                        // just after the last block goes to the encoder, and the encoder's EOS
                        // output posts the audio stop. In every other case the stop message is
                        // posted directly.
                        if (audioFinish && mAACEncoder != null) {
                            frame.timeStamp(realWavReader.getDurationDuringOneKSample() * count * 1000L);
                            frame.dataSize(0);
                            frame.codecflags(MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            feedPcmAudioData(frame);
                        } else {
                            mHandler.sendEmptyMessage(MSG_WHAT_AUDIO_STOP);
                        }

                        if (!mAudioFinishSucc && mInfoListener != null) {
                            mInfoListener.onProcessorError(ERROR_PROCESS_AUDIO, "Wav playing error ");
                        }

                        releaseAudioResurce();
                    }
                }
            }
        }, "Mp4InputProcessor_processWAVAudio");
        // Thread priority 2 sits below the default of 5, on Java's 1 to 10 scale.
        mAudioProcessThread.setPriority(2);
        mAudioProcessThread.start();
    }

    /**
     * Holds the sound-effect WAV files, keyed by path and start time in frame-timestamp units;
     * muxAudioData reads from it for each audio block.
     */
    private AudioFileMixer mAudioFileMixer = new AudioFileMixer();
    /**
     * Mixes effects into the frame in place and returns the same object. Only frames of exactly
     * AUDIO_SIMPLE_SIZE bytes are mixed; other frames pass through unchanged. The background-music
     * volume goes to the mixer and the original volume scales the source. The two PCMStandardFrame
     * fields are reused on every call, so only one thread may run this at a time.
     */
    private Frame muxAudioData(Frame audioFrame) {
        float musicVolume = 1.0f;
        if (mMediaEditHelper != null) {
            mAudioFileMixer.setVolume(mMediaEditHelper.getBgmVolume());
            musicVolume = mMediaEditHelper.getOriginalVolume();
        }

        if (audioFrame != null && audioFrame.dataSize() == AUDIO_SIMPLE_SIZE) {
            long t1 = System.nanoTime();
            mSourceAudioFrame.update(audioFrame.data(), 0, audioFrame.dataSize());

            long t2 = System.nanoTime();
            mAudioFileMixer.get(audioFrame.timeStamp(), mEffectAudioFrame);

            long t3 = System.nanoTime();

            AudioCache.Mixer.mix(mEffectAudioFrame, mSourceAudioFrame, musicVolume);

            long t4 = System.nanoTime();
            audioFrame.update(mEffectAudioFrame.data());

            long t5 = System.nanoTime();
        }

        return audioFrame;
    }

    private void seekWAVAudioTo(WavFileReader WAVReader, long endTime) throws IOException {
        new StringBuilder(" seekWAVAudioTo =  ").append(Log.getStackTraceString(new Throwable()));

        // The reader is positioned by time, and the mixer is moved to the same time multiplied by
        // 1000 so effect playback stays aligned with the new audio timestamps.
        WAVReader.seekToPos(endTime);
        mAudioFileMixer.seek(endTime * 1000L);
        mPlayerController.playVideoNotify();
    }

    private PCMStandardFrame mSourceAudioFrame = new PCMStandardFrame();
    private PCMStandardFrame mEffectAudioFrame = new PCMStandardFrame();

    /**
     * Block size in bytes that gets effect mixing: 1024 samples of 16-bit PCM.
     */
    public static final int AUDIO_SIMPLE_SIZE = 2048;

    /**
     * State kept between toSpeedVideo calls: the last input timestamp and the last output
     * timestamp. effectsPlay resets both to 0.
     */
    private long mLastPts;
    private long mLastAdjustPts;
    /**
     * Setup runs on the calling thread. The extractor and decoder are created only when the fields
     * are null, and a setDataSource failure is reported without stopping setup. The worker reads
     * compressed samples and feeds them to the decoder, or to the client in mode 68. Output is
     * handled in the decoder listener, and an EOS from the decoder ends the worker.
     */
    private void processAudio() {

        if (mediaPath == null) {
            return;
        }

        if (mAudioExtractor == null) {
            mAudioExtractor = new MediaExtractor();
        }

        mProcessAudioFinish = false;
        try {
            mAudioExtractor.setDataSource(mediaPath);
        } catch (IOException e) {
            e.printStackTrace();
            if (mInfoListener != null) {
                mInfoListener.onProcessorError(ERROR_PROCESS_AUDIO, "error processAudio " + e.getMessage());
            }
        }

        if (mAudioDecoder == null) {
            mAudioDecoder = new MediaCodecAACDecoder(mInfoParser.getAudioFormat(), mPlayerController);
            mAudioDecoder.addFrameListener(new Frame.Listener() {

                @Override
                public void onNewFrame(Frame frame) {
                    EncodedFrame encodedFrame = (EncodedFrame) frame;
                    new StringBuilder("DecodeAudio  after   encodedFrame.isEOS() ").append(encodedFrame.isEOS());

                    // Decoded frames outside the controller's drop window are ignored. Mode 2
                    // creates the AudioTrack lazily from the first decoded format. Frames are
                    // mixed, and are then written through the client in mode 36, played in modes
                    // without bit value 4, or skipped during a drag.
                    if (!mPlayerController.isShouldDropFrame(frame.timeStamp() / 1000, false)) {
                        if (mAudioTrack == null && mPlayerController.mPlayMode == 2) {
                            initAudioTrack(encodedFrame.format());
                        }
                        muxAudioData(frame);
                        if (!mPlayerController.isDragging()) {
                            if ((mPlayerController.mPlayMode & 4) == 4) {
                                if (mPlayerController.mPlayMode == 36) {
                                    if (frame == null) {
                                        return;
                                    }

                                    mClient.writerWavFile(encodedFrame);
                                }
                            } else {
                                mAudioTrack.write(frame.data(), 0, frame.dataSize());
                            }
                        }
                    }

                    if (encodedFrame.isEOS()) {
                        mProcessAudioFinish = true;
                    }
                }
            });

            // Lets the decoder consult shouldDropFrame, which holds audio back while only audio
            // has seeked.
            mAudioDecoder.setFrameDropping(this);
        }

        mAudioProcessThread = new Thread(new Runnable() {
            @Override
            public void run() {
                EncodedFrame frame = null;
                try {
                    mAudioExtractor.selectTrack(mInfoParser.getAudioTrackIndex());
                    mAudioDecoder.start();
                    boolean audioFinish = false;
                    boolean pauseAudioTriggered = false;
                    // The sample buffer is sized from KEY_MAX_INPUT_SIZE; MediaFormat.getInteger
                    // throws when the key is missing, and that lands in this worker's catch.
                    ByteBuffer buffer = ByteBuffer.allocate(mInfoParser.getAudioFormat().getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));

                    while (!Thread.interrupted() && mAudioDecoder.isWorking() && !mPlayerController.mOuterTriggerStop && !mProcessAudioFinish) {
                        frame = new EncodedFrame();
                        frame.streamType(Frame.StreamType.AUDIO);
                        if (mPlayerController.mSyncMaster == 1 && !mPlayerController.getVideoWaitState()) {
                            if (!pauseAudioTriggered) {
                                mPlayerController.playAudioWait();
                                pauseAudioTriggered = true;
                            }

                        }
                        if (mPlayerController.mAudioPauseing) {
                            new StringBuilder("mAudioPauseLock processAudio pre... ").append(Thread.currentThread().getId());
                            synchronized (mPlayerController.mAudioPauseLock) {
                                new StringBuilder("mAudioPauseLock processAudio run... ").append(Thread.currentThread().getId());
                                try {
                                    mPlayerController.mAudioPauseLock.wait();
                                } catch (Exception e) {
                                }
                            }
                            new StringBuilder("mAudioPauseLock processAudio end... ").append(Thread.currentThread().getId());
                        }
                        if (mPlayerController.isDragging()) {
                            mPlayerController.mAudioPauseing = true;
                        }

                        new StringBuilder("ProcessAudio  mPlayerController.mSkipAudioData = ").append(mPlayerController.mSkipAudioData).append("  mPlayerController.mSkipVideoData= ").append(mPlayerController.mSkipVideoData);

                        // The skip flag is cleared under mSeekLock before seekAudioTo runs, so a
                        // seek request arriving during the seek sets it again and is not lost.
                        if (mPlayerController.mSkipAudioData || mVideoHaveSkiped) {
                            new StringBuilder(" before seek Audio mAudioExtractor.getSampleTime() == ").append(mAudioExtractor.getSampleTime()).append(" mSkipAudioData = ").append(mPlayerController.mSkipAudioData);
                            new StringBuilder(" before seek Audio mPlayerController.getSkipEndFrameTimestamp() == ").append(mPlayerController.getSkipEndFrameTimestamp());
                            new StringBuilder(" before seek Audio mPlayerController.getSkipFirstFrameTimestamp() == ").append(mPlayerController.getSkipFirstFrameTimestamp());
                            new StringBuilder("mSeekLock processAudio seekAudioTo pre... ").append(Thread.currentThread().getId());
                            synchronized (mPlayerController.mSeekLock) {
                                new StringBuilder("mSeekLock processAudio seekAudioTo run... ").append(Thread.currentThread().getId());
                                mPlayerController.mSkipAudioData = false;
                            }
                            new StringBuilder("mSeekLock processAudio seekAudioTo end... ").append(Thread.currentThread().getId());

                            seekAudioTo();
                            new StringBuilder(" after seek Audio mAudioExtractor.getSampleTime() == ").append(mAudioExtractor.getSampleTime()).append(" mSkipAudioData = ").append(mPlayerController.mSkipAudioData);
                        }

                        int readSize = 0;
                        // Past the skip end, or after a non-looping end, nothing is read and
                        // readSize stays 0, which leads to the EOS or rewind branch below.
                        if (audioFinish && !isLoop || mPlayerController.getSkipEndFrameTimestamp() < mAudioExtractor.getSampleTime()) {
                            readSize = 0;
                        } else {
                            buffer.clear();
                            readSize = mAudioExtractor.readSampleData(buffer, 0);
                        }
                        if (!mAudioFinishSucc) {
                            mAudioFinishSucc = true;
                        }
                        new StringBuilder("DecodeAudio readSize  ").append(readSize).append(" mVideoHaveSkiped = ").append(mVideoHaveSkiped);
                        new StringBuilder("DecodeAudio readSize  ").append(readSize).append(" mAudioExtractor.getSampleTime() = ").append(mAudioExtractor.getSampleTime());

                        // Data with no pending video seek becomes a frame stamped with sample time
                        // times 1000, and the extractor advances. With no data and no looping, an
                        // EOS frame stamped Long.MAX_VALUE is built. Any other case (looping at
                        // the end, or video having seeked) raises the audio skip flag so the next
                        // pass rewinds.
                        if (readSize > 0 && !mVideoHaveSkiped) {
                            frame.update(buffer);
                            frame.timeStamp(mAudioExtractor.getSampleTime() * 1000L);
                            frame.dataSize(readSize);
                            frame.codecflags(0);
                            frame.format(mInfoParser.getAudioFormat());
                            mAudioExtractor.advance();
                        } else if (!isLoop && readSize <= 0) {
                            frame.timeStamp(Long.MAX_VALUE);
                            frame.dataSize(0);
                            frame.isEOS(true);
                            frame.codecflags(MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            audioFinish = true;
                        } else {
                            changeSkipTimeForOnceSeek();
                            new StringBuilder("mSeekLock processAudio changeSkipTimeForOnceSeek pre... ").append(Thread.currentThread().getId());
                            synchronized (mPlayerController.mSeekLock) {
                                new StringBuilder("mSeekLock processAudio changeSkipTimeForOnceSeek run... ").append(Thread.currentThread().getId());
                                mPlayerController.mSkipAudioData = true;
                            }
                            new StringBuilder("mSeekLock processAudio changeSkipTimeForOnceSeek end... ").append(Thread.currentThread().getId());
                            mPlayerController.playVideoNotify();
                        }

                        // Mode 68 bypasses the decoder and sends the compressed frames to the
                        // client, then leaves the loop right after the EOS frame, since no decoder
                        // EOS callback will come.
                        if (mPlayerController.mPlayMode == 68) {
                            if (mClient != null) {
                                mClient.writeEncodecData(frame);
                            }
                            if (audioFinish) {
                                mProcessAudioFinish = true;
                                break;
                            }
                        } else {
                            mAudioDecoder.onNewFrame(frame);
                        }
                    }

                } catch (Exception e) {
                    mAudioFinishSucc = false;
                    LogHelper.d("processAudio ", " error " + Log.getStackTraceString(e));
                    if (frame != null) {
                        new StringBuilder("DecodeAudio System.err frame.isEOS() ").append(frame.isEOS()).append(" size :").append(frame.dataSize());
                    } else {
                        new StringBuilder("DecodeAudio System.err frame ").append(frame);
                    }
                    new StringBuilder("processAudio = ThrowException ").append(Log.getStackTraceString(e));
                    if (mInfoListener != null) {
                        mInfoListener.onProcessorError(ERROR_PROCESS_AUDIO, "error processAudio " + e.getMessage());
                    }
                } finally {
                    // The extractor is released and the stop message posted whether the worker
                    // succeeded or failed; releaseAudioResurce then clears the fields, so the next
                    // processAudio builds fresh objects.
                    if (!mAudioFinishSucc) {
                        if (mInfoListener != null) {
                            mInfoListener.onProcessorError(ERROR_PROCESS_AUDIO, " processAudio  May Audio decoder error");
                        }
                        LogHelper.d("processAudio ", " processAudio  May Audio decoder error ");
                    }

                    if (mAudioExtractor != null) {
                        mAudioExtractor.release();
                    }
                    mHandler.sendEmptyMessage(MSG_WHAT_AUDIO_STOP);
                    releaseAudioResurce();
                }
            }
        }, "Mp4InputProcessor_processAudio");

        mAudioProcessThread.start();
    }

    /**
     * Sets both GOP markers to -1, meaning no GOP has been chosen yet, so the next
     * checkWhetherSeekForReverse starts again from the end of the reverse range.
     */
    private void beginReversePlay() {
        mLastKeyFrameTime = -1;
        mCurrentGopKeyFrameTime = -1;
    }

    /**
     * Moves the video extractor backwards one GOP at a time for reverse play. Seeks use mode 0,
     * which moves to the previous sync sample. A GOP key time of 0 means the start has been
     * reached, and nothing more happens. count starts at 1 only when no sample has been read yet
     * (mVideoSampleTime still -2), which stops the first seek from flushing an unused codec.
     */
    private boolean checkWhetherSeekForReverse() {
        int count = 0;
        if (mVideoSampleTime == -2) {
            count = 1;
        }

        if (mCurrentGopKeyFrameTime == 0) {
            return true;
        }

        // First entry after beginReversePlay. The extractor is moved to the key frame before the
        // reverse end (or before the end of the file), stepping back 2 ms at a time while no
        // sample is found. It is then moved to the key frame before that one, so the first pass
        // decodes the last two GOPs.
        if (mPlayerController.isReverse() && mCurrentGopKeyFrameTime == -1) {
            mVideoFrameCount = 0;
            mVideoDecoder.mVideoFrameInCount = 0;
            mVideoDecoder.mVideoFrameOutCount = 0;

            long begin = System.currentTimeMillis();
            boolean seekBack = true;
            long i = 0;
            // step back from the end until a valid key frame is found
            while (seekBack && !mPlayerController.mOuterTriggerStop && mPlayerController.isReverse()) {
                // Durations are in milliseconds and are multiplied by 1000 for comparison with the
                // reverse end time in extractor microseconds.
                if (mInfoParser.getDurations() * 1000L > mPlayerController.getReversePlayEndTime()) {
                    seekVideoToOnlySyncFlushCodec(mPlayerController.getReversePlayEndTime() - 1, true, count == 0);
                } else {
                    seekVideoToOnlySyncFlushCodec((mInfoParser.getDurations() * 1000L - i * 1000L), true, count == 0);
                }
                count++;

                mCurrentGopKeyFrameTime = mVideoExtractor.getSampleTime();
                if (mCurrentGopKeyFrameTime < 0) {
                    i += 2;
                } else {
                    seekBack = false;
                }
            }


            new StringBuilder("1111 mPlayerController.mOnlyReversePlay mCurrentGopKeyFrameTime = ").append(mCurrentGopKeyFrameTime);

            seekVideoToOnlySyncFlushCodec(mCurrentGopKeyFrameTime - 1, true, false);
            long i2 = 2;

            // A seek to just before a key frame can land on that same key frame, so the offset
            // grows (2, 6, 10 ms...) until the extractor reports an earlier sample time.
            while ((mCurrentGopKeyFrameTime == mVideoExtractor.getSampleTime()) && !mPlayerController.mOuterTriggerStop && mPlayerController.isReverse()) {
                seekVideoToOnlySyncFlushCodec(mCurrentGopKeyFrameTime - i2 * 1000, true, false);
                i2 += 4;
            }

            mCurrentGopKeyFrameTime = mVideoExtractor.getSampleTime();
            new StringBuilder("2222 mPlayerController.mOnlyReversePlay mCurrentGopKeyFrameTime = ").append(mCurrentGopKeyFrameTime);

            new StringBuilder(" mPlayerController.mOnlyReversePlay durations =  ").append(mInfoParser.getDurations());
            new StringBuilder(" 2222***** mPlayerController.mOnlyReversePlay seekWaste ").append((System.currentTimeMillis() - begin));
        } else if (mPlayerController.isReverse() && mKeyFrame && mLastKeyFrameTime == mVideoSampleTime || (mVideoSampleTime == -1 || mVideoSampleTime > mPlayerController.getReversePlayEndTime())) {
            new StringBuilder("checkWhetherSeekForReverse dbg mCurrentGopKeyFrameTime ").append(mCurrentGopKeyFrameTime).append(" mVideoSampleTime ").append(mVideoSampleTime).append(" mLastKeyFrameTime ").append(mLastKeyFrameTime);
            long begin = System.currentTimeMillis();
            seekVideoToOnlySyncFlushCodec(mCurrentGopKeyFrameTime - 1000, false, (count ^ 1) != 0);
            count++;
            long i = 4;
            while ((mCurrentGopKeyFrameTime == mVideoExtractor.getSampleTime()) && !mPlayerController.mOuterTriggerStop && mPlayerController.isReverse()) {
                seekVideoToOnlySyncFlushCodec(mCurrentGopKeyFrameTime - i * 1000, false, count == 0);
                i += 2;
            }

            new StringBuilder(" 33333***** mPlayerController.mOnlyReversePlay seekWaste ").append((System.currentTimeMillis() - begin));
            mLastKeyFrameTime = mCurrentGopKeyFrameTime;

            new StringBuilder("333 mPlayerController.mOnlyReversePlay mCurrentGopKeyFrameTime = ").append(mCurrentGopKeyFrameTime);
            mCurrentGopKeyFrameTime = mVideoExtractor.getSampleTime();

            new StringBuilder("4444 mPlayerController.mOnlyReversePlay mCurrentGopKeyFrameTime = ").append(mCurrentGopKeyFrameTime);
        }
        return true;
    }

    /**
     * Sample time in µs of the video sample being handled; -2 until the first read and -1 once the
     * extractor has passed the last sample.
     */
    private long mVideoSampleTime = -2;

    private long mFinalKeyFrameTime = 0;
    /**
     * Key frame time in µs of the GOP being decoded in reverse: -1 when none has been chosen yet,
     * 0 when the file start has been reached.
     */
    private long mCurrentGopKeyFrameTime = -1;

    /**
     * mKeyFrame is the current sample's sync flag. mLastKeyFrameTime is the key time of the GOP
     * decoded before the current one. mLastGopKeyFrame is the most recent key-frame Frame,
     * resubmitted with made-up timestamps to push decoded frames out in reverse and drag modes.
     */
    private boolean mKeyFrame = false;
    private long mLastKeyFrameTime = -1;
    private Frame mLastGopKeyFrame = null;

    /**
     * Setup on the calling thread creates the extractor and the surface decoder, whose stream-end
     * listener ends the worker loop. Each pass of the worker serves a pending seek-only request,
     * waits for a rewind, drains during drag, honours pause, performs any pending seek, steps GOPs
     * in reverse, reads one sample, computes its timestamp and passes it to the decoder. After the
     * loop the worker waits for the renderer, and finally releases resources and sends EOS to the
     * encoder.
     */
    private void processVideo() {
        if (mediaPath == null) {
            return;
        }

        if (mVideoExtractor == null) {
            mVideoExtractor = new MediaExtractor();
        }

        mProcessVideoFinish = false;
        try {
            mVideoExtractor.setDataSource(mediaPath);
        } catch (IOException e) {
            e.printStackTrace();
            if (mInfoListener != null) {
                mInfoListener.onProcessorError(ERROR_PROCESS_VIDEO, "error processVideo " + e.getMessage());
            }
        }

        if (mVideoDecoder == null) {
            mVideoDecoder = new MediaCodecSurfaceAVCDecoder(this, mInfoParser.getVideoFormat(), mGlRendler.getSurface());
            mVideoDecoder.setGLRender(mGlRendler);
            mVideoDecoder.setOnStreamEndListener(new MediaCodecSurfaceAVCDecoder.OnDecoderStreamEndListener() {
                @Override
                public void onOutStreamEnd(BaseShortVideoCodecProcessor processor) {
                    new StringBuilder(" onOutStreamEnd processor = ").append(processor);
                    mProcessVideoFinish = true;
                }
            });

            mVideoDecoder.setFrameDropping(this);
        }
        // A value of -1 means unset: the first sample read records its time, and the last frame
        // before the end records the last render time.
        mPlayerController.mVideoFirstFrameTimestamp = -1;
        mPlayerController.mLastRenderFrameTime = -1;

        mVideoProcessThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mVideoExtractor.selectTrack(mInfoParser.getVideoTrackIndex());
                    mVideoDecoder.start();
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    ByteBuffer buffer = ByteBuffer.allocate(mInfoParser.getVideoFormat().getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                    boolean isEOS = false;
                    // timeStampGap is used only in mode 12, as the extractor step between sampled
                    // frames; videDuration converts the parser's milliseconds to extractor
                    // microseconds.
                    long timeStampGap = mPlayerController.getFrameDuration() / 1000L;
                    long videDuration = mInfoParser.getDurations() * 1000L;

                    // The loop never starts when the decoder is not working, or when an encoder is
                    // present but not working.
                    mProcessVideoFinish = !mVideoDecoder.isWorking() || (mVideoEncoder != null && !mVideoEncoder.isWorking());

                    while (!Thread.interrupted() && !mProcessVideoFinish && !mPlayerController.mOuterTriggerStop) {
                        Frame frame = new Frame();
                        frame.streamType(Frame.StreamType.VIDEO);
                        long timeStamp = 0;

                        int readSize = 0;

                        // After EOS the body still runs while a seek-only request is pending, so
                        // onFilterFrame's blocking request is served even at the end of the
                        // stream.
                        if (!isEOS || mPlayerController.isPreSeekVideoToOnly) {
                            // Serves requestSeekVideoToOnly: the extractor seeks, the real repeat
                            // start is recorded, and then, under the request lock, the request is
                            // cleared and a token is put on the queue to release the waiting
                            // caller. Rewind flags and EOS are cleared so reading resumes.
                            if (mPlayerController.isPreSeekVideoToOnly) {
                                seekVideoToOnlySyncFlushCodec(mPlayerController.mSeekVideoToOnlyTime, mPlayerController.mSeekVideoToOnlyFlush, true);
                                mPlayerController.mRealRepeatStartTime = mVideoExtractor.getSampleTime();
                                new StringBuilder("mSeekVideoToOnlyLock pre mPlayerController.mSeekVideoToOnlyTime＝ ").append(mPlayerController.mSeekVideoToOnlyTime);

                                synchronized (mPlayerController.mSeekVideoToOnlyLock) {
                                    mPlayerController.isPreSeekVideoToOnly = false;
                                    mPlayerController.mSeekVideoToOnlyTime = 0;
                                    mPlayerController.mSeekVideoToOnlyFlush = false;
                                    mPlayerController.mSeekVideoToOnlyQueue.put(new Object());
                                    isPreSeek.compareAndSet(true, false);
                                    isToSeek.compareAndSet(true, false);
                                    isEOS = false;
                                }
                            }
                            new StringBuilder("isPreSeek ").append(isPreSeek).append(" isToSeek ").append(isToSeek).append(" mAudioHaveSkiped ").append(mAudioHaveSkiped).append(" thread ").append(Thread.currentThread().getId());
                            // A rewind is pending. Unless audio has already seeked, the worker
                            // polls every 5 ms until playVideoSync sets isToSeek on the last
                            // frame, and then raises its own skip flag so seekVideoTo rewinds.
                            // When audio has seeked first, seekVideoTo sees mAudioHaveSkiped and
                            // rewinds without waiting.
                            if (isPreSeek.get() && !mAudioHaveSkiped) {
                                if (!isToSeek.get()) {
                                    try {
                                        Thread.sleep(5);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    continue;
                                }
                                new StringBuilder("mSeekLock playVideoSync pre... ").append(Thread.currentThread().getId());
                                synchronized (mPlayerController.mSeekLock) {
                                    mPlayerController.mSkipVideoData = true;
                                }
                            }

                            // During a drag, frames still queued from the previous position are
                            // pushed out before anything new is read.
                            if (mPlayerController.isDragging()) {
                                checkNeedRenderFrame();
                            }

                            // The decoder is suspended while this worker waits on the pause lock
                            // and is resumed once it is woken.
                            if (mPlayerController.mVideoPauseing) {
                                new StringBuilder(" mPlayerController.mVideoPauseing = ").append(mPlayerController.mVideoPauseing);
                                synchronized (mPlayerController.mVideoPauseLock) {
                                    try {
                                        mVideoDecoder.suspend();
                                        mPlayerController.mVideoPauseLock.wait();
                                        mVideoDecoder.proceed();
                                    } catch (Exception e) {
                                    }
                                }
                            }

                            new StringBuilder("Video  mPlayerController.mSkipAudioData = ").append(mPlayerController.mSkipAudioData).append("  mPlayerController.mSkipVideoData= ").append(mPlayerController.mSkipVideoData);

                            // During a drag the worker re-pauses after each step and flushes the
                            // codec itself. Otherwise seekVideoTo waits for the controller's flush
                            // message instead of flushing directly.
                            if (mPlayerController.isDragging()) {
                                mPlayerController.mVideoPauseing = true;
                                seekVideoTo(true);
                            } else {
                                seekVideoTo(false);
                            }

                            if (mPlayerController.isReverse()) {
                                checkWhetherSeekForReverse();
                            }


                            // The previous sample time is kept so that when the extractor reports
                            // -1 at the end, mVideoFinalFrameTime can be set to the last real
                            // sample time times 1000.
                            long oldSampleTime = mVideoSampleTime;
                            mVideoSampleTime = mVideoExtractor.getSampleTime();

                            new StringBuilder("mPlayerController.mOnlyReversePlay mVideoSampleTime = ").append(mVideoSampleTime).append(" mCurrentGopKeyFrameTime ＝ ").append(mCurrentGopKeyFrameTime);
                            new StringBuilder("mPlayerController.mOnlyReversePlay mLastKeyFrameTime  = ").append(mLastKeyFrameTime);
                            new StringBuilder("mPlayerController.mOnlyReversePlay mPlayerController.isReverse()  ===   ").append(mPlayerController.isReverse());
                            new StringBuilder("mVideoPlayMode  ===   ").append(mPlayerController.mVideoPlayMode);
                            if (mVideoSampleTime == -1) {
                                mPlayerController.mVideoFinalFrameTime = (oldSampleTime * 1000L);
                            }

                            mKeyFrame = mVideoExtractor.getSampleFlags() == MediaExtractor.SAMPLE_FLAG_SYNC;
                            new StringBuilder("mPlayerController.mOnlyReversePlay mKeyFrame = ").append(mKeyFrame);

                            // A sample is read only when it lies at or before the skip end;
                            // otherwise readSize stays 0 and the end-of-range branch below handles
                            // it. At the end of the file the sample time is -1, so a read is still
                            // attempted.
                            if (mPlayerController.getSkipEndFrameTimestamp() >= mVideoExtractor.getSampleTime()) {
                                buffer.clear();
                                readSize = mVideoExtractor.readSampleData(buffer, 0);
                            }

                            new StringBuilder("mPlayerController.mOnlyReversePlay readSize = ").append(readSize).append(" mLastKeyFrameTime = ").append(mLastKeyFrameTime).append(" isLoop = ").append(isLoop).append(" mVideoSampleTime = ").append(mVideoSampleTime);
                            // In reverse play a GOP is complete on a new key frame (only after the
                            // first pass, when mLastKeyFrameTime is set), at the end of the file,
                            // on a failed read, or past the reverse end. The drain then resubmits
                            // mLastGopKeyFrame with made-up timestamps until the queue empties:
                            // (sample time + j × 20,000) × 1000, or, at the end of the file, the
                            // final frame time + j × 50,000,000. Example: sample 2,000,000 µs and
                            // j = 1 give 2,020,000,000.
                            if (mPlayerController.isReverse() && (mKeyFrame && mVideoSampleTime != mCurrentGopKeyFrameTime && mLastKeyFrameTime != -1 || mVideoSampleTime == -1
                                    || readSize < 0 || mVideoSampleTime > mPlayerController.getReversePlayEndTime())) {
                                new StringBuilder(" mPlayerController.mOnlyReversePlay  finish oneGop begin draw the gop Frame count == ").append(mVideoFrameCount);
                                long start = System.currentTimeMillis();
                                mVideoDecoder.mGetOutAllData = true;
                                int j = 1;
                                while (!mNeedRenderVideoFrame.isEmpty() && !mPlayerController.mOuterTriggerStop && mPlayerController.isReverse()) {
                                    new StringBuilder(" mPlayerController.mOnlyReversePlay mVideoSampleTime = ").append(mVideoSampleTime).append(" mPlayerController.mVideoFinalFrameTime = ").append(mPlayerController.mVideoFinalFrameTime);
                                    new StringBuilder(" mPlayerController.mOnlyReversePlay mNeedRenderVideoFrame.size == ").append(mNeedRenderVideoFrame.size());
                                    new StringBuilder("  mPlayerController.mOnlyReversePlay mNeedRenderVideoFrame  ").append(mNeedRenderVideoFrame.toString());
                                    mLastGopKeyFrame.timeStamp((mVideoSampleTime == -1 ? (mPlayerController.mVideoFinalFrameTime + (j * 1000 * 50) * 1000L) : (mVideoSampleTime + j * 1000 * 20) * 1000L));
                                    mVideoDecoder.onNewFrame(mLastGopKeyFrame);
                                    j++;
                                }
                                mVideoDecoder.mGetOutAllData = false;
                                new StringBuilder(" 2222***** mPlayerController.mOnlyReversePlay reactivieTime ").append(
                                        (System.currentTimeMillis() - start));
                                // Without looping, the worker keeps stepping GOPs until the GOP
                                // key reaches the reverse start; it then uses up the cached
                                // textures and forces readSize to 0, which leads to EOS. With
                                // looping it always continues, and the rewind comes from
                                // playVideoSync setting isToSeek.
                                if (!isLoop) {
                                    if (mCurrentGopKeyFrameTime > mPlayerController.getReversePlayStartTime()) {
                                        continue;
                                    } else {
                                        mGlRendler.consumeLastSomeTexturesAndReactiveCache();
                                        readSize = 0;
                                    }
                                } else {
                                    if (mCurrentGopKeyFrameTime <= mPlayerController.getReversePlayStartTime() && !mAudioHaveSkiped) {
                                        //clear cache texture
                                        mGlRendler.consumeLastSomeTexturesAndReactiveCache();
                                    }
                                    try {
                                        Thread.sleep(5);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    continue;
                                }
                            }


                            if (!mVideoFinishSucc) {
                                mVideoFinishSucc = true;
                            }

                            if (mPlayerController.mVideoFirstFrameTimestamp == -1) {
                                mPlayerController.mVideoFirstFrameTimestamp = mVideoSampleTime;
                            }

                            new StringBuilder("Video  isEOS = ").append(isEOS).append(" isLoop  ").append(isLoop).append(" readSize = ").append(readSize).append(" mPlayMode = ").append(mPlayerController.mPlayMode).append(" Thread ").append(Thread.currentThread().getName()).append(" mPlayerController.mOuterTriggerStop ").append(mPlayerController.mOuterTriggerStop);
                            new StringBuilder(" video mVideoExtractor.getSampleTime() == ").append(mVideoExtractor.getSampleTime()).append("  mInfoParser.getDurations() = ").append(mInfoParser.getDurations()).append(" mVideoSampleTime = ").append(mVideoSampleTime);

                            // In motion mode the sample time is remapped by toSpeedVideo around
                            // the effect start; in every other mode the raw sample time is used.
                            if (mPlayerController.isMotion()) {
                                timeStamp = toSpeedVideo(mVideoSampleTime, mPlayerController.getEffectPlayStartTime(), mInfoParser.getDurations(), mPlayerController.getSkipFirstFrameTimestamp() / 1000);
                            } else if (mPlayerController.isRepeat()) {
                                timeStamp = mVideoSampleTime;
                            } else {
                                timeStamp = mVideoSampleTime;
                            }
                        }

                        new StringBuilder(" seekVideoTo readSize = ").append(readSize).append(" mAudioHaveSkiped = ").append(mAudioHaveSkiped).append(" mPlayerController.isDragging() = ").append(mPlayerController.isDragging());

                        // Handles no data, or an audio seek that video has not followed outside a
                        // drag. When looping, or when data was read, the worker marks a rewind as
                        // pending once (after the once-window check), and the rewind then
                        // completes through isToSeek. Otherwise an EOS frame goes to the decoder,
                        // whose stream-end listener ends the loop.
                        if (readSize <= 0 || (mAudioHaveSkiped && !mPlayerController.isDragging())) {
                            new StringBuilder("mProcessAudioFinish ").append(mProcessAudioFinish);
                            if (isLoop || readSize > 0) {
                                if (!isPreSeek.get()) {
                                    changeSkipTimeForOnceSeek();
                                    isPreSeek.compareAndSet(false, true);
                                }
                            } else {
                                isEOS = true;
                                frame.timeStamp(0);
                                frame.dataSize(0);
                                frame.codecflags(MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            }

                        } else {

                            // Converts µs to frame units. During a drag only key frames are queued
                            // for rendering; in every other case each sample is queued.
                            timeStamp *= 1000L;
                            new StringBuilder("mNeedRenderVideoFrame.add pre size").append(mNeedRenderVideoFrame.size()).append("  Thread ").append(Thread.currentThread().getId()).append(" hashcode ").append(mNeedRenderVideoFrame.hashCode());
                            new StringBuilder(" dragging = ").append(mPlayerController.isDragging()).append(" mkeyFrame = ").append(mKeyFrame).append(" mNeedRenderVideoFrame = ").append(mNeedRenderVideoFrame.size());
                            if (mPlayerController.isDragging()) {
                                if (mKeyFrame) {
                                    mNeedRenderVideoFrame.add(timeStamp);
                                }
                            } else if (mPlayerController.isReverse()) {
                                mNeedRenderVideoFrame.add(timeStamp);
                            } else {
                                mNeedRenderVideoFrame.add(timeStamp);
                            }

                            new StringBuilder("mNeedRenderVideoFrame.add  ts ").append(timeStamp).append(" readSize =  ").append(readSize).append(" mKeyFrame = ").append(mKeyFrame).append(" code =").append(hashCode());
                            frame.timeStamp(timeStamp);
                            frame.update(buffer);
                            frame.dataSize(readSize);
                            if (mKeyFrame) {
                                frame.codecflags(MediaCodec.BUFFER_FLAG_KEY_FRAME);
                            } else {
                                frame.codecflags(0);
                            }

                            // The latest key frame is kept for the reverse and drag drains. During
                            // a drag, only key frames are queued, so mLastGopKeyFrame is set
                            // before the queue can be non-empty.
                            if (mKeyFrame) {
                                mLastGopKeyFrame = frame;
                            }

                            mVideoFrameCount++;
                            new StringBuilder(" before advance SampleTime =  ").append(mVideoExtractor.getSampleTime()).append(" isKeyFrame ").append(mKeyFrame);
                            mVideoExtractor.advance();


                            // A frame followed by the end of the file, or by a sample past the
                            // skip end, is recorded as the last one to render, and playVideoSync
                            // uses it to start a rewind or mark the render end.
                            if (mVideoExtractor.getSampleTime() == -1 || mPlayerController.getSkipEndFrameTimestamp() < mVideoExtractor.getSampleTime()) {
                                mPlayerController.mLastRenderFrameTime = timeStamp;
                            }
                            new StringBuilder("mPlayerController.mLastRenderFrameTime ").append(mPlayerController.mLastRenderFrameTime);

                            new StringBuilder(" after advance SampleTime =  ").append(mVideoExtractor.getSampleTime()).append(" mFrameCount = ").append(mPlayerController.mFrameCount);
                            // Mode 12 samples one frame per timeStampGap: after each frame the
                            // extractor jumps to count × gap until that reaches the duration, and
                            // then the current frame becomes the last and EOS is set. Example: a
                            // gap of 1,000,000 with a 10,000,000 µs video yields frames near 0
                            // through 9 s.
                            if (mPlayerController.mPlayMode == 12) {

                                mPlayerController.mFrameCount++;
                                new StringBuilder("GENERATE_SHORTCUT_MODE mPlayerController.mFrameCount ").append(mPlayerController.mFrameCount);
                                new StringBuilder("GENERATE_SHORTCUT_MODE videoduration ").append(videDuration).append(" frameInterval ").append(timeStampGap).append(" if ").append((mPlayerController.mFrameCount * timeStampGap < videDuration));
                                if ((mPlayerController.mFrameCount * timeStampGap < videDuration)) {
                                    new StringBuilder("GENERATE_SHORTCUT_MODE seekTo ").append(mVideoExtractor.getSampleTime());
                                    mVideoExtractor.seekTo(mPlayerController.mFrameCount * timeStampGap, 0);
                                    new StringBuilder("GENERATE_SHORTCUT_MODE seekTo end ").append(mVideoExtractor.getSampleTime());
                                } else {
                                    if (mPlayerController.mLastRenderFrameTime == -1) {
                                        mPlayerController.mLastRenderFrameTime = frame.timeStamp();
                                        new StringBuilder("GENERATE_SHORTCUT_MODE mPlayerController.mLastRenderFrameTime ").append(mPlayerController.mLastRenderFrameTime).append(" frame time ").append(frame.timeStamp());
                                        isEOS = true;
                                    }
                                }
                            }
                        }

                        new StringBuilder("onNewFrame frame time ").append(frame.timeStamp());
                        mVideoDecoder.onNewFrame(frame);
                    }

                    // After reading stops, the worker polls every 5 ms until the decoder reports
                    // the end of its stream or the renderer reaches its last frame, and the render
                    // queue is cleared in the latter case.
                    while (!mProcessVideoFinish && !mPlayerController.mOuterTriggerStop) {
                        if (isRenderEnd) {
                            mNeedRenderVideoFrame.clear();
                            break;
                        }
                        try {
                            Thread.sleep(5);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } catch (Exception e) {
                    mVideoFinishSucc = false;
                    e.printStackTrace();
                    new StringBuilder("processVideo ThrowException= ").append(Log.getStackTraceString(e));
                    LogHelper.d("processVideo ", " error " + Log.getStackTraceString(e));
                    if (mInfoListener != null) {
                        mInfoListener.onProcessorError(ERROR_PROCESS_VIDEO, "error processVideo " + e.getMessage());
                    }
                } finally {
                    // Releasing the video resources also sets isLoop to false. feedEOSVideoData
                    // runs last and leads to MSG_WHAT_VIDEO_STOP on every path, through the
                    // encoder's EOS or directly.
                    if (!mVideoFinishSucc) {
                        if (mInfoListener != null) {
                            mInfoListener.onProcessorError(ERROR_PROCESS_VIDEO, "Video decode init error ");
                        }
                        mVideoFinishSucc = false;
                        LogHelper.d("processVideo ", " Video decode init error ");
                    }
                    releaseVideoResource();
                    feedEOSVideoData();
                }
            }
        }, "Mp4InputProcessor_processVideo");
        mVideoProcessThread.start();
    }

    /**
     * Drains frames still queued during a drag by resubmitting the last key frame with increasing
     * made-up timestamps, using the same formula as the reverse drain, until the queue is empty or
     * a stop is requested.
     */
    private void checkNeedRenderFrame() {
        int i = 1;
        while (!mNeedRenderVideoFrame.isEmpty() && !mPlayerController.mOuterTriggerStop) {
            new StringBuilder(" checkNeedRenderFrame mVideoSampleTime = ").append(mVideoSampleTime).append(" mPlayerController.mVideoFinalFrameTime = ").append(mPlayerController.mVideoFinalFrameTime).append(" mLastGopKeyFrame ").append(mLastGopKeyFrame.timeStamp());
            new StringBuilder("checkNeedRenderFrame  mNeedRenderVideoFrame.size == ").append(mNeedRenderVideoFrame.size()).append(" Thread ").append(Thread.currentThread().getId()).append(" hashcode ").append(mNeedRenderVideoFrame.hashCode());
            mLastGopKeyFrame.timeStamp((mVideoSampleTime == -1 ? (mPlayerController.mVideoFinalFrameTime + (i * 1000 * 50) * 1000L) : (mVideoSampleTime + i * 1000 * 20) * 1000L));
            new StringBuilder(" checkNeedRenderFrame onNewFrame frame time ").append(mLastGopKeyFrame.timeStamp());
            mVideoDecoder.onNewFrame(mLastGopKeyFrame);
            i++;
        }
    }

    /**
     * Attaches a listener that posts the video stop when the encoder emits EOS, then resends an
     * empty EOS frame every 50 ms while no EOS has come out and the processor is working. Without
     * an encoder, or on an exception, the stop is posted directly.
     */
    private void feedEOSVideoData() {
        if (mVideoEncoder != null) {
            Frame frame = new Frame();
            frame.streamType(Frame.StreamType.VIDEO);
            frame.timeStamp(0);
            frame.dataSize(0);
            frame.codecflags(MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            mVideoEncoder.addFrameListener(new Frame.Listener() {
                @Override
                public void onNewFrame(Frame paramFrame) {
                    new StringBuilder(" onNewFrame frame = ").append(paramFrame);
                    if ((paramFrame instanceof EncodedFrame) && (((EncodedFrame) paramFrame).isEOS())) {
                        isout.compareAndSet(true, false);
                        new StringBuilder(" onNewFrame EOS frame = ").append(paramFrame);
                        mHandler.sendEmptyMessage(MSG_WHAT_VIDEO_STOP);
                    }
                }
            });
            try {
                while (isout.get() && isWorking()) {
                    mVideoEncoder.onNewFrame(frame);
                    Thread.sleep(5 * 10L);
                }
            } catch (Exception e) {
                new StringBuilder("trace == ").append(Log.getStackTraceString(new Throwable()));
                mHandler.sendEmptyMessage(MSG_WHAT_VIDEO_STOP);
            }
        } else {
            mHandler.sendEmptyMessage(MSG_WHAT_VIDEO_STOP);
        }
    }

    /**
     * Runs only when a video seek was requested or audio has already seeked. Under mSeekLock it
     * clears the flag, completes or starts the handshake, resets the reverse markers, moves the
     * extractor to the sync sample before the skip start, resets pacing and clears the render
     * queue. The codec flush, texture recycling and flag resets happen after the lock is released,
     * so audio can take mSeekLock meanwhile.
     */
    private void seekVideoTo(boolean drop) {
        boolean needFlush = false;
        synchronized (mPlayerController.mSeekLock) {
            if (mPlayerController.mSkipVideoData || mAudioHaveSkiped) {
                new StringBuilder(" seekVideoTo mVideoExtractor.getSampleTime() == ").append(mVideoExtractor.getSampleTime()).append(" skipVideoData = ").append(mPlayerController.mSkipVideoData);
                new StringBuilder(" seekVideoTo mPlayerController.getSkipEndFrameTimestamp() == ").append(mPlayerController.getSkipEndFrameTimestamp());
                new StringBuilder(" seekVideoTo mPlayerController.getSkipFirstFrameTimestamp() == ").append(mPlayerController.getSkipFirstFrameTimestamp());
                new StringBuilder(" seekVideoTo mAudioHaveSkiped= ").append(mAudioHaveSkiped).append(" mVideoHaveSkiped = ").append(mVideoHaveSkiped).append(" mPlayerController.mSkipVideoData = ").append(mPlayerController.mSkipVideoData);
                mPlayerController.mSkipVideoData = false;
                needFlush = true;
                long mSkipFirstFrameTimestamp = mPlayerController.getSkipFirstFrameTimestamp();
                new StringBuilder(" seekVideoTo =  ").append(Log.getStackTraceString(new Throwable()));
                if (mAudioHaveSkiped) {
                    mAudioHaveSkiped = false;
                } else {
                    mVideoHaveSkiped = true;
                }

                if (mPlayerController.isReverse()) {
                    beginReversePlay();
                }
                mPlayerController.mCurrentSeekStartTime = mSkipFirstFrameTimestamp;
                new StringBuilder(" seekVideoTo seekto pre ").append(mVideoExtractor.getSampleTime()).append(" time ").append(mSkipFirstFrameTimestamp);
                mVideoExtractor.seekTo(mSkipFirstFrameTimestamp, 0);
                new StringBuilder(" seekVideoTo seekto end ").append(mVideoExtractor.getSampleTime());
                mVideoLastTimestamp = 0;
                mNeedRenderVideoFrame.clear();
            }
        }

        if (needFlush) {
            if (drop) {
                mVideoDecoder.flushMediaCodec();
            } else {
                mPlayerController.waitCodecFlushMessage();
            }
            mGlRendler.recycleTextures();
            isPreSeek.compareAndSet(true, false);
            isToSeek.compareAndSet(true, false);
            new StringBuilder(" after seekVideoTo mVideoExtractor.getSampleTime() == ").append(mVideoExtractor.getSampleTime()).append(" skipVideoData = ").append(mPlayerController.mSkipVideoData);
            isRenderEnd = false;
        }

    }

    /**
     * Posts a seek request that only the video worker serves, then blocks on the queue until the
     * worker puts a token there. A call from the video worker thread itself would therefore block
     * it for good. If interrupted, the method returns before the seek has been served.
     */
    public void requestSeekVideoToOnly(long seek, boolean flush) {
        synchronized (mPlayerController.mSeekVideoToOnlyLock) {
            mPlayerController.isPreSeekVideoToOnly = true;
            mPlayerController.mSeekVideoToOnlyTime = seek;
            mPlayerController.mSeekVideoToOnlyFlush = flush;
        }

        try {
            mPlayerController.mSeekVideoToOnlyQueue.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Seeks only the video extractor, to the sync sample before the given µs time, under
     * mSeekLock. It records the seek start, optionally flushes the codec, clears the render queue,
     * optionally recycles textures, and resets wall-clock pacing.
     */
    private void seekVideoToOnlySyncFlushCodec(long seek, boolean reactive, boolean flush) {
        new StringBuilder("mDecoderLock seekVideoToOnlySyncFlushCodec pre... ").append(Thread.currentThread().getId());
        new StringBuilder("mDecoderLock seekVideoToOnlySyncFlushCodec run... ").append(Thread.currentThread().getId());
        new StringBuilder("mSeekLock seekVideoToOnlySyncFlushCodec pre... ").append(Thread.currentThread().getId());
        synchronized (mPlayerController.mSeekLock) {
            new StringBuilder("mSeekLock seekVideoToOnlySyncFlushCodec run... ").append(Thread.currentThread().getId());
            mPlayerController.mCurrentSeekStartTime = seek;
            mVideoExtractor.seekTo(seek, 0);
            new StringBuilder("seekVideoToOnlySyncFlushCodec mVideoExtractor.getSampleTime() ").append(mVideoExtractor.getSampleTime());
            if (flush) {
                mVideoDecoder.flushMediaCodec();
            }
            new StringBuilder("seekVideoToOnlySyncFlushCodec ").append(mNeedRenderVideoFrame.toString());
            mNeedRenderVideoFrame.clear();
            if (reactive) {
                mGlRendler.recycleTextures();
            }
            mVideoLastTimestamp = 0;
        }
        new StringBuilder("mSeekLock seekVideoToOnlySyncFlushCodec end... ").append(Thread.currentThread().getId());
        new StringBuilder("mDecoderLock seekVideoToOnlySyncFlushCodec end... ").append(Thread.currentThread().getId());
    }

    /**
     * Completes or starts the seek handshake, resets reverse state, moves the audio extractor to
     * the sync sample before the skip start and flushes the decoder, all under mSeekLock; video is
     * notified afterwards so it does not keep waiting on audio.
     */
    private void seekAudioTo() {
        new StringBuilder(" seekAudioTo =  ").append(Log.getStackTraceString(new Throwable()));
        new StringBuilder("mSeekLock seekAudioTo pre... ").append(Thread.currentThread().getId());
        synchronized (mPlayerController.mSeekLock) {
            new StringBuilder(" seekAudioTo mAudioHaveSkiped= ").append(mAudioHaveSkiped).append(" mVideoHaveSkiped = ").append(mVideoHaveSkiped);

            if (mVideoHaveSkiped) {
                mVideoHaveSkiped = false;
            } else {
                mAudioHaveSkiped = true;
            }

            if (mPlayerController.isReverse()) {
                beginReversePlay();
            }

            mAudioExtractor.seekTo(mPlayerController.getSkipFirstFrameTimestamp(), 0);
            mAudioDecoder.flushMediaCodec();
        }
        mPlayerController.playVideoNotify();
    }

    /**
     * The fields are set to null so the next processAudio or processWAVAudio builds fresh objects.
     * AudioTrack.stop throws IllegalStateException on a track that was not initialised, and that
     * is caught so release still runs.
     */
    private void releaseAudioResurce() {
        if (mAudioExtractor != null) {
            mAudioExtractor.release();
            mAudioExtractor = null;
        }

        if (mAudioDecoder != null) {
            mAudioDecoder.stop();
            mAudioDecoder = null;
        }

        if (mAudioTrack != null) {
            try {
                mAudioTrack.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mAudioTrack.release();
            mAudioTrack = null;
        }
    }

    private void releaseVideoResource() {
        if (mVideoExtractor != null) {
            isLoop = false;
            mVideoExtractor.release();
            mVideoExtractor = null;
        }

        if (mVideoDecoder != null) {
            mVideoDecoder.stop();
            mVideoDecoder = null;
        }
    }

    /**
     * mOuterTriggerStop ends every worker loop. A background thread wakes paused workers, notifies
     * the controller, and interrupts and joins each worker before detaching the effects callback
     * and releasing the mixer. super.onStop runs right away, before the workers have ended, so the
     * caller is never blocked by the joins.
     */
    @Override
    protected void onStop() {
        new StringBuilder(" onStop = ").append(Log.getStackTraceString(new Throwable()));

        new Thread(new Runnable() {
            @Override
            public void run() {
                mPlayerController.mOuterTriggerStop = true;
                try {
                    if (mPlayerController.mAudioPauseing || mPlayerController.mVideoPauseing) {
                        synchronized (mPlayerController.mVideoPauseLock) {
                            mPlayerController.mVideoPauseLock.notifyAll();
                        }
                        synchronized (mPlayerController.mAudioPauseLock) {
                            mPlayerController.mAudioPauseLock.notifyAll();
                        }
                    }
                } catch (Exception e) {

                }

                try {
                    mPlayerController.notifyAllMedia();
                } catch (Exception e) {

                }
                if (mVideoProcessThread != null && !mVideoProcessThread.isInterrupted()) {
                    mVideoProcessThread.interrupt();
                    try {
                        mVideoProcessThread.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                if (mAudioProcessThread != null && !mAudioProcessThread.isInterrupted()) {
                    mAudioProcessThread.interrupt();
                    try {
                        mAudioProcessThread.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                if (mMediaEditHelper != null) {
                    mMediaEditHelper.removeOnSoundEffectsChangedCallback(mSoundEffectChangedCallback);
                }
                mAudioFileMixer.release();
            }
        }, "Mp4InputProcessor_onStop").start();

        super.onStop();
    }

    /**
     * Never waits during a drag; any other value, including -1, is passed to the controller's
     * playVideoWait unchanged.
     */
    private void videoWaiting(long wt) {
        if (mPlayerController.isDragging()) {
            return;
        }

        if (wt == -1) {
            mPlayerController.playVideoWait(-1);
        } else {
            mPlayerController.playVideoWait(wt);
        }
    }

    /**
     * Called by the decoders through Frame.Dropping and directly by the WAV worker. It never drops
     * in modes with bit value 4 set, and it never drops video. For audio it adds the timestamp
     * delta to mAudioPlayDuration, clears a completed handshake, and wakes video when video's sum
     * is behind. It returns true while audio has seeked and video has not. Example: audio stamps
     * 0, then 23,000,000, add 23,000,000.
     */
    @Override
    public boolean shouldDropFrame(Frame frame, boolean isVideo) {
        if ((mPlayerController.mPlayMode & 4) == 4) {
            return false;
        }

        if (!isVideo && frame.isAudio()) {
            long durationDiff = frame.timeStamp() - mAudioLastFramePts;
            mAudioPlayDuration += durationDiff;
            new StringBuilder("Audio frame.timeStamp() = ").append(frame.timeStamp());
            mAudioLastFramePts = frame.timeStamp();
            new StringBuilder(" mVideoPlayDuration = ").append(mVideoPlayDuration).append(" mAudioHaveSkiped= ").append(mAudioHaveSkiped).append(" mVideoHaveSkiped = ").append(mVideoHaveSkiped);
            synchronized (mPlayerController.mSeekLock) {
                if (mVideoHaveSkiped && mAudioHaveSkiped) {
                    mVideoHaveSkiped = false;
                    mAudioHaveSkiped = false;
                }
            }

            new StringBuilder(" audioFrameDuration = ").append(durationDiff).append(" mAudioPlayDuration = ").append(mAudioPlayDuration);

            if (!mVideoHaveSkiped && mVideoPlayDuration < mAudioPlayDuration) {
                mPlayerController.playVideoNotify();
            }

            if (mAudioHaveSkiped) {
                mPlayerController.playVideoNotify();
                return true;
            }
        }
        return false;
    }

    /**
     * True between a repeat jump and the first remapped frame after it, so onFilterFrame does not
     * reset its repeat data when the restarted frames land back at the repeat start.
     */
    private boolean mJustRepeatData = false;

    /**
     * Decides per video frame whether to let it through, pacing it first where needed. It returns
     * false while cached textures are skipped, outside the controller's window, while audio has
     * seeked and video has not, and at a reverse loop restart; a drag lets every frame through
     * without pacing.
     */
    public boolean playVideoSync(Frame paramFrame) {
        new StringBuilder(" frame.timeStamp() ").append(paramFrame.timeStamp()).append(" mPlayerController.getSkipFirstFrameTimestamp() ").append(mPlayerController.getSkipFirstFrameTimestamp() * 1000L);
        if (mPlayerController.mSkipAllCacheTexture) {
            return false;
        }

        if (mPlayerController.isDragging()) {
            return true;
        }

        if (mPlayerController.isShouldDropFrame(paramFrame.timeStamp() / 1000, true)) {
            return false;
        }

        if (mAudioHaveSkiped) {
            return false;
        }

        // Progress is reported in µs (frame units divided by 1000, duration times 1000). A frame
        // at exactly the duration is not reported, and playFinish reports the end instead.
        if (mInfoListener != null && paramFrame.timeStamp() / 1000 != mInfoParser.getDurations() * 1000) {
            mInfoListener.onProgress(paramFrame.timeStamp() / 1000, mInfoParser.getDurations() * 1000);
        }

        // Reverse play position is the final frame time minus the frame's timestamp. When it
        // reaches the reverse start, a looping stream requests the rewind and rejects this frame;
        // otherwise the renderer is marked finished.
        if (mPlayerController.isReverse()) {
            long mCurrentVideoPlayTime = (mPlayerController.mVideoFinalFrameTime - paramFrame.timeStamp()) / 1000;
            new StringBuilder("playVideoSync dbg mCurrentGopKeyFrameTime ").append(mCurrentGopKeyFrameTime).append(" mVideoSampleTime ").append(mCurrentVideoPlayTime).append(" mLastKeyFrameTime ").append(mLastKeyFrameTime).append(" isLoop ").append(isLoop).append(" isRenderEnd ").append(isRenderEnd);

            if (mCurrentVideoPlayTime <= mPlayerController.getReversePlayStartTime()) {
                if (isLoop) {
                    isToSeek.compareAndSet(false, true);
                    new StringBuilder("isReverse isToSeek ").append(isToSeek);
                    return false;
                } else {
                    isRenderEnd = true;
                }
            }
        } else {
            new StringBuilder("frame.timeStamp() ").append(paramFrame.timeStamp()).append(" mPlayerController.isRepeat() ").append(mPlayerController.isRepeat()).append(" mPlayerController.mLastRenderFrameTime ").append(mPlayerController.mLastRenderFrameTime).append("  mPlayerController.mLastRepeatRenderFrameTime ").append(mPlayerController.mLastRepeatRenderFrameTime).append(" thread ").append(Thread.currentThread().getId());
            // Reaching the last frame (the repeat variant in repeat mode) either lets a pending
            // rewind proceed through isToSeek or marks the renderer finished.
            if ((mPlayerController.mLastRepeatRenderFrameTime == paramFrame.timeStamp() && mPlayerController.isRepeat())
                || (mPlayerController.mLastRenderFrameTime == paramFrame.timeStamp() && !mPlayerController.isRepeat())) {
                if (isPreSeek.get()) {
                    isToSeek.compareAndSet(false, true);
                } else {
                    isRenderEnd = true;
                }
            }
        }

        // Modes with bit value 4 set skip pause waits and all pacing.
        if ((mPlayerController.mPlayMode & 4) == 4) {
            return true;
        }
        new StringBuilder("Video frame.timeStamp() ").append(paramFrame.timeStamp()).append(" mPlayerController.isDragging() ").append(mPlayerController.isDragging());
        if (mPlayerController.mVideoPauseing && !mPlayerController.isDragging()) {
            new StringBuilder(" mPlayerController.mVideoPauseing = ").append(mPlayerController.mVideoPauseing);
            new StringBuilder("mVideoPauseLock playVideoSync pre... ").append(Thread.currentThread().getId());
            synchronized (mPlayerController.mVideoPauseLock) {
                new StringBuilder("mVideoPauseLock playVideoSync run... ").append(Thread.currentThread().getId());
                try {

                    mPlayerController.mVideoPauseLock.wait();
                } catch (Exception e) {
                }
            }
            new StringBuilder("mVideoPauseLock playVideoSync end... ").append(Thread.currentThread().getId());
        }

        long frameTsDuration = paramFrame.timeStamp() - mVideoLastFramePts;
        mVideoPlayDuration += frameTsDuration;
        new StringBuilder(" Video  mVideoPlayDuration = ").append(mVideoPlayDuration).append(" mAudioPlayDuration ").append(mAudioPlayDuration).append(" mAudioHaveSkiped= ").append(mAudioHaveSkiped).append(" mVideoHaveSkiped = ").append(mVideoHaveSkiped);
        // Audio-master pacing starts once audio has produced any duration. A frame passes at once
        // when audio has seeked and video has not, or when video's sum is not ahead of audio's and
        // it is not the backward first step after video's own seek. Otherwise it waits in
        // videoWaiting(-1) until audio's shouldDropFrame calls playVideoNotify.
        if (0 != mAudioPlayDuration && 1 == mPlayerController.mSyncMaster) {
            if ((mAudioHaveSkiped && !mVideoHaveSkiped) || (!(mVideoPlayDuration > mAudioPlayDuration) && !(mVideoHaveSkiped && frameTsDuration < 0))) {
                new StringBuilder("dbg isVideo timeStamp ").append(paramFrame.timeStamp());
                mVideoLastTimestamp = SystemClock.elapsedRealtimeNanos();
                mVideoLastFramePts = paramFrame.timeStamp();
                return true;
            } else {
                long wt = 0;
                new StringBuilder(" frame.timeStamp() = ").append(paramFrame.timeStamp()).append(" mVideoLastFramePts = ").append(mVideoLastFramePts);
                long begin = System.currentTimeMillis();
                wt = -1;
                new StringBuilder("dbg wait Waiting wait Time mVideoPlayDuration = ").append(mVideoPlayDuration).append(" mAudioPlayDuration ＝ ").append(mAudioPlayDuration).append(" frameDuration = ").append(frameTsDuration);
                videoWaiting(wt);
                new StringBuilder("dbg wait waste WaitTime = ").append((System.currentTimeMillis() - begin));

                new StringBuilder("dbg isVideo timeStamp ").append(paramFrame.timeStamp());
                mVideoLastTimestamp = SystemClock.elapsedRealtimeNanos();
                mVideoLastFramePts = paramFrame.timeStamp();
                return true;
            }
        }

        // Wall-clock pacing is used when video is the master or audio has produced nothing yet.
        // The first frame after a reset only sets the baseline.
        if (mVideoLastTimestamp == 0) {
            mVideoLastTimestamp = SystemClock.elapsedRealtimeNanos();
            mVideoLastFramePts = paramFrame.timeStamp();
            return true;
        }

        // Frame timestamps are µs times 1000, i.e. nanoseconds, so they compare directly with
        // elapsedRealtimeNanos. Example: a 33,333,000 delta with 10,000,000 elapsed waits
        // 23,333,000; a late frame does not wait.
        long wt = frameTsDuration - (SystemClock.elapsedRealtimeNanos() - mVideoLastTimestamp);
        if (wt > 0) {
            videoWaiting(wt);
        }

        mVideoLastTimestamp = SystemClock.elapsedRealtimeNanos();
        mVideoLastFramePts = paramFrame.timeStamp();

        return true;
    }


    /**
     * Builds an AudioTrack from a decoded format. It returns -1 for an encoding other than 8-bit,
     * 16-bit or float PCM, for no usable channel count, for more than 8 channels, or for a channel
     * count that disagrees with the mask. It returns the minimum buffer size after creating and
     * starting the track, and 0 if creation throws.
     */
    public int initAudioTrack(MediaFormat format) {
        int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        int encoding = MediaFormatHelper.getInteger(format, "pcm-encoding", AudioFormat.ENCODING_PCM_16BIT);
        int channels = MediaFormatHelper.getInteger(format, MediaFormat.KEY_CHANNEL_COUNT);
        // The variable named channelCount holds KEY_CHANNEL_MASK (0 when absent), and
        // channelCount2 is the number of bits set in it. Example: a mask with the front-left and
        // front-right bits gives 2, which replaces a missing channel count.
        int channelCount = MediaFormatHelper.getInteger(format, MediaFormat.KEY_CHANNEL_MASK, 0);
        boolean hasChannelMask = false;
        int channelMask = AudioFormat.CHANNEL_OUT_MONO;
        int channelCount2 = Integer.bitCount(channelCount);
        if (channelCount != 0 && channelCount != AudioFormat.CHANNEL_OUT_DEFAULT) {
            hasChannelMask = true;
        }
        if (encoding != AudioFormat.ENCODING_PCM_16BIT && encoding != AudioFormat.ENCODING_PCM_8BIT && encoding != AudioFormat.ENCODING_PCM_FLOAT) {
            return -1;
        }
        if (channels <= 0) {
            if (!hasChannelMask) {
                return -1;
            } else {
                channels = channelCount2;
            }
        }
        if (channels > 8) {
            return -1;
        }
        if (hasChannelMask && channels != channelCount2) {
            new StringBuilder("createInstance: channels not sure. ").append(channels).append(" or ").append(channelCount2);
            return -1;
        }

        // Maps a channel count to an output mask. Example: 6 channels use CHANNEL_OUT_5POINT1, and
        // a count of 1 falls to the mono default.
        switch (channels) {
            case 2:
                channelMask = AudioFormat.CHANNEL_OUT_STEREO;
                break;
            case 3:
                // Three channels use front left, front right and front center.
                channelMask = AudioFormat.CHANNEL_OUT_STEREO | AudioFormat.CHANNEL_OUT_FRONT_CENTER;
                break;
            case 4:
                channelMask = AudioFormat.CHANNEL_OUT_QUAD;
                break;
            case 5:
                channelMask = AudioFormat.CHANNEL_OUT_QUAD | AudioFormat.CHANNEL_OUT_FRONT_CENTER;
                break;
            case 6:
                channelMask = AudioFormat.CHANNEL_OUT_5POINT1;
                break;
            case 7:
                channelMask = AudioFormat.CHANNEL_OUT_5POINT1 | AudioFormat.CHANNEL_OUT_BACK_CENTER;
                break;
            default:
                channelMask = AudioFormat.CHANNEL_OUT_MONO;
                break;
        }
        try {
            int minReCache = AudioTrack.getMinBufferSize(sampleRate, channelMask, encoding);
            mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelMask, encoding, minReCache, AudioTrack.MODE_STREAM);
            mAudioTrack.play();
            return minReCache;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Builds a 44.1 kHz mono 16-bit streaming track regardless of the format passed in, and logs
     * any creation failure.
     */
    public void initAudioTrack11(MediaFormat format) {
        try {
            int minReCache = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
            mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, minReCache, AudioTrack.MODE_STREAM);
            mAudioTrack.play();
        } catch (Exception e) {
            LogHelper.d("initError ", "init mAudioTrack error " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the mixer from the helper's current effect list: the mixer is released first and
     * each effect is added again at its start time times 1,000,000.
     */
    private void updateSoundEffects() {
        if (mMediaEditHelper != null) {
            mAudioFileMixer.release();
            ArrayList<SoundEffectSec> effects = mMediaEditHelper.getSoundEffectSecs();
            for (SoundEffectSec effect : effects) {
                mAudioFileMixer.addFile(effect.wavLocalPath, 1000000L * effect.startTsMs);
            }
        }
    }

    /**
     * mCurRepeatCount counts the repeats done, and -2 marks a drag past the repeat start.
     * mRepeatDuration is the length of one repeated pass. mBeforeEndTime is the last unshifted
     * timestamp before a jump.
     */
    private int mCurRepeatCount = 0;
    private long mRepeatDuration;
    private long mBeforeEndTime;

    /**
     * Remaps video timestamps (µs) for the repeat effect. Example: window 2000 to 3000 ms with two
     * repeats. A frame at 3,000,000 sets mBeforeEndTime; the frame at 3,033,000 requests a seek to
     * 2,000,000, sets the duration to 1,000,000 and returns -1. Frames of the first repeat are
     * shifted by 1,000,000 and those of the second by 2,000,000.
     */
    public long onFilterFrame(long paramLong) {
        // After a drag past the repeat start, timestamps at or after mRealRepeatStartTime pass
        // unchanged; the first earlier timestamp brings the counter back to 0.
        if (mCurRepeatCount == -2) {
            if (mPlayerController.mRealRepeatStartTime <= paramLong) {
                return paramLong;
            } else {
                mCurRepeatCount = 0;
            }
        }

        //last one begin
        if (mPlayerController.mRealRepeatStartTime >= paramLong && mCurRepeatCount == mPlayerController.mRepeatCount) {
            // After the last repeat, a timestamp back at or before the real repeat start (other
            // than one just after a jump) resets the repeat state, so the next loop repeats again
            // from the beginning.
            if (!mJustRepeatData) {
                resetRepeatData();
            }
        }

        long repeatEnd = mPlayerController.getEffectPlayEndTime() * 1000L;
        long repatStart = mPlayerController.getEffectPlayStartTime() * 1000L;
        new StringBuilder("onFilterFrame repeatEndTime ").append(repeatEnd).append(" repaetStartTime ").append(repatStart).append("  pts ").append(paramLong).append(" mRealRepeatStartTime ").append(mPlayerController.mRealRepeatStartTime);
        // Effect times are milliseconds and are multiplied by 1000 to compare with µs timestamps.
        // The seek request blocks this thread until the video worker has served it.
        if ((paramLong > repeatEnd) && mCurRepeatCount < mPlayerController.mRepeatCount) {
            //seek
            requestSeekVideoToOnly(repatStart, true);
            mRepeatDuration = (mBeforeEndTime - repatStart);
            mJustRepeatData = true;
            mCurRepeatCount++;
            new StringBuilder("onFilterFrame mCurRepeatCount ").append(mCurRepeatCount).append("  mRealRepeatStartTime ").append(mPlayerController.mRealRepeatStartTime).append("  mRepeatDuration ").append(mRepeatDuration);
            return -1;
        } else {
            // Timestamps from the effect start on are shifted by one pass length per repeat done;
            // before any repeat, or before the start, they are kept unchanged and recorded as
            // mBeforeEndTime.
            if (mRepeatDuration != 0 && paramLong >= repatStart) {
                paramLong += mRepeatDuration * mCurRepeatCount;
                mJustRepeatData = false;
            } else {
                mBeforeEndTime = paramLong;
            }
        }
        new StringBuilder("onFilterFrame final pts ").append(paramLong).append(" mBeforeEndTime = ").append(mBeforeEndTime);
        return paramLong;
    }

    /**
     * Clearing mRealRepeatStartTime also ends the pass-through rule used after a drag.
     */
    private void resetRepeatData() {
        mRepeatDuration = 0;
        mPlayerController.mRealRepeatStartTime = 0;
        mCurRepeatCount = 0;
        mJustRepeatData = false;
    }

    /**
     * mTheta is the µs taken away from each frame gap outside the slowed second; mOneGopTheta is
     * one frame duration, added to each gap inside it.
     */
    private long mTheta;
    private long mThetaCount = 0;
    private long mOneGopTheta;

    /**
     * Remaps a sample time so the one second starting at inPointUs (milliseconds, scaled to µs)
     * plays at double frame spacing, while the rest of the clip is squeezed by mTheta per frame.
     * An input of 0 restarts the chain, and negative results are clamped to 0.
     */
    public long toSpeedVideo(long presentationTimeUs, long inPointUs, long length, long startTrimTime) {
        long frameRate = 15;
        long D_value = presentationTimeUs - mLastPts;
        // The frame rate is taken from the gap to the previous input; gaps outside 1 to 199,999 µs
        // fall back to 15 fps. Example: a 33,333 µs gap gives 30.
        if (D_value > 0 && D_value < 200000) {
            frameRate = 1000000 / D_value;
        }

        // Per-frame time taken away outside the slowed second. Example: length 10000 ms, no trim,
        // 30 fps gives (9000 * 30) / 1000 = 270 frames, so mTheta = 1000000 / 270 = 3703 us. If
        // length - 1000 - startTrimTime times frameRate is under 1000, the divisor is 0 and the
        // squeeze falls back to 1 us.
        long squeezeFrames = ((length - 1000 - startTrimTime) * frameRate) / 1000;
        mTheta = squeezeFrames != 0 ? 1000000 / squeezeFrames : 1;

        if (mTheta <= 0) {
            mTheta = 1;
        }

        // At 30 fps this is 33,333 µs.
        mOneGopTheta = 1000000 / frameRate;

        long startTime = inPointUs * 1000;
        long endTime = (inPointUs + 1000) * 1000;
        new StringBuilder(" toSpeedVideo presentationTimeUs = ").append(presentationTimeUs).append(" mLastAdjustPts = ").append(mLastAdjustPts).append("  mLastPts = ").append(mLastPts);
        long newPresentationTimeUs;
        if (presentationTimeUs != 0) {
            new StringBuilder("toSpeedVideo D_value::").append(D_value).append("---mTheta::").append(mTheta).append(" mOneGopTheta = ").append(mOneGopTheta).append(" startTime = ").append(startTime).append(" endTime = ").append(endTime);
            // Inside the slowed second each output gap is the input gap plus one frame duration.
            // Example at 30 fps: 33,333 + 33,333 = 66,666 µs.
            if (presentationTimeUs >= startTime && presentationTimeUs <= endTime) {
                newPresentationTimeUs = (D_value + mOneGopTheta) + mLastAdjustPts;
            } else if (presentationTimeUs < startTime) {
                // Outside the slowed second each output gap shrinks by mTheta but never goes below
                // 1000 µs. Example: 33,333 − 3703 = 29,630 µs.
                if ((D_value - mTheta) <= 0) {
                    newPresentationTimeUs = 1000 + mLastAdjustPts;
                } else {
                    newPresentationTimeUs = mLastAdjustPts + (D_value - mTheta);
                }
            } else if (presentationTimeUs <= endTime) {
                newPresentationTimeUs = presentationTimeUs;
            } else if ((D_value - mTheta) <= 0) {
                newPresentationTimeUs = 1000 + mLastAdjustPts;
            } else {
                newPresentationTimeUs = mLastAdjustPts + (D_value - mTheta);
            }
            new StringBuilder("toSpeedVideo presentationTimeUs::").append(presentationTimeUs).append("------newpresentationTimeUs::").append(newPresentationTimeUs);
            mLastAdjustPts = newPresentationTimeUs;
        } else {
            mLastAdjustPts = presentationTimeUs;
            newPresentationTimeUs = presentationTimeUs;
        }
        mLastPts = presentationTimeUs;
        return newPresentationTimeUs > 0 ? newPresentationTimeUs : 0;
    }

    /**
     * Clears pending rewind state so an explicit seek is not mixed up with an end-of-range rewind
     * that was already in progress.
     */
    public void resetData() {
        isPreSeek.compareAndSet(true, false);
        isToSeek.compareAndSet(true, false);
    }

    /**
     * isPreSeek is set by the video worker when a looping stream hits its end; isToSeek is set by
     * playVideoSync once the last frame has been shown. Together they let the video worker raise
     * its skip flag, and both are cleared after every video seek.
     */
    private AtomicBoolean isPreSeek = new AtomicBoolean();
    private AtomicBoolean isToSeek = new AtomicBoolean();
}
