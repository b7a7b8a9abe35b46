/*
 * Keeps the host side of one PK game: the game info, a two-slot user array, and a
 * PkGameVcallQavControl that links the host's stream with the opponent's. The array holds self at
 * index 0 and the opponent at index 1. updatePkState records the new state, reports matching and
 * calls prepareSdk. Once the vcall control reports a mixed stream, the ready message is sent,
 * guarded by requestSent. endPk notifies the server when asked, resets users and info, shuts the
 * vcall down and restores stream settings; applyEndMessage copies final results into the users.
 */
package com.cmcm.game.pkgame;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.util.LiveConfig;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.game.pkgame.data.PKGameInfoData;
import com.cmcm.game.pkgame.data.PKGameUserData;
import com.cmcm.game.pkgame.message.PKGameEndMsgContent;
import com.cmcm.game.pkgame.net.PKGameEndGameMessage;
import com.cmcm.game.pkgame.net.PKGameGetReadyMessage;
import com.cmcm.user.account.AccountManager;
import com.ralviria.recordlib.service.core.KsyRecordClient;
import com.ralviria.recordlib.service.util.KewlLiveLogger;

import java.util.concurrent.atomic.AtomicBoolean;

/*
 * 房间上的游戏事务
 */
public class PKHostGameControl {
    //	------------------callback---------------------
    public interface IPKGameCallBack {
        /**
         * Called by applyEndMessage with the info once its retryTime has been set.
         */
        public void onPkInfoUpdated(PKGameInfoData newData);

        public void onPkError(int errorCode, String errorMsg);

        public void onPkReady();

        public void onPkEnd();

        public void onPkUserUpdated(PKGameUserData userData);

        public void onPkUserInfoUpdated(PKGameInfoData infoData, PKGameUserData userData);

        /**
         * updatePkState and endPk return without doing anything while this returns null.
         */
        public VideoDataInfo getLiveInfo();

        public ImageView getImageView();

        /**
         * getViewerCount and getDiamondCount feed the uv and diamond fields of the match reports.
         */
        public int getViewerCount();

        public int getDiamondCount();
    }

    //	------------------final mValues ----------------
    private final int userCount = 2;
    /**
     * Slot positions in pkUsers; getPkUser, setUserScores, applyEndMessage and endPk address users
     * only through these two indexes.
     */
    private final int selfIndex = 0;
    private final int opponentIndex = 1;

    //	-------------------variables--------------------
    public IPKGameCallBack callBack;
    public KsyRecordClient recordClient;

    /**
     * This class never fills a slot. It reads slots, updates fields of entries that are present,
     * and endPk replaces the whole array with an empty one, so either slot may be null.
     */
    public PKGameUserData[] pkUsers = new PKGameUserData[userCount];
    public PKGameInfoData pkInfo = null;
    private String roomId;
    /**
     * Guards the ready message. This class only ever sets it, so after the first send, later
     * onVcallReady calls return early.
     */
    public AtomicBoolean requestSent = new AtomicBoolean(false);
    public PkGameVcallQavControl vcallControl = null;

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    // 统计相关
    public long startTime = SystemClock.elapsedRealtime();
    /**
     * Time of the latest updatePkState call; the next call measures match time from it.
     */
    public long lastActionTime = SystemClock.elapsedRealtime();

    public PKHostGameControl(IPKGameCallBack callBack, String roomId, final KsyRecordClient recordClient) {
        this.callBack = callBack;
        this.recordClient = recordClient;
        this.roomId = roomId;

        vcallControl = new PkGameVcallQavControl(recordClient, //KSY sDK
                new PkGameVcallQavControl.VcallQavCallBack() {
                    @Override
                    public void onVcallReady() {
                        //信令交互流程

                        if (requestSent.get()) {
                            return;
                        }

                        if (PKHostGameControl.this.callBack == null) {
                            return;
                        }

                        // No ready message is sent without game info, because the request carries
                        // its gameId and the info itself.
                        if (pkInfo == null) {
                            return;
                        }

                        // Marked before sending, so a repeated ready callback cannot send a second
                        // request.
                        requestSent.compareAndSet(false, true);

                        // The request carries the room id, the game id, the full info and the
                        // opponent slot, which may be null. The result callback ignores the
                        // response.
                        PKGameGetReadyMessage msg = new PKGameGetReadyMessage(PKHostGameControl.this.roomId, pkInfo.gameId, pkInfo,
                                pkUsers[opponentIndex], new AsyncActionCallback() {
                            @Override
                            public void onResult(int errCode, Object extra) {

                            }
                        });

                        HttpManager.getInstance();
                        HttpManager.send(msg);
                    }

                    @Override
                    public void onVcallError(final int errCode, final String errMsg) {
                        if (PKHostGameControl.this.callBack != null) {
                            // Vcall errors reach the callback unchanged; this class does not end
                            // the PK on an error by itself.
                            PKHostGameControl.this.callBack.onPkError(errCode, errMsg);
                        }
                    }
                });
    }

    public boolean isInPk() {
        // Status 2 or 4 counts as in PK; endPk reports these same two statuses with end state 1.
        return (pkInfo != null && (pkInfo.status == 2 || pkInfo.status == 4));
    }

    public void updatePkState(int pkState, PKGameInfoData data) {
        if (callBack == null) {
            return;
        }

        if (callBack.getLiveInfo() == null) {
            return;
        }

        // The previous action time is kept before it is overwritten, so the match time below spans
        // from that action to now.
        long matchStartTime = lastActionTime;
        lastActionTime = SystemClock.elapsedRealtime();

        if (pkState == 1) {
            // The first report marks matching as 0, with zero time and empty pk and opponent ids.
            PKGameReportControl.reportPkMatch(0, 1, callBack.getLiveInfo().vid,
                    "", callBack.getViewerCount(), callBack.getDiamondCount(), 0, "");
            if (callBack != null) {
                callBack.onPkReady();
            }

            // data is used as is and must be non-null. Its status is overwritten to 3 and it is
            // enabled.
            pkInfo = data;
            pkInfo.status = 3;
            pkInfo.enabled = true;

            // Match type comes from enabled, which was just set to true, so it is 1 here. For
            // example, a previous action at 10,000 ms and a current time of 25,900 ms give 15
            // seconds, because integer division drops the remainder.
            if (callBack != null && callBack.getLiveInfo() != null) {
                // Match time runs from the previous action up to now.
                PKGameReportControl.reportPkMatch(1, pkInfo.enabled ? 1 : 2, callBack.getLiveInfo().vid,
                        "", callBack.getViewerCount(), callBack.getDiamondCount(),
                        (int) ((SystemClock.elapsedRealtime() - matchStartTime) / 1000L), "");
            }

        } else {
            // Any other pkState ignores data and starts over with fresh, disabled info at status
            // 1.
            pkInfo = new PKGameInfoData();
            pkInfo.enabled = false;
            pkInfo.status = 1;
        }
        // Both branches end here, so the room type is saved and the SDK type switched on every
        // state update.
        vcallControl.prepareSdk();
    }

    public void endPk(boolean clearInfo) {

        if (callBack == null) {
            return;
        }

        if (callBack.getLiveInfo() == null) {
            return;
        }

        int endState = 0;
        String pkId = "";

        // Status 2 or 4 gives end state 1, and status 1 or 3 gives 0. Null info gives -1000. Any
        // other status keeps 0 with an empty pk id.
        if (pkInfo != null && (pkInfo.status == 2 || pkInfo.status == 4)) {
            endState = 1;
            pkId = pkInfo.gameId;
        } else if (pkInfo != null && (pkInfo.status == 1 || pkInfo.status == 3)) {
            endState = 0;
            pkId = pkInfo.gameId;
        } else if (pkInfo == null) {
            endState = -1000;
        }

        // The server is told only when game info existed and clearInfo is true, and its reply is
        // ignored. The local cleanup below runs either way.
        if (endState > -1000 && clearInfo) {

            //发送结束消息
            PKGameEndGameMessage msg = new PKGameEndGameMessage(
                    callBack.getLiveInfo().vid,
                    pkId,
                    endState,
                    new AsyncActionCallback() {
                        @Override
                        public void onResult(int errCode, Object obj) {
                        }
                    });

            HttpManager.getInstance();
            HttpManager.send(msg);
        }

        // The opponent uid is taken before the user array is reset, because shutdownVcall needs
        // it; with no opponent an empty string is passed.
        PKGameUserData u = null;
        if (pkUsers != null && pkUsers.length > opponentIndex) {
            if (pkUsers[opponentIndex] != null) {
                u = pkUsers[opponentIndex];
            }

        }

        pkUsers = new PKGameUserData[userCount];
        pkInfo = null;

        if (vcallControl != null) {
            vcallControl.shutdownVcall(u == null ? "" : u.uid);
        }

        // This runs after shutdownVcall, so the beam type ends at 0 rather than the room type that
        // shutdownVcall restored.
        applyLiveConfig(0);
        recordClient.setBeamType(0);

        // Passing null drops every pending callback and message on the main handler.
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Loads the push config for sdkType and applies bitrate, role name, encoder parameters and
     * output resolution to the record client. Nothing changes when either the client or the config
     * is null.
     */
    public void applyLiveConfig(int sdkType) {

        LiveConfig.getInstance();
        LiveConfig.LivePushConfigData conf = LiveConfig.getLiveConfig(sdkType, true, false);
        if (recordClient != null) {
            if (conf == null) {
                return;
            }

            KewlLiveLogger.log("PKHostControl:  sdkType:  " + sdkType + "   config :  " + conf);

            recordClient.setMixBitrate(conf.mixBitrate, conf.getMixMinBitrate(), conf.getMixMaxBitrate());
            recordClient.setQAVRoleName(conf.roleName);
            // Input and output sizes both use the config's width and height, with a fixed 15 and
            // the config's GOP.
            recordClient.setEncodeParams(conf.width, conf.height,
                    conf.width, conf.height, conf.videoBitrate, 15, conf.gop);
            recordClient.changeOutputResolution(conf.width, conf.height);
        }
    }

    /**
     * Returns the self or the opponent slot; either may be null.
     */
    public PKGameUserData getPkUser(boolean forSelf) {
        if (forSelf) {
            return pkUsers[selfIndex];
        } else {
            return pkUsers[opponentIndex];
        }
    }

    /**
     * Scores go only to slots that hold a user, and an empty slot is skipped.
     */
    public void setUserScores(int self, int opponent) {
        if (pkUsers != null && pkUsers[opponentIndex] != null) {
            pkUsers[opponentIndex].score = opponent;
        }
        if (pkUsers != null && pkUsers[selfIndex] != null) {
            pkUsers[selfIndex].score = self;
        }
    }

    public void applyEndMessage(PKGameEndMsgContent content) {
        // Each entry whose uid matches the signed-in user, ignoring case, updates the self slot;
        // every other entry updates the opponent slot, so with several such entries the last one
        // wins. Null slots are skipped.
        for (int i = 0; i < content.getmPkListData().size(); i++) {

            if (AccountManager.getInstance().getUserId().equalsIgnoreCase(content.getmPkListData().get(i).uid)) {
                if (pkUsers[selfIndex] != null) {
                    pkUsers[selfIndex].win = content.getmPkListData().get(i).win;
                    pkUsers[selfIndex].score = content.getmPkListData().get(i).score;
                    pkUsers[selfIndex].totalScore = content.getmPkListData().get(i).totalScore;
                    pkUsers[selfIndex].purpleDiamonds = content.getmPkListData().get(i).purpleDiamonds;
                    pkUsers[selfIndex].diamonds = content.getmPkListData().get(i).diamonds;
                }
            } else {
                if (pkUsers[opponentIndex] != null) {
                    pkUsers[opponentIndex].win = content.getmPkListData().get(i).win;
                    pkUsers[opponentIndex].score = content.getmPkListData().get(i).score;
                    pkUsers[opponentIndex].totalScore = content.getmPkListData().get(i).totalScore;
                    pkUsers[opponentIndex].purpleDiamonds = content.getmPkListData().get(i).purpleDiamonds;
                    pkUsers[opponentIndex].diamonds = content.getmPkListData().get(i).diamonds;
                }
            }

        }
        // pkInfo and callBack are dereferenced without checks, so both must be set. The retry time
        // arrives in seconds, so 30 becomes 30000 ms.
        pkInfo.retryTime = content.getRetrytime() * 1000L;
        callBack.onPkInfoUpdated(pkInfo);
    }
}
