/*
 * Base for fragments that batch report data through PostALGDataUtil. When the fragment becomes
 * visible, reportData runs one second later on the handler; when it becomes hidden or pauses, any
 * pending report is cancelled and everything collected is sent under pageKey through postAllData.
 * onCreate marks the fragment attached and calls the subclass refresh, so visibility changes
 * before onCreate are ignored.
 */
package com.cmcm.user.fra;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;

import com.cm.util.PostALGDataUtil;
import com.cmcm.homepage.ILiveReportListener;

public abstract class PostALGBaseFrag extends BaseFra implements ILiveReportListener {
    public PostALGDataUtil dataUtil = new PostALGDataUtil();
    protected String pageKey = "";
    private boolean attached = false;
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A pending report is skipped once the activity is gone.
            if (!isActivityAlive()) {
                return;
            }
            // delayed report message
            if (msg.what == 1049650) {
                reportData(dataUtil);
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        flushReport();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        attached = true;
        refresh();
    }

    public abstract void reportData(final PostALGDataUtil dataUtil);

    public abstract void refresh();

    /**
     * Each call first cancels any pending report, so repeated calls within a second push it back;
     * passing false only cancels.
     */
    public final void scheduleReport(boolean post) {
        if (handler != null) {
            handler.removeMessages(1049650);
            if (post) {
                handler.sendEmptyMessageDelayed(1049650, 1000);
            }
        }
    }

    private void flushReport() {
        if (dataUtil != null) {
            // A null pageKey is sent as an empty string.
            dataUtil.postAllData(pageKey == null ? "" : pageKey);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!attached) {
            return;
        }
        if (isVisibleToUser) {
            scheduleReport(true);
        } else {
            handler.removeMessages(1049650);
            flushReport();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending report so it cannot fire after destruction.
        handler.removeCallbacksAndMessages(null);
    }
}
