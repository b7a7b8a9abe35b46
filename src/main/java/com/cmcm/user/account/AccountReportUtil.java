/*
 * Builds analytics events and sends them through tracer objects, one static helper per event,
 * filling named fields from the arguments and fixed constants. The follow helpers create a
 * DualTracerImpl with only the secondary channel enabled. The broadcast and stream helpers use
 * DualTracerImpl.create. reportLoginLevel registers super properties through SensorsTracerImpl
 * instead of reporting an event. mapUserType only converts codes and sends nothing. The class
 * keeps no state, so the helpers can be called in any order.
 */
package com.cmcm.user.account;

import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.base.DualTracerImpl;
import com.cm.kinfoc.base.SensorsTracerImpl;

public class AccountReportUtil {
    public static void reportFollowWithSource(int kid, int from, String followFrom,
                                              String followieId) {
        // Sends the same kewl_follow_all event as reportFollowWithSn, with sn fixed at -1 to mark
        // that no sn state was supplied.
        reportFollowWithSn(kid, from, followFrom, followieId, -1);
    }

    public static void reportFollowWithSn(final int kid, final int source, final String fUserId, final String userid2, final int snState) {
        // Only the secondary channel is enabled, so the event goes out on that channel alone.
        BaseTracer tracer = new DualTracerImpl("kewl_follow_all").setPrimaryEnabled(false).setSecondaryEnabled(true);
        tracer.put("kid", kid);
        tracer.put("source", source);
        // The result of the putString chain is stored back in tracer so the later puts and report
        // act on the tracer the chain returned.
        tracer = tracer.putString("f_userid", fUserId).putString("userid2", userid2);
        tracer.put("sn", snState);
        // On this path officialid is always the string "0". reportFollowFromSource passes a caller
        // value here instead.
        tracer.putString("officialid", "0").report();
    }

    public static void reportFollowFromSource(int source, String fromPosition, String officialId) {
        BaseTracer tracer = new DualTracerImpl("kewl_follow_all").setPrimaryEnabled(false).setSecondaryEnabled(true);
        // kid is fixed at 2, and userid2 is the id of the account held by AccountManager, not a
        // caller argument.
        tracer.put("kid", 2);
        tracer.put("source", source);
        tracer = tracer.putString("f_userid", fromPosition).putString("userid2", AccountManager.getInstance().getUserId());
        tracer.put("sn", -1);
        tracer.putString("officialid", officialId).report();
    }

    public static void reportLoginLevel(AccountInfo accountInfo) {
        if (accountInfo == null) {
            return;
        }
        // Any login type not listed in the switch keeps 99.
        byte islogin = 99;
        // For example, type 102 gives islogin 3, 103 gives 2, and 107 is not listed so it stays
        // 99.
        switch (accountInfo.loginType.type) {
            case 101:
                islogin = 1;
                break;
            case 102:
                islogin = 3;
                break;
            case 103:
                islogin = 2;
                break;
            case 104:
                islogin = 6;
                break;
            case 105:
                islogin = 5;
                break;
            case 108:
                islogin = 9;
                break;
            case 110:
                islogin = 11;
                break;
        }
        // The values are registered as super properties rather than reported as an event.
        // createTime is sent under ulevel, and isVerified is narrowed to a byte.
        new SensorsTracerImpl("super").addLong("ulevel", accountInfo.createTime).addInt("blevel", accountInfo.anchorLevel).addByte("bverify", (byte) accountInfo.isVerified).addByte("islogin", (byte) islogin).registerSuperProperties2();
    }

    public static void reportBroadcastStart(short act, byte entr, byte isVidVerify, String vidTag, byte needPayAnchor, int needPayGold, String title) {
        // The byte arguments are widened to short before they are put. needpaygold goes through
        // put because it is an int.
        BaseTracer tracer = DualTracerImpl.create("lm_broadcast_start").putShort("act", act).putShort("entr", (short) entr).putShort("vtype", (short) isVidVerify).putString("vid", vidTag).putShort("needpay", (short) needPayAnchor);
        tracer.put("needpaygold", needPayGold);
        tracer.putString("title", title).report();
    }

    public static void reportStream(int page, String labelId, String labelName, short act, byte showtype, short labeid, String labelname, byte livetype, byte vidtag) {
        BaseTracer tracer = DualTracerImpl.create("lm_stream");
        tracer.put("page", page);
        // The keys do not follow the parameter names. labelId is sent as vid, labelName as b_uid,
        // act as sn, and vidtag as act. The vidtag key itself is always an empty string.
        tracer.putString("vid", labelId).putString("b_uid", labelName).putShort("sn", act).putShort("showtype", (short) showtype).putShort("labelid", labeid).putString("labelname", labelname).putShort("livetype", (short) livetype).putShort("act", (short) vidtag).putString("vidtag", "").report();
    }

    public static void reportBroadcastPush(final int vtype, final String vid, final int vidResult, final long createToSurfaceCreated, final long createToNetStart, final long createToNetEnd, final long createToClick, final long createToRecord, final long createToPush, final long createTime, final long pushCompleteTime) {
        BaseTracer tracer = DualTracerImpl.create("lm_broadcast_push");
        tracer.put("vtype", vtype);
        tracer = tracer.putString("vid", vid);
        tracer.put("vid_result", vidResult);
        // Each timing is sent unchanged as a long under its own key, ending with create_time and
        // pushcompletetime.
        tracer.putLong("create_to_surface_created", createToSurfaceCreated).putLong("create_to_net_start", createToNetStart).putLong("create_to_net_end", createToNetEnd).putLong("create_to_click", createToClick).putLong("create_to_record", createToRecord).putLong("create_to_push", createToPush).putLong("create_time", createTime).putLong("pushcompletetime", pushCompleteTime).report();
    }

    public static void reportBroadcastEnd(short act, byte vAuth,
                                          String vTag,
                                          byte needPayAnchor,
                                          int limitMoney,
                                          String title,
                                          long time,
                                          int cntFans,
                                          long cntNum,
                                          int shareType,
                                          long cntLength,
                                          long totalLength,
                                          boolean isBirthday) {
        BaseTracer tracer = DualTracerImpl.create("lm_broadcast_end").putShort("act", act).putShort("vtype", (short) vAuth).putString("vid", vTag).putShort("needpay", (short) needPayAnchor);
        tracer.put("needpaygold", limitMoney);
        tracer = tracer.putString("title", title).putLong("vtimes", time);
        tracer.put("fansadd", cntFans);
        tracer = tracer.putLong("diamonds", cntNum);
        tracer.put("share", shareType);
        // isBirthday is encoded as 1 for true and 2 for false, never 0.
        tracer.putLong("length", cntLength).putLong("lengthall", totalLength).putShort("is_birthday", isBirthday ? (short) 1 : (short) 2).report();
    }

    /**
     * Any loginType not listed returns 0, the same as case 4. Cases 1 and 6 both return 1.
     */
    public static byte mapUserType(int loginType, int adminType, boolean isVeriFied) {
        byte ret = 0;
        switch (loginType) {
            case 10:
                ret = 10;
                break;
            case 1:
                ret = 1;
                break;
            // The result depends on the flags. Verified gives 4. Unverified with adminType 2 gives
            // 2. Unverified with any other adminType, for example 5, gives 3.
            case 2:
                if (!isVeriFied) {
                    byte b;
                    if (adminType == 2) {
                        b = (byte) 2;
                    } else {
                        b = (byte) 3;
                    }
                    ret = b;
                    break;
                }
                ret = 4;
                break;
            case 4:
                ret = 0;
                break;
            case 5:
                ret = 6;
                break;
            case 6:
                ret = 1;
                break;
        }
        return ret;
    }
}
