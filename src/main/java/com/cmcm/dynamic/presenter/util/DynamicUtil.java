/*
 * Sends click statistics through a BaseTracerImpl event, with the feed id under "vid" and the type
 * under "kid".
 */
package com.cmcm.dynamic.presenter.util;

import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;

public class DynamicUtil {

    public static void reportMomentsClick(String feedId, int type) {
        BaseTracer tracer = new BaseTracerImpl("kewl_moments_con_cl")
                .putString("vid", feedId);
        tracer.put("kid", type);
        tracer.report();
    }

    /**
     * Same as reportMomentsClick but uses a different event name and adds a "source" value.
     */
    public static void reportProfileInsClick(String feedId, int type, int source) {
        BaseTracer tracer = new BaseTracerImpl("kewl_profileins_con")
                .putString("vid", feedId);
        tracer.put("kid", type);
        tracer.put("source", source);
        tracer.report();
    }

}
