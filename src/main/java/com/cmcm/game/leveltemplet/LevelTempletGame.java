/*
 * Runs a timed in-room game round as a state machine on its own worker thread, moving between
 * DISABLED, WAITING, PLAYING and DYING. Callers feed server updates in through postInfo, which
 * turns them into Messages for GameHandler. The handler updates shared fields such as life, level,
 * rank, gold and star details, and passes changes to the Delegate by posting to the UI handler.
 * After a status result enables the game, a 500 ms tick loop counts down the wait, and a
 * MyCountDownTimer counts down play time when rank display is configured. Tuning values come from
 * LevelTempletSrcManager. Calling stop, which the game also schedules itself when disabled, quits
 * the worker thread and detaches the delegate and timer.
 */
package com.cmcm.game.leveltemplet;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.cmcm.game.leveltemplet.message.LevelTempletMessage;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.user.account.AccountManager;
import com.cmcm.util.MyCountDownTimer;
import com.torrovex.cmvideo.chat.msgcontent.LevelTempletGiftMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.LevelTempletStarRefreshMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.LevelTempletStartMsgContent;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

public class LevelTempletGame {
    /**
     * DISABLED until an enabled status result arrives; WAITING counts waitMillis down; PLAYING
     * runs the round; DYING marks a round ended by reaching the target or by a game-end start
     * message.
     */
    public enum State {
        DISABLED,
        WAITING,
        PLAYING,
        DYING
    }

    public State state = State.DISABLED;
    public HandlerThread workerThread;
    public Handler workerHandler;

    /**
     * Kinds of input accepted by postInfo, each mapped to its own GameHandler message code.
     */
    public enum InfoType {
        GAME_START,
        GIFT_SENT,
        STAR_REFRESH
    }

    /**
     * Set once an enabled status result is processed and cleared by notifyDisabled and stop; a
     * zero-time start message only starts play while it is true.
     */
    private boolean ready;
    /**
     * Guards handleMessage: once stop clears it, messages still queued on the worker are dropped.
     */
    private AtomicBoolean running = new AtomicBoolean(false);
    boolean enabled = false;
    public int interval = 0;
    private String roomId;
    private Handler uiHandler;
    private MyCountDownTimer countDownTimer;
    public StarInfo starInfo;
    private String tempStarId;
    /**
     * Set when the wait first drops below zero and cleared by startPlaying; both GAME_BEGIN and
     * WAIT_END require it.
     */
    private boolean timedOut = false;
    /**
     * Records that a start message with zero time left arrived, so a later status result skips
     * waiting and starts play at once.
     */
    private boolean pendingEnd;
    String videoId;
    /**
     * Whole seconds left on the play countdown, set by startCountDown and updated by the timer
     * listener.
     */
    private int leftTimeSeconds;
    private int rankRefreshTime;
    private int playDurationSeconds;
    private int myGold;
    private int topOneGold;
    /**
     * Milliseconds of wait left, reduced by each WAIT_TICK using waitStartTime as the last
     * measured instant.
     */
    int waitMillis;
    private int levelCount;
    /**
     * Static, so shared by all instances; filled by loadLevelValues and read by reachedTarget.
     */
    public static int[] levelValues;
    private int curLife;
    private int curLevel;

    int rankTotal;
    int anchorRank;

    /**
     * SystemClock.elapsedRealtime at the last wait measurement, so wall-clock changes do not
     * disturb the countdown.
     */
    private long waitStartTime;

    /**
     * Interface for ui events
     */
    public interface Delegate {
        /**
         * Each callback is handed to uiHandler, directly or through CommonsSDK.runOnHandler, and
         * checks delegate for null first, since stop clears it.
         */
        void onStatusReady(boolean enabled, String videoId);

        /**
         * countdownText is playDurationSeconds formatted by MyCountDownTimer.formatSeconds.
         */
        void onGameStart(int curLife, int curLevel, int anchorRank, int rankTotal, StarInfo starInfo, int topOneValue, int myValue, String countdownText);

        void onLevelChanged(int curLife, int curLevel);

        void onTopOneGoldChanged(int topOne);

        void onGameOver();

        /**
         * Called on every wait tick with the remaining wait in whole seconds, rounded to nearest.
         */
        void onGoldChanged(int sec);

        void onWaitEnd();

        /**
         * Called about once a second during play with the formatted time left and the current gold
         * values.
         */
        void onTimeTick(String timeText, int topOneGold, int myGold);

        void onRankRefresh(int anchorRank, int rankTotal, StarInfo starInfo);
    }

    /**
     * the delegate to receive game state change events.
     */
    Delegate delegate;

    /**
     * Starts a dedicated HandlerThread at once; all game state changes happen on its looper
     * through GameHandler, and the thread runs until stop quits it.
     */
    public LevelTempletGame(String roomId, Delegate delegate, Handler uiHandler) {
        this.roomId = roomId;
        this.delegate = delegate;
        this.uiHandler = uiHandler;
        tempStarId = null;
        if (!running.get()) {
            running.set(true);
            ready = false;
            pendingEnd = false;
            state = State.DISABLED;
            starInfo = new StarInfo();
            workerThread = new HandlerThread("LevelTemplet.Thread");
            workerThread.start();
            workerHandler = new GameHandler(workerThread.getLooper());
        }
    }

    /**
     * Returns early after the first call. quitSafely still delivers already-due messages, but
     * handleMessage ignores them once running is false, and the null workerThread makes postInfo
     * and rescheduling guards fail. The timer listener is detached before cancel so no tick
     * reaches the delegate afterwards.
     */
    public final void stop() {
        if (!running.get()) {
            return;
        }
        running.set(false);
        ready = false;
        pendingEnd = false;
        if (workerThread != null) {
            workerThread.quitSafely();
        }
        workerThread = null;
        delegate = null;
        if (countDownTimer != null) {
            countDownTimer.listener = null;
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Each case only enqueues while the worker thread is alive, so input after stop is dropped.
     * Gift and star-refresh payloads of the wrong type are dropped here; a GAME_START payload is
     * forwarded as is, and the handler skips it when null.
     */
    public final void postInfo(final InfoType infoType, final Object info) {
        switch (infoType) {
            case GAME_START:
                if (workerHandler != null && workerThread != null && workerThread.isAlive()) {
                    workerHandler.sendMessage(workerHandler.obtainMessage(
                            GameHandler.INFO_GAME_START, info));
                }
                break;
            case GIFT_SENT:
                if (workerHandler != null && workerThread != null && workerThread.isAlive()
                        && info != null && info instanceof LevelTempletGiftMsgContent) {
                    workerHandler.sendMessage(workerHandler.obtainMessage(
                            GameHandler.INFO_GIFT_SENT, info));
                }
                break;
            case STAR_REFRESH:
                if (workerHandler != null && workerThread != null && workerThread.isAlive()
                        && info != null && info instanceof LevelTempletStarRefreshMsgContent) {
                    workerHandler.sendMessage(workerHandler.obtainMessage(
                            GameHandler.INFO_STAR_REFRESH, info));
                }
                break;
        }
    }

    /**
     * One mutable instance is handed to the delegate; its fields are overwritten in place on each
     * update.
     */
    public static class StarInfo {
        public String starId;
        public String starName;
        public String starLogo;
    }

    /**
     * Runs on workerThread. postInfo sends codes 5, 6 and 9, WAIT_TICK and WAIT_END are scheduled
     * by the handler itself, and STATUS_READY and GAME_BEGIN expect a LevelTempletMessage.Result
     * in obj.
     */
    final class GameHandler extends Handler {
        static final int GAME_DISABLED = 3;
        static final int STATUS_READY = 2;
        static final int WAIT_TICK = 4;
        static final int INFO_GAME_START = 5;
        static final int INFO_GIFT_SENT = 6;
        static final int WAIT_END = 7;
        static final int GAME_BEGIN = 8;
        static final int INFO_STAR_REFRESH = 9;

        public GameHandler(final Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(final Message msg) {
            if (!running.get()) {
                return;
            }
            switch (msg.what) {
                // An enabled result loads configuration and copies the round into fields; if its
                // activeId differs from the configured active video, the game is disabled and the
                // ready callback below is skipped.
                case STATUS_READY:
                    LevelTempletMessage.Result result = (LevelTempletMessage.Result) msg.obj;
                    LevelTempletGame.this.enabled = result.hasActive;
                    if (LevelTempletGame.this.enabled) {
                        ready = true;
                        loadLevelValues();
                        rankRefreshTime = LevelTempletSrcManager.getInstance().getInt("rankRefreshTime");
                        interval = LevelTempletSrcManager.getInstance().getInt("interval");
                        videoId = result.activeId;
                        curLife = result.curLife;
                        curLevel = result.curLevel;
                        anchorRank = result.anchorRank;
                        rankTotal = result.anchorTotal;
                        playDurationSeconds = result.starLeftTime;
                        topOneGold = result.topOneGold;
                        myGold = result.myGold;
                        starInfo.starId = result.starId;
                        starInfo.starName = result.starName;
                        starInfo.starLogo = result.starLogo;
                        if (!isActiveVideo()) {
                            notifyDisabled();
                            break;
                        }
                    }
                    // Reached for both enabled and disabled results, so the UI learns the status
                    // either way.
                    CommonsSDK.runOnHandler(uiHandler, new Runnable() {
                        @Override
                        public void run() {
                            if (delegate != null) {
                                delegate.onStatusReady(enabled, videoId);
                            }
                        }
                    });
                    if (LevelTempletGame.this.enabled) {
                        // A zero-time start message seen before this status means play has already
                        // begun, so waiting is skipped. Otherwise leftTime is in seconds: 45
                        // becomes a 45000 ms wait.
                        if (pendingEnd) {
                            LevelTempletGame.this.waitMillis = 0;
                            startPlaying();
                        } else {
                            LevelTempletGame.this.waitMillis = result.leftTime * 1000;
                            waitStartTime = SystemClock.elapsedRealtime();
                            enterWaiting();
                        }
                    } else {
                        // A disabled result posts stop to the UI thread rather than stopping here
                        // on the worker.
                        scheduleStop();
                    }
                    break;
                case GAME_BEGIN:
                    result = (LevelTempletMessage.Result) msg.obj;
                    // Acts only after the wait timed out, while still waiting, and on a result
                    // whose leftTime is 0; anything else is ignored so play does not start early.
                    if (enabled && timedOut && state == State.WAITING &&
                            result.hasActive && result.leftTime == 0) {
                        LevelTempletGame.this.waitMillis = 0;
                        videoId = result.activeId;
                        curLife = result.curLife;
                        curLevel = result.curLevel;
                        playDurationSeconds = result.starLeftTime;
                        anchorRank = result.anchorRank;
                        rankTotal = result.anchorTotal;
                        topOneGold = result.topOneGold;
                        myGold = result.myGold;
                        starInfo.starId = result.starId;
                        starInfo.starName = result.starName;
                        starInfo.starLogo = result.starLogo;
                        if (!isActiveVideo()) {
                            notifyDisabled();
                            break;
                        } else {
                            startPlaying();
                        }
                    }
                    break;
                case GAME_DISABLED:
                    notifyDisabled();
                    break;
                case WAIT_TICK:
                    // Each tick subtracts the real time since the previous one, so late delivery
                    // does not slow the countdown. The loop ends once state leaves WAITING,
                    // because no next tick is then scheduled.
                    if (enabled && state == State.WAITING) {
                        final long now = SystemClock.elapsedRealtime();
                        LevelTempletGame.this.waitMillis -= (now - waitStartTime);
                        waitStartTime = now;
                        // The check is below zero, so timeout is noticed on the first tick after
                        // the wait passes zero; timedOut keeps WAIT_END from being scheduled
                        // twice.
                        if (LevelTempletGame.this.waitMillis < 0) {
                            LevelTempletGame.this.waitMillis = 0;
                            if (!timedOut) {
                                timedOut = true;
                                if (workerHandler != null && workerThread != null && workerThread.isAlive()) {
                                    // wait a random 10 to 30 seconds before asking for the game to begin
                                    long offset = new Random().nextInt(20000) + 10000;
                                    workerHandler.sendEmptyMessageDelayed(WAIT_END, offset);
                                }
                            }
                        }
                        // Math.round on seconds: 4499 ms shows 4 and 4500 ms shows 5.
                        CommonsSDK.runOnHandler(uiHandler, new Runnable() {
                            @Override
                            public void run() {
                                if (delegate != null) {
                                    delegate.onGoldChanged((int) Math.round(LevelTempletGame.this.waitMillis / 1000d));
                                }
                            }
                        });
                        if (workerHandler != null && workerThread != null && workerThread.isAlive()) {
                            // Aims for 500 ms between ticks minus the time this tick took: if
                            // handling took 30 ms the delay is 470, and it never goes negative.
                            long delay = Math.max(now + 500 - SystemClock.elapsedRealtime(), 0);
                            workerHandler.sendEmptyMessageDelayed(WAIT_TICK, delay);
                        }
                    }
                    break;
                case INFO_STAR_REFRESH:
                    LevelTempletStarRefreshMsgContent starRefreshMsgContent = (LevelTempletStarRefreshMsgContent) msg.obj;
                    // Applies only while playing with rank display on. Gold totals reset to 0 for
                    // the new star, and the play countdown restarts at rankRefreshTime, so 300
                    // gives a 300000 ms timer.
                    if (enabled && state == State.PLAYING && isRankShown()) {
                        LevelTempletGame.this.anchorRank = starRefreshMsgContent.getAnchorRank();
                        LevelTempletGame.this.rankTotal = starRefreshMsgContent.getRankTotal();
                        LevelTempletGame.this.starInfo.starId = starRefreshMsgContent.getStarId();
                        LevelTempletGame.this.starInfo.starName = starRefreshMsgContent.getStarName();
                        LevelTempletGame.this.starInfo.starLogo = starRefreshMsgContent.getStarLogo();
                        LevelTempletGame.this.topOneGold = 0;
                        LevelTempletGame.this.myGold = 0;
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (delegate != null) {
                                    delegate.onRankRefresh(LevelTempletGame.this.anchorRank, LevelTempletGame.this.rankTotal, LevelTempletGame.this.starInfo);
                                }
                            }
                        });
                        playDurationSeconds = rankRefreshTime;
                        startCountDown((long) (playDurationSeconds * 1000));
                    }
                    break;
                case INFO_GAME_START:
                    LevelTempletStartMsgContent startMsgContent = (LevelTempletStartMsgContent) msg.obj;
                    if (startMsgContent == null) {
                        break;
                    }
                    int leftTime = startMsgContent.getLeftTime();
                    // A zero-time start while already playing is a repeat and is ignored.
                    if (state == State.PLAYING && leftTime == 0) {
                        break;
                    }
                    curLife = startMsgContent.getCurLife();
                    curLevel = startMsgContent.getCurLevel();
                    anchorRank = startMsgContent.getmAnchorRank();
                    rankTotal = startMsgContent.getRankTotal();
                    // pendingEnd is set even when not ready, so a later STATUS_READY starts play
                    // directly.
                    if (leftTime == 0) {
                        if (ready) {
                            startPlaying();
                        }
                        pendingEnd = true;
                    } else {
                        boolean changed = false;
                        int gameEnd = startMsgContent.getGameEnd();
                        // A gameEnd of 1 ends the current round: a round in play becomes DYING
                        // with onGameOver, and the wait, star details and gold are reset for the
                        // next round, whose play time will be rankRefreshTime.
                        if (gameEnd == 1) {
                            changed = true;
                        }
                        if (changed) {
                            if (state == State.PLAYING && leftTime > 0) {
                                state = State.DYING;
                                CommonsSDK.runOnHandler(uiHandler, new Runnable() {
                                    @Override
                                    public void run() {
                                        if (delegate != null) {
                                            delegate.onGameOver();
                                        }
                                    }
                                });
                            }
                            LevelTempletGame.this.waitMillis = leftTime * 1000;
                            waitStartTime = SystemClock.elapsedRealtime();
                            starInfo.starId = "";
                            starInfo.starName = "";
                            starInfo.starLogo = "";
                            topOneGold = 0;
                            myGold = 0;
                            playDurationSeconds = rankRefreshTime;
                        } else if (state != State.WAITING) {
                            LevelTempletGame.this.waitMillis = leftTime * 1000;
                            waitStartTime = SystemClock.elapsedRealtime();
                            playDurationSeconds = leftTimeSeconds;
                        }
                        // If already WAITING, enterWaiting starts no second tick loop; the running
                        // loop picks up any new waitMillis set above.
                        enterWaiting();
                    }
                    break;
                case WAIT_END:
                    // Fires after the random delay; the delegate is told only if play has not
                    // started meanwhile, since startPlaying clears timedOut.
                    if (enabled && timedOut && state == State.WAITING) {
                        CommonsSDK.runOnHandler(uiHandler, new Runnable() {
                            @Override
                            public void run() {
                                if (delegate != null) {
                                    delegate.onWaitEnd();
                                }
                            }
                        });
                    }
                    break;
                case INFO_GIFT_SENT:
                    final LevelTempletGiftMsgContent giftMsgContent = (LevelTempletGiftMsgContent) msg.obj;
                    if (!enabled || state != State.PLAYING) {
                        break;
                    }
                    int newCurLife = giftMsgContent.getCurLife();
                    final int newCurLevel = giftMsgContent.getCurLevel();
                    boolean updateGold = false;
                    int oldLevel = LevelTempletGame.this.curLevel;
                    // Drops stale gifts: a life of -1, or on the same level a life moving against
                    // progressDirection. With direction 1 life counts down, so at curLife 50 a
                    // report of 60 is ignored; otherwise life counts up and a lower report is
                    // ignored.
                    if (newCurLife == -1 || (oldLevel == newCurLevel && (LevelTempletSrcManager.getInstance().getInt(
                            "progressDirection") == 1 ?
                            newCurLife > curLife : newCurLife < curLife))) {
                        break;
                    }
                    curLife = newCurLife;
                    curLevel = newCurLevel;
                    topOneGold = giftMsgContent.getTopOneGold();
                    // myGold follows only the current user's own gifts, while topOneGold is taken
                    // from every accepted gift.
                    if (!TextUtils.isEmpty(giftMsgContent.getsUid()) && giftMsgContent.getsUid().equals(AccountManager.getInstance().getUserId())) {
                        updateGold = true;
                        myGold = giftMsgContent.getMyGold();
                    }
                    final int newLife = LevelTempletGame.this.curLife;
                    final boolean levelChanged = oldLevel != newCurLevel;
                    // Reaching the target ends play on the worker side; the UI runnable checks it
                    // again to decide on onGameOver.
                    if (reachedTarget(newLife)) {
                        state = State.DYING;
                    }
                    final boolean finalUpdateGold = updateGold;
                    CommonsSDK.runOnHandler(uiHandler, new Runnable() {
                        @Override
                        public void run() {
                            if (delegate != null) {
                                // On a level change onTopOneGoldChanged receives the new level
                                // number.
                                if (levelChanged) {
                                    delegate.onTopOneGoldChanged(newCurLevel);
                                }
                                delegate.onLevelChanged(newLife, newCurLevel);
                                if (reachedTarget(newLife)) {
                                    delegate.onGameOver();
                                }
                            }
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Clears ready, tells the UI the game is off with a null video id, then posts stop.
     */
    private void notifyDisabled() {
        ready = false;
        CommonsSDK.runOnHandler(uiHandler, new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    delegate.onStatusReady(false, null);
                }
            }
        });
        scheduleStop();
    }

    /**
     * TextUtils.equals handles null, so a null configured id matches only a null videoId.
     */
    private boolean isActiveVideo() {
        String activeVideo = LevelTempletSrcManager.getInstance().getString("activevid");
        if (!TextUtils.equals(activeVideo, videoId)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Allocates levelCount entries and fills them only when the configured list has exactly that
     * many; otherwise the array keeps its default zeros. Each list item is cast to Integer.
     */
    private void loadLevelValues() {
        levelCount = LevelTempletSrcManager.getInstance().getInt("levels");
        LevelTempletGame.levelValues = new int[levelCount];
        ArrayList levelValuesList = LevelTempletSrcManager.getInstance().getList("levelValues");
        if (levelCount == levelValuesList.size()) {
            for (int i = 0; i < levelCount; i++) {
                levelValues[i] = ((Integer) levelValuesList.get(i)).intValue();
            }
        }
    }

    /**
     * A zero wait goes straight to play. The first tick is sent only on the transition into
     * WAITING, so repeated calls never start parallel tick loops.
     */
    private void enterWaiting() {
        if (!enabled) {
            return;
        }
        if (waitMillis == 0) {
            startPlaying();
        } else {
            if (state != State.WAITING) {
                state = State.WAITING;
                if (workerHandler != null && workerThread != null && workerThread.isAlive()) {
                    workerHandler.sendEmptyMessage(GameHandler.WAIT_TICK);
                }
            }
        }
    }

    /**
     * Does nothing if already playing. The play countdown runs only when rank display is on, and
     * onGameStart is skipped if the target is already reached.
     */
    private void startPlaying() {
        if (state != State.PLAYING) {
            state = State.PLAYING;
            timedOut = false;
            if (isRankShown()) {
                startCountDown((long) (playDurationSeconds * 1000));
            }
            CommonsSDK.runOnHandler(uiHandler, new Runnable() {
                @Override
                public void run() {
                    if (delegate != null && !reachedTarget(curLife)) {
                        delegate.onGameStart(curLife, curLevel, anchorRank, rankTotal, starInfo, topOneGold, myGold,
                                MyCountDownTimer.formatSeconds(playDurationSeconds));
                    }
                }
            });
        }
    }

    /**
     * True only on the last level, when curLevel equals levelCount. With progressDirection 1 the
     * target is life at or below 0; otherwise life must reach the last entry of levelValues, so
     * with levelCount 5 and levelValues[4] of 1000 a life of 1000 hits it. The level is read from
     * curLevel, not passed in.
     */
    private boolean reachedTarget(int life) {
        if (levelCount == curLevel && curLevel <= levelCount) {
            if (LevelTempletSrcManager.getInstance().getInt("progressDirection") == 1) {
                if (life <= 0) {
                    return true;
                }
            } else {
                if (life >= levelValues[curLevel - 1]) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Replaces any running timer, detaching its listener first so a cancelled timer cannot tick
     * into the UI. leftTimeSeconds starts from the duration, so 300000 ms gives 300, and the timer
     * ticks every 1000 ms.
     */
    private void startCountDown(long duration) {
        if (countDownTimer != null) {
            countDownTimer.listener = null;
            countDownTimer.cancel();
            countDownTimer = null;
        }
        countDownTimer = new MyCountDownTimer(duration, 1000);
        leftTimeSeconds = (int) (duration / 1000);
        countDownTimer.listener = countDownListener;
        countDownTimer.start();
    }

    /**
     * Both callbacks do their work on uiHandler and ignore timer events once the game is disabled
     * or no longer playing. onTick gets milliseconds left and integer division truncates, so 59999
     * ms stores 59.
     */
    private MyCountDownTimer.CountDownLitener countDownListener = new MyCountDownTimer.CountDownLitener() {
        @Override
        public void onTick(final long l) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (delegate != null && enabled && state == State.PLAYING) {
                        leftTimeSeconds = (int) (l / 1000);
                        delegate.onTimeTick(MyCountDownTimer.formatCountdown(l), topOneGold, myGold);
                    }
                }
            });
        }

        @Override
        public void onFinish() {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (delegate != null && enabled && state == State.PLAYING) {
                        leftTimeSeconds = 0;
                        delegate.onTimeTick("00:00", topOneGold, myGold);
                    }
                }
            });
        }
    };

    /**
     * Posts stop to the UI handler, so the worker finishes the current message before its thread
     * is quit.
     */
    private void scheduleStop() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                stop();
            }
        });
    }

    /**
     * A showRankAndTopone value of 1 turns on both the rank display and the play countdown.
     */
    private static boolean isRankShown() {
        return LevelTempletSrcManager.getInstance().getInt("showRankAndTopone") == 1;
    }
}
