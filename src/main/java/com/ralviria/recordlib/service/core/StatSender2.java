/*
 * Counts packets that are added, sent and dropped, split by packet type: type 11 updates the v_
 * counters and type 12 the a_ counters. Each event updates two sets of counters. The public
 * cumulative fields keep growing. The private plog_ fields are zeroed each time triggerLogTimer
 * writes a log line, which happens at most once every 2000 ms. Separate start/end and
 * startConnect/endConnect pairs record wall-clock timestamps that getAllTime and getConnTime turn
 * into durations.
 */
package com.ralviria.recordlib.service.core;

import com.ralviria.recordlib.service.util.KewlLiveLogger;

public class StatSender2 {
    // SENDER STAT
    public volatile int v_sent_pack = 0;
    /**
     * Cumulative counters are changed only inside the synchronized sent/drop/add methods. Being
     * volatile lets other threads read them without the lock. The int size sums wrap past
     * Integer.MAX_VALUE bytes.
     */
    public volatile int v_sent_size = 0;
    public volatile int v_drop_pack = 0;
    public volatile int v_drop_size = 0;
    public volatile int v_add_pack = 0;
    public volatile int v_add_size = 0;
    public volatile int a_sent_pack = 0;
    public volatile int a_sent_size = 0;
    public volatile int a_drop_pack = 0;
    public volatile int a_drop_size = 0;
    public volatile int a_add_pack  = 0;
    public volatile int frame_audio = 0;
    public volatile int video_byte_count = 0;
    public volatile int audio_byte_count = 0;

    //tick
    private long tickStart = 0;
    /**
     * Millisecond timestamps from System.currentTimeMillis; each duration getter subtracts its
     * start from its end.
     */
    private long tickEnd = 0;
    private long tickStartConnection = 0;
    private long tickEndConnection = 0;

    //sender private stat
    private long lastLogTick = 0;
    /**
     * Per-interval counters: they hold only what happened since the last log line and are zeroed
     * right after it is written.
     */
    private long plog_v_add_size = 0;
    private long plog_a_add_size = 0;
    private long plog_v_add_pack = 0;
    private long plog_a_add_pack = 0;
    private long plog_v_sent_size = 0;
    private long plog_v_sent_pack = 0;
    private long plog_v_drop_pack = 0;
    private long plog_v_drop_size = 0;
    private long plog_a_sent_size = 0;
    private long plog_a_sent_pack = 0;
    private long plog_a_drop_pack = 0;
    private long plog_a_drop_size = 0;

    /**
     * Queried only when a log line is due, for the number of packets still in its pool.
     */
    private KsyRecordSender mKsySender;
    
    public StatSender2(KsyRecordSender sender) {
        mKsySender = sender;
    }
    
    /**
     * Setting tickEnd equal to tickStart makes getAllTime return 0 until end() is called.
     * Resetting lastLogTick delays the first log line to at least 2000 ms after start.
     */
    public synchronized void start() {
        tickStart = System.currentTimeMillis();
        tickEnd = tickStart;
        lastLogTick = tickStart;
    }

    public synchronized void end() {
        tickEnd = System.currentTimeMillis();
    }

    /**
     * Example: start at 1000 and end at 4500 gives 3500 ms; both are 0 before start, so this is 0
     * too.
     */
    public long getAllTime() {
        return (tickEnd - tickStart);
    }

    public long getConnTime() {
        return (tickEndConnection - tickStartConnection);
    }

    /**
     * Unlike start/end this is not synchronized, so the connection pair should be driven from one
     * thread.
     */
    public void startConnect() {
        tickStartConnection = System.currentTimeMillis();
        tickEndConnection = tickStartConnection;
    }

    public void endConnect() {
        tickEndConnection = System.currentTimeMillis();
    }

    /**
     * A null packet is ignored. Any type other than 11 or 12 changes no counter but still gives
     * the log timer a chance to fire.
     */
    public synchronized void sent(KSYFlvData d) {
        if (d == null) {
            return;
        }
        if (d.type == 11) {
            plog_v_sent_size += d.size;
            plog_v_sent_pack++;
            v_sent_pack++;
            v_sent_size += d.size;
        } else if (d.type == 12) {
            a_sent_pack++;
            a_sent_size += d.size;
            plog_a_sent_pack++;
            plog_a_sent_size += d.size;
        }

        triggerLogTimer();
    }

    /**
     * Same type split as sent(), recorded as dropped.
     */
    public synchronized void drop(KSYFlvData d) {
        if (d == null) {
            return;
        }
        if (d.type == 11) {
            v_drop_pack++;
            v_drop_size += d.size;
            plog_v_drop_pack++;
            plog_v_drop_size += d.size;
        } else if (d.type == 12) {
            a_drop_pack++;
            a_drop_size += d.size;
            plog_a_drop_pack++;
            plog_a_drop_size += d.size;
        }

        triggerLogTimer();
    }

    /**
     * For type 12 only the per-interval log counts size; the cumulative side counts packets only.
     */
    public synchronized void add(KSYFlvData d) {
        if (d == null) {
            return;
        }
        if (d.type == 11) {
            plog_v_add_size += d.size;
            plog_v_add_pack++;
            v_add_pack++;
            v_add_size += d.size;
        } else if (d.type == 12) {
            plog_a_add_size += d.size;
            plog_a_add_pack++;
            a_add_pack++;
        }
        triggerLogTimer();
    }

    /**
     * Called from the synchronized counting methods, so there it already holds the lock. Example:
     * lastLogTick 10000, a call at 11999 does nothing, a call at 12000 logs and moves lastLogTick
     * to 12000.
     */
    public void triggerLogTimer() {
        long curr = System.currentTimeMillis();
        if (curr >= (lastLogTick + 2000)) {
            lastLogTick = curr;
            // Read before taking the lock, so the pool count and the counters can come from
            // slightly different moments.
            long leftp = mKsySender.getPoolPackNumber();
            String s = "";
            synchronized (this) {
                s = "SendStat: leftpack:" + leftp + 
                    "-vas:" + plog_v_add_size +
                    "-vap:" + plog_v_add_pack +
                    "-aas:" + plog_a_add_size +
                    "-aap:" + plog_a_add_pack +
                    "-vss:" + plog_v_sent_size +
                    "-vsp:" + plog_v_sent_pack +
                    "-ass:" + plog_a_sent_size +
                    "-asp:" + plog_a_sent_pack + 
                    "-vds:" + plog_v_drop_size +
                    "-vdp:" + plog_v_drop_pack + 
                    "-ads:" + plog_a_drop_size +
                    "-adp:" + plog_a_drop_pack + "-";
                // Zeroing inside the same lock as the snapshot keeps any event from being counted
                // in two log lines or lost between them.
                plog_v_add_size = 0;
                plog_a_add_size = 0;
                plog_v_add_pack = 0;
                plog_a_add_pack = 0;
                plog_v_sent_size = 0;
                plog_v_sent_pack = 0;
                plog_v_drop_pack = 0;
                plog_v_drop_size = 0;
                plog_a_sent_size = 0;
                plog_a_sent_pack = 0;
                plog_a_drop_pack = 0;
                plog_a_drop_size = 0;
                KewlLiveLogger.log(s);
            }
        }
    }
}
