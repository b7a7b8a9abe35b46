/*
 * Reads recording, messaging, danmu, crash-report, payment, gift-blend and web settings from cloud
 * configuration through CloudConfigExtra. Each getter names a section and a key and passes a
 * fallback value. The live-recording getters from frame rate through QoS fps first call
 * isWifiOrFastNetwork and read either the normal key or its "_slow" twin, so a change of network
 * between calls can change the result. Bitrate getters multiply the stored number by 1024. Nothing
 * is cached: each call queries the configuration again.
 */
package com.cmcm.live.utils.cloudconfig;

import com.cmcm.cms_cloud_config.CloudConfigExtra;
import com.ralviria.recordlib.service.util.NetworkMonitor;

public class RemoteConfig {

    /**
     * True when the device is not on a mobile network, or when it is on one that NetworkMonitor
     * judges fast. Slow mobile data is the only case that returns false.
     */
    public static boolean isWifiOrFastNetwork() {
        return !NetworkMonitor.mobileNetwork() || NetworkMonitor.isFastNetDataNetWork();
    }

    /**
     * Reads rec_vfr on fast networks and rec_vfr_slow otherwise. The fallback is 15 in both cases,
     * so with nothing configured the network makes no difference.
     */
    public static int getRecVideoFrameRate() {
        if (isWifiOrFastNetwork()) {
            Integer.valueOf(2);
            return CloudConfigExtra.getInt("recorder", "rec_vfr", 15);
        }
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("recorder", "rec_vfr_slow", 15);
    }

    /**
     * Same fast/slow split for the key interval, with a fallback of 1 on both paths.
     */
    public static int getRecVideoKeyInterval() {
        if (isWifiOrFastNetwork()) {
            Integer.valueOf(2);
            return CloudConfigExtra.getInt("recorder", "rec_vki", 1);
        }
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("recorder", "rec_vki_slow", 1);
    }

    /**
     * The stored value is multiplied by 1024. The fast fallback 680 gives 696320 and the slow
     * fallback 550 gives 563200.
     */
    public static int getRecVideoBitrate() {
        if (isWifiOrFastNetwork()) {
            Integer.valueOf(2);
            return CloudConfigExtra.getInt("recorder", "rec_vbr", 680) * 1024;
        }
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("recorder", "rec_vbr_slow", 550) * 1024;
    }

    /**
     * On slow networks this reads the same rec_vbr_slow key as getRecVideoBitrate, so the game and
     * normal bitrates are equal there. Fast networks use the fallback 1500, which gives 1536000.
     */
    public static int getRecGameVideoBitrate() {
        if (isWifiOrFastNetwork()) {
            Integer.valueOf(2);
            return CloudConfigExtra.getInt("recorder", "rec_vbr_game", 1500) * 1024;
        }
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("recorder", "rec_vbr_slow", 550) * 1024;
    }

    /**
     * Audio bitrate is scaled the same way: the fallback 32 gives 32768 on either network.
     */
    public static int getRecAudioBitrate() {
        if (isWifiOrFastNetwork()) {
            Integer.valueOf(2);
            return CloudConfigExtra.getInt("recorder", "rec_abr", 32) * 1024;
        }
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("recorder", "rec_abr_slow", 32) * 1024;
    }

    /**
     * QoS timeout with the same fast/slow split and a fallback of 120 on both paths.
     */
    public static int getRecQosTimeout() {
        if (isWifiOrFastNetwork()) {
            Integer.valueOf(2);
            return CloudConfigExtra.getInt("recorder", "rec_qos_t", 120);
        }
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("recorder", "rec_qos_t_slow", 120);
    }

    /**
     * Drop rate is read as a double, with a fallback of 0.3 for both fast and slow networks.
     */
    public static double getRecQosDropRate() {
        if (isWifiOrFastNetwork()) {
            Integer.valueOf(2);
            return CloudConfigExtra.getDouble("recorder", "rec_qos_dr", 0.3d);
        }
        Integer.valueOf(2);
        return CloudConfigExtra.getDouble("recorder", "rec_qos_dr_slow", 0.3d);
    }

    /**
     * QoS frame-rate threshold, with a fallback of 5 on both network paths.
     */
    public static int getRecQosFps() {
        if (isWifiOrFastNetwork()) {
            Integer.valueOf(2);
            return CloudConfigExtra.getInt("recorder", "rec_qos_fps", 5);
        }
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("recorder", "rec_qos_fps_slow", 5);
    }

    public static int getSysMsgShowTime() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("message", "sysmsg_showtime", 30);
    }

    /**
     * Unlike the other getters, this passes no fallback value to CloudConfigExtra.
     */
    public static long getPeopleMaximum() {
        Integer.valueOf(2);
        return CloudConfigExtra.getLong("number", "people_maximum");
    }

    public static double getDanmuSpace() {
        Integer.valueOf(2);
        return CloudConfigExtra.getDouble("danmu", "danmu_space", 0.5d);
    }

    public static double getDanmuSpeed() {
        Integer.valueOf(2);
        return CloudConfigExtra.getDouble("danmu", "danmu_speed", 0.2d);
    }

    public static int getMessageFilterMode() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("cmim3_http", "cmim3_http_message_filter_mode", 0);
    }

    /**
     * Returns null when nothing is configured, and getMessageWhiteList does the same, so callers
     * must handle null.
     */
    public static String getMessageBlackList() {
        Integer.valueOf(2);
        return CloudConfigExtra.getString("cmim3_http", "cmim3_http_message_black_list", null);
    }

    public static String getMessageWhiteList() {
        Integer.valueOf(2);
        return CloudConfigExtra.getString("cmim3_http", "cmim3_http_message_white_list", null);
    }

    /**
     * The short-recording getters below do not depend on the network and always read a single key.
     */
    public static int getShortRecLevel() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("recorder", "short_rec_level", 2);
    }

    public static int getShortRecVfr() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("recorder", "short_rec_vfr", 15);
    }

    public static int getShortRecVki() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("recorder", "short_rec_vki", 1);
    }

    /**
     * The fallback 1800 × 1024 gives 1843200, higher than either live-stream bitrate fallback.
     */
    public static int getShortRecVbr() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("recorder", "short_rec_vbr", 1800) * 1024;
    }

    public static int getShortRecAbr() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("recorder", "short_rec_abr", 32) * 1024;
    }

    /**
     * Reads the key rec_beauty_type2 with a fallback of 1.
     */
    public static int getBeautyType() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("recorder", "rec_beauty_type2", 1);
    }

    public static int getBeautyLevel() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("recorder", "rec_beauty_level", 4);
    }

    public static int getBeautyRosy() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("recorder", "rec_beauty_rosy", 5);
    }

    public static int getBeautyFair() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("recorder", "rec_beauty_fair", 5);
    }

    public static int getBeautyPink() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("recorder", "rec_beauty_pink", 5);
    }

    /**
     * Only a stored value of exactly 1 counts as enabled, and the fallback passed is 1.
     * isInfocEnabled follows the same rule.
     */
    public static boolean isDumperEnabled() {
        Integer.valueOf(2);
        return 1 == CloudConfigExtra.getInt("jni_crash_reporter", "dumper_enable", 1);
    }

    public static boolean isInfocEnabled() {
        Integer.valueOf(2);
        return 1 == CloudConfigExtra.getInt("jni_crash_reporter", "infoc_enable", 1);
    }

    public static int getCrashUploadType() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("jni_crash_reporter", "upload_type", 1);
    }

    public static int getGooglePaymentMode() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("google_payment_config", "google_payment_mode", 1);
    }

    public static int getGiftBitmapBlendMode() {
        Integer.valueOf(2);
        return CloudConfigExtra.getInt("gift_bitmap_blend_config", "gift_bitmap_blend_mode", 0);
    }

    /**
     * Also needs exactly 1, but its fallback is 0, so logging stays off unless it is configured.
     */
    public static boolean isGiftBitmapBlendLogEnabled() {
        Integer.valueOf(2);
        return 1 == CloudConfigExtra.getInt("gift_bitmap_blend_config", "gift_bitmap_blend_log", 0);
    }

    public static int getWebUpdateInterval() {
        Integer.valueOf(2);
        // Fallback of 6, in whatever unit the caller applies.
        return CloudConfigExtra.getInt("web", "key_web_update_interval", 6);
    }

    public static String getWebUpdateInfo() {
        Integer.valueOf(2);
        return CloudConfigExtra.getString("web", "key_web_update_info", null);
    }

    /** Seconds between the uplink quality reports of a live broadcast. */
    public static int getQosRateInterval() {
        return CloudConfigExtra.getInt("recorder", "rec_qos_interval", 30);
    }

    /** Whether the broadcast bitrate comes from the recording tool's own setting. */
    public static boolean useToolBitrate() {
        // Any value other than 1, including the fallback 0, means false.
        return CloudConfigExtra.getInt("recorder", "use_tool_bitrate", 0) == 1;
    }

    /** How IM requests wrap HTTP: 0 plain HTTP, other values through the IM connection. */
    public static int getHttpWrapMode() {
        return CloudConfigExtra.getInt("http_wrap", "mode", 0);
    }

    /** The filter turned on by default for a live room's beauty. */
    public static int getDefaultFilterType() {
        return CloudConfigExtra.getInt("beauty", "default_filter", 1);
    }
}
