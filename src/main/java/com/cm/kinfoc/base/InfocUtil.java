package com.cm.kinfoc.base;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.NetworkUtil;

/**
 * Shared report state (switch, network and login type, active scene) and the small reports of
 * the report sheet, head clicks and praise totals.
 */
public class InfocUtil {

    /** Reports are sent only while this is on. */
    public static boolean enabled = true;
    /** Network type at the last check: 1 Wi-Fi, 2 mobile, 0 none. */
    public static int netType = 0;
    /** Login type code of the current account, as the sensors tracker codes it. */
    public static byte loginType = 0;
    /** The scene the app became active in, sent with the active length. */
    public static byte activeEvent = 0;

    /**
     * Checks the network now: 1 Wi-Fi, 2 mobile, 0 none.
     */
    public static int getNetworkType() {
        int type = NetworkUtil.getNetworkType(ApplicationDelegate.getContext());
        netType = type == NetworkUtil.NETWORK_WIFI ? 1 : (type == NetworkUtil.NETWORK_MOBILE ? 2 : 0);
        return netType;
    }

    /**
     * A step of a report flow: the kind of report, the action and its result.
     */
    public static void report(int kind, int act, int result) {
        if (!enabled) {
            return;
        }
        DualTracerImpl.create("kewl_report").put("kind", kind).put("act", act).put("result", result)
                .put("net", getNetworkType()).report();
    }

    /**
     * A report made with only the reporter's value, such as the chat report score.
     */
    public static void report(int value) {
        if (!enabled) {
            return;
        }
        DualTracerImpl.create("kewl_report").put("value", value).put("net", getNetworkType()).report();
    }

    public static void reportHeadClick(String id, int role, int act, int source) {
        if (!enabled) {
            return;
        }
        DualTracerImpl.create("kewl_head_click").putString("id", id).put("role", role).put("act", act)
                .put("source", source).report();
    }

    public static void reportPraiseCount(long count, String videoId) {
        if (!enabled) {
            return;
        }
        DualTracerImpl.create("kewl_praise_count").put("count", count).putString("vid", videoId).report();
    }
}
