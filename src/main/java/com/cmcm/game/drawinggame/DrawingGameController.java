/*
 * Runs one client's side of a turn-based drawing-and-guessing game for either the broadcaster or a
 * viewer. It keeps a step number (gameStep, 0 to 6) and a DrawingGameProgressInfo snapshot as
 * shared state. Game messages arrive through the EventBus onEventMainThread handlers, which drop
 * stale timestamps, copy fields into progressInfo and call updateUIByGameStep; that is the only
 * caller of initViews and it sets the views for the current step. Local actions go the other way:
 * onClick and chooseLanguage send requests through DrawingGameUtil or notify IDrawingGameCallback,
 * and DoodlePad callbacks pass the drawer's data to a BaseDoodlePadDataMgr whose kind follows
 * progressInfo.syncType. The constructor registers with EventBus, so onDestroy must be called to
 * unregister and stop the countdown timer.
 */
package com.cmcm.game.drawinggame;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.game.drawinggame.adapter.DrawingGameChooseAdapter;
import com.cmcm.game.drawinggame.bean.DrawingGameLanguagesListInfo;
import com.cmcm.game.drawinggame.bean.DrawingGameProgressInfo;
import com.cmcm.game.drawinggame.bean.DrawingGameWordsListInfo;
import com.cmcm.game.drawinggame.doodlepad.DoodlePad;
import com.cmcm.game.drawinggame.doodlepad.DoodlePadInterface;
import com.cmcm.game.drawinggame.msgcontent.DrawingGameBreakGameMsgContent;
import com.cmcm.game.drawinggame.msgcontent.DrawingGameChoosingLanguageMsgContent;
import com.cmcm.game.drawinggame.msgcontent.DrawingGameChoosingWordsMsgContent;
import com.cmcm.game.drawinggame.msgcontent.DrawingGameDoodlePadMsgContent;
import com.cmcm.game.drawinggame.msgcontent.DrawingGameDrawingMsgContent;
import com.cmcm.game.drawinggame.msgcontent.DrawingGameEndOfRoundMsgContent;
import com.cmcm.game.drawinggame.msgcontent.DrawingGameEndShowRankMsgContent;
import com.cmcm.game.drawinggame.msgcontent.DrawingGamePreparingMsgContent;
import com.cmcm.game.drawinggame.util.DrawingGameUtil;
import com.cmcm.game.drawinggame.view.DrawingGameChooseItemOffsetDecoration;
import com.cmcm.game.drawinggame.view.DrawingGamePlayersLayout;
import com.cmcm.game.drawinggame.view.DrawingGameRankLayout;
import com.cmcm.letter.vcall.GroupAudioUser;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.fra.BaseFra;
import com.cmcm.util.DrawableUtils;
import com.cmcm.util.MyCountDownTimer;
import com.cmcm.view.FrescoImageWarpper;
import com.ixvatra.security.util.MyAlertDialog;
import com.torrovex.cmvideo.chat.gift.SendGiftTargetInfo;
import com.torrovex.cmvideo.chat.gift_v2.bean.GiftV2;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class DrawingGameController implements View.OnClickListener,
        IDrawingGameInternalControl, DoodlePadInterface {

    /**
     * Fewest occupied seats (seats with a non-empty uid) needed before updateStartButton enables
     * the broadcaster's start button.
     */
    private static final int MIN_PLAYER_COUNT;

    static {
        MIN_PLAYER_COUNT = 3;
    }

    /**
     * Bound to the main looper so that network results and DoodlePad callbacks, which may arrive
     * on other threads, change views and game state only on the UI thread.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Non-null while the end-game confirm dialog exists. onClick builds a dialog only when this is
     * null, so repeated taps don't stack dialogs until clearEndGameDialog resets it.
     */
    MyAlertDialog endGameDialog;

    // 0 未开始, 1 准备, 2 选语言, 3 选词, 4 画图答题, 5 本轮结束, 6 排行榜
    public int gameStep = 0;
    /**
     * initViews creates a new pad each time it inflates and adds it to the fragment's child
     * manager. Most pad calls are skipped until the pad's pageLoaded flag is set.
     */
    private DoodlePad doodlePad;
    /**
     * Sends and replays doodle data. ensureDataMgr rebuilds it when it is null or the sync type
     * changes, and resetGame releases it.
     */
    BaseDoodlePadDataMgr dataMgr;

    private View rootView;
    private FrameLayout doodleArea;
    private View countDownLayout;
    private TextView countDownTv;
    /**
     * Only one timer runs at a time, because startCountDownTimer cancels the previous timer before
     * it creates a new one.
     */
    private MyCountDownTimer countDownTimer;
    private TextView commonTipTv;
    private TextView languageTv;
    private TextView wordTypeTv;

    private View endGameBtn;
    private View shareBtn;

    public DrawingGamePlayersLayout playersLayout;
    private LinearLayout prepareLayout;
    private TextView startBtn;
    private TextView quitBtn;
    private TextView joinBtn;

    private LinearLayout choosingTipsLayout;
    private FrescoImageWarpper choosingUserIcon;
    private TextView userNameTv;
    private TextView choosingDescTv;
    private LinearLayout chooseDetailsLayout;
    private TextView chooseTitleTv;
    private RecyclerView chooseItemsRv;

    private TextView answerBtn;
    private TextView correctAnswerTv;

    DrawingGameRankLayout rankLayout;

    private LinearLayout giftLayout;
    private FrescoImageWarpper flowerGiftImg;
    private FrescoImageWarpper eggGiftImg;
    /**
     * Filled from callback.getGifts() the first time the gift bar is shown while this list is
     * empty. sendGift later searches it for the gift behind a tapped icon.
     */
    private ArrayList<GiftV2> giftList = new ArrayList<>();

    BaseActivity activity;
    private BaseFra fragment;
    private ViewGroup container;
    private ViewStub giftStub;

    private DrawingGameChooseAdapter chooseAdapter;

    /**
     * Every message handler writes into this snapshot. resetGame replaces it with a fresh
     * instance, which also drops the last accepted timestamp.
     */
    public DrawingGameProgressInfo progressInfo = new DrawingGameProgressInfo();
    // 防止重复点击
    boolean requestingStartGame;
    /**
     * Set while a choose-language request is in flight. Further taps, and the automatic choice
     * when the timer finishes, are ignored until the response arrives.
     */
    private boolean requestingChosenLanguage;
    /**
     * True after setRecordingState has called callback.showLoading, so the matching hideLoading is
     * sent only once when the drawing step ends.
     */
    private boolean recordingActive;
    public boolean playerRequesting;
    boolean gameRequesting;
    boolean quitRequesting;
    /**
     * Read in step 4 to dim and disable the answer button. It is cleared whenever a drawing-begin
     * message starts a new turn.
     */
    boolean answerDisabled;
    private boolean isBroadcaster;

    /**
     * Sent with every request, every action report and every gift target.
     */
    public String vid;

    /**
     * Limits the viewer's prepare prompt to once per game. resetGame clears it.
     */
    public boolean prepareTipShown;

    public IDrawingGameCallback callback;

    /**
     * These package-private static helpers give code elsewhere in the package access to the
     * controller's flags and methods. Each boolean helper returns the value it has just stored.
     */
    static void rebuildDataMgr(DrawingGameController controller, int syncType) {
        controller.ensureDataMgr(syncType);
    }

    static boolean clearPlayerRequesting(DrawingGameController controller) {
        controller.playerRequesting = false;
        return false;
    }

    static boolean markPrepareTipShown(DrawingGameController controller) {
        controller.prepareTipShown = true;
        return true;
    }

    static boolean clearStartGameRequesting(DrawingGameController controller) {
        controller.requestingStartGame = false;
        return false;
    }

    static boolean clearGameRequesting(DrawingGameController controller) {
        controller.gameRequesting = false;
        return false;
    }

    static void makePadWritable(DrawingGameController controller) {
        controller.setDoodlePadReadOnly(false);
    }

    static boolean clearQuitRequesting(DrawingGameController controller) {
        controller.quitRequesting = false;
        return false;
    }

    /**
     * Returns null after clearing the field, so the next end-game tap builds a fresh dialog.
     */
    static MyAlertDialog clearEndGameDialog(DrawingGameController controller) {
        controller.endGameDialog = null;
        return null;
    }

    /**
     * Hides the loading indicator shown for a request.
     */
    static void hideRequestLoading(DrawingGameController controller) {
        if (controller.activity != null) {
            controller.activity.hideLoading();
        }
    }

    static void logResult(String msg) {
        log(msg);
    }

    /**
     * Registration is guarded by isRegistered because EventBus refuses to register the same
     * subscriber twice. Once registered, the onEventMainThread methods receive game messages on
     * the main thread.
     */
    public DrawingGameController(BaseActivity activity, BaseFra fragment,
                                 ViewGroup container, ViewStub giftStub, String vid,
                                 boolean isBroadcaster) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        this.activity = activity;
        this.fragment = fragment;
        this.container = container;
        this.giftStub = giftStub;
        this.vid = vid;
        this.isBroadcaster = isBroadcaster;
        DrawingGameUtil.logMessage("DrawingGameController init vid = " + vid
                + ", isBroadcaster = " + isBroadcaster);
    }

    /**
     * When visible is true, shows the flower and egg gift icons, filling giftList from the
     * callback only if the list is still empty. A gift with lockType 13 feeds flowerGiftImg and
     * one with lockType 14 feeds eggGiftImg; when several gifts share a lockType, the last one's
     * image is used. The bar stays hidden if neither kind is present, for example when the list
     * holds only gifts of other lock types.
     */
    private void changeGiftLayout(boolean visible) {
        if (giftLayout == null) {
            return;
        }
        if (!visible) {
            giftLayout.setVisibility(View.GONE);
            return;
        }
        if (giftList.isEmpty() && callback != null) {
            ArrayList<GiftV2> rawList = callback.getGifts();
            if (rawList != null) {
                giftList.addAll(rawList);
            }
        }
        if (giftList.isEmpty()) {
            giftLayout.setVisibility(View.GONE);
            DrawingGameUtil.logMessage("changeGiftLayout can not show gift because gift list is empty");
            return;
        }
        boolean hasFlowerGift = false;
        boolean hasEggGift = false;
        for (int i = 0; i < giftList.size(); i++) {
            GiftV2 gift = giftList.get(i);
            if (gift.lockType == 13) {
                flowerGiftImg.displayImage(gift.img, 0, null);
                hasFlowerGift = true;
            } else if (gift.lockType == 14) {
                eggGiftImg.displayImage(gift.img, 0, null);
                hasEggGift = true;
            }
        }
        giftLayout.setVisibility(hasFlowerGift || hasEggGift ? View.VISIBLE : View.GONE);
        flowerGiftImg.setVisibility(hasFlowerGift ? View.VISIBLE : View.GONE);
        eggGiftImg.setVisibility(hasEggGift ? View.VISIBLE : View.GONE);
        DrawingGameUtil.logMessage("changeGiftLayout hasFlowerGift = " + hasFlowerGift + ", hasEggGift = " + hasEggGift);
    }

    /**
     * The container has children only while the game layout is inflated: initViews fills it and
     * step 0 empties it. This result also decides whether initViews inflates again.
     */
    public final boolean isViewAttached() {
        return container.getChildCount() != 0;
    }

    /**
     * Unregisters from EventBus and stops the countdown. The views and the pad fragment are left
     * in place.
     */
    public final void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        cancelCountDownTimer();
    }

    /**
     * Every async callback and message handler checks this first, so nothing touches views once
     * the activity is finishing or destroyed.
     */
    final boolean isActivityAlive() {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public final void showLoading() {
        if (activity != null) {
            activity.showLoading();
        }
    }

    // 点击 加入按钮 触发
    private void joinGame() {
        if (!DrawingGameUtil.checkNetworkAvailable()) {
            return;
        }
        // Finds the first empty seat (one with an empty uid) and passes its index to
        // callback.onStepChanged. For example, seats [A, empty, B] give index 1. If no seat is
        // empty, position stays -1 and nothing is sent.
        ArrayList<GroupAudioUser> list = progressInfo.playersList;
        int position = -1;
        for (int i = 0; i < list.size(); i++) {
            GroupAudioUser user = list.get(i);
            if (TextUtils.isEmpty(user.uid)) {
                position = i;
                break;
            }
        }
        DrawingGameUtil.logMessage("joinGame, joinPosition = " +
                position + ", mCurrentGameStep = " + gameStep);
        if (position == -1) {
            return;
        }
        if (callback != null) {
            callback.onStepChanged(position);
        }
    }

    /**
     * Sends the chosen language for the current game, but only in step 2 and only when no other
     * choose-language request is pending. A successful response carrying a
     * DrawingGameWordsListInfo moves this client straight to step 3, records the local user as the
     * asked player and shows the word grid. Any other result shows a failure toast and leaves the
     * step at 2.
     */
    public final void chooseLanguage(String languageId) {
        DrawingGameUtil.logMessage("chooseLanguage mIsRequestingChoosedLanguage = " +
                requestingChosenLanguage + ", languageId = " + languageId +
                ", mCurrentGameStep = " + gameStep);
        // 不能重复点击
        if (requestingChosenLanguage) {
            return;
        }
        if (gameStep != 2) {
            return;
        }
        requestingChosenLanguage = true;
        showLoading();
        DrawingGameUtil.requestChooseLanguage(vid, progressInfo.gameId, languageId,
                new AsyncActionCallback() {
                    @Override
                    public final void onResult(final int rst, final Object objParam) {
                        // Posted to the main looper because the response may arrive on a
                        // background thread. The busy flag is cleared only if the activity is
                        // still alive.
                        mainHandler.post(new Runnable() {
                            @Override
                            public final void run() {
                                if (!isActivityAlive()) {
                                    return;
                                }
                                if (activity != null) {
                                    activity.hideLoading();
                                }
                                requestingChosenLanguage = false;
                                DrawingGameUtil.logMessage("requestChooseLanguage result = " + rst +
                                        ", objParam = " + objParam);
                                if (rst != 1 ||
                                        !(objParam instanceof DrawingGameWordsListInfo)) {
                                    DrawingGameUtil.showToastResource(R.string.drawing_game_choose_language_failed_tips);
                                    return;
                                }
                                gameStep = 3;
                                DrawingGameWordsListInfo info = (DrawingGameWordsListInfo) objParam;
                                progressInfo.gameId = info.gameId;
                                progressInfo.gameStep = gameStep;
                                progressInfo.timeStamp = info.timeStamp;
                                progressInfo.wordList = info.wordList;
                                progressInfo.countDownTime = info.countDownTime;
                                // The requester becomes the asked player, so isCurrentPlayerMe
                                // turns true and step 3 shows this client the word choices instead
                                // of the choosing tip.
                                progressInfo.askedUid = AccountManager.getInstance().getUserId();
                                progressInfo.askedNickName = AccountManager.getInstance().getCurrentAccount().nickname;
                                progressInfo.askedFace = AccountManager.getInstance().getCurrentAccount().face;
                                progressInfo.languageItem.languageName = info.languageName;
                                updateUIByGameStep();
                            }
                        });
                    }
                });
        // Reported for every request that is sent, before its result is known.
        DrawingGameUtil.reportGameAction(5, vid, languageId);
    }

    /**
     * Replaces the seat list with the incoming one. For each new entry, it copies level4,
     * gameScore, seatNo and extraInfo from the old entry with the same uid, so the new objects
     * keep that game data. Nothing is stored while the view is not attached. The join, quit and
     * start buttons are refreshed only in steps 1 and 6, where the prepare layout is visible.
     */
    public final void updatePlayers(ArrayList<GroupAudioUser> playersList) {
        if (playersList == null) {
            return;
        }
        if (!isViewAttached()) {
            return;
        }
        ArrayList<GroupAudioUser> oldList = progressInfo.playersList;
        for (int i = 0; i < playersList.size(); i++) {
            GroupAudioUser user = playersList.get(i);
            for (int j = 0; j < oldList.size(); j++) {
                GroupAudioUser oldUser = oldList.get(j);
                if (TextUtils.equals(user.uid, oldUser.uid)) {
                    user.level4 = oldUser.level4;
                    user.gameScore = oldUser.gameScore;
                    user.seatNo = oldUser.seatNo;
                    user.extraInfo = oldUser.extraInfo;
                    break;
                }
            }
        }
        progressInfo.playersList = playersList;
        updatePlayersLayout();
        if (gameStep == 1 || gameStep == 6) {
            updateJoinButtons();
            updateStartButton();
        }
    }

    /**
     * Viewers only. When isPlayersFull returns true, the quit button shows. Otherwise the join
     * button shows unless 5 or more seats are taken: 4 occupied seats keep join visible, 5 hide
     * it.
     */
    private void updateJoinButtons() {
        if (isBroadcaster) {
            return;
        }
        if (isPlayersFull()) {
            quitBtn.setVisibility(View.VISIBLE);
            joinBtn.setVisibility(View.GONE);
        } else {
            quitBtn.setVisibility(View.GONE);
            if (countJoinedPlayers() >= 5) {
                joinBtn.setVisibility(View.GONE);
            } else {
                joinBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Broadcaster only. With 3 or more occupied seats the start button is enabled at full opacity;
     * with fewer, for example 2, it is disabled and drawn at 0.3 alpha.
     */
    private void updateStartButton() {
        if (!isBroadcaster) {
            return;
        }
        if (countJoinedPlayers() >= MIN_PLAYER_COUNT) {
            startBtn.setEnabled(true);
            startBtn.setAlpha(1.0f);
        } else {
            startBtn.setEnabled(false);
            startBtn.setAlpha(0.3f);
        }
    }

    /**
     * Hands the callback and the whole progressInfo to the seat view on every call, so the view
     * renders the current snapshot.
     */
    private void updatePlayersLayout() {
        if (playersLayout != null) {
            playersLayout.setDrawingGameCallback(callback);
            playersLayout.setData(progressInfo);
        }
    }

    /**
     * Step 1. The broadcaster ignores manual prepare messages and accepts only auto-prepare ones.
     * Scores are zeroed before the redraw, so the seat view starts the new game at 0.
     */
    public void onEventMainThread(DrawingGamePreparingMsgContent msgContent) {
        if (msgContent == null || !isActivityAlive()) {
            return;
        }
        DrawingGameUtil.logMessage("DrawingGamePreparingMsgContent = " + msgContent);
        if (isBroadcaster && !msgContent.isAutoPrepare()) {
            DrawingGameUtil.logMessage("DrawingGamePreparingMsgContent return because i am broadcaster");
            return;
        }
        if (!checkTimeStamp(msgContent.mTimeStamp)) {
            return;
        }
        gameStep = 1;
        progressInfo.gameId = msgContent.mGameId;
        progressInfo.gameStep = gameStep;
        progressInfo.timeStamp = msgContent.mTimeStamp;
        progressInfo.askedUid = msgContent.mUid;
        progressInfo.askedNickName = msgContent.mNickName;
        progressInfo.askedFace = msgContent.mFace;
        progressInfo.autoPrepare = msgContent.isAutoPrepare();
        resetAllPlayersScore();
        updateUIByGameStep();
    }

    /**
     * Step 2, for viewers only; the broadcaster ignores this message.
     * callback.onLanguageListLoaded is called after the redraw.
     */
    public void onEventMainThread(DrawingGameChoosingLanguageMsgContent msgContent) {
        if (msgContent == null || !isActivityAlive()) {
            return;
        }
        DrawingGameUtil.logMessage("DrawingGameChoosingLanguageMsgContent = " + msgContent);
        if (isBroadcaster) {
            DrawingGameUtil.logMessage("DrawingGameChoosingLanguageMsgContent return because i am broadcaster");
            return;
        }
        if (!checkTimeStamp(msgContent.mTimeStamp)) {
            return;
        }
        gameStep = 2;
        progressInfo.gameId = msgContent.mGameId;
        progressInfo.gameStep = gameStep;
        progressInfo.timeStamp = msgContent.mTimeStamp;
        progressInfo.askedUid = msgContent.mAskedUid;
        progressInfo.askedNickName = msgContent.mNickName;
        progressInfo.askedFace = msgContent.mFace;
        progressInfo.countDownTime = msgContent.mCountDownTime;
        updateUIByGameStep();
        if (callback != null) {
            callback.onLanguageListLoaded();
        }
    }

    /**
     * Step 3. The asked-player fields are copied before the early return, so they stay current
     * even when the message is skipped. A broadcaster who is the asked player skips it, because
     * chooseLanguage's response has already moved this client into step 3 with its own word list.
     */
    public void onEventMainThread(DrawingGameChoosingWordsMsgContent msgContent) {
        if (msgContent == null || !isActivityAlive()) {
            return;
        }
        DrawingGameUtil.logMessage("DrawingGameChoosingWordsMsgContent = " + msgContent);
        progressInfo.askedUid = msgContent.mAskedUid;
        progressInfo.askedNickName = msgContent.mNickName;
        progressInfo.askedFace = msgContent.mFace;
        if (isBroadcaster && isCurrentPlayerMe()) {
            DrawingGameUtil.logMessage("DrawingGameChoosingWordsMsgContent return because current player is me");
            return;
        }
        if (!checkTimeStamp(msgContent.mTimeStamp)) {
            return;
        }
        gameStep = 3;
        progressInfo.gameId = msgContent.mGameId;
        progressInfo.gameStep = gameStep;
        progressInfo.timeStamp = msgContent.mTimeStamp;
        progressInfo.wordList = msgContent.mWordsList;
        progressInfo.languageItem.languageName = msgContent.mLanguageName;
        progressInfo.countDownTime = msgContent.mCountDownTime;
        updateUIByGameStep();
    }

    /**
     * Step 4, which has two kinds of message: operation type 1 starts a drawing turn and type 2
     * carries one player's new score. The drawer skips its own type 1 message. A type 1 message
     * tells the data manager the turn began, re-enables answering, clears and reloads the pad and
     * sets its write mode. For both types the handler then stores the shared fields and redraws.
     */
    public void onEventMainThread(DrawingGameDrawingMsgContent msgContent) {
        if (msgContent == null || !isActivityAlive()) {
            return;
        }
        DrawingGameUtil.logMessage("DrawingGameDrawingMsgContent = " + msgContent);
        progressInfo.askedUid = msgContent.mAskedUid;
        progressInfo.askedNickName = msgContent.mNickName;
        progressInfo.askedFace = msgContent.mFace;
        if (isCurrentPlayerMe() && msgContent.mOperationType == 1) {
            DrawingGameUtil.logMessage("DrawingGameDrawingMsgContent return because current player is me");
            return;
        }
        if (!checkTimeStamp(msgContent.mTimeStamp)) {
            return;
        }
        gameStep = 4;
        if (msgContent.mOperationType == 1) {
            if (dataMgr != null) {
                dataMgr.onDrawBegin(msgContent.mAskedUid, isPlayersFull());
            }
            answerDisabled = false;
            setDoodlePadReadOnly(!isCurrentPlayerMe());
            resetDoodlePad();
        } else if (msgContent.mOperationType == 2) {
            updatePlayerScore(msgContent.mAnsweredUid, msgContent.mAnsweredScore);
        }
        progressInfo.gameId = msgContent.mGameId;
        progressInfo.gameStep = gameStep;
        progressInfo.timeStamp = msgContent.mTimeStamp;
        progressInfo.languageItem.languageName = msgContent.mLanguageName;
        progressInfo.wordItem.wordType = msgContent.mWordType;
        progressInfo.answeredUid = msgContent.mAnsweredUid;
        progressInfo.answeredScore = msgContent.mAnsweredScore;
        progressInfo.drawingOrAnswerType = msgContent.mOperationType;
        progressInfo.countDownTime = msgContent.mCountDownTime;
        updateUIByGameStep();
    }

    /**
     * Step 5. Before the redraw, each player's score from the message replaces the stored score
     * for the same uid, so the seat view shows the round's final scores.
     */
    public void onEventMainThread(DrawingGameEndOfRoundMsgContent msgContent) {
        if (msgContent == null || !isActivityAlive()) {
            return;
        }
        DrawingGameUtil.logMessage("DrawingGameEndOfRoundMsgContent = " + msgContent);
        if (!checkTimeStamp(msgContent.mTimeStamp)) {
            return;
        }
        gameStep = 5;
        progressInfo.gameId = msgContent.mGameId;
        progressInfo.gameStep = gameStep;
        progressInfo.timeStamp = msgContent.mTimeStamp;
        progressInfo.languageItem.languageName = msgContent.mLanguageName;
        progressInfo.wordItem.wordType = msgContent.mWordType;
        progressInfo.countDownTime = msgContent.mCountDownTime;
        progressInfo.correctAnswer = msgContent.mCorrectAnswer;
        progressInfo.askedUid = msgContent.mAskedUid;
        progressInfo.askedNickName = msgContent.mNickName;
        progressInfo.askedFace = msgContent.mFace;
        ArrayList<GroupAudioUser> playersList = msgContent.mPlayersList;
        for (int i = 0; i < playersList.size(); i++) {
            GroupAudioUser user = playersList.get(i);
            updatePlayerScore(user.uid, user.gameScore);
        }
        updateUIByGameStep();
    }

    /**
     * Step 6. The message's players go into pendingPlayers for the rank view, and
     * callback.onGameStart is called after the redraw.
     */
    public void onEventMainThread(DrawingGameEndShowRankMsgContent msgContent) {
        if (msgContent == null || !isActivityAlive()) {
            return;
        }
        DrawingGameUtil.logMessage("DrawingGameEndShowRankMsgContent = " + msgContent);
        if (!checkTimeStamp(msgContent.mTimeStamp)) {
            return;
        }
        gameStep = 6;
        progressInfo.gameId = msgContent.mGameId;
        progressInfo.gameStep = gameStep;
        progressInfo.timeStamp = msgContent.mTimeStamp;
        progressInfo.countDownTime = msgContent.mCountDownTime;
        progressInfo.pendingPlayers = msgContent.mPlayersList;
        updateUIByGameStep();
        if (callback != null) {
            callback.onGameStart();
        }
    }

    /**
     * Ends the game on viewer clients; the broadcaster ignores this message. After the timestamp
     * check, it does nothing if the step is already 0. Otherwise step 0 makes updateUIByGameStep
     * tear the layout down.
     */
    public void onEventMainThread(DrawingGameBreakGameMsgContent msgContent) {
        if (msgContent == null || !isActivityAlive()) {
            return;
        }
        DrawingGameUtil.logMessage("DrawingGameBreakGameMsgContent = " + msgContent);
        if (isBroadcaster) {
            DrawingGameUtil.logMessage("DrawingGameBreakGameMsgContent return because i am broadcaster");
            return;
        }
        if (!checkTimeStamp(msgContent.mTimeStamp)) {
            return;
        }
        if (gameStep == 0) {
            DrawingGameUtil.logMessage("DrawingGameBreakGameMsgContent return because" +
                    " mCurrentGameStep is DrawingGameStep.NONE");
            return;
        }
        gameStep = 0;
        progressInfo.gameId = msgContent.mGameId;
        progressInfo.gameStep = gameStep;
        progressInfo.timeStamp = msgContent.mTimeStamp;
        updateUIByGameStep();
    }

    /**
     * Doodle data from the drawer, applied on every other client. It is accepted only in step 4
     * and only for the current gameId. If the message's sync type differs from the stored one, the
     * data manager is rebuilt first; the data is then queued at its position.
     */
    public void onEventMainThread(DrawingGameDoodlePadMsgContent msgContent) {
        if (msgContent == null || !isActivityAlive()) {
            return;
        }
        DrawingGameUtil.logMessage("DrawingGameDoodlePadMsgContent = " + msgContent);
        if (isCurrentPlayerMe()) {
            DrawingGameUtil.logMessage("DrawingGameDoodlePadMsgContent return because currentPlayerIsMe");
            return;
        }
        // A debug toast, shown only when DrawingGameUtil.isConflictEnabled returns true.
        if (DrawingGameUtil.isConflictEnabled()) {
            DrawingGameUtil.showToast("sync=" + msgContent.mSyncType + ", " +
                    "receive position = " + msgContent.mDoodlePosition);
        }
        if (gameStep != 4) {
            DrawingGameUtil.logMessage("DrawingGameDoodlePadMsgContent return because mCurrentGameStep = " + gameStep);
            return;
        }
        String msgGameId = msgContent.mGameId;
        if (!TextUtils.equals(msgGameId, progressInfo.gameId)) {
            DrawingGameUtil.logMessage("DrawingGameDoodlePadMsgContent return because msg gameId = " +
                    msgGameId + ", local gameId = " + progressInfo.gameId);
            return;
        }
        ensureDataMgr(msgContent.mSyncType);
        dataMgr.setGameInfo(vid, progressInfo);
        dataMgr.addReceiveData(msgContent.mDoodlePosition, msgContent.mDoodleJson);
    }

    /**
     * The result comes from DrawingGameUtil.containsCurrentUser over the seat list. Callers treat
     * true as "the local user holds a seat", which decides join versus quit and whether the answer
     * button shows.
     */
    private boolean isPlayersFull() {
        return DrawingGameUtil.containsCurrentUser(progressInfo.playersList);
    }

    /**
     * True when the local user is the asked player, the one who chooses the word and draws this
     * turn.
     */
    private boolean isCurrentPlayerMe() {
        return TextUtils.equals(AccountManager.getInstance().getUserId(), progressInfo.askedUid);
    }

    /**
     * Counts seats with a non-empty uid; for example, uids [A, empty, B, empty] give 2.
     */
    private int countJoinedPlayers() {
        int count = 0;
        ArrayList<GroupAudioUser> list = progressInfo.playersList;
        for (int i = 0; i < list.size(); i++) {
            GroupAudioUser user = list.get(i);
            if (!TextUtils.isEmpty(user.uid)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Sets the score of the first seat whose uid matches. An empty uid returns early, so empty
     * seats never receive a score, and an unknown uid changes nothing.
     */
    private void updatePlayerScore(String uid, int score) {
        DrawingGameUtil.logMessage("updatePlayerScore uid = " + uid + ", score = " + score);
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        ArrayList<GroupAudioUser> playersList = progressInfo.playersList;
        for (int i = 0; i < playersList.size(); i++) {
            GroupAudioUser player = playersList.get(i);
            if (TextUtils.equals(player.uid, uid)) {
                player.gameScore = score;
                return;
            }
        }
    }

    /**
     * Zeroes every seat's score in place. The seat view shows the change only after the next
     * updatePlayersLayout.
     */
    final void resetAllPlayersScore() {
        DrawingGameUtil.logMessage("resetAllPlayersScore");
        ArrayList<GroupAudioUser> playersList = progressInfo.playersList;
        for (int i = 0; i < playersList.size(); i++) {
            GroupAudioUser player = playersList.get(i);
            player.gameScore = 0;
        }
    }

    /**
     * Returns to a blank game. A fresh progressInfo drops the players, the timestamp and the
     * doodle backlog; the pad is cleared and made read-only. The data manager is reset and
     * released, so the next ensureDataMgr builds a new one.
     */
    private void resetGame() {
        progressInfo = new DrawingGameProgressInfo();
        prepareTipShown = false;
        resetDoodlePadState();
        setDoodlePadReadOnly(true);
        if (dataMgr != null) {
            dataMgr.onReset();
            dataMgr = null;
        }
    }

    /**
     * Applies the current gameStep to the views, calling initViews first so the layout exists
     * before any view field is used. Each step case shows or hides the panels it involves,
     * restarts the countdown with progressInfo.countDownTime, sets the pad mode and the gift bar,
     * and switches the recording state. An unknown step is only logged.
     */
    public final void updateUIByGameStep() {
        initViews();
        switch (gameStep) {
            case 0:
                if (!isViewAttached()) {
                    return;
                }
                // Step 0 tears everything down. The pad fragment is removed and the container
                // emptied, so isViewAttached turns false and the next call inflates a new layout
                // and pad.
                resetGame();
                changeGiftLayout(false);
                setRecordingState(false);
                fragment.getChildFragmentManager().beginTransaction()
                        .remove(doodlePad).commitAllowingStateLoss();
                container.removeAllViews();
                if (callback != null) {
                    callback.onRoundStart();
                }
                break;
            case 1:
                chooseDetailsLayout.setVisibility(View.GONE);
                answerBtn.setVisibility(View.GONE);
                correctAnswerTv.setVisibility(View.GONE);
                rankLayout.setVisibility(View.GONE);
                countDownLayout.setVisibility(View.GONE);
                languageTv.setVisibility(View.GONE);
                wordTypeTv.setVisibility(View.GONE);
                commonTipTv.setVisibility(View.VISIBLE);
                commonTipTv.setText(ApplicationDelegate.getContext().getString(R.string.drawing_game_desc));

                prepareLayout.setVisibility(View.VISIBLE);
                choosingTipsLayout.setVisibility(View.GONE);
                if (isBroadcaster) {
                    quitBtn.setVisibility(View.GONE);
                    joinBtn.setVisibility(View.GONE);
                    startBtn.setVisibility(View.VISIBLE);
                    updateStartButton();
                } else {
                    startBtn.setVisibility(View.GONE);
                    updateJoinButtons();
                    // The prepare prompt goes only to viewers, once per game, and not when the
                    // game was prepared automatically.
                    if (callback != null && !progressInfo.autoPrepare && !prepareTipShown) {
                        callback.onGamePrepared();
                        prepareTipShown = true;
                    }
                }
                resetDoodlePadState();
                setDoodlePadReadOnly(true);
                changeGiftLayout(false);
                updatePlayersLayout();
                setRecordingState(false);
                break;
            case 2:
                prepareLayout.setVisibility(View.GONE);
                correctAnswerTv.setVisibility(View.GONE);
                answerBtn.setVisibility(View.GONE);
                quitBtn.setVisibility(View.GONE);
                joinBtn.setVisibility(View.GONE);
                rankLayout.setVisibility(View.GONE);
                languageTv.setVisibility(View.GONE);
                wordTypeTv.setVisibility(View.GONE);
                commonTipTv.setVisibility(View.VISIBLE);
                commonTipTv.setText(ApplicationDelegate.getContext().getString(R.string.drawing_game_title_choose_language));
                // The broadcaster picks the language from a grid; every other client sees who is
                // choosing.
                if (isBroadcaster) {
                    choosingTipsLayout.setVisibility(View.GONE);
                    chooseDetailsLayout.setVisibility(View.VISIBLE);
                    chooseTitleTv.setText(R.string.drawing_game_title_choose_language);
                    initChooseData();
                } else {
                    choosingTipsLayout.setVisibility(View.VISIBLE);
                    chooseDetailsLayout.setVisibility(View.GONE);
                    choosingDescTv.setText(R.string.drawing_game_choosing_language);
                    choosingUserIcon.displayImage(progressInfo.askedFace, 0, null);
                    userNameTv.setText(progressInfo.askedNickName);
                }
                startCountDownTimer(progressInfo.countDownTime);
                resetDoodlePadState();
                setDoodlePadReadOnly(true);
                changeGiftLayout(false);
                updatePlayersLayout();
                setRecordingState(false);
                break;
            case 3:
                prepareLayout.setVisibility(View.GONE);
                correctAnswerTv.setVisibility(View.GONE);
                answerBtn.setVisibility(View.GONE);
                rankLayout.setVisibility(View.GONE);
                quitBtn.setVisibility(View.GONE);
                languageTv.setVisibility(View.VISIBLE);
                wordTypeTv.setVisibility(View.GONE);
                languageTv.setText(progressInfo.languageItem.languageName);
                commonTipTv.setVisibility(View.VISIBLE);
                commonTipTv.setText(ApplicationDelegate.getContext().getString(R.string.drawing_game_title_choose_words));
                // Only the asked player gets the word grid.
                if (isCurrentPlayerMe()) {
                    choosingTipsLayout.setVisibility(View.GONE);
                    chooseDetailsLayout.setVisibility(View.VISIBLE);
                    chooseTitleTv.setText(R.string.drawing_game_title_choose_words);
                    initChooseData();
                } else {
                    choosingTipsLayout.setVisibility(View.VISIBLE);
                    chooseDetailsLayout.setVisibility(View.GONE);
                    choosingDescTv.setText(R.string.drawing_game_choosing_words);
                    choosingUserIcon.displayImage(progressInfo.askedFace, 0, null);
                    userNameTv.setText(progressInfo.askedNickName);
                }
                startCountDownTimer(progressInfo.countDownTime);
                resetDoodlePadState();
                setDoodlePadReadOnly(true);
                changeGiftLayout(false);
                updatePlayersLayout();
                setRecordingState(false);
                break;
            case 4:
                prepareLayout.setVisibility(View.GONE);
                choosingTipsLayout.setVisibility(View.GONE);
                chooseDetailsLayout.setVisibility(View.GONE);
                correctAnswerTv.setVisibility(View.GONE);
                rankLayout.setVisibility(View.GONE);
                languageTv.setVisibility(View.VISIBLE);
                wordTypeTv.setVisibility(View.VISIBLE);
                languageTv.setText(progressInfo.languageItem.languageName);
                // The drawer sees the word itself; every other client sees only its type as a
                // hint.
                wordTypeTv.setText(isCurrentPlayerMe() ?
                        progressInfo.wordItem.word : progressInfo.wordItem.wordType);
                commonTipTv.setVisibility(View.GONE);
                // Only seated players who are not drawing get the answer button. While
                // answerDisabled is set, the button stays visible but is disabled at 0.3 alpha.
                if (!isCurrentPlayerMe() && isPlayersFull()) {
                    answerBtn.setVisibility(View.VISIBLE);
                    if (answerDisabled) {
                        answerBtn.setEnabled(false);
                        answerBtn.setAlpha(0.3f);
                    } else {
                        answerBtn.setEnabled(true);
                        answerBtn.setAlpha(1.0f);
                    }
                } else {
                    answerBtn.setVisibility(View.GONE);
                }
                startCountDownTimer(progressInfo.countDownTime);
                updatePlayersLayout();
                // Hands any doodle data already stored in progressInfo.doodleList to the data
                // manager and then empties that list.
                flushPendingDoodle();
                changeGiftLayout(false);
                setRecordingState(true);
                break;
            case 5: {
                prepareLayout.setVisibility(View.GONE);
                choosingTipsLayout.setVisibility(View.GONE);
                chooseDetailsLayout.setVisibility(View.GONE);
                languageTv.setVisibility(View.VISIBLE);
                wordTypeTv.setVisibility(View.VISIBLE);
                languageTv.setText(progressInfo.languageItem.languageName);
                wordTypeTv.setText(isCurrentPlayerMe() ?
                        progressInfo.wordItem.word : progressInfo.wordItem.wordType);
                commonTipTv.setVisibility(View.GONE);
                answerBtn.setVisibility(View.GONE);
                rankLayout.setVisibility(View.GONE);
                correctAnswerTv.setVisibility(View.VISIBLE);
                correctAnswerTv.setText(progressInfo.correctAnswer);
                // All four corner radii are 0, so the gradient fills a plain rectangle behind the
                // answer text.
                Drawable bgDrawable = DrawableUtils.createCornerGradientDrawable(0f,
                        0f, 0f, 0f, "#00000000,#FFFFE35D,#FFFFCC4B,#E6FFE35D,#00000000");
                correctAnswerTv.setBackgroundDrawable(bgDrawable);
                startCountDownTimer(progressInfo.countDownTime);
                updatePlayersLayout();
                setDoodlePadReadOnly(true);
                // Tells the data manager the turn is over before the gift bar is decided.
                if (this.dataMgr != null) {
                    this.dataMgr.onDrawEnd(progressInfo.askedUid, isPlayersFull());
                }
                // 画图者自己不显示送礼
                changeGiftLayout(!TextUtils.equals(progressInfo.askedUid, AccountManager.getInstance().getUserId()));
                setRecordingState(false);
                break;
            }
            case 6:
                chooseDetailsLayout.setVisibility(View.GONE);
                answerBtn.setVisibility(View.GONE);
                correctAnswerTv.setVisibility(View.GONE);
                languageTv.setVisibility(View.GONE);
                wordTypeTv.setVisibility(View.GONE);
                commonTipTv.setVisibility(View.GONE);
                rankLayout.setVisibility(View.VISIBLE);
                rankLayout.setData(progressInfo);
                prepareLayout.setVisibility(View.VISIBLE);
                choosingTipsLayout.setVisibility(View.GONE);
                startBtn.setVisibility(View.GONE);
                if (isBroadcaster) {
                    joinBtn.setVisibility(View.GONE);
                    quitBtn.setVisibility(View.GONE);
                } else {
                    updateJoinButtons();
                }
                // On the broadcaster, the finish of this countdown returns the game to step 1 (see
                // startCountDownTimer).
                startCountDownTimer(progressInfo.countDownTime);
                resetDoodlePadState();
                setDoodlePadReadOnly(true);
                changeGiftLayout(false);
                setRecordingState(false);
                break;
            default:
                DrawingGameUtil.logMessage("updateUIByGameStep unknown step : " + gameStep);
                break;
        }
    }

    /**
     * Calls callback.showLoading once, when step 4 starts on the drawer's client, and
     * callback.hideLoading once, when a later step runs. recordingActive stops repeat calls.
     * Clients that are not drawing never trigger either call.
     */
    private void setRecordingState(boolean active) {
        if (active) {
            if (isCurrentPlayerMe() && callback != null && !recordingActive) {
                callback.showLoading();
                recordingActive = true;
            }
        } else {
            if (recordingActive && callback != null) {
                callback.hideLoading();
                recordingActive = false;
            }
        }
    }

    /**
     * Fills the shared adapter with languages in step 2 or with words in step 3, the only two
     * steps that show the grid.
     */
    private void initChooseData() {
        if (gameStep == 2) {
            chooseAdapter.setLanguages(progressInfo.languageList);
            chooseAdapter.notifyDataSetChanged();
        } else if (gameStep == 3) {
            chooseAdapter.setWords(progressInfo.wordList);
            chooseAdapter.notifyDataSetChanged();
        } else {
            DrawingGameUtil.logMessage("initChooseData wrong step : " + gameStep);
        }
    }

    /**
     * Accepts a message only if its timestamp is strictly greater than the last accepted one, so
     * repeated and late messages are dropped. For example, with 1000 stored, 1000 is rejected and
     * 1001 is accepted. The handlers store the new timestamp in progressInfo after this check
     * passes.
     */
    private boolean checkTimeStamp(long currentTimeStamp) {
        long lastTimeStamp = progressInfo.timeStamp;
        if (currentTimeStamp <= lastTimeStamp) {
            DrawingGameUtil.logMessage("checkIllegalState timeStamp wrong, lastTimeStamp = " +
                    lastTimeStamp + ", currentTimeStamp = " + currentTimeStamp + ", mCurrentGameStep = " + gameStep);
            return false;
        }
        return true;
    }

    /**
     * Starts a countdown in seconds that updates countDownTv every second; for 15 the timer runs
     * 15000 ms with 1000 ms ticks. A negative value leaves the layout and any running timer as
     * they are.
     */
    private void startCountDownTimer(long timeSeconds) {
        if (timeSeconds < 0) {
            return;
        }
        countDownLayout.setVisibility(View.VISIBLE);
        cancelCountDownTimer();
        countDownTimer = new MyCountDownTimer(timeSeconds * 1000, 1000);
        countDownTimer.listener = new MyCountDownTimer.CountDownLitener() {
            @Override
            public final void onFinish() {
                DrawingGameUtil.logMessage("startCountDownTimer onFinish, mCurrentGameStep = " + gameStep);
                // Forces the label to 0, whatever the last tick showed.
                tick(0);
                // 主播端倒计时结束自动选择第一个语言
                if (isBroadcaster && gameStep == 2) {
                    // Takes the first language's id. With no list or an empty one the id stays
                    // empty and no language is chosen. chooseLanguage still refuses while an
                    // earlier request is pending.
                    String firstLangId;
                    ArrayList<DrawingGameLanguagesListInfo.LanguageItem> list = progressInfo.languageList;
                    if (list != null && !list.isEmpty()) {
                        firstLangId = list.get(0).languageId;
                    } else {
                        firstLangId = "";
                    }
                    DrawingGameUtil.logMessage("AutoChooseLanguage firstLanguageId = " + firstLangId);
                    if (!TextUtils.isEmpty(firstLangId)) {
                        chooseLanguage(firstLangId);
                    }
                }
                // 主播端排行榜倒计时结束回到准备环节
                if (isBroadcaster && gameStep == 6) {
                    DrawingGameUtil.logMessage("SwitchToPrepareStep");
                    // Moves to step 1 locally without waiting for a message, zeroing scores first
                    // so the seat view shows 0 for the new game.
                    gameStep = 1;
                    resetAllPlayersScore();
                    updatePlayersLayout();
                    updateUIByGameStep();
                }
            }

            @Override
            public final void onTick(long millisUntilFinished) {
                tick(millisUntilFinished);
            }

            // Integer division floors the remaining time, so 14999 ms shows 14. In step 6 the same
            // text also goes to the rank view.
            private void tick(long millisUntilFinished) {
                long seconds = millisUntilFinished / 1000;
                if (countDownTv != null && seconds >= 0) {
                    String text = "" + (int) seconds;
                    countDownTv.setText(text);
                    if (gameStep == 6 && rankLayout != null) {
                        rankLayout.setCountDownText(text);
                    }
                }
            }
        };
        countDownTimer.start();
    }

    /**
     * The listener is cleared before cancelling, so the discarded timer keeps no reference to this
     * controller's callbacks.
     */
    private void cancelCountDownTimer() {
        if (countDownTimer != null) {
            countDownTimer.listener = null;
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    public static void log(String msg) {
        DrawingGameUtil.logMessage(msg);
    }

    /**
     * Handles every button in the layout. Nothing runs if the activity is gone or isActionAllowed
     * returns false. The end, start, quit, join and answer branches report their action number
     * through reportGameAction even when the request itself was skipped.
     */
    @Override
    public void onClick(View v) {
        if (v == null || !isActivityAlive() || !isActionAllowed()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.end_game_btn) {
            if (endGameDialog == null) {
                MyAlertDialog.Builder builder = new MyAlertDialog.Builder(activity);
                builder.setMessage(R.string.drawing_game_break_confirm_tips);
                builder.setPositiveButton(R.string.drawing_game_break_ok_btn, new DrawingGameControllerQuitConfirmClickListener(this));
                builder.setNegativeButton(R.string.drawing_game_break_cancel_btn, new DrawingGameControllerQuitCancelClickListener(this));
                endGameDialog = builder.create();
                endGameDialog.setOnDismissListener(new DrawingGameControllerQuitDialogDismissListener(this));
                endGameDialog.show();
            }
            DrawingGameUtil.reportGameAction(2, vid, "");
        } else if (id == R.id.share_btn) {
            if (callback != null) {
                callback.onPause2();
            }
        } else if (id == R.id.game_start_btn) {
            DrawingGameUtil.logMessage("startGame mIsRequestingStartGame = " +
                    requestingStartGame + ", mCurrentGameStep = " + gameStep);
            // 不能重复点击
            if (DrawingGameUtil.checkNetworkAvailable() && !requestingStartGame && gameStep == 1) {
                // Blocks duplicate start requests; the flag stays set until
                // clearStartGameRequesting resets it.
                requestingStartGame = true;
                showLoading();
                DrawingGameUtil.requestLanguagesList(vid, progressInfo.gameId,
                        new DrawingGameControllerLanguageListCallback(this));
            }
            DrawingGameUtil.reportGameAction(1, vid, "");
        } else if (id == R.id.game_quit_btn) {
            // Quitting only notifies callback.onRoundEnd, and only when the network is available.
            if (DrawingGameUtil.checkNetworkAvailable()) {
                DrawingGameUtil.logMessage("quitGame, mCurrentGameStep = " + gameStep);
                if (callback != null) {
                    callback.onRoundEnd();
                }
            }
            DrawingGameUtil.reportGameAction(4, vid, "");
        } else if (id == R.id.game_join_btn) {
            joinGame();
            DrawingGameUtil.reportGameAction(3, vid, "");
        } else if (id == R.id.answer_btn) {
            if (callback != null) {
                callback.onResume2();
            }
            DrawingGameUtil.reportGameAction(9, vid, "");
        } else if (id == R.id.drawing_game_gift_flower_img) {
            sendGift(13);
        } else if (id == R.id.drawing_game_gift_egg_img) {
            sendGift(14);
        }
    }

    /**
     * With no callback every click is allowed. Otherwise the result of callback.isMuted decides.
     */
    final boolean isActionAllowed() {
        if (callback == null) {
            return true;
        }
        return callback.isMuted();
    }

    /**
     * Sends the first gift in giftList with the given lockType to the current asked player. If no
     * gift matches, nothing is sent.
     */
    private void sendGift(int lockType) {
        ArrayList<GiftV2> giftList = this.giftList;
        for (int i = 0; i < giftList.size(); i++) {
            GiftV2 gift = giftList.get(i);
            if (gift != null && gift.lockType == lockType) {
                if (callback != null) {
                    SendGiftTargetInfo targetInfo = new SendGiftTargetInfo();
                    targetInfo.headUrl = progressInfo.askedFace;
                    targetInfo.name = progressInfo.askedNickName;
                    targetInfo.uid = progressInfo.askedUid;
                    targetInfo.vid = vid;
                    targetInfo.giftType = CommonsSDK.GiftType.VCALL;
                    callback.sendGift(gift, targetInfo);
                }
                return;
            }
        }
    }

    /**
     * Skipped until the pad page has loaded. onPageLoaded sets the mode again from the current
     * step once the page is ready.
     */
    private void setDoodlePadReadOnly(final boolean readOnly) {
        if (!isActivityAlive()) {
            return;
        }
        if (doodlePad == null) {
            return;
        }
        if (!doodlePad.pageLoaded) {
            return;
        }
        doodlePad.setReadOnly2(readOnly ? 1 : 0);
        DrawingGameUtil.logMessage("setDoodlePadReadOnly " + readOnly);
    }

    /**
     * Only clears the canvas. resetDoodlePad below also reloads the pad for a new drawing turn.
     */
    private void resetDoodlePadState() {
        if (doodlePad != null && doodlePad.pageLoaded) {
            doodlePad.clearCanvas(Boolean.TRUE);
        }
    }

    final void resetDoodlePad() {
        if (doodlePad != null && doodlePad.pageLoaded) {
            doodlePad.clearCanvas(Boolean.TRUE);
            doodlePad.reload();
            DrawingGameUtil.logMessage("resetDoodlePad");
        }
    }

    /**
     * Replays the stored doodle data through the data manager, creating one for
     * progressInfo.syncType if needed. The list is then emptied so the same data is not replayed
     * on the next redraw.
     */
    private void flushPendingDoodle() {
        if (!isActivityAlive()) {
            return;
        }
        if (progressInfo.doodleList.isEmpty()) {
            return;
        }
        ensureDataMgr(progressInfo.syncType);
        dataMgr.setGameInfo(vid, progressInfo);
        dataMgr.addReceiveData(progressInfo.doodleList);
        progressInfo.doodleList.clear();
    }

    /**
     * syncType is stored before createDataMgr runs because isIncrementMode reads it from
     * progressInfo. For example, switching from 1 to 2 replaces an increment manager with a full
     * one.
     */
    private void ensureDataMgr(int syncType) {
        if (dataMgr == null || progressInfo.syncType != syncType) {
            progressInfo.syncType = syncType;
            createDataMgr();
        }
    }

    /**
     * syncType 1 selects the incremental manager; any other value, such as 0 or 2, selects the
     * full-content one. Both are bound to the current pad.
     */
    private BaseDoodlePadDataMgr createDataMgr() {
        if (isIncrementMode()) {
            dataMgr = new DoodlePadIncrementDataImpl(doodlePad);
        } else {
            dataMgr = new DoodlePadFullDataImpl(doodlePad);
        }
        return dataMgr;
    }

    private boolean isIncrementMode() {
        return progressInfo.syncType == 1;
    }

    /**
     * Called when the pad page is ready. It clears the canvas, then makes the pad writable only
     * for the drawer in step 4. Every other client gets a read-only pad, and its data manager
     * receives onDoodlePadReady with the current step.
     */
    @Override
    public final void onPageLoaded() {
        DrawingGameUtil.logMessage("statusChanged isReady = true, mCurrentGameStep = " + gameStep);
        resetDoodlePadState();
        // 画图环节 画图者才 write
        if (gameStep == 4 && isCurrentPlayerMe()) {
            DrawingGameUtil.logMessage("statusChanged changeDoodlePadState write");
            setDoodlePadReadOnly(false);
        } else {
            DrawingGameUtil.logMessage("statusChanged changeDoodlePadState read");
            setDoodlePadReadOnly(true);
            ensureDataMgr(progressInfo.syncType);
            dataMgr.onDoodlePadReady(gameStep);
        }
    }

    /**
     * Posted to the main looper before reporting, since pad callbacks may come from outside the UI
     * thread. Empty colours are not reported.
     */
    @Override
    public final void onColorChanged(final String color) {
        mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                if (!isActivityAlive()) {
                    return;
                }
                if (!TextUtils.isEmpty(color)) {
                    DrawingGameUtil.reportGameAction(7, vid, color);
                }
            }
        });
    }

    @Override
    public final void onContentChanged(String content) {
        DrawingGameUtil.logMessage("contentUpdate");
        processDoodleUpdate(content, false);
    }

    /**
     * A command is handled like content, and then action 8 is reported on the main thread.
     */
    @Override
    public final void onExecuteCommand(String command) {
        DrawingGameUtil.logMessage("commandUpdate");
        processDoodleUpdate(command, false);
        mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                if (!isActivityAlive()) {
                    return;
                }
                DrawingGameUtil.reportGameAction(8, vid, "");
            }
        });
    }

    /**
     * Strokes are flagged so that processDoodleUpdate passes them only to the incremental manager.
     */
    @Override
    public final void onStrokeChanged(String stroke) {
        DrawingGameUtil.logMessage("strokeUpdate");
        processDoodleUpdate(stroke, true);
    }

    /**
     * Forwards the drawer's pad data for sending, on the main looper. It runs only in step 4, only
     * on the asked player's client and only with a known gameId. Strokes go only to the
     * incremental manager, and content or commands only to the full-content manager; data that
     * doesn't match the current manager, or arrives with no manager, is dropped.
     */
    private void processDoodleUpdate(final String doodleData, final boolean isStroke) {
        mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                if (!isActivityAlive()) {
                    return;
                }
                if (gameStep != 4) {
                    DrawingGameUtil.logMessage("DoodlePad processDoodleUpdate return because mCurrentGameStep = " + gameStep);
                    return;
                }
                if (!TextUtils.equals(progressInfo.askedUid, AccountManager.getInstance().getUserId())) {
                    DrawingGameUtil.logMessage("DoodlePad processDoodleUpdate return because mAskedUid = " + progressInfo.askedUid);
                    return;
                }
                if (!TextUtils.isEmpty(progressInfo.gameId)) {
                    if (isStroke && dataMgr instanceof DoodlePadIncrementDataImpl) {
                        DrawingGameUtil.logMessage("process strokeUpdate length = " + doodleData.length());
                        dataMgr.setGameInfo(vid, progressInfo);
                        dataMgr.addReportData(doodleData);
                    } else if (!isStroke && dataMgr instanceof DoodlePadFullDataImpl) {
                        DrawingGameUtil.logMessage("process contentUpdate length = " + doodleData.length());
                        dataMgr.setGameInfo(vid, progressInfo);
                        dataMgr.addReportData(doodleData);
                    }
                } else {
                    DrawingGameUtil.logMessage("DoodlePad processDoodleUpdate do none, because game id empty");
                }
            }
        });
    }

    /**
     * Inflates the game layout into the container and wires up every view, unless the layout is
     * already attached. A new DoodlePad is created and added each time the layout is inflated.
     */
    private void initViews() {
        if (isViewAttached()) {
            return;
        }
        // Inflated with attachToRoot true, so inflate returns the container itself and the views
        // are found through it.
        rootView = LayoutInflater.from(activity).inflate(R.layout.view_drawing_game_root_layout, container, true);
        doodleArea = (FrameLayout) rootView.findViewById(R.id.doodle_area);
        countDownLayout = rootView.findViewById(R.id.count_down_layout);
        commonTipTv = (TextView) rootView.findViewById(R.id.common_tip_tv);
        languageTv = (TextView) rootView.findViewById(R.id.language_tv);
        wordTypeTv = (TextView) rootView.findViewById(R.id.word_type_tv);
        countDownTv = (TextView) rootView.findViewById(R.id.count_down_tv);
        endGameBtn = rootView.findViewById(R.id.end_game_btn);
        // 只有主播能看到结束游戏按钮
        endGameBtn.setVisibility(isBroadcaster ? View.VISIBLE : View.GONE);
        endGameBtn.setOnClickListener(this);
        shareBtn = rootView.findViewById(R.id.share_btn);
        shareBtn.setOnClickListener(this);
        playersLayout = (DrawingGamePlayersLayout) rootView.findViewById(R.id.game_players_layout);

        prepareLayout = (LinearLayout) rootView.findViewById(R.id.game_prepare_layout);
        startBtn = (TextView) rootView.findViewById(R.id.game_start_btn);
        startBtn.setOnClickListener(this);
        quitBtn = (TextView) rootView.findViewById(R.id.game_quit_btn);
        quitBtn.setOnClickListener(this);
        joinBtn = (TextView) rootView.findViewById(R.id.game_join_btn);
        joinBtn.setOnClickListener(this);

        choosingTipsLayout = (LinearLayout) rootView.findViewById(R.id.choosing_tips_layout);
        choosingUserIcon = (FrescoImageWarpper) rootView.findViewById(R.id.choosing_user_icon);
        userNameTv = (TextView) rootView.findViewById(R.id.user_name_tv);
        choosingDescTv = (TextView) rootView.findViewById(R.id.choosing_desc_tv);
        chooseDetailsLayout = (LinearLayout) rootView.findViewById(R.id.choose_details_layout);
        chooseTitleTv = (TextView) rootView.findViewById(R.id.choose_title_tv);
        chooseItemsRv = (RecyclerView) rootView.findViewById(R.id.choose_items_rv);

        answerBtn = (TextView) rootView.findViewById(R.id.answer_btn);
        answerBtn.setOnClickListener(this);

        correctAnswerTv = (TextView) rootView.findViewById(R.id.correct_answer_tv);
        rankLayout = (DrawingGameRankLayout) rootView.findViewById(R.id.game_rank_layout);
        rankLayout.setOnRankListener(new DrawingGameControllerRankPanelListener(this));

        // The stub is inflated only once, because a ViewStub can't inflate again after it has
        // replaced itself. Later calls reuse the gift views.
        if (giftLayout == null && giftStub != null) {
            View stubView = giftStub.inflate();
            giftLayout = (LinearLayout) stubView.findViewById(R.id.drawing_game_gift_layout);
            flowerGiftImg = (FrescoImageWarpper) stubView.findViewById(R.id.drawing_game_gift_flower_img);
            flowerGiftImg.setOnClickListener(this);
            eggGiftImg = (FrescoImageWarpper) stubView.findViewById(R.id.drawing_game_gift_egg_img);
            eggGiftImg.setOnClickListener(this);
        }

        doodlePad = new DoodlePad();
        doodlePad.listener = this;
        doodlePad.touchListener = new DrawingGameControllerDoodleTouchListener(this);
        fragment.getChildFragmentManager().beginTransaction()
                .add(R.id.doodle_pad_container, doodlePad)
                .commitAllowingStateLoss();
        // A data manager that already exists is rebound to the new pad, so its drawing reaches the
        // pad now on screen.
        if (dataMgr != null) {
            dataMgr.setDoodlePad(doodlePad);
        }

        chooseAdapter = new DrawingGameChooseAdapter(activity);
        chooseItemsRv.addItemDecoration(new DrawingGameChooseItemOffsetDecoration());
        // Choices are shown in three columns.
        chooseItemsRv.setLayoutManager(new GridLayoutManager(activity, 3));
        chooseItemsRv.setAdapter(chooseAdapter);
        chooseAdapter.chooseListener = new DrawingGameControllerChooseItemListener(this);
        chooseItemsRv.setOnTouchListener(new DrawingGameControllerChooseListTouchListener(this));

        // The doodle area spans the screen width minus 26 dp and keeps a 349:278 width-to-height
        // ratio. For example, on a 1080 px screen at 3 px per dp the width is 1002 px and the
        // height is 798 px, with 15 px margins.
        int margin = DimenUtils.dpToPx(5.0f);
        int width = DimenUtils.getScreenWidth() - DimenUtils.dpToPx(26.0f);
        int height = (int) (width * 1.0f * 278.0f / 349.0f);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.height = height;
        layoutParams.setMarginStart(margin);
        layoutParams.setMarginEnd(margin);
        layoutParams.bottomMargin = margin;
        doodleArea.setLayoutParams(layoutParams);
    }
}
