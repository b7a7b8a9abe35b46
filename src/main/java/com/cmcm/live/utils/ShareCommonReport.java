/*
 * Sends one share event to the kewl_190004 report, mapping the arguments to named fields and
 * adding the current account's user id.
 */
package com.cmcm.live.utils;

import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.base.DualTracerImpl;
import com.cmcm.user.account.AccountManager;

/**
 * cloud报表
 */

public class ShareCommonReport {

  public static void reportShareEvent(int platform,//分享平台
                                      int source,//分享位置，分享器的来源
                                      int fromscreen,//返回的位置
                                      String liveid2,//分享的liveid
                                      String buid,//分享的发布者uid
                                      int acttype,
                                      int viewer,
                                      int vidtype,
                                      String topic) {

    BaseTracer tracer = DualTracerImpl.create("kewl_190004");
    tracer.setInt("kid", platform);//分享平台
    tracer.setInt("kid2", source);//分享位置，分享器的来源
    tracer.setInt("source", fromscreen);//返回的位置
    // userid2 comes from AccountManager at the time of the call, not from a parameter. The later
    // fields go on the tracer that the setter chain returns.
    BaseTracer tracer1 = tracer.setString("liveid2", liveid2).setString("userid2", AccountManager.getInstance().getUserId()).setString("buid", buid);
    tracer1.setInt("act", acttype);
    tracer1.setInt("viewer", viewer);
    tracer1.setInt("vidtype", vidtype);
    // report() comes last, after every field has been set on the tracer.
    tracer1.setString("topic", topic).report();
  }
}
