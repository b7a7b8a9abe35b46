/*
 * Reads and changes server-side user switches. querySwitches sends a batched query for the given
 * keys, and its callback applies two known keys locally: the follow-tips switch goes to
 * FollowRemindManager along with a tracking report, and the online A/B flag is stored in
 * ConfigManager. changeSwitch sends a set request for one key and hands the result to the caller's
 * callback.
 */
package com.cmcm.user.switchsetting;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.base.DualTracerImpl;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.config.ConfigManager;
import com.cmcm.user.follow.manager.FollowRemindManager;
import com.cmcm.user.switchsetting.message.SwitchChangeMessage;
import com.cmcm.user.switchsetting.message.SwitchQueryMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SwitchSettingManager {

    public static void querySwitches(List<String> keys) {
        // Keys must be non-null; an empty list returns without sending a request.
        if (keys.size() == 0) {
            return;
        }
        SwitchQueryMessage message = new SwitchQueryMessage(keys, new AsyncActionCallback() {

            @Override public void onResult(int result, Object msg) {
                // 1 is the success code SwitchQueryMessage returns, and on success it sets a map
                // of the requested keys found in the response as the result object.
                if (result == 1 && msg != null && msg instanceof HashMap) {
                    for (Map.Entry<String, String> entry : ((HashMap<String, String>) msg).entrySet()) {
                        if (TextUtils.equals(entry.getKey(), "userfollowtipsoff")) {
                            String vStr = entry.getValue();
                            Integer value = Integer.valueOf(vStr);
                            // a value of 0 means the follow tips are not switched off
                            FollowRemindManager.getInstance().enabled = value == 0;

                            BaseTracer tracer = DualTracerImpl.create("kewl_followed_switch")
                                    .putString("userid2", AccountManager.getInstance().getUserId());
                            // kid is 1 when the tips are enabled (server value 0) and 2 otherwise.
                            tracer.put("kid", value == 0 ? 1 : 2);
                            tracer.put("act", 1);
                            tracer.report();
                        } else if (TextUtils.equals(entry.getKey(), "online_abtest")) {
                            String vStr = entry.getValue();
                            Integer value = Integer.valueOf(vStr);
                            // Only a value of exactly 1 turns the A/B flag on; any other number
                            // stores false.
                            boolean onlineAbTest = value == 1;
                            ConfigManager.getInstance().putBoolean("config_online_test_ab", onlineAbTest);
                        }
                    }
                }
            }
        });
        HttpManager.getInstance().send(message);
    }

    /**
     * The callback receives 1 only when the server confirms the change and 2 otherwise, as decided
     * by SwitchChangeMessage.
     */
    public static void changeSwitch(String key, AsyncActionCallback callback) {
        SwitchChangeMessage msg = new SwitchChangeMessage(key, callback);
        HttpManager.getInstance().send(msg);
    }
}
