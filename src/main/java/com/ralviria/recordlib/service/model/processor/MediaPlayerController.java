/*
 * Holds shared playback state for a media pipeline: play-mode flags, seek and skip timestamps,
 * effect and reverse time windows, and locks that let a video-side caller and an audio-side caller
 * take turns. playVideoWait and playAudioWait both block on one private monitor, and each wakes
 * the other side before it waits, so control passes back and forth. A second monitor pauses a
 * caller during a codec flush: waitCodecFlushMessage sets mSkipAllCacheTexture, which makes
 * playVideoWait return at once, and notifyCodecFlushMessage clears it. Most fields are public and
 * are written directly by callers.
 */
package com.ralviria.recordlib.service.model.processor;

import java.util.concurrent.SynchronousQueue;

public class MediaPlayerController {
    public final int VIDEO_PLAY_REVERSE_FORWARD = 3;

    public final int SYNC_AUDIO_MASTER = 1;
    public final int SYNC_SYSTEM_MASTER = 2;
    /**
     * True only while a caller is blocked inside playVideoWait; it is read under mPlayerAudioLock
     * so that notify is sent only when someone is waiting.
     */
    volatile boolean mVideoIsWait;
    public volatile boolean mSkipVideoData = false;
    public volatile boolean mSkipAudioData = false;
    public final Object mVideoPauseLock = new Object();
    public final Object mAudioPauseLock = new Object();
    public volatile boolean mAudioPauseing = false;
    public volatile boolean mVideoPauseing = false;
    public volatile boolean isPreSeekVideoToOnly;
    public boolean mOnceSeek = false;
    public volatile boolean mOuterTriggerStop = false;
public volatile boolean mSkipAllCacheTexture;
    // bit flags: VIDEO_PLAY_FORWARD, VIDEO_PLAY_REVERSE, ...
    public int mVideoPlayMode = VIDEO_PLAY_FORWARD;
    public static final int VIDEO_PLAY_FORWARD = 1;
    public static final int VIDEO_PLAY_REVERSE = 1 << 1;
    public static final int VIDEO_PLAY_DRAGGING = 1 << 2;
    public static final int VIDEO_PLAY_MOTION = 1 << 3;
    public static final int VIDEO_PLAY_REPEAT = 1 << 4;
    /**
     * Most mode values include bit 1 << 2 (4), and SCAN_MEDIA_MODE equals VIDEO_PLAY_DRAGGING, so
     * modes are compared with == rather than masked; for example, GENERATE_SHORTCUT_MODE is 8 | 4
     * = 12.
     */
    public static final int SCAN_MEDIA_MODE = 1 << 2;
    public static final int PLAY_VIDEO_MODE = 1 << 1;
    public static final int GENERATE_MP4_MODE = 1 << 4 | 1 << 2;
    public static final int CUT_MP4_AND_GENERATE_MODE = 1 << 5 | 1 << 2;
    public static final int GENERATE_NEW_MP4_MODE = 1 << 6 | 1 << 2;
    public static final int GRAG_CHOSSE_SCREEN_SHOTS = 1 << 6;
    public static final int GENERATE_SHORTCUT_MODE = 1 << 3 | 1 << 2;
    public static final int GENERATE_SHORTCUT_PLAY_MOVE = 1 << 7 | 1 << 2;
    /**
     * Static and non-final, so a write here changes the value for every instance.
     */
    public static long FrameDuration_BGM = 1000000000L;
    public static long FrameDuration_COVER = 1000000000L;
    public static long FrameDuration_Cut = 3000000000L;
    public boolean IsDragging = false;
    public long mCurrentSeekStartTime = 0;
    public volatile long mReversePlayCount = 1;
    public int mRepeatCount = 2;
    public long mRealRepeatStartTime;
    public boolean mSeekVideoToOnlyFlush;
    public long mSeekVideoToOnlyTime;
    private final Object mPlayerAudioLock = new Object();


    /**
     * Replaces the whole mode. isReverse tests a bit, but the other checks test equality: REVERSE
     * | REPEAT (2 | 16 = 18) makes isReverse true but isRepeat false.
     */
    public void setVideoPlaMode(int playMode) {
        mVideoPlayMode = playMode;
    }

    public boolean isReverse() {
        return (mVideoPlayMode & VIDEO_PLAY_REVERSE) == VIDEO_PLAY_REVERSE;
    }

    public boolean isDragging() {
        return mVideoPlayMode == VIDEO_PLAY_DRAGGING;
    }

    public boolean isEffect() {
        return mVideoPlayMode == VIDEO_PLAY_MOTION || mVideoPlayMode == VIDEO_PLAY_REPEAT;
    }

    public boolean isRepeat() {
        return mVideoPlayMode == VIDEO_PLAY_REPEAT;
    }

    public boolean isMotion() {
        return mVideoPlayMode == VIDEO_PLAY_MOTION;
    }


    public void playVideoNotify() {
        synchronized (mPlayerAudioLock) {
            if (mVideoIsWait) {
                mPlayerAudioLock.notify();
            }
        }
    }

    public boolean isVideoWait() {
        synchronized (mPlayerAudioLock) {
            return mVideoIsWait;
        }
    }

    /**
     * Wakes every waiter on the shared monitor, both the video side and the audio side.
     */
    public  void notifyAllMedia() {
        if (null != mPlayerAudioLock) {
            synchronized (mPlayerAudioLock) {
                mPlayerAudioLock.notifyAll();
            }
        }
    }

    /**
     * If nsecs is -1, this waits until notified. Otherwise nsecs is split into milliseconds and
     * leftover nanoseconds, so 2,500,000 becomes wait(2, 500000). It returns at once if a stop was
     * requested or a codec flush is running.
     */
    public void playVideoWait(long nsecs) {
        synchronized (mPlayerAudioLock) {
            if (mOuterTriggerStop) {
                return;
            }
            if(mSkipAllCacheTexture){
                return;
            }

            try {
                // Wakes the audio side before this side blocks; the monitor is reentrant, so the
                // nested synchronized is allowed.
                playAudioNotify();
                mVideoIsWait = true;
                if (nsecs == -1) {
                    mPlayerAudioLock.wait();
                } else {
                    mPlayerAudioLock.wait(nsecs / 1000000, (int) (nsecs % 1000000));
                }
                mVideoIsWait = false;
            } catch (InterruptedException e) {
                mVideoIsWait = false;
            }
        }
    }

    public boolean getVideoWaitState() {
        synchronized (mPlayerAudioLock) {
            return mVideoIsWait;
        }
    }

    private volatile boolean isAudioWaiting = false;

    public boolean isAudioWaiting() {
        synchronized (mPlayerAudioLock) {
            return isAudioWaiting;
        }
    }

    /**
     * Wakes the video side, then waits with no timeout, so only a notify or notifyAll on the
     * shared monitor releases it.
     */
    public void playAudioWait() {
        synchronized (mPlayerAudioLock) {
            if (mOuterTriggerStop) {
                return;
            }
            playVideoNotify();
            try {
                isAudioWaiting = true;
                mPlayerAudioLock.wait();
                isAudioWaiting = false;
            } catch (InterruptedException e) {
                isAudioWaiting = false;
                e.printStackTrace();
            }

        }
    }

    public void playAudioNotify() {
        synchronized (mPlayerAudioLock) {
            // Skips notify when no audio caller is waiting, so a video-side waiter cannot be woken
            // by mistake.
            if (!this.isAudioWaiting()) {
                return;
            }
            mPlayerAudioLock.notify();
        }
    }

    public long mFrameDuration;

    /**
     * Defaults equal Integer.MAX_VALUE and stay in place until setReversePlayTime or
     * setEffectPlayTime is called.
     */
    private long mReversePlayStartTime = 0x7fffffff;
    private long mReversePlayEndTime = 0x7fffffff;
    private long mEffectPlayStartTime = 0x7FFFFFFF;
    private long mEffectPlayEndTime = 0x7FFFFFFF;
    public long mVideoFinalFrameTime = 0;

    private String mScreenSnapPath;
    public int mSyncMaster = SYNC_AUDIO_MASTER;
    public int mPlayMode = PLAY_VIDEO_MODE;

    public void setReversePlayTime(long start, long end) {
        mReversePlayStartTime = start;
        mReversePlayEndTime = end;
    }

    public void setEffectPlayTime(long start, long end) {
        mEffectPlayStartTime = start;
        mEffectPlayEndTime = end;
    }

    public long getEffectPlayEndTime() {
        return mEffectPlayEndTime;
    }

    public long getEffectPlayStartTime() {
        return mEffectPlayStartTime;
    }

    public long getReversePlayStartTime() {
        return mReversePlayStartTime;
    }

    public long getReversePlayEndTime() {
        return mReversePlayEndTime;
    }

    public String getScreenSnapPathDir() {

        return mScreenSnapPath;

    }

    public void setScreenSnapPathDir(String path) {
        mScreenSnapPath = path;
    }

    public long getFrameDuration() {
        return mFrameDuration;
    }

    public void setFrameDuration(long value) {
        mFrameDuration = value;
    }

    protected long mVideoFirstFrameTimestamp = -1;
    protected long mSkipFirstFrameTimestamp = 0;
    protected long mSkipEndFrameTimestamp = 0x7fffffff;

    public long getSkipFirstFrameTimestamp() {
        return mSkipFirstFrameTimestamp;
    }

    public void setSkipFirstFrameTimestamp(long value) {
        this.mSkipFirstFrameTimestamp = value;
    }

    public long getSkipEndFrameTimestamp() {
        return mSkipEndFrameTimestamp;
    }

    public void setSkipEndFrameTimestamp(long value) {
        this.mSkipEndFrameTimestamp = value;
    }

    /**
     * Only video frames can be dropped, and only when not dragging and not reversing. With
     * mCurrentSeekStartTime 5,000,000, a frame at 4,960,000 is dropped and one at 5,000,000 is
     * kept; audio frames always return false.
     */
    public boolean isShouldDropFrame(long presentationTimeUs, boolean isVideo) {
        boolean draged = false;
        boolean seekPreIDR = false;
        draged = isDragging();
        if (draged || isReverse()) {

        } else {
            if (isVideo) {
                // drop video frames decoded before the seek target
                seekPreIDR = (presentationTimeUs < mCurrentSeekStartTime);
            }
        }

        return seekPreIDR;
    }

    long mLastTakenTimeStamp = -1;
    public long mLastRenderFrameTime = -1;
    public long mLastRepeatRenderFrameTime = -1;
    int mFrameCount = 0;

    /**
     * Outside GENERATE_SHORTCUT_MODE every frame is taken. In that mode the first frame is taken,
     * and after that a frame is taken only if it is strictly later than the last taken frame plus
     * getFrameDuration(). With duration 1,000,000 and last 0, a frame at 1,000,000 is rejected,
     * while 1,000,001 is taken and becomes the new reference.
     */
    public boolean shouldTakeSnapshot(long presentationTimeUs) {
        boolean take = true;
        if (mPlayMode == GENERATE_SHORTCUT_MODE) {
            if (mLastTakenTimeStamp == -1) {
                take = true;
                mLastTakenTimeStamp = presentationTimeUs;
            } else {
                take = presentationTimeUs > (mLastTakenTimeStamp + getFrameDuration());
                if (take) {
                    mLastTakenTimeStamp = presentationTimeUs;
                }
            }

        }
        return take;
    }

    public final Object mSeekLock = new Object();
private Object mWaitCodeFlushLock = new Object();
    /**
     * The flag is set before the video side is woken, so its next playVideoWait returns without
     * blocking. This caller then blocks until notifyCodecFlushMessage. On an exception the flag is
     * cleared and the interrupt status is set again.
     */
    public void waitCodecFlushMessage(){
        synchronized (mWaitCodeFlushLock){
            try {
                //设置不取消息
                mSkipAllCacheTexture = true;
                playVideoNotify();
                mWaitCodeFlushLock.wait();
            }catch (Exception e){
                mSkipAllCacheTexture = false;
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Clearing the flag lets playVideoWait block again. notifyAll releases every caller parked in
     * waitCodecFlushMessage.
     */
    public void notifyCodecFlushMessage(){
        synchronized (mWaitCodeFlushLock){
            //设置可以取消息
            mSkipAllCacheTexture = false;
            mWaitCodeFlushLock.notifyAll();
        }
    }

    public final Object mSeekVideoToOnlyLock = new Object();
    /**
     * A SynchronousQueue has no capacity: each put blocks until another thread takes the element.
     */
    public SynchronousQueue<Object> mSeekVideoToOnlyQueue = new SynchronousQueue<>();
}
