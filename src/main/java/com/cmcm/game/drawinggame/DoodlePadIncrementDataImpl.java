/*
 * Incremental data manager in which each item is one stroke: every outgoing stroke is queued and
 * uploaded in batches, and every received stroke is drawn with drawStroke in the pad's web view.
 * When received positions skip numbers, the missing positions go into syncList and are fetched
 * with a sync request, sent at most once per second with only one in flight. Positions from a
 * failed sync are merged back into syncList and retried. Strokes received while a sync is running
 * stay in drawQueue, so they are drawn again after the fetched strokes.
 */
package com.cmcm.game.drawinggame;

import android.os.SystemClock;
import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.game.drawinggame.bean.DoodlePadDataInfo;
import com.cmcm.game.drawinggame.bean.DoodlePadSyncResult;
import com.cmcm.game.drawinggame.doodlepad.DoodlePad;
import com.cmcm.game.drawinggame.util.DrawingGameUtil;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoodlePadIncrementDataImpl extends BaseDoodlePadDataMgr {

    /**
     * Elapsed-realtime timestamp of the last sync start; 0 after reset, so the first sync is not
     * delayed.
     */
    private long lastSyncTime;
    private boolean isSyncing;
    /**
     * Positions missing from the received stream that wait to be fetched.
     */
    private ArrayList<Integer> syncList;

    public DoodlePadIncrementDataImpl(DoodlePad doodlePad) {
        super(doodlePad);
        syncList = new ArrayList<>();
    }

    private void drawStroke(String doodleContent) {
        this.doodlePad.webView.evaluateJavascript(String.format("drawStroke(%s)", JSONObject.quote(doodleContent)), null);
    }

    private void startSync(final String syncString) {
        log(getClass().getSimpleName() + ", syncData start syncPosition = " + syncString);
        isSyncing = true;
        lastSyncTime = SystemClock.elapsedRealtime();
        // The result is posted to the main-looper handler before it touches syncList or the
        // queues.
        DrawingGameUtil.requestDoodleSync(roomId, gameId, syncString, new AsyncActionCallback() {
            @Override
            public final void onResult(final int code, final Object objParam) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        log(DoodlePadIncrementDataImpl.this.getClass().getSimpleName() + ", syncData end result = " + code + ", objParam = " + objParam);
                        if (!isPadReady()) {
                            return;
                        }
                        isSyncing = false;
                        if (code == 1 && objParam instanceof DoodlePadSyncResult) {
                            DoodlePadSyncResult syncResult = (DoodlePadSyncResult) objParam;
                            ArrayList<DoodlePadDataInfo> doodleList = syncResult.doodleList;
                            // Fetched strokes are drawn in the order the server returned them, and
                            // then checkNextDraw draws queued strokes once more, so strokes
                            // received during the sync end up drawn after the missing ones.
                            if (!doodleList.isEmpty()) {
                                int size = doodleList.size();
                                for (int i = 0; i < size; i++) {
                                    drawStroke(doodleList.get(i).doodleContent);
                                }
                            }
                            checkNextDraw();
                        } else {
                            log(DoodlePadIncrementDataImpl.this.getClass().getSimpleName() + ", putSyncFailedData syncString = " + syncString);
                            // Example: if "3,4" fails while syncList holds [7], the list becomes
                            // [7,3,4] and then [3,4,7] after sorting; positions already present
                            // are skipped and text that is not a number is ignored.
                            if (!TextUtils.isEmpty(syncString)) {
                                String[] str = syncString.split(",");
                                int len = str.length;
                                for (int i = 0; i < len; i++) {
                                    try {
                                        int position = Integer.parseInt(str[i]);
                                        if (!syncList.contains(position)) {
                                            syncList.add(position);
                                        }
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                }
                                Collections.sort(syncList);
                            }
                        }
                        // Runs after both success and failure; a retry still waits out the
                        // one-second gap counted from this sync's start.
                        checkNextSync();
                    }
                });
            }
        });
    }

    /**
     * Example: [3,4,7] becomes "3,4,7", with no trailing comma, which is the format the failure
     * path splits again.
     */
    private String joinSyncPositions() {
        if (syncList.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        int size = syncList.size();
        for (int i = 0; i < size; i++) {
            builder.append(syncList.get(i));
            if (i != size - 1) {
                builder.append(",");
            }
        }
        return builder.toString();
    }

    private void clearSyncList() {
        log(getClass().getSimpleName() + ", clearSyncList");
        syncList.clear();
    }

    private void queueMissingPositions(int receivedPosition) {
        // 发现落下position 就将position存在队列里
        if (receivedPosition - lastReceivePosition > 1) {
            for (int position = this.lastReceivePosition + 1; position < receivedPosition; position++) {
                syncList.add(position);
            }
            checkNextSync();
        }
    }

    private void checkNextSync() {
        log(getClass().getSimpleName() + ", checkNextSync mIsSyncing = " + isSyncing + ", mSyncList.size = " + syncList.size());
        if (isSyncing) {
            return;
        }
        if (syncList.isEmpty()) {
            return;
        }
        // The existing limit: a new sync starts only when more than 1000 ms have passed since the
        // last one began.
        if (SystemClock.elapsedRealtime() - lastSyncTime > 1000L) { // 超过1秒
            String syncString = joinSyncPositions();
            if (TextUtils.isEmpty(syncString)) {
                return;
            }
            clearSyncList();
            startSync(syncString);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkNextSync();
                }
            }, 1000L);
        }
    }

    @Override
    protected final void addReceiveData(int position, String data) {
        log(getClass().getSimpleName() + ", addReceiveData position = " + position + ", json.length = " + data.length());
        statistics.addReceiveCount();
        // A late stroke whose position was already queued for sync is dropped here and arrives
        // through the sync result instead.
        if (position <= lastReceivePosition) { // 接收到的包的位置小于等于当前收到的位置，返回
            log(getClass().getSimpleName() + ", addReceiveData return because position = " + position + ", mLastReceiveDoodlePosition = " + lastReceivePosition);
            return;
        }

        drawQueue.put(position, data);
        queueMissingPositions(position);
        lastReceivePosition = position;

        if (doodlePad == null || !doodlePad.pageLoaded) {
            log(getClass().getSimpleName() + ", addReceiveData return because mDoodleFragment not ready");
            return;
        }
        checkNextDraw();
    }

    @Override
    protected final void addReceiveData(ArrayList<DoodlePadDataInfo> dataList) {
        log(getClass().getSimpleName() + ", addReceiveData list size = " + (dataList == null ? "null" : dataList.size()));
        if (dataList != null && !dataList.isEmpty()) {
            // Elements are handled in list order, so any element at or below an earlier one's
            // position is dropped.
            for (int i = 0; i < dataList.size(); i++) {
                DoodlePadDataInfo info = dataList.get(i);
                addReceiveData(info.doodlePosition, info.doodleContent);
            }
        }
    }

    @Override
    protected final void checkNextDraw() {
        int size = drawQueue.size();
        log(getClass().getSimpleName() + ", checkNextDraw mDrawQueue.size = " + size);
        // Keys are positions in ascending order, so strokes are drawn in position order whatever
        // order they arrived in.
        for (int i = 0; i < size; i++) {
            drawStroke(drawQueue.valueAt(i));
        }
        // During a sync the drawn strokes are kept, so the sync result can draw them again after
        // the missing strokes.
        if (!isSyncing) {
            clearDrawQueue();
        }
    }

    @Override
    protected final void addReportData(String data) {
        log(getClass().getSimpleName() + ", addReportData json.length = " + data.length() + "， getCanReport() = " + canReport);
        if (!canReport) {
            return;
        }
        int nextSeq = reportSeq.incrementAndGet();
        // The queue is not cleared here, unlike the full-snapshot manager, so strokes pile up
        // until the next upload takes them all.
        reportQueue.put(nextSeq, data);
        checkNextReport();
    }

    @Override
    protected final String buildReportData() {
        final int size = reportQueue.size();
        if (size == 0) {
            return "";
        }
        JSONArray array = new JSONArray();
        // The array follows ascending key order, so a batch lists strokes oldest first.
        for (int i = 0; i < size; i++) {
            int position = reportQueue.keyAt(i);
            String doodleContent = reportQueue.valueAt(i);
            try {
                JSONObject object = new JSONObject();
                object.put("doodle_position", position);
                object.put("doodle_content", doodleContent);
                array.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array.toString();
    }

    /**
     * Entries go back under their original keys, which are smaller than keys queued during the
     * upload. Example: keys 1 and 2 fail while 3 was queued, so the queue becomes 1, 2, 3.
     */
    @Override
    protected final void restoreReportQueue(String reportData) {
        try {
            JSONArray array = new JSONArray(reportData);
            int size = array.length();
            if (size == 0) {
                return;
            }
            for (int i = 0; i < size; i++) {
                JSONObject object = array.optJSONObject(i);
                if (object != null) {
                    int position = object.optInt("doodle_position");
                    String content = object.optString("doodle_content");
                    reportQueue.put(position, content);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final void onReportSucceeded(String reportData) {
        // The send count grows by the number of strokes in the payload; if the payload cannot be
        // parsed, it grows by 0.
        int sendNum = 0;
        if (!TextUtils.isEmpty(reportData)) {
            try {
                JSONArray array = new JSONArray(reportData);
                sendNum = array.length();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        statistics.addSendCount(sendNum);
    }


    @Override
    public final void reset() {
        // The base reset also removes pending checkNextSync retries from the handler, so sync
        // state can be cleared safely afterwards.
        super.reset();
        this.clearSyncList();
        this.lastSyncTime = 0L;
        this.isSyncing = false;
    }

    @Override
    protected final String getSyncTypeTag() {
        // Appears only in the conflict-mode toast, to tell this manager apart from the
        // full-snapshot one.
        return "1";
    }

}
