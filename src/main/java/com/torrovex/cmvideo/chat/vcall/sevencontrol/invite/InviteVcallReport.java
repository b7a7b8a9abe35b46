/*
 * Sends analytics events for the video-call invite flow; every public method ends in reportInvite,
 * which writes its ten arguments into one "kewl_mliveroom_invite" tracer event and reports it. The
 * helpers fill in the logged-in user id and most of the fields: pagetype is 6 for the message
 * event, 8 for an entry and 9 for a sent invite, while reportVideoInvite takes it from its caller.
 */
package com.torrovex.cmvideo.chat.vcall.sevencontrol.invite;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;

public class InviteVcallReport {

    /**
     * Fields are matched by position: userType goes to kid, userTypeId to level, isRecent to
     * action and isDefault to letters_type.
     */
    public static void reportInvite(String uid,String vid,String fid,int userType,int userTypeId,int persons1,int persons2,int pagetype,int isRecent,int isDefault){
        BaseTracer tracer = new BaseTracerImpl("kewl_mliveroom_invite")
                .putString("s_userid", uid)
                .putString("liveid2", vid)
                .putString("f_userid", fid);
        tracer.put("kid", userType);
        tracer.put("level",userTypeId);
        tracer.put("persons1",persons1);
        tracer.put("persons2",persons2);
        tracer.put("pagetype", pagetype);
        tracer.put("action", isRecent);
        tracer.put("letters_type", isDefault);
        tracer.report();
    }

    // 点击邀请
    public static void reportVideoInvite(VideoDataInfo vdi , int pagetype, int action){
        if (vdi == null) {
            return;
        }
        int kind = 0;
        int userTypeId = 0; // 1:主播 2:非主播
        // When the video's owner is the logged-in user the event gets kid 1 and the anchor level
        // as level, otherwise kid 2 and the account createTime cast to int; vdi.userId must not be
        // null.
        if (vdi.userId.equals(AccountManager.getInstance().getUserId())) {
            userTypeId = 1;
            kind = AccountManager.getInstance().getCurrentAccount().anchorLevel;
        } else {
            userTypeId = 2;
            kind = (int)AccountManager.getInstance().getCurrentAccount().createTime;
        }
        InviteVcallReport.reportInvite(AccountManager.getInstance().getUserId(), vdi.vid, "", userTypeId, kind, 0, 0, pagetype, action, 0);
    }

    // 发送邀请
    public static void reportVideoInviteMessage(VideoDataInfo vdi , int selectFansSize, int s2Size, int action, String msg) {
        if (vdi == null) {
            return;
        }
        int kind = 0;
        int userTypeId = 0; // 1:主播 2:非主播
        if (vdi.userId.equals(AccountManager.getInstance().getUserId())) {
            userTypeId = 1;
            kind = AccountManager.getInstance().getCurrentAccount().anchorLevel;
        } else {
            userTypeId = 2;
            kind = (int)AccountManager.getInstance().getCurrentAccount().createTime;
        }
        // msg must not be null; text equal to the default invite string gives 1, anything else, ""
        // included, gives 2.
        int leterstype = msg.equals(ApplicationDelegate.getContext().getString(R.string.text_default_content)) ? 1 : 2;
        InviteVcallReport.reportInvite(AccountManager.getInstance().getUserId(), vdi.vid, "", userTypeId, kind, selectFansSize, s2Size, 6, action, leterstype);

    }

    public static void reportInviteEntry(String uid, String vid, int questId){
        // questId is reported in letters_type and the current user in f_userid, with action fixed
        // at 1.
        reportInvite(uid, vid, AccountManager.getInstance().getUserId(), 0, 0, 0, 0, 8, 1, questId);
    }

    public static void reportInviteSent(String vid, int isAuto) {
        // s_userid is left empty and isAuto is reported in action.
        reportInvite("", vid, AccountManager.getInstance().getUserId(), 0, 0, 0, 0,9, isAuto, 0);
    }

}
