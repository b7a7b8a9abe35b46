/*
 * Helpers for the check-in feature. They pick the push message for today or tomorrow from operator
 * config, map Calendar weekdays to the config's Monday-first numbering, choose built-in weekday
 * texts, record the activity-page visit date and build the popup subtitle. Lookups fall back to a
 * default CheckInCmsInfo with the 19:00 push time and null text instead of returning null.
 */
package com.cmcm.user.checkin.presenter.utils;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.checkin.presenter.CheckInPresenter;
import com.cmcm.user.checkin.presenter.info.CheckInCmsInfo;
import com.cmcm.user.checkin.presenter.info.CheckInInfo;
import com.cmcm.user.checkin.presenter.info.CheckInItem;
import com.ralviria.recordlib.service.util.LogHelper;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 签到工具类
 */
public class CheckInUtil {

    public static CheckInCmsInfo getTodayPushInfo() {
        // When CheckInPresenter.isPushNext() is true, the built-in guide text is sent at 12:00 and
        // the operator config is not consulted.
        if (CheckInPresenter.isPushNext()) {
            CheckInCmsInfo push = new CheckInCmsInfo();
            push.content = ApplicationDelegate.getContext().getResources().getString(R.string.check_in_guide_push);
            push.pushTime = CheckInCmsInfo.DEFAULT_PUSH_TIME;
            return push;
        } else {
            int week = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

            if (CheckInCmsConfig.hasConfig()) {
                CheckInCmsInfo info = CheckInCmsConfig.getTodayPush(toCmsWeekday(week));
                if (info != null) {
                    return info;
                }
            }
        }
        return new CheckInCmsInfo();
    }

    public static CheckInCmsInfo getTomorrowPushInfo() {
        int week = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        if (CheckInCmsConfig.hasConfig()) {
            CheckInCmsInfo info = CheckInCmsConfig.getTomorrowPush(toCmsWeekday(week));
            if (info != null) {
                return info;
            }
        }
        return new CheckInCmsInfo();
    }

    // Calendar 的 SUNDAY(1)..SATURDAY(7) 转为 周一=1 .. 周日=7
    private static int toCmsWeekday(int calendarWeekDay) {
        // This Calendar only feeds the firstDayOfWeek log line; the mapping ignores the locale's
        // first day.
        Calendar mInCalendar = Calendar.getInstance();

        LogHelper.d("CheckInCmsConfig", "day of week：" + calendarWeekDay);
        LogHelper.d("CheckInCmsConfig", "firstDayOfWeek：" + mInCalendar.getFirstDayOfWeek());

        // SUNDAY (1) becomes 0 and is moved to 7; MONDAY (2) becomes 1, and SATURDAY (7) becomes
        // 6.
        int cmsWeekday = calendarWeekDay - 1;
        if (cmsWeekday == 0) {
            cmsWeekday = 7;
        }

        LogHelper.d("CheckInCmsConfig", "计算后的：" + cmsWeekday);

        return cmsWeekday;
    }

    /**
     * @return 返回当前推送信息
     */
    public static CheckInCmsInfo getCurrentPushInfo() {
        // Same lookup as getTodayPushInfo, without the isPushNext guide branch.
        int week = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        if (CheckInCmsConfig.hasConfig()) {
            CheckInCmsInfo info = CheckInCmsConfig.getTodayPush(toCmsWeekday(week));
            if (info != null) {
                return info;
            }
        }
        return new CheckInCmsInfo();
    }

    /**
     * Filled when the class is first loaded, so ApplicationDelegate must already have a context at
     * that point; index 0 is Monday and index 6 is Sunday.
     */
    public static final String[] pushContents = {
            ApplicationDelegate.getContext().getString(R.string.check_in_push_content_1),  // 周一
            ApplicationDelegate.getContext().getString(R.string.check_in_push_content_2),
            ApplicationDelegate.getContext().getString(R.string.check_in_push_content_3),
            ApplicationDelegate.getContext().getString(R.string.check_in_push_content_4),
            ApplicationDelegate.getContext().getString(R.string.check_in_push_content_5),
            ApplicationDelegate.getContext().getString(R.string.check_in_push_content_6),
            ApplicationDelegate.getContext().getString(R.string.check_in_push_content_7),
    };

    public static String getPushContent() {
        int cmsWeekday = toCmsWeekday(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
        int arrayIndex = cmsWeekday - 1;
        // toCmsWeekday only yields 1 to 7, so the fallback to Monday's text is not reached with a
        // standard Calendar.
        if (arrayIndex >= 0 && arrayIndex <= 6) {
            return pushContents[arrayIndex];
        } else {
            return pushContents[0];
        }
    }

    /**
     * Always returns true.
     */
    public static boolean isEnabled() {
        return true;
    }

    /**
     * Records today, in the key and format CheckInPresenter.isActivityClickedToday reads, as the
     * day the activity page was entered.
     */
    public static void onEnterCheckIn() {
        Calendar today = Calendar.getInstance();
        // Year and day of year are joined as digits without padding, so day 5 of a year yields the
        // year followed by "5".
        String checkInDate = "" + today.get(Calendar.YEAR) + today.get(Calendar.DAY_OF_YEAR);
        com.cm.crash.ServiceConfigManager.getInstance(ApplicationDelegate.getContext())
                .saveString("latest_click_activity_date", checkInDate);
    }

    /**
     * 签到各种数据状态
     */
    public enum CheckInStatus {
        SUCCESS, // 签到成功
        FAILURE, // 签到失败
    }

    /**
     * 获取当前签到弹窗中的文案
     */
    public static String getRewardText(CheckInInfo checkInInfo) {
        if (checkInInfo == null) return "";

        int signedCount = checkInInfo.count;
        String subTitle = "";
        ArrayList<CheckInItem> giftList = checkInInfo.giftList;
        // giftList.get(count) picks the gift after the signed days, so a count of 3 selects the
        // fourth entry. A count of 0, or one at or past the list size, leaves the subtitle empty.
        if (signedCount > 0 && signedCount < giftList.size()) {
            CheckInItem giftBO = giftList.get(signedCount);

            if (giftBO != null) {
                switch (giftBO.type) {
                    // Star gifts show the logged-in account's star description; when logged out
                    // the subtitle stays empty.
                    case "star":
                        if (AccountManager.getInstance().isLoggedIn()) {
                            subTitle = AccountManager.getInstance().getCurrentAccount().starDescription;
                        }
                        break;
                    default:
                        // Other types use the gift's image string as the subtitle.
                        subTitle = giftBO.image;
                        break;
                }
            }
        }

        return subTitle;
    }
}
