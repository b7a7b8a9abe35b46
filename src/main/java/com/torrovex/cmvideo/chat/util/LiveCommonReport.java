/*
 * Static helpers that send analytics events. The click, page-show and quality methods each fill a
 * tracer under a fixed event name, add the current user's ID and report it. The two message
 * methods send an HTTP report only when CommonConflict.a is set and the "rongyun_msg_report"
 * service config flag is true; the flag defaults to false.
 */
package com.torrovex.cmvideo.chat.util;

import com.cm.common.http.HttpManager;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.crash.ServiceConfigManager;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cm.kinfoc.base.DualTracerImpl;
import com.cmcm.game.pkgame.net.ReportMessage;
import com.cmcm.live.utils.CommonConflict;
import com.cmcm.user.account.AccountManager;
import com.torrovex.cmvideo.chat.messagestream.ReportHashMapMessage;
import com.calvatra.immsgmodel.BaseContent;

import java.util.List;
import java.util.Map;

public class LiveCommonReport {
    /**
     * Only this method uses DualTracerImpl.create; the others construct BaseTracerImpl. str is
     * sent as liveid2 and the current user as userid2.
     */
    public static void reportSingleClick(int pageType, int action, String str, int clicktype) {
        BaseTracer tracer = DualTracerImpl.create("kewl_live_click_show_reportsingle");
        tracer.put("pagetype", pageType);
        tracer.put("action", action);
        tracer.put("clicktype", clicktype);
        tracer.putString("userid2", AccountManager.getInstance().getUserId()).putString("liveid2", str).report();
    }

    /**
     * The userId argument is sent under liveid2 and str1 under extra; pagetype is fixed at 1 and
     * action at 0.
     */
    public static void reportMultiClick(String userId, String str1) {
        BaseTracer tracer = new BaseTracerImpl("kewl_live_click_show_reportmultile");
        tracer.put("pagetype", 1);
        tracer.put("action", 0);
        tracer.putString("extra", str1).putString("userid2", AccountManager.getInstance().getUserId()).putString("liveid2", userId).report();
    }

    public static void reportPageShow(int pageType, int type) {
        BaseTracer tracer = new BaseTracerImpl("kewl_page_show");
        tracer.put("pagetype", pageType);
        tracer.put("source", type);
        tracer.putString("userid2", AccountManager.getInstance().getUserId()).report();
    }

    /**
     * Start and end are sent as strings, and duration is their difference clamped at zero: start
     * 100 and end 90 report 0. userId1 goes to liveid2, the current user to userid1 and userId2 to
     * userid2.
     */
    public static void reportQuality(int startTime, int endTime, int totalRecvSize, String userId1, String userId2, int roomType, int sdkType) {
        BaseTracer tracer = new BaseTracerImpl("kewl_mliveroom_quality").putString("start_time", String.valueOf(startTime)).putString("end_time", String.valueOf(endTime));
        int duration = endTime - startTime;
        tracer.put("duration", duration < 0 ? 0 : duration);
        tracer.put("total_recvsize", totalRecvSize);
        BaseTracer c = tracer.putString("liveid2", userId1).putString("userid1", AccountManager.getInstance().getUserId()).putString("userid2", userId2);
        c.put("room_type", roomType);
        c.put("sdk_type", sdkType);
        c.report();
    }

    public static void reportMessage(BaseContent baseContent) {
        // A null content is skipped after the CommonConflict.a check and before the config flag is
        // read.
        if (CommonConflict.a && baseContent != null && ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).getBoolean("rongyun_msg_report", false)) {
            ReportMessage message = new ReportMessage(baseContent);
            HttpManager.getInstance();
            HttpManager.send(message);
        }
    }

    public static void reportMessageMap(List<Map.Entry<String, Integer>> list) {
        if (CommonConflict.a && ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).getBoolean("rongyun_msg_report", false)) {
            ReportHashMapMessage message = new ReportHashMapMessage(list);
            HttpManager.getInstance();
            HttpManager.send(message);
        }
    }
}
