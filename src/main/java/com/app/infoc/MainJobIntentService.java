/*
 * Runs a recurring "service active" report. run() waits 15 seconds on BackgroundThread, then hands
 * KInfocClientAssist a type-3 item whose ServiceActiveData carries this object and its
 * IntervalCallback. When onReportDelay is called with a positive delay, the callback schedules the
 * same report again on a fresh Timer. Each run also posts an activity event through
 * PostALGDataUtil, using the "first_service_active" timestamp in ServiceConfigManager. With no
 * stored time, it posts postActive(1, 1, 0) and saves the current time. Otherwise it posts
 * postActive(1, 2, 0) only once REPORT_INTERVAL has passed since the saved time, and then resets
 * that time.
 */
package com.app.infoc;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.BackgroundThread;
import com.cm.crash.ServiceConfigManager;
import com.cm.kinfoc.INRDCallback;
import com.cm.kinfoc.IRData;
import com.cm.kinfoc.KInfocClientAssist;
import com.cm.kinfoc.ServiceActiveData;
import com.cm.util.PostALGDataUtil;
import com.cmcm.live.utils.ServerAddressUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 后台上报存活
 */
public class MainJobIntentService implements Runnable {

    final class IntervalCallback implements INRDCallback {

        @Override
        public final void onReportDelay(long delay) {
            // A zero or negative delay leaves any pending report scheduled as it is.
            if (delay <= 0)
                return;
            // The previous task and timer are cancelled first, so at most one delayed report is
            // pending at a time.
            TimerTask t = timerTask;
            if (t != null) {
                t.cancel();
                timerTask = null;
            }
            Timer timer = MainJobIntentService.this.timer;
            if (timer != null) {
                timer.purge();
                timer.cancel();
                MainJobIntentService.this.timer = null;
            }

            MainJobIntentService.this.timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    KInfocClientAssist clientAssist = KInfocClientAssist.getInstance();

                    IRData.InfocDataItemBase data = new IRData.InfocDataItemBase();
                    data.type = 3;
                    ServiceActiveData serviceData = new ServiceActiveData();
                    serviceData.service = MainJobIntentService.this;
                    serviceData.callback = MainJobIntentService.this.callback;
                    data.data = serviceData;

                    clientAssist.report(data);

                    // A stored value of 0 or less means no activity event has been posted yet.
                    if (ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).getLong("first_service_active", 0L) <= 0) {
                        new PostALGDataUtil().postActive(1, 1, 0);
                        ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).saveLong("first_service_active", System.currentTimeMillis());
                    } else {
                        long allDays = ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).getLong("first_service_active", 0L);
                        allDays = System.currentTimeMillis() - allDays;
                        // With the 24-hour interval, a time saved at 10:00 blocks a run at 09:00
                        // the next day, because 23 hours is less than the interval. A run at 10:30
                        // posts and resets the time.
                        if (allDays >= REPORT_INTERVAL) {
                            new PostALGDataUtil().postActive(1, 2, 0);
                            ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).saveLong("first_service_active", System.currentTimeMillis());
                        }
                    }
                }
            };
            try {
                // Timer.schedule takes the delay in milliseconds. Its IllegalArgumentException and
                // IllegalStateException are caught and printed, so a failed schedule just leaves
                // no report pending.
                MainJobIntentService.this.timer.schedule(timerTask, delay);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The interval is in milliseconds: 10,800,000 (three hours) in the test environment, otherwise
     * 86,400,000 (24 hours).
     */
    public static final long REPORT_INTERVAL = ServerAddressUtils.useTestEnv ? 1000 * 3600 * 3 : 1000 * 3600 * 24;

    /**
     * One callback object serves this instance, and every report item it sends carries that same
     * object.
     */
    IntervalCallback callback = new IntervalCallback();

    private Timer timer = null;
    private TimerTask timerTask = null;

    @Override
    public void run() {
        // The first report runs 15 seconds after run(); later reports come only through
        // IntervalCallback.
        BackgroundThread.postDelayed(new Runnable() {
            @Override
            public void run() {
                KInfocClientAssist clientAssist = KInfocClientAssist.getInstance();

                IRData.InfocDataItemBase data = new IRData.InfocDataItemBase();
                data.type = 3;
                ServiceActiveData serviceData = new ServiceActiveData();
                serviceData.service = MainJobIntentService.this;
                serviceData.callback = MainJobIntentService.this.callback;
                data.data = serviceData;

                clientAssist.report(data);
                if (ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).getLong("first_service_active", 0L) <= 0) {
                    new PostALGDataUtil().postActive(1, 1, 0);
                    ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).saveLong("first_service_active", System.currentTimeMillis());
                } else {
                    long allDays = ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).getLong("first_service_active", 0L);
                    allDays = System.currentTimeMillis() - allDays;
                    if (allDays >= REPORT_INTERVAL) {
                        new PostALGDataUtil().postActive(1, 2, 0);
                        ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).saveLong("first_service_active", System.currentTimeMillis());
                    }
                }
            }
        }, 15 * 1000);
    }
}
