/*
 * Shows a full-screen, undimmed dialog with one to three check-in rewards. For a claimed result it
 * may also play a guide animation, at most once per result type. showResult fills the views and
 * records targetLocation and claimed, so it must run before show, because onShow reads those
 * fields. A message is posted either from onShow after 3000 ms (unclaimed) or after the guide's
 * last caption fades in (claimed). That message makes autoDismissHandler hide the content and fly
 * the three guide images along a curve toward targetLocation, and each flight's end dismisses the
 * dialog. onDismiss forwards to dismissListener, cancels animatorSet, and clears and drops the
 * handler so later posts are skipped.
 */
package com.cmcm.user.task;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.common.common.DimenUtils;
import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.livesdk.R;
import com.cmcm.user.checkin.presenter.CheckInPresenter;
import com.cmcm.user.checkin.presenter.info.CheckInResult;
import com.cmcm.user.checkin.presenter.info.RewardItem;
import com.cmcm.view.LowMemImageView;
import com.cmcm.view.RoundRectImageView;
import com.cmcm.view.ServerImageView;
import com.ixvatra.security.util.MemoryDialog;

import java.util.ArrayList;

public class CheckInResultDialog implements DialogInterface.OnDismissListener, DialogInterface.OnShowListener{
    /**
     * Package-private so CheckInResultManager can call isShowing on the underlying Dialog
     * directly.
     */
    Dialog dialog;
    /**
     * Assigned from outside, not through the constructor, and called first in onDismiss; while
     * null, dismissal is not forwarded.
     */
    DialogInterface.OnDismissListener dismissListener;
    // views
    private ImageView closeButton;
    private TextView titleText;
    private TextView subTitleText;
    private LowMemImageView bigImage;
    private Group showOneGroup;
    private TextView bigImageDesc;
    /**
     * Row reward slots in layout order; slot i shows rewardList.get(i) when two or three rewards
     * are given.
     */
    private TextView[] rewardDescs = new TextView[3];
    private LowMemImageView[] rewardImages = new LowMemImageView[3];
    protected Handler mainHandler = new Handler(Looper.getMainLooper());
    private ConstraintLayout rootLayout;
    private ServerImageView topBg;
    private ConstraintLayout contentLayout;
    /**
     * Comes from the caller. Value 1 uses the bundled top background; value 2 uses a server-loaded
     * one and a fixed title. It also selects which guide-shown flag showResult checks.
     */
    private int resultType;
    /**
     * Length in milliseconds of each fly-to-target AnimatorSet.
     */
    private int animDuration = 700;
    /**
     * An x,y pair used as the end point of the fly animation. While it is null or empty, onShow
     * posts nothing, the handler skips its work, and animateToTarget dismisses at once.
     */
    private int[] targetLocation;
    /**
     * Holds the set from the most recent animateToTarget call so onDismiss can cancel it if it is
     * still running.
     */
    private AnimatorSet animatorSet;
    private Context context;
    /**
     * Becomes true only when showResult receives isClaimed true. It stops onShow from posting its
     * timed message, because the claimed path posts its own message after the guide.
     */
    private boolean claimed = false;
    private View guideView;
    private ImageView guideBg;
    /**
     * Guide overlay images. autoDismissHandler reads and animates all three of them, whatever
     * their visibility.
     */
    private RoundRectImageView guideImages[] = new RoundRectImageView[3];
    private ImageView guideArrow1;
    private ImageView guideArrow2;
    private ImageView guideArrow3;
    /**
     * Guide captions, filled by setGuideTexts from each reward's category and faded in after their
     * arrow.
     */
    private TextView guideTexts[] = new TextView[3];

    /**
     * Builds the dialog from dialog_check_in_result and looks up every view once, so all view
     * fields are set before showResult or the handler touches them.
     */
    public CheckInResultDialog(Context context){
        this.context = context;
        dialog = new MemoryDialog(context, R.style.PhoneEmailDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_check_in_result);
        // Not cancelable, so the back key does not cancel it; the key listener below also consumes
        // back.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                // Returning true consumes only the back key; every other key gets default
                // handling.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        dialog.setOnDismissListener(this);
        dialog.setOnShowListener(this);

        // Centres the window with no offset, makes it fill the screen and sets dimming to zero so
        // whatever is behind is not darkened; all of this is skipped when getWindow returns null.
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams wl = window.getAttributes();
            window.setGravity(Gravity.CENTER);
            wl.x = 0;
            wl.y = 0;
            wl.width = WindowManager.LayoutParams.MATCH_PARENT;
            wl.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(wl);
            window.setDimAmount(0);
        }

        titleText = (TextView) dialog.findViewById(R.id.check_in_result_title);
        closeButton = (ImageView) dialog.findViewById(R.id.check_in_result_close);
        subTitleText = (TextView) dialog.findViewById(R.id.check_in_result_sub);
        bigImage = (LowMemImageView) dialog.findViewById(R.id.check_in_big_img);
        bigImageDesc = (TextView) dialog.findViewById(R.id.check_in_big_img_desc);
        rewardImages[0] = (LowMemImageView) dialog.findViewById(R.id.check_in_result_img1);
        rewardDescs[0] = (TextView)dialog.findViewById(R.id.check_in_result_desc1);
        rewardImages[1] = (LowMemImageView) dialog.findViewById(R.id.check_in_result_img2);
        rewardDescs[1] = (TextView)dialog.findViewById(R.id.check_in_result_desc2);
        rewardImages[2] = (LowMemImageView) dialog.findViewById(R.id.check_in_result_img3);
        rewardDescs[2] = (TextView)dialog.findViewById(R.id.check_in_result_desc3);
        showOneGroup = (Group) dialog.findViewById(R.id.check_in_show_one);
        contentLayout = (ConstraintLayout) dialog.findViewById(R.id.content_layout);
        rootLayout = (ConstraintLayout) dialog.findViewById(R.id.result_root);
        topBg = (ServerImageView) dialog.findViewById(R.id.result_top_bg);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null) {
                    // Close does nothing while guideBg reports VISIBLE, so the guide cannot be
                    // skipped with the close button.
                    if (guideBg != null && guideBg.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    dialog.dismiss();
                }
            }
        });
        guideView = dialog.findViewById(R.id.check_in_result_guide);
        guideBg = (ImageView) dialog.findViewById(R.id.check_in_guide_bg);
        guideImages[0] = (RoundRectImageView) dialog.findViewById(R.id.check_in_guide_img1);
        guideImages[1] = (RoundRectImageView) dialog.findViewById(R.id.check_in_guide_img2);
        guideImages[2] = (RoundRectImageView) dialog.findViewById(R.id.check_in_guide_img3);
        guideArrow1 = (ImageView) dialog.findViewById(R.id.check_in_guide_arrow1);
        guideTexts[0] = (TextView) dialog.findViewById(R.id.check_in_guide_txt1);
        guideArrow2 = (ImageView) dialog.findViewById(R.id.check_in_guide_arrow2);
        guideTexts[1] = (TextView) dialog.findViewById(R.id.check_in_guide_txt2);
        guideArrow3 = (ImageView) dialog.findViewById(R.id.check_in_guide_arrow3);
        guideTexts[2] = (TextView) dialog.findViewById(R.id.check_in_guide_txt3);
        guideBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the guide backdrop hides the whole guide overlay but leaves the dialog
                // open.
                guideView.setVisibility(View.GONE);
            }
        });
    }

    public final void show() {
        // Showing is skipped while the dialog is already on screen.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public final void dismiss() {
        // Also reached from animateToTarget's end and cancel listeners, once per flying image.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Returns without touching any view for a null result or an empty reward list. The title is
     * first formatted with checkInResult.count, so a count of 5 fills the placeholder with 5; type
     * 2 then replaces it with a fixed title. A non-null targetPosition replaces the stored target,
     * while null keeps the earlier one.
     */
    public final void showResult(CheckInResult checkInResult, boolean isClaimed, int[] targetPosition, int resultType) {
        if (checkInResult == null || checkInResult.rewardList.isEmpty()) {
            return;
        }
        this.resultType = resultType;
        titleText.setText(ApplicationDelegate.getContext().getString(R.string.check_in_result_title, checkInResult.count));
        if (resultType == 1) {
            topBg.setImageResource(R.drawable.bg_check_in_result_top);
        } else if (resultType == 2) {
            topBg.loadImageTag("ic_royal_checkin_title_bg.webp");
            titleText.setText(ApplicationDelegate.getContext().getString(R.string.check_in_result_ar_title));
        }
        if (targetPosition != null) {
            this.targetLocation = targetPosition;
        }
        // A single reward uses the big-image group and hides all three row slots; an amount of 20
        // shows "X20". A list of more than three matches no branch and leaves the layout as
        // inflated.
        if (checkInResult.rewardList.size() == 1) {
            showOneGroup.setVisibility(View.VISIBLE);
            setRewardVisible(false);
            bigImage.displayImage(checkInResult.rewardList.get(0).image, 0);
            bigImageDesc.setText("X" + checkInResult.rewardList.get(0).amount);
        } else if (checkInResult.rewardList.size() == 2) {
            // Two rewards hide only the third slot; slots 0 and 1 keep their inflated visibility.
            showOneGroup.setVisibility(View.GONE);
            rewardImages[2].setVisibility(View.GONE);
            rewardDescs[2].setVisibility(View.GONE);
            for (int i = 0;i < checkInResult.rewardList.size();i++) {
                rewardImages[i].displayImage(checkInResult.rewardList.get(i).image, 0);
                rewardDescs[i].setText("X" + checkInResult.rewardList.get(i).amount);
            }
        } else if (checkInResult.rewardList.size() == 3) {
            showOneGroup.setVisibility(View.GONE);
            setRewardVisible(true);
            for (int i = 0;i < checkInResult.rewardList.size();i++) {
                rewardImages[i].displayImage(checkInResult.rewardList.get(i).image, 0);
                rewardDescs[i].setText("X" + checkInResult.rewardList.get(i).amount);
            }
        }

        // The presenter flag for this result type is checked and then marked before
        // playGuideAnimation starts, so any later claimed result of the same type skips the guide.
        if (isClaimed) {
            claimed = isClaimed;
            if (resultType == 1 && !CheckInPresenter.getInstance().isNormalGuideShown()) {
                CheckInPresenter.getInstance().markNormalGuideShown();
                playGuideAnimation(checkInResult.rewardList);
            } else if (resultType == 2 && !CheckInPresenter.getInstance().isArGuideShown()) {
                CheckInPresenter.getInstance().markArGuideShown();
                playGuideAnimation(checkInResult.rewardList);
            }
        } else {
            // An unclaimed result only loads the guide images, which autoDismissHandler later
            // measures and flies to the target. Guide slots beyond the reward count are hidden.
            if (checkInResult.rewardList.size() == 2) {
                loadGuideImages(2, checkInResult.rewardList);
                guideImages[2].setVisibility(View.GONE);
            } else if (checkInResult.rewardList.size() == 3) {
                loadGuideImages(3, checkInResult.rewardList);
            } else if (checkInResult.rewardList.size() == 1) {
                loadGuideImages(1, checkInResult.rewardList);
                guideImages[1].setVisibility(View.GONE);
                guideImages[2].setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads up to len guide images, with len clamped to the three slots; len 0 or a null list does
     * nothing. Callers pass the reward count, which keeps rewardList.get(i) in range.
     */
    private void loadGuideImages(int len, ArrayList<RewardItem> rewardList) {
        if (len == 0 || rewardList == null) {
            return;
        }
        if (len > guideImages.length) {
            len = guideImages.length;
        }
        for (int i = 0;i < len;i++) {
            if (guideImages[i] != null) {
                guideImages[i].displayImage(rewardList.get(i).image, 0);
            }
        }
    }
    /**
     * Chooses each caption from the reward's category. "star" gives check_in_guide_3 and "coin"
     * gives check_in_guide_4. "star_gift", "coin_gift" and "barrage" give check_in_guide_5, and
     * any other value gives check_in_guide_1. A null category throws NullPointerException, as a
     * switch on a null String does. The clamping and early return match loadGuideImages.
     */
    private void setGuideTexts(int len, ArrayList<RewardItem> rewardList) {
        if (len == 0 || rewardList == null) {
            return;
        }
        if (len > guideTexts.length) {
            len = guideTexts.length;
        }
        for (int i = 0;i < len;i++) {
            if (guideTexts[i] != null) {
                switch (rewardList.get(i).category) {
                    case "star":
                        guideTexts[i].setText(ApplicationDelegate.getContext().getResources().getString(R.string.check_in_guide_3));
                        break;
                    case "star_gift":
                        guideTexts[i].setText(ApplicationDelegate.getContext().getResources().getString(R.string.check_in_guide_5));
                        break;
                    case "coin_gift":
                        guideTexts[i].setText(ApplicationDelegate.getContext().getResources().getString(R.string.check_in_guide_5));
                        break;
                    case "coin":
                        guideTexts[i].setText(ApplicationDelegate.getContext().getResources().getString(R.string.check_in_guide_4));
                        break;
                    case "barrage":
                        guideTexts[i].setText(ApplicationDelegate.getContext().getResources().getString(R.string.check_in_guide_5));
                        break;
                    default:
                        guideTexts[i].setText(ApplicationDelegate.getContext().getResources().getString(R.string.check_in_guide_1));
                        break;
                }
            }
        }
    }

    /**
     * Makes the guide overlay visible, then fades arrows and captions in for two or three rewards,
     * each fade lasting 300 ms from this call. Arrow 1 runs from 500 to 800 ms and its caption
     * from 1300 to 1600. Arrow 2 runs from 2100 to 2400 and its caption from 2900 to 3200. Arrow 3
     * runs from 3700 to 4000 and its caption from 4500 to 4800. The last caption's end posts
     * AUTO_SHOW_GUIDE_TIME_OUT one second later: about 4200 ms for two rewards, 5800 ms for three.
     * Any other size animates nothing and posts nothing.
     */
    private void playGuideAnimation(ArrayList<RewardItem> rewardList) {
        guideView.setVisibility(View.VISIBLE);
        if (rewardList.size() == 2) {
            loadGuideImages(2, rewardList);
            // With two rewards the third guide image is hidden and the third arrow is never
            // animated.
            guideImages[2].setVisibility(View.GONE);
            setGuideTexts(2, rewardList);
            guideArrow1.animate().alpha(1.0f).setDuration(300).setStartDelay(500).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    guideTexts[0].animate().alpha(1.0f).setDuration(300).setStartDelay(500).start();
                }
            }).start();
            guideArrow2.animate().alpha(1.0f).setDuration(300).setStartDelay(2100).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    guideTexts[1].animate().alpha(1.0f).setDuration(300).setStartDelay(500).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // The handler is null once onDismiss has run, so dismissing mid-guide
                            // leaves nothing to fire.
                            if (autoDismissHandler != null) {
                                autoDismissHandler.sendEmptyMessageDelayed(AUTO_SHOW_GUIDE_TIME_OUT, 1000);
                            }
                        }
                    }).start();
                }
            }).start();
        } else if (rewardList.size() == 3) {
            loadGuideImages(3, rewardList);
            setGuideTexts(3, rewardList);
            guideArrow1.animate().alpha(1.0f).setDuration(300).setStartDelay(500).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    guideTexts[0].animate().alpha(1.0f).setDuration(300).setStartDelay(500).start();
                }
            }).start();
            guideArrow2.animate().alpha(1.0f).setDuration(300).setStartDelay(2100).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    guideTexts[1].animate().alpha(1.0f).setDuration(300).setStartDelay(500).start();
                }
            }).start();
            guideArrow3.animate().alpha(1.0f).setDuration(300).setStartDelay(3700).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    guideTexts[2].animate().alpha(1.0f).setDuration(300).setStartDelay(500).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            if (autoDismissHandler != null) {
                                autoDismissHandler.sendEmptyMessageDelayed(AUTO_SHOW_GUIDE_TIME_OUT, 1000);
                            }
                        }
                    }).start();
                }
            }).start();
        }
    }

    /**
     * Sets all three row slots, image and caption together, to VISIBLE or GONE.
     */
    private void setRewardVisible(boolean isVisible) {
        for (int i = 0; i < 3; i++){
            rewardImages[i].setVisibility(isVisible ? View.VISIBLE : View.GONE);
            rewardDescs[i].setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Only an unclaimed result with a known target schedules the fly animation, 3000 ms after
        // the dialog appears; claimed results schedule it from the guide's end instead.
        if (targetLocation != null && targetLocation.length > 0 && autoDismissHandler != null && !claimed) {
            autoDismissHandler.sendEmptyMessageDelayed(AUTO_DISMISS_TIME_OUT, AUTO_SHOW_TIME_OUT);
        }
    }

    /**
     * Moves target along a curve from from toward a point offset from to, while shrinking it to a
     * tenth of its size over animDuration ms. It then hides the image and dismisses the dialog. A
     * null target or an empty to dismisses immediately. from must hold at least two entries.
     */
    private void animateToTarget(final View target, int[] from, int[] to) {
        if (target == null || to == null || to.length == 0) {
            dismiss();
            return;
        }

        PointF pointF0 = new PointF();
        PointF pointF1 = new PointF();
        PointF pointF2 = new PointF();

        pointF0.x = from[0];
        pointF0.y = from[1];

        // The end point sits DimenUtils.dp2px(90) to the left of and DimenUtils.dp2px(30) above
        // the target point.
        pointF1.x = to[0] - DimenUtils.dp2px(90);
        pointF1.y = to[1] - DimenUtils.dp2px(30);

        // Control point passed to BezierTypeEvaluator: 300 right of and 500 above the start, so a
        // start of (100, 800) gives (400, 300).
        pointF2.x = pointF0.x + 300;
        pointF2.y = pointF0.y - 500;
        ObjectAnimator scalexy = ObjectAnimator.ofFloat(target, View.SCALE_X, 1f, 0.1f);
        ObjectAnimator scaleyx = ObjectAnimator.ofFloat(target, View.SCALE_Y, 1f, 0.1f);
        ValueAnimator valueAnimator = ValueAnimator.ofObject(new BezierTypeEvaluator(pointF2), pointF0, pointF1);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame places the view at the evaluated point through setX and setY.
                PointF point = (PointF) animation.getAnimatedValue();
                if (target != null) {
                    target.setX(point.x);
                    target.setY(point.y);
                }
            }
        });

        // Each call replaces animatorSet, and onDismiss cancels whichever set it holds at that
        // moment.
        animatorSet = new AnimatorSet();
        //设置运动时间
        animatorSet.setDuration(animDuration);
        //缩放与曲线位移同时播放
        animatorSet.playTogether(scalexy, scaleyx, valueAnimator);
        animatorSet.start();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                if (target != null) {
                    target.setVisibility(View.GONE);
                    dismiss();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (target != null) {
                    target.setVisibility(View.GONE);
                    dismiss();
                }
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The external listener runs before animations are stopped and the handler is cleared.
        if (this.dismissListener != null) {
            this.dismissListener.onDismiss(dialog);
        }
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
            animatorSet = null;
        }
        // Removing all messages and nulling the handler makes every later null check on
        // autoDismissHandler skip posting, so no fly step starts after dismissal.
        if (autoDismissHandler != null) {
            autoDismissHandler.removeCallbacksAndMessages(null);
            autoDismissHandler = null;
        }
    }

    /**
     * Message codes handled in autoDismissHandler's switch; AUTO_SHOW_TIME_OUT is instead a delay
     * in milliseconds.
     */
    private static final int AUTO_DISMISS_TIME_OUT = 18;
    private static final int AUTO_SHOW_GUIDE_TIME_OUT = 17;
    private static final int AUTO_SHOW_TIME_OUT = 3000;
    /**
     * Uses the no-argument Handler constructor, so it binds to the looper of the thread that
     * constructs the dialog. Both message codes run the same steps. Each hides the content and the
     * guide overlay, reads every guide image's window position, and flies all three images to
     * targetLocation.
     */
    private Handler autoDismissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case AUTO_DISMISS_TIME_OUT:
                    if(contentLayout != null && guideView != null && targetLocation != null && targetLocation.length != 0 && guideImages != null) {
                        contentLayout.setVisibility(View.INVISIBLE);
                        guideView.setVisibility(View.GONE);
                        int[] loc0 = new int[2];
                        int[] loc1 = new int[2];
                        int[] loc2 = new int[2];
                        // If any guide image is missing, the step stops before any flight begins.
                        for (ImageView i: guideImages) {
                            if (i == null) {
                                return;
                            }
                        }
                        guideImages[0].getLocationInWindow(loc0);
                        animateToTarget(guideImages[0], loc0, targetLocation);
                        guideImages[1].getLocationInWindow(loc1);
                        animateToTarget(guideImages[1], loc1, targetLocation);
                        guideImages[2].getLocationInWindow(loc2);
                        animateToTarget(guideImages[2], loc2, targetLocation);
                    }
                    break;
                case AUTO_SHOW_GUIDE_TIME_OUT:
                    if(contentLayout != null && guideView != null && targetLocation != null && targetLocation.length != 0 && guideImages != null) {
                        contentLayout.setVisibility(View.INVISIBLE);
                        guideView.setVisibility(View.GONE);
                        int[] loc0 = new int[2];
                        int[] loc1 = new int[2];
                        int[] loc2 = new int[2];
                        for (ImageView i: guideImages) {
                            if (i == null) {
                                return;
                            }
                        }
                        guideImages[0].getLocationInWindow(loc0);
                        animateToTarget(guideImages[0], loc0, targetLocation);
                        guideImages[1].getLocationInWindow(loc1);
                        animateToTarget(guideImages[1], loc1, targetLocation);
                        guideImages[2].getLocationInWindow(loc2);
                        animateToTarget(guideImages[2], loc2, targetLocation);
                    }
                    break;
            }

        }
    };
}
