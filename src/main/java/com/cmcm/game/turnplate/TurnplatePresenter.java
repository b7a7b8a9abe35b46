/*
 * Static entry points for the turntable feature. Each request method wraps its arguments and the
 * caller's callback in a message object and hands it to the shared HttpManager, so results arrive
 * only through that callback. The URL helpers append the signed-in user's id as a query parameter
 * to a base address, and CommonConflict.isTestEnv picks a test or live host. The chosen plate type
 * is stored per account in ServiceConfigManager under a key built from the current user id, so
 * savePlateType and getPlateType see the same value only while the same account is signed in.
 */
package com.cmcm.game.turnplate;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.crash.ServiceConfigManager;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.game.turnplate.msg.FreePlateMessage;
import com.cmcm.game.turnplate.msg.GetPlateMessage;
import com.cmcm.game.turnplate.msg.MonopolyGetMessage;
import com.cmcm.game.turnplate.msg.PlayPlateMessage;
import com.cmcm.game.turnplate.msg.QueryShareImageMessage;
import com.cmcm.game.turnplate.msg.ReportTipsActionMessage;
import com.cmcm.http.check.HostDefine;
import com.cmcm.live.utils.CommonConflict;
import com.cmcm.user.account.AccountManager;

public class TurnplatePresenter {

    /**
     * Both base URLs are fixed once, when the class is first loaded, so a later change to the test
     * flag or to HostDefine's web host does not reach them. Each ends in '?', so the getters can
     * append the first parameter directly.
     */
    public static final String rankUrl = CommonConflict.isTestEnv ? "http://qa.webapp.example/app/turntable/rank.html?" : HostDefine.getWebHost() + "/app/turntable/rank.html?";
    public static final String recordUrl = CommonConflict.isTestEnv ? "http://qa.webapp.example/app/turntable/record.html?" : HostDefine.getWebHost() + "/app/turntable/record.html?";

    public static void getPlate(String liveId, String userId, AsyncActionCallback callback, String plateType) {
        GetPlateMessage msg = new GetPlateMessage(liveId, userId, "", callback);
        // The plate type rides along as the message tag here, whereas playPlate passes it to the
        // message constructor.
        msg.setTag(plateType);
        HttpManager.getInstance().send(msg);
    }

    public static void playPlate(String liveId, String hash, String turntableId, int count, AsyncActionCallback callback, String plateType) {
        PlayPlateMessage msg = new PlayPlateMessage(liveId, hash, turntableId, count, callback, plateType);
        HttpManager.getInstance().send(msg);
    }

    public static void freePlate(AsyncActionCallback callback) {
        FreePlateMessage msg = new FreePlateMessage(callback);
        HttpManager.getInstance().send(msg);
    }

    public static void reportTipsAction(String action, String entrance, AsyncActionCallback callback) {
        ReportTipsActionMessage msg = new ReportTipsActionMessage(action, entrance, callback);
        HttpManager.getInstance().send(msg);
    }

    public static String getRankUrl() {
        // Gives the rank base followed by tuid=<current user id>; the user id is read on every
        // call rather than cached.
        return new StringBuilder(rankUrl).append("tuid=" + AccountManager.getInstance().getUserId()).toString();
    }

    public static String getRecordUrl() {
        return new StringBuilder(recordUrl).append("tuid=" + AccountManager.getInstance().getUserId()).toString();
    }

    public static String getHowToPlayUrl() {
        // Unlike the rank and record URLs, this base is chosen on each call, and its live host is
        // a fixed address rather than HostDefine's web host.
        return new StringBuilder(CommonConflict.isTestEnv ? "http://qa.webapp.example/app/turntable/howToPlay.html?" : "http://www.webapp.example/app/turntable/howToPlay.html?").append("tuid=" + AccountManager.getInstance().getUserId()).toString();
    }

    public static void queryShareImage(String gifts, String turntableId, VideoDataInfo info, AsyncActionCallback callback) {
        QueryShareImageMessage msg = new QueryShareImageMessage(gifts, turntableId, info, callback);
        HttpManager.getInstance().send(msg);
    }

    public static void monopolyGet(String seatId, AsyncActionCallback callback) {
        MonopolyGetMessage msg = new MonopolyGetMessage(seatId, callback);
        HttpManager.getInstance().send(msg);
    }

    public static void savePlateType(int type) {
        // The key is 'plate_type' joined to the user id, e.g. user 123 stores under plate_type123,
        // so each account keeps its own choice.
        ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).saveInt("plate_type" + AccountManager.getInstance().getUserId(), type);
    }

    public static int getPlateType() {
        // Returns 0 when nothing has been saved for the current account.
        return ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).getInt("plate_type" + AccountManager.getInstance().getUserId(), 0);
    }

    public static String buildMonopolyUrl(VideoDataInfo videoInfo, String mSeatId, String seatId) {
        // With no video info there is nothing to build from, so callers get an empty string
        // instead of a partial URL.
        if (videoInfo == null)
            return "";
        StringBuilder sb = new StringBuilder("http://www.eventsite.example/activity/2018/monopoly/dist/index.html?");
        // Parameters are concatenated in the order shown; the first one follows the trailing '?'
        // with no '&', and userActive is always sent as 0.
        sb.append("uid=" + videoInfo.userId);
        sb.append("&liveID=" + videoInfo.vid);
        sb.append("&muid=" + AccountManager.getInstance().getUserId());
        sb.append("&aid=" + mSeatId);
        sb.append("&qid=" + seatId);
        sb.append("&country_code=" + AccountManager.getInstance().getCurrentAccount().countryCode);
        sb.append("&userActive=0");
        return sb.toString();
    }

    public static boolean isLuckyValue(int luckValue) {
        // Zero is never lucky, even though 0 % 100 is 0 and would otherwise pass the next check.
        if (luckValue == 0) {
            return false;
        }
        // A value is lucky when its last two digits are 00 or 90–99: 300 gives base 0 → true, 195
        // gives 95 → true, 150 gives 50 → false. A negative input keeps its sign under %, so -95
        // gives -95 and is false, while -100 gives 0 and is true.
        int base = (luckValue % 100);
        if (base == 0) {
            return true;
        }
        if (base >= 90) {
            return true;
        }
        return false;
    }
}
