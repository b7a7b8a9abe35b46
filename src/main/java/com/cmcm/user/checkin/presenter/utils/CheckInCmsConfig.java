/*
 * Stores the operator's sign_in message array as a JSON string in ServiceConfigManager under
 * CHECK_IN_MSG_CMS and reads it back per weekday. saveConfig writes the cached copy. hasConfig,
 * getTodayPush and getTomorrowPush read it and re-parse it on every call. The getters return the
 * first entry whose day matches a weekday numbered Monday 1 to Sunday 7, or null.
 */
package com.cmcm.user.checkin.presenter.utils;

import android.text.TextUtils;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.crash.ServiceConfigManager;
import com.cmcm.user.checkin.presenter.info.CheckInCmsInfo;
import com.ralviria.recordlib.service.util.LogHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签到消息通知（签到运营配置）
 */
public class CheckInCmsConfig {

    private static final String TAG = "com.cmcm.user.checkin.presenter.utils.CheckInCmsConfig";

    public static void saveConfig(JSONObject json) {
        JSONArray array = json.optJSONArray("sign_in");
        if (array != null && array.length() > 0) {// 只有json数组包含数据时才更新配置
            ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).saveString("CHECK_IN_MSG_CMS", array.toString());
        }
    }

    /**
     * 获取当日推送信息
     *
     * @param week 一星期的第几天
     * @return 返回签到正文内容
     */
    static CheckInCmsInfo getTodayPush(int week) {
        // hasConfig only tests for a non-empty stored string; malformed JSON still passes, and
        // parseList then yields a shorter or empty list.
        if (hasConfig()) {
            // 获取运营配置
            String jsonStr = ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).getString("CHECK_IN_MSG_CMS", "");
            // 解析
            List<CheckInCmsInfo> list = parseList(jsonStr);
            if (list.size() > 0) {
                // 取得当前日期的文案
                if (week > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).day > 0) {
                            // The first matching entry wins when several share a day.
                            if (week == list.get(i).day) {
                                CheckInCmsInfo info = list.get(i);
                                LogHelper.d(TAG, "当日推送数据" + info.toString());
                                return info;
                            }
                        }
                    }

                }
            }
        }
        return null;
    }

    /**
     * 获取明日推送信息
     * @param week 一星期的第几天
     * @return 返回签到正文内容
     */
    static CheckInCmsInfo getTomorrowPush(int week) {
        if (hasConfig()) {
            // 获取运营配置
            String jsonStr = ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).getString("CHECK_IN_MSG_CMS", "");
            // 解析
            List<CheckInCmsInfo> list = parseList(jsonStr);

            // Weekday 7 (Sunday) wraps to 1 (Monday); any week from 0 to 6 just adds one.
            int nextDay = week + 1;
            if (nextDay > 7) {
                nextDay = 1;
            }

            if (list.size() > 0) {
                // 取得明日的文案
                if (nextDay > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).day > 0) {
                            if (nextDay == list.get(i).day) {
                                CheckInCmsInfo info = list.get(i);
                                LogHelper.d(TAG, "明日推送数据" + info.toString());
                                return info;
                            }
                        }
                    }

                }
            }
        }
        return null;
    }

    static boolean hasConfig() {
        String jsonStr = ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).getString("CHECK_IN_MSG_CMS", "");
        return !TextUtils.isEmpty(jsonStr);
    }

    /**
     * Builds one CheckInCmsInfo per array element. On a JSONException it returns whatever entries
     * were built before, and an unparseable string gives an empty list.
     */
    private static List<CheckInCmsInfo> parseList(String jsonStr) {
        ArrayList<CheckInCmsInfo> infoList = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(jsonStr);
            for (int i = 0; i < array.length(); i++) {
                CheckInCmsInfo info = new CheckInCmsInfo();

                JSONObject object = array.optJSONObject(i);
                info.day = object.optInt("day");
                info.language = object.optString("language");
                info.content = object.optString("content");
                // A missing push_time becomes an empty string, which replaces the "19:00" default;
                // getPushHour and getPushMinute still read it as 19:00.
                info.pushTime = object.optString("push_time");
                info.pushType = object.optInt("push_type");
                info.title = object.optString("title");
                info.imageUrl = object.optString("image_url");

                infoList.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return infoList;
    }
}
