/*
 * Sends turntable analytics events. Each event first tags the anchor's user id, the live id and
 * the viewer's own user id, then adds its own fields. The loading event measures elapsed time from
 * the shared showStartTime, so that field has to be set when loading begins and before
 * reportLoading runs. The two draw events carry nearly the same fields but use different tracer
 * implementations and event names.
 */
package com.cmcm.game.turnplate;

import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cm.kinfoc.base.DualTracerImpl;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.user.account.AccountManager;

public class TurnplateReport {

    /**
     * If this is still 0 when reportLoading runs, show_time becomes the whole current epoch time
     * rather than a duration.
     */
    public static long showStartTime; //开始显示的时间

    /**
     * show_time is now minus showStartTime, e.g. set at 10000 and reported at 12500 gives 2500 ms.
     */
    public static void reportLoading(VideoDataInfo videoDataInfo) {
        if (videoDataInfo == null) {
            return;
        }
        //loading显示时长
        DualTracerImpl.create("kewl_luckydraw_loading")
                .putString("userid2", videoDataInfo.userId)
                .putString("liveid2", videoDataInfo.vid)
                .putString("userid3", AccountManager.getInstance().getUserId())
                .putString("enter_time", "")
                .putLong("show_time", System.currentTimeMillis() - showStartTime)
                .report();
    }

    public static void reportEntrance(VideoDataInfo videoDataInfo, int kid, int type1, int act) {
        if (videoDataInfo == null) {
            return;
        }
        //入口上报
        BaseTracer builder = new BaseTracerImpl("kewl_luckydraw_entrance")
                .putString("userid2", videoDataInfo.userId)
                .putString("liveid2", videoDataInfo.vid)
                .putString("userid3", AccountManager.getInstance().getUserId());
        // The numeric fields go through put, after the chained string fields.
        builder.put("kid", kid);
        builder.put("type1", type1);
        builder.put("act", act);
        builder.report();
    }

    /**
     * Requires a non-null videoDataInfo; unlike reportLoading and reportEntrance there is no early
     * return, and it is dereferenced at once.
     */
    public static void reportAction(VideoDataInfo videoDataInfo, int extract_type, int extract_pos_1, int error, int kid, int count, int luck, int luck_value) {
        BaseTracer builder = new BaseTracerImpl("kewl_luckydraw_action")
                .putString("userid2", videoDataInfo.userId)
                .putString("liveid2", videoDataInfo.vid)
                .putString("userid3", AccountManager.getInstance().getUserId());
        builder.put("extract_type", extract_type);
        builder.put("extract_start", extract_pos_1);
        builder.put("gold", count);// 钻石数量
        // re_gold is read from the current account at report time, so it reflects whatever balance
        // the account holds when this runs.
        builder.put("re_gold", AccountManager.getInstance().getCurrentAccount().gold);// 钻石剩余
        builder.put("luck", luck);//中奖栏位
        // The reported kid is one above the argument, e.g. 0 is sent as 1.
        builder.put("kid", kid + 1);
        builder.put("luck_value", luck_value);
        builder.put("error", error);//错误
        builder.report();
    }

    // 抽奖
    public static void reportTurntable(VideoDataInfo videoDataInfo, int extract_type, int extract_pos_1, int error, int kid, int count, int luck) {
        // Carries the same fields as reportAction except luck_value, under a different event name
        // and through DualTracerImpl; it also needs a non-null videoDataInfo.
        BaseTracer builder = DualTracerImpl.create("lm_turntable")
                .putString("userid2", videoDataInfo.userId)
                .putString("liveid2", videoDataInfo.vid)
                .putString("userid3", AccountManager.getInstance().getUserId());
        builder.put("extract_type", extract_type);
        builder.put("extract_start", extract_pos_1);
        builder.put("gold", count);// 钻石数量
        builder.put("re_gold", AccountManager.getInstance().getCurrentAccount().gold);// 钻石剩余
        builder.put("luck", luck);//中奖栏位
        builder.put("kid", kid + 1);
        builder.put("error", error);//错误
        builder.report();
    }
}
