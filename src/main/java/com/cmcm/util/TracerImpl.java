/*
 * Implements the runtime Tracer callbacks by turning web-view and diagnostic events into report
 * records and by answering network and foreground queries. A single lazily created instance is
 * shared through getInstance. pingGoogle schedules an asynchronous connection test. Its callback
 * writes ping and network-change codes into the given CMWebViewStat, and reportWebStat reads those
 * fields, along with the timing and error fields, into one record.
 */
package com.cmcm.util;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.webview.CMWebViewStat;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cm.kinfoc.base.DualTracerImpl;
import com.cmcm.BloodEyeApplication;
import com.cmcm.live.utils.Commons;
import com.ralviria.recordlib.service.report.GoolgePingConfig;
import com.ralviria.recordlib.service.report.NetTestManager;

public class TracerImpl implements ApplicationDelegate.Tracer {

    private static TracerImpl instance;

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized TracerImpl getInstance() {
        if (instance == null) {
            instance = new TracerImpl();
        }
        return instance;
    }

    @Override
    final public void reportBugProbe(int maincode, int subcode, String descr) {
        BaseTracer ex = new BaseTracerImpl("kewl_bug_probe");
        ex.put("maincode", maincode);
        ex.put("subcode", subcode);
        // String.valueOf turns a null description into the text "null" instead of failing.
        ex.putString("descr", String.valueOf(descr)).report();
    }

    @Override
    final public boolean isStableNetwork(String host, long ts_start, long ts_end) {
        return Commons.isStableNetwork(host, ts_start, ts_end);
    }

    @Override
    final public void pingGoogle(final CMWebViewStat cmWebViewStat) {
        // The test targets port 80 on the public host; its result arrives later through the
        // callback, not when this method returns.
        final GoolgePingConfig config = new GoolgePingConfig(null, "www.google.com", 80, 10000, true);
        // The lambda captures config so the callback can read the start and end timestamps stored
        // on it.
        config.setTestCb((r) -> applyPingResult(config, cmWebViewStat, r));
        NetTestManager.getInstance().addNetTask(config);
    }

    private static void applyPingResult(GoolgePingConfig config, CMWebViewStat cmWebViewStat, boolean r) {
        // netChange is set to 2 only when the host was stable over the test window and is
        // otherwise left as it was; ping becomes 1 when r is true and 2 otherwise.
        boolean stable = Commons.isStableNetwork("www.google.com", config.startTs, config.endTs);
        if (stable) {
            cmWebViewStat.netChange = 2;
        }
        cmWebViewStat.ping = (r ? 1 : 2);
    }

    @Override
    final public boolean hasResumedActivity() {
        // True while at least one activity is counted as resumed.
        return BloodEyeApplication.getInstance().getResumedActivityCount() > 0;
    }

    @Override
    final public void reportWebStat(CMWebViewStat aStat) {
        // A null stat produces no report.
        if (aStat == null) {
            return;
        }

        BaseTracer tracer = DualTracerImpl.create("kewl_web_tracer").putString("url", aStat.url)
                .put("step0_t", aStat.step0Time)
                .put("step1_t", aStat.step1Time)
                .put("step2_t", aStat.step2Time)
                .put("step3_t", aStat.step3Time)
                .put("step4_t", aStat.step4Time)
                .put("step5_t", aStat.step5Time)
                .put("step6_t", aStat.step6Time);

        tracer.put("end_step", aStat.endStep);

        BaseTracer tracer1 = tracer.put("total_t", aStat.totalTime)
                .put("total_show_t", aStat.totalShowTime)
                .putString("web_type", aStat.webType)
                .put("web_dns_t", aStat.webDnsTime)
                .put("web_connect_t", aStat.webConnectTime)
                .put("web_request_t", aStat.webRequestTime)
                .put("web_dom_t", aStat.webDomTime);

        // The enum's ordinal is what gets reported, so reordering its constants changes the
        // reported values.
        tracer1.put("result", aStat.result.ordinal());
        tracer1.put("ping", aStat.ping);
        tracer1.put("net_change", aStat.netChange);
        tracer1.put("foreground", aStat.foreground);
        tracer1.put("preloaded", aStat.preloaded);

        tracer1.put("error_code", aStat.errorCode);
        tracer1.putString("error_msg", aStat.errorMsg)
                .putString("endredirecturl_t", aStat.endRedirectUrl)
                .putString("redirecturlpath_t", aStat.redirectUrlPath)
                .report();
    }
}
