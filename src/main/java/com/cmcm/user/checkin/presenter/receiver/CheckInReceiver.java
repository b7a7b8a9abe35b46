/*
 * Broadcast receiver that may post a daily check-in reminder. On its action it reads the cloud
 * switch and the list of reminder days. If both allow it and no activity is counted as open, it
 * asks the presenter for the check-in status asynchronously. The callback posts a notification
 * when today is unsigned and the next streak length is on the list, or passes a CheckInInfo
 * straight to the check-in notification helper.
 */
package com.cmcm.user.checkin.presenter.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.cms_cloud_config.CloudConfigExtra;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.checkin.presenter.CheckInPresenter;
import com.cmcm.user.checkin.presenter.bo.StatusBO;
import com.cmcm.user.checkin.presenter.info.CheckInInfo;
import com.cmcm.user.checkin.presenter.utils.CheckInUtil;
import com.cmcm.util.NotificationsUtils;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 签到弹窗提醒
 */
public class CheckInReceiver extends BroadcastReceiver {


    public static final String RECEIVER_NAME = "com.cmcm.user.checkin.presenter.receiver.CheckInReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if (action.equals(ACTION_CHECK_IN)) {
            //是否开启签到弹窗提醒功能
            int isSwitchOn = CloudConfigExtra.getInt("task_popup", "task_notification_show", 1);

            // Entries are compared later as raw strings, so each must be plain digits with no
            // spaces.
            String validDaysStr = CloudConfigExtra.getString("task_popup", "notification_day", "1,3,7");

            List<String> validDaysList = new ArrayList<>();

            if(!TextUtils.isEmpty(validDaysStr)){
                String[] split = validDaysStr.split(",");
                for(int i = 0; i < split.length; i++){
                    validDaysList.add(split[i]);
                }
            }

            // When the switch is off or the day list is empty, no notification is shown.
            if(isSwitchOn == 1 && validDaysList.size() != 0) {

            }else {
                CheckInUtil.isEnabled();
                return;
            }

            // Only runs when ApplicationDelegate reports zero activities, so no reminder is posted
            // while an activity is counted.
            if (ApplicationDelegate.getInstance().getActivityCount() == 0){
                CheckInPresenter.getInstance().loadStatus(new AsyncActionCallback() {
                    @Override
                    public void onResult(int code, Object obj) {
                        // Code 1 is the only result handled; any other code does nothing.
                        if (code == 1){
                            if (obj != null && obj instanceof StatusBO){
                                StatusBO checkInStatusBO = (StatusBO)obj;
                                // continuousDays + 1 is the day the next check-in would complete.
                                // With continuousDays 2 it looks up "3", which is in the default
                                // list "1,3,7", so an unsigned user gets the reminder.
                                if(checkInStatusBO.signStatus == 0 && validDaysList.contains(""+(checkInStatusBO.continuousDays + 1))){
                                    String gem_name = "";
                                    if (AccountManager.getInstance().isLoggedIn()) {
                                        gem_name = AccountManager.getInstance().getCurrentAccount().nickname + "!";
                                    }
                                    String notification_word = CloudConfigExtra.getString("task_popup", "notification_word", ApplicationDelegate.getContext().getString(R.string.check_in_notification));
                                    // Without a login gem_name is empty, so text starts with a
                                    // space that trim() removes. When logged in, the text reads
                                    // nickname, "!", a space, then the word.
                                    String text = gem_name + " " + notification_word;
                                    String title = ApplicationDelegate.getContext().getString(R.string.daily_check_in);
                                    NotificationsUtils.showNotification(title, text.trim());
                                }
                            } else if (obj instanceof CheckInInfo){
                                NotificationsUtils.showCheckInNotification((CheckInInfo) obj);
                            }
                        }
                    }
                });
            }

        }
    }

    public static final String ACTION_CHECK_IN = "com.cmcm.live.receiver.checkin";

}
