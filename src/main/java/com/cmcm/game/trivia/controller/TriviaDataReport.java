/*
 * Sends two analytics events through BaseTracerImpl, each tagged with the current user id: an
 * invitation-code event and a live-show event whose fields are passed through as given.
 */
package com.cmcm.game.trivia.controller;

import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.game.trivia.data.TriviaConfigureBo;
import com.cmcm.user.account.AccountManager;

public class TriviaDataReport {
    public static void reportInvitationCode(TriviaConfigureBo triviaConfigureBo, String cMCmid) {
        // cointype is 0 with no config, 2 when moneyUnit is nonzero and 1 when it is 0; for
        // example, moneyUnit 3 reports 2.
        String coinType = "1";
        if (triviaConfigureBo != null) {
            if (triviaConfigureBo.moneyUnit != 0) {
                coinType = "2";
            }
        } else {
            coinType = "0";
        }

        final BaseTracer reportItem = new BaseTracerImpl("kewl_trivia_invitation_code");
        reportItem.putString("userid2", AccountManager.getInstance().getUserId());
        reportItem.put("kid", 2);
        reportItem.putString("code", cMCmid);
        reportItem.putString("cointype", coinType);
        reportItem.report();
    }

    public static void reportLiveShow(String veid, String coinType, String source,
                                      String show_type, String click) {
        final BaseTracer reportItem = new BaseTracerImpl("kewl_trivia_lives");
        reportItem.putString("userid2", AccountManager.getInstance().getUserId());
        reportItem.putString("liveid2", veid);

        // The coinType argument is reported under the key showing, not cointype.
        reportItem.putString("showing", coinType);
        reportItem.putString("source", source);
        reportItem.putString("showtype", show_type);
        reportItem.putString("click", click);

        reportItem.report();
    }
}
