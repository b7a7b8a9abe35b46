// Stand-in for ijkplayer (tv.danmaku.ijk.media): the player. There is no native decoder here: a source is checked and "prepared", playback state and the start events follow the calls, but nothing is decoded or drawn, so no frames or samples come out and every counter stays 0.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public final class IjkMediaPlayer implements IMediaPlayer {

    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_SWS = 3;
    public static final int OPT_CATEGORY_PLAYER = 4;
    public static final int SDL_FCC_RV32 = 0x32335652;
    public static final int IJK_LOG_ERROR = 6;

    public interface OnNativeInvokeListener {
        boolean onNativeInvoke(int what, Bundle args);
    }

    public interface OnAudioDataOutputListener {
        void onAudioDataOutput(int sampleRate, int channels, ByteBuffer data);
    }

    public interface OnVideoDataOutputListener {
        void onVideoDataOutput(int format, int fps, ByteBuffer data);
    }

    private static boolean sInner;
    private static int sLogLevel = IJK_LOG_ERROR;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Object> options = new HashMap<>();
    private String dataSource;
    private SurfaceHolder display;
    private boolean prepared;
    private boolean playing;
    private boolean looping;
    private boolean released;
    private long positionMs;
    private long startedAt;
    private int playCacheMs;
    private long streamLatencyMs;
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;
    private OnNativeInvokeListener onNativeInvokeListener;
    private OnAudioDataOutputListener onAudioDataOutputListener;
    private OnVideoDataOutputListener onVideoDataOutputListener;

    public static void loadLibrariesOnce(Object libLoader) {
    }

    public static void setInner(boolean inner) {
        sInner = inner;
    }

    public static void native_setLogLevel(int level) {
        sLogLevel = level;
    }

    /** The SRT address template of the native player ("###" host, "***" stream); none without it. */
    public static String getSrtTemplate() {
        return null;
    }

    /** The best edge server found by the native player's probes; none without it. */
    public static String _getBestIP() {
        return null;
    }

    public void setOption(int category, String name, long value) {
        options.put(category + ":" + name, value);
    }

    public void setOption(int category, String name, String value) {
        options.put(category + ":" + name, value);
    }

    public void setOnNativeInvokeListener(OnNativeInvokeListener listener) {
        onNativeInvokeListener = listener;
    }

    public void setOnAudioDataOutputListener(OnAudioDataOutputListener listener) {
        onAudioDataOutputListener = listener;
    }

    public void setOnVideoDataOutputListener(OnVideoDataOutputListener listener) {
        onVideoDataOutputListener = listener;
    }

    public void _setPlayCache(int cacheMs) {
        playCacheMs = cacheMs;
    }

    public void _setForceDisplay() {
    }

    /** The address the native player would use for a stream URL; without its routing table, the URL itself. */
    public String _getStreamUrl(String url) {
        return url;
    }

    public void _setStreanLatency(long latencyMs, long now) {
        streamLatencyMs = latencyMs;
    }

    /** The playback time in seconds. */
    public double getCurrentTime() {
        return getCurrentPosition() / 1000.0;
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        display = sh;
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        setDataSource(uri.toString());
    }

    @Override
    public void setDataSource(String path) throws IOException {
        if (released) {
            throw new IllegalStateException("released");
        }
        if (path == null || path.isEmpty()) {
            throw new IOException("empty data source");
        }
        dataSource = path;
    }

    @Override
    public void prepareAsync() {
        if (dataSource == null) {
            throw new IllegalStateException("no data source");
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (released || dataSource == null) {
                    return;
                }
                prepared = true;
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(IjkMediaPlayer.this);
                }
                Object startOnPrepared = options.get(OPT_CATEGORY_PLAYER + ":start-on-prepared");
                if (startOnPrepared instanceof Long && (Long) startOnPrepared != 0) {
                    start();
                }
            }
        });
    }

    @Override
    public void start() {
        if (!prepared || playing) {
            return;
        }
        playing = true;
        startedAt = SystemClock.elapsedRealtime();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (playing && onInfoListener != null) {
                    onInfoListener.onInfo(IjkMediaPlayer.this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
                    onInfoListener.onInfo(IjkMediaPlayer.this, MEDIA_INFO_AUDIO_RENDERING_START, 0);
                }
            }
        });
    }

    @Override
    public void pause() {
        if (playing) {
            positionMs = getCurrentPosition();
            playing = false;
        }
    }

    @Override
    public void stop() {
        pause();
        prepared = false;
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        if (display != null) {
            display.setKeepScreenOn(screenOn);
        }
    }

    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void seekTo(long msec) {
        positionMs = Math.max(0, msec);
        if (playing) {
            startedAt = SystemClock.elapsedRealtime();
        }
    }

    /** The time played so far (a live stream has no end, so it just runs on). */
    @Override
    public long getCurrentPosition() {
        return playing ? positionMs + SystemClock.elapsedRealtime() - startedAt : positionMs;
    }

    /** Unknown (0): nothing was decoded. */
    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public void release() {
        reset();
        released = true;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void reset() {
        playing = false;
        prepared = false;
        dataSource = null;
        positionMs = 0;
        display = null;
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        options.put("volume", leftVolume + "/" + rightVolume);
    }

    @Override
    public MediaInfo getMediaInfo() {
        MediaInfo info = new MediaInfo();
        info.mMediaPlayerName = "ijkplayer";
        return info;
    }

    @Override
    public void setAudioStreamType(int streamtype) {
        options.put("stream_type", (long) streamtype);
    }

    @Override
    public int getVideoSarNum() {
        return 1;
    }

    @Override
    public int getVideoSarDen() {
        return 1;
    }

    @Override
    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    /** Copies the last decoded frame into pixels; the bytes copied (0: no frame was decoded). */
    public int getLastFrame(byte[] pixels) {
        return 0;
    }

    /** The download speed in bytes per second (0: nothing is downloaded here). */
    public long getTcpSpeed() {
        return 0L;
    }

    public float getVideoOutputFramesPerSecond() {
        return 0f;
    }

    public float getVideoDecodeFramesPerSecond() {
        return 0f;
    }

    public long getTrafficStatisticByteCount() {
        return 0L;
    }

    public long getPacketReadLoops() {
        return 0L;
    }

    public long getPacketReadTries() {
        return 0L;
    }

    public long getVideoPacketCount() {
        return 0L;
    }

    public long getVideoPacketSize() {
        return 0L;
    }

    public long getVideoPacketAbandonCount() {
        return 0L;
    }

    public long getVideoPacketAbandonSize() {
        return 0L;
    }

    public long getAudioPacketCount() {
        return 0L;
    }

    public long getAudioPacketSize() {
        return 0L;
    }

    public long getAudioPacketAbandonCount() {
        return 0L;
    }

    public long getAudioPacketAbandonSize() {
        return 0L;
    }

    public long getReadEAGAIN() {
        return 0L;
    }

    public long getVideoCachedDuration() {
        return 0L;
    }

    public long getVideoCachedPackets() {
        return 0L;
    }

    public long getVideoCachedBytes() {
        return 0L;
    }

    public long getAudioCachedDuration() {
        return 0L;
    }

    public long getAudioCachedPackets() {
        return 0L;
    }

    public long getAudioCachedBytes() {
        return 0L;
    }

    /** SRT link figures: -1 (none), as no SRT link is open. */
    public long getSrtRtt() {
        return -1L;
    }

    public long getSrtLossrate() {
        return -1L;
    }

    public long getSrtpktRecTotal() {
        return 0L;
    }

    public long getSrtPktRecvLossTotal() {
        return 0L;
    }

    public long getSrtSendNakTotal() {
        return 0L;
    }

    public long getSrtByteRectTotal() {
        return 0L;
    }
}
