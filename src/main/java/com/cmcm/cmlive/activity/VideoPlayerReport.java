/*
 * Reports two playback tracking events through DualTracerImpl. The detailed event "kewl_70001" is
 * built and reported on BackgroundThread, and the brief event "kewl_70002" is built and reported
 * on the caller's thread. Each method sets its fields on the tracer in order and calls report()
 * last.
 */
package com.cmcm.cmlive.activity;

import com.cm.common.util.BackgroundThread;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.base.DualTracerImpl;
import com.cmcm.user.account.AccountManager;
import com.cmcm.util.CloudConfigDefine;

public class VideoPlayerReport {
    public static void reportVideoPlayDetail(final String liveId, final int kid, final int source, final int source2, final long length, final long length2, final int kTop, final String fans, final int isVerified, final int isGame, final int types, final int level, final int isTrivia, final int lossRate, final int fluency, final int fans2, final long fans3, final int officialId, final int playMode, final boolean isBirthday) {
        // The event is built inside a posted Runnable, so the method returns before anything is
        // reported. The parameters are final so the Runnable can capture them.
        BackgroundThread.post(new Runnable() {
            @Override
            public final void run() {
                BaseTracer tracer = new DualTracerImpl("kewl_70001");
                tracer.a("kid", kid);
                tracer = tracer.b("liveid2", liveId).a("length", length);
                tracer.a("source", source);
                tracer.a("source2", source2);
                // The user id is read from AccountManager when the Runnable runs, not when the
                // method is called.
                tracer = tracer.b("userid2", AccountManager.getInstance().getUserId()).a("length2", length2);
                tracer.a("k_top", kTop);
                tracer = tracer.b("fans", fans);
                tracer.a("is_verified", isVerified);
                tracer.a("isgame", isGame);
                tracer.a("types", types);
                tracer.a("fans2", fans2);
                tracer = tracer.a("fans3", fans3);
                long divisor = fans3;
                // fans4 is fans2 divided by fans3 using whole-number division, and 0 when fans3 is
                // 0. For example, 7 and 2 give 3.
                tracer.a("fans4", divisor == 0 ? 0 : (int) (fans2 / divisor));
                tracer.a("f_length", 0);
                tracer.a("level2", level);
                tracer.a("istrivia", isTrivia);
                tracer.a("loss_rate", lossRate);
                tracer.a("fluency", fluency);
                // These two keys carry the cloud-config high and low loss-rate thresholds, not
                // values from the parameters.
                tracer.a("is_verified_total", CloudConfigDefine.getLossRateHighThreshold());
                tracer.a("fluenct_total", CloudConfigDefine.getLossRateLowThreshold());
                tracer.a("offficialid", officialId);
                tracer.a("playmode", playMode);
                // true is reported as 1 and false as 2, not 0.
                tracer.a("is_birthday", isBirthday ? (short) 1 : (short) 2).report();
            }
        });
    }

    /**
     * Unlike the detailed report, this runs synchronously and takes the user id as a parameter.
     */
    public static void reportVideoPlayBrief(String liveId, int kid, int beauty, String userId, int source, int source2, int kTop, String fans, int isVerified, int isGame, int types, int isTrivia, int level, boolean isBirthday) {
        BaseTracer tracer = new DualTracerImpl("kewl_70002");
        tracer.a("kid", kid);
        tracer = tracer.b("liveid2", liveId);
        tracer.a("beauty", beauty);
        tracer = tracer.b("userid2", userId);
        tracer.a("source", source);
        tracer.a("source2", source2);
        tracer.a("k_top", kTop);
        tracer = tracer.b("fans", fans);
        tracer.a("is_verified", isVerified);
        tracer.a("types", types);
        tracer.a("isgame", isGame);
        tracer.a("istrivia", isTrivia);
        tracer.a("level2", level);
        tracer.a("is_birthday", isBirthday ? (short) 1 : (short) 2).report();
    }
}
