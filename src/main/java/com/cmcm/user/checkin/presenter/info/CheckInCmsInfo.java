/*
 * One operator-configured check-in push message for a weekday. Its helpers split the "HH:mm" push
 * time into an hour and a minute, and fall back to 19:00 when the time is empty.
 */
package com.cmcm.user.checkin.presenter.info;

import android.text.TextUtils;

/**
 * 签到消息推送-运营config
 */
public class CheckInCmsInfo {
    public int day;  // 推送日1-7
    public int pushType;
    public String pushTime; // 格式 15:20
    public String title;
    public String content;
    public String language;

    public String imageUrl; // 图片

    private static String FALLBACK_PUSH_TIME = "19:00";
    public static String DEFAULT_PUSH_TIME = "12:00";
    // pushTime 也默认为 FALLBACK_PUSH_TIME
    private String nextPushTime = pushTime = FALLBACK_PUSH_TIME;

    // 配置中 15:00 => 15
    public final int getPushHour(){
        if(!TextUtils.isEmpty(pushTime)){
            String[] times = pushTime.split(":");
            String hour = times[0];//15
            // An hour of "00" is handled like an empty pushTime and yields 19.
            if(!hour.equals("00")){
                return Integer.parseInt(hour);
            }
        }
        return 19;

    }

    public final int getPushMinute(){
        if(!TextUtils.isEmpty(pushTime)){
            String[] times = pushTime.split(":");
            // A non-empty pushTime must contain ':' for times[1] to exist; a minute of "00" and a
            // missing time both give 0.
            String minute = times[1];//00
            if(!minute.equals("00")){
                return Integer.parseInt(minute);
            }
        }
        return 0;

    }


    public final boolean isPushInAfternoon(){
        // Noon itself (hour 12) counts as afternoon.
        return getPushHour() >= 12;
    }


    @Override
    public String toString() {
        return "CheckInCmsInfo{" +
                "day=" + day +
                ", push_type=" + pushType +
                ", push_time='" + pushTime + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", area='" + language + '\'' +
                ", image_url='" + imageUrl + '\'' +
                ", next_push_time='" + nextPushTime + '\'' +
                '}';
    }
}
