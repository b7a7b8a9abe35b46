/*
 * Shows a full-screen daily check-in dialog built from a CheckInInfo: today's rewards in one
 * horizontal list and a seven-day timeline in another. Tapping the positive button sends a
 * check-in request. create() builds the dialog and registers it as its own show and dismiss
 * listener. onCreate binds the views and calls bindInfo, which may start a countdown and, the
 * first time, a three-step guide overlay driven by view animators and a main-looper handler.
 * CheckInResultCallback posts the request's outcome onto that handler, dismisses this dialog, and
 * then shows a toast, launches a video player or opens a CheckInResultDialog. An exclusive dialog
 * lock keyed on the context is released when the last of these dialogs closes.
 */
package com.cmcm.user.task;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.live.utils.Commons;
import com.cmcm.user.account.AccountManager;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.VideoListDownloadWrapper;
import com.cmcm.user.checkin.presenter.CheckInPresenter;
import com.cmcm.user.checkin.presenter.info.CheckInInfo;
import com.cmcm.user.checkin.presenter.info.CheckInItem;
import com.cmcm.user.checkin.presenter.info.CheckInResult;
import com.cmcm.user.task.adapter.CheckInAdapterForAR;
import com.cmcm.util.MyCountDownTimer;
import com.cmcm.view.ServerImageView;
import com.ixvatra.security.util.MemoryDialog;
import com.torrovex.cmvideo.chat.util.ExclusiveDialogBaseManager;

import java.util.ArrayList;
import com.cm.common.common.AsyncActionCallback;
import com.cm.common.util.ToastUtils;
import com.cmcm.user.checkin.CheckInReport;

public class DailyCheckInDialogForAR extends MemoryDialog implements DialogInterface.OnDismissListener, DialogInterface.OnShowListener {

    // info
    Context context;
    /**
     * Bound by bindInfo; its count picks the gift shown today and is read again by
     * CheckInResultCallback for the push flag and the report.
     */
    CheckInInfo checkInInfo = null;
    /**
     * Set through markRewardShown only when the check-in returned rewards, and handed to
     * dismissListener5 on dismiss.
     */
    boolean rewardShown = false;

    /**
     * Notified once the countdown started from the info's remainTime runs out.
     */
    private DailyCheckInCountDownCallBack countDownCallback = null;
    /**
     * Holds at most one live timer, because startTimer cancels the previous one before making a
     * new one.
     */
    private MyCountDownTimer countDownTimer = null;

    // core
    ExclusiveDialogBaseManager.ExclusiveDialogLock dialogLock = null;
    /**
     * The context given to create(); the same object is passed to unlock and tryLock so that both
     * calls refer to one owner.
     */
    Object lockOwner = null;
    /**
     * Non-null while the follow-up result dialog is open; onDismiss checks it so that the lock is
     * left for that dialog, and ResultDialogDismissListener clears it.
     */
    CheckInResultDialog resultDialog = null;
    /**
     * True while the first two guide steps are animating; taps on the guide shadow are ignored
     * until it drops back to false.
     */
    private boolean animating = false;


    // ui
    private ConstraintLayout rootLayout = null;
    private RecyclerView detailList = null;
    private RecyclerView timelineList = null;

    private TextView positiveButton = null;
    private ImageView closeButton = null;
    private TextView titleText = null;
    private TextView descText = null;

    /**
     * Loading overlay made visible by the positive button and hidden by hideLoadingViews when the
     * result arrives.
     */
    View loadingRoot = null;
    View progressLayout = null;

    private CheckInAdapterForAR detailAdapter = null;

    // guide
    private boolean guideActive = false;
    /**
     * Reveals guide step three. It is created by whichever comes first, a shadow tap or the
     * delayed handler message, and its being non-null stops the other path from starting it again.
     */
    private ObjectAnimator alphaAnimator = null;

    private ImageView guideShadow = null;

    ConstraintLayout guideLayout1 = null;
    private TextView guideBg1Text = null;
    private RecyclerView guideDetailList = null;
    private RecyclerView guideTimelineList = null;
    private ImageView guideImg1 = null;
    private TextView guideTxt1 = null;

    ConstraintLayout guideLayout2 = null;
    private TextView guideBg2Text = null;
    private ImageView guideImg2 = null;
    private TextView guideTxt2 = null;

    ConstraintLayout guideLayout3 = null;
    private TextView guideCheckText = null;
    private ImageView guideImg3 = null;
    TextView guideTxt3 = null;


    /**
     * Seven day labels resolved once, when the class loads, through the application context; the
     * array length fixes the timeline at seven items, and each position indexes it.
     */
    private static final String[] dayLabels = {
            ApplicationDelegate.getContext().getString(R.string.check_in_day_1),
            ApplicationDelegate.getContext().getString(R.string.check_in_day_2),
            ApplicationDelegate.getContext().getString(R.string.check_in_day_3),
            ApplicationDelegate.getContext().getString(R.string.check_in_day_4),
            ApplicationDelegate.getContext().getString(R.string.check_in_day_5),
            ApplicationDelegate.getContext().getString(R.string.check_in_day_6),
            ApplicationDelegate.getContext().getString(R.string.check_in_day_7),
    };

    /**
     * Receives rewardShown and guideActive when this dialog is dismissed.
     */
    public DailyCheckInDialog.OnDismissListener dismissListener5 = null;


    /**
     * Static setter used by CheckInResultCallback; it always returns true.
     */
    static boolean markRewardShown(DailyCheckInDialogForAR dialog) {
        dialog.rewardShown = true;
        return true;
    }

    /**
     * Static reset used by ResultDialogDismissListener; it always returns null.
     */
    static CheckInResultDialog clearResultDialog(DailyCheckInDialogForAR dialog) {
        dialog.resultDialog = null;
        return null;
    }

    /**
     * Private, so every instance comes from create(), which fills in the info, lock and listeners.
     */
    private DailyCheckInDialogForAR(@NonNull Context context) {
        super(context, R.style.PhoneEmailDialog);
        this.context = context;
    }

    /**
     * Does nothing when create() received no lock; otherwise it unlocks for the same owner that
     * tryLock uses.
     */
    final void releaseLock() {
        if (this.dialogLock != null) {
            this.dialogLock.unlock(this.lockOwner);
        }
    }

    /**
     * Builds the dialog without showing it. Back presses and outside touches cannot close it, so
     * it closes only through the close button or the check-in result flow.
     */
    public static DailyCheckInDialogForAR create(Context context,
                                                 CheckInInfo checkInInfo,
                                                 ExclusiveDialogBaseManager.ExclusiveDialogLock lock,
                                                 DailyCheckInCountDownCallBack callBack) {
        DailyCheckInDialogForAR dailyCheckInDialog = new DailyCheckInDialogForAR(context);
        dailyCheckInDialog.setCanceledOnTouchOutside(false);
        dailyCheckInDialog.setCancelable(false);
        dailyCheckInDialog.checkInInfo = checkInInfo;
        dailyCheckInDialog.dialogLock = lock;
        dailyCheckInDialog.lockOwner = context;
        dailyCheckInDialog.countDownCallback = callBack;
        dailyCheckInDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog listens to itself, so onDismiss and onShow below run for its own dismiss and
        // show events.
        dailyCheckInDialog.setOnDismissListener(dailyCheckInDialog);
        dailyCheckInDialog.setOnShowListener(dailyCheckInDialog);
        return dailyCheckInDialog;
    }

    /**
     * Makes the window full screen and centred with the check-in animation style, looks up the
     * views, and sets up both lists. bindInfo runs last because it needs those views.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_check_in_for_ar);

        Window dlgwin = getWindow();
        if (dlgwin != null) {
            WindowManager.LayoutParams lp = dlgwin.getAttributes();
            dlgwin.setGravity(Gravity.CENTER);
            lp.x = 0;
            lp.y = 0;

            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;

            dlgwin.setWindowAnimations(R.style.check_in_dialog_anim);
            dlgwin.setAttributes(lp);
        }

        rootLayout = (ConstraintLayout) this.findViewById(R.id.content_root);
        closeButton = (ImageView) this.findViewById(R.id.checkin_ar_close);
        titleText = (TextView) this.findViewById(R.id.checkin_ar_title);
        descText = (TextView) this.findViewById(R.id.checkin_ar_desc);
        detailList = (RecyclerView) this.findViewById(R.id.checkin_ar_detaillist);
        timelineList = (RecyclerView) this.findViewById(R.id.checkin_ar_timeline);
        positiveButton = (TextView) this.findViewById(R.id.checkin_ar_positive);

        loadingRoot = findViewById(R.id.checin_ar_loading_root);
        progressLayout = findViewById(R.id.checin_ar_layout_progress);

        // swallow touches while the check-in request is running
        progressLayout.setOnTouchListener(
                new View.OnTouchListener() {
                    public final boolean onTouch(View view, MotionEvent event) {
                        return true;
                    }
                }
        );

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        detailList.setLayoutManager(linearLayoutManager);
        // Adds a 22 dp left gap before every item except the first, so the rewards are spaced
        // apart without a leading margin.
        detailList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
                if (!(layoutManager instanceof LinearLayoutManager)) {
                    return;
                }

                // getChildAdapterPosition returns -1 for a view that is not bound to an adapter
                // item; the check also excludes position 0, so neither gets an offset.
                if (parent.getChildAdapterPosition(view) <= 0) {
                    return;
                }

                outRect.left = DimenUtils.dpToPx(22.0F);
            }
        });

        // The timeline uses a plain horizontal layout with no spacing decoration, so its item
        // layout alone sets the gaps.
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(context);
        linearLayoutManager1.setOrientation(LinearLayoutManager.HORIZONTAL);
        timelineList.setLayoutManager(linearLayoutManager1);

        // set callback
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                DailyCheckInDialogForAR.this.dismiss();
            }
        });


        // Starts the check-in. The full-screen layout is set again with window animations turned
        // off, so when the result dismisses the dialog it closes without the style's exit
        // animation.
        this.positiveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Window dlgwin = getWindow();
                if (dlgwin != null) {
                    WindowManager.LayoutParams lp = dlgwin.getAttributes();
                    dlgwin.setGravity(Gravity.CENTER);
                    lp.x = 0;
                    lp.y = 0;

                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.MATCH_PARENT;

                    dlgwin.setWindowAnimations(0);
                    dlgwin.setAttributes(lp);
                }

                // progressLayout consumes every touch, so while the request is running the buttons
                // cannot be tapped again until hideLoadingViews hides the overlay.
                if (loadingRoot != null && progressLayout != null) {
                    progressLayout.setVisibility(View.VISIBLE);
                    loadingRoot.setVisibility(View.VISIBLE);
                }

                // The callback keeps a reference to this dialog and reports back through its
                // handler.
                CheckInPresenter.getInstance()
                        .requestCheckIn(new CheckInResultCallback(DailyCheckInDialogForAR.this));
            }

        });

        bindInfo(checkInInfo);
    }

    /**
     * Does nothing if the info is null or has no gifts, if onCreate has not run yet (closeButton
     * still null), or if count is outside 0 to 7. A count of 7 is mapped to the last gift index;
     * for example, with seven gifts it becomes index 6. A count of 3 shows gift 3's rewards and
     * makes timeline day 3 the current one.
     */
    public final void bindInfo(CheckInInfo reward) {
        if (reward != null && reward.giftList != null && !reward.giftList.isEmpty()) {
            if (closeButton != null) {
                checkInInfo = reward;
                titleText.setText(reward.title);
                descText.setText(reward.subtitle);
                int count = reward.count;
                if (count >= 0 && count <= 7) {
                    if (count == 7) {
                        count = -1 + reward.giftList.size();
                    }

                    CheckInItem checkInItem = reward.giftList.get(count);
                    detailAdapter = new CheckInAdapterForAR(context, checkInItem.rewards);
                    detailList.setAdapter(detailAdapter);
                    TimelineAdapter timelineAdapter = new TimelineAdapter();
                    timelineAdapter.currentDay = count;
                    timelineAdapter.highlightEnabled = true;
                    timelineList.setAdapter(timelineAdapter);

                    // remainTime is in seconds, since startTimer multiplies it by 1000; for
                    // example, 90 gives a 90000 ms countdown.
                    if (this.checkInInfo.remainTime > 0L) {
                        startCountDown(Long.valueOf(this.checkInInfo.remainTime));
                    }

                    // The guide appears only when Commons.checkString accepts the current
                    // account's area and the presenter reports that the guide has not been shown
                    // yet.
                    if (Commons.checkString(AccountManager.getInstance().getCurrentAccount().area)) {
                        CheckInPresenter.getInstance();
                        if (!CheckInPresenter.isArGuideShown()) {
                            Window win = this.getWindow();
                            if (win != null) {
                                // Removes the window dim so that only the guide's own shadow view
                                // darkens the screen.
                                win.setDimAmount(0.0F);
                            }

                            guideActive = true;
                            this.setupGuide();
                        }
                    }

                }
            }
        }
    }

    /**
     * Builds the guide overlay. It copies the reward list, with reward counts hidden, and the
     * timeline, with the arrow turned off, into guide-only lists, then shows steps one and two and
     * wires the taps. The guide timeline receives the raw count, not the index mapped from 7 as in
     * bindInfo.
     */
    private void setupGuide() {

        guideShadow = (ImageView) this.findViewById(R.id.guide_checkin_ar_shadow);

        guideLayout1 = (ConstraintLayout) this.findViewById(R.id.guide_checkin_ar_layout1);
        guideBg1Text = (TextView) this.findViewById(R.id.guide_checkin_ar_bg1);
        guideDetailList = (RecyclerView) this.findViewById(R.id.guide_checkin_detail_list);
        guideTimelineList = (RecyclerView) this.findViewById(R.id.guide_checkin_timeline_list);
        guideImg1 = (ImageView) this.findViewById(R.id.guide_checkin_ar_img1);
        guideTxt1 = (TextView) this.findViewById(R.id.guide_checkin_ar_txt1);


        guideLayout2 = (ConstraintLayout) this.findViewById(R.id.guide_checkin_ar_layout2);
        guideBg2Text = (TextView) this.findViewById(R.id.guide_checkin_ar_bg2);
        guideImg2 = (ImageView) this.findViewById(R.id.guide_checkin_ar_img2);
        guideTxt2 = (TextView) this.findViewById(R.id.guide_checkin_ar_txt2);

        guideLayout3 = (ConstraintLayout) this.findViewById(R.id.guide_checkin_ar_layout3);
        guideCheckText = (TextView) this.findViewById(R.id.guide_checkin_ar_check);
        guideImg3 = (ImageView) this.findViewById(R.id.guide_checkin_ar_img3);
        guideTxt3 = (TextView) this.findViewById(R.id.guide_checkin_ar_txt3);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        guideDetailList.setLayoutManager(linearLayoutManager);
        guideDetailList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
                if (!(layoutManager instanceof LinearLayoutManager)) {
                    return;
                }

                if (parent.getChildAdapterPosition(view) <= 0) {
                    return;
                }

                outRect.left = DimenUtils.dpToPx(22.0F);
            }
        });

        // A count of 7 is clamped to the last gift index here, as in bindInfo.
        CheckInItem checkInItem = this.checkInInfo.giftList.get(this.checkInInfo.count == 7
                ? this.checkInInfo.giftList.size() - 1 : this.checkInInfo.count);
        CheckInAdapterForAR checkInAdapter = new CheckInAdapterForAR(this.context, checkInItem.rewards);
        checkInAdapter.showCount = false;
        guideDetailList.setAdapter(checkInAdapter);

        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(context);
        linearLayoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
        guideTimelineList.setLayoutManager(linearLayoutManager2);
        final TimelineAdapter timelineAdapter = new TimelineAdapter();
        timelineAdapter.currentDay = checkInInfo.count;
        timelineAdapter.highlightEnabled = false;

        guideTimelineList.setAdapter(timelineAdapter);

        // Step three's layout stays hidden here; it is shown only by the reveal animator's start
        // callback.
        guideShadow.setVisibility(View.VISIBLE);
        guideLayout1.setVisibility(View.VISIBLE);
        guideLayout2.setVisibility(View.VISIBLE);

        // A tap on the shadow skips straight to step three. It is ignored while steps one and two
        // are still animating, cancels the pending delayed reveal so that it cannot fire as well,
        // and builds the animator only if it is still null, so later taps do nothing.
        guideShadow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (animating) {
                    return;
                }

                handler.removeMessages(1);
                // Clearing every message and callback also covers message 1, which the line above
                // already removed.
                handler.removeCallbacksAndMessages(null);
                if (guideLayout1 != null && guideLayout2 != null && guideLayout3 != null) {
                    if (guideImg3 != null && guideTxt3 != null) {
                        if (alphaAnimator == null) {
                            alphaAnimator = ObjectAnimator.ofFloat(guideImg3, View.ALPHA, new float[]{0.0F, 1.0F});
                            alphaAnimator.setDuration(300L);
                            alphaAnimator.addListener(new AnimatorListenerAdapter() {
                                // Once the step-three image has faded in, its text fades in after
                                // a further 500 ms.
                                public final void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(guideTxt3, View.ALPHA, new float[]{0.0F, 1.0F});
                                    objectAnimator.setDuration(300L);
                                    objectAnimator.setStartDelay(500L);
                                    objectAnimator.start();
                                }

                                // Swaps the visible layouts at the start of the fade, so step
                                // three replaces steps one and two before its image becomes
                                // opaque.
                                public final void onAnimationStart(Animator animation) {
                                    super.onAnimationStart(animation);
                                    guideLayout1.setVisibility(View.INVISIBLE);
                                    guideLayout2.setVisibility(View.INVISIBLE);
                                    guideLayout3.setVisibility(View.VISIBLE);
                                }
                            });
                            alphaAnimator.start();
                        }

                    }
                }
            }
        });

        // The guide's check text reuses the positive button's handler, so a check-in from the
        // guide follows the same request path.
        guideCheckText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                positiveButton.performClick();
            }
        });

        playGuideAnimation();
    }

    /**
     * Runs only when the guide is active and all six step views exist. On the timeline, image 1
     * fades in over 500 to 800 ms and text 1 over 1300 to 1600 ms; image 2 fades in over 2100 to
     * 2400 ms and text 2 over 2900 to 3200 ms. After that, animating is cleared and message 1 is
     * queued for 5000 ms later, so step three appears on its own at about 8200 ms.
     */
    private void playGuideAnimation() {
        if (guideActive) {
            if (guideImg1 != null && guideTxt1 != null && guideImg2 != null && guideTxt2 != null && guideImg3 != null && guideTxt3 != null) {

                this.animating = true;

                guideImg1.animate().alpha(1.0F).setDuration(300L).setStartDelay(500L).setListener(new AnimatorListenerAdapter() {

                    public final void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        guideTxt1.animate().alpha(1.0F).setDuration(300L).setStartDelay(500L).start();
                    }
                }).start();

                guideImg2.animate().alpha(1.0F).setDuration(300L).setStartDelay(2100L).setListener(new AnimatorListenerAdapter() {


                    public final void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        guideTxt2.animate().alpha(1.0F).setDuration(300L).setStartDelay(500L).setListener(new AnimatorListenerAdapter() {


                            public final void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                animating = false;
                                // This delayed message is the one that the shadow tap and
                                // onDismiss remove.
                                handler.sendEmptyMessageDelayed(1, 5000L);
                            }
                        }).start();

                    }
                }).start();

            }
        }
    }

    // shows the last guide step once the delay has passed
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        // Ignores the message contents and performs the same step-three reveal as a shadow tap,
        // guarded by the same null check on alphaAnimator. CheckInResultCallback also posts its
        // result runnables to this handler so that they run on the main thread.
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (guideLayout1 != null && guideLayout2 != null && guideLayout3 != null) {
                ImageView image = guideImg3;
                if (image != null) {
                    ObjectAnimator objectAnimator = alphaAnimator;
                    if (objectAnimator == null) {
                        if (guideTxt3 != null) {
                            alphaAnimator = ObjectAnimator.ofFloat(image, View.ALPHA, new float[]{0.0F, 1.0F});
                            alphaAnimator.setDuration(300L);
                            alphaAnimator.addListener(new AnimatorListenerAdapter() {

                                public final void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(guideTxt3, View.ALPHA, new float[]{0.0F, 1.0F});
                                    objectAnimator.setDuration(300L);
                                    objectAnimator.setStartDelay(500L);
                                    objectAnimator.start();
                                }

                                public final void onAnimationStart(Animator animation) {
                                    super.onAnimationStart(animation);
                                    guideLayout1.setVisibility(View.INVISIBLE);
                                    guideLayout2.setVisibility(View.INVISIBLE);
                                    guideLayout3.setVisibility(View.VISIBLE);
                                }
                            });
                            alphaAnimator.start();
                        }
                    }
                }
            }
        }
    };

    /**
     * When the countdown finishes, it drops the timer first and then notifies countDownCallback.
     * Ticks are ignored.
     */
    private void startCountDown(Long seconds) {
        startTimer(seconds, new MyCountDownTimer.CountDownLitener() {

            public final void onFinish() {
                cancelCountDown();
                if (countDownCallback != null) {
                    countDownCallback.onCountDown();
                }

            }

            public final void onTick(long millisUntilFinished) {
            }
        });
    }

    /**
     * Converts seconds to milliseconds and ticks once per second; for example, 45 becomes a 45000
     * ms timer. The listener is attached before start, so the first callback already reaches it.
     */
    private void startTimer(Long seconds, MyCountDownTimer.CountDownLitener listener) {
        cancelCountDown();
        countDownTimer = new MyCountDownTimer(seconds * 1000L, 1000L);
        countDownTimer.listener = listener;
        countDownTimer.start();
    }

    /**
     * Detaches the listener before cancelling, so the old timer cannot call back afterwards. A
     * second call does nothing because the field is already null.
     */
    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.listener = null;
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Resets the guide shadow's background, stops the countdown and all pending handler work, and
     * releases the lock only if no result dialog has taken over.
     */
    public void onDismiss(DialogInterface dialog) {
        if (guideActive) {
            if (guideShadow != null) {
                ImageView instance = guideShadow;
                if (instance != null) {
                    instance.setBackgroundColor(0);
                }
            }
        }

        cancelCountDown();
        handler.removeCallbacksAndMessages(null);
        if (this.resultDialog == null) {
            this.releaseLock();
        }

        // The reveal animator is cancelled and cleared only while it is running; a finished one
        // stays assigned.
        if (this.alphaAnimator != null) {
            ObjectAnimator animator = this.alphaAnimator;
            if (animator != null) {
                if (animator.isRunning()) {
                    this.alphaAnimator.cancel();
                    this.alphaAnimator = null;
                }
            }
        }


        if (dismissListener5 != null) {
            dismissListener5.onDialogDismissed(rewardShown, guideActive);
        }
    }

    /**
     * True only for a BaseActivity that is neither finishing nor destroyed; for any other context
     * the posted result is dropped.
     */
    static boolean isContextUsable(DailyCheckInDialogForAR dialog) {
        Context context = dialog.context;
        return context != null && context instanceof BaseActivity && !((BaseActivity) context).isFinishing()
                && !((BaseActivity) dialog.context).isDestroyed();
    }

    /**
     * Hides the loading overlay shown by the positive button, which lets touches reach the dialog
     * again.
     */
    static void hideLoadingViews(DailyCheckInDialogForAR dialog) {
        View loadingRoot = dialog.loadingRoot;
        if (loadingRoot != null && dialog.progressLayout != null) {
            dialog.progressLayout.setVisibility(View.GONE);
            dialog.loadingRoot.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing for a null result. When videos come back, they replace the content of the list
     * keyed "111", and the player opens at the first video with the result attached. Otherwise a
     * CheckInResultDialog opens, but only if a lock exists and tryLock succeeds for this owner; if
     * not, nothing is shown.
     */
    static void showCheckInResult(DailyCheckInDialogForAR dialog, CheckInResult result) {
        if (result != null) {
            ArrayList<VideoDataInfo> videos = result.videoList;
            if (videos != null && videos.size() != 0) {
                // the reward comes with videos: play them in the check-in video list
                HomePageDataMgr.getInstance().clearHomeAndLiveData("111");
                for (int i = 0; i < videos.size(); i++) {
                    HomePageDataMgr.getInstance().appendVideo(HomePageDataMgr.DataType.HOME_PAGE, "111", videos.get(i));
                }
                VideoListDownloadWrapper wrapper = new VideoListDownloadWrapper();
                VideoDataInfo info = videos.get(0);
                CMVideoPlayerFragment.launch(dialog.context, info, wrapper, result);
            } else {
                ExclusiveDialogBaseManager.ExclusiveDialogLock lock = dialog.dialogLock;
                if (lock != null && lock.tryLock(dialog.lockOwner)) {
                    dialog.resultDialog = new CheckInResultDialog(dialog.context);
                    dialog.resultDialog.showResult(result, Commons.checkString(AccountManager.getInstance().getCurrentAccount().area), null, 2);
                    // The dismiss listener is set before show(), so closing the result dialog
                    // clears resultDialog and releases the lock.
                    dialog.resultDialog.dismissListener = new ResultDialogDismissListener(dialog);
                    dialog.resultDialog.show();
                }
            }
        }
    }

    /**
     * Registered in create() but performs no action.
     */
    public void onShow(DialogInterface dialog) {
    }

    /**
     * Draws seven fixed day cells. Days at or before currentDay get the reached line colour and
     * the received box. The current day also gets the arrow, the large box, a grey right line and
     * coloured text. The last cell drops its right line and shows the big-gift image. For example,
     * with currentDay 6, cell 6 is reached, current and last, so it ends with the big-gift
     * received image.
     */
    final class TimelineAdapter extends RecyclerView.Adapter {

        boolean highlightEnabled = false;
        int currentDay;


        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            TimelineViewHolder ViewHolder = (TimelineViewHolder) viewHolder;
            ViewHolder.arrowImage.setVisibility(View.GONE);

            // The current day's right line is greyed again further down, so the reached colour
            // stays only on the lines between earlier days.
            if (position <= this.currentDay) {
                ViewHolder.leftLine.setBackgroundColor(Color.parseColor("#9D1DFF"));
                ViewHolder.rightLine.setBackgroundColor(Color.parseColor("#9D1DFF"));
                ViewHolder.giftBox.loadImageTag("ic_checkin_ar_gift_receive.webp");
            }

            // The first cell hides its left line, so the timeline starts without a dangling
            // connector.
            if (position == 0) {
                ViewHolder.leftLine.setVisibility(View.GONE);
            } else {
                ViewHolder.leftLine.setVisibility(View.VISIBLE);
            }

            if (position == this.currentDay) {
                ViewHolder.arrowImage.setVisibility(View.VISIBLE);
                ViewHolder.giftBox.loadImageTag("ic_checkin_ar_gift_receive_big.webp");
                ViewHolder.rightLine.setBackgroundColor(Color.parseColor("#ECECEC"));
                ViewHolder.giftDay.setTextColor(Color.parseColor("#9D1DFF"));
            }


            if (position == this.getItemCount() - 1) {
                ViewHolder.rightLine.setVisibility(View.GONE);
                ViewHolder.giftBox.loadImageTag("ic_checkin_ar_big_gift_pending.webp");
            }


            // This check comes after the pending big-gift image, so a current last day overrides
            // it with the received image.
            if (position == this.getItemCount() - 1  && position == this.currentDay) {
                ViewHolder.giftBox.loadImageTag("ic_checkin_ar_big_gift_receive.webp");
            }

            // The guide copy disables highlighting, which hides the arrow even on the current day.
            if (highlightEnabled == false) {
                ViewHolder.arrowImage.setVisibility(View.GONE);
            }

            ViewHolder.giftDay.setText(DailyCheckInDialogForAR.dayLabels[position]);
        }

        public final int getItemCount() {
            return DailyCheckInDialogForAR.dayLabels.length;
        }

        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the item layout's own root parameters are not applied
            // from a parent.
            View itemView = View.inflate(context, R.layout.item_checkin_ar_timeline, null);
            return new TimelineAdapter.TimelineViewHolder(itemView);
        }

        final class TimelineViewHolder extends RecyclerView.ViewHolder {
            private ServerImageView arrowImage = null;
            private View leftLine = null;
            private View rightLine = null;
            private ServerImageView giftBox = null;
            private TextView giftDay = null;


            public TimelineViewHolder(View itemView) {
                super(itemView);
                this.arrowImage = (ServerImageView) itemView.findViewById(R.id.checkin_arrow);
                this.leftLine = itemView.findViewById(R.id.checkin_left_line);
                this.rightLine = itemView.findViewById(R.id.checkin_right_line);
                this.giftBox = (ServerImageView) itemView.findViewById(R.id.checkin_gift_box);
                this.giftDay = (TextView) itemView.findViewById(R.id.checkin_gift_day);
            }
        }
    }

    /**
     * Second half of the lock hand-off: when the result dialog closes, the reference is cleared
     * and the lock is released.
     */
    static final class ResultDialogDismissListener implements DialogInterface.OnDismissListener {

        final DailyCheckInDialogForAR dialog;

        ResultDialogDismissListener(DailyCheckInDialogForAR dialog) {
            this.dialog = dialog;
        }

        public final void onDismiss(DialogInterface dialogInterface) {
            DailyCheckInDialogForAR.clearResultDialog(this.dialog);
            this.dialog.releaseLock();
        }

    }

    /**
     * Receives the check-in response. The work is posted to the dialog's main-looper handler
     * because onResult may arrive on another thread.
     */
    static final class CheckInResultCallback implements AsyncActionCallback {
        final DailyCheckInDialogForAR dialog;

        CheckInResultCallback(DailyCheckInDialogForAR ar) {
            dialog = ar;
        }

        @Override
        public final void onResult(int resultCode, Object message) {
            this.dialog.handler.post(new Runnable() {
                @Override
                public final void run() {
                    if (DailyCheckInDialogForAR.isContextUsable(CheckInResultCallback.this.dialog)) {
                        DailyCheckInDialogForAR.hideLoadingViews(CheckInResultCallback.this.dialog);
                        // Only a result code of 1 with a CheckInResult counts as success. Anything
                        // else shows the failure toast and dismisses the dialog, and onDismiss
                        // then releases the lock because no result dialog exists.
                        if (resultCode != 1 || !(message instanceof CheckInResult)) {
                            ToastUtils.showResId(CheckInResultCallback.this.dialog.context, R.string.check_in_fail, 0);
                            CheckInResultCallback.this.dialog.dismiss();
                            return;
                        }
                        // Closes this dialog and releases the lock before any follow-up, so the
                        // lock is free again when showCheckInResult calls tryLock.
                        CheckInResultCallback.this.dialog.dismiss();
                        CheckInResultCallback.this.dialog.releaseLock();
                        CheckInResult result = (CheckInResult) message;
                        result.checkedIn = true;
                        // Already-claimed results show the limit toast, results without rewards
                        // show the success toast, and only results with rewards go on to the
                        // result dialog or the video player.
                        if (result.claimed) {
                            ToastUtils.showResId(CheckInResultCallback.this.dialog.context, R.string.check_in_limit, 0);
                        } else if (result.rewardList == null || result.rewardList.isEmpty()) {
                            ToastUtils.showResId(CheckInResultCallback.this.dialog.context, R.string.check_in_success, 0);
                        } else {
                            DailyCheckInDialogForAR.markRewardShown(CheckInResultCallback.this.dialog);
                            // Sets the push-next flag when either the dialog's count or the
                            // result's count is 1.
                            if (CheckInResultCallback.this.dialog.checkInInfo.count == 1 || result.count == 1) {
                                CheckInPresenter.setPushNext(true);
                            }
                            DailyCheckInDialogForAR.showCheckInResult(CheckInResultCallback.this.dialog, result);
                            // Reports the day as count plus one; for example, a count of 2 is
                            // reported as 3.
                            CheckInReport.reportTaskDetail(CheckInResultCallback.this.dialog.checkInInfo.count + 1, 4, 2, 0);
                        }
                    }
                }
            });
        }
    }
}
