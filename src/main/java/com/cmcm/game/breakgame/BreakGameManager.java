/*
 * Runs a break game overlay for one video. A GAME_START_REQUEST on the handler triggers an HTTP
 * info request, whose callback posts STATUS_READY or START_REFUSE back onto the same handler.
 * Pushed START_REFRESH messages then advance the health count, so result and refresh handling runs
 * on the handler's thread one message at a time. Game data fills the static level limits, which
 * BreakGameView reads directly, and drives the view through onShow, updateProgress, updateImages
 * and onFinished. stop() ends the session by dropping queued messages and detaching both
 * delegates.
 */
package com.cmcm.game.breakgame;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cmcm.report.AppActivityReport;

import java.util.concurrent.atomic.AtomicBoolean;

public class BreakGameManager implements BreakGameView.IBreakGameViewDelegate {

    private String videoId;

    private ViewGroup container;

    private Delegate delegate;

    /**
     * IDLE until onGameStart switches it to PLAYING. onRefresh moves it to DYING once health
     * reaches level3Limit, and every later refresh is then ignored. stop() resets it to IDLE.
     */
    public State state = State.IDLE;

    private BreakGameView gameView;
    /**
     * Must be true when the info result arrives, otherwise onInfoResult is skipped. stop() only
     * acts while it is true, and it clears it.
     */
    public AtomicBoolean running = new AtomicBoolean(false);

    public boolean hasActive = false;

    /**
     * Cumulative health thresholds, static and shared with BreakGameView, which uses them for its
     * progress maxima. onInfoResult overwrites them for each game. The defaults are
     * BreakGameMessage's parse defaults (500, 1000, 3000) summed.
     */
    public static int level1Limit = 500;
    public static int level2Limit = 1500;
    public static int level3Limit = 4500;

    private boolean endShow = false;

    private String gameIcon1;
    private String gameIcon2;
    private String gameIcon3;

    private String detailUrl;

    /**
     * Total health so far. It only grows, because onRefresh ignores values that are not above it.
     */
    private int curLife;

    private int currentLevel = 1;

    public enum State {
        IDLE,
        PLAYING,
        DYING
    }

    public BreakGameManager(String videoId, ViewGroup container, Delegate delegate) {
        this.videoId = videoId;
        this.container = container;
        this.delegate = delegate;
    }

    /**
     * Removing every handler message drops any pending result or refresh. Nulling both delegates
     * means later taps open nothing. A second call returns at once because running is already
     * false.
     */
    public void stop() {
        if (!running.get()) {
            return;
        }
        running.set(false);
        state = State.IDLE;
        handler.removeCallbacksAndMessages(null);
        delegate = null;
        if (gameView != null && gameView.delegate != null)
            gameView.delegate = null;
    }

    /**
     * Maps curLife to a level through the cumulative limits. With 500/1500/4500, 499 gives 1, 500
     * gives 2 and 4500 gives 3; negative values and anything above level3Limit fall back to 1.
     */
    private int computeLevel() {
        if (curLife >= 0 && curLife < level1Limit) {
            return 1;
        } else if (curLife >= level1Limit && curLife < level2Limit) {
            return 2;
        } else if (curLife >= level2Limit && curLife <= level3Limit) {
            return 3;
        } else {
            return 1;
        }
    }

    // ==================================================== UI
    private void initView(boolean hasActiveGame) {
        if (hasActiveGame)
            gameView = new BreakGameView(container, this);
    }

    @Override
    public void onDetailClicked() {
        if (gameView == null)
            return;
        // Opens the detail page only while a delegate is still attached (stop() clears it) and the
        // server sent a non-empty URL, then reports the tap.
        if (delegate != null && !TextUtils.isEmpty(detailUrl)) {
            delegate.openUrl(detailUrl);
            AppActivityReport.reportAdAct(detailUrl, "", 5, 1, "", "");
        }
    }

    // ==================================================== Network
    private void requestInfo() {
        BreakGameMessage msg = new BreakGameMessage(videoId, new AsyncActionCallback() {
            @Override
            public void onResult(int retrycount, Object rawdata) {
                // Only a first argument of 1 together with a Result object counts as success;
                // every other outcome posts START_REFUSE. Posting hands the work to the handler's
                // thread.
                if (retrycount == 1
                        && rawdata != null && rawdata instanceof BreakGameMessage.Result) {
                    if (handler != null)
                        handler.sendMessage(handler.obtainMessage(STATUS_READY, rawdata));
                } else {
                    if (handler != null)
                        handler.sendMessage(handler.obtainMessage(START_REFUSE, rawdata));
                }
            }
        });
        HttpManager.getInstance().send(msg);
    }

    private void onInfoResult(BreakGameMessage.Result result) {
        new StringBuilder("onStatusReady ").append(result.hasActive);
        hasActive = result.hasActive;
        // Server level amounts are per level, so they are summed into cumulative limits:
        // level1=500, level2=1000, level3=3000 give 500, 1500, 4500.
        if (hasActive) {
            level1Limit = result.level1;
            level2Limit = level1Limit + result.level2;
            level3Limit = level2Limit + result.level3;
            curLife = result.curLife;
            currentLevel = computeLevel();
            gameIcon1 = result.gameIcon1;
            gameIcon2 = result.gameIcon2;
            gameIcon3 = result.gameIcon3;

            detailUrl = result.detailUrl;
            endShow = result.endShow;
        }
        // The view is created only for an active game; an inactive game ends the session through
        // stop().
        initView(hasActive);
        if (hasActive)
            onGameStart();
        else {
            stop();
        }
    }

    private void onInfoFailed() {
        initView(false);
        stop();
    }

    private static final int GAME_START_REQUEST = 1;
    private static final int STATUS_READY = 2;
    private static final int START_REFUSE = 3;
    private static final int START_REFRESH = 4;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the manager, so
     * that thread must have a looper.
     */
    public Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case GAME_START_REQUEST:
                    requestInfo();
                    break;
                case STATUS_READY:
                    // 提供啓動遊戲資料
                    if (running.get())
                        onInfoResult((BreakGameMessage.Result) msg.obj);
                    break;
                case START_REFUSE:
                    onInfoFailed();
                    break;
                case START_REFRESH:
                    onRefresh((BreakGameRefreshMsgContent) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    // ==================================================== Callback

    /**
     * 游戏开始
     */
    private void onGameStart() {
        // The PLAYING check keeps a repeated start from showing the view a second time.
        if (state != State.PLAYING) {
            state = State.PLAYING;
            new StringBuilder("onGameStart: mCurrentLevel=").append(currentLevel).append(", cur=").append(curLife);
            if (gameView != null) {
                // 遠程活動url
                AppActivityReport.reportAdAct(detailUrl, "", 5, 2, String.valueOf(currentLevel), "");
                gameView.onShow(gameIcon1, gameIcon2, gameIcon3, endShow, curLife, currentLevel);
            }
        }
    }

    private void onRefresh(BreakGameRefreshMsgContent content) {
        if (!hasActive)
            return;
        if (state != State.PLAYING)
            return;

        final int curLife2 = content.getCurLife();
        // -1 is what BreakGameRefreshMsgContent stores when the push carries no curLife.
        if (curLife2 == -1) {
            return;
        }
        // Values that are not above the current health are stale or duplicate pushes. They are
        // dropped so progress never moves backwards.
        if (curLife2 <= curLife) {
            // 老数据
        } else {
            curLife = curLife2;
            endShow = content.isEndShow();
            int oldLevel = currentLevel;
            currentLevel = computeLevel();
            // The bar is first refilled at the old level, so crossing a threshold shows that level
            // full before the switch. For example, going from 400 to 600 shows 500/500 at Lv.1,
            // then the level change below redraws it as 100/1000 at Lv.2.
            if (gameView != null && !gameView.finished
                    && gameView.progressBar != null
                    && gameView.progressBar.getProgress() <= curLife2) {
                gameView.curLife = curLife2;
                gameView.level = oldLevel;
                gameView.updateProgress();
            }
            // Reaching level3Limit ends the game. Because state leaves PLAYING, later refreshes
            // return early.
            if (curLife2 >= level3Limit) {
                state = State.DYING;
                if (gameView != null)
                    gameView.onFinished(endShow);
            }
            int level = currentLevel;
            if (oldLevel != level) {
                // The finished check matters because computeLevel returns 1 above level3Limit.
                // Without it, 4600 after level 3 would swap back to the level 1 icon.
                if (gameView != null && !gameView.finished) {
                    if (level != gameView.level) {
                        gameView.level = level;
                        gameView.updateImages();
                        gameView.updateProgress();
                    }
                }
            }
        }
    }

    public interface Delegate {
        void openUrl(String url);
    }

}
