/*
 * Loads the trivia setup for one live video and, once it arrives, runs the viewer-side game from a
 * pre-game countdown through to the winners screen. The constructor starts a configuration query;
 * the loaded data is posted to the main handler. There, applyTriviaConfig either shows a countdown
 * layout or, when the start time has passed, starts the game at once, possibly with a late-join
 * dialog. A MyCountDownTimer feeds remaining seconds into handler messages whose onTick updates
 * the view, plays sounds and starts a TriviaGameController at zero. Game events are relayed to the
 * outer callback or played as sounds. release() sets a flag that most paths check, then tears down
 * the timer, queued messages, game, sound, dialog and vibrator.
 */
package com.cmcm.game.trivia.controller;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cm.kinfoc.base.DualTracerImpl;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.game.trivia.data.TriviaCheckData;
import com.cmcm.game.trivia.data.TriviaConfigureBo;
import com.cmcm.game.trivia.data.TriviaGameQuestionBean;
import com.cmcm.game.trivia.data.TriviaLiveWinersBeam;
import com.cmcm.game.trivia.view.TriviaCountDownTimeLayout;
import com.cmcm.game.trivia.view.TriviaLifeCardLayout;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.dialog.DialogSdkUtil;
import com.cmcm.util.MyCountDownTimer;
import com.ixvatra.security.util.MemoryDialog;
import com.ralviria.recordlib.service.util.KewlLiveLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TriviaLiveController {

    /**
     * Every UI path checks this activity's destroyed flags before touching views, dialogs or
     * system services.
     */
    BaseActivity activity;
    private ViewGroup container;
    private FragmentManager fragmentManager;
    /**
     * Outer listener for game progress; every use is null-checked, so it may stay unset.
     */
    public TriviaConfigureController.OnLiveTriviaCallback callback = null;

    public TriviaConfigureBo configure = null;
    public TriviaGameQuestionBean question = null;

    /**
     * Set by startGame and copied into the winners data as hasMore when the game ends.
     */
    private boolean canJoinGame = false;
    private MyCountDownTimer countDownTimer;
    /**
     * Seconds until the next game: first the configured start minus server time, then refreshed
     * from each timer tick.
     */
    private long remainingTime = 0;
    private TriviaCountDownTimeLayout countDownLayout;
    private TriviaSoundPlay soundPlay;
    private Vibrator vibrator;
    /**
     * Late-join dialog; the null check in applyTriviaConfig keeps at most one open through this
     * field.
     */
    MemoryDialog dialog = null;
    /**
     * Report code chosen by setSource; it is sent with click events and handed to the game
     * controller.
     */
    private int source = 0;
    /**
     * Set only by release(); callbacks, onTick, playSound and dialog code bail out once it is
     * true.
     */
    private boolean released = false;
    /**
     * The Message.what value that marks a countdown tick for the handler.
     */
    private final int baseValue = 0;

    public VideoDataInfo videoInfo;
    public TriviaGameController game;

    /**
     * Holds the money unit followed by the first winner's amount, filled when winners load.
     */
    public String winnerText = "";

    /**
     * 2 when the game is still ahead and a countdown runs, 1 when the start time had already
     * passed on load.
     */
    public int mode = 0;
    /**
     * -1 until the configuration arrives, then 0 counting down, 1 due but not started, 2 started,
     * or 3 for missing or mismatched data.
     */
    public int status = -1;
    public TriviaLifeCardLayout lifeCardLayout;
    public List<Integer> history = new ArrayList<>();

    /**
     * Field initializers run before this body, so queryCallback is already set when it is wrapped
     * in a WeakReference. That field is the only strong reference shown here, and release() clears
     * it.
     */
    public TriviaLiveController(BaseActivity activity, ViewGroup container,
            FragmentManager fragmentManager, VideoDataInfo videoInfo) {
        this.activity = activity;
        this.container = container;
        this.fragmentManager = fragmentManager;
        this.videoInfo = videoInfo;
        TriviaConfigureController.queryConfigWithId(this.videoInfo.vid, new WeakReference<>(queryCallback));
    }

    public TriviaConfigureController.OnQueryDataCallBack queryCallback =
            new TriviaConfigureController.OnQueryDataCallBack() {
                @Override
                public void onConfigLoaded(final TriviaConfigureBo config) {
                    // Skips the work once released; otherwise the rest runs on the handler thread,
                    // where the views live.
                    if (released) {
                        return;
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Data for a different video, or none at all, is reported as score
                            // update (3, -1) and leaves the controller in status 3 with no game.
                            if (config == null || !TextUtils
                                    .equals(config.videoId, TriviaLiveController.this.videoInfo.vid)) {
                                if (null != callback) {
                                    callback.onScoreUpdate(3, -1);
                                }
                                status = 3;
                                return;
                            }

                            // configure must be assigned first, because all three following steps
                            // read it.
                            configure = config;
                            applyTriviaConfig();
                            bindLifeCard();
                            bindTopListIcon();
                        }
                    });
                }

                @Override
                public void onWinnersLoaded(final TriviaLiveWinersBeam winners) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // "$" is the fallback unit when no configuration has loaded.
                            String unit = "$";
                            if (null != game && winners != null && winners.winners != null) {
                                // Tells the end screen whether this viewer was allowed to take
                                // part.
                                winners.hasMore = canJoinGame;
                                if (configure != null) {
                                    unit = configure.moneyUnitText;
                                }
                                game.endGame(winners, unit);
                                if (winners.winners.size() > 0) {
                                    // Only the first winner's amount is kept, prefixed with the
                                    // unit.
                                    winnerText = unit + winners.winners.get(0).access_money("0", 1);
                                }
                            } else {
                                // Missing winner data still ends the game, with an empty result
                                // and the default unit.
                                if (null != game) {
                                    game.endGame(null, "$");
                                }
                            }
                        }
                    });
                }
            };

    /**
     * Built with the default constructor, so it runs on the thread that created the controller.
     * Messages other than what 0 are ignored; posted runnables run directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == baseValue) {
                onTick();
            }
        }
    };

    /**
     * Asks the server for the check state of this video. Only result code 1 carrying
     * TriviaCheckData is acted on, and always on the handler thread.
     */
    final void requestCheck() {
        TriviaConfigureController.checkTrivia(videoInfo.vid, new AsyncActionCallback() {
            @Override
            public void onResult(final int code, final Object data) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (code == 1 && data instanceof TriviaCheckData) {
                            handleCheckData((TriviaCheckData) data);
                        }
                    }
                });
            }
        });
    }

    /**
     * Creates the game controller that takes over the screen. It first clears every pending
     * message and runnable, which drops any queued tick and any queued check or winner result not
     * yet run. Two seconds later the countdown sound is released and its layout removed, leaving
     * the countdown visible during the handover.
     */
    private void startGame(boolean canJoinGame) {
        KewlLiveLogger.log("TriviaLiveController gameBegin-- canJoinGame:" + canJoinGame);
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (soundPlay != null) {
                    soundPlay.release();
                }
                if (countDownLayout != null) {
                    container.removeView(countDownLayout);
                    countDownLayout = null;
                }
            }
        }, 2 * 1000);
        this.canJoinGame = canJoinGame;

        // The current configuration and source are passed in at creation, so later changes to
        // either do not reach this game.
        game = new TriviaGameController(activity, container, fragmentManager, configure,
                videoInfo.vid, videoInfo.userId, canJoinGame, source);
        // Game events go to the outer callback by position, not by name: onAnswerChosen calls
        // onProgress, onAnswerReported calls onRound, onDismissed calls onLose, onRoundStart calls
        // onTimeout and onRoundEnd calls onCancel. Check both ends before renaming either side.
        game.callback = new TriviaGameController.TriviaGameChatCallBack() {
            @Override
            public void onAnswerChosen(int act) {
                if (null != callback) {
                    callback.onProgress(act);
                }
            }

            @Override
            public void onReset() {
                if (null != callback) {
                    callback.onReset();
                }
            }

            @Override
            public void onAnswerReported(int qid) {
                if (null != callback) {
                    callback.onRound(qid);
                }
            }

            @Override
            public void onLifeChanged(boolean increased) {
                if (increased) {
                    // Sound type 3 marks a gained life and type 2 a lost one; the end animation
                    // reuses the same pair.
                    playSound(3);
                } else {
                    playSound(2);
                }
            }

            @Override
            public void onGameOver() {
                if (soundPlay != null) {
                    soundPlay.release();
                }
            }

            @Override
            public void onDismissed() {
                if (null != callback) {
                    callback.onLose();
                }
            }

            @Override
            public void onRoundStart() {
                if (null != callback) {
                    callback.onTimeout();
                }
            }

            @Override
            public void onRoundEnd() {
                if (null != callback) {
                    callback.onCancel();
                }
            }

            @Override
            public void onResurgeSelected(int count) {
                // The count is used directly as the sound type; playSound flags type 4 specially.
                playSound(count);
            }

            @Override
            public void onVisibilityChanged(boolean isVisible) {
                if (null != callback) {
                    callback.onVisibilityChanged(isVisible);
                }
            }

            // The end animation sounds like a life change: the winner one as a gain, the other as a loss.
            @Override
            public void onEndAnimationStart(boolean hasWinner) {
                playSound(hasWinner ? 3 : 2);
            }

            @Override
            public void stopFade() {
                if (soundPlay != null) {
                    soundPlay.release();
                }
            }

            @Override
            public void release() {
                // Unlike the other release calls here, this one also clears the field, so the next
                // playSound builds a fresh player.
                if (soundPlay != null) {
                    soundPlay.release();
                    soundPlay = null;
                }
            }
        };
    }

    /**
     * Runs for each tick message and once directly from applyTriviaConfig. The first call with
     * time left creates the timer, and later calls only redraw. At zero it reports onStart, sets
     * status 2, starts the game with joining allowed and stops the timer.
     */
    private void onTick() {
        if (activity == null || activity.destroyed || activity
                .isDestroyed() || released) {
            return;
        }

        if (remainingTime <= 0) {
            if (null != callback) {
                callback.onStart();
            }
            status = 2;
            startGame(true);
            stopCountDown();
        } else {
            if (countDownTimer == null) {
                countDownTimer = new MyCountDownTimer(remainingTime * 1000, 1000);
                countDownTimer.listener = countDownListener;
                countDownTimer.start();
            }

            if (null != countDownLayout) {
                countDownLayout.setTime(remainingTime);
            }
        }

        // Ticks play sound 0 in the last ten seconds and sound 1 before that; zero plays nothing,
        // and neither plays when configure.obs is set.
        if (remainingTime > 0 && remainingTime <= 10) {
            if (configure != null && !configure.obs) {
                playSound(0);
            }
        } else {
            if (remainingTime > 10) {
                if (configure != null && !configure.obs) {
                    playSound(1);
                }
            }
        }

        // Vibrates once, for one second, on the tick whose truncated value is 3. For example 3999
        // ms left gives 3.
        if (remainingTime == 3) {
            if (activity == null || activity.destroyed || activity
                    .isDestroyed() || released) {
                return;
            }

            vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(1000);
        }
    }

    /**
     * Turns timer ticks into handler messages. Integer division truncates, so 9500 ms becomes 9.
     * Removing pending messages first keeps at most one tick queued.
     */
    private MyCountDownTimer.CountDownLitener countDownListener = new MyCountDownTimer.CountDownLitener() {
        @Override
        public void onTick(long millisUntilFinished) {
            remainingTime = millisUntilFinished / 1000;
            handler.removeMessages(baseValue);
            handler.sendEmptyMessage(baseValue);
        }

        @Override
        public void onFinish() {
            // Forcing zero makes the next onTick take the start-game branch even if the last tick
            // read 1.
            remainingTime = 0;
            handler.removeMessages(baseValue);
            handler.sendEmptyMessage(baseValue);
        }
    };

    /**
     * The listener is detached before cancelling so no late tick reaches the handler. Clearing the
     * field lets onTick create a new timer if time is set again.
     */
    private void stopCountDown() {
        if (null != countDownTimer) {
            countDownTimer.listener = null;
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    public final String getPrize() {
        return null != configure ? configure.shareUrl : "";
    }

    /**
     * The flag is set first so that work already queued sees it and returns before the resources
     * below are freed.
     */
    public final void release() {
        released = true;
        stopCountDown();
        handler.removeCallbacksAndMessages(null);
        if (game != null) {
            game.release();
            game = null;
        }
        if (soundPlay != null) {
            soundPlay.release();
            soundPlay = null;
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
        queryCallback = null;
    }

    /**
     * The player is created lazily on first use. The second play argument is true only for type 4.
     */
    private void playSound(int type) {
        if (activity == null || activity.destroyed || activity
                .isDestroyed() || released) {
            return;
        }

        if (null == soundPlay) {
            soundPlay = new TriviaSoundPlay();
        }
        soundPlay.play(type, type == 4);
    }

    /**
     * Reports a click event with this controller's source, page 2, the current life count and the
     * video and host ids. Missing config or video info becomes 0 or "".
     */
    public final void reportClick(int logs, int button) {
        BaseTracer tracer =
                new DualTracerImpl("kewl_trivia_hl").putString("userid2", AccountManager.getInstance().getUserId());
        tracer.put("source", source);
        tracer.put("page", 2);
        tracer.put("logs", logs);
        tracer.put("button", button);
        tracer.put("lifes", null != configure ? configure.currentLife : 0);
        BaseTracer t = tracer.putString("liveid2", null != videoInfo ? videoInfo.vid : "");
        t.putString("userid3", null != videoInfo ? videoInfo.userId : "").report();
    }

    /**
     * Unlisted room types leave source as it was, 0 unless set earlier. For example 14 maps to 3
     * and 43 to 5. Every call, matched or not, reports click (1, 0).
     */
    public final void setSource(int roomtype) {
        // Map the room source type to the reported source code
        if (roomtype == 41) {
            source = 1;
        } else if (roomtype == 8) {
            source = 2;
        } else if (roomtype == 2 ||
                roomtype == 10 ||
                roomtype == 14) {
            source = 3;
        } else if (roomtype == 3) {
            source = 4;
        } else if (roomtype == 1 ||
                roomtype == 11 ||
                roomtype == 13 ||
                roomtype == 16 ||
                roomtype == 25 ||
                roomtype == 26 ||
                roomtype == 27 ||
                roomtype == 31) {
            source = 5;
        } else if (roomtype == 45 ||
                roomtype == 43 ||
                roomtype == 47) {
            source = 5;
        } else if (roomtype == 42) {
            source = 5;
        }
        reportClick(1, 0);
    }

    /**
     * A formatted amount of "0" is treated like a missing configuration and shows the dash
     * placeholder instead.
     */
    public final String getMoneyText() {
        if (null != configure && !TextUtils.equals(configure.formatNextMoney(), "0")) {
            return configure.formatNextMoney();
        }
        return "$----";
    }

    /**
     * nextTime and serverTime are in seconds (the timer and the Date below both multiply by 1000).
     * For example 1000 and 940 leave 60 seconds, giving a 60000 ms timer.
     */
    private void applyTriviaConfig() {
        if (activity == null || activity.destroyed || activity
                .isDestroyed() || released) {
            return;
        }

        remainingTime = configure.nextTime - configure.serverTime;
        if (remainingTime > 0) {
            // With obs set no countdown view is added; the outer callback gets onTimeout instead,
            // but ticks, checks and sounds logic still run.
            if (configure.obs) {
                if (null != callback) {
                    callback.onTimeout();
                }
            } else {
                countDownLayout = new TriviaCountDownTimeLayout(activity);
                countDownLayout.setMoney(configure.formatNextMoney());
                countDownLayout.setGuidelist(configure.guideList);
                // Index 0 places the countdown layout beneath the container's existing children.
                container.addView(countDownLayout, 0);
                FrameLayout.LayoutParams layoutParams =
                        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);
                countDownLayout.setLayoutParams(layoutParams);
                countDownLayout.setTime(configure.nextTime - configure.serverTime);
            }

            // The immediate call draws the first value and creates the timer, without waiting one
            // second for the first tick.
            onTick();
            requestCheck();
            if (null != callback) {
                callback.onScoreUpdate(0,
                        configure.currentLife);
            }
            status = 0;
            mode = 2;
        } else {
            // The start time has passed: a started game opens the late dialog and status 2,
            // otherwise status 1 plus a check. Either way the game begins now, with joining
            // allowed only if it had not started.
            if (configure.started) {
                if (dialog == null && !activity.destroyed && !activity
                        .isDestroyed()
                        && !activity.isFinishing() && !released) {
                    dialog = new MemoryDialog(activity, R.style.cashDialogStyle);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_triviagame_later);

                    Window window = dialog.getWindow();
                    WindowManager.LayoutParams lp = window.getAttributes();
                    window.setGravity(Gravity.CENTER);
                    int width = DimenUtils.dpToPx(288.0F);
                    lp.width = width;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    window.setAttributes(lp);

                    // This listener is replaced further down, so it never runs; dialog-field
                    // cleanup is left to the click handlers.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            TriviaLiveController.this.dialog = null;
                        }
                    });

                    // Overrides the false set above, so tapping outside does dismiss the dialog.
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();

                    // Hours and minutes are joined without padding, so 9:05 shows as "9:5".
                    final long nextTime = configure.nextTime * 1000;
                    final Date date = new Date(nextTime);
                    String time = date.getHours() + ":" + date.getMinutes();
                    TextView tv = (TextView) dialog
                            .findViewById(R.id.late_tip_txt);
                    tv.setText(ApplicationDelegate.getContext()
                            .getString(R.string.trivia_late_tip, time));

                    dialog.findViewById(R.id.trivia_later_close)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // This dialog is the field, not a parameter; dismissing it
                                    // fires the dismiss listener, which starts a check.
                                    if (null != dialog) {
                                        dialog.dismiss();
                                        dialog = null;
                                    }
                                }
                            });

                    dialog.findViewById(R.id.later_dialog_bottom_share)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Sharing reports progress 2 and click (2, 19) before closing
                                    // the dialog.
                                    if (callback != null) {
                                        callback.onProgress(2);
                                    }
                                    TriviaLiveController.this.reportClick(2, 19);

                                    if (null != dialog) {
                                        dialog.dismiss();
                                        dialog = null;
                                    }
                                }
                            });

                    dialog.findViewById(R.id.later_dialog_bottom_cancel)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    if (dialog != null) {
                                        dialog.dismiss();
                                        dialog = null;
                                    }
                                }
                            });

                    // This call comes after the one above, and setOnDismissListener keeps only one
                    // listener. Dismissing therefore runs requestCheck() unless already released.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (!released) {
                                requestCheck();
                            }
                        }
                    });
                }

                if (null != callback) {
                    callback.onScoreUpdate(2,
                            configure.currentLife);
                }
                status = 2;
            } else {

                if (null != callback) {
                    callback.onScoreUpdate(1,
                            configure.currentLife);
                }
                status = 1;
                requestCheck();
            }
            mode = 1;
            startGame(!configure.started);
        }
    }

    /**
     * Does nothing without the life-card frame or a configuration. Each call adds a new layout to
     * the frame, so it is expected to run once per loaded configuration.
     */
    private void bindLifeCard() {
        FrameLayout parent = (FrameLayout) container.findViewById(R.id.trivia_lifecard_fl);
        if (null != parent && configure != null) {
            parent.setVisibility(View.VISIBLE);
            lifeCardLayout = new TriviaLifeCardLayout(activity);
            parent.addView(lifeCardLayout);
            FrameLayout.LayoutParams layoutParams =
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.END;
            layoutParams.topMargin = DimenUtils.dpToPx(50.0F);
            layoutParams.setMarginEnd(DimenUtils.dpToPx(10.0F));
            lifeCardLayout.setLayoutParams(layoutParams);
            // A tap on the life card reports progress 5 and click (2, 20).
            lifeCardLayout.setLifeCardCallBack(new TriviaLifeCardLayout.LifeCardCallBack() {
                @Override
                public void onLifeCardClick() {
                    if (callback != null) {
                        callback.onProgress(5);
                    }
                    reportClick(2, 20);
                }
            });
            // Shows the life count from the configuration as it was when it loaded.
            lifeCardLayout.setLife(configure.currentLife);
        }
    }

    private void bindTopListIcon() {
        // This local shadows the container field; only the top-list icon is looked up and wired.
        View container = this.container.findViewById(R.id.trivia_top_list_ico);
        if (null != container) {
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != callback) {
                        callback.onEnd();
                    }
                }
            });
        }
    }

    /**
     * Handles an enabled check result only. It logs the count, then picks dialog type 2 - count %
     * 2: odd counts give 1 and even counts give 2. A follow-up dialog appears after dismissal only
     * when count is 2 and checked is set.
     */
    private void handleCheckData(final TriviaCheckData data) {
        if (data.enabled) {
            BaseTracer t =
                    new BaseTracerImpl("kewl_trivia_resurrection_pop").putString("userid2",
                            AccountManager.getInstance().getUserId());
            t.put("logs", data.count);
            BaseTracer liveTracer = t.putString("liveid2", null != videoInfo ? videoInfo.vid : "");
            liveTracer.putString("userid3", null != videoInfo ? videoInfo.userId : "").report();

            final Dialog dialog =
                    DialogSdkUtil.createTriviaCheckDialog(activity, 2 - data.count % 2);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (data.count == 2 && data.checked) {
                        showCheckGetDialog();
                    }
                }
            });
            // The dialog is created either way but shown only while the activity is alive.
            if (!activity.destroyed && !activity.isFinishing() && !activity
                    .isDestroyed()) {
                dialog.show();
            }
        }
    }

    /**
     * Uses the same activity-alive guard, because this runs from a dismiss listener that can fire
     * late.
     */
    private void showCheckGetDialog() {
        if (!activity.destroyed && !activity.isFinishing() && !activity
                .isDestroyed()) {
            DialogSdkUtil.createTriviaCheckGetDialog(activity).show();
        }
    }
}
