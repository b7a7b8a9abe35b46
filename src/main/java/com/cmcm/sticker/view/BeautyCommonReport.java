package com.cmcm.sticker.view;

import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.base.DualTracerImpl;
import com.cmcm.user.account.AccountManager;

/**
 * Reports of the beauty and sticker panel: tab clicks, sticker use, filter choice and the beauty
 * values the host leaves it with.
 */
public class BeautyCommonReport {
    /** The panel opened from the prepare page (the effect source). */
    public static final int PAGE_PREPARE = 1;
    /** A plain sticker, and a sticker of type "3002" with its own page. */
    public static final int normalPageType = 1;
    public static final int specialPageType = 2;
    /** The sticker tab; the other tabs follow from 2. */
    public static final int tabSticker = 1;

    private static BaseTracer newTracer(String vid, int source, int act) {
        BaseTracer tracer = DualTracerImpl.create("kewl_beauty_effect")
                .putString("uid", AccountManager.getInstance().getUserId())
                .putString("vid", vid);
        tracer.put("source", source);
        tracer.put("act", act);//1标签点击，2贴纸，3滤镜，4美颜值
        return tracer;
    }

    public static void reportTabClick(String vid, int source, int tab) {
        BaseTracer tracer = newTracer(vid, source, 1);
        tracer.put("tab", tab);
        tracer.report();
    }

    /**
     * action 1 is a download (duration its time), 2 the end of use (duration how long it was on).
     */
    public static void reportStickerClick(int stickerId, int action, long duration, String vid, int source, int pageType) {
        BaseTracer tracer = newTracer(vid, source, 2);
        tracer.put("sticker_id", stickerId);
        tracer.put("sticker_act", action);
        tracer.putLong("duration", duration);
        tracer.put("page_type", pageType);
        tracer.report();
    }

    public static void reportFilterSelect(String vid, int source, int index) {
        BaseTracer tracer = newTracer(vid, source, 3);
        tracer.put("filter", index);
        tracer.report();
    }

    public static void reportBeautyValues(String vid, int source, int buff, int white, int eye, int face) {
        BaseTracer tracer = newTracer(vid, source, 4);
        tracer.put("buff", buff);
        tracer.put("white", white);
        tracer.put("eye", eye);
        tracer.put("face", face);
        tracer.report();
    }
}
