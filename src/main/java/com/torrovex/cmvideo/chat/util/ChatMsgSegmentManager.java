/*
 * Singleton that tracks the history segments of one chat and fetches missing segment files in
 * order. Callers fill segments, which findSegment expects in ascending timestamp order, and
 * pendingSegments. downloadSegment runs on a lazily started worker thread: it enqueues a download
 * for a segment that has no local file, and otherwise walks pendingSegments to start the next
 * missing one. release closes the per-segment readers, stops the worker and clears the lists;
 * ChatRecordManager.close calls it.
 */
package com.torrovex.cmvideo.chat.util;

import android.os.Handler;
import android.os.HandlerThread;

import com.cm.common.download.DownloadInfo;
import com.cm.common.download.DownloadUtil;
import com.torrovex.cmvideo.chat.request.ChatRequestManager;
import com.torrovex.cmvideo.chat.request.ChatRequestManagerSegmentDownloadObserver;
import com.torrovex.cmvideo.chat.request.result.ChatHistorySegmentResult;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChatMsgSegmentManager {
    public ArrayList<ChatHistorySegmentResult.ChatHistorySegment> segments;
    public int currentIndex;
    /** Number of history segments listed for the chat, including the first one loaded at once. */
    public int segmentCount;
    public String chatId;
    /**
     * Reader state per segment; release closes the readers of every entry and empties the map.
     */
    public HashMap<Long, ChatMsgSegmentRecordData> recordDataMap;
    /**
     * Segments still to fetch; the worker removes entries as they are found already stored or are
     * started.
     */
    public ArrayList<ChatHistorySegmentResult.ChatHistorySegment> pendingSegments;

    /**
     * Created on the first downloadSegment call and torn down by release, so a later download
     * starts a new thread.
     */
    private HandlerThread workerThread;
    private Handler workerHandler;

    private ChatMsgSegmentManager() {
    }

    /**
     * The holder class is initialised on first use, so the instance is created lazily and only
     * once.
     */
    public static ChatMsgSegmentManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Returns the last segment whose timestamp is strictly below targetTime, stopping at the first
     * later one. For timestamps 100, 200 and 300, target 250 returns 200, target 50 returns null,
     * and target 200 returns 100 because an equal timestamp is skipped; null or empty segments
     * give null.
     */
    public final ChatHistorySegmentResult.ChatHistorySegment findSegment(long targetTime) {
        ArrayList<ChatHistorySegmentResult.ChatHistorySegment> segments = this.segments;
        if(segments == null || segments.size() == 0) {
            return null;
        }
        ChatHistorySegmentResult.ChatHistorySegment matchedSeg = null;
        for (ChatHistorySegmentResult.ChatHistorySegment segment : segments) {
            long segTimestamp = segment.timestamp;
            if (targetTime > segTimestamp) {
                matchedSeg = segment;
            } else if (matchedSeg != null && targetTime < segTimestamp) {
                return matchedSeg;
            }
        }
        return matchedSeg;
    }

    public final void downloadSegment(final ChatHistorySegmentResult.ChatHistorySegment segment, final String chatId) {
        // chatId is stored even when segment is null.
        this.chatId = chatId;
        if(segment == null) {
            return;
        }
        System.out.println("=======jsmith========: downloadSegFile ");
        // The worker thread starts on first use; its single looper runs the posted checks one
        // after another.
        if(workerHandler == null) {
            workerThread = new HandlerThread("ChatMsgSegment.Thread");
            workerThread.start();
            workerHandler = new Handler(workerThread.getLooper());
        }
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                ChatRecordManager.getInstance();
                // A segment counts as stored as soon as its file exists.
                boolean hasRecord = ChatRecordManager.hasRecord(chatId, "" + segment.timestamp);
                if(!hasRecord) {
                    ChatRequestManager requestManager = ChatRequestManager.getInstance();
                    String url = segment.url;
                    String segmentId = "" + segment.timestamp;
                    ChatRecordManager recordManager = ChatRecordManager.getInstance();
                    ChatRequestManagerSegmentDownloadObserver requestObserver = new ChatRequestManagerSegmentDownloadObserver(requestManager);
                    recordManager.downloadUrl = url;
                    File file = ChatRecordManager.getRecordFile(chatId, segmentId);
                    new StringBuilder("chat file:").append(file.getAbsolutePath());
                    if(!file.exists()) {
                        try {
                            // The empty file is created before the download is enqueued, so later
                            // hasRecord calls for this segment already treat it as stored.
                            file.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                            return;
                        }
                        // The download writes to this file's path with the chatRecord type, and
                        // its updates go through RecordObserverAdapter to the request manager's
                        // segment observer.
                        DownloadInfo.Builder builder = new DownloadInfo.Builder(url);
                        builder.outputDir = file.getAbsolutePath();
                        builder.type = "chatRecord";
                        DownloadInfo info = builder.build();
                        DownloadUtil.getInstance().enqueueWithObserver(info, new RecordObserverAdapter(recordManager, requestObserver));
                    }
                    // After one download starts, the task ends without touching pendingSegments.
                    return;
                }

                // Drop pending segments that are already stored and fetch the first missing one
                ArrayList<ChatHistorySegmentResult.ChatHistorySegment> pendingList = ChatMsgSegmentManager.getInstance().pendingSegments;
                if(pendingList == null) {
                    return;
                }
                ArrayList<ChatHistorySegmentResult.ChatHistorySegment> deleteList = new ArrayList<ChatHistorySegmentResult.ChatHistorySegment>();
                // Example: with pending A (stored), B (missing) and C, A is marked for removal,
                // B's download is posted and B is removed, and C stays for a later call.
                for(int i=0; i<pendingList.size(); i++) {
                    ChatHistorySegmentResult.ChatHistorySegment what = pendingList.get(i);
                    ChatRecordManager.getInstance();
                    hasRecord = ChatRecordManager.hasRecord(chatId, "" + what.timestamp);
                    if(!hasRecord) {
                        // This recursive call only posts another task to the same worker, so it
                        // returns at once.
                        downloadSegment(what, chatId);
                        deleteList.add(what);
                        break;
                    }
                    deleteList.add(what);
                }
                // Removal happens after the loop so the list is not changed while it is being
                // indexed.
                for (ChatHistorySegmentResult.ChatHistorySegment aDeleteList : deleteList) {
                    pendingList.remove(aDeleteList);
                }
            }
        });
    }

    /**
     * Resets all shared state so the singleton can serve another chat.
     */
    public final void release() {
        if(recordDataMap != null && recordDataMap.size() != 0) {
            for (Map.Entry<Long, ChatMsgSegmentRecordData> entry : recordDataMap.entrySet()) {
                ChatMsgSegmentRecordData recordData = entry.getValue();
                recordData.position = 0;
                if(recordData.fileReader != null) {
                    try {
                        recordData.fileReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        recordData.fileReader = null;
                    }
                }
                if(recordData.reader != null) {
                    try {
                        recordData.reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        recordData.reader = null;
                    }
                }
            }
            recordDataMap.clear();
        }
        if(workerThread != null) {
            // Queued tasks are dropped before quitSafely so that no pending download check runs
            // after release.
            workerHandler.removeCallbacksAndMessages(null);
            workerThread.quitSafely();
        }
        workerHandler = null;
        workerThread = null;
        if(pendingSegments != null) {
            pendingSegments.clear();
            pendingSegments = null;
        }
        if(segments != null) {
            segments.clear();
            segments = null;
        }
        currentIndex = 0;
        chatId = "";
    }

    static final class SingletonHolder {
        private static ChatMsgSegmentManager instance = new ChatMsgSegmentManager();
    }
}
