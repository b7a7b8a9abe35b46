/*
 * Runs the audience side of a two-host PK match. updateGameInfo takes the room's position snapshot
 * and, the first time it sees a match, inflates an overlay into the given container, splits users
 * into the own host (uid equal to myUid) and the opponent, and starts the fight or punish
 * countdown. After that, the countdown ticks start strikes, positionRunnable polls scores, and
 * endGame tears the overlay down so the next snapshot builds it again. Non-screen matches (pkType
 * 2) and thanks notices reach the class through EventBus handlers. The static helpers take the
 * control as an argument so that listener classes can reach its dialog and gift state.
 */
package com.cmcm.game.pkgame.ui;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.device.DeviceUtils;
import com.cm.common.http.HttpManager;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.ToastUtils;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.game.pkgame.IPkController;
import com.cmcm.game.pkgame.PKGameUIControl;
import com.cmcm.game.pkgame.PkSupportUtils;
import com.cmcm.game.pkgame.data.PKGameInfoData;
import com.cmcm.game.pkgame.data.PKGamePositionData;
import com.cmcm.game.pkgame.data.PKGameUserData;
import com.cmcm.game.pkgame.data.PKStrikeInfoData;
import com.cmcm.game.pkgame.message.PKGameHostRankContent;
import com.cmcm.game.pkgame.message.PKGameThanksContent;
import com.cmcm.game.pkgame.message.PKMsgSendGiftContent;
import com.cmcm.game.pkgame.net.PKGameGetRankMessage;
import com.cmcm.game.pkgame_nonscreen.PKNonSrceenManager;
import com.cmcm.game.pkgame_nonscreen.PKNonscreenEndMsgContent;
import com.cmcm.game.pkgame_nonscreen.PKNonscreenRefreshMsgContent;
import com.cmcm.game.pkgame_nonscreen.PKNonscreenStartMsgContent;
import com.cmcm.live.utils.CommonConflict;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.util.MyCountDownTimer;
import com.cmcm.vcall.dimensutils.PkDimensUtils;
import com.cmcm.view.LowMemImageView;
import com.ixvatra.security.util.MemoryDialog;
import com.ralviria.recordlib.service.util.KewlLiveLogger;
import com.ralviria.recordlib.service.util.LogHelper;
import com.torrovex.cmvideo.chat.gift.SendGiftTargetInfo;
import com.torrovex.cmvideo.chat.msgcontent.SystemMsgContent;
import com.torrovex.cmvideo.chat.recycler.HeadIcon;
import com.torrovex.cmvideo.chat.util.LiveCommonReport;
import com.torrovex.cmvideo.chat.vcall.GetPositionMessage;

import de.greenrobot.event.EventBus;

import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.List;

/**
 * isReady reports gameStarted, so the controller counts as ready only between the first accepted
 * snapshot and endGame.
 */
public class PKAudienceControl implements IPkController {
    /**
     * Static and reassigned by every constructor, so all instances share one value; it is used as
     * the prefix of log lines.
     */
    public static String TAG = "PKAudienceControl";
    public Context context;
    public String vid;
    public String myUid;
    private String hostFace;
    private String hostNickname;
    public IPKGameCallBack callBack;
    private ViewGroup container;
    public PKGameUIControl uiControl;
    private MyCountDownTimer countDownTimer;
    /**
     * Set true when updateGameInfo first builds the overlay and false in endGame; it gates that
     * one-time setup, updateVisibility, strike checks in countdown ticks, and isReady.
     */
    public boolean gameStarted = false;
    /**
     * myMask and otherMask hold the last scores accepted for the own host and the opponent. The
     * score poll only applies a response whose scores are both at least these, and endGame resets
     * them to 0.
     */
    public long myMask;
    public long otherMask;
    /**
     * The current game id, copied from gameInfo.gameId on every screen snapshot and attached to
     * each gift target built by buildGiftTarget.
     */
    public String pkId = "";
    /**
     * myUser is the user whose uid matches myUid, ignoring case, and otherUser is any other user.
     * Both start as empty objects and are replaced when a match starts; endGame leaves them in
     * place, so onPkGameOver still gets the last opponent.
     */
    PKGameUserData myUser = new PKGameUserData();
    PKGameUserData otherUser = new PKGameUserData();
    public PKGameInfoData gameInfo = new PKGameInfoData();
    /**
     * Milliseconds for the next countdown, computed as pkTime or punishTime seconds times 1000 and
     * read by startCountDown.
     */
    public long countdownMillis = 0;
    /**
     * The last screen snapshot accepted by updateGameInfo. It stays null until the first one, and
     * scheduleStrikes, the countdown ticks and layoutUsers all read it.
     */
    private PKGamePositionData positionData;
    /**
     * "0" means no strike is active. startStrike stores the strike's ratio here, and
     * updateGameInfo, endGame and resetGameUi reset it.
     */
    public String strikeId = "";
    public SendGiftTargetInfo giftTarget;
    private PKGameThanksDialog thanksDialog;
    /**
     * Tag set on every HTTP message sent from here: the rank request and the position poll.
     */
    public String requestTag;
    /**
     * Main-looper handler. Position poll results are posted through it and it is handed to the UI
     * and thanks dialog; endGame clears every pending callback and message on it.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * At most one punish-gift dialog is kept. showFirstPunishGiftDialog creates one only while
     * this is null, and clearPunishDialog and endGame set it back to null.
     */
    MemoryDialog punishDialog = null;
    MemoryDialog.OpenH5BtnCallBack openH5Callback;
    /**
     * Assigned by outside code. While it is null, non-screen PK snapshots and start events do
     * nothing, and the end and refresh handlers also need it to be active.
     */
    public PKNonSrceenManager nonScreenManager;

    /**
     * Lets the dismiss and cancel listeners drop the punish dialog reference so that a later call
     * can show it again; it always returns null.
     */
    static MemoryDialog clearPunishDialog(PKAudienceControl control) {
        control.punishDialog = null;
        return null;
    }

    /**
     * Works out how far into the fight the snapshot is (positionData.pkTime minus gameInfo.pkTime)
     * and starts the first strike that covers that offset. For example, pkTime 300 and 240 give an
     * offset of 60. A strike with startTime 50 and duration 30 is then running, so it starts with
     * 50+30−60 = 20 seconds left. An offset equal to startTime starts the full duration, and an
     * offset outside every window starts nothing.
     */
    private void scheduleStrikes() {
        for (int i = 0; i < gameInfo.strikes.size(); i++) {
            PKStrikeInfoData pkStrikeData = gameInfo.strikes.get(i);
            if (positionData.pkTime - gameInfo.pkTime == pkStrikeData.startTime) {
                startStrike(pkStrikeData.duration, pkStrikeData.ratio, pkStrikeData.ratio);
                return;
            } else if (positionData.pkTime - gameInfo.pkTime > pkStrikeData.startTime
                    && positionData.pkTime - gameInfo.pkTime < pkStrikeData.startTime + pkStrikeData.duration) {
                new StringBuilder("startTime: :+  pkStrikeTime: ").append(((pkStrikeData.startTime + pkStrikeData.duration) - (positionData.pkTime - gameInfo.pkTime)));
                // Starts the strike for only the seconds still left in its window, with the ratio
                // passed as both the strike name and the strike id.
                startStrike(((pkStrikeData.startTime + pkStrikeData.duration) - (positionData.pkTime - gameInfo.pkTime)), pkStrikeData.ratio, pkStrikeData.ratio);
                return;
            }
        }
    }

    /**
     * Builds the gift recipient for the PK. true targets the opponent and false the own host, but
     * the sender uid is always myUser.uid. The game id and the PKGAME gift type tie the gift to
     * this match, and level, anchor level and diamonds are copied from the chosen user.
     */
    public final SendGiftTargetInfo buildGiftTarget(boolean sendToY) {
        SendGiftTargetInfo giftTarget;
        if (sendToY) {
            giftTarget = new SendGiftTargetInfo(otherUser.uid, otherUser.vid, otherUser.headUrl, otherUser.nickname, pkId, myUser.uid, CommonsSDK.GiftType.PKGAME);
            giftTarget.anchorLevel = otherUser.anchorLevel;
            giftTarget.diamonds = otherUser.diamonds;
            giftTarget.level = otherUser.level;
        } else {
            giftTarget = new SendGiftTargetInfo(myUser.uid, myUser.vid, myUser.headUrl, myUser.nickname, pkId, myUser.uid, CommonsSDK.GiftType.PKGAME);
            giftTarget.anchorLevel = myUser.anchorLevel;
            giftTarget.diamonds = myUser.diamonds;
            giftTarget.level = myUser.level;
        }


        return giftTarget;
    }

    /**
     * 更新排行榜
     */
    private PKGameHostRankContent hostRankContent = null;

    /**
     * Always stores the content, but pushes it to the UI only once uiControl exists;
     * updateGameInfo's setup replays the cached value.
     */
    public final void updateHostRank(PKGameHostRankContent content) {
        hostRankContent = content;
        if (uiControl != null) {
            uiControl.updateRank(content, myUid);
        }
    }

    /**
     * Callbacks into the hosting screen. When callBack is null, screen sizes fall back to
     * DimenUtils in updateGameInfo and layoutUsers, and to 0 in positionRunnable.
     */
    public static interface IPKGameCallBack {
        public void showHeadIcon(HeadIcon headIcon);

        public void sendMessage(MessageContent content);

        public void onPkStart();

        public void onPkEnd();

        public boolean isPortrait();

        public boolean handleTouch(MotionEvent motionEvent);

        public int getScreenHeight();

        public int getScreenWidth();

        /**其他主播加入、游戏开始*/
        public void showUsers(String yUid, String mUid, String yStreamId, String mStreamId);

        public void showPkInfo(String giftIcon, String giftName, String giftId, int giftCount, int giftPrice);

        /**其他主播结束、游戏退出*/
        public void onPkGameOver(String yUid, String yStreamId);

        public void setPkState(int state);

        public void showGiftPanel();

        public void onUnionBottomChanged(int y);
    }

    /**
     * Registers with the default EventBus at once, so the onEventMainThread handlers can fire
     * before any snapshot arrives; they only do something once nonScreenManager or a matching
     * thanks notice is present.
     */
    public PKAudienceControl(Context context, String vid, String myUid, String hostHead, String hostNickName, IPKGameCallBack callBack, ViewGroup container, MemoryDialog.OpenH5BtnCallBack openH5BtnCallBack, String tag) {
        this.context = context;
        this.hostFace = hostHead;
        this.hostNickname = hostNickName;
        this.container = container;
        this.vid = vid;
        this.myUid = myUid;
        this.callBack = callBack;
        this.openH5Callback = openH5BtnCallBack;
        this.requestTag = tag;
        TAG = "PKAudienceControl";
        EventBus.getDefault().register(this);
    }

    /**
     * Snapshots are dropped while paused or when they carry no gameInfo. The first screen snapshot
     * after start or endGame builds the overlay and starts timers; later ones only replace the
     * stored snapshot and game id, and expand asks the server for the rank either way.
     */
    public final void updateGameInfo(PKGamePositionData gameInfo, boolean expand) {
        if (paused || gameInfo == null || gameInfo.gameInfo == null) {
            return;
        }
        // pkType 2 is the non-screen match. It goes to nonScreenManager and returns before
        // positionData, gameInfo or pkId are touched, so screen state stays as it was.
        if (gameInfo.gameInfo.pkType == 2) {
           if (nonScreenManager != null && gameInfo!=null && gameInfo.gameInfo!=null && gameInfo.gameInfo.pkType == 2 && gameInfo.gameInfo.pkType == 2) {
                startNonScreenPk(gameInfo.users, gameInfo.gameInfo);
            }
            return;
        }
        // Stored before the gameStarted check, so later snapshots refresh positionData, gameInfo
        // and pkId even though the setup below runs once.
        positionData = gameInfo;
        this.gameInfo = this.positionData.gameInfo;
        pkId = this.gameInfo.gameId;
        List<PKGameUserData> userList = this.positionData.users;
        // One-time setup: state flags, the user split, the inflated layout and the timers.
        if (!this.gameStarted) {//如果游戏还没有开始 初始化
            KewlLiveLogger.log(TAG + "Audience: gameStart");
            strikeId = "0";
            gameStarted = true;
            pkRunning = true;
            // Any uid other than myUid becomes otherUser, so with more than two users the last
            // non-matching one wins. Each side's score seeds its mask, which the score poll then
            // compares against.
            for (int i = 0; i < userList.size(); i++) {
                if (userList.get(i).uid.equalsIgnoreCase(myUid)) {
                    myUser = userList.get(i);
                    if (myUser != null) {
                        myMask = myUser.score;
                    }
                } else {
                    otherUser = userList.get(i);
                    if (otherUser != null) {
                        otherMask = otherUser.score;
                    }
                }
            }
            KewlLiveLogger.log(TAG + "yUser: " + otherUser.streamId + "uid  :  " + otherUser.uid);

            // The context must be an Activity here or the cast fails. The inflated layout is added
            // to the container and removed again by endGame.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            RelativeLayout uplive = (RelativeLayout) inflater.inflate(R.layout.vcall_pk_uplive_layout, null);
            container.addView(uplive);
            uplive.findViewById(R.id.fullScreenTouchView).setOnTouchListener(new PKAudienceControlFullScreenTouchListener(this));

            // uiControl is created only here. Every method that checks uiControl for null
            // therefore does nothing until the first screen snapshot.
            uiControl = new PKGameUIControl(false, uplive, context, mainHandler, new PKAudienceControlHeaderClickListener(this));

            uiControl.bindViews();
            if (PkSupportUtils.isSupportPlan()) {
                uiControl.showFollow(otherUser.uid, otherUser.headUrl);
            }

            // The screen size comes from the callback when one is set. Otherwise the device size
            // is used, minus the navigation bar height when the device has one.
            int screenWidth = 0;
            int screenHeight = 0;
            if (callBack != null) {
                screenWidth = callBack.getScreenWidth();
                screenHeight = callBack.getScreenHeight();
            } else {
                screenWidth = DimenUtils.getScreenWidth();
                screenHeight = DimenUtils.getScreenHeight();
                if (DeviceUtils.hasNavigationBar()) {
                    screenHeight -= DimenUtils.getNavigationBarHeight();
                }
            }
            // Without a callBack, the panels use the rect scaled from the stream, as in layoutUsers.
            uiControl.updateUsers(userList, myUid, this.gameInfo.pkTime > 0, screenWidth, screenHeight, callBack != null && callBack.isPortrait());

            // true and false choose which side's top-three list is updated: own host first,
            // opponent second.
            uiControl.updateTopUsers(myUser.topThreeList, true);
            uiControl.updateTopUsers(otherUser.topThreeList, false);

            container.setVisibility(View.VISIBLE);

            gameStarted = true;

            // A positive pkTime means the fight phase is running. For example, pkTime 180 gives a
            // 180000 ms countdown, and scheduleStrikes resumes a strike already in progress.
            if (this.gameInfo.pkTime > 0) {
                if (callBack != null) {
                    callBack.sendMessage(new PKMsgSendGiftContent(hostNickname));
                }
                countdownMillis = this.gameInfo.pkTime * 1000L;
                uiControl.showCutdownText(this.gameInfo.pkTitle);
                uiControl.setPlayType(ApplicationDelegate.getContext().getString(R.string.pk_live_pk_type));
                startCountDown(true);
                scheduleStrikes();

            } else {
                // Otherwise the match is in the punish phase. The strike display is cleared, the
                // countdown runs for punishTime seconds, and the winner is decided by score.
                resetGameUi();
                countdownMillis = this.gameInfo.punishTime * 1000L;
                uiControl.showCutdownText(this.gameInfo.punishText);
                startCountDown(false);
                boolean xWin = false;
                boolean yWin = false;

                // Equal scores leave both flags false, which counts as a draw. For example, 120
                // against 90 sets xWin, and 90 against 120 sets yWin.
                if (myUser.score != otherUser.score) {
                    if (myUser.score > otherUser.score) {
                        xWin = true;
                        yWin = false;
                    } else if (myUser.score < otherUser.score) {
                        xWin = false;
                        yWin = true;
                    }
                }
                uiControl.showResultIcons(xWin, yWin);
                uiControl.showResultAnimated(xWin, yWin, 0);
                uiControl.setPlayType(ApplicationDelegate.getContext().getString(R.string.pk_live_punish_type));

                // The punish-gift progress, from curScore toward maxScore, is shown only when the
                // opponent won, that is, when the own host lost.
                if (!xWin && yWin) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("max:   ").append(this.gameInfo.maxScore).append("     ");
                    uiControl.showGiftProgress(this.gameInfo.maxScore, this.gameInfo.curScore, this.gameInfo.punishGift);
                }
            }
            uiControl.rootView.addOnLayoutChangeListener(new PKAudienceControlHeaderLayoutListener(this));
            if (callBack != null) {
                // The opponent's uid and stream id come before the own host's, matching the
                // parameter order yUid, mUid.
                callBack.showUsers(otherUser.uid, myUser.uid, otherUser.streamId, myUser.streamId);
            }
            // Replays a rank that arrived before the overlay existed.
            if (hostRankContent != null) {
                updateHostRank(hostRankContent);
            }
        }
        // Runs on every accepted screen snapshot, not just the first, so each expand call sends a
        // fresh rank request tagged with requestTag.
        if (expand) {
            PKGameGetRankMessage rankMessage = new PKGameGetRankMessage(this.gameInfo.gameId, myUid, new PKAudienceControlRankResultCallback(this));
            rankMessage.setTag(requestTag);
            HttpManager.getInstance();
            HttpManager.send(rankMessage);
        }
    }

    //关闭倒计时定时器
    public final void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer.listener = null;
            countDownTimer = null;
        }
    }

    //布局可见性修改。如果游戏正在进行且为可见才Show，否则hide
    public final void updateVisibility(boolean isvisible) {
        if (this.container == null) {
            return;
        }
        if (!gameStarted) {
            return;
        }
        if (isvisible && this.pkRunning) {
            this.container.setVisibility(View.VISIBLE);
        } else {
            this.container.setVisibility(View.GONE);
        }

    }

    /**
     * Does nothing until uiControl exists. The duration is in seconds and is converted to
     * milliseconds for the UI timer, and the given strike id becomes the current strikeId.
     */
    private void startStrike(long duration, String strikeName, String strikeId) {
        if (uiControl != null) {
            this.strikeId = strikeId;
            LiveCommonReport.reportSingleClick(26, 0, vid, 0);
            uiControl.startStrikeTimer(duration * 1000L, strikeName);
        }
    }

    //倒计时开始
    public final void startCountDown(final boolean isFightStatus) {
        cancelTimer();
        this.countDownTimer = new MyCountDownTimer(countdownMillis, 1000);
        countDownTimer.listener = new MyCountDownTimer.CountDownLitener() {
            @Override
            public void onTick(long millisUntilFinished) {

                uiControl.updateCountDown(millisUntilFinished);
                // In the fight phase, each tick turns the remaining time into elapsed whole
                // seconds, pkTime minus millisUntilFinished/1000 with integer division. For
                // example, pkTime 300 with 250500 ms left gives 300−250 = 50, so a strike with
                // startTime 50 starts. Only the first match per tick is used.
                if (isFightStatus && gameStarted) {
                    for (int i = 0; i < gameInfo.strikes.size(); i++) {
                        PKStrikeInfoData pkStrikeData = gameInfo.strikes.get(i);
                        new StringBuilder("getStarttime :+   ").append(pkStrikeData.startTime).append("     millisUntilFinished: ").append(positionData.pkTime - (millisUntilFinished / 1000));
                        if (pkStrikeData.startTime == positionData.pkTime - (millisUntilFinished / 1000)) {
                            startStrike(pkStrikeData.duration, pkStrikeData.ratio, pkStrikeData.ratio);
                            break;
                        }
                    }

                }

            }

            @Override
            public void onFinish() {

            }
        };
        countDownTimer.start();
    }

    //游戏结束 逻辑控制
    public final void endGame() {
        KewlLiveLogger.log(TAG + "Audience:  gameEnd");
        if (uiControl != null) {
            uiControl.hideFollow();
            uiControl.reset();
        }
        if(topListDialog!=null)topListDialog.dismissDialog();
        strikeId = "0";
        hostRankContent = null;
        pkRunning = false;
        cancelTimer();
        gameStarted = false;
        container.removeAllViews();
        container.setVisibility(View.GONE);
        gameStarted = false;
        myMask = 0;
        otherMask = 0;
        // A null token removes every pending runnable and message on the handler, including score
        // results already posted by positionRunnable.
        mainHandler.removeCallbacksAndMessages(null);
        if (punishDialog != null) {
            punishDialog.dismiss();
            punishDialog = null;
        }
        if (callBack != null) {
            callBack.onPkGameOver(otherUser.uid, otherUser.streamId);
        }
    }

    //重置暴击状态
    public final void resetGameUi() {
        strikeId = "0";
        if (uiControl != null) {
            uiControl.hideStrike();
        }
    }

    /**
     * Builds a non-screen match from the start message. The own host comes from the constructor's
     * values and is first in the list; the opponent comes from the message. Only the id, time,
     * back URL and strike list are set on the game info.
     */
    public void onEventMainThread(PKNonscreenStartMsgContent content) {
        if (content == null) {
            return;
        }
        PKGameInfoData info = new PKGameInfoData();
        info.gameId = content.getPkid();
        info.pkTime = content.getPktime();
        info.pkTime = content.getPktime();
        info.backUrl = content.getBackUrl();
        info.strikes = content.getStrikeInfoList();
        ArrayList<PKGameUserData> list = new ArrayList<>();
        PKGameUserData myData = new PKGameUserData();
        PKGameUserData otherData = new PKGameUserData();
        list.add(myData);
        list.add(otherData);
        myData.vid = vid;
        myData.uid = myUid;
        myData.nickname = hostNickname;
        myData.headUrl = hostFace;
        otherData.vid = content.getVid();
        otherData.uid = content.getUid();
        otherData.nickname = content.getNickname();
        otherData.sex = content.getSex();
        otherData.headUrl = content.getFace();
        startNonScreenPk(list, info);
    }

    /**
     * Does nothing unless the manager, the info and the list are all present. After the manager
     * starts, the callback, if any, is sent a PKMsgSendGiftContent naming the host.
     */
    private void startNonScreenPk(List<PKGameUserData> list, PKGameInfoData info) {
        PKNonSrceenManager manager = this.nonScreenManager;
        if (manager != null && info != null && list != null) {
            manager.start(list, info);
            IPKGameCallBack gameCallBack = this.callBack;
            if (gameCallBack != null) {
                PKMsgSendGiftContent giftContent = new PKMsgSendGiftContent(hostNickname);
                new SystemMsgContent(ApplicationDelegate.getContext().getString(R.string.pk_nonsrceen_audience_start_marqueue, hostNickname),
                        null, null);
                gameCallBack.sendMessage(giftContent);
            }
        }
    }

    /**
     * Handled only while the manager is active. The user list is split by myUid, and if either
     * side is missing, neither the result message nor handleEnd runs.
     */
    public void onEventMainThread(PKNonscreenEndMsgContent content) {
        if (content != null) {
            PKNonSrceenManager manager = this.nonScreenManager;
            if (manager != null && manager.isActive()) {
                PKGameUserData myData = null;
                PKGameUserData otherData = null;
                for (int i = 0; i < content.getmPkUserList().size(); i++) {
                    if (TextUtils.equals(myUid, ((PKGameUserData) content.getmPkUserList().get(i)).uid)) {
                        myData = (PKGameUserData) content.getmPkUserList().get(i);
                    } else {
                        otherData = (PKGameUserData) content.getmPkUserList().get(i);
                    }
                }
                if (myData != null && otherData != null) {
                    // 2 平局，1 胜利，0 失败
                    int result;
                    // The result follows from the two winner flags. Equal flags, both true or both
                    // false, give a draw (2); own true and other false give a win (1); every other
                    // case is a loss (0).
                    if (myData.isWinner() == otherData.isWinner()) {
                        result = 2;
                    } else if (myData.isWinner() && !otherData.isWinner()) {
                        result = 1;
                    } else {
                        result = 0;
                    }
                    if (this.callBack != null) {
                        String message = ApplicationDelegate.getContext().getResources()
                                .getString(R.string.pkgame_live_toast_pk_audience_pkend_success);
                        if (result == 2) {
                            message = ApplicationDelegate.getContext().getResources()
                                    .getString(R.string.pkgame_live_toast_pk_audience_pkend_draw);
                        } else if (result == 1) {
                            // On a win, a streak of 1 uses the plain text, and a longer streak
                            // puts the count into the text. A non-empty supporter name picks the
                            // variants that include it.
                            String supporterName = myData.assistsName;
                            int streak = myData.winStreakCount;
                            if (TextUtils.isEmpty(supporterName)) {
                                message = streak == 1
                                        ? ApplicationDelegate.getContext()
                                        .getString(R.string.pkgame_live_pk_audience_pkend_success_normal_no)
                                        : ApplicationDelegate.getContext()
                                        .getString(R.string.pkgame_live_pk_audience_pkend_success_streak_no,
                                        String.valueOf(streak));
                            } else {
                                message = streak == 1
                                        ? ApplicationDelegate.getContext()
                                        .getString(R.string.pkgame_live_pk_audience_pkend_success_normal, supporterName)
                                        : ApplicationDelegate.getContext()
                                        .getString(R.string.pkgame_live_pk_audience_pkend_success_streak,
                                        String.valueOf(streak), supporterName);
                                new SystemMsgContent(ApplicationDelegate.getContext()
                                        .getString(R.string.pkgame_live_pk_host_marquee_support, supporterName), null, null);
                            }
                        } else if (result == 0) {
                            message = ApplicationDelegate.getContext().getResources()
                                    .getString(R.string.pkgame_live_toast_pk_audience_pkend_faild);
                        }
                        // The text is sent as a system chat message only when a callback is set,
                        // but handleEnd below runs either way.
                        this.callBack.sendMessage(new SystemMsgContent(message));
                    }
                    this.nonScreenManager.handleEnd(content);
                }
            }
        }
    }

    /**
     * Refresh messages reach the manager only while it reports itself active.
     */
    public void onEventMainThread(PKNonscreenRefreshMsgContent content) {
        if (content != null) {
            PKNonSrceenManager manager = this.nonScreenManager;
            if (manager != null && manager.isActive()) {
                this.nonScreenManager.handleRefresh(content);
            }
        }
    }

    /**
     * True from the first screen snapshot until endGame; updateVisibility shows the container only
     * while this is set.
     */
    public boolean pkRunning = false;

    /**
     * Dismissed by endGame when set; nothing shown here assigns it.
     */
    PKGameTopListDialog topListDialog;

    /**
     * Sends one score poll. The request carries the room vid and screen size, and the reply is
     * handled on the main thread through mainHandler. Nothing shown here schedules it again, so
     * whoever posts it controls how often it runs.
     */
    public Runnable positionRunnable = new Runnable() {
        @Override
        public void run() {

            // Without a callback both sizes are 0, unlike layoutUsers, which falls back to the
            // device size.
            int screenWidth = callBack == null ? 0 : callBack.getScreenWidth();
            int screenHeight = callBack != null ? callBack.getScreenHeight() : 0;

            GetPositionMessage getPositionMessage = new GetPositionMessage(vid, screenWidth, screenHeight, new AsyncActionCallback() {
                @Override
                public void onResult(final int resultCode, final Object obj) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (resultCode == 1) {
                                if (obj != null) {
                                    if (obj instanceof GetPositionMessage.Result) {
                                        GetPositionMessage.Result result = (GetPositionMessage.Result) obj;
                                        Object data = result.data;
                                        // Only a successful result (code 1) with roomType 6 and a
                                        // PKGamePositionData payload is used. The payload is not
                                        // stored in positionData; it only updates scores.
                                        if (data != null && result.roomType == 6 && data instanceof PKGamePositionData) {
                                            PKGamePositionData posData = (PKGamePositionData) data;
                                            //如果UI还没有准备好，则返回
                                            if (uiControl == null || posData == null) {
                                                return;
                                            }
                                            int xScore = 0;
                                            int yScore = 0;
                                            int incrX = 0;
                                            int incrY = 0;
                                            // A user with uid myUid gives the own host's score and
                                            // increment, and any other user gives the opponent's.
                                            for (int i = 0; i < posData.users.size(); i++) {
                                                if (myUid.equalsIgnoreCase(posData.users.get(i).uid)) {
                                                    xScore = posData.users.get(i).score;
                                                    incrX = posData.users.get(i).incr;
                                                } else {
                                                    yScore = posData.users.get(i).score;
                                                    incrY = posData.users.get(i).incr;

                                                }
                                            }
                                            StringBuilder sb = new StringBuilder();
                                            sb.append("mGetPKMarkRunable  : mMyMask:  ").append(myMask).append("  s: ").append(xScore).append("  mOtherMask:  ").append(otherMask).append("  y:  ").append(yScore);
                                            // A reply is applied only if neither score went down,
                                            // so out-of-order replies cannot roll the bar back.
                                            // For example, with masks 120/80, a reply of 130/80 is
                                            // accepted, while 110/95 is rejected entirely,
                                            // including the opponent's rise.
                                            if (myMask <= xScore && otherMask <= yScore) {
                                                myMask = xScore;
                                                otherMask = yScore;
                                                uiControl.playScoreIncrease(incrX, incrY);
                                                uiControl.updateScoreBar(xScore, yScore);
                                                uiControl.updateAudienceGuide(xScore, yScore, true);

                                            }
                                        }
                                    }
                                }
                            }
                        }
                    });
                }
            });
            getPositionMessage.setTag(requestTag);
            HttpManager.getInstance();
            HttpManager.send(getPositionMessage);
        }
    };
    //重新整理两位主播view的位置
    public final void layoutUsers() {
        if (uiControl != null) {
            int screenWidth = callBack != null ? callBack.getScreenWidth() : DimenUtils.getScreenWidth();
            int screenHeight = 0;

            if (callBack != null) {
                screenHeight = callBack.getScreenHeight();
            } else {
                screenHeight = DimenUtils.getScreenHeight();
                if (DeviceUtils.hasNavigationBar()) {
                    screenHeight -= DimenUtils.getNavigationBarHeight();
                }
            }
            List<PKGameUserData> users = positionData.users;
            for (int i = 0; i < users.size(); i++) {
                if (users.get(i).uid.equalsIgnoreCase(myUid)) {
                    PKGameUserData data = users.get(i);
                    Rect rect = PkDimensUtils.computeScaledRect(data.interviewY, data.interviewX, data.interviewWidth, data.interviewHeight, data.streamWidth, data.streamHeight, screenWidth, screenHeight);
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) uiControl.sUserDisplayer.getLayoutParams();
                    layoutParams.height = rect.height();
                    layoutParams.width = rect.width();
                    layoutParams.setMargins(rect.left, rect.top, 0, 0);
                    layoutParams.setMarginStart(rect.left);
                    layoutParams.setMarginEnd(0);
                    uiControl.sUserDisplayer.setLayoutParams(layoutParams);
                } else {
                    PKGameUserData data = users.get(i);
                    Rect rect = PkDimensUtils.computeScaledRect(data.interviewY, data.interviewX, data.interviewWidth, data.interviewHeight, data.streamWidth, data.streamHeight, screenWidth, screenHeight);
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) uiControl.yUserDisplayer.getLayoutParams();
                    layoutParams.height = rect.height();
                    layoutParams.width = rect.width();
                    layoutParams.setMargins(rect.left, rect.top, 0, 0);
                    layoutParams.setMarginStart(rect.left);
                    layoutParams.setMarginEnd(0);
                    uiControl.yUserDisplayer.setLayoutParams(layoutParams);
                }
            }
        }

    }

    /**
     * Reacts only to thanks addressed to the logged-in account for this room's vid. In debug
     * builds a toast is shown before the vid check.
     */
    public void onEventMainThread(PKGameThanksContent content) {
        if (content != null && content.getToUid().equalsIgnoreCase(AccountManager.getInstance().getUserId())) {
            if (CommonConflict.isDebug) {
                ToastUtils.show(context, "PKGameThanksContent", Toast.LENGTH_SHORT);
            }
            LogHelper.d("pk", "thanks " + content.toString());
            if (!TextUtils.equals(content.getVid(), vid)) {
                return;
            }
            // A new dialog is built only when none exists or the last one is no longer showing, so
            // thanks that arrive while one is on screen are dropped.
            if (thanksDialog == null || !(thanksDialog.dialog != null && thanksDialog.dialog.isShowing())) {
                thanksDialog = new PKGameThanksDialog(context, content.getHeadurl(), mainHandler);
                PKGameThanksDialog newDialog = thanksDialog;
                if (newDialog.dialog == null) {
                    newDialog.dialog = new MemoryDialog(newDialog.context, R.style.cashDialogStyle);
                    newDialog.dialog.setCanceledOnTouchOutside(false);
                    newDialog.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    newDialog.dialog.setContentView(R.layout.dialog_pkgame_thanks);
                    Window window = newDialog.dialog.getWindow();
                    WindowManager.LayoutParams attributes = window.getAttributes();
                    window.setGravity(Gravity.CENTER);
                    attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
                    attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
                    window.setAttributes(attributes);
                    newDialog.dialog.setOnDismissListener(new PKGameThanksDialog.DialogDismissListener(newDialog));
                    newDialog.dialog.setCanceledOnTouchOutside(false);
                    newDialog.dialog.setOnCancelListener(new PKGameThanksDialog.DialogCancelListener(newDialog));
                    newDialog.avatarView = (RoundImageView) newDialog.dialog.findViewById(R.id.img_pk_thanks_host);
                    newDialog.nameView = (TextView) newDialog.dialog.findViewById(R.id.txt_pk_thanks);
                    newDialog.iconView = (ImageView) newDialog.dialog.findViewById(R.id.img_pk_thanks);
                    // The avatar and name start hidden, and only the thanks icon is visible for
                    // the first animation.
                    newDialog.avatarView.setVisibility(View.INVISIBLE);
                    newDialog.nameView.setVisibility(View.INVISIBLE);
                    newDialog.iconView.setVisibility(View.VISIBLE);
                    // 感谢图标渐显放大
                    newDialog.showAlphaAnim = ObjectAnimator.ofFloat(newDialog.iconView, "alpha", new float[]{0.0F, 1.0F});
                    newDialog.showScaleXAnim = ObjectAnimator.ofFloat(newDialog.iconView, "scaleX", new float[]{0.0F, 1.0F});
                    newDialog.showScaleYAnim = ObjectAnimator.ofFloat(newDialog.iconView, "scaleY", new float[]{0.0F, 1.0F});
                    // First stage: the icon fades and scales in from 0 over 500 ms, and
                    // RevealAnimListener is attached to run when this stage ends.
                    newDialog.showAnimSet.playTogether(newDialog.showAlphaAnim, newDialog.showScaleXAnim, newDialog.showScaleYAnim);
                    newDialog.showAnimSet.setDuration(500L);
                    // 感谢图标缩小，主播头像和文字渐显
                    newDialog.shrinkScaleXAnim = ObjectAnimator.ofFloat(newDialog.iconView, "scaleX", new float[]{1.0F, 0.8F});
                    newDialog.shrinkScaleYAnim = ObjectAnimator.ofFloat(newDialog.iconView, "scaleY", new float[]{1.0F, 0.8F});
                    newDialog.hostAlphaAnim = ObjectAnimator.ofFloat(newDialog.avatarView, "alpha", new float[]{0.0F, 1.0F});
                    newDialog.textAlphaAnim = ObjectAnimator.ofFloat(newDialog.nameView, "alpha", new float[]{0.0F, 1.0F});
                    // Second stage over 500 ms: the icon shrinks to 0.8 while the avatar and text
                    // fade in, and CloseDelayAnimListener is attached to run when this stage ends.
                    newDialog.endAnimSet.playTogether(newDialog.shrinkScaleXAnim, newDialog.shrinkScaleYAnim, newDialog.hostAlphaAnim, newDialog.textAlphaAnim);
                    newDialog.endAnimSet.setDuration(500L);
                    newDialog.endAnimSet.addListener(new PKGameThanksDialog.CloseDelayAnimListener(newDialog));
                    newDialog.showAnimSet.addListener(new PKGameThanksDialog.RevealAnimListener(newDialog));
                    // Listeners are attached before start, so both stage ends are caught. The
                    // animation starts just before the dialog is shown.
                    newDialog.showAnimSet.start();
                    newDialog.dialog.show();
                }
            }
        }
    }

    /**
     * While true, updateGameInfo ignores every snapshot, including non-screen ones.
     */
    public boolean paused = false;


    @Override
    public final boolean isReady() {
        return gameStarted;
    }

    // 首次送惩罚礼物的提示弹窗
    static void showFirstPunishGiftDialog(PKAudienceControl control) {
        if (control.punishDialog == null && !((BaseActivity) control.context).destroyed && !((BaseActivity) control.context).isDestroyed()
                && !((BaseActivity) control.context).isFinishing()) {
            control.punishDialog = new MemoryDialog((BaseActivity) control.context, R.style.cashDialogStyle);
            control.punishDialog.setCanceledOnTouchOutside(false);
            control.punishDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            control.punishDialog.setContentView(R.layout.dialog_pk_first_sendpunishgift);
            Window window = control.punishDialog.getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            window.setGravity(Gravity.CENTER);
            // Fixed at 288 dp wide, with height wrapping its content.
            attributes.width = DimenUtils.dp2px(288.0F);
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(attributes);
            control.punishDialog.setOnDismissListener(new PKAudienceControlPunishDialogDismissListener(control));
            control.punishDialog.setOnCancelListener(new PKAudienceControlPunishDialogCancelListener(control));
            // This later call overrides the earlier false, so tapping outside does dismiss the
            // dialog and runs the dismiss listener.
            control.punishDialog.setCanceledOnTouchOutside(true);
            // Shown before the views are looked up; the content view is already set, so the
            // lookups find the inflated views.
            control.punishDialog.show();
            TextView tipView = (TextView) control.punishDialog.findViewById(R.id.dialog_tv);
            LowMemImageView iconView = (LowMemImageView) control.punishDialog.findViewById(R.id.dialog_icon);
            PKGameInfoData info = control.gameInfo;
            if (info != null && info.punishGift != null) {
                new StringBuilder().append(control.gameInfo.punishGift.giftValue);
            }
            tipView.setText(ApplicationDelegate.getContext().getString(R.string.pksendgift_toast_audience));
            PKGameInfoData currentInfo = control.gameInfo;
            // The gift image loads only when the current game has a punish gift, with a drawable
            // used as the default.
            if (currentInfo != null && currentInfo.punishGift != null) {
                iconView.displayImage(control.gameInfo.punishGift.giftUrl, R.drawable.activity_center_icon);
            }
            control.punishDialog.findViewById(R.id.dialog_bt).setOnClickListener(new PKAudienceControlPunishDialogButtonListener(control));
        }
    }

    // 把惩罚礼物信息交给回调
    static void showPunishGiftInfo(PKAudienceControl control) {
        if (control.callBack != null) {
            PKGameInfoData info = control.gameInfo;
            if (info != null && info.punishGift != null) {
                control.callBack.showPkInfo(control.gameInfo.punishGift.giftUrl, control.gameInfo.punishGift.giftName,
                        control.gameInfo.punishGift.giftId, control.gameInfo.punishGift.giftNum,
                        control.gameInfo.punishGift.giftValue);
            }
        }
    }
}
