/*
 * Builds and sends analytics events for family (group) actions: creation, settings, member
 * actions, clicks and chat. Each static method creates a tracer for one event name and adds a
 * family id, the acting user's id and the caller's integer codes. It then calls report() as its
 * last step. Each call reads the user id at the moment of the call, so events sent after an
 * account switch carry the new user.
 */
package com.cmcm.report;

import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.base.DualTracerImpl;
import com.cmcm.user.account.AccountManager;

public class GroupReport {

    /**
     * Sends the creation event with create_source fixed at 1 and badge_value, result and
     * fail_reason fixed at 0, so only the ids, title, description and updateImAct vary between
     * calls.
     */
    public static void reportFamilyCreate(String familyId, String badgeId, String name, String desc, int updateImAct) {
        BaseTracer tracer = DualTracerImpl
                .create("kewl_fam_create");
        tracer.put("create_source", 1);
        // The putString chain's result is assigned back to tracer so the later put calls and
        // report() act on whatever object the chain returned.
        tracer = tracer.putString("famid", familyId)
                .putString("userid2", AccountManager.getInstance().getCurrentAccount().userId)
                .putString("badgeid", badgeId);
        tracer.put("badge_value", 0);
        tracer = tracer.putString("title", name)
                .putString("describtion", desc);
        tracer.put("result", 0);
        tracer.put("fail_reason", 0);
        tracer.put("update_im_act", updateImAct);
        tracer.report();
    }

    /**
     * Records one settings interaction; the four integer codes are passed through as given, so
     * their meaning is set by the callers.
     */
    public static  void reportFamilySet(String familyId, int role, int clicktype, int action, int set_status){
        BaseTracer tracer = DualTracerImpl.create("kewl_fam_set")
                .putString("famid", familyId)
                .putString("userid2",AccountManager.getInstance().getCurrentAccount().userId);
        tracer.put("role", role);
        tracer.put("clicktype",clicktype);
        tracer.put("action",action);
        tracer.put("set_status",set_status);
        tracer.report();
    }

    /**
     * The current user is stored as d_userid2 and the target member as r_userid2, which separates
     * who acted from who was acted on.
     */
    public static void reportFamilyMember(String familyid, String receiverid, int receiver_role,
                                          int clicktype,int act) {
        BaseTracer tracer = DualTracerImpl
                .create("kewl_fam_member")
                .putString("famid", familyid)
                .putString("d_userid2", AccountManager.getInstance().getCurrentAccount().userId)
                .putString("r_userid2", receiverid);
        tracer.put("role", receiver_role);
        tracer.put("clicktype", clicktype);
        tracer.put("act", act);
        tracer.report();
    }

    public static void reportFamilyClick(String familyid,int level,int clicktype,int act){
        // Unlike the set and member events, this event reads the user id through getUserId()
        // rather than getCurrentAccount().userId.
        BaseTracer tracer = DualTracerImpl
                .create("kewl_fam_click")
                .putString("famid", familyid)
                .putString("userid2",AccountManager.getInstance().getUserId());
        tracer.put("level",level);
        tracer.put("click_type",clicktype);
        tracer.put("act",act);
        tracer.report();
    }


    /**
     * Chat events carry two counters as box_delta and pocket_delta next to the sender, receiver
     * and action codes.
     */
    public static void reportFamilyChat(String familyid,String receiverid,int role,int clicktype,int act,int boxdelta,int packetdelta){
        BaseTracer tracer = DualTracerImpl
                .create("kewl_fam_chat")
                .putString("famid", familyid)
                .putString("d_userid2",AccountManager.getInstance().getUserId())
                .putString("r_userid2",receiverid);
        tracer.put("role",role);
        tracer.put("clicktype",clicktype);
        tracer.put("act",act);
        tracer.put("box_delta",boxdelta);
        tracer.put("pocket_delta",packetdelta);
        tracer.report();
    }


}
