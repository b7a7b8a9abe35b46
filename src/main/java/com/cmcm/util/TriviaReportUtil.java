/*
 * Records a trivia share event. It converts the share type code into a channel number and reports
 * it together with the current user's id, the page, the sharer's user id and the share id.
 */
package com.cmcm.util;

import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.user.account.AccountManager;

public class TriviaReportUtil {

    public static void reportTriviaShare(int reportPage, String shareUserId, String shareId, int type) {
        // Any type not listed below keeps channel 14; for example, type 102 reports 14, while type
        // 100 reports 6.
        int channel = 14;
        switch (type) {
            case 100:
                channel = 6;
                break;
            case 101:
                channel = 7;
                break;
            case 104:
                channel = 4;
                break;
            case 105:
                channel = 3;
                break;
            case 106:
                channel = 5;
                break;
            case 107:
                channel = 8;
                break;
            case 108:
                channel = 9;
                break;
            case 109:
                channel = 1;
                break;
            case 110:
                channel = 10;
                break;
            case 111:
                channel = 2;
                break;
            case 112:
                channel = 11;
                break;
            case 113:
                channel = 12;
                break;
            case 114:
                channel = 13;
                break;
            default:
                break;
        }
        BaseTracerImpl tracer = new BaseTracerImpl("kewl_trivia_share_channel");
        // userid2 is the signed-in account from AccountManager, distinct from shareUserId, which
        // is reported as userid3.
        BaseTracer tracer2 = tracer.putString("userid2", AccountManager.getInstance().getUserId());
        tracer2.put("page", reportPage);
        BaseTracer tracer3 = tracer2.putString("userid3", shareUserId).putString("liveid2", shareId);
        tracer3.put("sharechannel", channel);
        tracer3.report();
    }
}
