/*
 * Parses family-activity payloads from JSON strings into a display bean. parseFromJson fills the
 * title, schedule, header images and ids. parseRankFromJson fills the rank and its icon. Both
 * build the background URL by placing the "img" value into a fixed file name. getEndNumberText
 * maps ranks 1 to 3 to string resources through the application context. Both parsers return null,
 * never a partly filled bean, when the text is not valid JSON.
 */
package com.cmcm.letter.view.BO;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.livesdk.R;

import org.json.JSONObject;

public class FamilyActBo {
    // 活动标题
    public String title;
    // 背景图
    public String bgUrl;
    // 头像
    public String headImg1;
    public String headImg2;
    public String headImg3;
    // 活动开始日期
    public String startDate;
    // 活动开始时间
    public String startTime;
    // 活动结束日期
    public String endDate;
    // 活动结束时间
    public String endTime;

    // 活动组名称
    public String groupName;
    // 活动组ID
    public String groupId;
    // 排名
    public int rank = -1;
    // 活动ID
    public String actId;
    // 排名图标
    public String numberIconUrl;

    public static FamilyActBo parseFromJson(String msg) {
        FamilyActBo info = new FamilyActBo();
        try {
            JSONObject json = new JSONObject(msg);
            info.title = json.optString("title");
            // A missing "img" key gives an empty string, so the file name ends in
            // "bg_family_act_.png".
            info.bgUrl = "https://res.example/cloudres/android/bg_family_act_" + json.optString("img")
                    + ".png";
            String startTimeStr = json.optString("starttime");
            String endTimeStr = json.optString("endtime");

            // Each time string must hold a date and a time separated by a space: "Y-M-D h:m" gives
            // the date "Y/M/D" and the time "h:m". A missing key gives "", and a value without a
            // space splits into one element, so index 1 throws ArrayIndexOutOfBoundsException.
            // That exception is caught below and the method returns null.
            info.startDate = startTimeStr.split(" ")[0].replace("-", "/");
            info.startTime = startTimeStr.split(" ")[1];
            info.endDate = endTimeStr.split(" ")[0].replace("-", "/");
            info.endTime = endTimeStr.split(" ")[1];

            info.headImg1 = json.optString("headimg1");
            info.headImg2 = json.optString("headimg2");
            info.headImg3 = json.optString("headimg3");

            info.groupName = json.optString("gname");
            info.groupId = json.optString("gid");
            info.actId = json.optString("actid");
            return info;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static FamilyActBo parseRankFromJson(String msg) {
        FamilyActBo info = new FamilyActBo();
        try {
            JSONObject json = new JSONObject(msg);
            // When "top" is missing or not a number, rank stays -1.
            info.rank = json.optInt("top", -1);
            info.bgUrl = "https://res.example/cloudres/android/bg_family_act_" + json.optString("img")
                    + ".png";
            // The rank goes straight into the icon file name: rank 2 gives
            // "icon_family_act_number2.png" and the -1 fallback gives
            // "icon_family_act_number-1.png".
            info.numberIconUrl = "https://res.example/cloudres/android/icon_family_act_number" + info.rank
                    + ".png";
            info.title = json.optString("title");
            info.actId = json.optString("actid");
            info.groupId = json.optString("gid");
            return info;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Any rank other than 1, 2 or 3, including the -1 default, returns "" rather than null.
     */
    public static String getEndNumberText(int rank) {
        String rankStr = "";
        if (rank == 1) {
            rankStr = ApplicationDelegate.getContext().getString(R.string.family_activity_end_number1);
        } else if (rank == 2) {
            rankStr = ApplicationDelegate.getContext().getString(R.string.family_activity_end_number2);
        } else if (rank == 3) {
            rankStr = ApplicationDelegate.getContext().getString(R.string.family_activity_end_number3);
        }
        return rankStr;
    }
}
