/*
 * Runs the broadcaster side of a PK contest: matching and friend invites through a ready dialog,
 * the in-stream score view and game timer, the end and play-again dialogs, invite replies, and a
 * nonscreen contest driven by EventBus events. attachView must run first, because it builds
 * uiControl, container and hostReadyDialog, which later methods use without checks. start then
 * creates gameControl and registers for events, and release undoes both. Server outcomes arrive
 * through gameCallBack and move the control from matching to a running game to the play-again
 * choice. One main-looper handler and one countdown timer are shared, and resetGameState clears
 * both.
 */
package com.cmcm.game.pkgame;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.ToastUtils;
import com.cm.common.util.UIUtils;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.game.pkgame.data.PKGameInfoData;
import com.cmcm.game.pkgame.data.PKGameUserData;
import com.cmcm.game.pkgame.data.PKStrikeInfoData;
import com.cmcm.game.pkgame.message.PKGameAcceptContent;
import com.cmcm.game.pkgame.message.PKGameHostRankContent;
import com.cmcm.game.pkgame.message.PKGamePlayAgainFaildContent;
import com.cmcm.game.pkgame.message.PKMsgPlayAgainContent;
import com.cmcm.game.pkgame.net.PKGameAcceptMessage;
import com.cmcm.game.pkgame.net.PKGameEndGameMessage;
import com.cmcm.game.pkgame.net.PKGameInviteMessage;
import com.cmcm.game.pkgame.net.PKGamePlayAgainMessage;
import com.cmcm.game.pkgame.ui.PKGameEndDialog;
import com.cmcm.game.pkgame.ui.PKGameHostReadyDialog;
import com.cmcm.game.pkgame.ui.PKGameInviteDialog;
import com.cmcm.game.pkgame.ui.PKGameInviteDialogDismissListener;
import com.cmcm.game.pkgame.ui.PKGameInviteDialogCancelListener;
import com.cmcm.game.pkgame.ui.PKGamePlayAgainDialog;
import com.cmcm.game.pkgame.ui.PKGamePlayAgainDialogDismissListener;
import com.cmcm.game.pkgame.ui.PKGamePlayAgainDialogCancelListener;
import com.cmcm.game.pkgame.ui.PKGameTopListDialog;
import com.cmcm.game.pkgame.ui.PKWebViewDialog;
import com.cmcm.game.pkgame.ui.PKWebViewDialogBackClickListener;
import com.cmcm.game.pkgame.ui.PKWebViewDialogDismissListener;
import com.cmcm.game.pkgame.ui.PKWebViewDialogCancelListener;
import com.cmcm.game.pkgame_nonscreen.PKNonSrceenManager;
import com.cmcm.game.pkgame_nonscreen.PKNonscreenEndMsgContent;
import com.cmcm.game.pkgame_nonscreen.PKNonscreenRefreshMsgContent;
import com.cmcm.game.pkgame_nonscreen.PKNonscreenStartMsgContent;
import com.cmcm.live.utils.CommonConflict;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.bag.view.LevelHeadView;
import com.cmcm.util.MyCountDownTimer;
import com.cmcm.util.UserUtils;
import com.cmcm.vcall.dimensutils.PkDimensUtils;
import com.cmcm.view.LowMemImageView;
import com.cmcm.view.RoundRectWebView;
import com.ixvatra.security.util.MemoryDialog;
import com.ixvatra.security.util.MyAlertDialog;
import com.ralviria.recordlib.service.core.KsyRecordClient;
import com.ralviria.recordlib.service.util.KewlLiveLogger;
import com.torrovex.cmvideo.chat.msgcontent.SystemMsgContent;
import com.torrovex.cmvideo.chat.recycler.HeadIcon;
import com.torrovex.cmvideo.chat.util.LiveCommonReport;
import com.torrovex.cmvideo.chat.vcall.BaseVcallControl;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * uiControl receives this instance as its click handler in attachView, so onClick below serves the
 * rank badges, avatars and top-list entries of the score view.
 */
public class PKHostControl extends BaseVcallControl implements View.OnClickListener, IPkController {
    /**
     * A single timer serves both the game countdown and the play-again countdown. startCountDown
     * replaces it, so at most one of the two runs at a time.
     */
    private MyCountDownTimer countDownTimer;
    /**
     * Set when a game starts and read by the end, report and top-list paths. endPk does not clear
     * it, so release still sends its game id.
     */
    public PKGameInfoData gameInfo;
    public PKGameUserData opponentInfo;
    public long lastStartTime;
    public long lastEndTime;
    private ViewGroup container;
    public PKHostGameControl gameControl = null;
    public PKGameUIControl uiControl;
    /**
     * True only between a game start and endPk or release. setVisible shows the container only
     * while this holds.
     */
    private boolean viewShown = false;
    /**
     * Ensures the playing report is sent once per game. It is cleared at game start and set by
     * whichever of finishGame or the game timer's finish reports first.
     */
    boolean reportSent = false;
    public Context context;
    private String liveId;
    /**
     * Records that the host has already answered the play-again prompt, so closing the dialog
     * afterwards does not send a second decline.
     */
    private boolean playAgainChosen = false;
    private MemoryDialog.OpenH5BtnCallBack h5Callback;
    /**
     * Game length in milliseconds. It is replaced with pkTime seconds times 1000 at game start
     * (pkTime 300 gives 300000) and set to zero by resetGameState, so the initial 60 second value
     * holds only until the first reset.
     */
    public long gameDuration = 60 * 1000;
    public PKGameInviteDialog inviteDialog;
    MyAlertDialog confirmDialog;
    private PKGameEndDialog gameEndDialog;
    private PKGamePlayAgainDialog playAgainDialog;
    private PKGameTopListDialog topListDialog;
    PKWebViewDialog webViewDialog;
    /**
     * Built in attachView. Its state value 2 counts as being in a session for isInPkSession.
     */
    private PKGameHostReadyDialog hostReadyDialog = null;
    /**
     * The inviter still awaiting a reply. acceptInvite sends the reply for it and then clears it,
     * and hasPendingInvite reads it.
     */
    public PKGameUserData pendingInvitee = null;
    /**
     * Main-looper handler used for every delayed or cross-thread step in this class.
     * resetGameState and a strike start each remove all of its pending posts at once.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Cleared at game start and in endPk.
     */
    public boolean matchInProgress = false;
    /**
     * Receives game-flow events from the PKHostGameControl that start builds with it. It also
     * supplies live info, viewer count and diamond count back to that control.
     */
    private PKHostGameControl.IPKGameCallBack gameCallBack = new PKHostGameControl.IPKGameCallBack() {
        @Override
        public final void onPkReady() {
            KewlLiveLogger.log("PKHostControlonJoinGameSuccess ");
            // Busy is flagged only while the ready dialog exists, that is, after attachView.
            if (hostReadyDialog != null) {
                callBack.setPkBusy(true);
            }
        }

        @Override
        public final void onPkUserUpdated(final PKGameUserData pkGameUserData) {
            KewlLiveLogger.log("PKHostControlonMatchGameSuccess ");
            // Clears any earlier timer and handler posts before the 45 second timeout below is
            // armed, so an old timeout cannot fire into this match.
            resetGameState();
            if (callBack != null) {
                callBack.setCountdownVisible(true, "");
                callBack.setPkBusy(true);
            }
            if (hostReadyDialog != null) {
                hostReadyDialog.setOpponentInfo(pkGameUserData.headUrl, pkGameUserData.nickname);
                hostReadyDialog.setShowType(PKGameHostReadyDialog.SHOW_TYPE.MATCHING, true);
            }
            // Match timeout: if no game start arrives within 45 seconds, the match is ended, the
            // ready dialog closed and the match reported with code 4. resetGameState in
            // onPkUserInfoUpdated or onPkEnd removes this post before it runs.
            handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    endPk(true, true, false);
                    if (callBack != null) {
                        callBack.setPkBusy(false);
                    }
                    if (hostReadyDialog != null) {
                        hostReadyDialog.dismiss();
                    }
                    if (callBack != null) {
                        // The second report argument is 1 when isHostOwner holds and 2 otherwise.
                        // Most reports below use the same mapping.
                        PKGameReportControl.reportPkMatch(4, !isHostOwner() ? 2 : 1, getVid(), "", callBack.getWatchCount(), (int) callBack.getDiamondNum(), 0, "");
                    }
                    ToastUtils.showResId(context, R.string.pkgame_live_toast_pk_friend_end, Toast.LENGTH_LONG);
                }
            }, 45 * 1000);
            callBack.sendMessage(new SystemMsgContent(ApplicationDelegate.getContext().getResources().getString(R.string.pkgame_live_toast_match_start)));
        }

        @Override
        public final void onPkEnd() {
            KewlLiveLogger.log("PKHostControlonMatchGameFaild ");
            callBack.setPkBusy(false);
            ToastUtils.showResId(context, R.string.pkgame_host_match_faild, Toast.LENGTH_LONG);
            // Cancels the match timeout posted by onPkUserUpdated, then switches the ready dialog
            // back to its CHOOSE view.
            resetGameState();
            if (hostReadyDialog != null) {
                hostReadyDialog.setShowType(PKGameHostReadyDialog.SHOW_TYPE.CHOOSE, false);
            }
        }

        @Override
        public final void onPkUserInfoUpdated(final PKGameInfoData pkGameInfoData, final PKGameUserData pkGameUserData2) {
            // Game start: clears the report guard and match flag, cancels the match timeout and
            // closes the ready dialog in its CHOOSE view.
            reportSent = false;
            matchInProgress = false;
            resetGameState();
            if (hostReadyDialog != null) {
                hostReadyDialog.dismiss();
                hostReadyDialog.setShowType(PKGameHostReadyDialog.SHOW_TYPE.CHOOSE, false);
            }

            // This must follow resetGameState, which sets gameDuration to zero. startGameCountDown
            // at the end of this method reads the value; for example, pkTime 180 gives a 180000 ms
            // timer.
            gameDuration = pkGameInfoData.pkTime * 1000L;

            if (pkGameInfoData != null) {
                KewlLiveLogger.log("PKHostControlonGameStart    pkGameInfoData:" + pkGameInfoData.gameId);
            }
            lastStartTime = 0;
            lastEndTime = 0;
            gameInfo = pkGameInfoData;
            opponentInfo = pkGameUserData2;
            // Requires attachView to have run. The container is emptied first so the score view is
            // never added twice.
            container.removeAllViews();
            uiControl.reset();
            container.setVisibility(View.VISIBLE);
            container.addView(uiControl.rootView);

            final PKGameUserData pkGameUserData = pkGameUserData2;
            PKGameUIControl pkGameUIControl = uiControl;
            // The concatenation turns a null title into the text null instead of throwing. The
            // same applies to the opponent nickname further down.
            String pkTitle = "" + pkGameInfoData.pkTitle;
            pkGameUIControl.cutdownText.setVisibility(View.GONE);
            pkGameUIControl.timeBg.setVisibility(View.GONE);
            // The score bar starts at 0 to 0 for every new game.
            int selfScore = 0;
            int opponentScore = 0;
            pkGameUIControl.updateScoreBar(selfScore, opponentScore);
            pkGameUIControl.showCutdownText(pkTitle);
            String text = ApplicationDelegate.getContext().getString(R.string.pk_live_pk_type);
            pkGameUIControl.setPlayType(text);

            // The left side shows the current account and the right side the opponent from this
            // event.
            pkGameUIControl.sUserAvatar.displayImage(AccountManager.getInstance().getCurrentAccount().face, R.drawable.default_icon);
            pkGameUIControl.sUserName.setText(AccountManager.getInstance().getCurrentAccount().nickname);
            pkGameUIControl.yUserAvatar.displayImage(pkGameUserData.headUrl, R.drawable.default_icon);
            pkGameUIControl.yUserName.setText("" + pkGameUserData.nickname);
            pkGameUIControl.yResultImage.setVisibility(View.GONE);
            pkGameUIControl.sResultImage.setVisibility(View.GONE);
            pkGameUIControl.winCountText.setVisibility(View.GONE);
            {
                // Sizes and places the host's video frame at PkDimensUtils rectangle 0, and in the
                // next block the opponent's frame at rectangle 1. The start margin repeats the
                // left offset so the position also holds in right-to-left layouts, and the end
                // margin is cleared.
                FrameLayout.LayoutParams newlp = (FrameLayout.LayoutParams) pkGameUIControl.sUserDisplayer.getLayoutParams();
                newlp.height = PkDimensUtils.getPkRectWithScreen(0, ApplicationDelegate.getContext()).height();
                newlp.width = PkDimensUtils.getPkRectWithScreen(0, ApplicationDelegate.getContext()).width();
                newlp.setMargins(PkDimensUtils.getPkRectWithScreen(0, ApplicationDelegate.getContext()).left, PkDimensUtils.getPkRectWithScreen(0, ApplicationDelegate.getContext()).top, 0, 0);
                newlp.setMarginStart(PkDimensUtils.getPkRectWithScreen(0, ApplicationDelegate.getContext()).left);
                newlp.setMarginEnd(0);
                pkGameUIControl.sUserDisplayer.setLayoutParams(newlp);
            }
            {
                FrameLayout.LayoutParams newlp = (FrameLayout.LayoutParams) pkGameUIControl.yUserDisplayer.getLayoutParams();
                newlp.height = PkDimensUtils.getPkRectWithScreen(1, ApplicationDelegate.getContext()).height();
                newlp.width = PkDimensUtils.getPkRectWithScreen(1, ApplicationDelegate.getContext()).width();
                newlp.setMargins(PkDimensUtils.getPkRectWithScreen(1, ApplicationDelegate.getContext()).left, PkDimensUtils.getPkRectWithScreen(1, ApplicationDelegate.getContext()).top, 0, 0);
                newlp.setMarginStart(PkDimensUtils.getPkRectWithScreen(1, ApplicationDelegate.getContext()).left);
                newlp.setMarginEnd(0);
                pkGameUIControl.yUserDisplayer.setLayoutParams(newlp);
            }

            pkGameUIControl.startEntryAnimation();
            pkGameUIControl.sResultIcon.setVisibility(View.GONE);
            pkGameUIControl.yResultIcon.setVisibility(View.GONE);
            pkGameUIControl.loadingImage.setVisibility(View.VISIBLE);

            pkGameUIControl.rootView.setVisibility(View.VISIBLE);

            /* update layout offset */
            uiControl.rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public final void onLayoutChange(final View view, final int i, final int i1, final int i2, final int i3, final int i4, final int i5, final int i6, final int i7) {
                    // Runs once: after the first layout pass it reports where the progress bar
                    // ends, then removes itself. The value is the anchor's top in root coordinates
                    // plus its height; for example, top 200 with height 48 gives 248. Only the top
                    // of threshRect is used.
                    if (callBack != null) {
                        View anchor = uiControl.progressLayout;
                        if (anchor != null) {
                            Rect anchorRect = UIUtils.getRectInRoot(anchor);
                            Rect threshRect = new Rect(anchorRect.left, anchorRect.top + anchor.getHeight(), 0, 0);
                            callBack.updateLayoutOffset(threshRect.top);
                        }
                    }
                    uiControl.rootView.removeOnLayoutChangeListener(this);
                }
            });

            // Lets setVisible show the container from now until endPk or release.
            viewShown = true;
            if (callBack != null) {
                callBack.onPkStarted();
                callBack.sendMessage(new SystemMsgContent(ApplicationDelegate.getContext().getResources().getString(R.string.pkgame_live_toast_game_start, "" + opponentInfo.nickname)));
            }
            // Starting this countdown replaces any timer still running. Its length is the
            // gameDuration set above.
            startGameCountDown();
        }

        @Override
        public final void onPkInfoUpdated(final PKGameInfoData pkGameInfoData) {
            // Play-again phase. If a prompt already exists, this update has been handled, so
            // nothing is rebuilt.
            if (playAgainDialog != null) {
                return;
            }
            if (callBack != null) {
                callBack.setCountdownVisible(false, "");
            }
            playAgainChosen = false;
            // Clears the game timer text before the play-again countdown takes over the shared
            // timer.
            uiControl.updateCountDown(0L);

            uiControl.setPlayType(ApplicationDelegate.getContext().getString(R.string.pk_live_playagain_type));

            // timestamp is used directly as the prompt's length in milliseconds. Starting it
            // cancels the game countdown if that is still running.
            startCountDown(Long.valueOf(pkGameInfoData.timestamp), new MyCountDownTimer.CountDownLitener() {
                @Override
                public final void onFinish() {
                    // Timing out counts as a decline. The flag is set first so that a later
                    // onClose does not decline again.
                    playAgainChosen = true;
                    sendPlayAgain(false);
                    if (playAgainDialog != null) {
                        playAgainDialog.close();
                    }
                }

                @Override
                public final void onTick(long millisUntilFinished) {
                    if (playAgainDialog != null) {
                        PKGamePlayAgainDialog againDialog = playAgainDialog;
                        // Whole seconds left, truncated: 9500 ms shows 9.
                        long seconds = millisUntilFinished / 1000L;
                        if (againDialog.disagreeText != null) {
                            againDialog.disagreeText.setText(ApplicationDelegate.getContext().getString(R.string.pk_live_playagain_disagain, String.valueOf(seconds)));
                        }
                    }
                }
            });

            if (callBack != null) {
                callBack.onPkIdle();
            }
            // A pending end-of-contest confirmation no longer applies once the prompt opens.
            if (confirmDialog != null) {
                confirmDialog.dismiss();
            }
            playAgainDialog = new PKGamePlayAgainDialog(context, getVid(), recordClient.getStreamID(), new PKGamePlayAgainDialog.IDialogCallBack() {
                @Override
                public final void onClose() {
                    // Clears the field so the next onPkInfoUpdated can build a new prompt. Closing
                    // without an answer counts as a decline.
                    playAgainDialog = null;
                    if (!playAgainChosen) {
                        sendPlayAgain(false);
                    }
                }

                @Override
                public final void onDisagree() {
                    playAgainChosen = true;
                    // Click report 17 takes 2 for a decline and 1 for play again. The value 0 at
                    // the end of this method marks the prompt being shown.
                    LiveCommonReport.reportSingleClick(17, 1, getVid(), 2);
                    sendPlayAgain(false);
                }

                @Override
                public final void onPlayAgain() {
                    playAgainChosen = true;
                    LiveCommonReport.reportSingleClick(17, 1, getVid(), 1);
                    sendPlayAgain(true);
                }
            });
            PKGamePlayAgainDialog againDialog = playAgainDialog;
            // Builds the window only once per dialog object: full screen width, anchored at the
            // bottom (80 is Gravity.BOTTOM), with the dialog's own dismiss and cancel listeners.
            // Touching outside does not cancel it.
            if (againDialog.dialog == null) {
                MyAlertDialog.Builder builder = new MyAlertDialog.Builder(againDialog.context, R.style.hostBonusDialog);
                FrameLayout layout = (FrameLayout) LayoutInflater.from(againDialog.context).inflate(R.layout.dialog_pkgame_playagain, null);
                builder.setView(layout).setViewWithFlag(layout);
                againDialog.dialog = builder.create();
                againDialog.dialog.create();
                againDialog.dialog.setCanceledOnTouchOutside(false);
                againDialog.dialog.setOnDismissListener(new PKGamePlayAgainDialogDismissListener(againDialog));
                againDialog.dialog.setOnCancelListener(new PKGamePlayAgainDialogCancelListener(againDialog));
                againDialog.dialog.show();
                Window window = againDialog.dialog.getWindow();
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.width = ApplicationDelegate.getContext().getResources().getDisplayMetrics().widthPixels;
                window.setGravity(80);
                window.setAttributes(attributes);
                window.setWindowAnimations(R.style.bonus_dialog_anim);
                // Both text views use the dialog itself as click handler. onTick above writes the
                // remaining seconds into disagreeText.
                againDialog.disagreeText = (TextView) againDialog.dialog.findViewById(R.id.disagree);
                againDialog.againText = (TextView) againDialog.dialog.findViewById(R.id.again);
                againDialog.disagreeText.setOnClickListener(againDialog);
                againDialog.againText.setOnClickListener(againDialog);
            }
            LiveCommonReport.reportSingleClick(17, 0, getVid(), 0);
        }

        @Override
        public final VideoDataInfo getLiveInfo() {
            return getVideoInfo();
        }

        @Override
        public final ImageView getImageView() {
            return uiControl.previewImage;
        }

        @Override
        public final int getViewerCount() {
            // Returns 0 instead of failing when no callBack is set. getDiamondCount does the same
            // and truncates the diamond total to int.
            if (callBack != null) {
                int count = callBack.getWatchCount();
                return count;
            }
            return 0;
        }

        @Override
        public final int getDiamondCount() {
            if (callBack != null) {
                return (int) callBack.getDiamondNum();
            }
            return 0;
        }

        @Override
        public final void onPkError(final int code, final String message) {
            // Only forwards the error; code and message are not used here.
            if (callBack != null) {
                callBack.onPkError();
            }
        }
    };
    /**
     * These mode values are compared with gameControl.pkInfo.mode in isInPkSession.
     */
    private final int modeNone = 0;
    private final int modeRandom = 1;
    private final int modeFriend = 2;
    private final int modeNonscreen = 3;
    /**
     * Created once by switchToNonscreen and stopped by release.
     */
    private PKNonSrceenManager nonscreenManager;

    /**
     * Only stores its arguments. Views, dialogs and the game control are created later by
     * attachView and start.
     */
    public PKHostControl(String liveid, Context context, KsyRecordClient recordclient, MemoryDialog.OpenH5BtnCallBack callback) {
        this.context = context;
        this.liveId = liveid;
        recordClient = recordclient;
        h5Callback = callback;
    }

    /**
     * True only while the record web dialog exists and its window is on screen.
     */
    public final boolean isWebViewShowing() {
        final PKWebViewDialog pkWebViewDialog = webViewDialog;

        return pkWebViewDialog != null && pkWebViewDialog.dialog != null && pkWebViewDialog.dialog.isShowing();
    }

    public final boolean isGameActive() {
        // Backed by gameControl.isInPk, so it is false before start.
        return gameControl != null && gameControl.isInPk();
    }

    public final boolean isInPkSession() {
        // True for a random or nonscreen contest tracked by gameControl, or whenever the ready
        // dialog reports state 2.
        return (gameControl != null && (gameControl.pkInfo != null && (gameControl.pkInfo.mode == modeRandom || gameControl.pkInfo.mode == modeNonscreen))) || (hostReadyDialog != null && hostReadyDialog.state == 2);
    }

    @Override
    public final boolean isReady() {
        // Any one of three conditions makes the control ready: a session, a running game, or an
        // invite waiting for a reply.
        return isInPkSession() || isGameActive() || hasPendingInvite();
    }

    @Override
    public final void attachView(final ViewGroup viewGroup) {
        // Must run before any game event arrives, because the callbacks and endPk use container,
        // uiControl and hostReadyDialog without null checks.
        container = viewGroup;

        // The context must be an Activity here for its layout inflater. endPk later also casts it
        // to BaseActivity.
        uiControl = new PKGameUIControl(true, (RelativeLayout) ((Activity) context).getLayoutInflater().inflate(R.layout.vcall_pk_uplive_layout, null), context, handler, this);
        uiControl.bindViews();

        hostReadyDialog = new PKGameHostReadyDialog(context, getVid(), liveId, recordClient.getStreamID(), handler, new PKGameHostReadyDialog.IPKGameHostDialogCallBack() {
            @Override
            public final void onJoinSuccess(PKGameInfoData pkGameInfoData) {
                // A join result is applied only when the game control exists and is not already in
                // a contest. In that case state 1 is set with the joined game info.
                if (gameControl == null || gameControl.isInPk()) {
                    return;
                }
                gameControl.updatePkState(1, pkGameInfoData);
            }

            @Override
            public final void onStateChanged(PKGameHostReadyDialog.SHOW_TYPE state, int reason) {
                // Reason 1 ends the current contest, except while the friends list is shown. Busy
                // is cleared in every case.
                if (state != PKGameHostReadyDialog.SHOW_TYPE.FRIENDS_LSIT && reason == 1) {
                    endPk(true, true, false);
                }

                callBack.setPkBusy(false);

                // From CHOOSE the dialog closes. From any other view it returns to CHOOSE when
                // isHostOwner holds, and to FRIENDS_LSIT otherwise.
                if (state == PKGameHostReadyDialog.SHOW_TYPE.CHOOSE) {
                    hostReadyDialog.dismiss();
                } else {
                    if (!isHostOwner()) {
                        hostReadyDialog.setShowType(PKGameHostReadyDialog.SHOW_TYPE.FRIENDS_LSIT, false);
                    } else {
                        hostReadyDialog.setShowType(PKGameHostReadyDialog.SHOW_TYPE.CHOOSE, false);
                    }
                }
            }

            @Override
            public final void onRecordClicked() {
                hostReadyDialog.dismiss();

                // The page root depends on CommonConflict.isTestEnv. The query adds the account
                // language as area and the user id, and the fragment opens the record view.
                final String root;
                if (CommonConflict.isTestEnv) {
                    root = "http://qa.pk-host.example/app/broadcaster-pk/dist?";
                } else {
                    root = "http://www.pk-host.example/app/broadcaster-pk/dist/?";
                }
                final StringBuilder sb = new StringBuilder(root);
                sb.append("area=" + AccountManager.getInstance().getCurrentAccount().language);
                sb.append("&userId=" + AccountManager.getInstance().getUserId());
                sb.append("#/record");

                webViewDialog = new PKWebViewDialog(context, sb.toString(), new PKHostControlWebViewCloseCallback(PKHostControl.this));
                PKWebViewDialog dialog = webViewDialog;
                // The window is built only once per dialog object: 340 by 480 dp at the bottom of
                // the screen, with no dimming and no title (feature 1 is Window.FEATURE_NO_TITLE).
                // Touching outside cancels it.
                if (dialog.dialog == null) {
                    dialog.dialog = new MemoryDialog(dialog.context, R.style.cashDialogStyle);
                    dialog.dialog.setCanceledOnTouchOutside(true);
                    dialog.dialog.requestWindowFeature(1);
                    dialog.dialog.setContentView(R.layout.fragment_webview_new);
                    Window window = dialog.dialog.getWindow();
                    WindowManager.LayoutParams attributes = window.getAttributes();
                    window.setGravity(80);
                    attributes.width = DimenUtils.dp2px(340.0F);
                    attributes.height = DimenUtils.dp2px(480.0F);
                    attributes.dimAmount = 0.0F;
                    window.setAttributes(attributes);
                    dialog.dialog.setOnDismissListener(new PKWebViewDialogDismissListener(dialog));
                    dialog.dialog.setCanceledOnTouchOutside(true);
                    dialog.dialog.setOnCancelListener(new PKWebViewDialogCancelListener(dialog));
                    dialog.titleLayout = dialog.dialog.findViewById(R.id.layout_title);
                    dialog.backView = dialog.dialog.findViewById(R.id.img_back);
                    dialog.webView = (RoundRectWebView) dialog.dialog.findViewById(R.id.webview);
                    dialog.backView.setOnClickListener(new PKWebViewDialogBackClickListener(dialog));
                    dialog.initWebView();
                    dialog.webView.loadUrl(dialog.url);
                    dialog.webView.setBackgroundResource(R.drawable.bg_dialog_webview_bottom);
                    dialog.dialog.show();
                }
            }

            @Override
            public final void onUserPicked(final PKGameUserData userData) {
                // Sends an invite to the picked user. The result is handled on the main thread
                // through handler, so a resetGameState before it runs drops it.
                PKGameInviteMessage pkGameInviteMessage = new PKGameInviteMessage(userData.uid, recordClient.getStreamID(), new AsyncActionCallback() {
                    @Override
                    public final void onResult(final int result, final Object o) {
                        handler.post(new Runnable() {
                            @Override
                            public final void run() {
                                // Result 1 with the dialog still present means the invite went
                                // out. In that case state 2 is set if no contest is running, busy
                                // is flagged, and the dialog waits 60 seconds in its friend
                                // loading view. Any other result shows a toast and reloads the
                                // friend list.
                                if (hostReadyDialog != null && result == 1) {
                                    if (gameControl != null && !gameControl.isInPk()) {
                                        gameControl.updatePkState(2, null);
                                    }

                                    callBack.setPkBusy(true);

                                    hostReadyDialog.setOpponentInfo(userData.headUrl, userData.nickname);
                                    hostReadyDialog.updateOnlineState(true);
                                    hostReadyDialog.setShowType(PKGameHostReadyDialog.SHOW_TYPE.FRIEND_LOADING, true);
                                    hostReadyDialog.startCountdown(Long.valueOf(60 * 1000L));
                                } else {
                                    ToastUtils.showResId(context, R.string.pkgame_live_toast_pk_friend_initiative_end, Toast.LENGTH_LONG);
                                    if (hostReadyDialog != null) {
                                        hostReadyDialog.bindFriendAdapter();
                                    }
                                }
                            }
                        });
                    }
                });
                HttpManager.getInstance().send(pkGameInviteMessage);
            }

            @Override
            public final void onCountdownTick(final long millisUntilFinished) {
                // Shows whole seconds in the callBack countdown and skips the final partial
                // second. For example, 59999 ms shows 59, and at 999 ms nothing is updated.
                if (millisUntilFinished >= 1000 && callBack != null) {
                    callBack.setCountdownVisible(true, millisUntilFinished / 1000 + "");
                }
            }

            @Override
            public final void onTimeout(final int source) {
                ToastUtils.showResId(context, R.string.pkgame_host_match_timeout, Toast.LENGTH_LONG);

                // Ends the contest without resetting the ready dialog. The report uses code 2,
                // with a type of 3 when source is 2 and the owner mapping otherwise, and passes
                // the fixed value 60.
                endPk(false, true, false);
                if (callBack != null) {
                    PKGameReportControl.reportPkMatch(2, (source == 2) ? 3 : (!isHostOwner() ? 2 : 1), getVid(), "", callBack.getWatchCount(), (int) callBack.getDiamondNum(), 60, "");
                }
            }

        });

        // No game view counts as shown until a game starts.
        viewShown = false;
    }

    @Override
    public final void start() {
        // Each call builds a fresh game control bound to gameCallBack. It replaces any earlier
        // control without ending it.
        gameControl = new PKHostGameControl(gameCallBack, liveId, recordClient);

        // The registration check keeps repeated start calls from registering twice with
        // EventBus, which would throw.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public final void release() {
        // Unregisters first, so no event handler runs while the teardown below changes state.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // Declines any invite still waiting, with type -1. acceptInvite uses callBack without a
        // check, so callBack must be set here.
        acceptInvite(false, -1, false);

        // Tells the server the game ended with code 1, using an empty id when no game has started.
        // The reply is ignored.
        PKGameEndGameMessage pkGameEndGameMessage = new PKGameEndGameMessage(getVid(), gameInfo != null ? gameInfo.gameId : "", 1, new AsyncActionCallback() {
            @Override
            public final void onResult(final int i, final Object o) {

            }
        });
        HttpManager.getInstance().send(pkGameEndGameMessage);

        // Ends the contest in the game control with the network-line flag off. gameControl itself
        // is kept, so a later start replaces it.
        if (gameControl != null) {
            gameControl.endPk(false);
        }
        if (gameEndDialog != null) {
            gameEndDialog.dismiss();
            gameEndDialog = null;
        }
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }

        // Closes the ready dialog's window, calls its release, cancels its countdown and clears
        // its callback field.
        if (hostReadyDialog != null) {
            if (hostReadyDialog.dialog != null) {
                hostReadyDialog.dialog.dismiss();
            }
            hostReadyDialog.release();
            hostReadyDialog.cancelCountdown();
            hostReadyDialog.callback = null;
        }

        if (callBack != null) {
            // State 4 is the same value endPk sets when a contest is torn down.
            callBack.setPkState(4);
        }

        viewShown = false;
        resetGameState();
        if (nonscreenManager != null) {
            nonscreenManager.stop();
        }
    }

    @Override
    public final void detachView(final ViewGroup viewGroup) {
        // Empties the given group, not the stored container.
        if (viewGroup != null) {
            viewGroup.removeAllViews();
        }
    }

    /**
     * Acts only during a running game with an attached container. Showing makes the container
     * visible only if a game view was built (viewShown); hiding always applies.
     */
    public final void setVisible(final boolean show) {
        if (container == null) {
            return;
        }
        if (!isGameActive()) {
            return;
        }

        if (show) {
            if (viewShown) {
                container.setVisibility(View.VISIBLE);
            } else {
                container.setVisibility(View.GONE);
            }
        } else {
            container.setVisibility(View.GONE);
        }
    }

    @Override
    public final void setMuted(final boolean muted) {
        // Passes the mute flag straight to recordClient, with false as the second argument.
        // Nothing happens without a record client.
        if (recordClient != null) {
            recordClient.setMuteOutput(muted, false);
        }
    }

    // Clears the confirmation once it has been answered or dismissed, so endPk can ask again.
    static void clearConfirmDialog(PKHostControl control) {
        control.confirmDialog = null;
    }

    /**
     * Does nothing before attachView. With forceReady, the dialog is switched to CHOOSE with true
     * as the second argument instead of being shown as it is.
     */
    public final void toggleReadyDialog(final boolean show, final boolean forceReady) {
        if (hostReadyDialog == null) {
            return;
        }

        if (show) {
            if (forceReady) {
                hostReadyDialog.setShowType(PKGameHostReadyDialog.SHOW_TYPE.CHOOSE, true);
            } else {
                hostReadyDialog.show();
            }
        } else {
            hostReadyDialog.dismiss();
        }
    }

    /**
     * Reads enabled from the game control's pk info and defaults to true when there is none.
     * Reports map true to 1 and false to 2.
     */
    public final boolean isHostOwner() {
        if (gameControl != null && gameControl.pkInfo != null) {
            return gameControl.pkInfo.enabled;
        }
        return true;
    }

    /**
     * Sends the choice to the opponent when one is known. On a decline, it then settles the game
     * at once from the two users' winner flags.
     */
    public final void sendPlayAgain(final boolean play) {
        if (opponentInfo != null && recordClient != null) {
            PKGamePlayAgainMessage pkGamePlayAgainMessage = new PKGamePlayAgainMessage(opponentInfo.uid, recordClient.getStreamID(), play);
            HttpManager.getInstance().send(pkGamePlayAgainMessage);
        }

        if (!play) {
            if (gameControl.getPkUser(true) != null) {
                // Result codes: equal winner flags give 2, the first user winning alone gives 1,
                // and anything else gives 0. For example, true and false give 1, false and false
                // give 2, and false and true give 0.
                int result = (gameControl.getPkUser(true).isWinner() == gameControl.getPkUser(false).isWinner()) ? 2 : ((gameControl.getPkUser(true).isWinner() && !gameControl.getPkUser(false).isWinner()) ? 1 : 0);
                finishGame(gameControl.getPkUser(true), gameControl.getPkUser(false), result);
            }
        }
    }

    public final boolean hasPendingInvite() {
        return pendingInvitee != null;
    }

    /**
     * With ignoreToastControl true it only asks. In mode 2 with status 0 it shows a toast;
     * otherwise it shows a yes/no dialog, at most one at a time and never on a destroyed or
     * finishing activity, and the contest then ends only through that dialog's listeners. With
     * false it tears the contest down at once: resetReady returns the ready dialog to CHOOSE, and
     * showUserNetWorkLine is passed to gameControl.endPk.
     */
    public final void endPk(final boolean resetReady, final boolean showUserNetWorkLine, final boolean ignoreToastControl) {
        if (ignoreToastControl) {
            if (confirmDialog == null && !((BaseActivity) context).destroyed && !((BaseActivity) context).isDestroyed() && !((BaseActivity) context).isFinishing()) {
                if (confirmDialog == null) {
                    if (gameInfo != null && gameInfo.status == 0 && gameInfo.mode == 2) {
                        ToastUtils.showResId(context, R.string.pk_end_notime, Toast.LENGTH_LONG);
                    } else {

                        final MyAlertDialog.Builder builder = new MyAlertDialog.Builder(context);

                        String message = context.getString(R.string.pkgame_end_dialog);
                        // A positive status in mode 2 is inserted into the message, so status 30
                        // gives the pk_end_time text with 30.
                        if (gameInfo != null && gameInfo.status > 0 && gameInfo.mode == 2) {
                            message = context.getString(R.string.pk_end_time, "" + gameInfo.status);
                        }

                        builder.setMessage(message);
                        builder.setPositiveButton(R.string.yes, new PKHostControlEndPkConfirmClickListener(this));
                        builder.setNegativeButton(R.string.no, new PKHostControlEndPkCancelClickListener(this));
                        confirmDialog = builder.create();

                        // confirmDialog stays set while this dialog exists, so the guard above
                        // blocks a second one.
                        confirmDialog.setOnDismissListener(new PKHostControlEndPkDialogDismissListener(this));

                        confirmDialog.setCanceledOnTouchOutside(true);
                        confirmDialog.show();
                    }
                }
            }
            return;
        }

        matchInProgress = false;

        if (callBack != null) {
            callBack.setCountdownVisible(true, "");
        }

        if (callBack != null) {
            callBack.setPkInfo("", false, "");
        }

        // Stops the shared timer and drops every pending handler post, including a scheduled
        // delayed end or match timeout.
        resetGameState();
        if (gameControl != null) {
            gameControl.endPk(showUserNetWorkLine);
        }
        if (hostReadyDialog != null && resetReady) {
            hostReadyDialog.setShowType(PKGameHostReadyDialog.SHOW_TYPE.CHOOSE, false);
        }

        // Requires attachView. The score view is reset before it is removed from the container.
        uiControl.reset();
        container.removeAllViews();

        viewShown = false;
        // This also covers an endPk call made while its own confirmation is still open.
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
        if (topListDialog != null) {
            topListDialog.dismissDialog();
        }
        if (callBack != null) {
            callBack.setPkState(4);
        }
    }

    public final void dismissWebView() {
        // Dismisses the record web dialog and forgets it, so isWebViewShowing then returns false.
        if (webViewDialog != null) {
            if (webViewDialog.dialog != null) {
                webViewDialog.dialog.dismiss();
            }
            webViewDialog = null;
        }
    }

    /**
     * Picks the chat text for a result code: 0, 1 or 2, and empty for any other value. Type 2 uses
     * the nonscreen texts, filled with the second user's nickname and the first user's diamonds.
     * Otherwise a code 1 text depends on the first user's assistsName and winStreakCount: with no
     * supporter name, a streak of 1 gives the plain text and a streak of 3 gives the streak text
     * with 3, and a supporter name is added when present.
     */
    public static String buildEndMessage(final int result, final PKGameUserData pkGameUserData, final PKGameUserData pkGameUserData2, final int type) {
        switch (result) {
            case 0:
                if (type == 2) {
                    return ApplicationDelegate.getContext().getString(R.string.pk_nonscreen_host_end_lose, pkGameUserData2.nickname, pkGameUserData.diamonds + "");
                }
                return ApplicationDelegate.getContext().getString(R.string.pkgame_live_toast_pk_over_lose);
            case 1:
                if (type == 2) {
                    return ApplicationDelegate.getContext().getString(R.string.pk_nonscreen_host_end_win, pkGameUserData2.nickname, pkGameUserData.diamonds + "");
                }
                final String bestSupporter = pkGameUserData.assistsName;

                final int winStreakCount = pkGameUserData.winStreakCount;
                if (TextUtils.isEmpty(bestSupporter)) {
                    if (winStreakCount == 1) {
                        return ApplicationDelegate.getContext().getString(R.string.pkgame_live_pk_host_pkend_success_normal_no);
                    }
                    return ApplicationDelegate.getContext().getString(R.string.pkgame_live_pk_host_pkend_success_streak_no, String.valueOf(winStreakCount));
                }
                if (winStreakCount == 1) {
                    return ApplicationDelegate.getContext().getString(R.string.pkgame_live_pk_host_pkend_success_normal, bestSupporter);
                }
                return ApplicationDelegate.getContext().getString(R.string.pkgame_live_pk_host_pkend_success_streak, String.valueOf(winStreakCount), bestSupporter);
            case 2:
                if (type == 2) {
                    return ApplicationDelegate.getContext().getString(R.string.pk_nonscreen_host_end_draw, pkGameUserData2.nickname, pkGameUserData.diamonds + "");
                }
                return ApplicationDelegate.getContext().getString(R.string.pkgame_live_toast_pk_draw);
            default:
                return "";
        }
    }

    /**
     * Reports once per game, with code 4 in mode 2 and 5 otherwise. It then ends the contest with
     * resetReady true and the network-line flag off, posts the play-again message and opens the
     * end dialog. The users are swapped when passed on, so showEndDialog receives the other side
     * first, as in the nonscreen end handler.
     */
    public final void finishGame(final PKGameUserData pkGameUserData, final PKGameUserData pkGameUserData2, int result) {
        if (gameControl != null && opponentInfo != null && !reportSent) {
            reportSent = true;
            // The duration uses elapsed time (SystemClock.elapsedRealtime) minus
            // gameControl.startTime, divided to seconds.
            PKGameReportControl.reportPkPlaying((gameInfo.mode == 2) ? 4 : 5, !isHostOwner() ? 2 : 1, getVid(), gameInfo.gameId, callBack.getWatchCount(), (int) callBack.getDiamondNum(), (int) ((SystemClock.elapsedRealtime() - gameControl.startTime) / 1000L), opponentInfo.uid, gameInfo.pkTitle, gameInfo.punishText, (int) gameInfo.pkTime, (int) gameInfo.punishTime);
        }
        endPk(true, false, false);
        callBack.sendMessage(new PKMsgPlayAgainContent());
        showEndDialog(pkGameUserData2, pkGameUserData, result, gameInfo == null ? "" : gameInfo.gameId);
    }

    /**
     * Shows at most one end dialog, and only with both users and a game id. onDismissed clears the
     * field so the next game can show one.
     */
    private void showEndDialog(final PKGameUserData pkGameUserData, final PKGameUserData pkGameUserData2, int result, final String pkId) {
        if (gameEndDialog != null) {
            return;
        }

        if (pkGameUserData2 == null || pkGameUserData == null || TextUtils.isEmpty(pkId)) {
            return;
        }

        gameEndDialog = new PKGameEndDialog(context, getVid(), pkId, pkGameUserData2, pkGameUserData, result, new PKGameEndDialog.IDialogCallBack() {
            @Override
            public final void onDismissed() {
                if (gameEndDialog != null) {
                    gameEndDialog = null;
                }
            }
        });
        gameEndDialog.show();
    }

    private void cancelCountDown() {
        // The listener is detached before cancel so the old timer no longer holds it. The field is
        // then cleared, so a second call does nothing.
        if (countDownTimer != null) {
            countDownTimer.listener = null;
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Replaces any running timer, so the game and play-again countdowns never run together. Ticks
     * arrive every 1000 ms.
     */
    public final void startCountDown(final Long time, final MyCountDownTimer.CountDownLitener listener) {
        cancelCountDown();
        countDownTimer = new MyCountDownTimer(time, 1000L);
        countDownTimer.listener = listener;
        countDownTimer.start();
    }

    /**
     * Runs the game timer for gameDuration. That value must be set after the last resetGameState,
     * which sets it to zero.
     */
    public final void startGameCountDown() {
        new StringBuilder("startGameCutDown:   ").append(gameDuration);
        startCountDown(Long.valueOf(gameDuration), new MyCountDownTimer.CountDownLitener() {
            @Override
            public final void onFinish() {
                // Reports code 5 unless finishGame has already reported, then ends the contest 10
                // seconds later. A resetGameState in the meantime drops that post.
                if (gameInfo != null && callBack != null && gameControl != null && opponentInfo != null && !reportSent) {
                    reportSent = true;
                    PKGameReportControl.reportPkPlaying(5, !isHostOwner() ? 2 : 1, getVid(), gameInfo.gameId, callBack.getWatchCount(), (int) callBack.getDiamondNum(), (int) ((SystemClock.elapsedRealtime() - gameControl.startTime) / 1000L), opponentInfo.uid, gameInfo.pkTitle, gameInfo.punishText, (int) gameInfo.pkTime, (int) gameInfo.punishTime);
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        endPk(true, true, false);
                    }
                }, 10000L);
            }

            @Override
            public final void onTick(final long millisUntilFinished) {
                uiControl.updateCountDown(millisUntilFinished);
                // Strikes apply only in mode 2 while the game runs. Elapsed whole seconds are
                // gameDuration minus the time left: with 300000 and 240000 left this is 60, which
                // starts the first strike whose startTime is 60, using its duration in
                // milliseconds and its ratio.
                if (isGameActive() && gameInfo != null && gameInfo.mode == 2) {
                    for (int i = 0; i < gameInfo.strikes.size(); i++) {
                        final PKStrikeInfoData strikeInfoData = gameInfo.strikes.get(i);
                        StringBuilder sb = new StringBuilder("Strike :    getStarttime:  ");
                        sb.append(strikeInfoData.startTime);
                        sb.append("   nowTime:   ");
                        sb.append((gameDuration - millisUntilFinished) / 1000L);
                        if (strikeInfoData.startTime == (gameDuration - millisUntilFinished) / 1000L) {
                            // Every pending post on the shared handler is removed before the
                            // strike starts.
                            handler.removeCallbacksAndMessages(null);
                            LiveCommonReport.reportSingleClick(26, 0, getVid(), 0);
                            uiControl.startStrikeTimer(strikeInfoData.duration * 1000L, "" + strikeInfoData.ratio);
                            break;
                        }
                    }
                }
            }
        });
    }

    public final void resetGameState() {
        // Sets the duration to zero, cancels the shared timer and removes all posts on handler,
        // covering both delayed timeouts and queued main-thread work.
        gameDuration = 0L;
        cancelCountDown();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(final View view) {
        final int id = view.getId();
        // Rank badges carry their info as the view tag. The page opens only when both url and uid
        // are set, with uid appended as an extra query parameter.
        if (id == R.id.pk_rank_left || id == R.id.pk_rank_right) {
            final Object tag = view.getTag();
            if (tag != null && tag instanceof PKGameHostRankContent.Info && h5Callback != null) {
                final PKGameHostRankContent.Info info = (PKGameHostRankContent.Info) tag;
                if (!TextUtils.isEmpty(info.url) && !TextUtils.isEmpty(info.uid)) {
                    h5Callback.onButtonClick(info.url + "&uid=" + info.uid);
                }
            }
        } else if (id == R.id.pk_yuserinfo_displayer || id == R.id.pk_yuserinfo_lin) {
            // The opponent card needs opponentInfo. The host's own card is built from the current
            // account, and the last argument tells callBack which of the two is shown.
            if (opponentInfo == null) {
                return;
            }
            final HeadIcon headIcon = new HeadIcon(opponentInfo.uid, opponentInfo.nickname, opponentInfo.headUrl, 2);
            headIcon.selected = true;
            if (callBack != null) {
                callBack.showUserCard(headIcon, false);
            }
        } else if (id == R.id.pk_suserinfo_lin) {
            final HeadIcon headIcon2 = new HeadIcon(AccountManager.getInstance().getUserId(), AccountManager.getInstance().getCurrentAccount().nickname, AccountManager.getInstance().getCurrentAccount().face, null, 2, 0);
            if (callBack != null) {
                callBack.showUserCard(headIcon2, true);
            }
        } else if (id == R.id.ytoplist_top3 || id == R.id.ytoplist_top2 || id == R.id.ytoplist_top1) {
            // Both top lists use click report 27. Only one list dialog exists at a time, and its
            // onDismiss frees the slot. The opponent list needs opponentInfo and uses its vid and
            // uid.
            LiveCommonReport.reportSingleClick(27, 1, getVid(), 1);
            if (topListDialog == null && gameInfo != null && opponentInfo != null) {
                topListDialog = new PKGameTopListDialog(context, "" + opponentInfo.vid, gameInfo.gameId, opponentInfo.uid, new PKGameTopListDialog.IDialogCallBack() {
                    @Override
                    public final void onDismiss() {
                        topListDialog = null;
                    }
                });
                topListDialog.showDialog();
            }
        } else if (id == R.id.stoplist_top3 || id == R.id.stoplist_top2 || id == R.id.stoplist_top1) {
            LiveCommonReport.reportSingleClick(27, 1, getVid(), 1);
            // The host list needs only gameInfo and uses this stream's vid and the current user
            // id.
            if (topListDialog == null && gameInfo != null) {
                topListDialog = new PKGameTopListDialog(context, getVid(), gameInfo.gameId, AccountManager.getInstance().getUserId(), new PKGameTopListDialog.IDialogCallBack() {
                    @Override
                    public final void onDismiss() {
                        topListDialog = null;
                    }
                });
                topListDialog.showDialog();
            }
        }
    }

    public void onEventMainThread(final PKGameAcceptContent pkGameAcceptContent) {
        if (pkGameAcceptContent != null) {
            // Handles a rejected invite addressed to this user, matching the uid
            // case-insensitively. It ends the contest without resetting the ready dialog, returns
            // to idle, shows the ready dialog unless an invite dialog is on screen, and calls
            // updateOnlineState(false).
            if (!pkGameAcceptContent.getAccept() && pkGameAcceptContent.getToUid().equalsIgnoreCase(AccountManager.getInstance().getUserId())) {
                KewlLiveLogger.log("PKHostControlPKGameAcceptContent      " + pkGameAcceptContent.toString());
                new StringBuilder("PKGameAcceptContent      ").append(pkGameAcceptContent.toString());
                endPk(false, false, false);

                if (callBack != null) {
                    callBack.onPkIdle();
                }

                if (hostReadyDialog != null) {
                    if (inviteDialog == null || !inviteDialog.isShowing()) {
                        hostReadyDialog.show();
                    }
                    hostReadyDialog.updateOnlineState(false);
                }

                // Reject reason -1 gets one toast; any other value gets the other.
                if (pkGameAcceptContent.getRejectres() == -1) {
                    ToastUtils.showResId(context, R.string.pkgame_live_toast_pk_friend_end, Toast.LENGTH_LONG);
                } else {
                    ToastUtils.showResId(context, R.string.pkgame_live_toast_pk_friend_initiative_end, Toast.LENGTH_LONG);
                }
            }
        }
    }

    public void onEventMainThread(final PKGamePlayAgainFaildContent pkGamePlayAgainFaildContent) {
        if (pkGamePlayAgainFaildContent != null) {
            // A failed play-again closes an open prompt and marks the choice as made, so onClose
            // does not decline again. During a running game it also shows a toast and declines,
            // which settles the game.
            if (playAgainDialog != null && playAgainDialog.dialog != null && playAgainDialog.dialog.isShowing()) {
                playAgainChosen = true;
                playAgainDialog.close();
            }
            if (isGameActive()) {
                KewlLiveLogger.log("PKHostControlPKGamePlayAgainMessage      " + pkGamePlayAgainFaildContent.toString());
                new StringBuilder("PKGamePlayAgainMessage      ").append(pkGamePlayAgainFaildContent.toString());
                ToastUtils.showResId(context, R.string.pk_live_playagain_faild, Toast.LENGTH_LONG);

                sendPlayAgain(false);
            }
        }
    }

    /**
     * Replies to the pending invite. Busy is cleared and timers are reset in every case, and on
     * accept with a game control the state becomes 2. The reply carries accept, blockOther and
     * type (0 for agree, -2 for a user decline, -1 from release), and its result is ignored.
     * pendingInvitee is cleared afterwards even when no message was sent.
     */
    public final void acceptInvite(final boolean accept, final int type, final boolean blockOther) {
        KewlLiveLogger.log("PKHostControlacceptInvite    type:".concat(String.valueOf(type)));
        callBack.setPkBusy(false);
        resetGameState();
        if (accept && gameControl != null) {
            gameControl.updatePkState(2, null);
        }
        if (pendingInvitee != null) {
            PKGameAcceptMessage pkGameAcceptMessage = new PKGameAcceptMessage(pendingInvitee.uid, recordClient.getStreamID(), accept, blockOther, type, new AsyncActionCallback() {
                @Override
                public final void onResult(final int i, final Object o) {
                }
            });

            HttpManager.getInstance().send(pkGameAcceptMessage);
        }

        pendingInvitee = null;
    }

    public final void showInviteDialog() {
        // Hides the ready dialog and keeps any invite dialog already on screen. Otherwise a new
        // dialog object replaces the field.
        if (hostReadyDialog != null) {
            hostReadyDialog.dismiss();
        }

        if (inviteDialog != null && inviteDialog.isShowing()) {
            return;
        }

        inviteDialog = new PKGameInviteDialog(context, getVid(), recordClient.getStreamID(), new PKGameInviteDialog.IDialogCallBack() {
            @Override
            public final void onDisagree(boolean blockOther) {
                acceptInvite(false, -2, blockOther);
            }

            @Override
            public final void onAgree() {
                acceptInvite(true, 0, false);
            }
        });
        PKGameInviteDialog dialog = inviteDialog;
        PKGameUserData invitee = pendingInvitee;
        // The window is built only when there is a pending invitee and a context. Without them the
        // new dialog object has no window and is not shown.
        if (dialog.dialog == null && invitee != null && dialog.context != null) {
            dialog.userData = invitee;
            MyAlertDialog.Builder builder = new MyAlertDialog.Builder(dialog.context, R.style.hostBonusDialog);
            FrameLayout layout = (FrameLayout) LayoutInflater.from(dialog.context).inflate(R.layout.dialog_pkgame_invite, null);
            builder.setView(layout).setViewWithFlag(layout);
            dialog.dialog = builder.create();
            dialog.dialog.create();
            dialog.dialog.setCanceledOnTouchOutside(true);
            LiveCommonReport.reportSingleClick(14, 0, dialog.vid, 0);
            dialog.dialog.setOnDismissListener(new PKGameInviteDialogDismissListener(dialog));
            dialog.dialog.setCanceledOnTouchOutside(true);
            dialog.dialog.setOnCancelListener(new PKGameInviteDialogCancelListener(dialog));
            dialog.dialog.show();
            Window window = dialog.dialog.getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = ApplicationDelegate.getContext().getResources().getDisplayMetrics().widthPixels;
            window.setGravity(80);
            window.setAttributes(attributes);
            window.setWindowAnimations(R.style.bonus_dialog_anim);
            dialog.headView = (LevelHeadView) dialog.dialog.findViewById(R.id.head);
            dialog.cutdownText = (TextView) dialog.dialog.findViewById(R.id.cutdown);
            dialog.closeButton = (LowMemImageView) dialog.dialog.findViewById(R.id.close);
            dialog.nicknameText = (TextView) dialog.dialog.findViewById(R.id.nickname);
            dialog.disagreeButton = (TextView) dialog.dialog.findViewById(R.id.disagree);
            dialog.agreeButton = (TextView) dialog.dialog.findViewById(R.id.agree);
            dialog.hintText = (TextView) dialog.dialog.findViewById(R.id.text_name);
            dialog.verifiedIcon = (LowMemImageView) dialog.dialog.findViewById(R.id.verified);
            dialog.verifiedIcon.setVisibility(View.GONE);
            dialog.blockCheckBox = (CheckBox) dialog.dialog.findViewById(R.id.block_checkbt);
            dialog.sexIcon = (LowMemImageView) dialog.dialog.findViewById(R.id.sex);
            dialog.classImage = (ImageView) dialog.dialog.findViewById(R.id.personal_class_img);
            dialog.classNameText = (TextView) dialog.dialog.findViewById(R.id.personal_class_name_tv);
            dialog.levelImage = (ImageView) dialog.dialog.findViewById(R.id.levelRl);
            dialog.closeButton.setOnClickListener(dialog);
            dialog.disagreeButton.setOnClickListener(dialog);
            dialog.agreeButton.setOnClickListener(dialog);
            dialog.cutdownText.setVisibility(View.GONE);
            dialog.headView.setHeadImage(dialog.userData.headUrl, R.drawable.default_icon, false, ""); dialog.headView.setHeadFrame(4501, dialog.userData.avatarFrame);
            dialog.nicknameText.setText("" + dialog.userData.nickname);
            dialog.hintText.setText(ApplicationDelegate.getContext().getString(R.string.pkgame_live_invite_dialog_hint, "" + dialog.userData.nickname));
            // A gender icon value of -1 means there is none, so the icon is hidden.
            if (AccountInfo.getGenderIcon(dialog.userData.sex, 4) != -1) {
                dialog.sexIcon.setVisibility(View.VISIBLE);
                dialog.sexIcon.setImageResource(AccountInfo.getGenderIcon(dialog.userData.sex, 4));
            } else {
                dialog.sexIcon.setVisibility(View.GONE);
            }
            // The invitee's level drives three views: the anchor level icon, the formatted level
            // text and a level bitmap.
            dialog.classImage.setImageResource(UserUtils.getAnchorLevelIcon(dialog.userData.level));
            dialog.classNameText.setText(UserUtils.formatLevelText(dialog.userData.level));
            dialog.levelImage.setImageBitmap(UserUtils.getLevelBitmap(dialog.userData.level));
        }
    }

    public final void switchToNonscreen(final ViewGroup container, final String streamId, final ViewGroup container2) {
        // Creates the nonscreen manager only once. Later calls keep the first containers and
        // stream id.
        if (nonscreenManager == null) {
            nonscreenManager = new PKNonSrceenManager(container, context, true, streamId, container2);
            nonscreenManager.listener = new PKNonSrceenManager.PkNonSrceenListener() {
                @Override
                public final void onNonscreenStarted() {
                    // Listener calls are moved to the main thread through handler. A start cancels
                    // the ready dialog's countdown and turns the nonscreen state on; a stop shows
                    // the countdown view again and turns it off.
                    handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            if (callBack != null) {
                                // This runs on the main thread. It assumes hostReadyDialog was
                                // created in attachView.
                                hostReadyDialog.cancelCountdown();
                                callBack.setNonscreenState(true);
                            }
                        }
                    });
                }

                @Override
                public final void onNonscreenStopped() {
                    handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            if (callBack != null) {
                                callBack.setCountdownVisible(true, "");
                                callBack.setNonscreenState(false);
                            }
                        }
                    });
                }
            };
        }
    }

    public void onEventMainThread(final PKNonscreenStartMsgContent pkNonscreenStartMsgContent) {
        if (pkNonscreenStartMsgContent == null) {
            return;
        }
        // Turns a nonscreen start message into game info and a two-entry user list, with the
        // current account first and the other broadcaster second. The match report uses code 5
        // with the game id when the message has one, and code 4 otherwise.
        PKGameInfoData pkGameInfoData = new PKGameInfoData();
        pkGameInfoData.gameId = pkNonscreenStartMsgContent.getPkid();
        pkGameInfoData.pkTime = pkNonscreenStartMsgContent.getPktime();
        pkGameInfoData.startTime = pkNonscreenStartMsgContent.getPktime();
        pkGameInfoData.backUrl = pkNonscreenStartMsgContent.getBackUrl();
        pkGameInfoData.strikes = pkNonscreenStartMsgContent.getStrikeInfoList();

        final ArrayList<PKGameUserData> list = new ArrayList<PKGameUserData>();
        final PKGameUserData pkGameUserData = new PKGameUserData();
        final PKGameUserData pkGameUserData2 = new PKGameUserData();
        list.add(pkGameUserData);
        list.add(pkGameUserData2);
        final AccountInfo accountInfo = AccountManager.getInstance().getCurrentAccount();
        // Without a current account, the first entry keeps its default values.
        if (accountInfo != null) {
            pkGameUserData.vid = getVid();
            pkGameUserData.uid = accountInfo.userId;
            pkGameUserData.nickname = accountInfo.nickname;
            pkGameUserData.sex = accountInfo.sex;
            pkGameUserData.headUrl = accountInfo.face;
        }

        pkGameUserData2.vid = pkNonscreenStartMsgContent.getVid();
        pkGameUserData2.uid = pkNonscreenStartMsgContent.getUid();
        pkGameUserData2.nickname = pkNonscreenStartMsgContent.getNickname();
        pkGameUserData2.sex = pkNonscreenStartMsgContent.getSex();
        pkGameUserData2.headUrl = pkNonscreenStartMsgContent.getFace();
        if (!list.isEmpty() && !TextUtils.isEmpty(pkNonscreenStartMsgContent.getPkid())) {
            PKGameReportControl.reportPkMatch(5, 3, getVid(), pkNonscreenStartMsgContent.getPkid(), callBack.getWatchCount(), (int) callBack.getDiamondNum(), 60, pkNonscreenStartMsgContent.getUid());
        } else {
            PKGameReportControl.reportPkMatch(4, 3, getVid(), "", callBack.getWatchCount(), (int) callBack.getDiamondNum(), 60, "");
        }
        String nickOthers = "";
        // The contest itself starts only when switchToNonscreen has created the manager. The list
        // goes to the manager together with the game info, and the second entry's uid goes into
        // the playing report.
        if (nonscreenManager != null) {
            if (callBack != null) {
                callBack.setCountdownVisible(false, "");
                callBack.sendMessage(new SystemMsgContent(ApplicationDelegate.getContext().getResources().getString(R.string.pk_nonsrceen_host_start)));
            }
            if (hostReadyDialog != null) {
                hostReadyDialog.setShowType(PKGameHostReadyDialog.SHOW_TYPE.CHOOSE, false);
                hostReadyDialog.dismiss();
            }
            nonscreenManager.start(list, pkGameInfoData);

            if (list.size() >= 2 && list.get(1) != null) {
                nickOthers = list.get(1).uid;
            }
            PKGameReportControl.reportPkPlaying(0, 3, getVid(), pkGameInfoData.gameId, callBack.getWatchCount(), (int) callBack.getDiamondNum(), 0, nickOthers, pkGameInfoData.pkTitle, pkGameInfoData.punishText, (int) pkGameInfoData.pkTime, (int) pkGameInfoData.punishTime);
        }

        LiveCommonReport.reportMessage(pkNonscreenStartMsgContent);
        for (int i = 0; i < list.size(); i++) {
            list.get(i);
        }
    }

    public void onEventMainThread(PKNonscreenEndMsgContent msgcontent) {
        // Ignored unless the nonscreen manager exists and is active. The entry whose uid matches
        // the current account is the host; any other entry becomes the other side, and if there
        // are several the last one is kept.
        if (msgcontent == null || nonscreenManager == null || !nonscreenManager.isActive()) {
            return;
        }
        PKGameUserData host = null;
        PKGameUserData anchor = null;
        for (int i = 0; i < msgcontent.getmPkUserList().size(); i++) {
            if (AccountManager.getInstance().getUserId().equalsIgnoreCase(((PKGameUserData) msgcontent.getmPkUserList().get(i)).uid)) {
                host = (PKGameUserData) msgcontent.getmPkUserList().get(i);
            } else {
                anchor = (PKGameUserData) msgcontent.getmPkUserList().get(i);
            }
        }
        if (host != null && anchor != null) {
            // Uses the same result rule as sendPlayAgain: the host winning alone gives 1, equal
            // flags give 2, and anything else gives 0.
            int result = host.isWinner() == anchor.isWinner() ? 2 : (host.isWinner() && !anchor.isWinner() ? 1 : 0);
            showEndDialog(anchor, host, result, msgcontent.getGameid());
            // The chat text uses the nonscreen wording (type 2), with the other side's nickname
            // and the host's diamonds.
            SystemMsgContent endMessage = new SystemMsgContent(buildEndMessage(result, host, anchor, 2));
            if (!TextUtils.isEmpty(host.assistsName) && 1 == result) {
                new SystemMsgContent(ApplicationDelegate.getContext().getString(R.string.pkgame_live_pk_host_marquee_support, host.assistsName), null, null);
            }
            callBack.sendMessage(endMessage);
            // The manager receives the end message after the dialog and chat text are posted. The
            // playing report then uses code 1 with the other side's uid.
            nonscreenManager.handleEnd(msgcontent);
            PKGameReportControl.reportPkPlaying(1, 3, getVid(), msgcontent.getGameid(), callBack.getWatchCount(), (int) callBack.getDiamondNum(), 0, anchor.uid, "", "", 0, 0);
        }
    }

    public void onEventMainThread(PKNonscreenRefreshMsgContent msgContent) {
        if (msgContent != null) {
            // Refreshes are forwarded only while the nonscreen contest is active.
            if (nonscreenManager != null && nonscreenManager.isActive()) {
                nonscreenManager.handleRefresh(msgContent);
            }
        }
    }

    public final boolean isNonscreenActive() {
        if (nonscreenManager == null) {
            return false;
        }

        return nonscreenManager.isActive();
    }

    /**
     * Does nothing. Teardown happens in release.
     */
    @Override
    public final void stop() {
    }
}
