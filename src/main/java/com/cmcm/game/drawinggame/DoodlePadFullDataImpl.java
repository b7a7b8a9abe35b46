/*
 * Full-snapshot data manager: each outgoing or incoming item holds the whole pad content, so each
 * queue keeps only its newest entry. Received snapshots at or below the last position are dropped,
 * and the newest one is drawn by calling drawContent in the pad's web view. Uploads send a
 * one-element JSON array made from the latest queued snapshot.
 */
package com.cmcm.game.drawinggame;

import com.cmcm.game.drawinggame.bean.DoodlePadDataInfo;
import com.cmcm.game.drawinggame.doodlepad.DoodlePad;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoodlePadFullDataImpl extends BaseDoodlePadDataMgr {


    public DoodlePadFullDataImpl(DoodlePad doodlePad) {
        super(doodlePad);
    }

    @Override
    protected final void addReceiveData(int position, String data) {
        log(getClass().getSimpleName() + ", addReceiveData position = " + position + ", json.length = " + data.length());
        statistics.addReceiveCount();

        // Every arrival is counted, including stale or repeated positions that are dropped here.
        if (position <= lastReceivePosition) {
            log(getClass().getSimpleName() + ", addReceiveData return because position = " + position + ", mLastReceiveDoodlePosition = " + lastReceivePosition);
            return;
        }
        // Older snapshots not yet drawn are discarded, because the newest one replaces them.
        clearDrawQueue();
        drawQueue.put(position, data);
        lastReceivePosition = position;

        // If the page is not loaded, the snapshot stays queued until onDoodlePadReady at step 4
        // calls checkNextDraw.
        if (doodlePad == null || !doodlePad.pageLoaded) {
            log(getClass().getSimpleName() + ", addReceiveData return because mDoodleFragment not ready");
            return;
        }

        checkNextDraw();
    }

    @Override
    protected final void addReceiveData(ArrayList<DoodlePadDataInfo> data) {
        log(getClass().getSimpleName() + ", addReceiveData list size = " + (data == null ? "null" : data.size()));
        if (data != null && !data.isEmpty()) {
            // Only the last element is passed on, so the list's last entry must be its newest
            // snapshot.
            addReceiveData(data.get(data.size() - 1).doodlePosition, data.get(data.size() - 1).doodleContent);
        }
    }

    @Override
    protected final void checkNextDraw() {
        int size = drawQueue.size();
        log(getClass().getSimpleName() + ", checkNextDraw mDrawQueue.size = " + size);
        if (size == 0) {
            return;
        }
        int position = drawQueue.keyAt(size - 1);
        String doodleContent = drawQueue.valueAt(size - 1);
        // JSONObject.quote turns the content into an escaped string literal for the script call;
        // the script result is ignored.
        doodlePad.webView.evaluateJavascript(String.format("drawContent(%s)", JSONObject.quote(doodleContent)), null);
        clearDrawQueue();
    }

    @Override
    protected final void addReportData(String data) {
        log(getClass().getSimpleName() + ", addReportData json.length = " + data.length() + ", getCanReport() = " + canReport);
        if (!canReport) {
            return;
        }
        int nextSeq = reportSeq.incrementAndGet();
        // Any unsent earlier snapshot is dropped, because the new one holds the whole pad.
        clearReportQueue();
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
        // The key is the reportSeq value, and it is sent as doodle_position.
        int position = reportQueue.keyAt(size - 1);
        String doodleContent = reportQueue.valueAt(size - 1);
        try {
            JSONObject object = new JSONObject();
            object.put("doodle_position", position);
            object.put("doodle_content", doodleContent);
            array.put(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array.toString();
    }

    @Override
    protected final void restoreReportQueue(String reportData) {
        // If a newer snapshot was queued during the failed upload, the failed one is not put back,
        // so it cannot overwrite newer content.
        if (reportQueue.size() != 0) {
            return;
        }
        try {
            JSONArray array = new JSONArray(reportData);
            int size = array.length();
            if (size == 0) {
                return;
            }
            JSONObject object = array.optJSONObject(0);
            if (object != null) {
                int position = object.optInt("doodle_position");
                String content = object.optString("doodle_content");
                reportQueue.put(position, content);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final void onReportSucceeded(String reportData) {
        // Each successful upload carries one snapshot, so the send count grows by 1.
        statistics.addSendCount(1);
    }

    @Override
    protected final String getSyncTypeTag() {
        return "2";
    }

}
