/*
 * Plays several remote streams at once and merges their audio into one PCM output. addPlayer turns
 * a stream name into an SRT URL when both a template and a best IP are available, otherwise into
 * an HTTP FLV URL, and keeps one player per stream ID in a concurrent map. A quality task on a
 * dedicated handler thread aligns every player to the main player's latency and reports per-stream
 * quality. mixTask loops until stopped: it forwards a single stream's PCM as it is, or sums
 * several streams with an adaptive gain, and hands each frame to outputProcessor. release stops
 * the tasks, the players and the thread.
 */
package com.cmcm.vcall.record.record;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import com.ralviria.recordlib.service.model.base.Frame;
import com.ralviria.recordlib.service.model.base.Processor;
import com.ralviria.recordlib.service.model.frame.AudioPCMFrame;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class MultiPlayManager implements MultiPlayer.PlayerAudioOutputListener {
    public static String TAG = "MultiPlayManager";
    /**
     * Stream ID whose player latency becomes the shared sync target.
     */
    private String mainPlayerId;
    /**
     * One player per stream ID; the concurrent map lets the tasks iterate it while entries are
     * added or removed.
     */
    public ConcurrentHashMap<String, MultiPlayer> players = new ConcurrentHashMap<>();
    /**
     * Volatile and copied into a local before each use, so a release that clears it between the
     * null check and the call cannot lead to a call on null.
     */
    public volatile Processor outputProcessor;
    /**
     * One frame object is reused for every output frame, and its data is overwritten by the next
     * frame.
     */
    private AudioPCMFrame audioFrame = new AudioPCMFrame();
    public MultiPlayer.audioVolumeListener volumeListener;
    public MultiPlayer.PlayerVideoOutputListener videoOutputListener = null;
    private HandlerThread mixThread = new HandlerThread("mix_Player");
    /**
     * Set by release, and the mix loop checks it on every pass and exits.
     */
    public volatile boolean stopped = false;
    private int bizId;
    /**
     * Guards the scheduling done in the constructor, and cancelTasks clears it.
     */
    private boolean ticksScheduled = false;
    public Handler handler;
    public playQualityListener qualityListener = null;
    private boolean qaMode = false;
    /**
     * Latency in ms taken once from the main player; 0 means not yet set, and new players receive
     * it only when it is non-zero.
     */
    private int syncValue;

    public MultiPlayManager(int bizId, String mainPlayerId, boolean qaMode) {
        this.bizId = bizId;
        this.mainPlayerId = mainPlayerId;
        this.qaMode = qaMode;
        // The thread has to be started before getLooper, which the Handler needs.
        mixThread.start();
        handler = new Handler(mixThread.getLooper());
        if (!ticksScheduled) {
            ticksScheduled = true;
            if (handler != null) {
                handler.removeCallbacks(qualityTask);
                // The first quality tick comes 100 ms after construction, and mixTask is not
                // posted here.
                handler.postDelayed(qualityTask, 100);
            }

        }
    }

    public final void addPlayer(String streamID, String url) {
        // Stays null unless an SRT URL is built, so only SRT players get an HTTP backup.
        String httpUrl = null;
        String template = IjkMediaPlayer.getSrtTemplate();
        String ip = IjkMediaPlayer._getBestIP();
        if (ip != null && template != null) {
            String srtUrl = template.replace("###", ip);
            if (qaMode)
                url = "zegotest-APP_ID-" + url;
            srtUrl = srtUrl.replace("***", url);
            if (qaMode)
                httpUrl = "http://qa.pull.example/yolo/" + url + ".flv";
            else
                httpUrl = "http://pull.example/yolo/" + url + ".flv";
            url = srtUrl;
        } else {
            // Without a template or an IP the stream is pulled directly over HTTP FLV, using the
            // QA host and prefix in QA mode.
            if (qaMode) {
                url = "http://qa.pull.example/yolo/" + "zegotest-APP_ID-" + url + ".flv";
            } else {
                url = "http://pull.example/yolo/" + url + ".flv";
            }
        }


        if (players.containsKey(streamID)) {
            MultiPlayer player = players.get(streamID);
            // An existing player restarts only when the newly built URL differs, and its backup
            // URL and listeners stay unchanged.
            if (!player.url.equals(url)) {
                player.play(url);
            }
        } else {
            MultiPlayer player = new MultiPlayer(streamID, url);
            if(httpUrl!=null){
                player.backupUrl = httpUrl;
            }

            player.play(url);
            player.videoOutputListener = videoOutputListener;
            player.volumeListener = volumeListener;
            // A player added after sync was set gets the same latency at once.
            if (syncValue != 0) {
                player.setStreamLatency(syncValue);
            }
            players.put(streamID, player);
        }
    }

    /**
     * Stops the player before dropping it from the map, and unknown IDs are ignored.
     */
    public final void removePlayer(String streamID) {
        if (players.containsKey(streamID)) {
            MultiPlayer player = players.get(streamID);
            if (player != null) {
                player.stop();
            }
            players.remove(streamID);
        }
    }

    /**
     * The quality task is cancelled first. Then stopped ends the mix loop, players are stopped,
     * listeners and the processor are cleared, a queued mixTask is removed and the thread quits,
     * which discards any messages still pending.
     */
    public final void release() {
        cancelTasks();
        stopped = true;
        if (!players.isEmpty()) {
            for (MultiPlayer player : players.values()) {
                player.stop();
            }
            players.clear();
        }

        videoOutputListener = null;
        outputProcessor = null;
        volumeListener = null;
        qualityListener = null;
        if (handler != null) {
            handler.removeCallbacks(mixTask);
        }
        mixThread.quit();
    }

    private void cancelTasks() {
        if (handler != null) {
            handler.removeCallbacks(qualityTask);
        }
        ticksScheduled = false;
    }

    /**
     * Counts quality ticks, and only every third tick reports.
     */
    private int tickCount = 0;
    private Runnable qualityTask = new Runnable() {
        @Override
        public void run() {
            // Sync is set once, only when there are two or more players and no value yet. A
            // main-player latency of 0 leaves it unset, so the next tick tries again.
            if (players.size() > 1 && syncValue == 0) {
                MultiPlayer player = players.get(mainPlayerId);
                if (player != null) {
                    syncValue = player.latencyMs;
                }
                if (syncValue > 0) {
                    if(!players.isEmpty()){
                        for (MultiPlayer player1 : players.values()) {
                            player1.setStreamLatency(syncValue);
                        }
                    }
                }
            }
            // When the map is empty the task is not posted again, so ticks stop until something
            // posts the task anew.
            if (!players.isEmpty()) {
                tickCount++;
                // Ticks 1, 4, 7 and so on report, which is about once every 3 seconds given the
                // 1000 ms repost.
                if (tickCount % 3 == 1) {
                    for (Map.Entry<String, MultiPlayer> entry : players.entrySet()) {
                        String streamID = entry.getKey();
                        MultiPlayer player = entry.getValue();
                        if (qualityListener != null) {
                            playQualityListener listener = qualityListener;
                            if (player.mediaPlayer != null) {
                                IjkMediaPlayer mediaPlayer = (IjkMediaPlayer) player.mediaPlayer;
                                long now = SystemClock.elapsedRealtime();
                                long trafficBytes = mediaPlayer.getTrafficStatisticByteCount();
                                // With no earlier sample, the player's start time is used, so the
                                // first rate covers the span since the player started.
                                if (player.lastSampleTime == 0L) {
                                    player.lastSampleTime = player.startTimeMs;
                                }
                                // bits received since the previous sample and the time it took
                                double bits = (trafficBytes - player.lastTrafficBytes) * 8L;
                                double elapsed = now - player.lastSampleTime;
                                player.lastSampleTime = now;
                                player.lastTrafficBytes = trafficBytes;
                                player.streamQuality.fps = mediaPlayer.getVideoOutputFramesPerSecond();
                                player.streamQuality.decodeFps = mediaPlayer.getVideoDecodeFramesPerSecond();
                                // Gives kbit/s counting 1024 bits per kbit: 256000 new bytes over
                                // 2000 ms are 2048000 bits, which is 2000 kbit, or 1000 kbps.
                                player.streamQuality.bitrateKbps = (long) (bits / 1024.0 / elapsed * 1000.0);
                                player.streamQuality.lossRate = mediaPlayer.getSrtLossrate();
                                player.streamQuality.delayMs = player.latencyMs;
                                String renderLog = "render fps " + player.streamQuality.fps + " fps "
                                        + player.streamQuality.decodeFps + " vkbps " + player.streamQuality.bitrateKbps;
                            }
                            // Called even when the player has no media player, with the quality
                            // object's last values. The same object, updated in place, is passed
                            // each time.
                            listener.onQualityUpdate(streamID, player.streamQuality);
                        }
                    }
                }



                if (handler != null) {
                    handler.postDelayed(qualityTask, 1000);
                }
            }
        }
    };
    public Runnable mixTask = new Runnable() {
        @Override
        public void run() {
            List<short[]> shortsList = new ArrayList<>();
            List<byte[]> bytesList = new ArrayList<byte[]>();
            int[] sumBuffer = null;
            short[] mixedBuffer = null;
            int bufferIndex = 0;
            int valueIndex = 0;
            float currentRate = 1.0f;
            while (!stopped) {
                // With no players the loop polls every 10 ms.
                if (players.size() == 0) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else if (players.size() == 1) {
                    // A single stream is forwarded unmixed, and the frame is labelled 44.1 kHz, 2
                    // channels, 16 bits whatever the polled data holds.
                    for (MultiPlayer player : players.values()) {
                        byte[] data = player.pollAudioData();
                        if (data == null) {
                            try {
                                Thread.sleep(1);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            continue;
                        }
                        audioFrame.sampleRate(44100);
                        audioFrame.channelCount(2);
                        audioFrame.bitsPerSample(16);
                        audioFrame.realloc(data.length);
                        System.arraycopy(data, 0, audioFrame.data(), 0, data.length);
                        audioFrame.dataSize(data.length);
                        // The timestamp marks when the frame is sent, not when the audio was
                        // captured.
                        audioFrame.timeStamp(System.nanoTime());
                        Processor processor = outputProcessor;
                        if (processor != null) {
                            processor.onNewFrame(audioFrame);
                        }
                    }
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    for (MultiPlayer player : players.values()) {
                        byte[] data = player.pollAudioData();
                        if (data == null) {
                            continue;
                        }
                        bufferIndex++;
                        // Each chunk is read as little-endian 16-bit samples, two bytes per
                        // sample, and an odd trailing byte is dropped.
                        short[] buffer = new short[data.length / 2];
                        ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(buffer);
                        shortsList.add(buffer);
                        // Both arrays are sized once, from the first chunk ever seen, and the mix
                        // below assumes every later chunk has that same length.
                        if (sumBuffer == null) {
                            sumBuffer = new int[buffer.length];
                            mixedBuffer = new short[buffer.length];
                        }
                    }

                    // Each pass needs one chunk from every player. If any is missing, the chunks
                    // gathered in this pass are discarded and the loop waits 100 ms.
                    if (bufferIndex < players.size()) {
                        String tag = TAG;
                        try {
                            String message = "qxl7 mismatch size " + bufferIndex + " " + players.size();
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        shortsList.clear();
                        bufferIndex = 0;
                    } else if (!shortsList.isEmpty() && bufferIndex != 1) {
                        // sum all streams sample by sample and remember the loudest sum
                        valueIndex = 0;
                        for (int i = 0; i < shortsList.get(0).length; i++) {
                            int bufferValue = 0;
                            for (int j = 0; j < bufferIndex; j++) {
                                short[] buffer = shortsList.get(j);
                                bufferValue += buffer[i];
                            }
                            // valueIndex holds the loudest absolute sum of the current frame.
                            if (valueIndex < Math.abs(bufferValue)) {
                                valueIndex = Math.abs(bufferValue);
                            }
                            sumBuffer[i] = bufferValue;
                        }
                        int soundDelta = 32767;
                        // A silent frame gives valueIndex 0 and rate Infinity, but the clip test
                        // below is then false and the gain stays unchanged. A loudest sum of 40000
                        // gives a rate of about 0.819, which is adopted when the current gain
                        // would push that sum past 32767.
                        float rate = soundDelta / (float) valueIndex;
                        // lower the gain when the loudest sum would clip
                        if (valueIndex * currentRate > soundDelta) {
                            currentRate = rate;
                        }
                        for (int i = 0; i < sumBuffer.length; i++) {
                            // After the clip check, the loudest sum times the gain fits in a
                            // short, so the cast does not wrap samples around.
                            mixedBuffer[i] = (short) (sumBuffer[i] * currentRate);
                        }
                        byte[] mergedBuffer = new byte[mixedBuffer.length * 2];
                        ByteBuffer.wrap(mergedBuffer).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(mixedBuffer);
                        // let the gain recover slowly toward 1
                        if (currentRate < 1) {
                            // Each frame closes a sixteenth of the remaining gap, so a gain of
                            // 0.819 becomes about 0.830 for the next frame.
                            currentRate += (1.0f - currentRate) / 16.0f;
                        } else if (currentRate > 1.0) {
                            currentRate = 1.0f;
                        }
                        audioFrame.sampleRate(44100);
                        // The mixed output is labelled stereo, like the single-stream path.
                        audioFrame.channelCount(2);
                        audioFrame.bitsPerSample(16);
                        audioFrame.realloc(mergedBuffer.length);
                        System.arraycopy(mergedBuffer, 0, audioFrame.data(), 0, mergedBuffer.length);
                        audioFrame.dataSize(mergedBuffer.length);
                        audioFrame.timeStamp(System.nanoTime());
                        Processor processor = outputProcessor;
                        if (processor != null) {
                            processor.onNewFrame(audioFrame);
                        }
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Reset here so the next pass starts with no chunks.
                        shortsList.clear();
                        bytesList.clear();
                        bufferIndex = 0;
                    }
                }
            }
        }
    };

    /**
     * Receives each player's quality on the handler thread every third tick, as long as a listener
     * is set.
     */
    public interface playQualityListener {
        void onQualityUpdate(String streamID, PlayStreamQuality quality);
    }


}
