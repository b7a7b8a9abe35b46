/*
 * Plays a video URI through an IjkMediaPlayer inside a FrameLayout that hosts one render view, and
 * forwards player events to caller callbacks. setVideoURI releases any old player, builds a new
 * one with buffering options from the configuration, registers the listeners, attaches the kept
 * surface holder, and prepares it asynchronously. Playback starts from onPrepared or from the
 * render view's size callback, but only while targetState is PLAYING. Events that arrive before a
 * callback is installed are queued as runnables and replayed on the view's handler when
 * setCallback or setLoadingCallback is called later. Player info and native-invoke events also
 * fill a KewlPlayerVideoPlayStats record, which getPlayerInfoText reads. Native queries are
 * answered with DNS results and a chasing playback ratio.
 */
package com.cmcm.kewlplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.cm.common.util.NetTimeHelper;
import com.cm.network.dns.LiveDnsCache;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.example.widget.media.IMediaController;
import tv.danmaku.ijk.media.example.widget.media.IRenderView;
import tv.danmaku.ijk.media.example.widget.media.SurfaceRenderView;
import tv.danmaku.ijk.media.example.widget.media.TextureRenderView;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Implements MediaPlayerControl so that attachMediaController can hand this view to an
 * IMediaController. The two IjkMediaPlayer listener interfaces let setVideoURI register the view
 * itself for audio data and native-invoke events.
 */
public class KewlPlayerVideoHolder extends FrameLayout implements
        MediaController.MediaPlayerControl,
        IjkMediaPlayer.OnAudioDataOutputListener,
        IjkMediaPlayer.OnNativeInvokeListener {

    private static String logTag = "KewlPlayerVideoView";
    /* 以下正常状态下的定义 */
    private static final int STATE_IDLE = 0;
    /**
     * currentState holds the state the player has actually reached, while targetState holds the
     * state the caller asked for. Both use these constants, and only a target of STATE_PLAYING
     * makes onPrepared or a surface size report start playback.
     */
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    /**
     * Set by initPlayer and passed to IjkMediaPlayer.setInner before the native libraries are
     * loaded.
     */
    private static boolean innerMode;

    /**
     * Becomes true only after initPlayer has loaded the native libraries and set the log level.
     */
    public static boolean libraryLoaded;

    /* 错误状态下的定义参见IMediaPlayer.OnErrorListener的说明 */
    private static final int STATE_ERROR = -1;

    /**
     * 记录所有当前正在播放的View
     */
    public static ConcurrentHashMap<String, Object> managedHolders = new ConcurrentHashMap<>();

    /**
     * Application context, taken so the view does not hold an Activity; used for the audio
     * service, the data source and the video cache manager.
     */
    Context appContext;

    /**
     * When true, setVideoURI asks VideoCacheMgr for a proxy URL and plays that instead of the raw
     * URI, if one comes back.
     */
    private boolean proxyEnabled;
    /**
     * Assigned at the start of every setVideoURI, before the old player is released; isPlayingUri
     * and setLooping compare against its string form.
     */
    public Uri videoUri;
    /**
     * Reset to null in every setVideoURI, so the data source is always opened with null headers.
     */
    private Map<String, String> headers;

    /**
     * Last size reported by the render view; compared with the video size before playback is
     * allowed to start.
     */
    private int surfaceWidth;
    private int surfaceHeight;

    // 视频原始的宽度和高度
    private int videoWidth;
    private int videoHeight;

    // 宽高比分子分母
    private int videoSarNum;
    /**
     * Sample aspect ratio parts; both stay 0 until the player reports them, and setRenderView
     * forwards them only when both are positive.
     */
    private int videoSarDen;

    /**
     * Rotation from the last MEDIA_INFO_VIDEO_ROTATION_CHANGED event, reapplied to any render view
     * installed later by setRenderView.
     */
    private int videoRotation;

    /**
     * The current render view; render callbacks whose holder does not point back to this view are
     * ignored, so a replaced view cannot drive playback.
     */
    public IRenderView renderView;
    /**
     * Surface holder kept from the render callback so a player created later by setVideoURI can
     * attach to it; cleared when the surface is destroyed.
     */
    IRenderView.ISurfaceHolder surfaceHolder = null;
    /**
     * Null whenever no player exists; closeVideo nulls it at once and releases the old instance on
     * a worker thread, so later calls see no player.
     */
    IMediaPlayer mediaPlayer = null;

    /**
     * Never null after the constructor, which falls back to defaultConfiguration.
     */
    private IKewlPlayerConfiguration configuration;
    /**
     * Never null: both the constructor and setPlayerSettings fall back to
     * KewlPlayerDefaultSettings.getInstance().
     */
    private IKewlPlayerSettings settings;
    /**
     * May be null; events that arrive then are queued in pendingCallbackTasks, but only while a
     * player exists.
     */
    public IKewlPlayerCallback callback;
    /**
     * May be null; loading changes that arrive then are queued in pendingLoadingTasks whether or
     * not a player exists.
     */
    IKewlPlayerLoadingCallback loadingCallback;
    private IKewlPlayerBufferingCallback bufferingCallback;

    /**
     * Both start as STATE_IDLE and are set again to it by the constructor and by closeVideo.
     */
    private int currentState = 0;
    private int targetState = 0;

    private IMediaController mediaController;

    /**
     * FIFO of event deliveries that found callback null while a player existed. setCallback's
     * posted runnable drains it, and closeVideo clears it, because the events belonged to the
     * closed player.
     */
    ArrayList<Runnable> pendingCallbackTasks = new ArrayList<>(10);

    /**
     * FIFO of loading-state deliveries that found loadingCallback null; drained by
     * setLoadingCallback's posted runnable. closeVideo does not clear it.
     */
    ArrayList<Runnable> pendingLoadingTasks = new ArrayList<>(10);

    /**
     * Holds the callback passed to setLoadingCallback until the posted runnable installs it and
     * drains the queue.
     */
    private IKewlPlayerLoadingCallback pendingLoadingCallback;

    /**
     * Holds the callback passed to setCallback while queued events wait; release installs it
     * directly, because removing the handler posts would otherwise drop it.
     */
    private IKewlPlayerCallback pendingCallback;

    /**
     * Seek target recorded while the player is not yet in a playback state, then applied by
     * onPrepared or by the size callback. 0 means no pending seek, so a request to seek to 0 is
     * never deferred.
     */
    private int pendingSeekMs;

    /**
     * Last percentage from the buffering-update listener; zeroed before each data source is set.
     */
    private int bufferPercentage;

    /**
     * Stored on every setPlayCache call, but sent to the player only when it is 1000 ms or more.
     */
    private int playCacheMs = 0;

    /**
     * -1 means the duration has not been read yet; getDuration caches the first value it gets, and
     * setVideoURI resets it.
     */
    private int durationMs = -1;

    /**
     * Bitmap reused across getLastFrame calls and recreated only when the video size changes.
     */
    private Bitmap lastFrameBitmap;

    private IjkMediaPlayer.OnAudioDataOutputListener audioDataListener;

    /**
     * One statistics record reused for every video; setVideoURI resets it and marks a new start.
     */
    KewlPlayerVideoPlayStats playStats = new KewlPlayerVideoPlayStats();

    /**
     * Optional outside listener, notified after the render view and layout have been updated for a
     * non-zero video size.
     */
    private IMediaPlayer.OnVideoSizeChangedListener screenChangedListener;

    /**
     * Reads the size and aspect ratio back from the player rather than from the arguments, and
     * passes them to the render view's a and b methods.
     */
    IMediaPlayer.OnVideoSizeChangedListener videoSizeListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {

            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            videoSarNum = mp.getVideoSarNum();
            videoSarDen = mp.getVideoSarDen();
            // A zero width or height means the size is not known yet, so the layout and the
            // outside listener are left alone until a real size arrives.
            if (videoWidth != 0 && videoHeight != 0) {
                if (renderView != null) {
                    // Width at least equal to height counts as landscape, so a square 720x720
                    // video is landscape and 720x1280 is not.
                    renderView.setVideoLand(videoWidth >= videoHeight);
                    renderView.a(videoWidth, videoHeight);
                    renderView.b(videoSarNum, videoSarDen);
                }

                requestLayout();
                if (screenChangedListener != null) {
                    screenChangedListener.onVideoSizeChanged(mp, width, height, sarNum, sarDen);
                }
            }
        }
    };

    /**
     * Marks the player PREPARED, applies the stored play cache, reports onPrepared, runs any
     * pending seek, and starts playback if the caller already asked for it.
     */
    IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {

            currentState = STATE_PREPARED;
            // Values below 1000 ms are never sent to the player, for example a stored 500 leaves
            // the player's own cache setting unchanged.
            if (mediaPlayer instanceof IjkMediaPlayer && playCacheMs >= 1000) {
                ((IjkMediaPlayer) mediaPlayer)._setPlayCache(playCacheMs);
            }

            KewlPlayerVideoPlayStats stats = playStats;
            // Statistics are written only between markStart and the end of the run, so events from
            // a run that has already stopped leave the record untouched.
            if (!stats.isStopped() && stats.isStarted()) {
                stats.lastVideoPacketTime = SystemClock.elapsedRealtime();
            }

            // A local copy lets the null check and the call use the same callback even if the
            // field changes between them.
            IKewlPlayerCallback callback1 = callback;
            if (callback1 == null) {
                if (mediaPlayer != null) {
                    // The queued runnable reads the callback field when it runs, so it delivers to
                    // whatever callback setCallback installed by then.
                    pendingCallbackTasks.add(new Runnable() {
                        @Override
                        public void run() {
                            callback.onPrepared();
                        }});
                }
            } else {
                callback1.onPrepared();
            }

            if (mediaController != null) {
                mediaController.setEnabled(true);
            }
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();

            // The state is PREPARED at this point, so seekTo seeks at once and clears
            // pendingSeekMs.
            int seekTo = pendingSeekMs;
            if (seekTo != 0) {
                seekTo(seekTo);
            }

            if (videoWidth != 0 && videoHeight != 0) {

                if (renderView != null) {
                    renderView.a(videoWidth, videoHeight);
                    renderView.b(videoSarNum, videoSarDen);
                    // Starts only when the render view's a() returns false or the surface already
                    // matches the video size; otherwise the size callback makes the same check
                    // later and starts there.
                    if (!renderView.a()
                            || (surfaceWidth == videoWidth
                            && surfaceHeight == videoHeight)) {
                        if (targetState == STATE_PLAYING) {
                            start();
                        }
                    }
                }
            } else {
                // We don't know the video size yet, but should start anyway.
                if (targetState == STATE_PLAYING) {
                    start();
                }
            }
        }
    };
    /**
     * Saves the last frame while the finished player still holds it, stops the progress ticks, and
     * marks both states completed so a later size report does not restart playback.
     */
    private IMediaPlayer.OnCompletionListener completionListener =
            new IMediaPlayer.OnCompletionListener() {
                public void onCompletion(IMediaPlayer mp) {
                    getLastFrame();
                    stopProgressUpdates();
                    currentState = STATE_PLAYBACK_COMPLETED;
                    targetState = STATE_PLAYBACK_COMPLETED;
                    IKewlPlayerCallback callback1 = callback;
                    if (callback1 == null) {
                        if (mediaPlayer != null) {
                            pendingCallbackTasks.add(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onCompletion();
                                }});
                        }
                    } else {
                        callback1.onCompletion();
                    }
                }
            };
    /**
     * Forwards every info code to the callback first, queuing it if no callback is installed, then
     * updates state and statistics for the codes it knows. It always returns true.
     */
    private IMediaPlayer.OnInfoListener infoListener =
            new IMediaPlayer.OnInfoListener() {
                public boolean onInfo(IMediaPlayer mp, int arg1, int arg2) {

                    IKewlPlayerCallback callback1 = callback;
                    if (callback1 == null) {
                        if (mediaPlayer != null) {
                            pendingCallbackTasks.add(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onInfo(arg1, arg2);
                                }});
                        }
                    } else {
                        callback1.onInfo(arg1, arg2);
                    }

                    switch (arg1) {
                        case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                            // Readable through getIsFirstFrame; setVideoURI resets it to false
                            // before each prepare.
                            firstFrameRendered.set(true);

                            // The loading indicator is hidden through the handler 10 ms after the
                            // first frame, and the request is queued if no loading callback is
                            // installed yet.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    onPlayerLoadingShouldShow(false);
                                }
                            }, 10);

                            playStats.markRenderStart();
                            break;
                        // Stalls are counted only after rendering has started. An open buffering
                        // period is closed first, and for the first three stalls the time since
                        // render start is stored. For example, a first stall 4000 ms after render
                        // start sets firstBufferingDelay to 4000 and prepareTime to 1.
                        case IMediaPlayer.MEDIA_INFO_BUFFERING_START: {
                            KewlPlayerVideoPlayStats stats = playStats;
                            if (!stats.isStopped() && stats.isStarted() && stats.hasRenderStarted()) {
                                if (stats.bufferingStartTime > 0) {
                                    stats.markBufferingEnd();
                                }
                                if (stats.prepareTime == 0) {
                                    stats.firstBufferingDelay = SystemClock.elapsedRealtime() - stats.renderStartTime;
                                } else if (stats.prepareTime == 1) {
                                    stats.secondBufferingDelay = SystemClock.elapsedRealtime() - stats.renderStartTime;
                                } else if (stats.prepareTime == 2) {
                                    stats.thirdBufferingDelay = SystemClock.elapsedRealtime() - stats.renderStartTime;
                                }
                                stats.bufferingStartTime = SystemClock.elapsedRealtime();
                                stats.prepareTime += 1;
                            }

                            // The outside buffering callback hears about a stall only while
                            // playStats reports the video as rendering.
                            if (playStats.isVideoRendering() && bufferingCallback != null) {
                                bufferingCallback.onBufferingStart();
                            }
                            break;
                        }
                        case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                            // Closes the open buffering period in the statistics before notifying
                            // the buffering callback.
                            playStats.markBufferingEnd();

                            if (playStats.isVideoRendering() && bufferingCallback != null) {
                                bufferingCallback.onBufferingEnd();
                            }
                            break;
                        case IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED:
                            // Kept so a render view installed later by setRenderView gets the same
                            // rotation.
                            videoRotation = arg2;
                            if (renderView != null) {
                                renderView.setVideoRotation(arg2);
                            }

                            break;
                        case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START: {
                            KewlPlayerVideoPlayStats stats = playStats;
                            // Only the time of the first audio render in a running measurement is
                            // stored.
                            if (!stats.isStopped() && stats.isStarted()) {
                                stats.audioRenderStartTime = SystemClock.elapsedRealtime();
                            }
                            break;
                        }
                        // first video packet received
                        case 10101: {
                            KewlPlayerVideoPlayStats stats = playStats;
                            if (!stats.isStopped() && stats.isStarted()) {
                                stats.firstVideoPacketTime = SystemClock.elapsedRealtime();
                            }
                            break;
                        }
                        // first audio packet received
                        case 10102: {
                            KewlPlayerVideoPlayStats stats = playStats;
                            if (!stats.isStopped() && stats.isStarted()) {
                                stats.firstAudioPacketTime = SystemClock.elapsedRealtime();
                            }
                            break;
                        }
                    }
                    // Returning true tells the player that the info event was handled.
                    return true;
                }
            };

    /**
     * Moves both states to STATE_ERROR, so isInPlaybackState turns false and start, seekTo and
     * getDuration stop calling into the player.
     */
    private IMediaPlayer.OnErrorListener errorListener =
            new IMediaPlayer.OnErrorListener() {
                public boolean onError(IMediaPlayer mp, int framework_err, int impl_err) {
                    currentState = STATE_ERROR;
                    targetState = STATE_ERROR;

                    // Hides the loading indicator, or queues the hide request if no loading
                    // callback is installed yet.
                    onPlayerLoadingShouldShow(false);

                    KewlPlayerVideoPlayStats stats = playStats;
                    if (stats != null) {
                        stats.mediaError = framework_err;
                        stats.mediaErrorExtra = impl_err;
                    }

                    IKewlPlayerCallback callback1 = callback;
                    // A callback is notified, or an event is queued, only while a player exists;
                    // this also holds for the synchronous call made from setVideoURI's catch
                    // block, where the player is still assigned.
                    if (callback1 == null) {
                        if (mediaPlayer != null) {
                            pendingCallbackTasks.add(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError(framework_err, impl_err);
                                }});
                        }
                    } else {
                        if (mediaPlayer != null) {
                            callback1.onError(framework_err, impl_err);
                        }
                    }
                    // Returning true tells the player the error was handled.
                    return true;
                }
            };

    /**
     * Only stores the latest value; getBufferPercentage reads it.
     */
    private IMediaPlayer.OnBufferingUpdateListener bufferingUpdateListener =
            new IMediaPlayer.OnBufferingUpdateListener() {
                public void onBufferingUpdate(IMediaPlayer mp, int percent) {
                    bufferPercentage = percent;
                }
            };

    /**
     * Callback registered on every render view; its three methods record the surface size, keep
     * and attach the surface holder, and drop it again.
     */
    IRenderView.IRenderCallback renderCallback = new IRenderView.IRenderCallback() {
        @Override
        public void a(@NonNull IRenderView.ISurfaceHolder holder, int width, int height) {
            // Ignores reports from any holder that does not point back to the current render view,
            // such as one from a view that was just replaced.
            if (holder.a() != renderView) {
                return;
            }

            surfaceWidth = width;
            surfaceHeight = height;
            // Uses the same start rule as onPrepared. For example, a 1280x720 video on a 1280x720
            // surface with a PLAYING target starts here; a 1080x1920 surface waits unless the
            // view's a() returns false.
            boolean isValidState = (targetState == STATE_PLAYING);
            boolean hasValidSize = !renderView.a() || (videoWidth == width && videoHeight == height);
            if (mediaPlayer != null && isValidState && hasValidSize) {
                int pendingSeekTo = pendingSeekMs;
                if (pendingSeekTo != 0) {
                    seekTo(pendingSeekTo);
                }
                // The pending seek is issued before start, so playback resumes from the requested
                // position.
                start();
            }

            // setVideoURI is the only place that assigns a player, and it always creates an
            // IjkMediaPlayer, so this cast holds; _setForceDisplay is called on every size report
            // while a player exists.
            if (mediaPlayer != null) {
                ((IjkMediaPlayer) mediaPlayer)._setForceDisplay();
            }
        }

        @Override
        public void a(@NonNull IRenderView.ISurfaceHolder holder) {
            if (holder.a() != renderView) {
                return;
            }
            // The holder is kept so that a player created later can be attached to it. When a
            // player exists, it is also attached directly.
            surfaceHolder = holder;
            if (mediaPlayer == null) {
                surfaceHolder = holder;
            } else {
                // The holder was already compared with the render view above, so a null holder
                // never reaches this branch.
                if (holder == null) {
                    mediaPlayer.setDisplay(null);
                } else {
                    if (holder.b() != null) {
                        // The surface is set to a translucent pixel format before the player is
                        // attached to it.
                        holder.b().setFormat(PixelFormat.TRANSLUCENT);
                    }
                    holder.a(mediaPlayer);
                }
            }

        }

        @Override
        public void b(@NonNull IRenderView.ISurfaceHolder holder) {
            if (holder.a() != renderView) {
                return;
            }
            // Clearing the kept holder stops the next setVideoURI from attaching a player to a
            // surface that is gone.
            surfaceHolder = null;

            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(null);
            }
        }
    };

    /**
     * Atomic flag set when the first video frame renders and reset by setVideoURI before each
     * prepare.
     */
    private AtomicBoolean firstFrameRendered = new AtomicBoolean(false);

    /**
     * Set by the constructor before the render view is installed.
     */
    public boolean initialized = false;

    /**
     * Created with the Looper of the thread that constructs the view; every post in this class,
     * including callback hand-overs and close callbacks, runs there.
     */
    private Handler handler = new Handler();

    /**
     * Makes start post the progress updater only once until stopProgressUpdates clears it.
     */
    private boolean progressUpdating = false;

    /**
     * Reposts itself every 1000 ms while a player exists and reports position and duration only
     * while the player is playing. A paused player keeps the loop alive without reports.
     */
    private Runnable progressUpdater = new Runnable() {

        @Override
        public void run() {
            if (mediaPlayer != null) {
                // Reposting happens before the isPlaying check, so pausing does not end the loop;
                // only a null player or stopProgressUpdates does.
                handler.postDelayed(progressUpdater, 1000);

                if (mediaPlayer.isPlaying()) {
                    IKewlPlayerCallback callback1 = callback;
                    if (callback1 != null) {
                        callback1.onBytesProgress(mediaPlayer.getCurrentPosition(), getDuration());
                    }
                }
            }
        }
    };

    /**
     * Last ratio handed to the player, and the wall-clock time it was accepted; together they
     * limit how often the native chasing query can change speed.
     */
    private float lastChasingRatio = 1.0f;
    private long lastChasingTime = 0;
    /**
     * True after a ratio change is accepted and false after one is held back; passed to the policy
     * on the next query.
     */
    private boolean chasingActive = false;
    private IKewlPlayerChasingPolicy chasingPolicy;
    /**
     * Public switch read by getChasingPolicy: when false, the native query always gets the default
     * policy's 1.0 ratio.
     */
    public boolean chasingEnabled;

    /**
     * Returns 1.0 for every query, so playback speed is left as is.
     */
    private IKewlPlayerChasingPolicy defaultChasingPolicy = new IKewlPlayerChasingPolicy() {

        @Override
        public float getChasingRatio(int thresholdMs, boolean isChasing) {
            return 1.0f;
        }
    };

    /**
     * Used when the constructor gets a null configuration.
     */
    private IKewlPlayerConfiguration defaultConfiguration = new IKewlPlayerConfiguration() {
        @Override
        public boolean isLowLatency() {
            return true;
        }

        @Override
        public boolean isAutoPlay() {
            return false;
        }

        @Override
        public float getChaseRatio() {
            return 4.0f;
        }

        @Override
        public int getMinBufferMs() {
            return 5000;
        }

        @Override
        public int getMaxBufferMs() {
            return 2000;
        }

        // Returns 5 for any key; setVideoURI multiplies it by 1000 for the URI host, giving 5000
        // ms.
        @Override
        public int getIntValue(String key) {
            return 5;
        }

        @Override
        public int getStartBufferMs() {
            return 1000;
        }

        @Override
        public int getSeekBufferMs() {
            return 3000;
        }

    };

    public KewlPlayerVideoHolder(Context context,
                                 IKewlPlayerConfiguration configuration,
                                 boolean enableProxy) {
        // Passes false for the texture view, so a SurfaceRenderView is created.
        this(context, configuration, enableProxy, false);
    }

    public KewlPlayerVideoHolder(Context context,
                                 IKewlPlayerConfiguration configuration,
                                 boolean enableProxy,
                                 boolean enableTextureView) {
        // The superclass is also built on the application context, so the view and its render view
        // do not hold the Activity passed in.
        super(context.getApplicationContext());

        proxyEnabled = enableProxy;
        appContext = context.getApplicationContext();
        this.configuration = configuration;

        if (this.configuration == null) {
            this.configuration = defaultConfiguration;
        }

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        settings = KewlPlayerDefaultSettings.getInstance();

        // A low-latency configuration gets a KewlPlayerSimpleChasingPolicy built from the values
        // shown; with the default configuration, isAutoPlay is false, so the arguments are 4.0,
        // 5000 and 2000. Otherwise the 1.0 default policy is used.
        if (this.configuration.isLowLatency()) {
            chasingPolicy =
                    new KewlPlayerSimpleChasingPolicy(
                            this.configuration.isAutoPlay() ? 1000 : this.configuration.getChaseRatio(),
                            this.configuration.getMinBufferMs(),
                            this.configuration.getMaxBufferMs());
        } else {
            chasingPolicy = defaultChasingPolicy;
        }

        // Set before the render view is created; nothing here waits on it.
        initialized = true;
        // 2: texture view, 1: surface view
        if (enableTextureView) {
            setRender(2);
        } else {
            setRender(1);
        }
        // The size is zeroed after the render view is installed, so setRenderView does not forward
        // a size during construction.
        videoWidth = 0;
        videoHeight = 0;

        setFocusable(true);
        setFocusableInTouchMode(true);

        // Both states start idle; nothing plays until setVideoURI and start are called.
        currentState = STATE_IDLE;
        targetState = STATE_IDLE;

        setVisibility(View.VISIBLE);
    }

    public KewlPlayerVideoHolder(Context context,
                                 IKewlPlayerConfiguration configuration) {
        // Defaults to no proxy and a SurfaceRenderView.
        this(context, configuration, false);
    }

    /**
     * Detaches the view from its current parent first, because a view can have only one parent and
     * addView throws if the child is still attached elsewhere.
     */
    public void setParentView(ViewGroup parent) {

        ViewGroup existP = (ViewGroup) this.getParent();
        if (existP != null) {
            existP.removeView(this);
        }

        parent.addView(this);
    }

    /**
     * Needs to run before any player is created: it sets the inner flag, loads the native
     * libraries once, and limits native logging to the error level.
     */
    public static void initPlayer(boolean inner) {
        innerMode = inner;
        IjkMediaPlayer.setInner(innerMode);
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_ERROR);
        libraryLoaded = true;
    }

    /**
     * True only when a player exists and the current URI's string equals the argument exactly,
     * including case.
     */
    public final boolean isPlayingUri(String uri) {

        return mediaPlayer != null && videoUri != null && videoUri.toString().equals(uri);
    }

    /**
     * The listener is called from videoSizeListener only for non-zero video sizes.
     */
    public void setmScreenChangedListener(IMediaPlayer.OnVideoSizeChangedListener screenChangedListener) {
        this.screenChangedListener = screenChangedListener;
    }

    public int getmVideoWidth() {
        return videoWidth;
    }

    public int getmVideoHeight() {
        return videoHeight;
    }

    /**
     * Removes the holder from the map as it returns it, so each stored holder is handed out once;
     * an unknown URL gives null.
     */
    public static KewlPlayerVideoHolder takeHolder(String url) {
        Object obj = managedHolders.get(url);
        if (obj != null) {
            managedHolders.remove(url);
            return (KewlPlayerVideoHolder) obj;
        }

        return null;
    }

    /**
     * Releases every KewlPlayerVideoHolder value in the map, then empties the map; the holders are
     * not detached from their parent views.
     */
    public static void releaseAll() {
        if (managedHolders != null && managedHolders.size() > 0) {
            Collection<Object> values = managedHolders.values();
            if (values != null && values.size() > 0) {
                for (Object obj : values) {
                    if (obj != null && obj instanceof KewlPlayerVideoHolder) {
                        ((KewlPlayerVideoHolder) obj).release();
                    }
                }
            }

            managedHolders.clear();
        }
    }

    /**
     * Does nothing until setVideoURI has created a player, and the volume is not carried over to
     * the next player.
     */
    public final void setVolume(float leftVolume, float rightVolume) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(leftVolume, rightVolume);
        }
    }

    @Override
    public int getAudioSessionId() {
        // Always 0, whatever the player is doing.
        return 0;
    }

    /**
     * Takes the player's display away, unregisters the callback and removes the old view before
     * installing the new one. Size and aspect values are forwarded only when known, the view is
     * centred with WRAP_CONTENT, and the callback is registered after the view is added.
     */
    public void setRenderView(IRenderView renderView) {
        if (this.renderView != null) {
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(null);
            }

            View renderUIView = this.renderView.getView();
            this.renderView.b(renderCallback);
            this.renderView = null;
            removeView(renderUIView);
        }

        // A null argument leaves the holder with no render view, which is how setRender(0) works.
        if (renderView == null) {
            return;
        }

        this.renderView = renderView;
        // Every installed render view gets aspect ratio mode 1.
        renderView.setAspectRatio(1);
        if (videoWidth > 0 && videoHeight > 0) {
            renderView.a(videoWidth, videoHeight);
        }
        if (videoSarNum > 0 && videoSarDen > 0) {
            renderView.b(videoSarNum, videoSarDen);
        }

        View renderUIView = this.renderView.getView();
        LayoutParams lp = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        renderUIView.setLayoutParams(lp);
        addView(renderUIView);

        // Registering after addView means the size and holder callbacks refer to a view that is
        // already attached and stored in renderView.
        this.renderView.a(renderCallback);
        this.renderView.setVideoRotation(videoRotation);
    }

    /**
     * Only the values 0, 1 and 2 change the render view: 0 removes it, 1 installs a
     * SurfaceRenderView and 2 installs a TextureRenderView. Any other value leaves the current
     * view in place.
     */
    public void setRender(int render) {
        switch (render) {
            case 0:
                setRenderView(null);
                break;
            case 2: {
                TextureRenderView renderView = new TextureRenderView(getContext());
                // When a player exists, the new texture view's holder gets the player and the
                // current size values before setRenderView installs the view.
                if (mediaPlayer != null) {
                    renderView.getSurfaceHolder().a(mediaPlayer);
                    renderView.a(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
                    renderView.b(mediaPlayer.getVideoSarNum(), mediaPlayer.getVideoSarDen());
                    renderView.setAspectRatio(1);
                }
                setRenderView(renderView);
                break;
            }
            case 1: {
                SurfaceRenderView renderView = new SurfaceRenderView(getContext());
                setRenderView(renderView);
                break;
            }
            default:
                String.format(Locale.getDefault(), "invalid render %d\n", render);
                break;
        }
    }

    /**
     * Sent to the player at once only in the PREPARED or PLAYING state and only when at least 1000
     * ms; in any other state onPrepared applies it later. Always stored, so it carries over to
     * later videos.
     */
    public void setPlayCache(int playCache) {
        int state = currentState;
        if (state == STATE_PREPARED || state == STATE_PLAYING) {
            if (mediaPlayer instanceof IjkMediaPlayer && playCache >= 1000) {
                ((IjkMediaPlayer) mediaPlayer)._setPlayCache(playCache);
            }
        }
        playCacheMs = playCache;
    }

    public void setVideoPath(String path) {
        // Uri.parse builds the URI from the string without checking it; any problem surfaces when
        // the data source is set.
        setVideoURI(Uri.parse(path));
    }

    /**
     * The old controller is hidden before being replaced; a null controller is stored, and
     * attachMediaController then does nothing.
     */
    public void setMediaController(IMediaController controller) {
        if (mediaController != null) {
            mediaController.hide();
        }
        mediaController = controller;
        attachMediaController();
    }

    /**
     * Runs only when both a player and a controller exist. The controller is anchored to the
     * parent view if there is one, otherwise to this view, and enabled only in a playback state;
     * onPrepared enables it later.
     */
    final void attachMediaController() {
        if (mediaPlayer != null && mediaController != null) {
            mediaController.setMediaPlayer(this);
            View anchorView = this.getParent() instanceof View ?
                    (View) this.getParent() : this;
            mediaController.setAnchorView(anchorView);
            mediaController.setEnabled(isInPlaybackState());
        }
    }

    /**
     * Closes the player, then removes every handler post: progress ticks, delayed hide requests,
     * hand-over runnables and pending close callbacks. A callback waiting in a setCallback
     * hand-over is installed directly so it is not lost.
     */
    public final void release() {
        closeVideo(null);
        handler.removeCallbacksAndMessages(null);
        if (pendingCallback != null) {
            callback = pendingCallback;
            pendingCallback = null;
        }
    }

    /**
     * Stops the player on the calling thread but resets and releases it on a new thread. The field
     * is nulled first, so the old instance cannot be reused. The runnable is posted after the
     * release when a player existed, or at once when none did.
     */
    public final void closeVideo(Runnable callback) {
        stopProgressUpdates();
        if (mediaPlayer != null) {
            mediaPlayer.stop();

            PlayerCloser closer = new PlayerCloser(mediaPlayer, handler, callback);
            mediaPlayer = null;

            Thread t = new Thread(closer, "KewlPlayerVideoHolder_closeVideo");
            t.start();

            currentState = STATE_IDLE;
            targetState = STATE_IDLE;
            // Audio focus is abandoned with a null listener each time a player is closed.
            AudioManager am = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
            am.abandonAudioFocus(null);
        } else if (callback != null) {
            handler.post(callback);
        }

        // Queued events from the closed player are dropped even when no player existed, so they
        // cannot reach a later callback.
        pendingCallbackTasks.clear();
    }

    /**
     * Owns the closed player after the hand-over and runs reset and release off the calling
     * thread.
     */
    static final class PlayerCloser implements Runnable {
        private IMediaPlayer mp;
        private Handler handler;
        private Runnable callback;

        PlayerCloser(IMediaPlayer mp, Handler handler, Runnable callback) {
            this.mp = mp;
            this.handler = handler;
            this.callback = callback;
        }

        public final void run() {
            mp.reset();
            mp.release();
            mp = null;
            if (callback != null) {
                // The callback goes back through the view's handler with a 500 ms delay, so it
                // runs on the handler's thread rather than the worker thread.
                handler.postDelayed(callback, 500);
            }
        }
    }

    /**
     * Every call builds a new player; settings such as looping, volume and nosound from an earlier
     * player are not carried over.
     */
    public void setVideoURI(Uri uri) {
        videoUri = uri;
        headers = null;
        pendingSeekMs = 0;
        durationMs = -1;
        // Made visible before the old player is released and the new one is built.
        setVisibility(View.VISIBLE);
        // This closes any previous player and clears all handler posts: the progress updater and
        // a pending setLoadingCallback hand-over. A callback waiting in a setCallback hand-over is
        // installed at once.
        release();

        // All options below are set before the data source, as the player needs them before
        // preparing.
        IjkMediaPlayer ijkMediaPlayer = new IjkMediaPlayer();
        // disable mediacodec
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 0);
        // A non-empty string from settings.getUserAgent() is sent as the overlay-format option; an
        // empty or null one falls back to SDL_FCC_RV32.
        String overlayFormat = settings.getUserAgent();
        if (TextUtils.isEmpty(overlayFormat)) {
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);
        } else {
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", overlayFormat);
        }

        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 0);

        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);

        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);

        // define buffering range
        long startBufferMs = configuration.getStartBufferMs();
        // The seek buffer is kept at least as large as the start buffer. For example, start 1000
        // and seek 3000 stay as they are, while start 4000 and seek 3000 become 4000 and 4000.
        long seekBufferMs = configuration.getSeekBufferMs();
        if (seekBufferMs < startBufferMs) {
            seekBufferMs = startBufferMs;
        }
        // These two marks can be lowered below once the chase exit value is known.
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "next-high-water-mark-ms", startBufferMs);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "last-high-water-mark-ms", seekBufferMs);

        // define buffering range when catching up
        long chaseExitMs = configuration.getMinBufferMs();

        // Sent straight from the configuration, before any per-host override is computed.
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "chase-stop-cache-duration", configuration.getMaxBufferMs());
        if (videoUri != null) {
            String domain = videoUri.getHost();
            if (!TextUtils.isEmpty(domain)) {
                // A per-host value, counted in seconds, replaces the chase exit value only when it
                // is positive and above the configured max buffer. With the default configuration,
                // 5 * 1000 = 5000 > 2000, so chaseExitMs becomes 5000.
                int domainChaseExitMs = configuration.getIntValue(domain) * 1000;
                if (domainChaseExitMs > 0 && domainChaseExitMs > configuration.getMaxBufferMs()) {
                    chaseExitMs = domainChaseExitMs;

                    // The threshold is written into the configured policy instance even when
                    // chasingEnabled is false and the default policy answers queries.
                    if (chasingPolicy != null
                            && chasingPolicy instanceof KewlPlayerSimpleChasingPolicy) {
                        ((KewlPlayerSimpleChasingPolicy) chasingPolicy).aheadThreshold = (int) chaseExitMs;
                    }
                }
            }
        }

        // Each water mark is lowered to the chase exit value when that value is positive and
        // smaller. For example, start 1000 with a chase exit of 500 sets the start mark to 500,
        // while 5000 leaves both marks unchanged.
        if (chaseExitMs > 0 && chaseExitMs < startBufferMs) {
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "next-high-water-mark-ms", chaseExitMs);
        }

        if (chaseExitMs > 0 && chaseExitMs < seekBufferMs) {
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "last-high-water-mark-ms", chaseExitMs);
        }

        // start playback once prepared
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 1);

        // Sound is on for every new player; setNoSound can change it afterwards.
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "nosound", 0);

        // Assigned to the field before the listeners are set, so any callback fired during setup
        // sees the new player.
        mediaPlayer = ijkMediaPlayer;

        mediaPlayer.setOnPreparedListener(preparedListener);
        mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
        mediaPlayer.setOnCompletionListener(completionListener);
        mediaPlayer.setOnErrorListener(errorListener);
        mediaPlayer.setOnInfoListener(infoListener);
        mediaPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);

        // Native-invoke queries and decoded audio both reach this view, which forwards audio to
        // audioDataListener.
        if (mediaPlayer instanceof IjkMediaPlayer) {
            ((IjkMediaPlayer) mediaPlayer).setOnNativeInvokeListener(this);
            ((IjkMediaPlayer) mediaPlayer).setOnAudioDataOutputListener(this);
        }

        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        mediaPlayer.setScreenOnWhilePlaying(true);

        // A holder kept from an earlier render view is not attached, since it may belong to a view
        // already removed.
        if (surfaceHolder != null && surfaceHolder.a() == renderView) {
            surfaceHolder.a(mediaPlayer);
        }

        // Defaults to the original URI; a proxy URL replaces it only when the cache manager
        // returns a non-empty one.
        Uri proxyUri = videoUri;
        if (proxyEnabled) {
            VideoCacheMgr videoCacheMgr = VideoCacheMgr.getInstance(appContext);
            String proxyUrl = videoCacheMgr.getProxyUrl(videoUri.toString());
            if (!TextUtils.isEmpty(proxyUrl)) {
                proxyUri = Uri.parse(proxyUrl);
            }
        }
        try {
            bufferPercentage = 0;
            // Newer API levels pass the context, URI and headers; older ones pass only the URI
            // string.
            if (Build.VERSION.SDK_INT > 14) {
                mediaPlayer.setDataSource(appContext, proxyUri, headers);
            } else {
                mediaPlayer.setDataSource(proxyUri.toString());
            }
        } catch (IOException ex) {
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            int errorExtra = 0;
            errorListener.onError(mediaPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, errorExtra);
            return;
        }

        // Reset before prepareAsync, so a first-frame event from the new player cannot be
        // overwritten by this reset.
        firstFrameRendered.set(false);
        mediaPlayer.prepareAsync();

        // Statistics start after prepareAsync is issued; events that check isStarted are recorded
        // from here on.
        playStats.reset();
        playStats.markStart();

        //解析url的IP和Port
        String url = (videoUri == null) ? "" : videoUri.toString();

        // Only URLs with this prefix get a stream URL resolved by the player and their host and
        // port parsed into the statistics; all others store the URL unchanged as the stream id.
        if (!TextUtils.isEmpty(url) && url.startsWith("calvatra:")) {

            if (!TextUtils.isEmpty(url) && mediaPlayer instanceof IjkMediaPlayer) {
                url = ((IjkMediaPlayer) mediaPlayer)._getStreamUrl(url);
            }

            playStats.streamId = url;

            String[] serverInfo = parseHostInfo(url);
            KewlPlayerVideoPlayStats stats = this.getStats();
            if (stats != null) {
                stats.serverAddress = serverInfo[0];//从URL解析的
                stats.serverIp = serverInfo[1];
                stats.serverPort = serverInfo[2];
            }
        } else {
            playStats.streamId = url;
        }

        String userAgent = "";
        String[] split = null;
        if (!TextUtils.isEmpty(playStats.streamId) && playStats.streamId.contains(":/")) {
            split = playStats.streamId.split(":/");
        }
        if (split != null && split.length > 0) {
            userAgent = split[0];
        }

        playStats.userAgent = userAgent;

        // Set last, after prepareAsync has been issued.
        currentState = STATE_PREPARING;
    }

    /**
     * Returns three entries: the host twice, then the port as text. On empty input or a parse
     * exception the entries stay null, and a URL with no explicit port gives "-1", because
     * Uri.getPort returns -1.
     */
    private static String[] parseHostInfo(String playUrl) {
        String[] result = new String[3];
        if (!TextUtils.isEmpty(playUrl)) {
            try {
                result[0] = Uri.parse(playUrl).getHost();
                result[1] = Uri.parse(playUrl).getHost();
                result[2] = "" + Uri.parse(playUrl).getPort();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * With nothing queued, the callback is installed at once. Otherwise it is installed by a
     * posted runnable, which then drains the queue in FIFO order, so queued loading changes reach
     * the new callback in the order they occurred.
     */
    public void setLoadingCallback(IKewlPlayerLoadingCallback callback) {
        if (pendingLoadingTasks.size() == 0) {
            loadingCallback = callback;
        } else {
            pendingLoadingCallback = callback;

            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadingCallback = pendingLoadingCallback;
                    pendingLoadingCallback = null;

                    while (pendingLoadingTasks.size() != 0) {
                        Runnable r = pendingLoadingTasks.get(0);
                        pendingLoadingTasks.remove(0);

                        r.run();
                    }
                }});
        }
    }

    /**
     * Same hand-over as setLoadingCallback: installs the callback directly when nothing is queued;
     * otherwise a posted runnable installs it and replays the queued events in order. release
     * cancels the post but still installs the waiting callback.
     */
    public void setCallback(IKewlPlayerCallback callback) {
        if (pendingCallbackTasks.size() == 0) {
            this.callback = callback;
        } else {
            pendingCallback = callback;

            handler.post(new Runnable() {
                @Override
                public void run() {
                    KewlPlayerVideoHolder.this.callback = pendingCallback;
                    pendingCallback = null;

                    while (pendingCallbackTasks.size() != 0) {
                        Runnable r = pendingCallbackTasks.get(0);
                        pendingCallbackTasks.remove(0);

                        r.run();
                    }
                }});
        }
    }

    /**
     * Sets video bufferingCallback.
     * */
    public void setBufferingCallback(IKewlPlayerBufferingCallback callback) {
        bufferingCallback = callback;
    }

    /**
     * In a playback state the seek is issued now and any pending value is cleared; otherwise the
     * latest request overwrites pendingSeekMs and is applied after prepare or when the surface is
     * ready.
     */
    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(msec);
            pendingSeekMs = 0;
        } else {
            pendingSeekMs = msec;
        }
    }

    public boolean isPlaying() {
        // The player is asked only in a playback state; in any other state the result is false.
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    public boolean getIsFirstFrame() {
        return firstFrameRendered.get();
    }

    /**
     * Reports 0 when no player exists, even if an old percentage is still stored.
     */
    public int getBufferPercentage() {
        if (mediaPlayer != null) {
            return bufferPercentage;
        }
        return 0;
    }

    /**
     * True only with a player in the PREPARED, PLAYING, PAUSED or PLAYBACK_COMPLETED state.
     */
    public final boolean isInPlaybackState() {
        return (mediaPlayer != null &&
                currentState != STATE_ERROR &&
                currentState != STATE_IDLE &&
                currentState != STATE_PREPARING);
    }

    public boolean canPause() {
        // The controller is told that pause and both seek directions are always allowed, whatever
        // the stream type.
        return true;
    }

    public boolean canSeekBackward() {
        return true;
    }

    public boolean canSeekForward() {
        return true;
    }

    /**
     * A null argument restores the shared default settings; the new settings take effect at the
     * next setVideoURI.
     */
    public void setPlayerSettings(IKewlPlayerSettings settings) {
        this.settings = settings;
        if (this.settings == null) {
            this.settings = KewlPlayerDefaultSettings.getInstance();
        }
    }

    /**
     * Removing the runnable and clearing the flag together let the next start post the updater
     * again.
     */
    private void stopProgressUpdates() {
        handler.removeCallbacks(progressUpdater);
        progressUpdating = false;
    }

    /**
     * The target is always set to PLAYING, so a call made before prepare starts playback later
     * from onPrepared or the size callback. Progress ticks begin 100 ms after the first call. An
     * IllegalStateException from the player is swallowed, and the target is left unchanged.
     */
    @Override
    public void start() {
        try {
            if (isInPlaybackState()) {
                mediaPlayer.start();
                currentState = STATE_PLAYING;
            }
            targetState = STATE_PLAYING;

            if (!progressUpdating) {
                progressUpdating = true;
                handler.removeCallbacks(progressUpdater);
                handler.postDelayed(progressUpdater, 100);
            }
        } catch (IllegalStateException e) {
            return;
        }
    }

    /**
     * The target always becomes PAUSED, so calling this before prepare cancels any later auto
     * start, even though there is nothing to pause yet.
     */
    @Override
    public void pause() {
        if (isInPlaybackState()) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                currentState = STATE_PAUSED;
            }
        }
        targetState = STATE_PAUSED;
    }

    /**
     * Returns -1 until a playback state is reached; after that the first value read is cached
     * until the next setVideoURI.
     */
    public int getDuration() {
        if (durationMs == -1) {
            if (isInPlaybackState()) {
                durationMs = (int) mediaPlayer.getDuration();
                return durationMs;
            }
            return -1;
        }
        return durationMs;
    }

    public int getCurrentPosition() {
        if (isInPlaybackState()) {
            return (int) mediaPlayer.getCurrentPosition();
        }
        // Reports 0 outside a playback state, for example while preparing or after an error.
        return 0;
    }

    /**
     * Returns the current time of the media.
     */
    public double getCurrentTime() {
        // Reports 0 outside a playback state or without an IjkMediaPlayer.
        if (isInPlaybackState() && mediaPlayer instanceof IjkMediaPlayer) {
            return ((IjkMediaPlayer) mediaPlayer).getCurrentTime();
        }
        return 0;
    }

    /**
     * Without a player or a known video size, this returns the cached bitmap, which may be null.
     * Otherwise it reuses or recreates an ARGB_8888 bitmap of the video size and copies pixels
     * only when the player fills the full buffer; for 640x360 that is 640 * 360 * 4 = 921600
     * bytes. A shorter read leaves the previous pixels.
     */
    public Bitmap getLastFrame() {
        if (this.mediaPlayer == null || !(this.mediaPlayer instanceof IjkMediaPlayer)) {
            return lastFrameBitmap;
        }
        IjkMediaPlayer ijkPlayer = (IjkMediaPlayer) mediaPlayer;
        int videoWidth = ijkPlayer.getVideoWidth();
        int videoHeight = ijkPlayer.getVideoHeight();
        if (videoWidth <= 0 || videoHeight <= 0) {
            return lastFrameBitmap;
        }

        if (lastFrameBitmap == null) {
            lastFrameBitmap = Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.ARGB_8888);
        } else {
            if (lastFrameBitmap.getWidth() != videoWidth
                    || lastFrameBitmap.getHeight() != videoHeight) {
                // The old bitmap is recycled before a new one replaces it, so the earlier returned
                // instance must no longer be drawn.
                if (lastFrameBitmap != null && !lastFrameBitmap.isRecycled()) lastFrameBitmap.recycle();
                lastFrameBitmap = null;
                lastFrameBitmap = Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.ARGB_8888);
            }
        }

        int size = videoWidth * videoHeight * 4;
        byte[] pixels = new byte[size];
        if (ijkPlayer.getLastFrame(pixels) == size) {
            lastFrameBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(pixels));
        }
        return lastFrameBitmap;
    }

    public KewlPlayerVideoPlayStats getStats() {
        // Returns the live record; later events keep changing its fields.
        return playStats;
    }

    public final void updateStats() {
        // Pulls counters from the player into the statistics only when a player exists.
        if (mediaPlayer != null) {
            if (mediaPlayer instanceof IjkMediaPlayer) {
                playStats.updateFromPlayer((IjkMediaPlayer) mediaPlayer);
            }
        }
    }

    /**
     * Returns true for the codes handled here and false for all others. The DNS and chasing cases
     * also write their answers back into the args bundle for the player to read.
     */
    @Override
    public boolean onNativeInvoke(int what, Bundle args) {

        switch (what) {
            // tcp connect finished
            case 73730: {
                if (args != null) {
                    KewlPlayerVideoPlayStats stats = playStats;
                    int error = args.getInt("error");
                    boolean connected = (error == 0) ? true : false;
                    String ip = args.getString("ip", "");
                    int port = args.getInt("port");

                    // The connect time and its success flag are stored only while a measurement is
                    // running; error 0 counts as connected.
                    if (!stats.isStopped() && stats.isStarted()) {
                        stats.tcpConnectTime = SystemClock.elapsedRealtime();
                        stats.tcpConnected = connected;
                    }
                }
            }
            break;
            // tcp bytes read
            case 74244: {
                if (args != null) {
                    KewlPlayerVideoPlayStats stats = playStats;
                    int bytes = args.getInt("bytes");

                    // Bytes are added only while a measurement is running, and only positive
                    // counts.
                    if (!stats.isStopped() && stats.isStarted() && bytes > 0) {
                        stats.tcpBytesTotal += bytes;
                    }
                }
            }
            break;
            // dns resolve start
            case 74496: {
                if (args != null) {
                    KewlPlayerVideoPlayStats stats = playStats;
                    String hostname = args.getString("hostname", "");
                    if (!stats.isStopped() && stats.isStarted()) {
                        // A new lookup clears the previous end time and result, so the end case
                        // can record this lookup.
                        stats.dnsEndTime = 0;
                        stats.dnsSucceeded = false;
                        stats.serverAddress = hostname;
                        stats.dnsStartTime = SystemClock.elapsedRealtime();
                    }
                }
            }
            break;
            // dns resolve end
            case 74497: {
                if (args != null) {
                    KewlPlayerVideoPlayStats stats = playStats;
                    String hostname = args.getString("hostname", "");
                    boolean resolveRet = args.getInt("error") == 0;
                    String ip = args.getString("ip", "");
                    if (!stats.isStopped() && stats.isStarted()) {
                        if (resolveRet) {
                            stats.serverIp = ip;
                        }
                        // Only the first end after a recorded start stores the time and success
                        // flag; repeated end events keep the first result.
                        if (stats.dnsStartTime > 0 && stats.dnsEndTime == 0) {
                            stats.dnsEndTime = SystemClock.elapsedRealtime();
                            stats.dnsSucceeded = resolveRet;
                        }
                    }
                }
            }
            break;
            // keyframe decoded, info carries the encode timestamp "et"
            case 74752: {
                if (args != null) {
                    String keyframeInfo = args.getString("info");
                    if (!TextUtils.isEmpty(keyframeInfo)) {
                        KewlPlayerVideoPlayStats stats = playStats;
                        // The local time of the first keyframe decode is stored once and later
                        // converted to network time for the first-keyframe delay.
                        if (stats.firstKeyframeDecodedMs <= 0) stats.firstKeyframeDecodedMs = SystemClock.elapsedRealtime();

                        long sei_stamp = 0;
                        try {
                            JSONObject jsonStamp = new JSONObject(keyframeInfo);

                            sei_stamp = jsonStamp.getLong("et");
                            if (stats.firstFrameTime <= 0) {
                                stats.firstFrameTime = sei_stamp;
                            }

                            // The delay is computed only when the network clock and the "et" stamp
                            // are both positive.
                            long recvTime = NetTimeHelper.currentTime();
                            if (recvTime > 0) {
                                if (sei_stamp > 0) {
                                    long delay =  recvTime - sei_stamp;
                                    // Running mean with stopCount as the sample count. For
                                    // example, a mean of 100 over 2 samples plus a delay of 400
                                    // gives (100 * 2 + 400) / 3 = 200, and the count becomes 3.
                                    stats.averageKeyframeDelayMs = (stats.averageKeyframeDelayMs * stats.stopCount + delay) / (double) (stats.stopCount + 1);
                                    stats.stopCount += 1;

                                    stats.keyframeDecodeTime = delay;
                                    if (stats.firstKeyframeDecodedMs > 0 && stats.firstFrameTime > 0 && stats.firstKeyframeDelayMs <= 0) {
                                        // Set only once, from the first decoded keyframe and the
                                        // first stamp seen.
                                        stats.firstKeyframeDelayMs =
                                                NetTimeHelper.toNetworkTime(stats.firstKeyframeDecodedMs) - stats.firstFrameTime;
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // malformed info only skips the delay statistics
                        }

                        // Counted for every non-empty info string, even when the JSON cannot be
                        // parsed.
                        stats.keyframeCount++;
                    }
                }
            }
            break;
            // Records a local elapsed-realtime stamp in rtmpFirstVideoPacketTime while a
            // measurement is running; the args bundle is not read.
            case 75008: {
                KewlPlayerVideoPlayStats stats = playStats;
                if (!stats.isStopped() && stats.isStarted()) {
                    stats.rtmpFirstVideoPacketTime = SystemClock.elapsedRealtime();
                }
            }
            break;

            // Same as the case above, storing the stamp in rtmpFirstAudioPacketTime.
            case 75009: {
                KewlPlayerVideoPlayStats stats = playStats;
                if (!stats.isStopped() && stats.isStarted()) {
                    stats.rtmpFirstAudioPacketTime = SystemClock.elapsedRealtime();
                }
            }
            break;

            // resolve domain through LiveDnsCache
            case 75264: {
                // Answers a DNS query from LiveDnsCache: result is 1 when the looked-up address as
                // an int is non-zero, otherwise 0. An empty domain gives 0, and a null address
                // string is sent back as empty.
                if (args != null) {
                    String addrString = "";
                    int ipLong = 0;
                    String domain = args.getString("query_arg");
                    if (!TextUtils.isEmpty(domain)) {
                        ipLong = (int) LiveDnsCache.getInstance().getIpAsLong(domain);
                        addrString = LiveDnsCache.getInstance().getHostAddressString(domain);
                    }

                    args.putInt("result", ipLong == 0 ? 0 : 1);
                    args.putInt("result_int1", ipLong);
                    args.putInt("result_int2", 0);
                    args.putInt("result_int3", 0);
                    args.putString("result_data", addrString == null ? "" : addrString);
                }
            }
            break;

            // playback speed query for chasing
            case 75265: {
                // The policy proposes a ratio for the threshold. A new ratio is accepted if the
                // last one differed from 1.0 or 60 s have passed since the last accepted change;
                // otherwise the old ratio is kept and chasingActive turns false. For example,
                // moving from 1.0 to 1.5 after 30 s is held back.
                if (args != null) {
                    int threshold = args.getInt("query_int1");

                    float ratio = getChasingPolicy().getChasingRatio(threshold, chasingActive);
                    if (ratio != lastChasingRatio) {
                        long currentTime = new Date().getTime();
                        if (Math.abs(lastChasingRatio - 1.0f) > 0.001f
                                || currentTime >= lastChasingTime + 60000) {
                            lastChasingRatio = ratio;
                            lastChasingTime = currentTime;
                            chasingActive = true;
                        } else {
                            ratio = lastChasingRatio;
                            chasingActive = false;
                        }
                    }

                    args.putInt("result", 1);
                    // The ratio is sent back in thousandths, so 1.5 becomes 1500 and normal speed
                    // becomes 1000.
                    args.putInt("result_int1", (int) (ratio * 1000.0f));
                }
            }
            break;

            default:
                return false;
        }

        return true;
    }

    /**
     * Builds a multi-line diagnostic text from the player's counters and the statistics; without
     * an IjkMediaPlayer it returns an empty string.
     */
    public String getPlayerInfoText() {
        final double MILLION = 1000.0f * 1000.0f;

        StringBuilder sb = new StringBuilder();
        if (mediaPlayer != null && mediaPlayer instanceof IjkMediaPlayer) {
            IjkMediaPlayer ijkPlayer = (IjkMediaPlayer) mediaPlayer;

            long videoCachedDuration = ijkPlayer.getVideoCachedDuration();
            long videoCachedPackets = ijkPlayer.getVideoCachedPackets();
            long videoCachedBytes = ijkPlayer.getVideoCachedBytes();

            boolean shouldEstimateCachedDuration = false;
            // When the player reports 0 ms of cached video but has packets, the duration is
            // estimated from packets and output fps. For example, 50 packets at 25 fps gives 2000
            // ms, marked with "(*)".
            if (videoCachedDuration == 0 && videoCachedPackets > 0 && videoCachedBytes > 0) {
                float fps = ijkPlayer.getVideoOutputFramesPerSecond();
                if (fps > 0) {
                    videoCachedDuration = Math.round(videoCachedPackets * 1000.0 / fps);
                    shouldEstimateCachedDuration = true;
                }
            }

            // Both times are measured from the stats start time and shown as 0 when not yet
            // recorded or earlier than the start.
            long sourceLoad = ((playStats.lastVideoPacketTime - playStats.startTime) <= 0) ?
                    0 : (playStats.lastVideoPacketTime - playStats.startTime);
            long firstFrame = ((playStats.renderStartTime - playStats.startTime) <= 0) ?
                    0 : (playStats.renderStartTime - playStats.startTime);

            sb.append("url:").append(playStats.streamId).append('\n');

            sb.append("sourceLoad:").append(sourceLoad).append(" ms").append("， firstFrame:")
                    .append(firstFrame).append(" ms").append(playStats.srtRecvLossTotal).append('\n');

            sb.append("blockcnt:")
                    .append(playStats.prepareTime)
                    .append(" blocktime:")
                    .append(playStats.getTotalBufferingTime())
                    .append('\n');

            sb.append("aDrop:")
                    .append(playStats.audioPacketAbandonCount)
                    .append(" vDrop:")
                    .append(playStats.videoPacketAbandonCount)
                    .append(" w:")
                    .append(ijkPlayer.getVideoWidth())
                    .append(" h:")
                    .append(ijkPlayer.getVideoHeight())
                    .append('\n');

            sb.append("CACHE:A = ").append(ijkPlayer.getAudioCachedDuration()).append(" ms, ")
                    .append(ijkPlayer.getAudioCachedPackets()).append(" packets, ")
                    .append(ijkPlayer.getAudioCachedBytes()).append(" bytes\n");
            sb.append("CACHE:V = ").append(videoCachedDuration)
                    .append(" ms")
                    .append(shouldEstimateCachedDuration ? "(*)" : (""))
                    .append(", ").append(videoCachedPackets).append(" packets, ")
                    .append(videoCachedBytes).append(" bytes\n");

            sb.append("FPS(Decode/Output) = ").append(ijkPlayer.getVideoDecodeFramesPerSecond())
                    .append(" / ").append(ijkPlayer.getVideoOutputFramesPerSecond()).append('\n');

            sb.append("TOTAL:A = ").append(ijkPlayer.getAudioPacketCount())
                    .append(" packets, ")
                    .append(ijkPlayer.getAudioPacketSize())
                    .append(" bytes\n");
            sb.append("TOTAL:V = ").append(ijkPlayer.getVideoPacketCount())
                    .append(" packets, ")
                    .append(ijkPlayer.getVideoPacketSize())
                    .append(" bytes\n");

            sb.append("tcpSpeed = ");
            long tcpSpeed = ijkPlayer.getTcpSpeed();
            if (tcpSpeed <= 0) {
                sb.append("0 B/s");
            } else {
                // The speed is shown in decimal units: 2,500,000 gives "2.50 MB/s", 15,300 gives
                // "15.3 KB/s", and 800 gives "800 B/s".
                float speed = tcpSpeed * 1000.0f / 1000.0f;
                if (speed >= MILLION) {
                    sb.append(String.format(Locale.US, "%.2f MB/s", speed / 1000.0f / 1000.0f));
                } else if (speed >= 1000.0f) {
                    sb.append(String.format(Locale.US, "%.1f KB/s", speed / 1000.0f));
                } else {
                    sb.append(String.format(Locale.US, "%d B/s", (long) speed));
                }
            }
            sb.append('\n');

            long trafficBytes = ijkPlayer.getAudioPacketSize() + ijkPlayer.getVideoPacketSize();
            double trafficKbps = playStats.trafficKbps;

            sb.append("TOTAL:A+V = ")
                    .append(trafficBytes)
                    .append(" bytes, ")
                    .append(trafficKbps)
                    .append(" bps\n");

            sb.append("EAGAIN = ").append(ijkPlayer.getReadEAGAIN()).append(", ");

            int agedPrecent = 0;
            if (ijkPlayer.getPacketReadTries() > 0) {
                // EAGAIN reads per 10000 read tries. For example, 3 out of 200 tries gives
                // 150/10000; with no tries it stays 0.
                agedPrecent = (int) (ijkPlayer.getReadEAGAIN() * 10000.0 / ijkPlayer.getPacketReadTries());
            }

            sb.append(agedPrecent).append("/10000")
                    .append('\n');

            // Shows the delay from the latest decoded keyframe, or N/A until one has been
            // measured.
            sb.append("LIVE_DELAY = ")
                    .append(playStats.keyframeDecodeTime <= 0 ? "N/A" : String.valueOf(playStats.keyframeDecodeTime))
                    .append(" ms")
                    .append('\n');
        }
        return sb.toString();
    }

    public long getCurrentKeyFrameDelayMS() {
        // Returns 0 until a keyframe delay has been measured, and never a negative value.
        return playStats.keyframeDecodeTime <= 0 ? 0 : playStats.keyframeDecodeTime;
    }

    public IKewlPlayerChasingPolicy getChasingPolicy() {
        // The default policy answers whenever chasingEnabled is false, even if the configuration
        // built a low-latency policy.
        return chasingEnabled ? chasingPolicy : defaultChasingPolicy;
    }

    public void setAudioDataListener(IjkMediaPlayer.OnAudioDataOutputListener audioDataListener) {
        this.audioDataListener = audioDataListener;
    }

    @Override
    public void onAudioDataOutput(int sampleRate, int channels, ByteBuffer data) {
        if (audioDataListener != null) {
            audioDataListener.onAudioDataOutput(sampleRate, channels, data);
        }
    }

    public int getAudioChannel() {
        // channel layouts: 4 = mono, 3 = stereo
        if ((mediaPlayer != null) &&
                (mediaPlayer.getMediaInfo().mMeta != null) &&
                (mediaPlayer.getMediaInfo().mMeta.mAudioStream != null)) {
            if (4L == mediaPlayer.getMediaInfo().mMeta.mAudioStream.mChannelLayout) {
                return 1;
            } else if (3L == mediaPlayer.getMediaInfo().mMeta.mAudioStream.mChannelLayout) {
                return 2;
            }
        }

        // Any other channel layout, or missing metadata, gives 0.
        return 0;
    }

    public int getAudioSampleRate() {
        if ((mediaPlayer != null) &&
                (mediaPlayer.getMediaInfo().mMeta != null) &&
                (mediaPlayer.getMediaInfo().mMeta.mAudioStream != null)) {
            // Reports 0 when no player or no audio stream metadata is available.
            return mediaPlayer.getMediaInfo().mMeta.mAudioStream.mSampleRate;
        }

        return 0;
    }

    /**
     * Applies only to URIs ending in ".mp4", compared case-insensitively, and only when a player
     * exists. Because setVideoURI builds a new player, it has to be called again after each one.
     */
    public void setLooping(boolean looping) {
        if (null != videoUri &&
                videoUri.toString().toLowerCase().endsWith(".mp4")) {
            if (null != mediaPlayer) {
                mediaPlayer.setLooping(looping);
            }
        }
    }

    /**
     * Both z-order setters affect only a SurfaceRenderView; a TextureRenderView ignores them.
     */
    public void setZOrderMediaOverlay(boolean mediaOverlay) {
        if (null != renderView &&
                renderView instanceof SurfaceRenderView) {
            ((SurfaceRenderView) renderView).setZOrderMediaOverlay(mediaOverlay);
        }
    }

    public void setZOrderOnTop(boolean onTop) {
        if (null != renderView &&
                renderView instanceof SurfaceRenderView) {
            ((SurfaceRenderView) renderView).setZOrderOnTop(onTop);
        }
    }

    /**
     * Sets the same option setVideoURI sets to 0 at creation; without a player the call does
     * nothing and is not remembered.
     */
    public void setNoSound(boolean nosound) {
        if ((null != mediaPlayer) &&
                (mediaPlayer instanceof IjkMediaPlayer)) {
            ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "nosound", nosound ? 1 : 0);
        }
    }

    /**
     * Delivers loading changes directly when a loading callback exists, or otherwise queues them
     * without checking for a player. The queue is replayed only when setLoadingCallback is later
     * called.
     */
    void onPlayerLoadingShouldShow(boolean show) {
        IKewlPlayerLoadingCallback callback1 = loadingCallback;
        if (callback1 == null) {
            pendingLoadingTasks.add(new Runnable() {
                @Override
                public void run() {
                    loadingCallback.onLoadingChanged(show);
                }});
        } else {
            callback1.onLoadingChanged(show);
        }
    }
}
