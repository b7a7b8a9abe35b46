/*
 * Logs a translation-switch click through a forced tracer report tagged with the current user, the
 * peer and a click type.
 */
package com.cmcm.letter.translate;

import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.base.DualTracerImpl;
import com.cmcm.user.account.AccountManager;

public class LetterTranslateReport {
    // Reports a click on the chat translation switch.
    public static void reportClick(int clickType, String friendUserId) {
        final BaseTracer tracer = new DualTracerImpl("kewl_translation_switch")
                .setForceReport(true).putString("userid2", AccountManager.getInstance().getUserId());
        tracer.put("click_type", clickType);
        // act is always 2 here; only click_type and f_userid vary per call.
        tracer.put("act", 2);
        tracer.putString("f_userid", friendUserId).report();
    }
}
