package com.cmcm.report;

import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.base.DualTracerImpl;
import com.cmcm.user.account.AccountManager;

public class GroupReport {

    public static void reportFamilyCreate(String familyId, String badgeId, String name, String desc, int updateImAct) {
        BaseTracer tracer = DualTracerImpl
                .create("kewl_fam_create");
        tracer.putInt("create_source", 1);
        // The tracer is reassigned from the chained putString calls; the putInt calls are not
        // chained, so their return value is ignored.
        tracer = tracer.putString("famid", familyId)
                .putString("userid2", AccountManager.getInstance().getCurrentAccount().userId)
                .putString("badgeid", badgeId);
        // Badge value, result and fail reason are always sent as 0, so this event always records a
        // creation with no failure.
        tracer.putInt("badge_value", 0);
        tracer = tracer.putString("title", name)
                .putString("describtion", desc);
        tracer.putInt("result", 0);
        tracer.putInt("fail_reason", 0);
        tracer.putInt("update_im_act", updateImAct);
        tracer.report();
    }

    public static  void reportFamilySet(String familyId, int role, int clicktype, int action, int set_status){
        // The current account's userId is read here, so a missing account fails before anything is
        // reported.
        BaseTracer tracer = DualTracerImpl.create("kewl_fam_set")
                .putString("famid", familyId)
                .putString("userid2",AccountManager.getInstance().getCurrentAccount().userId);
        tracer.putInt("role", role);
        tracer.putInt("clicktype",clicktype);
        tracer.putInt("action",action);
        tracer.putInt("set_status",set_status);
        tracer.report();
    }

    public static void reportFamilyMember(String familyid, String receiverid, int receiver_role,
                                          int clicktype,int act) {
        BaseTracer tracer = DualTracerImpl
                .create("kewl_fam_member")
                .putString("famid", familyid)
                .putString("d_userid2", AccountManager.getInstance().getCurrentAccount().userId)
                .putString("r_userid2", receiverid);
        tracer.putInt("role", receiver_role);
        tracer.putInt("clicktype", clicktype);
        tracer.putInt("act", act);
        tracer.report();
    }

    public static void reportFamilyClick(String familyid,int level,int clicktype,int act){
        BaseTracer tracer = DualTracerImpl
                .create("kewl_fam_click")
                .putString("famid", familyid)
                .putString("userid2",AccountManager.getInstance().getUserId());
        tracer.putInt("level",level);
        tracer.putInt("click_type",clicktype);
        tracer.putInt("act",act);
        tracer.report();
    }


    public static void reportFamilyChat(String familyid,String receiverid,int role,int clicktype,int act,int boxdelta,int packetdelta){
        BaseTracer tracer = DualTracerImpl
                .create("kewl_fam_chat")
                .putString("famid", familyid)
                .putString("d_userid2",AccountManager.getInstance().getUserId())
                .putString("r_userid2",receiverid);
        tracer.putInt("role",role);
        tracer.putInt("clicktype",clicktype);
        tracer.putInt("act",act);
        tracer.putInt("box_delta",boxdelta);
        // The packet delta goes out under the key "pocket_delta"; the key must stay exactly as
        // written for the receiving side.
        tracer.putInt("pocket_delta",packetdelta);
        tracer.report();
    }









}
