/*
 * Sends one kewl_rate_us event through a dual tracer, recording action, trigger box and star
 * rating, with the package name under the uid field.
 */
package com.cmcm.homepage.util;

import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.base.DualTracerImpl;

public class RatingReport
{
    public static void reportRating(int action, int box, int rating, String packageName)
    {
        BaseTracer baseTracer = DualTracerImpl.create("kewl_rate_us");
        baseTracer.put("act", action);
        baseTracer.put("triggers", box);
        baseTracer.put("star", rating);
        baseTracer.putString("uid", packageName).report();


    }
}
