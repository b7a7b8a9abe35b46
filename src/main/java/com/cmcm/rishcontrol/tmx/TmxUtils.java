/*
 * Wraps the TrustDefender device-profiling SDK. It configures the shared TrustDefender instance
 * with an org id, fingerprint server, context and a ten-second timeout. It then runs profile
 * requests that return a session id at once, while the result arrives later on a notifier. init2
 * is meant to run before getSessionId, because both use the same singleton.
 */
package com.cmcm.rishcontrol.tmx;

import android.content.Context;

import com.threatmetrix.TrustDefender.Config;
import com.threatmetrix.TrustDefender.EndNotifier;
import com.threatmetrix.TrustDefender.Profile;
import com.threatmetrix.TrustDefender.ProfilingOptions;
import com.threatmetrix.TrustDefender.TrustDefender;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class TmxUtils {

    private static final String logTag = "TmxUtils";

    //初始化
    public static void init2(Context context) {
        // Any failure during configuration is printed and swallowed, so the app keeps starting
        // even when profiling cannot be set up.
        try {
            Config config = new Config()
                    .setOrgId("YOUR_ORG_ID") // orgid（必填）
                    .setFPServer("fp.service.example") // FPServer（可选，设备指纹）
                    .setContext(context)
                    .setTimeout(10, TimeUnit.SECONDS);
            TrustDefender.getInstance().init(config);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取SessionID的方法
    public static String getSessionId() {
        return requestSessionId();
    }

    private static String requestSessionId() {
        // Sends an empty list of custom attributes, so the profile holds only what the SDK
        // collects itself.
        try {
            ArrayList<String> customAttributes = new ArrayList<>();// 空的自定义属性列表

            ProfilingOptions profilingOptions = new ProfilingOptions()
                    .setCustomAttributes(customAttributes);
            // The session id comes from the value doProfileRequest returns, without waiting for
            // ProfileEndNotifier to run.
            return TrustDefender.getInstance()
                    .doProfileRequest(profilingOptions, new ProfileEndNotifier())
                    .getSessionID();
        } catch (Exception e) {
            // Any exception turns into the literal string "error", so callers always get a
            // non-null value and must check for that string themselves.
            return "error";
        }
    }

    // 日志结果回调
    static final class ProfileEndNotifier implements EndNotifier {
        @Override
        public final void complete(Profile.Result result) {
            // Runs when a profile request finishes and reads its session id and status. It then
            // starts a package scan, so each completed profile triggers one scan. Any exception
            // here is dropped.
            try {
                String sessionId = result.getSessionID();
                String label = result.getStatus().toString();
                String desc = result.getStatus().getDesc();
                new StringBuilder("complete: sessionID = ").append(sessionId).append(" \uff1blabel = ").append(label)
                        .append(" \uff1b desc = ").append(desc);
                TrustDefender.getInstance().doPackageScan();
            } catch (Exception e) {

            }
        }
    }
}
