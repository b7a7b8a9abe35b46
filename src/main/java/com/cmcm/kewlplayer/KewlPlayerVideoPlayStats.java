/*
 * Collects timing and traffic statistics for one playback session. Timestamps come from
 * SystemClock.elapsedRealtime and use 0 as "not yet set", so the lifecycle is read from the fields
 * themselves: markStart sets startTime, markRenderStart sets renderStartTime, and markPause or
 * markUserStop set a stop time that makes isStopped true and turns later marks into no-ops until
 * reset. Buffering intervals open through the public bufferingStartTime, which no method here sets
 * to a non-zero value, and are folded into totalBufferingTime when they end. updateFromPlayer
 * copies counters from an IjkMediaPlayer and derives trafficKbps from the change in its byte
 * count.
 */
package com.cmcm.kewlplayer;

import android.os.SystemClock;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class KewlPlayerVideoPlayStats {
    /**
     * 开始播放的时间戳(ms)
     */
    public long startTime;
    /**
     * 开始播放的时间(墙上钟)
     */
    public long startWallClockTime;
    /**
     * Only reset assigns these three here: address and IP become empty strings and the port
     * becomes "80".
     */
    public String serverAddress;
    public String serverIp;
    public String serverPort;

    /**
     * 开始渲染的时间戳(ms)
     */
    public long renderStartTime;
    public long prepareTime;
    /**
     * 计算下载速度的起始时间戳(ms)
     */
    public long speedStartTime;
    /**
     * 总计发生卡顿(缓冲)的时间(ms)
     */
    public long totalBufferingTime;
    /**
     * 刚开始连续卡顿的时间戳(ms)
     */
    public long bufferingStartTime;
    /**
     * 用户停止播放的时间戳(ms)
     */
    public long userStopTime;
    /**
     * 用户暂停播放的时间戳(ms)
     */
    public long pauseTime;
    long keyframeStartTime;
    /**
     * 读取packet的循环次数
     */
    private long packetReadLoops;
    /**
     * 读取packet的次数
     */
    public long packetReadTries;
    /**
     * 读取video packet的个数
     */
    public long videoPacketCount;
    /**
     * Byte count copied from getVideoPacketSize; logStats adds it to audioPacketSize for the
     * packet download speed.
     */
    public long videoPacketSize;
    /**
     * 读取丢弃video packet的个数
     */
    long videoPacketAbandonCount;
    /**
     * Like the other packet counters, updateFromPlayer keeps this at the player's last non-zero
     * value.
     */
    private long videoPacketAbandonSize;
    /**
     * 读取audio packet的个数
     */
    public long audioPacketCount;
    public long audioPacketSize;
    /**
     * 读取丢弃audio packet的个数
     */
    long audioPacketAbandonCount;
    private long audioPacketAbandonSize;
    /**
     * 读取packet返回EAGAIN的个数
     */
    public long readEagainCount;
    /**
     * 下载了第一个视频包的时间戳(ms)
     */
    public long firstVideoPacketTime;
    /**
     * 下载了第一个音频包的时间戳(ms)
     */
    public long firstAudioPacketTime;
    /**
     * 停止时那次缓冲的时长(ms)
     */
    public long lastBufferingDuration;
    /**
     * 解码第一个关键帧的时间(ms)
     */
    long firstKeyframeDecodedMs;
    /**
     * 关键帧数
     */
    long keyframeCount;
    public long stopCount;
    /**
     * 平均的关键帧延时(ms)
     */
    public double averageKeyframeDelayMs;
    /**
     * 第一个关键帧延时(ms)
     */
    public long firstKeyframeDelayMs;
    /**
     * rtmp协议下载的第一个视频包的时间戳(ms)
     */
    public long rtmpFirstVideoPacketTime;
    /**
     * rtmp协议下载的第一个音频包的时间戳(ms)
     */
    public long rtmpFirstAudioPacketTime;
    boolean isSeeking;
    public long startWallClockMs;
    public long seekTime;
    long firstFrameTime;
    long keyframeCount4DelayCheck;
    boolean isLive;
    private long audioCachedBytes;
    private long audioCachedPackets;
    public String userAgent;
    /**
     * Most recent download rate from updateFromPlayer, measured over the interval between two
     * samples; it keeps its last value when no sample is taken.
     */
    public long trafficKbps;
    /**
     * Read by logStats for the TCP download speed; only reset assigns it here.
     */
    long tcpBytesTotal;
    public long audioCachedDuration;
    /**
     * Player byte count at the previous traffic sample. Reset sets it to 0, so the first sample
     * after reset measures the player's whole count.
     */
    private long lastTrafficBytes;
    public long srtRttMs;
    public long srtLossRate;
    private long srtPacketRecvTotal;
    long srtRecvLossTotal;
    private long srtSendNakTotal;
    private long srtByteRecvTotal;
    public long unusedCounterY = 0L;

    public long unusedCounterZ = 0L;

    public long unusedCounterAa = 0L;

    public long unusedCounterAb = 0L;

    public long unusedCounterAc = 0L;

    public long unusedCounterAd = 0L;

    public long unusedCounterAe = 0L;

    public long unusedCounterAf = 0L;

    public int unusedIntAg = 0;

    public long unusedCounterAh = 0L;

    public long unusedCounterAi = 0L;

    public int unusedIntAj = 0;
    public int unusedIntAk = 0;

    public long unusedCounterAl = 0L;

    public long unusedCounterAm = 0L;

    public long unusedCounterAn = 0L;

    public long audioRenderStartTime;
    public long keyframeDecodeTime;
    public long firstBufferingDelay;
    public long secondBufferingDelay;
    public long thirdBufferingDelay;
    public long dnsStartTime;
    public long dnsEndTime;
    public boolean dnsSucceeded;
    public long tcpConnectTime;
    public boolean tcpConnected;
    public int mediaError;
    public int mediaErrorExtra;

    long lastVideoPacketTime;
    private float videoDecodeFps;
    public long videoCachedBytes;
    public long videoCachedPackets;
    public float videoOutputFps;
    public long videoCachedDuration;

    /**
     * Starts from the same state reset produces, so a fresh object and a reset one match in every
     * field reset covers.
     */
    public KewlPlayerVideoPlayStats() {
        reset();
    }

    /**
     * Returns the session to "not started": timestamps and counters go to 0, flags to false,
     * strings to empty and serverPort to "80". Clearing startTime, userStopTime and pauseTime is
     * what lets markStart run again. startWallClockTime and lastTrafficTime keep their values
     * until the next markStart rewrites them.
     */
    public final void reset() {
        this.startTime = 0L;
        this.lastVideoPacketTime = 0L;
        this.renderStartTime = 0L;
        this.keyframeStartTime = 0L;
        this.prepareTime = 0L;
        this.totalBufferingTime = 0L;
        this.bufferingStartTime = 0L;
        this.userStopTime = 0L;
        this.pauseTime = 0L;
        this.packetReadLoops = 0L;
        this.packetReadTries = 0L;
        this.videoPacketCount = 0L;
        this.videoPacketSize = 0L;
        this.videoPacketAbandonCount = 0L;
        this.videoPacketAbandonSize = 0L;
        this.audioPacketCount = 0L;
        this.audioPacketSize = 0L;
        this.audioPacketAbandonCount = 0L;
        this.audioPacketAbandonSize = 0L;
        this.readEagainCount = 0L;
        this.firstVideoPacketTime = 0L;
        this.firstAudioPacketTime = 0L;
        this.speedStartTime = 0L;
        this.isLive = false;
        this.tcpBytesTotal = 0L;
        this.serverIp = "";
        this.serverAddress = "";
        this.isSeeking = false;
        this.startWallClockMs = 0L;
        this.seekTime = 0L;
        this.lastBufferingDuration = 0L;
        this.firstKeyframeDecodedMs = 0L;
        this.firstFrameTime = 0L;
        this.firstKeyframeDelayMs = 0L;
        this.keyframeCount = 0L;
        this.stopCount = 0L;
        this.averageKeyframeDelayMs = 0.0D;
        this.rtmpFirstVideoPacketTime = 0L;
        this.rtmpFirstAudioPacketTime = 0L;
        this.keyframeCount4DelayCheck = 0L;
        this.videoCachedDuration = 0L;
        this.videoCachedPackets = 0L;
        this.videoCachedBytes = 0L;
        this.audioCachedDuration = 0L;
        this.audioCachedPackets = 0L;
        this.audioCachedBytes = 0L;
        this.videoDecodeFps = 0.0F;
        this.videoOutputFps = 0.0F;
        this.trafficKbps = 0L;
        this.srtRttMs = 0L;
        this.srtLossRate = 0L;
        this.streamId = "";
        this.userAgent = "";
        this.serverPort = "80";
        this.lastTrafficBytes = 0L;
        this.unusedCounterY = 0L;
        this.unusedCounterZ = 0L;
        this.unusedCounterAa = 0L;
        this.unusedCounterAb = 0L;
        this.unusedCounterAc = 0L;
        this.unusedCounterAd = 0L;
        this.unusedCounterAe = 0L;
        this.unusedCounterAf = 0L;
        this.unusedIntAg = 0;
        this.unusedCounterAh = 0L;
        this.unusedCounterAi = 0L;
        this.unusedIntAj = 0;
        this.unusedIntAk = 0;
        this.unusedCounterAl = 0L;
        this.unusedCounterAm = 0L;
        this.unusedCounterAn = 0L;
        this.audioRenderStartTime = 0L;
        this.keyframeDecodeTime = 0L;
        this.firstBufferingDelay = 0L;
        this.secondBufferingDelay = 0L;
        this.thirdBufferingDelay = 0L;
        this.dnsStartTime = 0L;
        this.dnsEndTime = 0L;
        this.dnsSucceeded = false;
        this.tcpConnectTime = 0L;
        this.tcpConnected = false;
        this.mediaError = 0;
        this.mediaErrorExtra = 0;
        this.srtPacketRecvTotal = 0L;
        this.srtRecvLossTotal = 0L;
        this.srtSendNakTotal = 0L;
        this.srtByteRecvTotal = 0L;
    }

    /**
     * Records the start only once per session; it is ignored when already started or when a pause
     * or user stop has been marked. It also seeds lastTrafficTime, so the first traffic sample in
     * updateFromPlayer measures from the start.
     */
    public final void markStart() {
        if ((!this.isStopped()) && (!this.isStarted())) {
            this.startTime = SystemClock.elapsedRealtime();
            this.lastTrafficTime = this.startTime;
            this.startWallClockTime = System.currentTimeMillis();
            new StringBuilder("start. t:").append(this.startTime);
        }
    }

    /**
     * Unlike markStart, this has no once-only guard: each call while started and not stopped moves
     * renderStartTime to now.
     */
    public final void markRenderStart() {
        if ((!this.isStopped()) && (this.isStarted())) {
            this.renderStartTime = SystemClock.elapsedRealtime();
            new StringBuilder("video render start. t:").append(this.renderStartTime).append(", since_start:").append((this.renderStartTime - this.startTime));
        }
    }

    /**
     * True only between the first render mark and a pause or user stop.
     */
    public final boolean isVideoRendering() {
        return (!this.isStopped()) && (this.isStarted()) && (this.isRenderStarted());
    }

    /**
     * Closes an open buffering interval, but only after rendering has begun. Before that, or when
     * no interval is open (bufferingStartTime 0), nothing changes. Example: an interval opened at
     * 10000 ms and closed at 12500 ms adds 2500 to totalBufferingTime. Clearing the start makes a
     * second call add nothing. lastBufferingDuration is not set here.
     */
    public final void markBufferingEnd() {
        if ((!this.isStopped()) && (this.isStarted()) && (this.isRenderStarted()) && (this.bufferingStartTime > 0L)) {
            long duration = SystemClock.elapsedRealtime() - this.bufferingStartTime;
            this.totalBufferingTime += duration;
            this.bufferingStartTime = 0L;

            new StringBuilder("buffering end. duration:").append(duration).append(", total buffering time:").append(this.totalBufferingTime);
        }
    }

    /**
     * Marks the end of the session. An interval still open at that moment is closed at
     * userStopTime and kept in lastBufferingDuration, even if rendering never began, unlike
     * markBufferingEnd. Because isStopped becomes true, every later mark call does nothing until
     * reset.
     */
    public final void markUserStop() {
        if ((!this.isStopped()) && (this.isStarted())) {
            this.userStopTime = SystemClock.elapsedRealtime();

            new StringBuilder("user stop. t:").append(this.userStopTime).append(", since_start:").append(this.userStopTime - this.startTime);
            if (this.bufferingStartTime > 0L) {
                this.lastBufferingDuration = (this.userStopTime - this.bufferingStartTime);
                this.totalBufferingTime += this.lastBufferingDuration;
                this.bufferingStartTime = 0L;

                new StringBuilder("buffering end. duration:").append(this.lastBufferingDuration).append(", total buffering time:").append(this.totalBufferingTime);
            }
        }
    }

    /**
     * Same bookkeeping as markUserStop, but recorded in pauseTime. Since a pause also makes
     * isStopped true, no mark takes effect after it without a reset.
     */
    public final void markPause() {
        if ((!this.isStopped()) && (this.isStarted())) {
            this.pauseTime = SystemClock.elapsedRealtime();
            if (this.bufferingStartTime > 0L) {
                this.lastBufferingDuration = (this.pauseTime - this.bufferingStartTime);
                this.totalBufferingTime += this.lastBufferingDuration;
                this.bufferingStartTime = 0L;

                new StringBuilder("buffering end. duration:").append(this.lastBufferingDuration).append(", total buffering time:").append(this.totalBufferingTime);
            }
        }
    }

    /**
     * Either stop timestamp ends the session; only reset clears them.
     */
    public final boolean isStopped() {
        return (this.userStopTime > 0L) || (this.pauseTime > 0L);
    }

    /**
     * elapsedRealtime counts from boot, so a real start is above 0 and 0 can stand for "not
     * started".
     */
    public final boolean isStarted() {
        return this.startTime > 0L;
    }

    /**
     * Same test as isRenderStarted, exposed publicly.
     */
    public final boolean hasRenderStarted() {
        return this.renderStartTime > 0L;
    }

    final boolean isRenderStarted() {
        return this.renderStartTime > 0L;
    }

    /**
     * Refreshes counters from the native player; a null player is ignored. Each counter is copied
     * only when the player reports a non-zero value, so a zero reading keeps the last value here
     * rather than clearing it. Ends by calling logStats.
     */
    public final void updateFromPlayer(IjkMediaPlayer player) {
        if (player != null) {
            if (player.getPacketReadLoops() != 0L) {
                this.packetReadLoops = player.getPacketReadLoops();
            }
            if (player.getPacketReadTries() != 0L) {
                this.packetReadTries = player.getPacketReadTries();
            }
            if (player.getVideoPacketCount() != 0L) {
                this.videoPacketCount = player.getVideoPacketCount();
            }
            if (player.getVideoPacketSize() != 0L) {
                this.videoPacketSize = player.getVideoPacketSize();
            }
            if (player.getVideoPacketAbandonCount() != 0L) {
                this.videoPacketAbandonCount = player.getVideoPacketAbandonCount();
            }
            if (player.getVideoPacketAbandonSize() != 0L) {
                this.videoPacketAbandonSize = player.getVideoPacketAbandonSize();
            }
            if (player.getAudioPacketCount() != 0L) {
                this.audioPacketCount = player.getAudioPacketCount();
            }
            if (player.getAudioPacketSize() != 0L) {
                this.audioPacketSize = player.getAudioPacketSize();
            }
            if (player.getAudioPacketAbandonCount() != 0L) {
                this.audioPacketAbandonCount = player.getAudioPacketAbandonCount();
            }
            if (player.getAudioPacketAbandonSize() != 0L) {
                this.audioPacketAbandonSize = player.getAudioPacketAbandonSize();
            }
            if (player.getReadEAGAIN() != 0L) {
                this.readEagainCount = player.getReadEAGAIN();
            }
            if (player.getVideoCachedDuration() != 0L) {
                this.videoCachedDuration = player.getVideoCachedDuration();
            }
            if (player.getVideoCachedPackets() != 0L) {
                this.videoCachedPackets = player.getVideoCachedPackets();
            }
            if (player.getVideoCachedBytes() != 0L) {
                this.videoCachedBytes = player.getVideoCachedBytes();
            }
            if (player.getAudioCachedDuration() != 0L) {
                this.audioCachedDuration = player.getAudioCachedDuration();
            }
            if (player.getAudioCachedPackets() != 0L) {
                this.audioCachedPackets = player.getAudioCachedPackets();
            }
            if (player.getAudioCachedBytes() != 0L) {
                this.audioCachedBytes = player.getAudioCachedBytes();
            }
            if (player.getVideoDecodeFramesPerSecond() != 0.0F) {
                this.videoDecodeFps = player.getVideoDecodeFramesPerSecond();
            }
            if (player.getVideoOutputFramesPerSecond() != 0.0F) {
                this.videoOutputFps = player.getVideoOutputFramesPerSecond();
            }
            // Sampling needs a non-zero byte count and time advanced past the previous sample,
            // which keeps the divisor above 0. Example: 128000 new bytes over 1000 ms give
            // 128000*8/1024/1000*1000 = 1000 kbit/s. now is read after the check, so it is also
            // later than lastTrafficTime.
            if ((player.getTrafficStatisticByteCount() != 0L) && (SystemClock.elapsedRealtime() > this.lastTrafficTime)) {
                long now = SystemClock.elapsedRealtime();
                long trafficBytes = player.getTrafficStatisticByteCount();

                // kbit/s since the previous sample
                this.trafficKbps = (long) ((double) ((trafficBytes - this.lastTrafficBytes) * 8L) / 1024.0D / (double) (now - this.lastTrafficTime) * 1000.0D);
                this.lastTrafficTime = now;
                this.lastTrafficBytes = trafficBytes;
            }
            // RTT and loss rate accept 0 as a real reading and skip only negative values; the
            // totals below are taken only when above 0.
            if (player.getSrtRtt() >= 0L) {
                this.srtRttMs = player.getSrtRtt();
            }
            if (player.getSrtpktRecTotal() > 0L) {
                this.srtPacketRecvTotal = player.getSrtpktRecTotal();
            }
            if (player.getSrtPktRecvLossTotal() > 0L) {
                this.srtRecvLossTotal = player.getSrtPktRecvLossTotal();
            }
            if (player.getSrtSendNakTotal() > 0L) {
                this.srtSendNakTotal = player.getSrtSendNakTotal();
            }
            if (player.getSrtByteRectTotal() > 0L) {
                this.srtByteRecvTotal = player.getSrtByteRectTotal();
            }
            if (player.getSrtLossrate() >= 0L) {
                this.srtLossRate = player.getSrtLossrate();
            }

            logStats();
        }
    }

    /**
     * Builds labelled text for each counter, and for two download speeds measured from
     * speedStartTime to the end of the session.
     */
    private void logStats() {
        new StringBuilder("read loops:").append(this.packetReadLoops);
        new StringBuilder("read tries:").append(this.packetReadTries);
        new StringBuilder("packet count:").append(this.videoPacketCount + this.audioPacketCount);
        new StringBuilder("packet size:").append(this.videoPacketSize + this.audioPacketSize);
        new StringBuilder("abandon packet count:").append(this.videoPacketAbandonCount + this.audioPacketAbandonCount);
        new StringBuilder("abandon packet size:").append(this.videoPacketAbandonSize + this.audioPacketAbandonSize);
        new StringBuilder("video packet count:").append(this.videoPacketCount);
        new StringBuilder("video packet size:").append(this.videoPacketSize);
        new StringBuilder("video abandon packet count:").append(this.videoPacketAbandonCount);
        new StringBuilder("video abandon packet size:").append(this.videoPacketAbandonSize);
        new StringBuilder("audio packet count:").append(this.audioPacketCount);
        new StringBuilder("audio packet size:").append(this.audioPacketSize);
        new StringBuilder("audio abandon packet count:").append(this.audioPacketAbandonCount);
        new StringBuilder("audio abandon packet size:").append(this.audioPacketAbandonSize);
        new StringBuilder("EAGAIN:").append(this.readEagainCount);
        new StringBuilder("first video packet:").append(this.firstVideoPacketTime);
        new StringBuilder("first audio packet:").append(this.firstAudioPacketTime);
        new StringBuilder("buffering time when stop:").append(this.lastBufferingDuration);
        new StringBuilder("first keyframe decoded:").append(this.firstKeyframeDecodedMs);
        new StringBuilder("keyframe count:").append(this.keyframeCount);
        new StringBuilder("keyframe delay ms (avg):").append(Math.round(this.averageKeyframeDelayMs));
        new StringBuilder("keyframe delay ms (1st):").append(this.firstKeyframeDelayMs);
        new StringBuilder("rtmp 1st video packet:").append(this.rtmpFirstVideoPacketTime);
        new StringBuilder("rtmp 1st audio packet:").append(this.rtmpFirstAudioPacketTime);

        // The window ends at the later of the two stop times once stopped, else at now. It is 0
        // when speedStartTime is unset or not before that end, which yields "N/A" instead of
        // dividing by 0.
        long from = this.speedStartTime;
        long until = isStopped() ? Math.max(this.userStopTime, this.pauseTime) : SystemClock.elapsedRealtime();
        long elapsed;
        if ((from > 0L) && (until > from)) {
            elapsed = until - from;
        } else {
            elapsed = 0L;
        }
        StringBuilder builder = new StringBuilder("download speed (from packets):");
        if (elapsed > 0L) {
            // Bytes per second: 500000 bytes over 2000 ms give 1000*500000/2000 = 250000.
            builder.append(1000L * (this.videoPacketSize + this.audioPacketSize) / elapsed);
        } else {
            builder.append("N/A");
        }
        builder.append(" bps");
        builder = new StringBuilder("download speed (from tcp):");
        if (elapsed > 0L) {
            builder.append(1000L * this.tcpBytesTotal / elapsed);
        } else {
            builder.append("N/A");
        }
        builder.append(" bps");
    }

    /**
     * Adds the interval still open, if any, to the closed total while the session runs. Example:
     * 3000 ms closed plus buffering that began 1200 ms ago returns 4200. Once stopped, the stop
     * mark has already folded the open interval in, so only the total is returned.
     */
    public final long getTotalBufferingTime() {
        long currentBuffering = 0L;
        if ((isStarted()) && (!isStopped())) {
            if (this.bufferingStartTime > 0L) {
                currentBuffering = SystemClock.elapsedRealtime() - this.bufferingStartTime;
            }
        }
        return this.totalBufferingTime + currentBuffering;
    }

    /**
     * Reset sets it to an empty string; nothing else here assigns it.
     */
    String streamId;
    /**
     * Time of the previous traffic sample; markStart seeds it with startTime and each sample in
     * updateFromPlayer advances it.
     */
    private long lastTrafficTime;
}
