/*
 * Holds HTTP messages that can be merged and hands them out in groups. add stores a batchable
 * message under one lock, and poll waits briefly before returning either a BatchHttpMessage that
 * wraps up to eight messages of one batch type or a single original message. An id map, a priority
 * queue and an insertion-ordered map of enqueue times must hold the same messages, so every
 * mutation updates all three while holding the lock. pollBatch waits on notEmpty, which add
 * signals, until some batch type has eight messages or the wait budget runs out, and then it falls
 * back to the oldest message's type.
 */
package com.cmcm.live.utils.http;

import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.cm.common.http.HttpMsg;
import com.cm.common.http.HttpQueue;
import com.cm.common.http.MsgIdGenerator;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.user.account.SessionManager.BaseSessionHttpMsg2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 自己实现线程同步：按优先级排序队列 + 条件锁。
 */
public class HttpBatchBlockingQueue implements HttpQueue {

    /**
     * Maps each queued message by its http id, so contains and removeById are lookups. Kept in
     * step with priorityQueue and enqueueTimes.
     */
    private final SparseArray<BaseSessionHttpMsg2> msgsById;

    /**
     * Holds the same messages as msgsById, and its size is what size and isEmpty report.
     */
    private final Queue<BaseSessionHttpMsg2> priorityQueue;

    public static final String TAG = "HttpBatchBlockingQueue";

    /**
     * 保留顺序，方便计算时间
     */
    private final Map<BaseSessionHttpMsg2, Long> enqueueTimes;

    /**
     * Scratch map from batch type to the messages of that type. collectBatch rebuilds it on each
     * call, always while the lock is held.
     */
    private final SparseArray<List<BaseSessionHttpMsg2>> batchGroups;

    private final ReentrantLock lock;

    /**
     * add signals this after each insert, so a poll waiting in pollBatch wakes and checks again
     * for a full batch.
     */
    private final Condition notEmpty;

    private TimeUnit timeUnit;
    /**
     * Total wait budget for one poll, in timeUnit. The public constructor gives 10 milliseconds.
     */
    private long timeout;

    private HttpBatchBlockingQueue(TimeUnit timeUnit) {
        msgsById = new SparseArray<>();
        // Sorts by getPriority in descending order, so priority 5 is placed ahead of 2. Equal
        // priorities compare as 0 and have no fixed order among themselves.
        priorityQueue = new PriorityQueue<>(11, (m1, m2) -> {
            if (m1.getPriority() > m2.getPriority()) {
                return -1;
            } else if (m1.getPriority() < m2.getPriority()) {
                return 1;
            } else {
                return 0;
            }
        });
        enqueueTimes = new LinkedHashMap<>();
        batchGroups = new SparseArray<>();
        lock = new ReentrantLock();
        notEmpty = lock.newCondition();
        timeout = 10;
        this.timeUnit = timeUnit;
    }

    public HttpBatchBlockingQueue() {
        this(TimeUnit.MILLISECONDS);
    }

    /**
     * 消息队列中是否已经存在此请求
     */
    @Override
    public final boolean contains(int httpId) {
        final ReentrantLock reentrantLock = this.lock;
        reentrantLock.lock();
        try {
            BaseSessionHttpMsg2 msg = msgsById.get(httpId);
            return msg != null;
        } finally {
            reentrantLock.unlock();
        }
    }

    /**
     * 是否为空
     */
    @Override
    public final boolean isEmpty() {
        final ReentrantLock reentrantLock = this.lock;
        reentrantLock.lock();
        try {
            return priorityQueue.isEmpty();
        } finally {
            reentrantLock.unlock();
        }
    }

    /**
     * 队列大小
     */
    @Override
    public final int size() {
        final ReentrantLock reentrantLock = this.lock;
        reentrantLock.lock();
        try {
            return priorityQueue.size();
        } finally {
            reentrantLock.unlock();
        }
    }

    /**
     * 添加数据
     */
    @Override
    public final boolean add(int httpId, @NonNull HttpMsg msg) {
        if (!CommonsSDK.isBatchCheckEnabled()) {
            return false;
        }
        // Only BaseSessionHttpMsg2 instances marked as batchable are accepted. Any other message
        // returns false without being stored.
        if (msg instanceof BaseSessionHttpMsg2 && ((BaseSessionHttpMsg2) msg).isCanBatch()) {

            // A duplicate id is reported as accepted, but the message already queued is kept and
            // the new one is dropped. This check runs before the lock is taken below and is
            // repeated under it.
            if (contains(httpId)) {
                return true;
            }
            final ReentrantLock reentrantLock = this.lock;
            reentrantLock.lock();
            try {
                if (msgsById.get(httpId) != null) {
                    return true;
                }
                // Later removals look up msg.getId(), so the three structures stay in step only
                // when the httpId given here equals the message's own id.
                msgsById.put(httpId, (BaseSessionHttpMsg2) msg);
                priorityQueue.add((BaseSessionHttpMsg2) msg);
                enqueueTimes.put((BaseSessionHttpMsg2) msg, System.nanoTime());
                notEmpty.signal();
                new StringBuilder("mike 成功添加 http2.0 接口合并任务. id : ").append(msg.getId());
            } finally {
                reentrantLock.unlock();
            }
            return true;
        }
        return false;
    }

    /**
     * 按id移除
     */
    @Override
    public final void removeById(int httpId) {
        final ReentrantLock reentrantLock = this.lock;
        reentrantLock.lock();
        try {
            HttpMsg msg = msgsById.get(httpId);
            if (msg != null) {
                msgsById.remove(httpId);
                priorityQueue.remove(msg);
                enqueueTimes.remove(msg);
            }
        } finally {
            reentrantLock.unlock();
        }
    }

    /**
     * 移除同类，回调监听器的取消方法
     */
    @Override
    public final void removeByTag(@NonNull String requestTag) {

        final ReentrantLock reentrantLock = this.lock;
        reentrantLock.lock();
        try {
            // Matches are gathered first and removed afterwards, because removing from
            // priorityQueue while iterating over it would throw ConcurrentModificationException.
            ArrayList<BaseSessionHttpMsg2> removedMsgs = new ArrayList<>();

            for (BaseSessionHttpMsg2 v : priorityQueue) {
                if (v != null) {
                    if (v.matchTag(requestTag)) {
                        removedMsgs.add(v);
                    }
                }
            }

            for (BaseSessionHttpMsg2 it : removedMsgs) {
                msgsById.remove(it.getId());
                priorityQueue.remove(it);
                enqueueTimes.remove(it);

                HttpMsg.HttpMsgListener httpMsgListener = it.getListener();
                if (httpMsgListener != null) {
                    // onCancel runs while the lock is held. A listener that calls into this queue
                    // from the same thread can re-enter because the lock is reentrant, but other
                    // threads block until the removal finishes.
                    httpMsgListener.onCancel();
                }
            }
        } finally {
            reentrantLock.unlock();
        }

    }

    /**
     * 获取数据
     */
    @Override
    public final HttpMsg poll() {

        try {
            // An interrupt during the wait is printed, and poll then returns null, the same result
            // as an empty queue.
            return pollBatch(timeout, timeUnit);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public final boolean isSuspended() {
        // This query is not supported here, so the call always throws.
        throw new RuntimeException("Don't call canWait for HttpBatchBlockingQueue.");
    }

    /**
     * 清空
     */
    @Override
    public final void clear() {
        final ReentrantLock reentrantLock = this.lock;
        reentrantLock.lock();
        try {
            msgsById.clear();
            priorityQueue.clear();
            enqueueTimes.clear();
        } finally {
            reentrantLock.unlock();
        }

    }

    private HttpMsg pollBatch(long timeout, TimeUnit unit) throws InterruptedException {
        long nanos = unit.toNanos(timeout);
        final ReentrantLock reentrantLock = this.lock;
        reentrantLock.lockInterruptibly();
        try {
            long waitForAddCost = 0;
            // enqueueTimes keeps insertion order, so its first entry is the oldest message still
            // queued. When the queue is empty the cost stays 0 and the full budget applies.
            Iterator<Entry<BaseSessionHttpMsg2, Long>> iter = enqueueTimes.entrySet().iterator();
            if (iter.hasNext()) {
                Entry<BaseSessionHttpMsg2, Long> entry = iter.next();
                waitForAddCost = System.nanoTime() - entry.getValue();
                new StringBuilder("mike 休眠等待. delayNanostime : ").append(TimeUnit.NANOSECONDS.toMillis(waitForAddCost));
            }

            // The budget is cut by how long the oldest message has already waited. With the 10 ms
            // default and an oldest entry queued 4 ms ago, at most 6 ms more is spent waiting. If
            // that entry was queued 12 ms ago, nanos is negative and, after one collectBatch
            // attempt, the loop goes straight to collectByFirstType.
            nanos = nanos - waitForAddCost;
            for (; ; ) {
                HttpMsg msg = collectBatch();
                if (msg != null) {
                    return msg;
                }
                if (nanos <= 0) {
                    if (msg == null) {
                        // Time is up without a full batch, so every message sharing the oldest
                        // message's type is sent, up to eight. On an empty queue this yields null.
                        msg = collectByFirstType();
                    }
                    return msg;
                }
                // awaitNanos returns the time still left, so early or spurious wakeups keep the
                // total wait within the budget. Each wakeup retries collectBatch.
                nanos = notEmpty.awaitNanos(nanos);
            }
        } finally {
            reentrantLock.unlock();
        }
    }

    /**
     * 按规则合并队列中的请求。
     *
     * @return 合并后发送的 msg
     */
    private HttpMsg collectBatch() {
        batchGroups.clear();
        List<BaseSessionHttpMsg2> canBatchList = null;
        int maxBatchSize = 0;
        // Groups messages by batch type in PriorityQueue iteration order, which follows the heap
        // layout rather than sorted priority, and stops at the first group to reach eight. With
        // six of type 1 and eight of type 2 queued, the type-2 group is returned. If no group
        // reaches eight, canBatchList stays null and pollBatch keeps waiting.
        for (BaseSessionHttpMsg2 msg : priorityQueue) {
            int key = msg.getBatchType();
            List<BaseSessionHttpMsg2> value = batchGroups.get(key);
            if (value == null) {
                value = new LinkedList<>();
                batchGroups.put(key, value);
            }
            value.add(msg);
            maxBatchSize = Math.max(maxBatchSize, value.size());
            if (maxBatchSize >= 8) {
                canBatchList = value;
                break;
            }
        }
        return createBatchMessage(canBatchList);
    }

    /**
     * 按入队顺序取第一个请求的类型，并将同类型的请求合并到同一批队列中
     */
    private HttpMsg collectByFirstType() {

        int batchType = 0;
        boolean first = true;

        List<BaseSessionHttpMsg2> msgList = null;
        // Walks messages oldest first. The first entry fixes the type, entries of other types are
        // skipped, and collection stops at eight. With types A, B, A queued in that order, the two
        // A messages come back as one batch.
        for (Map.Entry<BaseSessionHttpMsg2, Long> entry : enqueueTimes.entrySet()) {
            if (first) {
                msgList = new LinkedList<>();
                batchType = entry.getKey().getBatchType();
                first = false;
            }
            if (entry.getKey().getBatchType() != batchType) {
                continue;
            }
            msgList.add(entry.getKey());
            if (msgList.size() >= 8) { // 最多合并8个请求
                break;
            }
        }
        return createBatchMessage(msgList);
    }

    /**
     * 如果列表中的元素大于 1 则合并成一个新的 batch 请求，否则直接发送原请求.
     *
     * @param msgList 合并候选 msg 列表
     * @return 合并后需要发送的 msg
     */
    private HttpMsg createBatchMessage(List<BaseSessionHttpMsg2> msgList) {

        if (msgList == null) {
            return null;
        }

        // Taken messages leave all three structures before they are returned. After that, contains
        // reports false for them and later polls do not send them again.
        for (HttpMsg msg : msgList) {
            msgsById.remove(msg.getId());
            priorityQueue.remove(msg);
            enqueueTimes.remove(msg);
        }

        // 列表中只有一个元素时直接发送原请求，不再合并。
        if (msgList.size() == 1) {
            BaseSessionHttpMsg2 msg = msgList.get(0);
            // A lone message is returned as itself, with its batch flag cleared, instead of being
            // wrapped.
            msg.setCanBatch(false);
            return msg;
        } else {
            BatchHttpMessage newMsg = new BatchHttpMessage(true, msgList);
            // Set after removal, so this counts the messages still queued. With 11 queued and 8
            // taken, it is 3.
            newMsg.reportType = msgsById.size();
            // The wrapper takes a new id from MsgIdGenerator instead of the id of any message it
            // wraps.
            newMsg.setId(MsgIdGenerator.next());

            new StringBuilder("mike 返回任务. size :").append(msgList.size());
            return newMsg;
        }
    }
}
