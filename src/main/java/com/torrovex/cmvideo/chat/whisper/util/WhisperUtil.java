/*
 * Sends one "kewl_function_click" tracer event per call. Page, click and kid go in as int fields,
 * and the user, target and video ids go in as strings.
 */
package com.torrovex.cmvideo.chat.whisper.util;

import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;

public class WhisperUtil {
    public static void reportFunctionClick(int pos, int type, int kid, String myid, String cmid, String vid) {
        BaseTracer tracer = new BaseTracerImpl("kewl_function_click");
        tracer.put("page", pos);
        tracer.put("click", type);
        tracer.put("kid", kid);
        tracer.putString("buid", myid).putString("tuid", cmid).putString("vid", vid).report();
    }
}
