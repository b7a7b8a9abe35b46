/*
 * Offers one helper that sends the fan card use request, two that build and report "kewl_flowcard"
 * tracer records, and a map from card type to code. useCard creates the message, which is built in
 * its own constructor, and hands it to HttpManager.a. The report methods chain calls on the tracer
 * and call report() on the last object returned.
 */
package com.cmcm.user.fanscard.util;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.fanscard.message.FansCardUseMessage;

public class FansCardUtil {

    public static void useCard(String fid, int type, AsyncActionCallback callback){
        FansCardUseMessage message = new FansCardUseMessage(fid, type, callback);
        HttpManager.a(message);
    }



    /**
     * Sets card_type 1 and the fixed values act 2, source 2, types 7, sn 0 and result 0. The
     * caller supplies only the live id, card id and appointment.
     */
    public static void reportFansCardFlow(String liveId, String cardId, String appointment){
        BaseTracer tracer = new BaseTracerImpl("kewl_flowcard");
        tracer.a("card_type", 1);
        BaseTracer liveTracer = tracer.b("userid2", AccountManager.getInstance().getUserId()).b("identity", AccountManager.getInstance().getCurrentAccount().identity)
                .b("liveid2",liveId );
        liveTracer.a("act",2 );
        liveTracer.a("source", 2);
        liveTracer.a("types",7 );
        BaseTracer cardTracer = liveTracer.b("cardid",cardId);
        cardTracer.a("sn",0);
        BaseTracer appointmentTracer = cardTracer.b("appointment", appointment);
        appointmentTracer.a("result", 0);
        appointmentTracer.report();
    }

    /**
     * Sets card_type 2, a liveid2 of "0" and an int appointment of 0. act, types, cardid, sn and
     * result come from the caller, and source is fixed at 2.
     */
    public static void reportCardAction(int act, int types, String cardid, int sn, int result){
        BaseTracer tracer  = new BaseTracerImpl("kewl_flowcard");
        tracer.a("card_type", 2);
        BaseTracer liveTracer = tracer.b("userid2", AccountManager.getInstance().getUserId()).b("identity",AccountManager.getInstance().getCurrentAccount().identity)
                .b("liveid2","0" );
        liveTracer.a("act", act);
        liveTracer.a("source", 2);
        liveTracer.a("types", types);
        BaseTracer cardTracer = liveTracer.b("cardid", cardid);
        cardTracer.a("sn", sn);
        cardTracer.a("appointment", 0);
        cardTracer.a("result", result);
        cardTracer.report();
    }

    /**
     * 1 gives 21, 2 gives 22, and any other value gives 0.
     */
    public static int getCardTypeCode(int cardType){
        switch (cardType){
            case 1:return 21;
            case 2:return 22;
            default:return 0;
        }
    }



}
