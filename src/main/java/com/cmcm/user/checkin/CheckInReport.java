/*
 * Sends analytics events for check-in tasks and push notifications. Each method builds tracers and
 * fills them with fixed values, the current user id from AccountManager and its own arguments. It
 * then reports them at once. The push methods each send two events under different names, one
 * after the other.
 */
package com.cmcm.user.checkin;

import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cm.kinfoc.base.DualTracerImpl;
import com.cmcm.user.account.AccountManager;

public class CheckInReport {

    public static void reportTaskDetail(int day, int kid, int act, int bubbles) {
        // Built with setPrimaryEnabled(true), enableSecondary(false) and enableRealtime(true); the
        // user id is read at call time.
        BaseTracer tracer = new DualTracerImpl("kewl_task_detail")
                .setPrimaryEnabled(true)
                .enableSecondary(false)
                .enableRealtime(true)
                .putString("userid2", AccountManager.getInstance().getUserId());
        tracer.put("day", day);
        tracer.put("kid", kid);
        // Coins and experience are always reported as 0; only day, kid, act and bubbles come from
        // the caller.
        tracer.put("getcoins", 0);
        tracer.put("getexp", 0);
        tracer.put("act", act);
        tracer.put("bubbles", bubbles);
        tracer.report();
    }

    public static void reportPushReceive() {
        BaseTracer tracer = new BaseTracerImpl("kewl_150001");
        // notifyid and pushtype are fixed, and the text fields are sent as empty strings.
        tracer.put("notifyid", 200);
        tracer.put("pushtype", 10);
        tracer.putString("wenan", "").putString("userid2", AccountManager.getInstance().getUserId()).putString("f_userid", "").putString("pform", "")
              .report();

        // The variable is reused for the second event only after the first one has been reported;
        // this tracer uses setPrimaryEnabled(false).
        tracer = new DualTracerImpl("lm_push_receive")
                .setPrimaryEnabled(false)
                .enableRealtime(true)
                .enableSecondary(false)
                .putString("object", "");
        tracer.put("notifyid", 200);
        tracer.put("pushtype", 10);
        tracer.putString("picurl", "").putString("text", "").putString("b_uid", "").putString("uid", AccountManager.getInstance().getUserId()).putString("inapp", "")
              .putString("vid", "").putString("pform", "").putString("length", "").putString("code", "").putString("reason", "")
              .report();
    }

    public static void reportPushClick(int notifyId) {
        BaseTracer tracer = new BaseTracerImpl("kewl_150002").putString("kid", "");
        // Unlike reportPushReceive, this takes the notification id from the caller, and both
        // events carry that same id and push type.
        tracer.put("notifyid", notifyId);
        tracer.put("pushtype", 10);
        tracer.putString("beuserid", "").putString("wenan", "").putString("userid2", AccountManager.getInstance().getUserId()).putString("f_userid", "")
              .putString("liveid2", "").putString("source", "").putString("pform", "")
              .report();

        tracer = new DualTracerImpl("lm_push_click")
                .setPrimaryEnabled(false)
                .enableRealtime(true)
                .enableSecondary(false)
                .putString("object", "");
        tracer.put("notifyid", notifyId);
        tracer.put("pushtype", 10);
        tracer.putString("picurl", "").putString("text", "").putString("b_uid", "").putString("uid", AccountManager.getInstance().getUserId()).putString("inapp", "")
              .putString("vid", "").putString("pform", "").putString("length", "").putString("code", "").putString("reason", "")
              .report();
    }
}
