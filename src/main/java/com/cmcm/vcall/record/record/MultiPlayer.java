/*
 * Plays one remote stream for a user id through an ijkplayer instance and hands the decoded output
 * to the caller rather than to a surface. play() builds a configured player, registers this object
 * for raw video and audio callbacks, and prepares it asynchronously. Video frames go straight to
 * the video listener. Audio buffers are queued for pollAudioData while an audio listener is set,
 * and each buffer is also measured for a periodic volume report. Errors schedule a replay after
 * one second on the handler, and stop() sets a flag that ends retries and releases the player on a
 * background thread.
 */
package com.cmcm.vcall.record.record;

import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.cm.common.util.NetTimeHelper;
import com.ralviria.recordlib.service.model.base.Frame;
import com.ralviria.recordlib.service.model.frame.I420Frame;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class MultiPlayer implements IjkMediaPlayer.OnAudioDataOutputListener , IjkMediaPlayer.OnVideoDataOutputListener{

    public static String TAG = "MultiPlayer";
    IMediaPlayer mediaPlayer = null;
    String url = null;
    String backupUrl = null;

    PlayerVideoOutputListener videoOutputListener = null;
    private I420Frame videoFrame= new I420Frame();

    /**
     * Receives the uid and the volume reports; when it is null, onAudioDataOutput skips all volume
     * bookkeeping.
     */
    public audioVolumeListener volumeListener = null;
    private PlayerAudioOutputListener audioOutputListener = null;

    /**
     * Filled by onAudioDataOutput and drained by pollAudioData, which may run on different
     * threads; a concurrent queue needs no locking between them.
     */
    private ConcurrentLinkedQueue<byte[]> audioQueue = new ConcurrentLinkedQueue<>();

    private boolean renderStarted = false;
    /**
     * Set only by stop() and never cleared, so an instance cannot be restarted; play() and the
     * retry runnable both check it.
     */
    private boolean stopped = false;
    /**
     * Last end-to-end delay in ms taken from native info callbacks; 0 means none has been
     * measured, and play() applies it only when it is nonzero.
     */
    int latencyMs = 0;
    long startTimeMs;

    PlayStreamQuality streamQuality = new PlayStreamQuality();
    long lastUpdateTime = 0;
    long lastSampleTime = 0;
    long lastTrafficBytes = 0;
    /**
     * A no-argument Handler binds to the constructing thread's Looper, so retries run on that
     * thread; the constructor must run on a thread that has a Looper.
     */
    private  Handler handler = new Handler();
    private String uid;

    private int videoFrameCount = 0;
    private long firstFrameTimeNanos = 0;

    public MultiPlayer(String uid,String url) {
        this.uid = uid;
        this.url = url;
        startTimeMs = SystemClock.elapsedRealtime();
    }

    public interface PlayerVideoOutputListener {
        void onFrame(I420Frame i420Frame);
    }

    public interface PlayerAudioOutputListener {
    }

    public interface audioVolumeListener {
        void onVolumeChanged(String id, int volume);
    }

    /**
     * url is recorded before the stopped check, so even a stopped player keeps the last requested
     * url.
     */
    public final void play(String url) {
        this.url = url;
        if (stopped) {
            return;
        }
        // The old player is stopped here, but its reset and release run on a separate thread so
        // they stay off the caller's thread; the field is cleared before the new player is
        // created.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            PlayerReleaser r = new PlayerReleaser(mediaPlayer);
            mediaPlayer = null;
            Thread th = new Thread(r, "closeVideo");
            th.start();
        }

        mediaPlayer = createPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setScreenOnWhilePlaying(true);
        // A failed setDataSource is only printed, and setup continues regardless.
        try {
            mediaPlayer.setDataSource(this.url);
        } catch (IOException e) {
            e.printStackTrace();
        }

        ((IjkMediaPlayer) mediaPlayer).setOnVideoDataOutputListener(this);
        ((IjkMediaPlayer) mediaPlayer).setOnAudioDataOutputListener(this);

        // These callbacks drive error retries, the render-started flag and the latency
        // measurement.
        mediaPlayer.setOnErrorListener(errorListener);
        mediaPlayer.setOnInfoListener(infoListener);
        ((IjkMediaPlayer) mediaPlayer).setOnNativeInvokeListener(nativeInvokeListener);

        // A delay measured while an earlier player was running is carried into the new one.
        if (latencyMs != 0) {
            setStreamLatency(latencyMs);
        }

        // No start() follows, because createPlayer sets start-on-prepared.
        mediaPlayer.prepareAsync();
    }

    /**
     * Returning true marks every error as handled. url is overwritten, so once a backupUrl exists
     * all later retries stay on it; a stop() in the meantime cancels the pending retry through
     * removeCallbacksAndMessages and the stopped check.
     */
    private IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, final int errorCode, final int arg) {

            // retry after a second, switching to the backup url if there is one
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (stopped) {
                        return;
                    }
                    if (backupUrl != null) {
                        url = backupUrl;
                    }
                    play(url);
                }
            }, 1000);

            return true;
        }
    };


    /**
     * renderStarted only ever goes from false to true here; other info codes are acknowledged and
     * ignored.
     */
    private IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {

            switch (what) {
                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    renderStarted = true;
                    break;
            }
            return true;
        }
    };

    /**
     * The codes listed as no-ops are acknowledged with true; any code not listed returns false.
     */
    private IjkMediaPlayer.OnNativeInvokeListener nativeInvokeListener = new IjkMediaPlayer.OnNativeInvokeListener() {
        @Override
        public boolean onNativeInvoke(int what, Bundle args) {

            switch (what) {
                case 73730:
                case 74244:
                case 74496:
                case 74497:
                case 75008:
                case 75009:
                case 75264:
                    break;
                case 74752:
                    // "et" in the info json is the stream's send time; compare it with the synced clock
                    if (args != null) {
                        String out = args.getString("info");
                        if (!TextUtils.isEmpty(out)) {
                            try {
                                // Malformed JSON or a missing "et" key throws JSONException, which
                                // is swallowed, so latencyMs keeps its old value.
                                JSONObject jo = new JSONObject(out);
                                long et = jo.getLong("et");
                                long currentTime = NetTimeHelper.currentTime();
                                if (currentTime > 0 && et > 0) {
                                    long delay = currentTime - et;
                                    // Example: currentTime 1,000,500 and et 1,000,200 give a delay
                                    // of 300, stored as latencyMs 300; a delay of 0 or less, or of
                                    // 100000 or more, is discarded.
                                    if (delay < 100000 && delay > 0) {
                                        // The value takes effect only on the next play(), which
                                        // passes it to setStreamLatency.
                                        latencyMs = (int)(delay);
                                    }
                                }
                            } catch (JSONException e) {
                            }
                        }
                    }
                    break;
                case 75265:
                    if (args != null) {
                        args.getInt("query_int1");
                    }
                    break;
                default:
                    return false;
            }
            return true;
        }
    };

    /**
     * No frame is built when no video listener is set. The single videoFrame instance is refilled
     * on every call, so the listener gets the same object each time and its fields change on the
     * next frame.
     */
    @Override
    public void onVideoDataOutput(int format, int fps, ByteBuffer data) {
        if (this.videoOutputListener != null) {
            final long frameTimeNanos = System.nanoTime();
            videoFrame.update(data);
            // The callback's format and fps arguments are stored as the frame's width and height.
            videoFrame.width(format);
            videoFrame.height(fps);
            videoFrame.semiPlanar(false);
            videoFrame.rotationDegrees(180);
            // The timestamp is the arrival time from System.nanoTime, not a time taken from the
            // stream.
            videoFrame.timeStamp(frameTimeNanos);
            videoFrame.id(uid);
            videoFrame.format(4);
            videoOutputListener.onFrame(videoFrame);

            // firstFrameTimeNanos is refreshed for counts 0 to 19, so afterwards it holds the
            // arrival time of the twentieth frame.
            if (videoFrameCount < 20) {
                firstFrameTimeNanos = System.nanoTime();
            }
            videoFrameCount++;
        }
    }

    /**
     * Calls reset and then release on whichever thread runs it, then drops its reference to the
     * player.
     */
    static final class PlayerReleaser implements Runnable {

        private IMediaPlayer player;

        PlayerReleaser(IMediaPlayer player) {
            this.player = player;
        }

        @Override
        public final void run() {
            this.player.reset();
            this.player.release();
            this.player = null;
        }
    }

    /**
     * Precondition: play() must have created a player and stop() must not have run yet, since
     * mediaPlayer is stopped directly.
     */
    public final void stop() {
        stopped = true;
        // Removing every handler callback cancels a pending error retry.
        handler.removeCallbacksAndMessages(null);
        mediaPlayer.stop();
        PlayerReleaser r = new PlayerReleaser(mediaPlayer);
        Thread th = new Thread(r, "MultiPlayer stop");
        th.start();
        mediaPlayer = null;
    }

    /**
     * Does nothing before play() creates a player or after stop(); sends the latency together with
     * the current synced network time.
     */
    public final void setStreamLatency(int latencyMs) {
        if (mediaPlayer != null) {
            ((IjkMediaPlayer) mediaPlayer)._setStreanLatency(latencyMs, NetTimeHelper.currentTime());
        }
    }

    private static IMediaPlayer createPlayer() {
        IjkMediaPlayer mediaPlayer = new IjkMediaPlayer();
        // mediacodec 0 turns off MediaCodec hardware decoding, and opensles 0 keeps audio output
        // off OpenSL ES.
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0);

        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 0);

        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);

        // framedrop 0 stops the player from dropping video frames when they run late.
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 0);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "multiplay", 1);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "soundtouch", 1);

        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);
        // start-on-prepared 1 begins playback as soon as prepareAsync completes, which play()
        // relies on.
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 1);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "nosound", 0);
        return mediaPlayer;

    }

    /**
     * Returns null whenever no player is playing. On an empty queue it waits 2 ms once and polls
     * again, so null can also mean no buffer arrived in that time. Buffers only arrive while an
     * audio listener is set.
     */
    public final byte[] pollAudioData() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            if (audioQueue.peek() == null) {
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            byte[] ret = audioQueue.poll();
            return ret;
        } else {
            return null;
        }
    }

    @Override
    public void onAudioDataOutput(int format, int fps, ByteBuffer data) {

        // The remaining bytes are copied into a new array, which is measured for volume and, when
        // an audio listener is set, queued as is.
        byte[] buffer = new byte[data.remaining()];
        data.get(buffer, 0, buffer.length);

        double sum = 0; // 取出 buffer 内容，累加各采样的幅值
        // Reads little-endian 16-bit samples, which requires an even byte count. Values of 32768
        // and above are negative samples and are folded to 65535 - v, so both signs add a
        // magnitude.
        for (int i = 0; i < buffer.length; i += 2) {
            // 16bit 采样由低位字节和高位字节组成
            int v = (buffer[i] & 0xff) + ((buffer[i+1] & 0xff) << 8);

            if (v >= 32768 ) {
                v = 65535 - v;
            }
            sum += Math.abs(v);
        }

        // The sum is divided by the byte count, so amplitude is half the mean magnitude per
        // sample. Example: bytes 64 00 9C FF give v 100 and 65436, which folds to 99; sum 199,
        // amplitude 49.75, volume 10 * log10(25.875), about 14.1.
        double amplitude = sum / buffer.length;
        double volume = 10 * Math.log10(1 + amplitude / 2) ;

        if (audioOutputListener != null) {
            audioQueue.add(buffer);
        }

        if (volumeListener == null) {
            return;
        }

        // skip 0 sum
        if (volume > 0) {
            volumeSum += volume;
            volumeCount++;
        }

        if (volume > maxVolume) {
            maxVolume = volume;
        }
        // volumeCount starts at 1, so the first report comes after 9 counted buffers and later
        // reports after 10. The listener gets the peak truncated to int, minus 13; for example, a
        // peak of 14.13 reports 1.
        if (volumeCount == 10) {
            volumeSum /= volumeCount;
            if (volumeListener != null) {
                volumeListener.onVolumeChanged(uid, (int) maxVolume - 13);
            }
            volumeSum = 0;
            maxVolume=0;
            volumeCount = 0;

        }

    }

    /**
     * These volume accumulators are read and written only by onAudioDataOutput.
     */
    private double maxVolume=0;
    private double volumeSum = 0;
    private int volumeCount = 1;

    /**
     * Clearing the listener also empties the queue, dropping buffers that were not yet polled.
     */
    public final void setAudioOutputListener(PlayerAudioOutputListener l) {
        audioOutputListener = l;
        if (l == null) {
            audioQueue.clear();
        }
    }

}
