/*
 * A process-wide singleton store of IM connection, join and message statistics, kept separately
 * per IM type and per room key. Every value lives in one Bundle as a long, under a key built from
 * the IM type, the room key and the stat item, and a read-write lock guards each single read or
 * write. The record methods write values and the query methods read them back. A key never written
 * reads as 0, so boolean queries report false and counters report zero until something is
 * recorded. The join moment is stored only once per key until clear() empties the store.
 */
package com.torrovex.cmvideo.chat.stats;

import android.os.Bundle;
import android.os.SystemClock;

import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 全局统计IM相关的参数和状态.
 */
public class IMStats {
    /**
     * IM的类型
     */
    public enum IMType {
        Unknown,
        /**
         * 融云
         */
        Rongyun,
        /**
         * CMIM
         */
        CMIM
    }

    public enum StatsItem {
        /**
         * IM是否连上
         */
        ConnectOK,
        /**
         * IM是否加入group\chatroom
         */
        JoinOK,
        /**
         * IM发送消息次数
         */
        Send,
        /**
         * IM发送消息成功的次数
         */
        SendSucc,
        /**
         * IM发送消息失败的次数
         */
        SendFail,
        Init,
        /**
         * 加入聊天室成功的时刻
         */
        JoinTime,
        /**
         * 加入聊天室成功所用的时长
         */
        JoinSuccTime,
        /**
         * entrance page中拿到的im是否是已连接上
         */
        ConnectedAtEntrance,
    }

    /**
     * Monitor for the lazy creation of sInstance in getInstance.
     */
    private static final Object sLock = new Object();
    private static IMStats sInstance = null;
    private Bundle values;
    private ReentrantReadWriteLock rwLock;

    /**
     * Creates the instance on first use while holding sLock, so concurrent first calls still share
     * one object.
     */
    public static IMStats getInstance() {
        synchronized (sLock) {
            if (sInstance == null)
                sInstance = new IMStats();
            return sInstance;
        }
    }

    /**
     * Enum names are joined with the key, e.g. Rongyun, "123", Send gives "Rongyun:123:Send"; a
     * null key becomes the text "null" through string concatenation.
     */
    private static String buildKey(IMType imType, String key, StatsItem item) {
        return imType + ":" + key + ":" + item;
    }

    private IMStats() {
        values = new Bundle();
        rwLock = new ReentrantReadWriteLock();
    }

    public final void putStat(IMType imType, String key, StatsItem item, long value) {
        String k = buildKey(imType, key, item);
        rwLock.writeLock().lock();
        values.putLong(k, value);
        rwLock.writeLock().unlock();
    }

    /**
     * A key that was never stored, or was cleared, returns the default 0.
     */
    public final long getStat(IMType imType, String key, StatsItem item) {
        String k = buildKey(imType, key, item);
        rwLock.readLock().lock();
        long value = values.getLong(k, 0);
        rwLock.readLock().unlock();
        return value;
    }

    /**
     * Record methods pass int expressions such as connected ? 1 : 0, which bind to this overload;
     * the value is widened and stored as a long.
     */
    private void putStat(IMType imType, String key, StatsItem item, int value) {
        putStat(imType, key, item, (long) value);
    }

    /**
     * The cast keeps only the low 32 bits, which is enough for the flags and counters read through
     * it; JoinTime is read through getStat as a full long.
     */
    private int getIntStat(IMType imType, String key, StatsItem item) {
        return (int) getStat(imType, key, item);
    }

    /**
     * Reads the current count (0 if absent), adds one, stores it and returns the new count, so the
     * first call for a key returns 1.
     */
    private int incrementStat(IMType imType, String key, StatsItem item) {
        int value = getIntStat(imType, key, item) + 1;
        putStat(imType, key, item, value);
        return value;
    }

    /**
     * Removes every key for all IM types and rooms, so afterwards all queries return 0 or false
     * and the next successful join records JoinTime again.
     */
    public final void clear() {
        rwLock.writeLock().lock();
        values.clear();
        rwLock.writeLock().unlock();
    }

    public final void recordConnect(IMType imType, String roomid, boolean connected) {
        new StringBuilder("[").append(imType).append("][").append(roomid).append("] connect = ").append(connected);
        putStat(imType, roomid, StatsItem.ConnectOK, connected ? 1 : 0);
    }

    public final void recordJoin(IMType imType, String roomid, boolean join, long startTime) {
        new StringBuilder("[").append(imType).append("][").append(roomid).append("] join = ").append(join);
        putStat(imType, roomid, StatsItem.JoinOK, join ? 1 : 0);
        // A JoinTime of 0 means none is recorded for this key, so only the first successful join
        // after creation or clear() sets the time; later joins update JoinOK only, and a failed
        // join sets JoinOK to 0 but keeps the stored time.
        if (join && getJoinTime(imType, roomid) <= 0) {
            long now = SystemClock.elapsedRealtime();

            putStat(imType, roomid, StatsItem.JoinTime, now);
            // The duration is meaningful only when startTime comes from the same elapsedRealtime
            // clock, e.g. start 10000 ms and now 12500 ms store 2500 ms.
            putStat(imType, roomid, StatsItem.JoinSuccTime, (now - startTime));
        }
    }

    public final void recordConnectAtEntrance(IMType imType, String roomid, boolean connected) {
        new StringBuilder("[").append(imType).append("][").append(roomid).append("] connect at entrance = ").append(
                connected);
        putStat(imType, roomid, StatsItem.ConnectedAtEntrance, connected ? 1 : 0);
    }

    public final void recordSend(IMType imType, String roomid) {
        int send = incrementStat(imType, roomid, StatsItem.Send);
        new StringBuilder("[").append(imType).append("][").append(roomid).append("] send count = ").append(send);
    }

    public final void recordSendResult(IMType imType, String roomid, boolean result) {
        // Each call increments exactly one of the two counters, chosen by the result.
        int sendResult = incrementStat(imType, roomid, result ? StatsItem.SendSucc : StatsItem.SendFail);
        new StringBuilder("[").append(imType).append("][").append(roomid).append("] send ").append(
                result ? "succ" : "fail").append(" count = ").append(sendResult);
    }

    public final boolean isConnected(IMType imType, String roomid) {
        return getIntStat(imType, roomid, StatsItem.ConnectOK) != 0;
    }

    public final boolean isJoined(IMType imType, String roomid) {
        return getIntStat(imType, roomid, StatsItem.JoinOK) != 0;
    }

    public final int getSendCount(IMType imType, String roomid) {
        return getIntStat(imType, roomid, StatsItem.Send);
    }

    public final int getSendResultCount(IMType imType, String roomid, boolean success) {
        return getIntStat(imType, roomid, success ? StatsItem.SendSucc : StatsItem.SendFail);
    }

    /**
     * Returns the elapsedRealtime value of the first successful join, or 0 if none has been
     * recorded.
     */
    public final long getJoinTime(IMType imType, String roomid) {
        return getStat(imType, roomid, StatsItem.JoinTime);
    }

    public final boolean isConnectedAtEntrance(IMType imType, String roomid) {
        return getIntStat(imType, roomid, StatsItem.ConnectedAtEntrance) != 0;
    }
}
