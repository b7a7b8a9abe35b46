package com.cmcm.homepage.util;

import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.base.DualTracerImpl;

public class RatingReport
{
    /**
     * Sends one "kewl_rate_us" event; packageName is reported under the "uid" field.
     */
    public static void reportRating(int action, int box, int rating, String packageName)
    {
        BaseTracer baseTracer = DualTracerImpl.newInstance("kewl_rate_us");
        baseTracer.putInt("act", action);
        baseTracer.putInt("triggers", box);
        baseTracer.putInt("star", rating);
        baseTracer.putString("uid", packageName).report();


    }
}
