/*
 * Drives the daily check-in network calls and keeps check-in flags and dates in
 * ServiceConfigManager. loadStatus and requestCheckIn each wrap the caller's callback around a
 * request message and narrow the reply to code 1 with a typed result or code 2 with null. A
 * successful check-in also records today's date. Most stored keys end with the current user id, so
 * each account has its own values. Day markers are the year followed by the unpadded day of year,
 * and the "today" checks compare that string for equality.
 */
package com.cmcm.user.checkin.presenter;

import android.text.TextUtils;
import android.util.SparseArray;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.crash.ServiceConfigManager;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.checkin.model.CheckInConfirmMessage;
import com.cmcm.user.checkin.model.CheckInStatusMessage;
import com.cmcm.user.checkin.presenter.bo.StatusBO;
import com.cmcm.user.checkin.presenter.info.CheckInCmsInfo;
import com.cmcm.user.checkin.presenter.info.CheckInInfo;
import com.cmcm.user.checkin.presenter.info.CheckInResult;
import com.cmcm.user.checkin.presenter.utils.CheckInUtil;
import com.cmcm.util.NotificationsUtils;
import com.ralviria.recordlib.service.util.LogHelper;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckInPresenter {
    public enum CheckInStatus {
        SUCCESS, FAILURE
    }

    /**
     * CheckInPresenterStatusCallback calls this with a status summary and a seven-entry exp list
     * on success, and with two nulls on every failure path.
     */
    public interface OnCheckInListener {
        void onCheckInData(StatusBO bo, SparseArray<String> expList);
    }

    /**
     * Holder idiom: the JVM creates INSTANCE when getInstance first touches this class, and class
     * initialization makes that creation thread-safe without locking.
     */
    static final class SingletonHolder {
        private static final CheckInPresenter INSTANCE = new CheckInPresenter();
    }

    private CheckInPresenter() {
    }

    // Gives CheckInPresenterStatusCallback access to the private exp list parser.
    static SparseArray parseExpValueArray(String s) {
        return parseExpValues(s);
    }

    public static CheckInPresenter getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * A null callback means no request is made. Otherwise the callback gets 1 with a CheckInInfo,
     * or 2 with null.
     */
    public final void loadStatus(final AsyncActionCallback callback) {
        if (callback == null) {
            return;
        }
        CheckInUtil.isEnabled();
        requestCheckInStatus(callback);
    }

    /**
     * The caller's callback gets 1 only with a CheckInResult. A 4011 status reply also produces
     * one, so that case records today's date too. Every other outcome becomes 2 with null.
     */
    public final void requestCheckIn(final AsyncActionCallback callback) {
        AsyncActionCallback statusCallback = new AsyncActionCallback() {
            @Override
            public void onResult(int resultCode, Object resultObj) {
                if (resultCode == 1 && resultObj instanceof CheckInResult) {
                    callback.onResult(1, resultObj);
                    // save checkIn date
                    getInstance();
                    // The date is saved after the caller's callback returns, so isCheckedInToday
                    // called inside that callback still sees the previous date.
                    saveCheckInDate();
                } else {
                    callback.onResult(2, null);
                    LogHelper.d("CheckInPresenter", "checkInDaily2 result = " + resultCode + ", objParam = " + resultObj);
                }
            }
        };

        CheckInConfirmMessage msg = new CheckInConfirmMessage(statusCallback);
        HttpManager.getInstance();
        HttpManager.send(msg);

    }



    /**
     * Unlike the other day markers, this key has no user id suffix, so one value is shared by
     * every account on the device. With a four-digit year, each day of that year gives a distinct
     * string.
     */
    public static boolean isActivityClickedToday() {
        Calendar today = Calendar.getInstance();
        String checkInDate = "" + today.get(Calendar.YEAR) + today.get(Calendar.DAY_OF_YEAR);
        ServiceConfigManager instance = ServiceConfigManager.getInstance(ApplicationDelegate.getContext());
        String lastCheckInDate = instance.getString("latest_click_activity_date", "");
        if (checkInDate.equals(lastCheckInDate)) {
            return true;
        }
        return false;

    }

    /**
     * The guide flags are per user, default to false when never set, and can only be set to true
     * by these mark methods.
     */
    public static void markNormalGuideShown() {
        ServiceConfigManager serviceConfigManager = ServiceConfigManager.getInstance(ApplicationDelegate.getContext());
        serviceConfigManager.saveBoolean("show_normal_check_in_guide" + AccountManager.getInstance().getUserId(), true);
    }

    public static boolean isNormalGuideShown() {
        ServiceConfigManager serviceConfigManager = ServiceConfigManager.getInstance(ApplicationDelegate.getContext());
        return serviceConfigManager.getBoolean("show_normal_check_in_guide" + AccountManager.getInstance().getUserId(), false);
    }

    public static void markArGuideShown() {
        ServiceConfigManager serviceConfigManager = ServiceConfigManager.getInstance(ApplicationDelegate.getContext());
        serviceConfigManager.saveBoolean("show_ar_check_in_guide" + AccountManager.getInstance().getUserId(), true);
    }

    public static boolean isArGuideShown() {
        ServiceConfigManager serviceConfigManager = ServiceConfigManager.getInstance(ApplicationDelegate.getContext());
        return serviceConfigManager.getBoolean("show_ar_check_in_guide" + AccountManager.getInstance().getUserId(), false);
    }

    /**
     * Writes the same day string that isCheckedInToday compares against. Any earlier day's value
     * simply stops matching, so nothing needs clearing.
     */
    public static void saveCheckInDate() {
        Calendar today = Calendar.getInstance();
        String checkInDate = "" + today.get(Calendar.YEAR) + today.get(Calendar.DAY_OF_YEAR);
        ServiceConfigManager serviceConfigManager = ServiceConfigManager.getInstance(ApplicationDelegate.getContext());
        serviceConfigManager.saveString("latest_check_in_date_" + AccountManager.getInstance().getUserId(), checkInDate);
    }

    /**
     * The empty default means a user with no saved date is never reported as checked in today.
     */
    public static boolean isCheckedInToday() {
        Calendar today = Calendar.getInstance();
        String checkInDate = "" + today.get(Calendar.YEAR) + today.get(Calendar.DAY_OF_YEAR);
        String lastCheckInDate = ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).getString("latest_check_in_date_" + AccountManager.getInstance().getUserId(), "");
        return TextUtils.equals(lastCheckInDate, checkInDate);
    }

    /** Whether the user has ever checked in (set on the first check-in), kept per user id. */
    public static void setCheckedIn(boolean checkedIn) {
        ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).saveBoolean("has_checked_in_" + AccountManager.getInstance().getUserId(), checkedIn);
    }

    public static boolean hasCheckedIn() {
        return ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).getBoolean("has_checked_in_" + AccountManager.getInstance().getUserId(), false);
    }

    /**
     * Defaults to false for a user who has never set it.
     */
    public static boolean isPushNext() {
        return ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).getBoolean("check_in_push_next_" + AccountManager.getInstance().getUserId(), false);
    }

    public static void setPushNext(boolean pushNext) {
        ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).saveBoolean("check_in_push_next_" + AccountManager.getInstance().getUserId(), pushNext);
        // Every call, whether it enables or disables the next push, resets this user's two-day
        // push counter to 0.
        setTwoDaysPushCount(0);
        // Choosing the next push sets tomorrow's reminder at the push time it then reads (12:00).
        if (pushNext) {
            CheckInCmsInfo push = CheckInUtil.getTodayPushInfo();
            NotificationsUtils.scheduleCheckInAlarm(push.getPushHour(), push.getPushMinute(), true, false);
        }
    }

    /**
     * The counter is per user and reads as 0 until something saves it.
     */
    public static void setTwoDaysPushCount(int count) {
        ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).saveInt("two_days_push_count" + AccountManager.getInstance().getUserId(), count);
    }

    public static int getTwoDaysPushCount() {
        return ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).getInt("two_days_push_count" + AccountManager.getInstance().getUserId(), 0);
    }


    /**
     * Pairs with isDialogShownToday, using the same per-user day-string scheme as the check-in
     * date.
     */
    public static void saveDialogShowDate() {
        Calendar today = Calendar.getInstance();
        String checkInDate = "" + today.get(Calendar.YEAR) + today.get(Calendar.DAY_OF_YEAR);
        ServiceConfigManager serviceConfigManager = ServiceConfigManager.getInstance(ApplicationDelegate.getContext());
        serviceConfigManager.saveString("latest_check_in_dialog_show_date_" + AccountManager.getInstance().getUserId(), checkInDate);
        LogHelper.d("CheckInDate", "--" + checkInDate + "--");
    }

    public static boolean isDialogShownToday() {
        Calendar today = Calendar.getInstance();
        String checkInDate = "" + today.get(Calendar.YEAR) + today.get(Calendar.DAY_OF_YEAR);
        String lastCheckInDate = ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).getString("latest_check_in_dialog_show_date_" + AccountManager.getInstance().getUserId(), "");
        LogHelper.d("lastCheckInDate", "--" + lastCheckInDate + "--");
        return TextUtils.equals(lastCheckInDate, checkInDate);
    }

    /**
     * Expects data.explist to hold seven comma-separated "day:value" pairs numbered 1 to 7 in
     * order. For example, "1:10,2:20,3:30,4:40,5:50,6:60,7:70" maps keys 1 to 7 onto those values.
     * Any other shape returns null.
     */
    private static SparseArray<String> parseExpValues(String resultContent) {
            if (TextUtils.isEmpty(resultContent)) {
                return null;
            }
            try {
                JSONObject result = new JSONObject(resultContent);
                JSONObject dataObj = result.optJSONObject("data");
                if (dataObj != null) {
                    String explist = dataObj.optString("explist");
                    SparseArray<String> expValues = new SparseArray<>(7);
                    // A missing explist reads as "", which splits into one element and so fails
                    // the length check.
                    String[] expSplits = explist.split(",");
                    if (expSplits != null && expSplits.length == 7) {
                        for (int i = 0; i < expSplits.length; i++) {
                            String[] oneSplits = expSplits[i].split(":");
                            // The day prefix must equal its position plus one, so an out-of-order
                            // list like "2:20,1:10,..." returns null at its first entry. Because
                            // the prefix then matches i+1, the parseInt below cannot throw.
                            if (!TextUtils.equals(oneSplits[0], "" + (i + 1))) {
                                Exception e = new Exception("server return : " + result.toString());
                                return null;
                            } else if (oneSplits != null && oneSplits.length == 2) {
                                expValues.put(Integer.parseInt(oneSplits[0]), oneSplits[1]);
                            }
                        }
                        // A matching entry without exactly one colon, such as "3" or "3:5:6", is
                        // skipped. That leaves fewer than seven values, so the method returns
                        // null.
                        if (expValues.size() == 7) {
                            return expValues;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

    /**
     * Same narrowing as requestCheckIn, but nothing is saved on success.
     */
    private void requestCheckInStatus(final AsyncActionCallback callback) {
        CheckInStatusMessage message = new CheckInStatusMessage(new AsyncActionCallback() {
            @Override
            public void onResult(int resultCode, Object resultObj) {
                if (resultCode == 1 && resultObj instanceof CheckInInfo) {
                    callback.onResult(1, resultObj);
                } else {
                    callback.onResult(2, null);
                    LogHelper.d("CheckInPresenter", "getCheckInStatus2 result = " + resultCode + ", objParam = " + resultObj);
                }
            }
        });
        HttpManager.getInstance();
        HttpManager.send(message);
    }
}
