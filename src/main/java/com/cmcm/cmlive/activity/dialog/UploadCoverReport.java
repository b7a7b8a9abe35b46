/*
 * Sends one "kewl_check" tracking record with user id, video id, and act, button and status codes.
 */
package com.cmcm.cmlive.activity.dialog;

import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.base.DualTracerImpl;
import com.cmcm.user.account.AccountManager;

public class UploadCoverReport {
    public static void reportCoverEvent(String vid, int act, int btn, int status){
        BaseTracer tracer = DualTracerImpl.create("kewl_check")
                .putString("uid", AccountManager.getInstance().getUserId())
                .putString("vid", vid);
        // Every call reports pages as 1, whoever the caller is.
        tracer.put("pages", 1);
        tracer.put("act", act);//1曝光，2点击，3上传结果
        tracer.put("buttons", btn);//1规则，2修改封面，3关闭
        tracer.put("status", status);//1成功
        tracer.report();
    }
}
