/*
 * Moves doodle-pad stroke data both ways: strokes to upload wait in reportQueue and go out through
 * checkNextReport, and received strokes wait in drawQueue until a subclass draws them in
 * checkNextDraw. Only one upload runs at a time, and a new one starts no sooner than 500 ms after
 * the last one began. Subclasses decide what the queues hold, how a payload is built, how a failed
 * payload is put back and how a success is counted. onDrawBegin turns uploading on, while reset,
 * which onDrawEnd and onReset both call, turns it off, empties both queues and cancels pending
 * handler work. Upload results are posted to the main-looper handler before they touch queue
 * state.
 */
package com.cmcm.game.drawinggame;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.game.drawinggame.bean.DoodlePadDataInfo;
import com.cmcm.game.drawinggame.bean.DrawingGameProgressInfo;
import com.cmcm.game.drawinggame.doodlepad.DoodlePad;
import com.cmcm.game.drawinggame.util.DrawingGameUtil;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseDoodlePadDataMgr implements IDoodlePadData {

    protected DoodlePad doodlePad;
    /**
     * Subclasses add to its send and receive counts, and onDrawEnd reads them for the audio-stroke
     * report.
     */
    protected final DoodleInfoCStatistics statistics;// 传输数据的统计类
    protected String roomId;
    protected String gameId;
    /**
     * Highest received position accepted so far; subclasses drop incoming data at or below it, and
     * reset sets it back to 0.
     */
    protected int lastReceivePosition;
    /**
     * Elapsed-realtime timestamp of the last upload start; reset puts it back to 0, so the next
     * check passes the 500 ms gap at once.
     */
    protected long reportTime;
    protected boolean reporting;// 数据上传服务器是否在进行中
    /**
     * True only from onDrawBegin until the next reset or a 2442 upload result; addReportData in
     * both subclasses ignores data while it is false.
     */
    boolean canReport;// 是否可以上传数据
    protected Handler handler;
    /**
     * SparseArray keeps its keys in ascending order, so keyAt(size - 1) is always the largest
     * queued key.
     */
    protected SparseArray<String> reportQueue;
    protected SparseArray<String> drawQueue;// 需要手动刷新的剩余数据队列
    /**
     * Incremented before each put, so the first queued key after reset is 1.
     */
    protected AtomicInteger reportSeq = new AtomicInteger();

    public BaseDoodlePadDataMgr(DoodlePad doodlePad) {
        handler = new Handler(Looper.getMainLooper());
        reportQueue = new SparseArray<>();
        drawQueue = new SparseArray<>();
        this.doodlePad = doodlePad;
        statistics = new DoodleInfoCStatistics();
    }

    /**
     * 设置基础信息
     *
     * @param roomId
     * @param progressInfo
     */
    public final void setGameInfo(String roomId, DrawingGameProgressInfo progressInfo) {
        // Values are copied into statistics as well, because onDrawEnd builds its report only from
        // statistics; progressInfo and its wordItem must be non-null.
        this.roomId = roomId;
        this.gameId = progressInfo.gameId;
        statistics.roomId = roomId;
        statistics.gameId = progressInfo.gameId;
        statistics.syncType = progressInfo.syncType;
        statistics.word = progressInfo.wordItem.word;
        statistics.wordCategory = progressInfo.wordItem.wordType;
        this.statistics.progressInfo = progressInfo;
    }

    public final void setDoodlePad(DoodlePad doodlePad) {
        this.doodlePad = doodlePad;
    }

    private void setCanReport(boolean canReport) {
        log(getClass().getSimpleName() + ", setCanReport = " + canReport);
        this.canReport = canReport;
    }

    protected final boolean isPadReady() {
        return this.doodlePad != null && this.doodlePad.isActivityAlive();
    }

    protected final void clearReportQueue() {
        log(getClass().getSimpleName() + ", clearReportQueue");
        reportQueue.clear();
    }

    protected final void clearDrawQueue() {
        log(getClass().getSimpleName() + ", clearDrawQueue");
        drawQueue.clear();
    }

    protected static void log(String message) {
        DrawingGameUtil.logMessage(message);
    }

    /**
     * 重置数据结构
     */
    public final void onReset() {
        // Goes through the overridable reset so subclass state, such as the incremental sync list,
        // is cleared too.
        reset();
    }

    public final void onDrawBegin(String drawingUid, boolean voiceMode) {
        // Reset comes first so queues and delayed retries left from an earlier round are dropped
        // before uploading is enabled.
        reset();
        setCanReport(true);

        DoodleInfoCStatistics statistics = this.statistics;
        log("DoodleInfoCStatistics onDrawBegin drawingUid = " + drawingUid + ", isVCalling = " + voiceMode);

        if (voiceMode) {
            statistics.isVoiceCalling = true;// 开始电话的时候开始统计
        }
        statistics.sendCount = 0;
        statistics.receiveCount = 0;
    }

    public final void onDrawEnd(String drawingUid, boolean voiceMode) {
        // Reset disables uploading before the counters are read; the report is made only when a
        // voice call was flagged at onDrawBegin and voiceMode is still true.
        reset();
        DoodleInfoCStatistics statistics = this.statistics;
        DrawingGameUtil.logMessage("DoodleInfoCStatistics onDrawEnd drawingUid = " + drawingUid + ", isVCalling = " + voiceMode);
        if (statistics.isVoiceCalling && voiceMode) {// 通话结束的时候结束统计
            // 展示
            if (DrawingGameUtil.isConflictEnabled()) {
                String role = (DoodleInfoCStatistics.getUserRole(drawingUid) == 1) ? "sender" : "receiver";
                DrawingGameUtil.showToast(role + ", sendCount=" + statistics.sendCount + ", receiveCount=" + statistics.receiveCount);
            }
            // If roomId, gameId or drawingUid is empty, no report is sent, but the counters are
            // still cleared below.
            if (!TextUtils.isEmpty(statistics.roomId)
                    && !TextUtils.isEmpty(statistics.gameId)
                    && !TextUtils.isEmpty(drawingUid)) {
                DrawingGameUtil.reportAudioStroke(statistics.roomId
                        , statistics.gameId
                        , statistics.syncType
                        , DoodleInfoCStatistics.getUserRole(drawingUid)
                        , TextUtils.isEmpty(statistics.word) ? "" : statistics.word
                        , drawingUid
                        , statistics.sendCount
                        , DoodleInfoCStatistics.getOpponentUid(drawingUid)
                        , statistics.receiveCount);
            }
        }
        statistics.isVoiceCalling = false;
        statistics.sendCount = 0;
        statistics.receiveCount = 0;
    }

    public final void onDoodlePadReady(int gameStep) {
        log(getClass().getSimpleName() + ", onDoodlePadReady currentGameStep = " + gameStep);
        // Any step other than 4 throws queued data away; at step 4, strokes that arrived while the
        // page was loading are drawn now.
        if (gameStep != 4) {// 不是画的时候，重置数据
            reset();
        } else {// 是画的时候继续绘制
            checkNextDraw();
        }
    }

    /**
     * 重置数据结构
     */
    protected void reset() {
        log(getClass().getSimpleName() + ", reset");
        reportSeq.set(0);
        lastReceivePosition = 0;
        reporting = false;
        reportTime = 0L;
        setCanReport(false);
        clearReportQueue();
        clearDrawQueue();
        // Passing null cancels every pending delayed checkNextReport retry and every posted upload
        // result that has not run yet.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 查看是否有发送下一次的数据
     */
    protected final void checkNextReport() {
        log(getClass().getSimpleName() + ", checkNextReport mIsReporting = " + reporting + ", mReportQueue.size() = " + reportQueue.size());
        if (reporting) {//上传正在进行中
            return;
        }
        if (reportQueue.size() == 0) {//没有画
            return;
        }
        // Example: if the last upload began at 10000 ms and this check runs at 10300 ms, 300 is
        // not over 500, so a retry is posted and runs at about 10800 ms, when the gap is 800 ms.
        if (SystemClock.elapsedRealtime() - reportTime > 500L) { // 超过0.5秒
            final String reportData = buildReportData();
            if (TextUtils.isEmpty(reportData)) {
                return;
            }
            // The queue is emptied before the request, so strokes added during the upload collect
            // apart from this payload.
            clearReportQueue();
            log(getClass().getSimpleName() + ", reportData start");
            reportTime = SystemClock.elapsedRealtime();
            reporting = true;
            DrawingGameUtil.requestDoodleReport(roomId, gameId, reportData, new AsyncActionCallback() {
                @Override
                public final void onResult(final int code, final Object objParam) {
                    // The result can arrive on any thread, so it is handed to the main-looper
                    // handler before it touches shared state.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isPadReady()) {
                                return;
                            }
                            // Positions are parsed again only for the log and toast text; a parse
                            // failure does not change how the result is handled.
                            StringBuilder positionStr = new StringBuilder();
                            try {
                                JSONArray arr = new JSONArray(reportData);
                                for (int i = 0; i < arr.length(); i++) {
                                    int position = arr.optJSONObject(i).optInt("doodle_position");
                                    positionStr.append(position);
                                    positionStr.append(",");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            log(BaseDoodlePadDataMgr.this.getClass().getSimpleName() + ", reportData end result = " + code + "， objParam = " + objParam + ", position=" + positionStr.toString().trim());
                            if (DrawingGameUtil.isConflictEnabled()) {
                                DrawingGameUtil.showToast("sync=" + getSyncTypeTag() + ", report result=" + code + ", position=" + positionStr.toString().trim());
                            }

                            // Cleared before the checks below, so the closing checkNextReport call
                            // can start another upload.
                            reporting = false;

                            // 返回2442时不再允许上传数据
                            if (code == 2442) {
                                setCanReport(false);
                            }

                            // With uploading off, both the payload and anything queued meanwhile
                            // are thrown away instead of being put back.
                            if (!canReport) {// 不能上传数据的时候不执行任何操作
                                log(BaseDoodlePadDataMgr.this.getClass().getSimpleName() + ", reportData OK, but current step invalid");
                                clearReportQueue();
                                return;
                            }

                            // Code 1 counts as success; any other code puts the payload back into
                            // the queue, and the check that follows retries it under the same 500
                            // ms limit.
                            if (code == 1) {
                                onReportSucceeded(reportData);
                            } else {
                                log(BaseDoodlePadDataMgr.this.getClass().getSimpleName() + ", reportData failed, code = " + code);
                                restoreReportQueue(reportData);
                            }
                            checkNextReport();
                        }
                    });
                }
            });
        } else {
            // Several calls can each post a retry, but only the first one that finds no upload
            // running and the gap passed starts an upload.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkNextReport();
                }
            }, 500L);
        }
    }

    /**
     * Draws whatever waits in drawQueue; subclasses also call it once received data arrives and
     * the page is loaded.
     */
    protected abstract void checkNextDraw();

    protected abstract void addReceiveData(ArrayList<DoodlePadDataInfo> data);

    protected abstract void addReceiveData(int position, String data);

    protected abstract String buildReportData();

    protected abstract void restoreReportQueue(String argReportData);

    protected abstract void addReportData(String data);

    protected abstract void onReportSucceeded(String argReportData);

    /**
     * Used only in the conflict-mode toast text.
     */
    protected String getSyncTypeTag() {
        return "";
    }

}
