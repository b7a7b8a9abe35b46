/*
 * Shows a full-screen, non-cancelable daily check-in dialog: a four-column grid of reward items, a
 * title and description, and a countdown. updateInfo fills these from a CheckInInfo once onCreate
 * has found the views. The positive button shows a loading overlay and asks the check-in presenter
 * to check in. Its callback is posted to the main thread; on success the dialog dismisses and
 * shows a toast, launches a video player with the returned videos, or opens a result dialog under
 * the exclusive dialog lock. For users who are new and have never checked in, a guide overlay
 * appears; its hints fade in from onShow and its light spins until dismissal, when
 * dismissListener4 learns whether a reward was received and whether the guide was shown.
 */
package com.cmcm.user.task;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.constraint.Group;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.ToastUtils;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.VideoListDownloadWrapper;
import com.cmcm.user.checkin.CheckInReport;
import com.cmcm.user.checkin.presenter.CheckInPresenter;
import com.cmcm.user.checkin.presenter.info.CheckInInfo;
import com.cmcm.user.checkin.presenter.info.CheckInItem;
import com.cmcm.user.checkin.presenter.info.CheckInResult;
import com.cmcm.user.task.adapter.CheckInListAdapter;
import com.cmcm.util.MyCountDownTimer;
import com.cmcm.view.LowMemImageView;
import com.cmcm.view.ServerImageView;
import com.ixvatra.security.util.MemoryDialog;
import com.torrovex.cmvideo.chat.util.ExclusiveDialogBaseManager;

import java.util.ArrayList;

public class DailyCheckInDialog extends MemoryDialog implements DialogInterface.OnDismissListener , DialogInterface.OnShowListener {
    /**
     * Fade length in milliseconds for each guide image and text in onShow.
     */
    private static final long animDuration = 300;
    /**
     * Delay in milliseconds before each guide fade starts; onShow also uses it to stagger the
     * second image.
     */
    private static final long animStartDelay = 500;
    /**
     * Set to the context in create and passed to every tryLock and unlock call, so the lock sees
     * one owner for this dialog and its result dialog.
     */
    Object lockOwner;
    ExclusiveDialogBaseManager.ExclusiveDialogLock dialogLock;
    Context context;
    private ImageView closeButton;
    private TextView descView;
    private TextView timerView;
    private TextView titleView;
    private RecyclerView listView;
    private TextView positiveButton;
    private Group loadingGroup;
    private MyCountDownTimer countDownTimer;
    private CheckInListAdapter listAdapter;
    private DailyCheckInCountDownCallBack countDownCallBack;
    /**
     * Half the gap between grid cells, in pixels; the item decoration applies it on both sides of
     * each cell.
     */
    int itemMargin = DimenUtils.dpToPx(4.5f);
    private CheckInResultDialog resultDialog;
    /**
     * Set only by updateInfo when the new-user guide is applied; onShow, onDismiss and
     * dismissListener4 read it.
     */
    private boolean newUserGuideShown = false;

    //ui - new user guide
    private Group shadowGroup;
    private ImageView guideImg1;
    private ImageView guideImg2;
    private TextView guideText1;
    private TextView guideText2;
    private TextView guideOkButton;
    private ImageView guideBackground;
    private TextView guideListTitle;
    private LowMemImageView guideListImg;
    private TextView guideListDesc;
    private ImageView guideListShadow;
    private ServerImageView guideLightImg;
    private ObjectAnimator lightAnimator;
    /**
     * Bound to the main looper so the presenter callback can touch views and dialogs on the UI
     * thread.
     */
    protected Handler mainHandler;

    CheckInInfo checkInInfo;
    /**
     * Becomes true only when a check-in result is unclaimed and carries a non-empty reward list.
     */
    boolean rewardReceived = false;

    /**
     * Private so that instances are built through create, which sets the callbacks, info, lock and
     * listeners.
     */
    private DailyCheckInDialog(Context context) {
        super(context, R.style.PhoneEmailDialog);
        mainHandler = new Handler(Looper.getMainLooper());
        this.context = context;
    }

    /**
     * Both cancel paths are turned off, so the dialog closes only through the close button, the
     * check-in flow or a direct dismiss. The dialog registers itself as its own show and dismiss
     * listener. The info is stored here but only applied in onCreate, because updateInfo returns
     * early until the views exist.
     */
    public static DailyCheckInDialog create(Context context, ExclusiveDialogBaseManager.ExclusiveDialogLock lock, DailyCheckInCountDownCallBack callBack, CheckInInfo checkInInfo){
        final DailyCheckInDialog dailyCheckInDialog = new DailyCheckInDialog(context);
        dailyCheckInDialog.setCanceledOnTouchOutside(false);
        dailyCheckInDialog.setCancelable(false);
        dailyCheckInDialog.countDownCallBack = callBack;
        dailyCheckInDialog.checkInInfo = checkInInfo;
        dailyCheckInDialog.dialogLock = lock;
        dailyCheckInDialog.lockOwner = context;

        dailyCheckInDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dailyCheckInDialog.setOnDismissListener(dailyCheckInDialog);
        dailyCheckInDialog.setOnShowListener(dailyCheckInDialog);

        return dailyCheckInDialog;
    }

    /**
     * The window fills the screen with the check-in animation. Views are bound before updateInfo
     * runs, and updateInfo runs after the adapter exists but before it is attached, so the first
     * item list is in place when the grid is first laid out.
     */
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.dialog_check_in);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lParams = window.getAttributes();
            final int mDialogWindowAnim = R.style.check_in_dialog_anim;
            window.setGravity(Gravity.CENTER);
            lParams.x = 0;
            lParams.y = 0;
            lParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            lParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setWindowAnimations(mDialogWindowAnim);
            window.setAttributes(lParams);
        }
        closeButton = findViewById(R.id.check_in_close);
        descView = findViewById(R.id.check_in_desc);
        timerView = findViewById(R.id.check_in_timer);
        titleView = findViewById(R.id.check_in_title);
        listView = findViewById(R.id.check_in_list);
        positiveButton = findViewById(R.id.check_in_positive);
        loadingGroup = findViewById(R.id.loading_group);
        //dialog最底层拦截触摸事件
        findViewById(R.id.layout_progress).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DailyCheckInDialog.this.dismiss();
                // Reports the day that would have been checked in: a count of 2 reports 3.
                CheckInReport.reportTaskDetail(checkInInfo.count + 1, 4, 3, 0);
            }
        });
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Window animations are set to 0 here, so the later dismiss on the result path
                // does not play the dialog's exit animation.
                Window w = getWindow(); //进入加载界面
                if(w != null) {
                    WindowManager.LayoutParams lp = w.getAttributes();
                    w.setGravity(Gravity.CENTER);
                    lp.x = 0;
                    lp.y = 0;
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                    w.setWindowAnimations(0);//取消window的动画
                    w.setAttributes(lp);
                }
                if (loadingGroup != null) {
                    loadingGroup.setVisibility(View.VISIBLE);
                }
                CheckInPresenter.getInstance().requestCheckIn(new AsyncActionCallback() {

                    @Override
                    public void onResult(final int result, final Object object) {
                        // Whatever thread the presenter calls back on, the result handling below
                        // runs on the main looper.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // If the context is not a live BaseActivity the result is dropped,
                                // and the loading overlay stays visible.
                                if (context == null || !(context instanceof BaseActivity) ||
                                        ((BaseActivity) context).isFinishing() || ((BaseActivity) context).isDestroyed()) {
                                    return;
                                }
                                if (loadingGroup != null) {
                                    loadingGroup.setVisibility(View.GONE);
                                }
                                // Only result 1 with a CheckInResult object counts as success; any
                                // other outcome shows the failure toast and closes the dialog.
                                if (result == 1 && object instanceof CheckInResult) {
                                    DailyCheckInDialog.this.dismiss();
                                    // Released right away so the video player or the result dialog
                                    // below can take the lock again with tryLock.
                                    releaseLock();
                                    // 根据结果弹窗
                                    CheckInResult checkInResult = (CheckInResult) object;
                                    // A claimed result only shows the check_in_limit toast; the
                                    // reward flag, video launch and report are skipped.
                                    if (checkInResult.claimed) {
                                        ToastUtils.showResId(context, R.string.check_in_limit, Toast.LENGTH_SHORT);
                                    } else if (checkInResult.rewardList != null && !checkInResult.rewardList.isEmpty()) {
                                        rewardReceived = true;
                                        //用户第一次签到
                                        if(checkInInfo.count == 1 || checkInResult.count == 1) {
                                            CheckInPresenter.setCheckedIn(true);
                                        }
                                        // Returned videos replace the home-page data in list
                                        // order, and the player starts at the first one. The
                                        // result dialog is not shown in this branch.
                                        if(checkInResult != null && checkInResult.videoList != null && checkInResult.videoList.size() != 0){
                                            HomePageDataMgr.getInstance().clearHomeAndLiveData("111");
                                            for(int i = 0 ; i < checkInResult.videoList.size();i++){
                                                HomePageDataMgr.getInstance().appendVideo(HomePageDataMgr.DataType.HOME_PAGE, "111", checkInResult.videoList.get(i));
                                            }
                                            VideoListDownloadWrapper videoListDownloadWrapper =
                                                    new VideoListDownloadWrapper();
                                            VideoDataInfo current = checkInResult.videoList.get(0);

                                            CMVideoPlayerFragment.launch(context, current,
                                                    videoListDownloadWrapper,checkInResult);
                                        }else {
                                            //显示签到结果的弹框
                                            if(dialogLock == null ? false : dialogLock.tryLock(lockOwner)) { //不被ExclusiveDialogManager拒绝
                                                resultDialog = new CheckInResultDialog(context);
                                                resultDialog.showResult(checkInResult, ApplicationDelegate.getHost().isNewUser(), null, 1);
                                                // resultDialog stays non-null while it is showing,
                                                // which stops this dialog's onDismiss from releasing
                                                // the lock; its own dismissal releases it instead.
                                                resultDialog.dismissListener = new DialogInterface.OnDismissListener() {
                                                    @Override
                                                    public void onDismiss(DialogInterface dialog) {
                                                        resultDialog = null;
                                                        releaseLock();
                                                    }
                                                };
                                                resultDialog.show();
                                            }
                                        }
                                        CheckInReport.reportTaskDetail(checkInInfo.count + 1, 4, 2, 0);
                                    } else {
                                        ToastUtils.showResId(context, R.string.check_in_success, Toast.LENGTH_SHORT);
                                    }
                                } else {
                                    ToastUtils.showResId(context, R.string.check_in_fail, Toast.LENGTH_SHORT);
                                    DailyCheckInDialog.this.dismiss();
                                }
                            }
                        });
                    }
                });
            }
        });
        // Four columns, so adapter positions 0 to 3 form the first row.
        listView.setLayoutManager(new GridLayoutManager(context, 4));
        listView.setItemAnimator(null);
        // Each cell gets itemMargin on its left and right, so neighbours are 2 × itemMargin apart.
        // Position 4 and later, every row after the first, also get 2 × itemMargin on top, so rows
        // are spaced like columns: about 9dp at 4.5dp.
        listView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                if (!(parent.getLayoutManager() instanceof GridLayoutManager)) {
                    return;
                }
                int position = parent.getChildAdapterPosition(view);
                if(position > 3) {
                    outRect.top = itemMargin + itemMargin;
                }
                outRect.left = itemMargin;
                outRect.right = itemMargin;
            }
        });
        listAdapter = new CheckInListAdapter(context);
        updateInfo(checkInInfo);
        listView.setAdapter(listAdapter);

    }

    /**
     * Shows the guide overlay and styles its sample item as an enabled day 1. Background taps are
     * swallowed, and the guide's OK button performs a click on the positive button, so it runs the
     * same check-in request. Any earlier light animator is cancelled first, so repeated updateInfo
     * calls never stack rotations. The light then turns 0 to 359 degrees every 16 seconds,
     * linearly and without end, until onDismiss cancels it.
     */
    private void applyLtrLayout() {
        shadowGroup = DailyCheckInDialog.this.findViewById(R.id.check_in_shadow_group);
        shadowGroup.setVisibility(View.VISIBLE);
        guideImg1 = DailyCheckInDialog.this.findViewById(R.id.check_in_guide_img1);
        guideImg2 = DailyCheckInDialog.this.findViewById(R.id.check_in_guide_img2);
        guideText1 = DailyCheckInDialog.this.findViewById(R.id.check_in_guide_txt1);
        guideText2 = DailyCheckInDialog.this.findViewById(R.id.check_in_guide_txt2);
        guideOkButton = DailyCheckInDialog.this.findViewById(R.id.check_in_guide_ok);
        guideBackground = DailyCheckInDialog.this.findViewById(R.id.check_in_guide_bg);

        View layout = DailyCheckInDialog.this.findViewById(R.id.check_in_guide_layout);
        guideListTitle = layout.findViewById(R.id.check_in_list_title);
        guideListImg = layout.findViewById(R.id.check_in_list_img);
        guideListDesc = layout.findViewById(R.id.check_in_list_desc);
        guideListShadow = layout.findViewById(R.id.check_in_list_shadow);
        guideLightImg = layout.findViewById(R.id.check_in_light);

        guideLightImg.setVisibility(View.VISIBLE);
        guideListTitle.setBackgroundResource(R.drawable.bg_check_in_title);
        guideListTitle.setText(R.string.check_in_day_1);
        guideListTitle.setEnabled(true);
        guideListDesc.setEnabled(true);

        //intercept
        guideBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //do nothing
            }
        });
        guideOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(positiveButton != null){
                    positiveButton.performClick();
                }
            }
        });

        //animation
        if(lightAnimator != null) {
            lightAnimator.cancel();
            lightAnimator = null;
        }
        lightAnimator = ObjectAnimator.ofFloat(guideLightImg, "rotation", 0.0F, 359.0F);
        lightAnimator.setRepeatCount(ValueAnimator.INFINITE);
        lightAnimator.setDuration(16000);
        lightAnimator.setInterpolator(new LinearInterpolator());
        lightAnimator.start();
    }

    /**
     * Returns without storing the info when it is null, has no gifts, or onCreate has not yet
     * bound descView. A discontinued streak gets the missed text. Otherwise a count of 0 to 6
     * picks the string resource named by count + 1: count 2 gives check_in_dialog_desc_3. A count
     * outside that range leaves the text unchanged. A non-empty subtitle or title from the info
     * overrides the text afterwards.
     */
    public void updateInfo(CheckInInfo info){
        if(info == null || info.giftList == null || info.giftList.isEmpty()) {
            return;
        }
        if(descView == null) { //not created yet
            return;
        }
        this.checkInInfo = info;
        //设置文案
        if(checkInInfo.isDiscontinued()) {
            descView.setText(R.string.check_in_dialog_desc_miss);
        } else if(checkInInfo.count >= 0 && checkInInfo.count < 7) {
            final String resStr = "check_in_dialog_desc_" + (checkInInfo.count + 1);
            int resId = ApplicationDelegate.getContext().getResources().getIdentifier(
                    resStr, "string", ApplicationDelegate.getContext().getPackageName());
            descView.setText(resId);
        }
        if(!TextUtils.isEmpty(info.subtitle)) {
            descView.setText(info.subtitle);
        }
        if(!TextUtils.isEmpty(info.title)) {
            titleView.setText(info.title);
        }
        //设置第几次
        if(listAdapter != null) {
            listAdapter.updateItems(info.giftList, info.count);
        }
        //倒计时
        if (info.remainTime > 0) {
            startCountDown(Long.valueOf(info.remainTime));
        }
        //是否需要显示新用户引导
        if(ApplicationDelegate.getHost().isNewUser()) { //为新用户
            CheckInPresenter.getInstance();
            if(!CheckInPresenter.hasCheckedIn()) { //且从未签到过,则调整为需要用户引导的样式
                //背景不变暗
                Window w = getWindow();
                if(w != null) {
                    w.setDimAmount(0.0F);
                }
                newUserGuideShown = true;
                applyLtrLayout();
                //填充第一个奖励
                if(guideListImg != null && guideListDesc != null ) {
                    final ArrayList<CheckInItem> giftList = info.giftList;
                    if (giftList != null && !giftList.isEmpty()) {
                        // The guide's sample item shows the first gift's image and message.
                        guideListImg.displayImage(giftList.get(0).image, 0);
                        guideListDesc.setText(giftList.get(0).message);
                    }
                }
                guideOkButton.setText(R.string.check_in_newuser_check);
            }
        }
    }

    /**
     * Each tick shows the formatted remaining time. On finish the timer is dropped, zero is shown,
     * and countDownCallBack is told so its owner can react to the check-in window ending.
     */
    private void startCountDown(Long time) {
        startTimer(time, new MyCountDownTimer.CountDownLitener() {
            @Override
            public void onTick(long seconds) {
                if (timerView != null) {
                    String content = ApplicationDelegate.getContext().getString(R.string.check_in_countdown,
                            MyCountDownTimer.formatMillis(seconds));
                    timerView.setText(content);
                }
            }

            @Override
            public void onFinish() {
                stopCountDown();
                if (timerView != null) {
                    String content = ApplicationDelegate.getContext().getString(R.string.check_in_countdown,
                            MyCountDownTimer.formatMillis(0));
                    timerView.setText(content);
                }
                if(countDownCallBack != null) {
                    countDownCallBack.onCountDown();
                }
            }
        });
    }

    /**
     * Stops any earlier timer first, so at most one is running. The time in seconds becomes
     * milliseconds with a one-second tick: 90 becomes 90000 ms.
     */
    private void startTimer(Long time,MyCountDownTimer.CountDownLitener listener) {
        stopCountDown();
        countDownTimer = new MyCountDownTimer(time * 1000, 1000);
        countDownTimer.listener = listener;
        countDownTimer.start();
    }

    private void stopCountDown(){
        if(countDownTimer != null){
            // The listener is cleared before cancelling so the old timer can no longer update the
            // view or fire countDownCallBack.
            countDownTimer.listener = null;
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if(newUserGuideShown) {
            if(guideBackground != null) {
                guideBackground.setBackgroundColor(Color.TRANSPARENT);
            }
        }
        stopCountDown();
        if(resultDialog == null) { //若结果弹窗未显示
            releaseLock();
        }
        if(dismissListener4 != null){
            dismissListener4.onDialogDismissed(rewardReceived, newUserGuideShown);
        }
        //clear animator
        if(lightAnimator != null) {
            lightAnimator.cancel();
            lightAnimator = null;
        }
        if(listAdapter != null) {
            if(listAdapter.rotateAnimator != null) {
                listAdapter.rotateAnimator.cancel();
            }
        }
    }

    void releaseLock(){
        if(dialogLock != null){
            dialogLock.unlock(lockOwner);
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        if(newUserGuideShown) { //若显示了新用户引导，则执行动画
            if(guideImg1 != null && guideText1 != null && guideImg2 != null && guideText2 != null) {
                guideImg1.animate().alpha(1).setDuration(animDuration).setStartDelay(animStartDelay).
                        setListener(new AnimatorListenerAdapter() {
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                guideText1.animate().alpha(1).setDuration(animDuration).setStartDelay(animStartDelay).start();
                            }
                        }).start();
                guideImg2.animate().alpha(1).setDuration(animDuration).setStartDelay(animStartDelay * 3 + animDuration * 2).
                        setListener(new AnimatorListenerAdapter() {
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                guideText2.animate().alpha(1).setDuration(animDuration).setStartDelay(animStartDelay).start();
                            }
                        }).start();
            }
        }
    }
    /**
     * onDismiss fills isNewUser with newUserGuideShown, so it is true only when the guide overlay
     * was applied, not merely when the host reports a new user.
     */
    public interface OnDismissListener {
        /**
         * @param result 是否领取奖励
         * @param isNewUser 新用户（第一次参与签到）
         */
        void onDialogDismissed(boolean result, boolean isNewUser);
    }
    /**
     * Optional; when null, dismissal notifies no one.
     */
    public OnDismissListener dismissListener4;
}
