/*
 * Turns live-stream outcomes into analytics events: disconnects, heartbeat failures, camera
 * status, live start and live result codes. The two public dispatchers map a caller's code onto a
 * main/sub code pair and funnel into reportDisconnectWithCodes. That method fills the probe fields
 * with zeroes and calls reportLiveDisconnect, the single place that builds the lm_live_disconnect
 * event. Some paths first run a NetSpeedProbe and report only from its callback, so those events
 * are sent when the probe finishes, not during the call. The class keeps no state and every method
 * is static.
 */
package com.cmcm.cmlive.activity.fragment;

import android.text.TextUtils;

import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cm.kinfoc.base.DualTracerImpl;
import com.cmcm.user.account.AccountManager;
import com.cmcm.util.NetSpeedProbe;
import com.ralviria.recordlib.service.util.LogHelper;

public class LiveResultStat {

    /**
     * Maps main_code to a (main, sub) pair: 0 gives (1, 0), 1 to 9 give (2, main_code), 10 to 12
     * give (3, main_code - 9), and 13 gives (4, 1). For example, main_code 11 reports main 3, sub
     * 2, and any other value sends nothing. sdk_type is always 0. report_source is passed in the
     * playMode slot, so it ends up under the play_mode key.
     */
    public static void reportByVideoType(String vid, int live_time, int video_type, int main_code, int sub_code,
            int video_status, String reason, int report_source, int role) {
        switch (main_code) {
            case 0:
                reportDisconnectWithCodes(role, vid, live_time, video_type, 0, 1, 0, sub_code, video_status, reason,
                    report_source);
                break;
            case 1:
                reportDisconnectWithCodes(role, vid, live_time, video_type, 0, 2, 1, sub_code, video_status, reason,
                    report_source);
                break;
            case 2:
                reportDisconnectWithCodes(role, vid, live_time, video_type, 0, 2, 2, sub_code, video_status, reason,
                    report_source);
                break;
            case 3:
                reportDisconnectWithCodes(role, vid, live_time, video_type, 0, 2, 3, sub_code, video_status, reason,
                    report_source);
                break;
            case 4:
                reportDisconnectWithCodes(role, vid, live_time, video_type, 0, 2, 4, sub_code, video_status, reason,
                    report_source);
                break;
            case 5:
                reportDisconnectWithCodes(role, vid, live_time, video_type, 0, 2, 5, sub_code, video_status, reason,
                    report_source);
                break;
            case 6:
                reportDisconnectWithCodes(role, vid, live_time, video_type, 0, 2, 6, sub_code, video_status, reason,
                    report_source);
                break;
            case 7:
                reportDisconnectWithCodes(role, vid, live_time, video_type, 0, 2, 7, sub_code, video_status, reason,
                    report_source);
                break;
            case 8:
                reportDisconnectWithCodes(role, vid, live_time, video_type, 0, 2, 8, sub_code, video_status, reason,
                    report_source);
                break;
            case 9:
                reportDisconnectWithCodes(role, vid, live_time, video_type, 0, 2, 9, sub_code, video_status, reason,
                    report_source);
                break;
            case 10:
                reportDisconnectWithCodes(role, vid, live_time, video_type, 0, 3, 1, sub_code, video_status, reason,
                    report_source);
                break;
            case 11:
                reportDisconnectWithCodes(role, vid, live_time, video_type, 0, 3, 2, sub_code, video_status, reason,
                    report_source);
                break;
            case 12:
                reportDisconnectWithCodes(role, vid, live_time, video_type, 0, 3, 3, sub_code, video_status, reason,
                    report_source);
                break;
            case 13:
                reportDisconnectWithCodes(role, vid, live_time, video_type, 0, 4, 1, sub_code, video_status, reason,
                    report_source);
                break;
            default:
                break;
        }
    }

    /**
     * Always reports role 0, video status 0 and play mode 0. Codes 0 to 4, 7 to 11, 13, 14 and 15
     * report fixed pairs directly; for example, errorCode 3 reports main 2, sub 3. errorCode 12
     * and anything outside these cases send nothing.
     */
    public static void reportByErrorCode(String vid, int live_time, int video_type, int sdk_type, int errorCode,
            int serverCode, String error_str) {
        switch (errorCode) {
            case 0:
                reportDisconnectWithCodes(0, vid, live_time, video_type,
                    sdk_type, 1, 0, serverCode, 0, error_str, 0);
                break;
            case 1:
                reportDisconnectWithCodes(0, vid, live_time, video_type,
                    sdk_type, 2, 2, serverCode, 0, error_str, 0);
                break;
            case 2:
                reportDisconnectWithCodes(0, vid, live_time, video_type,
                    sdk_type, 2, 4, serverCode, 0, error_str, 0);
                break;
            case 3:
                reportDisconnectWithCodes(0, vid, live_time, video_type,
                    sdk_type, 2, 3, serverCode, 0, error_str, 0);
                break;
            case 4:
                reportDisconnectWithCodes(0, vid, live_time, video_type,
                    sdk_type, 3, 1, serverCode, 0, error_str, 0);
                break;
            // Codes 5 and 6 differ only in the value that ends up under dns_parsed (2 or 1), and
            // both wait for a network probe before reporting.
            case 5:
                reportDisconnectProbe(vid, live_time, video_type, sdk_type, serverCode, error_str, 2);
                break;
            case 6:
                reportDisconnectProbe(vid, live_time, video_type, sdk_type, serverCode, error_str, 1);
                break;
            case 7:
                reportDisconnectWithCodes(0, vid, live_time, video_type,
                    sdk_type, 3, 5, serverCode, 0, error_str, 0);
                break;
            case 8:
                reportDisconnectWithCodes(0, vid, live_time, video_type,
                    sdk_type, 3, 7, serverCode, 0, error_str, 0);
                break;
            case 9:
                reportDisconnectWithCodes(0, vid, live_time, video_type,
                    sdk_type, 3, 6, serverCode, 0, error_str, 0);
                break;
            case 10:
                reportDisconnectWithCodes(0, vid, live_time, video_type,
                    sdk_type, 3, 8, serverCode, 0, error_str, 0);
                break;
            case 11:
                reportDisconnectWithCodes(0, vid, live_time, video_type,
                    sdk_type, 3, 9, serverCode, 0, error_str, 0);
                break;
            case 13:
                reportDisconnectWithCodes(0, vid, live_time, video_type,
                    sdk_type, 3, 2, serverCode, 0, error_str, 0);
                break;
            case 14:
                reportDisconnectWithCodes(0, vid, live_time, video_type,
                    sdk_type, 3, 10, serverCode, 0, error_str, 0);
                break;
            case 15:
                reportDisconnectWithCodes(0, vid, live_time, video_type,
                    sdk_type, 4, 1, serverCode, 0, error_str, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Runs a network probe and reports main 3, sub 3 only from its callback. reportSource goes
     * under dns_parsed, the connected flag becomes 1 (connected) or 2 (not), and the probe time is
     * truncated to int.
     */
    private static void reportDisconnectProbe(final String vid, final int live_time, final int video_type,
            final int sdk_type, final int serverCode, final String error_str, final int reportSource) {
        new NetSpeedProbe().queryNetSpeed(new NetSpeedProbe.INetSpeedCallback() {
            @Override
            public void onProbeFinished(boolean connected, long time) {
                // Role, video status and play mode are fixed at 0 on this path.
                reportLiveDisconnect(0, vid, live_time, video_type, sdk_type,
                    3, 3, serverCode, error_str, reportSource, connected ? 1 : 2, (int) time, 0, 0);
            }
        });
    }

    /**
     * Builds and sends the lm_live_disconnect event. The log line is written before the vid check,
     * so a call with a null or empty vid is still logged but never reported. The report_source
     * argument is stored under dns_parsed, while the report_source key itself is always 0.
     */
    static void reportLiveDisconnect(int role, String vid, int live_time, int video_type, int sdk_type,
            int main_code, int sub_code, int server_code, String reason, int report_source, int google_result,
            int google_time, int videoStatus, int playMode) {
        LogHelper.d("lm_live_disconnect", "role : " + role + ", vid : " + vid + ", live_time : " + live_time + ", "
                + "video_type : " + video_type + ", sdk_type : " + sdk_type +
                ", main_code : " + main_code + ", sub_code : " + sub_code + ", server_code : " + server_code
                + ", reason : " + reason + ", dns_parsed : " + report_source
                + ", google_connect_result : " + google_result + ", google_connect_time : " + google_time
                + ", video_status : " + videoStatus);
        if (TextUtils.isEmpty(vid)) {
            return;
        }

        // Each putString result is assigned back to tracer, so later puts and the final report use
        // the instance it returns.
        BaseTracer tracer = DualTracerImpl.create("lm_live_disconnect");
        tracer.put("role", role);
        tracer = tracer.putString("vid", vid);
        tracer.put("live_time", live_time);
        tracer.put("video_type", video_type);
        tracer.put("sdk_type", sdk_type);
        tracer.put("main_code", main_code);
        tracer.put("sub_code", sub_code);
        tracer.put("server_code", server_code);
        tracer = tracer.putString("reason", reason);
        tracer.put("dns_parsed", report_source);
        tracer.put("google_connect_result", google_result);
        tracer.put("google_connect_time", google_time);
        tracer.put("report_source", 0);
        tracer.put("video_status", videoStatus);
        tracer.put("play_mode", playMode);
        // Area and country code are read from the current account at report time, not passed in by
        // the caller.
        tracer.putString("mobile_os", "android")
                .putString("area", AccountManager.getInstance().getCurrentAccount().getArea())
                .putString("country_code", AccountManager.getInstance().getCurrentAccount().countryCode)
                .report();
    }

    /**
     * Entry for callers without probe data: report_source, the probe result and the probe time are
     * all sent as 0. The parameter order differs from reportLiveDisconnect, since videoStatus
     * comes before reason here.
     */
    public static void reportDisconnectWithCodes(int role, String vid, int live_time, int video_type, int sdk_type,
            int main_code, int sub_code, int server_code, int videoStatus, String reason, int playMode) {
        reportLiveDisconnect(role, vid, live_time, video_type, sdk_type, main_code, sub_code, server_code, reason,
            0, 0, 0, videoStatus, playMode);
    }

    /**
     * Nothing is logged or reported until the network probe calls back. Unlike the disconnect path
     * there is no empty-vid check, so an empty vid is still sent. The connected flag becomes 1 or
     * 2 and the probe time is truncated to int.
     */
    public static void reportHeartbeatFail(final String vid, final int video_type, final int sdkType,
            final int errorCode,
            final String errorMsg) {
        new NetSpeedProbe().queryNetSpeed(new NetSpeedProbe.INetSpeedCallback() {
            @Override
            public void onProbeFinished(boolean connected, long time) {

                StringBuilder sb = new StringBuilder();
                sb.append("vid : ").append(vid).append(", video_type : ").
                        append(video_type).append(", sdk_type : ").append(sdkType)
                        .append(", error_code : ").append(errorCode).append(", error_msg : ").append(errorMsg)
                        .append(", google_connect_result : ").append(connected ? 1 : 2)
                        .append(", google_connect_time : ").append((int) time);
                LogHelper.d("lm_hb_fail", sb.toString());

                BaseTracer tracer = DualTracerImpl.create("lm_hb_fail").putString("vid", vid);
                tracer.put("video_type", video_type);
                tracer.put("sdk_type", sdkType);
                tracer.put("error_code", errorCode);
                tracer = tracer.putString("error_msg", errorMsg);
                tracer.put("google_connect_result", connected ? 1 : 2);
                tracer.put("google_connect_time", (int) time);
                tracer.report();
            }
        });
    }

    /**
     * Always reports role 0 and camera_status 1, and the vid is sent even when empty.
     */
    public static void reportCameraStatus(String vid, int live_time, int videoType, int sdkType) {
        LogHelper.d("lm_camera_status", "role : " + 0 + ", vid : " + vid + ", live_time : " + live_time + ", "
                + "video_type : " + videoType + ", sdk_type : " + sdkType
                + ", camera_status : " + 1);
        BaseTracer tracer = DualTracerImpl.create("lm_camera_status");
        tracer.put("role", 0);
        tracer = tracer.putString("vid", vid);
        tracer.put("live_time", live_time);
        tracer.put("video_type", videoType);
        tracer.put("sdk_type", sdkType);
        tracer.put("camera_status", 1);
        tracer.report();
    }

    /**
     * The log line is written before the vid check, so a null or empty vid is logged but not
     * reported.
     */
    public static void reportStartLive(int role, String vid, int videoType, int sdkType) {
        LogHelper.d("lm_start_live", "role : " + role + ", vid : " + vid + ", video_type : "
                + videoType + ", sdk_type : " + sdkType);

        if (TextUtils.isEmpty(vid)) {
            return;
        }

        BaseTracer tracer = DualTracerImpl.create("lm_start_live");
        tracer.put("role", role);
        tracer = tracer.putString("vid", vid);
        tracer.put("video_type", videoType);
        tracer.put("sdk_type", sdkType);
        tracer.report();
    }

    /**
     * Maps a result code to a kewl_80007 source value. Codes 2, 5, 6 and 13 run a network probe
     * first, with parsed_dns 1, 0, 1 and 1 respectively. Codes 0, 1, 3, 7, 12 and 14 report at
     * once. Any other code reports source 100 + code; for example, code 4 gives 104 and code 8
     * gives 108.
     */
    public static void reportLiveCode(int code, String vid) {
        switch (code) {
            case 0:
                reportSimpleSource(0, vid);
                break;
            case 1:
                reportSimpleSource(4, vid);
                break;
            case 2:
                reportGoogleProbe(2, vid, 1);
                break;
            case 3:
                reportSimpleSource(5, vid);
                break;
            case 5:
                reportGoogleProbe(3, vid, 0);
                break;
            case 6:
                reportGoogleProbe(3, vid, 1);
                break;
            case 7:
                reportSimpleSource(1, vid);
                break;
            case 12:
                reportSimpleSource(9, vid);
                break;
            case 13:
                reportGoogleProbe(10, vid, 1);
                break;
            case 14:
                reportSimpleSource(11, vid);
                break;
            default:
                reportSimpleSource(100+code, vid);
                break;
        }
    }

    /**
     * Immediate variant with no probe: the connect result and time are sent as the string "0", and
     * parsed_dns is always 1. It uses BaseTracerImpl rather than the dual tracer used by the lm_
     * events.
     */
    private static void reportSimpleSource(final int source, final String vid) {
        BaseTracer baseTracer = new BaseTracerImpl("kewl_80007");
        baseTracer.put("source", source);
        baseTracer = baseTracer.putString("cgoogle", "0").putString("tgoogle", "0").putString("pinggoogle", "")
                .putString("vid", vid);
        baseTracer.put("parsed_dns", 1);
        baseTracer.report();
    }

    /**
     * Probe variant: the connect result is "1" or "2", and the probe time is sent as a long where
     * reportSimpleSource sends the string "0" under the same key.
     */
    private static void reportGoogleProbe(final int source, final String vid, final int parsed_dns) {
        new NetSpeedProbe().queryNetSpeed(new NetSpeedProbe.INetSpeedCallback() {
            @Override
            public void onProbeFinished(boolean connected, long time) {
                BaseTracer baseTracer = new BaseTracerImpl("kewl_80007");
                baseTracer.put("source", source);
                baseTracer = baseTracer.putString("cgoogle", connected ? "1" : "2").putLong("tgoogle", time)
                        .putString("pinggoogle", "").putString("vid", vid);
                baseTracer.put("parsed_dns", parsed_dns);
                baseTracer.report();
            }
        });
    }
}
