/*
 * Runs the trivia quiz for a live room, keeping the quiz fragment, the revive and out dialogs and
 * the chat side in step. The constructor adds the fragment and takes whether the user may play.
 * restartAnswerTimer starts a one-second AnswerTickTask on a Timer thread, and each tick posts
 * countdown work back to the main-looper handler. HTTP answer and revive replies also go through
 * that handler as message codes, which show dialogs, toasts and tips and update canJoinGame and
 * canResurge. endGame shows the final result, and release stops the timer, queued messages,
 * dialogs and the fragment link.
 */
package com.cmcm.game.trivia.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.ToastUtils;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cm.kinfoc.base.DualTracerImpl;
import com.cmcm.game.trivia.data.TriviaConfigureBo;
import com.cmcm.game.trivia.data.TriviaGameQuestionBean;
import com.cmcm.game.trivia.data.TriviaLiveWinersBeam;
import com.cmcm.game.trivia.message.TriviaGameReviveMessage;
import com.cmcm.game.trivia.message.TriviaGameSubmitAnswerMessage;
import com.cmcm.game.trivia.view.TriviaGameFragment;
import com.cmcm.game.trivia.view.TriviaGameFragmentConsumeClickListener;
import com.cmcm.game.trivia.view.TriviaGameFragmentEndRankTask;
import com.cmcm.game.trivia.view.TriviaGameOutDialog;
import com.cmcm.game.trivia.view.TriviaGameResurgeDialog;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.ixvatra.security.util.MemoryDialog;

import java.util.Timer;

import org.json.JSONObject;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import com.cmcm.game.trivia.view.TriviaGameFragmentAnimEndListener;
import java.util.TimerTask;

/**
 * 喊麦答题控制类
 * 由{@link TriviaGameFragment}负责显示，对接管理答题的fragment和聊天window。
 */
public class TriviaGameController implements TriviaGameOutDialog.TriviaGameOutDialogCallBack, TriviaGameResurgeDialog.TriviaGameResurgeDialogCallBack {

    /**
     * Read by submitAnswer and onResurge, which dereference it and so need it set, and by the two
     * report methods, which send 0 for both question fields when it is null.
     */
    public TriviaGameQuestionBean currentQuestion;

    /**
     * Guard for a single revive dialog: showResurgeDialog and msgShowResurge create one only while
     * this is null, and dismissDialogs, onResurge and the revive-success and out branches null it.
     */
    TriviaGameResurgeDialog resurgeDialog;            // 复活弹框
    /**
     * While non-null, msgShowOut shows no second out dialog; only dismissDialogs clears it.
     */
    private TriviaGameOutDialog outDialog;        // 出局弹窗

    /**
     * Looked up in the constructor; setGameVisible does nothing while it is null.
     */
    FrameLayout gameContainer;                  // 顶层view容器
    public TriviaGameFragment gameFragment;           // 答题fragment

    /**
     * Every call through this field is null-checked, so the controller runs with no chat listener
     * attached.
     */
    public TriviaGameChatCallBack callback;           // 回调，通知chat模块。

    // control fields
    private final int stateIdle = 0;
    /**
     * state becomes stateActive only when the constructor passes its checks; endGame sets it back
     * to stateIdle, and isStarted reads it to gate submitAnswer.
     */
    private final int stateActive = 1;
    private int state = stateIdle;
    /**
     * -1 means nothing submitted for the current question; at time-up the tick task sends -1
     * itself if this is still -1 and the user can play.
     */
    public int answerIndex = -1;
    /**
     * Set false by msgShowOut, and true by a revive success or a revive reply of 408; the tick
     * task animates the countdown only while this is true.
     */
    public boolean canJoinGame = false; // 是否可以参加游戏
    /**
     * Starts equal to canJoinGame and is set true when the user is out; msgLiveFailed shows its
     * toast only while it is true.
     */
    public boolean canResurge = false; // 是否可以复活

    public Context context;
    public TriviaConfigureBo config;
    String liveId;
    String anchorId;
    FragmentManager fragmentManager;
    private int source;

    Timer timer;
    /**
     * Incremented on the Timer thread and read by runnables posted to the main looper.
     */
    long elapsedTime = 0L;
    public long startTime = 0L;
    public boolean answerLocked = false;
    public String pendingText = null;
    public long questionDelay = 0L;             // ms a published question waits before it is shown
    public boolean hasPendingQuestion = false;  // a published question is recorded and not shown yet
    public String reviveKey;                    // key of the last free revive, so a repeat is ignored


    /**
     * Listener on the chat side. Of its methods, this class calls onVisibilityChanged,
     * onAnswerReported, onAnswerChosen and onReset.
     */
    public interface TriviaGameChatCallBack {
        void onGameOver();

        /**
         * 游戏view显示状态变化，chat window根据状态隐藏或者显示
         */
        void onVisibilityChanged(boolean isShow);

        /**
         * Receives msg.arg1 from a revive success, which is the reply's current_life, or 0 when
         * the reply had no data.
         */
        void onAnswerReported(int lives);

        void onDismissed();

        void onResurgeSelected(int liveType);

        void onRoundStart();

        void onRoundEnd();

        /**
         * Besides choices forwarded by onOptionSelected, the tick task sends 4 on every tick
         * before time-up and 5 on the time-up tick.
         */
        void onAnswerChosen(int answerIndex);

        void onLifeChanged(boolean canJoinGame);

        void onReset();

        void onEndAnimationStart(boolean hasWinner);

        void stopFade();

        void release();
    }

    /**
     * Nulls the field and returns that same value, so a caller can use it inline; the next three
     * helpers follow the same pattern for their fields.
     */
    static TriviaGameResurgeDialog clearResurgeDialog(TriviaGameController controller) {
        controller.resurgeDialog = null;
        return null;
    }

    static boolean unlockAnswer(TriviaGameController controller) {
        controller.answerLocked = false;
        return false;
    }

    static boolean enableResurge(TriviaGameController controller) {
        controller.canResurge = true;
        return true;
    }

    static MemoryDialog clearReviveDialog(TriviaGameController controller) {
        controller.reviveDialog = null;
        return null;
    }

    // 重新计时，每秒执行一次
    static void restartAnswerTimer(TriviaGameController controller) {
        controller.elapsedTime = 0L;
        // A new Timer is made only when none is held.
        if (controller.timer == null) {
            controller.timer = new Timer();
        }
        // Runs an AnswerTickTask at once and then every 1000 ms; elapsedTime is
        // zeroed first, so the count starts fresh for each question. The timer object is reused
        // only while it is not cancelled, so cancelTimer must null it before this runs again.
        controller.timer.schedule(new AnswerTickTask(controller), 0L, 1000L);
    }

    /**
     * Puts the controller back to the no-answer state before a new question.
     */
    static void resetAnswerIndex(TriviaGameController controller) {
        controller.answerIndex = -1;
    }

    /**
     * Same steps as the msgShowResurge case. The countdown length is config.cleanLength cut to an
     * int, and callBack makes the dialog report onResurge and onDismissed back to this controller.
     * The dialog is shown and counted down only when its inner dialog exists.
     */
    static void showResurgeDialog(TriviaGameController controller) {
        if (controller.resurgeDialog == null) {
            controller.resurgeDialog = new TriviaGameResurgeDialog(controller.context, (int) controller.config.cleanLength);
            TriviaGameResurgeDialog dialog = controller.resurgeDialog;
            dialog.callBack = controller;
            if (dialog.dialog != null) {
                dialog.dialog.show();
                dialog.startCountdown();
            }
        }
    }

    /**
     * True only between a constructor that passed its checks and endGame.
     */
    public final boolean isStarted() {
        return state == stateActive;
    }

    /**
     * Returns early on a null config or context or a destroyed activity, which leaves state idle,
     * so isStarted stays false and submitAnswer is ignored. The context is cast to Activity, so
     * any other Context type throws ClassCastException. root must contain trivia_game_view, and
     * canResurge starts out equal to canJoinGame.
     */
    public TriviaGameController(Context context, View root, FragmentManager fragmentManager, TriviaConfigureBo config, String liveId, String anchorId, boolean canJoinGame, int source) {
        if (config == null || context == null || ((Activity) context).isDestroyed())
            return;

        this.context = context;
        this.config = config;
        this.canJoinGame = canJoinGame;
        canResurge = canJoinGame;
        this.liveId = liveId;
        this.anchorId = anchorId;
        this.fragmentManager = fragmentManager;
        this.source = source;
        gameContainer = (FrameLayout) root.findViewById(R.id.trivia_game_view);

        state = stateActive;       // initialized and active.

        gameFragment = new TriviaGameFragment();
        // With moneyUnit 0 and currentMoney 100 the label is "$100"; any other unit gives
        // moneyUnitText, a space and currentBalance.
        gameFragment.moneyLabel = config.moneyUnit == 0 ?
                "$" + config.currentMoney
                :
                config.moneyUnitText + " " + config.currentBalance;
        gameFragment.controller = this;

        // commitAllowingStateLoss lets the fragment swap go through even after the activity has
        // saved its state.
        fragmentManager.beginTransaction()
                .replace(R.id.trivia_game_view, gameFragment)
                .commitAllowingStateLoss();
    }

    /**
     * Ignored unless started. currentQuestion must already be set by TriviaGameControllerShowQuestionTask,
     * or this throws. The index is stored before the request so the publish step can compare it
     * even if the request fails.
     */
    public final void submitAnswer(final int index) {
        if (isStarted()) {
            answerIndex = index;
            TriviaGameSubmitAnswerMessage m = new TriviaGameSubmitAnswerMessage(new AsyncActionCallback() {
                @Override
                public final void onResult(int code, Object data) {
                    // Only code 1 counts as success. Any other code posts msgSubmitError so the
                    // toast and the index reset run on the main looper.
                    if (code != 1) {
                        // report error
                        handler.sendEmptyMessage(msgSubmitError);
                    }
                }
            }, currentQuestion.groupId, currentQuestion.questionIndex + "", (answerIndex) + "", liveId);
            HttpManager.getInstance();
            HttpManager.send(m);
        }
    }

    /**
     * Logs one answer event. msgSubmitError passes type 4, and groupId is parsed as an int for
     * question1.
     */
    public final void reportAnswer(int type) {
        final TriviaGameQuestionBean q = currentQuestion;
        BaseTracer t = new DualTracerImpl("kewl_trivia_answer").putString("userid2", AccountManager.getInstance().getUserId()).putString("userid3", anchorId).putString("liveid2", liveId);
        t.put("source", source);
        t.put("question1", q != null ? Integer.parseInt(q.groupId) : 0);
        t.put("question2", q != null ? q.questionIndex : 0);
        t.put("answer", type);
        t.report();
    }

    /**
     * lifes is 1 when the user is still in after a revive and 2 when out; it is called from the
     * revive-success and out cases.
     */
    public final void reportResult(boolean isAlive) {
        final TriviaGameQuestionBean q = currentQuestion;
        BaseTracer t = new BaseTracerImpl("kewl_trivia_result").putString("userid2", AccountManager.getInstance().getUserId()).putString("userid3", anchorId).putString("liveid2", liveId);
        t.put("question1", q != null ? Integer.parseInt(q.groupId) : 0);
        t.put("question2", q != null ? q.questionIndex : 0);
        t.put("lifes", isAlive ? 1 : 2);
        t.report();
    }

    public final void setGameVisible(boolean visible) {
        if (gameContainer != null) {
            gameContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Sets state idle so later submits are ignored. It drops pending hide and round-end messages,
     * so a delayed round end cannot hide the result, then forces the game visible. A null winninfo
     * shows no winners and a count of 0. A non-empty winners list shows them and posts the rank
     * task after 10 s. An empty or null list shows only totalCount.
     */
    public final void endGame(TriviaLiveWinersBeam winninfo, String unitLabel) {
        new StringBuilder("endGame: ").append(winninfo);
        state = stateIdle;
        handler.removeMessages(msgHideGame);
        handler.removeMessages(msgRoundEnd);
        setGameVisible(true);
        if (gameFragment != null) {
            // The root view gets a click listener so taps on the result screen are taken by the
            // fragment.
            gameFragment.rootView.setOnClickListener(new TriviaGameFragmentConsumeClickListener(gameFragment));
            if (winninfo == null) {
                gameFragment.showEndResult(false, null, 0, unitLabel);
            } else if (winninfo.winners != null && winninfo.winners.size() > 0) {
                gameFragment.showEndResult(true, winninfo.winners, winninfo.totalCount, unitLabel);
                gameFragment.handler.postDelayed(new TriviaGameFragmentEndRankTask(gameFragment, winninfo, unitLabel), 10000L);
            } else {
                gameFragment.showEndResult(false, null, winninfo.totalCount, unitLabel);
            }
        }
        if (callback != null) {
            callback.onVisibilityChanged(false);
        }
    }

    /**
     * Forwards the start of a game to the chat side as onReset.
     */
    public final void notifyGameStarted() {
        if (callback != null) {
            callback.onReset();
        }
    }

    /**
     * Each open dialog is dismissed and its field nulled, so the next request builds a fresh one.
     */
    public final void dismissDialogs() {
        if (resurgeDialog != null) {
            resurgeDialog.dismiss();
            resurgeDialog = null;
        }
        if (outDialog != null) {
            outDialog.dismissDialog();
            outDialog = null;
        }
        if (reviveDialog != null) {
            reviveDialog.dismiss();
            reviveDialog = null;
        }

    }

    /**
     * Message codes for handler; AnswerTickTask sends msgRoundEnd by its literal value 7.
     */
    private final int msgShowResurge = 1;
    private final int msgHideGame = 2;
    private final int msgReviveSuccess = 3;
    private final int msgShowOut = 4;
    private final int msgSubmitError = 5;
    private final int msgLiveFailed = 6;
    private final int msgRoundEnd = 7;
    private final int msgReviveTip = 8;
    private final int msgDismissTip = 9;

    /**
     * Bound to the main looper, so messages sent from HTTP callbacks and the Timer thread are
     * handled on the UI thread. It is created at field initialisation, even when the constructor
     * returns early.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Same steps as showResurgeDialog.
                case msgShowResurge:
                    if (resurgeDialog == null) {
                        resurgeDialog = new TriviaGameResurgeDialog(context, (int) config.cleanLength);
                        resurgeDialog.callBack = TriviaGameController.this;
                        if (resurgeDialog.dialog != null) {
                            resurgeDialog.dialog.show();
                            resurgeDialog.startCountdown();
                        }
                    }
                    break;
                case msgHideGame:
                    setGameVisible(false);
                    if (callback != null) {
                        callback.onVisibilityChanged(false);
                    }
                    break;
                // Worked cases: game_life 1 and max_game_life 3 give the partial-revive text with
                // "2" and "1"; game_life 0 and max 3 give the full-revive text with "3"; a max of
                // 0 gives no tip. The tip shows only when a fragment is attached.
                case msgReviveSuccess:
                    reportResult(true);
                    canJoinGame = true;
                    //取消复活框//
                    if (resurgeDialog != null) {
                        resurgeDialog = null;
                    }
                    if (context != null && msg.obj != null) {
                        JSONObject obj = (JSONObject) msg.obj;
                        int revive_num = obj.optInt("game_life", 0);
                        int all_revive_num = obj.optInt("max_game_life", 0);
                        String txt = "";
                        if (revive_num == 0 && all_revive_num != 0) {//全部复活
                            txt = ApplicationDelegate.getContext().getString(R.string.trivia_dialog_resu_success2, String.valueOf(all_revive_num));
                        } else if (all_revive_num != 0) {
                            txt = ApplicationDelegate.getContext().getString(R.string.trivia_dialog_resu_success,
                                    (all_revive_num - revive_num) + "", String.valueOf(revive_num));
                        }
                        if (!TextUtils.isEmpty(txt) && gameFragment != null)
                            showReviveTip(txt);
                    }
                    if (callback != null) {
                        callback.onAnswerReported(msg.arg1);
                    }
                    break;
                // Logs the loss, removes play rights and allows resurge before checking for an
                // open out dialog. The state changes therefore happen even when the early return
                // skips a second dialog.
                case msgShowOut:
                    reportResult(false);
                    canJoinGame = false;
                    canResurge = true;
                    //取消复活框//
                    if (resurgeDialog != null) {
                        resurgeDialog = null;
                    }
                    if (outDialog != null) {
                        return;
                    }
                    //弹出出局对话框//
                    outDialog = new TriviaGameOutDialog(context);
                    outDialog.callBack = TriviaGameController.this;
                    if (outDialog.dialog != null) {
                        outDialog.dialog.show();
                    }
                    break;
                // Resetting the index to -1 means that, if the user can still play, the time-up
                // tick submits -1 for this question.
                case msgSubmitError:
                    reportAnswer(4);
                    answerIndex = -1;
                    if (context != null) {
                        ToastUtils.showResId(context, R.string.trivia_dialog_submiterr, Toast.LENGTH_SHORT);
                    }
                    break;
                // Sent for revive reply code 407, always followed by msgShowOut.
                case msgLiveFailed:
                    if (context != null && canResurge) {
                        ToastUtils.showResId(context, R.string.trivia_live_faile_tip, Toast.LENGTH_SHORT);
                    }
                    break;
                // Sent by the tick task 2000 ms after time-up; endGame removes it when the game
                // ends first.
                case msgRoundEnd:
                    //每轮结束通知UI显示房间内的房间人//
                    setGameVisible(false);
                    if (callback != null) {
                        callback.onVisibilityChanged(false);
                    }
                    //每轮结束通知UI显示房间人结束//
                    break;
                // Shows the all-revive text through the same single tip dialog.
                case msgReviveTip:
                    showReviveTip(ApplicationDelegate.getContext().getString(R.string.trivia_all_revive));
                    break;
                // Auto-dismiss for the tip, sent 3000 ms after showReviveTip.
                case msgDismissTip:
                    if (reviveDialog != null) {
                        reviveDialog.dismiss();
                        reviveDialog = null;
                    }
                    break;
            }
        }
    };

    /**
     * The revive request is sent only when config.currentLife is above 0 or config.endless is 1;
     * otherwise the user goes out at once. currentQuestion must be set. Reply 1 posts
     * msgReviveSuccess. Reply 408 sets canJoinGame true and stops with no out message. Reply 407
     * posts the live-failed toast and then the out message. Any other code posts only the out
     * message.
     */
    @Override
    public final void onResurge() {
        if (resurgeDialog != null) {
            resurgeDialog = null;
        }
        if (config.currentLife > 0 || config.endless == 1) {
            TriviaGameReviveMessage m = new TriviaGameReviveMessage(new AsyncActionCallback() {
                @Override
                public final void onResult(int code, Object data) {
                    if (code == 1) {
                        Message message = new Message();
                        message.what = msgReviveSuccess;
                        JSONObject dataObj = (JSONObject) data;
                        // With null data, arg1 stays 0 and obj stays null, so the success case
                        // shows no tip and reports 0 lives.
                        if (dataObj != null) {
                            message.arg1 = dataObj.optInt("current_life", 0);
                            message.obj = dataObj;
                        }
                        handler.sendMessage(message);
                    } else {
                        if (code == 408) {
                            canJoinGame = true;
                            return;
                        } else if (code == 407) {
                            handler.sendEmptyMessage(msgLiveFailed);
                        }
                        handler.sendEmptyMessage(msgShowOut);
                    }
                }
            }, currentQuestion.groupId, currentQuestion.questionIndex + "", liveId);
            HttpManager.getInstance();
            HttpManager.send(m);
        } else {
            handler.sendEmptyMessage(msgShowOut);
        }
    }

    @Override
    public final void onDismissed() {
        handler.sendEmptyMessage(msgShowOut);
    }

    @Override
    public final void onOptionSelected(int index) {
        if (callback != null) {
            callback.onAnswerChosen(index);
        }
        dismissDialogs();
    }

    @Override
    public final void onOutDialogDismissed() {
        dismissDialogs();
    }

    /**
     * Returns the unit icon, or "" before a config is set.
     */
    public final String getTitle() {
        if (config != null) {
            return config.moneyUnitIcon;
        }
        return "";
    }

    /**
     * Uses the same moneyUnit 0 test that gives the "$" label in the constructor.
     */
    public final boolean isCashGame() {
        return config != null && config.moneyUnit == 0;
    }

    /** Tears the game down when the live controller is released: timer, queued messages, dialogs, fragment link. */
    public final void release() {
        cancelTimer();
        // A null token removes every queued message and callback, including a delayed round end
        // and tip dismissal.
        handler.removeCallbacksAndMessages(null);
        dismissDialogs();
        if (gameFragment != null) {
            // Clears the fragment's own queued work and unlinks it, so its code can no longer
            // reach this controller.
            gameFragment.handler.removeCallbacksAndMessages(null);
            gameFragment.controller = null;
            gameFragment = null;
        }
    }

    /**
     * Also drops any AnswerTickTask scheduled on the timer; a tick already running still finishes.
     */
    final void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * One revive tip at a time: showReviveTip returns at once while this is set.
     */
    private MemoryDialog reviveDialog = null;

    /**
     * Builds a title-less, transparent, full-width dialog pinned to the top. The later
     * setCanceledOnTouchOutside(true) overrides the earlier false, so a tap outside closes it. The
     * text is set only when both the root and text views are found, and msgDismissTip closes it
     * after 3000 ms.
     */
    public final void showReviveTip(String value) {
        if (reviveDialog != null) {
            return;
        }
        reviveDialog = new MemoryDialog(context, R.style.dialog_transparent);
        reviveDialog.setCanceledOnTouchOutside(false);
        reviveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        reviveDialog.setContentView(R.layout.dialog_triviagame_revive);
        reviveDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = reviveDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.TOP);
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        reviveDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public final void onDismiss(DialogInterface dialog) {
                // The identity check keeps an older dialog's dismiss from clearing a newer tip,
                // and removing msgDismissTip stops a stale auto-dismiss.
                if (reviveDialog == dialog) {
                    reviveDialog = null;
                    handler.removeMessages(msgDismissTip);
                }
            }
        });
        reviveDialog.setCanceledOnTouchOutside(true);
        reviveDialog.show();
        View rootView = reviveDialog.findViewById(R.id.trivia_revive_tip);
        View earImg = reviveDialog.findViewById(R.id.trivia_revive_tip_ico);
        TextView text = (TextView) reviveDialog.findViewById(R.id.trivia_revive_tip_txt);
        if (rootView != null && text != null) {
            text.setText(value);
        }
        if (earImg != null) {
            earImg.setVisibility(View.VISIBLE);
        }
        handler.sendEmptyMessageDelayed(msgDismissTip, 3000);
    }

    /**
     * Runs on the Timer thread once per second: it advances elapsedTime, posts the countdown
     * animation to the main looper and, on the tick that reaches answerLength, ends the answer
     * phase.
     */
    static final class AnswerTickTask extends TimerTask {
        final /* synthetic */ TriviaGameController gameController;

        AnswerTickTask(TriviaGameController controller) {
            this.gameController = controller;
        }

        @Override
        public final void run() {
            // The first run comes at 0 ms delay, so the first tick already shows elapsedTime 1.
            this.gameController.elapsedTime = this.gameController.elapsedTime + 1;
            StringBuilder stringBuilder = new StringBuilder("   倒计时: ");
            stringBuilder.append(this.gameController.elapsedTime);
            stringBuilder.append("    总时间: ");
            stringBuilder.append(this.gameController.config.answerLength);
            // Fragment views are touched only inside runnables posted to the main-looper handler.
            this.gameController.handler.post(new Runnable() {
                @Override
                public final void run() {
                    if (AnswerTickTask.this.gameController.gameFragment != null) {
                        if (AnswerTickTask.this.gameController.canJoinGame) {
                            TriviaGameFragment fragment = AnswerTickTask.this.gameController.gameFragment;
                            // Turns elapsedTime into an int by way of its decimal string.
                            int parseInt = Integer.parseInt(AnswerTickTask.this.gameController.elapsedTime + "");
                            // The warning threshold comes from config.alertLength, cut to an int.
                            int warningSecond = (int) AnswerTickTask.this.gameController.config.alertLength;
                            // Seconds left, for example answerLength 10 and elapsedTime 7 give 3; the
                            // label switches to the warning colours once this drops to warningTime or
                            // below.
                            int sec = TriviaGameFragment.toInt(fragment.controller.config.answerLength - parseInt);
                            if (sec <= warningSecond) {
                                fragment.answerTopCount.setText(String.valueOf(sec));
                                fragment.answerTopCount.setTextColor(-56730);
                                fragment.countDownView.setColors(-56730, 872358502);
                            } else {
                                fragment.answerTopCount.setText(String.valueOf(sec));
                                fragment.answerTopCount.setTextColor(-14302721);
                                fragment.countDownView.setColors(-14302721, 858112511);
                            }
                            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) fragment.answerTopCount.getLayoutParams();
                            // -2 is LayoutParams.WRAP_CONTENT, so the label sizes to its text.
                            layoutParams.width = -2;
                            layoutParams.height = -2;
                            fragment.answerTopCount.setLayoutParams(layoutParams);
                            // The number grows from 0 through 1.2 to 1 on both axes over 500 ms,
                            // then shrinks back to 0 over another 500 ms. That fills the 1000 ms
                            // between ticks, and the fragment's end listener runs after the set.
                            ObjectAnimator decideEnlargeX = ObjectAnimator.ofFloat(fragment.answerTopCount, View.SCALE_X, new float[]{0.0f, 1.2f, 1.0f});
                            decideEnlargeX.setDuration(500);
                            ObjectAnimator decideEnlargeY = ObjectAnimator.ofFloat(fragment.answerTopCount, View.SCALE_Y, new float[]{0.0f, 1.2f, 1.0f});
                            decideEnlargeY.setDuration(500);
                            ObjectAnimator reduceX = ObjectAnimator.ofFloat(fragment.answerTopCount, View.SCALE_X, new float[]{1.0f, 1.0f, 0.0f});
                            reduceX.setDuration(500);
                            ObjectAnimator reduceY = ObjectAnimator.ofFloat(fragment.answerTopCount, View.SCALE_Y, new float[]{1.0f, 1.0f, 0.0f});
                            reduceY.setDuration(500);
                            AnimatorSet animatorSet = new AnimatorSet();
                            animatorSet.addListener(new TriviaGameFragmentAnimEndListener(fragment));
                            animatorSet.playTogether(decideEnlargeX, decideEnlargeY);
                            animatorSet.play(reduceX).after(decideEnlargeX);
                            animatorSet.play(reduceX).with(reduceY);
                            animatorSet.start();
                        }
                    }
                }
            });
            // Exact equality means the time-up branch fires only on the tick where elapsedTime reaches
            // answerLength; a count that skipped past it would never end here.
            if (this.gameController.config.answerLength == this.gameController.elapsedTime) {
                // Time-up screen: hides the countdown, shows the hint and the head with a picture
                // that depends on canJoinGame, and removes the list's click listener so no answer
                // can be picked after time-up.
                this.gameController.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        if (AnswerTickTask.this.gameController.gameFragment != null) {
                            final TriviaGameFragment fragment = AnswerTickTask.this.gameController.gameFragment;
                            fragment.countDownLayout.setVisibility(View.INVISIBLE);
                            fragment.hintText.setVisibility(View.VISIBLE);
                            fragment.headLayout.setVisibility(View.VISIBLE);
                            if (fragment.controller.canJoinGame) {
                                fragment.headImage.setBackgroundResource(R.drawable.trivia_watch_dialog_head_watch);
                                fragment.headEarImage.setVisibility(View.VISIBLE);
                                TriviaGameFragment.shakeView(fragment.headEarImage);
                            } else {
                                TriviaGameFragment.hideView(fragment.headEarImage);
                                fragment.headImage.setBackgroundResource(R.drawable.trivia_watch_dialog_head_watch_peo);
                            }
                            fragment.hintText.setText(R.string.trivia_dialog_timeup);
                            fragment.hintText.setTextColor(fragment.getResources().getColor(R.color.trivia_dialog_hint));
                            fragment.answerList.setOnItemClickListener(null);
                        }
                    }
                });
                // 7 is msgRoundEnd, which hides the game 2000 ms later unless endGame removes it
                // first.
                this.gameController.handler.sendEmptyMessageDelayed(7, 2000);
                // Cancelling from inside the task stops all later ticks for this question.
                this.gameController.cancelTimer();
                if (this.gameController.callback != null) {
                    this.gameController.callback.onAnswerChosen(5);
                }
                // A user still in the game who chose nothing is sent as answer -1; this call runs
                // on the Timer thread.
                if (this.gameController.answerIndex == -1 && this.gameController.canJoinGame) {
                    this.gameController.submitAnswer(this.gameController.answerIndex);
                }
            } else if (this.gameController.callback != null) {
                this.gameController.callback.onAnswerChosen(4);
            }
        }
    }
}
