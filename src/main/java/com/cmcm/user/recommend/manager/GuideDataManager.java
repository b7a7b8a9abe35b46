package com.cmcm.user.recommend.manager;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.crash.ServiceConfigManager;
import com.cmcm.BloodEyeApplication;
import com.cmcm.homepage.HideFondRedPointEvent;
import com.cmcm.homepage.message.FondListMessage;
import com.cmcm.homepage.message.FondSaveMessage;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.recommend.model.FollowBubbleMessage;

import de.greenrobot.event.EventBus;

import java.util.Calendar;

public class GuideDataManager {


    /**
     * Starts at -1, which is distinct from any status assigned later.
     */
    public int guideStatus = -1;

    private static GuideDataManager instance;
    public ServiceConfigManager serviceConfig;

    private GuideDataManager() {
        serviceConfig = ServiceConfigManager.getInstance(BloodEyeApplication.getInstance());
    }

    /**
     * Double-checked lazy creation; the instance field is not volatile.
     */
    public static GuideDataManager getInstance() {
        if (instance == null) {
            synchronized (GuideDataManager.class) {
                if (instance == null) {
                    instance = new GuideDataManager();
                }
            }
        }
        return instance;
    }

    /**
     * True while the account is at most 30 days old and login_home_times is at most 7.
     */
    public final boolean shouldShowGuide() {
        long now = System.currentTimeMillis() / 1000;
        long regtime = 0l;
        // A missing or non-numeric regTime falls back to 0, which makes the age test fail for any
        // current time.
        try {
            regtime = Long.valueOf(AccountManager.getInstance().getCurrentAccount().regTime);
        } catch (Exception e) {
            regtime = 0;
        }
        // 30 days is 2,592,000 seconds; now is in seconds, so regTime is compared in seconds as
        // well.
        return regtime + (30 * 24 * 60 * 60) >= now && serviceConfig.getInt("login_home_times", 0) <= 7;
    }

    public static void fetchFondList(AsyncActionCallback callback) {
        FondListMessage msg = new FondListMessage(callback);
        HttpManager.getInstance().send(msg);
    }

    public static void saveFond(AsyncActionCallback callback, String pros, String staffId){
        FondSaveMessage msg = new FondSaveMessage(callback, pros, staffId);
        HttpManager.getInstance().send(msg);
    }

    public static void fetchFollowBubble(AsyncActionCallback callback) {
        FollowBubbleMessage msg = new FollowBubbleMessage(callback);
        HttpManager.getInstance().send(msg);
    }

    //设置fond 入口的小红点
    public final void updateRedPointState(int choice) {
        String tuid = AccountManager.getInstance().getUserId();

        if (choice == 1) {//点击
            ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).markContentReportShown(tuid);
            ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).markFondRedPointShown(tuid);
        } else {//关闭 忽略
            // Once the guide period is over, dismissing hides the dot for good; inside it, only
            // today's date is stored, so the dot comes back on a later day.
            if (!shouldShowGuide()) {
                ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).markFondRedPointShown(tuid);
            } else {
                Calendar calendar = Calendar.getInstance();
                // The date key is year followed by day-of-year with no padding, e.g. 2024 and day
                // 5 give "20245".
                String date = calendar.get(Calendar.YEAR) + "" + calendar.get(Calendar.DAY_OF_YEAR);
                ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).setFondRedPointShowDate(AccountManager.getInstance().getUserId(), date);
            }
        }
        //更新界面
        EventBus.getDefault().post(new HideFondRedPointEvent());
    }


    /**
     * @return <p>是否展示fond红点</>
     */
    public static boolean shouldShowFondRedPoint() {
        // Compares today's year+day-of-year string with the stored one for the current user; an
        // empty stored value means never shown.
        Calendar calendar = Calendar.getInstance();
        String date = calendar.get(Calendar.YEAR) + "" + calendar.get(Calendar.DAY_OF_YEAR);

        String showDate = ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).getString("fond_red_point_show_date_" + AccountManager.getInstance().getUserId(), "");
        if (TextUtils.isEmpty(date)) {
            return false;
        }
        int todayDay;
        try {
            todayDay = toDayKey(date);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return false;
        }
        if (TextUtils.isEmpty(showDate)) {//从未展示过
            return true;
        } else {
            try {
                // The unpadded strings are split into year and day-of-year before comparing, so
                // "20251" counts as later than "2024365".
                return ((todayDay - toDayKey(showDate)) > 0);//今天晚于上次展示的日期
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    private static int toDayKey(String date) {
        return Integer.valueOf(date.substring(0, 4)) * 1000 + Integer.valueOf(date.substring(4));
    }


}
