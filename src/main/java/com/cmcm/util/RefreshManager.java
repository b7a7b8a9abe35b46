/*
 * Decides when a page refreshes after the user leaves it and comes back, delivering the refresh as
 * a monitor notification on the main thread. The constructor reads both intervals from cloud
 * config. A caller records the leave moment in lastLeaveTime and later calls checkLeaveReturn,
 * which posts the refresh only once enough minutes have passed; stopRefresh and
 * cancelPendingRefresh drop queued work and the leave mark.
 */
package com.cmcm.util;

import android.os.Handler;
import android.os.Looper;

import com.cmcm.cms_cloud_config.CloudConfigExtra;
import com.ralviria.recordlib.service.util.LogHelper;

public class RefreshManager {

    private boolean stayRefreshEnabled = true;// 是否开启停留自动刷新机制
    private int stayRefreshIntervals;
    private boolean leaveReturnRefreshEnabled = true;// 是否开启离开再返回时刷新机制
    private int leaveReturnRefreshIntervals;// 单位 分钟

    private Handler handler;
    private int pageType;

    private Runnable pendingRunnable;
    private Runnable refreshRunnable;
    public long lastLeaveTime = -1;

    public RefreshManager(int pagetType) {
        pageType = pagetType;
        // Bound to the main looper, so the refresh runnable runs on the UI thread whichever thread
        // calls in.
        handler = new Handler(Looper.getMainLooper());

        stayRefreshIntervals = CloudConfigExtra.getInt("home_refresh", "home_stay_refresh", 3);
        LogHelper.d("RefreshManager", "stayRefreshIntervals = " + stayRefreshIntervals);
        stayRefreshEnabled = stayRefreshIntervals > 0;

        leaveReturnRefreshIntervals = CloudConfigExtra.getInt("home_refresh", "home_leave_return_refresh", 3);
        LogHelper.d("RefreshManager", "leaveReturnRefreshIntervals = " + leaveReturnRefreshIntervals);
        // A config value of zero or less turns the mechanism off; the default 3 keeps it on.
        leaveReturnRefreshEnabled = leaveReturnRefreshIntervals > 0;

    }

    public final void cancelPendingRefresh() {
        if (pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }
        // Resetting to -1 makes later checkLeaveReturn calls do nothing until a new leave time is
        // recorded.
        lastLeaveTime = -1;
    }

    private void postRefresh() {
        LogUtils.log();
        if (refreshRunnable == null) {
            refreshRunnable = new Runnable() {

                @Override
                public void run() {
                    LogUtils.log();

                    if (leaveReturnRefreshEnabled) {
                        MonitorManager.getInstance().notifyMonitors(MonitorManager.FIRST_SLOT, 102);
                    }
                }
            };
        }

        // Clearing the earlier post first keeps at most one refresh queued.
        removeRefreshCallbacks();

        if (leaveReturnRefreshEnabled) {
            handler.postDelayed(refreshRunnable, 1);
        }

    }

    public final void checkLeaveReturn() {
        LogUtils.log();
        if (lastLeaveTime != -1) {

            long leaveTime = System.currentTimeMillis() - lastLeaveTime;

            // Minutes become milliseconds: with the default 3, the user must have been away at
            // least 180000 ms.
            if (leaveTime >= leaveReturnRefreshIntervals * 1000 * 60) {
                LogUtils.log();
                postRefresh();
            }
        }
    }

    private void removeRefreshCallbacks() {
        if (refreshRunnable != null) {
            handler.removeCallbacks(refreshRunnable);
        }
    }

    public final void stopRefresh() {
        LogUtils.log();
        removeRefreshCallbacks();
        cancelPendingRefresh();
    }
}
