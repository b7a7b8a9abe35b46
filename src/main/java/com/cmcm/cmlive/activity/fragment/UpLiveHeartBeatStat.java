/*
 * Collects live-stream health samples from QoS stats callbacks and a ping tracer. start() opens a
 * running aggregate (currentStat) and starts pinging. accumulateListener then turns each stats
 * callback into a HeartStatData record, adds it into the aggregate and appends it to the bounded
 * statList. bitrateListener and rateListener build the same record only to push derived figures to
 * the ILiveStatCallBack. drainStats hands buffered records out, restoreStats puts them back and
 * toJson serialises them; statList, currentStat and statCount change under the instance lock, but
 * the ping fields, callback and app-state setter do not.
 */
package com.cmcm.cmlive.activity.fragment;

import android.os.SystemClock;

import com.cmcm.util.CPUMonitor;
import com.cmcm.util.MemoryUtil;
import com.ralviria.recordlib.service.model.base.Frame;
import com.ralviria.recordlib.service.model.base.Processor;
import com.ralviria.recordlib.service.model.base.Processor.QosData;
import com.ralviria.recordlib.service.model.base.Processor.QosStats;
import com.ralviria.recordlib.service.util.KewlLiveLogger;
import com.ralviria.recordlib.service.util.PingTracer;
import com.torrovex.cmvideo.chat.vcall.host.HostVCallHintManage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpLiveHeartBeatStat implements PingTracer.PingCallback {
    private PingTracer pingTracer;
    /**
     * These hold the latest ping values from onPingResult; they stay -1 until the first result
     * arrives and are copied into every record as int.
     */
    private long pingGg = -1;
    private long pingKsy = -1;
    private long pingWs = -1;
    /**
     * Buffer of per-callback records for drainStats; trimStats cuts it back whenever it grows past
     * 100 entries.
     */
    private ArrayList<HeartStatData> statList = new ArrayList<>();
    /**
     * forceAppState marks every record with appState 1 while it is set; pendingAppState marks only
     * the next record, so a brief true is not lost even if it is cleared before the next callback.
     */
    private boolean forceAppState = false;
    private boolean pendingAppState = false;

    /**
     * Running aggregate since start(); while it is null, accumulateListener skips aggregation.
     * statCount counts the samples with a positive pingGg and is the divisor for pingSum.
     */
    private HeartStatData currentStat = null;
    private int statCount = 0;

    /**
     * Receives results from bitrateListener and rateListener; stop() clears it, and both listeners
     * then skip reporting.
     */
    private ILiveStatCallBack callback;

    /**
     * One sample of stream counters, resource use and ping; the same type serves both as a single
     * record and as currentStat's running totals.
     */
    public static class HeartStatData {
        /**
         * Set from SystemClock.elapsedRealtime() for the aggregate and from stats.tick(false) for
         * each record.
         */
        public long timestamp = 0;
        public volatile int videoKeepFrame = 0;
        public volatile int videoKeepBytes = 0;
        public volatile int videoDropBytes = 0;
        public volatile int videoDropFrame = 0;
        public volatile int videoInBytes = 0;
        public volatile int audioInKeepBytes = 0;
        public volatile int audioOutKeepFrame = 0;
        public volatile int audioOutKeepBytes = 0;
        public volatile int audioDropBytes = 0;
        public volatile int audioDropFrame = 0;
        public volatile int videoInFrame = 0;
        public volatile int audioInFrame = 0;
        public volatile int pingGg = 0;
        public volatile int pingKsy = 0;
        public volatile int pingWs = 0;
        /**
         * Used only in the aggregate: pingSum is the sum of positive pingGg values, which
         * getCurrentStat turns into an average, and pingZeroCount counts samples whose pingGg was
         * 0 or below, including -1 before any ping.
         */
        public volatile long pingSum = 0;
        public volatile long pingZeroCount = 0;
        public String serverIp = "";
        public volatile long memory = 0;
        public volatile int cpu = 0;
        public volatile int cpuMe = 0;
        public volatile int sdkType = 0;
        public volatile int audioFramesPer5s = 0;
        public volatile int videoFramesPer5s = 0;
        /**
         * 1 when the app-state flags were set as the record was built, otherwise 0; see
         * setAppState.
         */
        public volatile int appState = 0;
        public volatile int lossRate = 0;
        public volatile int zegoNet = 0;
    }

    /**
     * Turns pingSum into an average over statCount, writes it back into currentStat itself and
     * returns that live object, not a copy; for example, pingSum 450 with statCount 3 becomes 150.
     * With no positive pings, pingSum becomes 0, and before start() the result is null.
     */
    public final synchronized HeartStatData getCurrentStat() {
        if (currentStat != null) {
            if (statCount != 0) {
                currentStat.pingSum /= statCount;
            } else {
                currentStat.pingSum = 0;
            }
        }
        return currentStat;
    }

    /**
     * Begins a session: stores the callback, starts a new PingTracer with this object as receiver,
     * and opens a fresh aggregate stamped with elapsedRealtime. statList and the last ping values
     * carry over from any earlier session.
     */
    public final synchronized void start(ILiveStatCallBack statCallback) {
        callback = statCallback;
        pingTracer = new PingTracer();
        pingTracer.start(this);
        currentStat = new HeartStatData();
        currentStat.timestamp = SystemClock.elapsedRealtime();
        statCount = 0;
    }

    /**
     * Needs an earlier start(), since pingTracer is only created there. currentStat is left in
     * place, so accumulateListener keeps adding to it if stats still arrive.
     */
    public final synchronized void stop() {
        callback = null;
        pingTracer.stop();
    }

    /**
     * Copies every buffered record into a new list and empties the buffer under one lock, so
     * records added afterwards go to the next drain.
     */
    public final synchronized ArrayList<HeartStatData> drainStats() {
        ArrayList<HeartStatData> newList = new ArrayList<HeartStatData>();
        newList.addAll(statList);
        statList.clear();
        return newList;
    }

    /**
     * Puts the records back at the front, ahead of any added since the drain, which keeps
     * oldest-first order, and then trims; for example, restoring 80 onto 30 gives 110, and only
     * the newest 50 remain.
     */
    public final synchronized void restoreStats(ArrayList<HeartStatData> stats) {
        statList.addAll(0, stats);
        trimStats();
    }

    /**
     * Not synchronized itself; both callers hold the instance lock. Once the size passes 100, it
     * removes from the front down to 50; for example, 101 entries lose their 51 oldest.
     */
    private void trimStats() {
        if (statList.size() > 100) {
            int toRemoveNum = statList.size() - 50;
            for (int i = 0; i < toRemoveNum; ++i) {
                statList.remove(0);
            }
        }
    }

    /**
     * Builds {"stat":[...]} with one object per record under short keys. Only some fields are
     * written: videoInBytes, videoInFrame, audioInKeepBytes, audioInFrame, pingSum and
     * pingZeroCount are left out.
     */
    public static String toJson(ArrayList<HeartStatData> statList) {
        JSONObject json = new JSONObject();
        JSONArray statListArray = new JSONArray();
        Iterator<HeartStatData> it = statList.iterator();
        while (it.hasNext()) {
            HeartStatData s = it.next();
            JSONObject statObj = new JSONObject();
            // A JSONException on one record drops that record from the array, and the loop goes on
            // with the next one.
            try {
                statObj.put("t", s.timestamp);
                statObj.put("pg", s.pingGg);
                statObj.put("pksy", s.pingKsy);
                statObj.put("pws", s.pingWs);
                statObj.put("vss", s.videoKeepBytes);
                statObj.put("vsp", s.videoKeepFrame);
                statObj.put("ass", s.audioOutKeepBytes);
                statObj.put("asp", s.audioOutKeepFrame);
                statObj.put("vds", s.videoDropBytes);
                statObj.put("vdp", s.videoDropFrame);
                statObj.put("ads", s.audioDropBytes);
                statObj.put("adp", s.audioDropFrame);
                statObj.put("serverip", s.serverIp);
                statObj.put("mem", s.memory);
                statObj.put("cpu", s.cpu);
                statObj.put("cpu_me", s.cpuMe);
                statObj.put("sdk_type", s.sdkType);
                statObj.put("audioFramesPer5s", s.audioFramesPer5s);
                statObj.put("videoFramesPer5s", s.videoFramesPer5s);
                statObj.put("appState", s.appState);
                statObj.put("lossRate", s.lossRate);
                statObj.put("zego_net", s.zegoNet);
                statListArray.put(statObj);
            } catch (JSONException e) {
            }
        }
        try {
            json.put("stat", statListArray);
            // Serialised with indent 0; any newline characters are then removed, so the result is
            // a single line.
            String jsonStr = json.toString(0);
            jsonStr = jsonStr.replaceAll("\n", "");
            return jsonStr;
        } catch (JSONException e) {
            // If the outer put or toString fails, the literal string exp is returned instead of
            // JSON.
            return "exp";
        }
    }

    private int pingCount = 0;

    /**
     * Called by PingTracer with three ping values plus a fourth that is ignored. It logs every
     * second result (pingCount 2, 4, …) and stores the three values for the next records, without
     * taking the instance lock.
     */
    @Override
    public void onPingResult(long pingGg, long pingKsy, long pingWs, long pingJinshan) {
        if (++pingCount % 2 == 0) {
            KewlLiveLogger.log("Ping : gg=" + pingGg + ",ksy=" + pingKsy + ",ws=" + pingWs);
        }
        this.pingGg = pingGg;
        this.pingKsy = pingKsy;
        this.pingWs = pingWs;
    }

    /**
     * The main sampling listener: it builds a full record from each stats callback, folds it into
     * currentStat and appends it to statList.
     */
    public Processor.QosManager.StatsInfoListener accumulateListener = new Processor.QosManager.StatsInfoListener() {
        @Override
        public void onStatsInfo(QosStats stats) {
            HeartStatData statData = new HeartStatData();
            statData.audioInFrame = (int)stats.query(Frame.StreamType.AUDIO, QosStats.Endpoint.INPUT, QosStats.Action.KEEP, QosStats.Unit.FRAME);
            statData.audioInKeepBytes = (int) stats.query(Frame.StreamType.AUDIO, QosStats.Endpoint.INPUT, QosStats.Action.KEEP, QosStats.Unit.BYTE);
            // Drop counts add input-side and output-side drops, and each query result is cast to
            // int before the addition.
            statData.audioDropFrame = (int) stats.query(Frame.StreamType.AUDIO, QosStats.Endpoint.INPUT, QosStats.Action.DROP, QosStats.Unit.FRAME)
                    + (int) stats.query(Frame.StreamType.AUDIO, QosStats.Endpoint.OUTPUT, QosStats.Action.DROP, QosStats.Unit.FRAME);
            statData.audioDropBytes = (int) stats.query(Frame.StreamType.AUDIO, QosStats.Endpoint.INPUT, QosStats.Action.DROP, QosStats.Unit.BYTE)
                    + (int) stats.query(Frame.StreamType.AUDIO, QosStats.Endpoint.OUTPUT, QosStats.Action.DROP, QosStats.Unit.BYTE);

            // Output KEEP counts become vss/vsp and ass/asp in toJson; the input KEEP counts stay
            // only in memory.
            statData.audioOutKeepFrame = (int) stats.query(Frame.StreamType.AUDIO, QosStats.Endpoint.OUTPUT, QosStats.Action.KEEP, QosStats.Unit.FRAME);
            statData.audioOutKeepBytes = (int) stats.query(Frame.StreamType.AUDIO, QosStats.Endpoint.OUTPUT, QosStats.Action.KEEP, QosStats.Unit.BYTE);

            statData.videoInFrame = (int)stats.query(Frame.StreamType.VIDEO, QosStats.Endpoint.INPUT, QosStats.Action.KEEP, QosStats.Unit.FRAME);
            statData.videoInBytes = (int)stats.query(Frame.StreamType.VIDEO, QosStats.Endpoint.INPUT, QosStats.Action.KEEP, QosStats.Unit.BYTE);

            statData.videoDropFrame = (int) stats.query(Frame.StreamType.VIDEO, QosStats.Endpoint.INPUT, QosStats.Action.DROP, QosStats.Unit.FRAME)
                    + (int) stats.query(Frame.StreamType.VIDEO, QosStats.Endpoint.OUTPUT, QosStats.Action.DROP, QosStats.Unit.FRAME);
            statData.videoDropBytes = (int) stats.query(Frame.StreamType.VIDEO, QosStats.Endpoint.INPUT, QosStats.Action.DROP, QosStats.Unit.BYTE)
                    + (int) stats.query(Frame.StreamType.VIDEO, QosStats.Endpoint.OUTPUT, QosStats.Action.DROP, QosStats.Unit.BYTE);
            statData.videoKeepFrame = (int) stats.query(Frame.StreamType.VIDEO, QosStats.Endpoint.OUTPUT, QosStats.Action.KEEP, QosStats.Unit.FRAME);
            statData.videoKeepBytes = (int) stats.query(Frame.StreamType.VIDEO, QosStats.Endpoint.OUTPUT, QosStats.Action.KEEP, QosStats.Unit.BYTE);
            // The latest values from onPingResult, read without the lock, so a record shows -1
            // until the first ping has arrived.
            statData.pingGg = (int) pingGg;
            statData.pingKsy = (int) pingKsy;
            statData.pingWs = (int) pingWs;
            // serverip, loss_rate and zego_net_qu are named properties read from the stats object;
            // the long values are narrowed to int.
            statData.serverIp = stats.queryString(QosData.defineStringProp("serverip"));
            statData.lossRate = (int) stats.queryLong(QosData.defineStringProp("loss_rate"));
            statData.zegoNet = (int) stats.queryLong(QosData.defineStringProp("zego_net_qu"));
            statData.timestamp = stats.tick(false);
            // MemoryUtil's total PSS divided by 1024 in integer arithmetic.
            statData.memory = MemoryUtil.getTotalPssMemory() / 1024;
            CPUMonitor.CPUPercentage cpuPercentage = new CPUMonitor.CPUPercentage();
            CPUMonitor monitor = CPUMonitor.getInstance();
            // Both percentages are copied under CPUMonitor's read lock, so they come from the same
            // update; rounding happens after the lock is released.
            monitor.rwLock.readLock().lock();
            cpuPercentage.cpuPercent = monitor.latestPercentage.cpuPercent;
            cpuPercentage.myCpuPercent = monitor.latestPercentage.myCpuPercent;
            String.format(Locale.US, "me: %.1f%%, device: %.1f%%", Float.valueOf(cpuPercentage.myCpuPercent), Float.valueOf(cpuPercentage.cpuPercent));
            monitor.rwLock.readLock().unlock();
            // Rounded to a whole percent and clamped at 0, so a reading such as -1.0 is stored as
            // 0.
            statData.cpu = Math.round(cpuPercentage.cpuPercent);
            if (statData.cpu < 0) {
                statData.cpu = 0;
            }
            statData.cpuMe = Math.round(cpuPercentage.myCpuPercent);
            if (statData.cpuMe < 0) {
                statData.cpuMe = 0;
            }

            // Call figures come from vCallHintManage only while it reports a call; otherwise these
            // three fields are set to 0.
            if(vCallHintManage != null && vCallHintManage.isInCall()) {
                statData.sdkType = vCallHintManage.sdkType;
                statData.audioFramesPer5s = vCallHintManage.deltaCounter.audioCount;
                statData.videoFramesPer5s = vCallHintManage.deltaCounter.videoCount;
            } else{
                statData.sdkType = 0;
                statData.audioFramesPer5s = 0;
                statData.videoFramesPer5s = 0;
            }

            HeartStatData stat = statData;

            // Aggregation happens only after start() has created currentStat; the record is
            // buffered below either way.
            synchronized (UpLiveHeartBeatStat.this) {
            if (currentStat != null) {
                currentStat.videoKeepFrame += stat.videoKeepFrame;
                currentStat.videoKeepBytes += stat.videoKeepBytes;
                currentStat.videoDropBytes += stat.videoDropBytes;
                currentStat.videoDropFrame += stat.videoDropFrame;
                currentStat.videoInBytes += stat.videoInBytes;
                currentStat.videoInFrame += stat.videoInFrame;
                currentStat.audioOutKeepFrame += stat.audioOutKeepFrame;
                currentStat.audioOutKeepBytes += stat.audioOutKeepBytes;
                currentStat.audioDropBytes += stat.audioDropBytes;
                currentStat.audioDropFrame += stat.audioDropFrame;
                currentStat.audioInKeepBytes += stat.audioInKeepBytes;
                currentStat.audioInFrame += stat.audioInFrame;
                // Only a positive pingGg adds to pingSum and statCount; for example, pings of 100,
                // -1 and 200 give pingSum 300, statCount 2 and pingZeroCount 1, which averages to
                // 150.
                if (stat.pingGg > 0) {
                    ++statCount;
                    currentStat.pingSum += stat.pingGg;
                } else {
                    ++currentStat.pingZeroCount;
                }
            }
            }

            // 记录 appState
            synchronized (UpLiveHeartBeatStat.this) {
                // forceAppState takes precedence; otherwise a pending flag marks this one record
                // and is then cleared, so it reaches only the first record after
                // setAppState(true).
                if (forceAppState) {
                    statData.appState = 1;
                } else if (pendingAppState) {
                    statData.appState = 1;
                    pendingAppState = false;
                } else {
                    statData.appState = 0;
                }
                // Append and trim share the lock with drainStats and restoreStats, so the buffer
                // holds at most 100 records once each call returns.
                statList.add(statData);
                trimStats();
            }
        }
    };


    // 用于获取数据进行数据评定的 listener
    public Processor.QosManager.StatsInfoListener bitrateListener = new Processor.QosManager.StatsInfoListener() {
        // Builds the same record as accumulateListener but stores nothing; it only derives a
        // bitrate figure and sends it, with the ping, frame and loss numbers, to the callback.
        @Override
        public void onStatsInfo(QosStats stats) {
            HeartStatData statData = new HeartStatData();
            statData.audioInFrame = (int)stats.query(Frame.StreamType.AUDIO, QosStats.Endpoint.INPUT, QosStats.Action.KEEP, QosStats.Unit.FRAME);
            statData.audioInKeepBytes = (int) stats.query(Frame.StreamType.AUDIO, QosStats.Endpoint.INPUT, QosStats.Action.KEEP, QosStats.Unit.BYTE);
            statData.audioDropFrame = (int) stats.query(Frame.StreamType.AUDIO, QosStats.Endpoint.INPUT, QosStats.Action.DROP, QosStats.Unit.FRAME)
                    + (int) stats.query(Frame.StreamType.AUDIO, QosStats.Endpoint.OUTPUT, QosStats.Action.DROP, QosStats.Unit.FRAME);
            statData.audioDropBytes = (int) stats.query(Frame.StreamType.AUDIO, QosStats.Endpoint.INPUT, QosStats.Action.DROP, QosStats.Unit.BYTE)
                    + (int) stats.query(Frame.StreamType.AUDIO, QosStats.Endpoint.OUTPUT, QosStats.Action.DROP, QosStats.Unit.BYTE);

            statData.audioOutKeepFrame = (int) stats.query(Frame.StreamType.AUDIO, QosStats.Endpoint.OUTPUT, QosStats.Action.KEEP, QosStats.Unit.FRAME);
            statData.audioOutKeepBytes = (int) stats.query(Frame.StreamType.AUDIO, QosStats.Endpoint.OUTPUT, QosStats.Action.KEEP, QosStats.Unit.BYTE);

            statData.videoInFrame = (int)stats.query(Frame.StreamType.VIDEO, QosStats.Endpoint.INPUT, QosStats.Action.KEEP, QosStats.Unit.FRAME);
            statData.videoInBytes = (int)stats.query(Frame.StreamType.VIDEO, QosStats.Endpoint.INPUT, QosStats.Action.KEEP, QosStats.Unit.BYTE);

            statData.videoDropFrame = (int) stats.query(Frame.StreamType.VIDEO, QosStats.Endpoint.INPUT, QosStats.Action.DROP, QosStats.Unit.FRAME)
                    + (int) stats.query(Frame.StreamType.VIDEO, QosStats.Endpoint.OUTPUT, QosStats.Action.DROP, QosStats.Unit.FRAME);
            statData.videoDropBytes = (int) stats.query(Frame.StreamType.VIDEO, QosStats.Endpoint.INPUT, QosStats.Action.DROP, QosStats.Unit.BYTE)
                    + (int) stats.query(Frame.StreamType.VIDEO, QosStats.Endpoint.OUTPUT, QosStats.Action.DROP, QosStats.Unit.BYTE);
            statData.videoKeepFrame = (int) stats.query(Frame.StreamType.VIDEO, QosStats.Endpoint.OUTPUT, QosStats.Action.KEEP, QosStats.Unit.FRAME);
            statData.videoKeepBytes = (int) stats.query(Frame.StreamType.VIDEO, QosStats.Endpoint.OUTPUT, QosStats.Action.KEEP, QosStats.Unit.BYTE);
            statData.pingGg = (int) pingGg;
            statData.pingKsy = (int) pingKsy;
            statData.pingWs = (int) pingWs;
            statData.serverIp = stats.queryString(QosData.defineStringProp("serverip"));
            statData.lossRate = (int) stats.queryLong(QosData.defineStringProp("loss_rate"));
            statData.zegoNet = (int) stats.queryLong(QosData.defineStringProp("zego_net_qu"));
            statData.timestamp = stats.tick(false);
            statData.memory = MemoryUtil.getTotalPssMemory() / 1024;
            CPUMonitor.CPUPercentage cpuPercentage = new CPUMonitor.CPUPercentage();
            CPUMonitor monitor = CPUMonitor.getInstance();
            monitor.rwLock.readLock().lock();
            cpuPercentage.cpuPercent = monitor.latestPercentage.cpuPercent;
            cpuPercentage.myCpuPercent = monitor.latestPercentage.myCpuPercent;
            String.format(Locale.US, "me: %.1f%%, device: %.1f%%", Float.valueOf(cpuPercentage.myCpuPercent), Float.valueOf(cpuPercentage.cpuPercent));
            monitor.rwLock.readLock().unlock();
            statData.cpu = Math.round(cpuPercentage.cpuPercent);
            if (statData.cpu < 0) {
                statData.cpu = 0;
            }
            statData.cpuMe = Math.round(cpuPercentage.myCpuPercent);
            if (statData.cpuMe < 0) {
                statData.cpuMe = 0;
            }

            if(vCallHintManage != null && vCallHintManage.isInCall()) {
                statData.sdkType = vCallHintManage.sdkType;
                statData.audioFramesPer5s = vCallHintManage.deltaCounter.audioCount;
                statData.videoFramesPer5s = vCallHintManage.deltaCounter.videoCount;
            } else{
                statData.sdkType = 0;
                statData.audioFramesPer5s = 0;
                statData.videoFramesPer5s = 0;
            }

            // 计算 videobitrate  总的已发送字节量
            long bitRate =  (statData.videoKeepBytes + statData.audioOutKeepBytes) / 10240 ;
            new StringBuilder("onStatsInfo: data.v_sent_size: ").append(statData.videoKeepBytes).append("  data.a_sent_size:  ")
                    .append(statData.audioOutKeepBytes).append("  bitrate: ").append(bitRate);
            // bitRate adds the output video and audio kept bytes as int and divides by 10240 in
            // integer arithmetic; for example, 51200 + 20480 = 71680 gives 7. Reporting is skipped
            // once stop() has cleared callback.
            if (callback != null){
                callback.onLiveStats(statData.pingGg, statData.pingKsy, statData.pingWs, bitRate,
                        statData.videoKeepFrame, statData.videoDropFrame, statData.lossRate);
            }
        }
    };

    // 用于获取数据进行数据评定的 listener
    public Processor.QosManager.StatsInfoListener rateListener = new Processor.QosManager.StatsInfoListener() {
        // Also builds a full record, then turns the window's counts into per-second rates for
        // onRateStats.
        @Override
        public void onStatsInfo(QosStats stats) {
            HeartStatData statData = new HeartStatData();
            statData.audioInFrame = (int)stats.query(Frame.StreamType.AUDIO, QosStats.Endpoint.INPUT, QosStats.Action.KEEP, QosStats.Unit.FRAME);
            statData.audioInKeepBytes = (int) stats.query(Frame.StreamType.AUDIO, QosStats.Endpoint.INPUT, QosStats.Action.KEEP, QosStats.Unit.BYTE);
            statData.audioDropFrame = (int) stats.query(Frame.StreamType.AUDIO, QosStats.Endpoint.INPUT, QosStats.Action.DROP, QosStats.Unit.FRAME)
                    + (int) stats.query(Frame.StreamType.AUDIO, QosStats.Endpoint.OUTPUT, QosStats.Action.DROP, QosStats.Unit.FRAME);
            statData.audioDropBytes = (int) stats.query(Frame.StreamType.AUDIO, QosStats.Endpoint.INPUT, QosStats.Action.DROP, QosStats.Unit.BYTE)
                    + (int) stats.query(Frame.StreamType.AUDIO, QosStats.Endpoint.OUTPUT, QosStats.Action.DROP, QosStats.Unit.BYTE);

            statData.audioOutKeepFrame = (int) stats.query(Frame.StreamType.AUDIO, QosStats.Endpoint.OUTPUT, QosStats.Action.KEEP, QosStats.Unit.FRAME);
            statData.audioOutKeepBytes = (int) stats.query(Frame.StreamType.AUDIO, QosStats.Endpoint.OUTPUT, QosStats.Action.KEEP, QosStats.Unit.BYTE);

            statData.videoInFrame = (int)stats.query(Frame.StreamType.VIDEO, QosStats.Endpoint.INPUT, QosStats.Action.KEEP, QosStats.Unit.FRAME);
            statData.videoInBytes = (int)stats.query(Frame.StreamType.VIDEO, QosStats.Endpoint.INPUT, QosStats.Action.KEEP, QosStats.Unit.BYTE);

            statData.videoDropFrame = (int) stats.query(Frame.StreamType.VIDEO, QosStats.Endpoint.INPUT, QosStats.Action.DROP, QosStats.Unit.FRAME)
                    + (int) stats.query(Frame.StreamType.VIDEO, QosStats.Endpoint.OUTPUT, QosStats.Action.DROP, QosStats.Unit.FRAME);
            statData.videoDropBytes = (int) stats.query(Frame.StreamType.VIDEO, QosStats.Endpoint.INPUT, QosStats.Action.DROP, QosStats.Unit.BYTE)
                    + (int) stats.query(Frame.StreamType.VIDEO, QosStats.Endpoint.OUTPUT, QosStats.Action.DROP, QosStats.Unit.BYTE);
            statData.videoKeepFrame = (int) stats.query(Frame.StreamType.VIDEO, QosStats.Endpoint.OUTPUT, QosStats.Action.KEEP, QosStats.Unit.FRAME);
            statData.videoKeepBytes = (int) stats.query(Frame.StreamType.VIDEO, QosStats.Endpoint.OUTPUT, QosStats.Action.KEEP, QosStats.Unit.BYTE);
            statData.pingGg = (int) pingGg;
            statData.pingKsy = (int) pingKsy;
            statData.pingWs = (int) pingWs;
            statData.serverIp = stats.queryString(QosData.defineStringProp("serverip"));
            statData.lossRate = (int) stats.queryLong(QosData.defineStringProp("loss_rate"));
            statData.zegoNet = (int) stats.queryLong(QosData.defineStringProp("zego_net_qu"));
            statData.timestamp = stats.tick(false);
            statData.memory = MemoryUtil.getTotalPssMemory() / 1024;
            CPUMonitor.CPUPercentage cpuPercentage = new CPUMonitor.CPUPercentage();
            CPUMonitor monitor = CPUMonitor.getInstance();
            monitor.rwLock.readLock().lock();
            cpuPercentage.cpuPercent = monitor.latestPercentage.cpuPercent;
            cpuPercentage.myCpuPercent = monitor.latestPercentage.myCpuPercent;
            String.format(Locale.US, "me: %.1f%%, device: %.1f%%", Float.valueOf(cpuPercentage.myCpuPercent), Float.valueOf(cpuPercentage.cpuPercent));
            monitor.rwLock.readLock().unlock();
            statData.cpu = Math.round(cpuPercentage.cpuPercent);
            if (statData.cpu < 0) {
                statData.cpu = 0;
            }
            statData.cpuMe = Math.round(cpuPercentage.myCpuPercent);
            if (statData.cpuMe < 0) {
                statData.cpuMe = 0;
            }

            if(vCallHintManage != null && vCallHintManage.isInCall()) {
                statData.sdkType = vCallHintManage.sdkType;
                statData.audioFramesPer5s = vCallHintManage.deltaCounter.audioCount;
                statData.videoFramesPer5s = vCallHintManage.deltaCounter.videoCount;
            } else{
                statData.sdkType = 0;
                statData.audioFramesPer5s = 0;
                statData.videoFramesPer5s = 0;
            }

            // 计算 videobitrate  总的已发送字节量
            double seconds = (double) (stats.tick(false) - stats.tick(true)) / 1000.0;
            // seconds is the gap between tick(false) and tick(true) divided by 1000, and the bytes
            // are divided by 1024 × seconds; for example, 512000 bytes over 5.0 gives 100. A zero
            // gap makes the result infinite or NaN, which the long cast turns into Long.MAX_VALUE
            // or 0.
            long videoBitRate = (long) ((double) statData.videoKeepBytes / (1024.0 * seconds));
            long audioInRate = (long) ((double) statData.videoInBytes / (1024.0 * seconds));
            // Input video frames divided by seconds; for example, 150 frames over 5.0 gives 30.
            long videoFrameRate = (long) (((double) statData.videoInFrame)/ seconds);
            int audioFamerRate = statData.audioInFrame;

            int lossRate = statData.lossRate;
            // Only the three rates are reported, and nothing is sent when no callback is set.
            if (callback != null){
                callback.onRateStats(videoBitRate, audioInRate, videoFrameRate);
            }
        }
    };

    // append state
    public final void setAppState(boolean appState) {
        // Not synchronized, unlike the listener code that reads these flags. A true call latches
        // pendingAppState until the next record clears it, while forceAppState follows the latest
        // call; so true and then false before the next callback still marks one record with
        // appState 1.
        if (!pendingAppState && appState) {
            pendingAppState = appState;
        }

        this.forceAppState = appState;
    }

    /**
     * Assigned from outside; when it is null or not in a call, records carry 0 for sdkType and the
     * two per-5s counts.
     */
    public HostVCallHintManage vCallHintManage ;

    /**
     * Receives the derived figures; both methods are called directly on whatever thread delivers
     * the stats callbacks.
     */
    public interface ILiveStatCallBack {
        /**
         * Gets the three pings, bitRate, the output kept video frames, the summed video drops and
         * lossRate from bitrateListener.
         */
        void onLiveStats(long pinggg,
                         long pingksy ,
                         long pingws ,
                         long videobitRate,
                         long piankeepFrame,
                         long videodropFrame,
                         long loseRate);

        /**
         * Gets the three values computed in rateListener from one stats window.
         */
        void onRateStats(long videoBitRate,
                         long audioInRate,
                         long videoFrameRate);
    }
}
