/*
 * Gates analytics event reports and keeps per-account daily counters that trigger milestone
 * events. Counters are stored through ServiceConfigManager as a "date&count" string, with the date
 * in yyyy.MM.dd form, under the given key plus "_" plus the user id. getTodayCount yields 0 once
 * the stored date is not today, so every counter restarts each day, and saveTodayCount stamps the
 * current date. The counting handlers read a count, add one, report on exact threshold values
 * while canReport holds, then save the new value.
 */
package com.cmcm.util;

import android.os.Bundle;
import android.text.TextUtils;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.crash.ServiceConfigManager;
import com.cmcm.GlobalEnv;
import com.cmcm.user.account.AccountManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class UaHelper {
    private static volatile UaHelper instance;

    /**
     * All other members are static and the class has no instance fields, so the instance carries
     * no state.
     */
    public static UaHelper getInstance() {
        if (instance == null) {
            instance = new UaHelper();
        }

        return instance;
    }
    private UaHelper() {
    }

    //伊朗地区不上报
    public static boolean canReport() {
        return !GlobalEnv.isIran(GlobalEnv.getIsoCountryCode()) &&
                ApplicationDelegate.getInstance().isReportEnabled();
    }
    public static void reportFirstOpen() {
        // Either flag alone is enough to report first_open, but only if canReport also passes.
        boolean isNewUser = ApplicationDelegate.getInstance().isNewUser();
        boolean isNewVersion = ApplicationDelegate.getInstance().isNewVersion();
        if (canReport() && (isNewUser || isNewVersion)) {
            ReportUtil.report(12, "first_open", null);
        }
    }


    public static void increaseTodayCount(String key, String trackEvent) {
        long previousCount = getTodayCount(key);
        long count = previousCount + 1;
        new StringBuilder("increaseTodayCount, trackEvent:").append(trackEvent).append(", previous count:").append(previousCount)
                .append(", new count:").append(count);
        LogUtils.log();
        // Only the first increment of the day, 0 to 1, reports; later calls that day just save 2,
        // 3 and so on. The count is saved even when canReport fails, so a blocked first report is
        // not retried that day.
        if(count == 1 && canReport()) {
            ReportUtil.report(12, trackEvent, null);
            new StringBuilder("The set conditions have been met (condition=1), firebase begin track [trackEvent:")
                    .append(trackEvent).append("]");
            LogUtils.log();
        }
        saveTodayCount(key, count);
    }

    public static void reportEvent(String trackEvent) {
        if(canReport()) {
            ReportUtil.report(12, trackEvent, null);
            new StringBuilder("The set conditions have been met, firebase begin track [trackEvent:").append(trackEvent)
                    .append("]");
            LogUtils.log();
        }
    }

    public static long getTodayCount(String key) {
        String accountId = com.cmcm.user.account.AccountManager.getInstance().getUserId();
        String todayDate = UaHelper.getTodayDate();
        // With key "x" and user id "42" this reads "x_42"; saveTodayCount builds the same key, and
        // the two must stay in step.
        key = key + "_" + accountId;
        // The default "today&0" makes a missing entry read as 0.
        String todayCountStr = ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).getString(key, todayDate + "&" + 0);
        if(!TextUtils.isEmpty(todayCountStr) && todayCountStr.contains("&")) {
            String[] countAndDate = todayCountStr.split("&");
            // A record saved on an earlier day fails this match and yields 0, which is how the
            // counters reset daily.
            if (todayDate.equals(countAndDate[0])) {
                // The part after "&" is parsed without a catch, so a non-numeric stored count
                // throws NumberFormatException.
                return Long.parseLong(countAndDate[1]);
            }
        }
        return 0;
    }

    private static String getTodayDate() {
        // Uses the default time zone; both getTodayCount and saveTodayCount rely on this one
        // format, so changing it makes existing records read as 0.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
        return simpleDateFormat.format(new Date());
    }

    //reset 单个直播间的互动次数
    public static void resetSingleAnchorCount() {
        // Clears only the current account's counter, and stamps it with today's date.
        saveTodayCount("interacted_with_single_anchor", 0);
    }

    //保存次数
    public static void saveTodayCount(String key, long count) {
        key = key + "_" + com.cmcm.user.account.AccountManager.getInstance().getUserId();
        String value = UaHelper.getTodayDate() + "&" + count;
        ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).saveString(key, value);
    }

    //所有的直播间的互动次数+1
    public static void onAllAnchorsInteracted() {
        String key = "interacted_with_all_anchors";
        long previousCount = getTodayCount(key);
        long count = previousCount + 1;
        new StringBuilder("所有的直播间的互动次数+1, previous count:").append(previousCount).append(", new count:").append(count);
        LogUtils.log();

        if(canReport()) {
            // Only exact values report, so each milestone fires at most once a day; counts past 10
            // keep rising unreported.
            if (count == 3) {
                ReportUtil.report(12, "interacted_with_all_anchors_3", null);
                LogUtils.log();
            }
            if (count == 5) {
                ReportUtil.report(12, "interacted_with_all_anchors_5", null);
                LogUtils.log();
            }
            if (count == 10) {
                ReportUtil.report(12, "interacted_with_all_anchors_10", null);
                LogUtils.log();
            }
        }
        saveTodayCount(key, count);
    }

    //单个直播间的互动次数+1
    public static void onSingleAnchorInteracted() {

        // Once the 10-interaction event has been reported, a marker of 1 is saved under a separate
        // daily key, and this return stops counting for the rest of that day; the next day the
        // marker reads 0 again.
        boolean reported = UaHelper.getTodayCount("interacted_single_anchor_reported") == 1;
        if(reported){
            return;
        }
        String key = "interacted_with_single_anchor";
        long previousCount = getTodayCount(key);
        long count = previousCount + 1;
        new StringBuilder("单个直播间的互动次数+1, previous count:").append(previousCount).append(", new count:").append(count);
        LogUtils.log();

        if(canReport()) {
            // The marker is set only on this report, so if canReport fails at 10 the count moves
            // past 10 and the event is not reported that day.
            if (count == 10) {
                ReportUtil.report(12, "interacted_with_single_anchor_10", null);
                UaHelper.saveTodayCount("interacted_single_anchor_reported", 1);
                LogUtils.log();
            }
        }

        saveTodayCount(key, count);
    }

    //关注行为（新用户）
    public static void onFollowAction(){
        if(!canReport()){
            return ;
        }
        if(!isRegisteredToday()){
            return ;
        }

        // This counter has no date stamp and stops rising at 5, so each account gets these follow
        // events at most once.
        int count = ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).getInt("num_follow_action_" + com.cmcm.user.account.AccountManager.getInstance().getUserId(), 0);
        if(count < 5){
            ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).saveInt("num_follow_action_" + com.cmcm.user.account.AccountManager.getInstance().getUserId(), count+1);
            // Switches on the count before the increment: 0 is the first follow, 2 the third, 4
            // the fifth.
            switch (count){
                case 0:
                    ReportUtil.report(12, "NewUser_follow_1", null);
                    break;
                case 2:
                    ReportUtil.report(12, "NewUser_follow_3", null);
                    break;
                case 4:
                    ReportUtil.report(12, "NewUser_follow_5", null);
                    break;
            }
        }

    }
    //是否在当天注册
    public static boolean isRegisteredToday() {
        long register_time = 0;
        try {
            // regTime is taken to be in seconds, because it is multiplied by 1000 below. A
            // missing account or an unparsable value counts as "not today".
            register_time = Long.valueOf(AccountManager.getInstance().getCurrentAccount().regTime);
        } catch (Exception e) {
            return false;
        }
        Calendar calendar = Calendar.getInstance();
        // Joins the digits of the year and the day of the year; the registration day is built the
        // same way below, so equal strings mean the same calendar day.
        String today = "" + calendar.get(Calendar.YEAR) + calendar.get(Calendar.DAY_OF_YEAR);
        // The calendar is reused, so today must be read before this call replaces its time.
        calendar.setTimeInMillis(register_time * 1000);
        String regDay = "" + calendar.get(Calendar.YEAR) + calendar.get(Calendar.DAY_OF_YEAR);
        new StringBuilder("AppsFlyerHelper :: needRecord() :  today = [").append(today).append("] regDate = [").append(regDay)
                .append("]");

        if (!TextUtils.isEmpty(today) && !TextUtils.isEmpty(regDay)) {
            int todayNum = 0;
            int regDayNum = 0;
            try {
                todayNum = Integer.valueOf(today);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return false;
            }
            try {
                regDayNum = Integer.valueOf(regDay);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return false;
            }
            int diff = (todayNum - regDayNum);
            // Only an exact match of the two numbers counts as registered today.
            return (diff == 0);
        }

        return false;
    }
    //Bundle{"coin",coin}
    public static void reportCoinEvent(String trackEvent, int coin) {
        // The bundle holds the value under the name "coin" and is built even when the report is
        // then skipped.
        Bundle bundle = UaHelper.createCoinBundle("coin", coin);
        if(canReport()) {
            ReportUtil.report(12, trackEvent, bundle);
            new StringBuilder("The set conditions have been met (condition=").append(coin)
                    .append("), firebase begin track [trackEvent:").append(trackEvent).append("]");
            LogUtils.log();
        }
    }

    //发送私信
    public static void onPrivateLetterSent() {
        String key = "send_private_letter";
        long previousCount = getTodayCount(key);
        long count = previousCount + 1;
        new StringBuilder("发送私信次数+1, previous count:").append(previousCount).append(", new count:").append(count);
        LogUtils.log();

        if(canReport()) {
            // Thresholds 3, 5, 10 and 30; the count is saved whether or not canReport passes.
            if (count == 3) {
                ReportUtil.report(12, "send_private_letter_3", null);
                LogUtils.log();
            } else if (count == 5) {
                ReportUtil.report(12, "send_private_letter_5", null);
                LogUtils.log();
            } else if (count == 10) {
                ReportUtil.report(12, "send_private_letter_10", null);
                LogUtils.log();
            } else if (count == 30) {
                ReportUtil.report(12, "send_private_letter_30", null);
                LogUtils.log();
            }
        }
        saveTodayCount(key, count);
    }

    public static void onThreePrivilegesClick() {
        if(canReport()) {
            ReportUtil.report(12, "click_three_privileges", null);
            LogUtils.log();
        }
    }

    public static void onThreePrivilegesClickAgain() {
        if(canReport()) {
            // Reports the same event name as onThreePrivilegesClick.
            ReportUtil.report(12, "click_three_privileges", null);
            LogUtils.log();
        }
    }

    public static void onLevelUp(long level) {
        if(canReport()) {
            String event = "";
            // Any level other than 2, 10 or 30 leaves the event empty, and nothing is reported.
            if (level == 2) {
                event = "Levelup_2";
            }
            else if (level == 10) {
                event = "Levelup_10";
            }
            else if (level == 30) {
                event = "Levelup_30";
            }
            if(!TextUtils.isEmpty(event)) {
                ReportUtil.report(12, event, null);
            }
        }

    }

    public static void reportBroadcaster() {
        // Uses report type 9 and skips the canReport check that the other events apply.
        ReportUtil.report(9, "Broadcaster", null);
    }

    public static Bundle createCoinBundle(String name, int value) {
        Bundle bundle = new Bundle();
        bundle.putInt(name, value);
        return bundle;
    }

    public static void checkOpenDay2() {
        String accountId = AccountManager.getInstance().getUserId();
        // A stored time of 0 is taken as unset, so the first call records the current time as this
        // account's first open.
        if (ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).getSplashOpenTime(accountId) == 0) {
            ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).saveLong(accountId + "splash_open_time", System.currentTimeMillis());
        }
        long sinceOpenTime = System.currentTimeMillis() - ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).getSplashOpenTime(accountId);
        // The flag defaults to true and is cleared once OpenDay2 is sent, so the event goes out at
        // most once per account.
        if (ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).getBoolean(accountId + "splash_open_count", true)) {
            // The window is strictly between 24 and 48 hours after the first open: at 30 hours the
            // event is sent, while a first call after 48 hours never sends it.
            if (sinceOpenTime > (1000 * 60 * 60 * 24) && sinceOpenTime < (1000 * 60 * 60 * 48)) {
                ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).saveBoolean(accountId + "splash_open_count", false);
                ApplicationDelegate.getContext().getApplicationContext();
                // reportEvent still applies canReport, but the flag is already cleared, so a
                // blocked report is not retried.
                UaHelper.getInstance().reportEvent("OpenDay2");
            }
        }
    }

    // The events above under the names other code reports them by.


}
