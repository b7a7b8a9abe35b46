/*
 * Sends paid-live analytics events to the "kewl_payliveroom" tracer table. Three public entry
 * points fix the act and click-type codes and delegate to one private builder.
 */
package com.cmcm.live.pay;

import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;

public class PaidBroadcastReport {
    /**
     * The user id is reported as "" when no account is signed in. The byte codes are widened to
     * short before being put into the tracer.
     */
    private static void sendReport(byte act, byte type, int gold, byte result, String vid, byte clickType, String bid) {
        AccountInfo accountInfo = AccountManager.getInstance().getCurrentAccount();
        String userId = accountInfo != null ? accountInfo.userId : "";
        BaseTracer tracer = new BaseTracerImpl("kewl_payliveroom").put("act", (short) act).put("types", (short) type);
        tracer.put("gold", gold);
        tracer.put("result", (short) result).putString("userid2", userId).putString("vid", vid)
                .put("clktype", (short) clickType).putString("bid", bid).report();
    }

    public static void reportPaidLiveJoin(int gold, byte type, String vid, byte clickType, String bid) {
        // A join uses act 2 with result 0, and the caller supplies the click type.
        sendReport((byte) 2, type, gold, (byte) 0, vid, clickType, bid);
    }

    public static void reportPaidLiveResult(int gold, byte type, byte result, String vid, String bid) {
        // A result uses act 2 like a join, but the click type is fixed at 2 and the caller
        // supplies the result code.
        sendReport((byte) 2, type, gold, result, vid, (byte) 2, bid);
    }

    public static void reportPaidBroadcastStart(byte type, String vid, int gold, String bid) {
        // A broadcast start uses act 1, with result and click type both 0.
        sendReport((byte) 1, type, gold, (byte) 0, vid, (byte) 0, bid);
    }
}
