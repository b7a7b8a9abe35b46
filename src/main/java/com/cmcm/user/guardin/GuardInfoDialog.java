/*
 * Shows a centered dialog where the current user bids gold to become the top guard of a host, with
 * a second "learn more" page reached by a Y-axis flip. onShow requests the host's guard info, and
 * refreshView draws it: the top guard with a live countdown, up to three past guards, and the
 * minimum bid. The minus and add buttons step the bid held in money. The ok button either sends a
 * buy request when the account holds enough gold or tries to open a recharge screen. guardInfo is
 * the shared state: the info reply, the buy reply and the countdown's finish handler each rewrite
 * it on the main thread and then call refreshView.
 */
package com.cmcm.user.guardin;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.run.MainThreadHandler;
import com.cm.common.util.ToastUtils;
import com.cmcm.livesdk.CalvaTraClient;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.guardin.GuardinBuyMessage.Result;
import com.cmcm.user.guardin.GuardinInfoMessage.GuardBean;
import com.cmcm.user.guardin.GuardinInfoMessage.GuardInfoBean;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.util.MyCountDownTimer;
import com.cmcm.util.UserUtils;
import com.cmcm.util.YRotationAnimator;
import com.ixvatra.security.util.MemoryDialog;
import com.torrovex.cmvideo.chat.util.CustomToast;

import java.util.ArrayList;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Acts as its own dismiss, show and click listener. All view references are looked up once in
 * onCreate, so onClick and refreshView assume onCreate has already run.
 */
public class GuardInfoDialog extends MemoryDialog implements DialogInterface.OnDismissListener,DialogInterface.OnShowListener, View.OnClickListener {
    private View rootView;
    /**
     * Flip used to go to the more page; it is built on first use and then reused together with its
     * listener.
     */
    private YRotationAnimator yRotationAnimator;
    /**
     * Flip used to go back to the first page; its listener is a ContentFadeInAnimationListener.
     */
    private YRotationAnimator yRotationAnimator2;
    View firstRoot;
    View headTop;
    View headLayout;
    /**
     * Stays null until the first learn-more click inflates moreStub; later clicks reuse it instead
     * of inflating again.
     */
    View moreView;
    private ViewStub moreStub;

    RoundImageView headImage;
    TextView nameText;
    TextView timeText;
    ImageView timeIcon;
    ImageView sexIcon;

    RoundImageView historyIconThree;
    TextView historyNameThree;
    RoundImageView historyIconTwo;
    TextView historyNameTwo;
    RoundImageView historyIconOne;
    TextView historyNameOne;
    TextView moneyText;

    TextView okButton;
    /**
     * Time of the last recharge attempt from the ok button, used to ignore repeat clicks within
     * 1000 ms.
     */
    private long lastClickTime;
    /**
     * Bid in gold shown in moneyText; refreshView resets it to guardMinPrice, and the minus and
     * add buttons step it from there.
     */
    int money;
    Context context;

    /**
     * Guard state for hostId. It is null until the first info reply, then updated in place by
     * later info replies, a successful buy and the countdown finish.
     */
    GuardInfoBean guardInfo;
    GuardDialogInterface guardListener;
    /**
     * Countdown for the top guard's remaining time; refreshView replaces it on each redraw with a
     * guard, and onDismiss cancels it.
     */
    MyCountDownTimer countDownTimer;

    private String hostId;
    private String videoId;
    private int roomType;

    /**
     * Declares no members; the click handlers below only test guardListener for null.
     */
    public interface GuardDialogInterface {

    }

    protected GuardInfoDialog() {
        super(null);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Stops the countdown that refreshView started, since the dialog no longer shows its time
        // text.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_guard_info);
        rootView = findViewById(R.id.dialog_guardian_root);

        final Window window = getWindow();
        final WindowManager.LayoutParams windowLayoutParams = window.getAttributes();
        // Centers the dialog and sets its enter and exit animation style.
        windowLayoutParams.gravity = Gravity.CENTER;
        window.setWindowAnimations(R.style.anchor_dialog_anim);
        window.setAttributes(windowLayoutParams);

        rootView.findViewById(R.id.guardian_close).setOnClickListener(this);
        rootView.findViewById(R.id.guardian_learnmore).setOnClickListener(this);

        firstRoot = rootView.findViewById(R.id.first_root);
        headTop = rootView.findViewById(R.id.head_top);
        headLayout = rootView.findViewById(R.id.guardian_head_layout);
        headLayout.setOnClickListener(this);
        // The first page starts fully shown; the more page only appears after a flip.
        firstRoot.setVisibility(View.VISIBLE);
        headTop.setVisibility(View.VISIBLE);
        headLayout.setVisibility(View.VISIBLE);

        moreStub = ((ViewStub) rootView.findViewById(R.id.guardian_more));

        headImage = ((RoundImageView) rootView.findViewById(R.id.guardian_head_iv));
        headImage.setOnClickListener(this);
        nameText = ((TextView) rootView.findViewById(R.id.guardian_name));
        timeText = ((TextView) rootView.findViewById(R.id.guardian_time));
        timeIcon = (ImageView) rootView.findViewById(R.id.guardian_timeicon);
        sexIcon = (ImageView) rootView.findViewById(R.id.guardian_sex);
        // Both icons stay hidden until refreshView has a top guard to show.
        timeIcon.setVisibility(View.GONE);
        sexIcon.setVisibility(View.GONE);

        // The three history slots share one item layout, so each icon and name is looked up inside
        // its own slot view. Slot One maps to guardList index 0, Two to 1 and Three to 2.
        View historyThree = rootView.findViewById(R.id.guardian_history_three);
        historyThree.setOnClickListener(this);
        historyIconThree = (RoundImageView) historyThree.findViewById(R.id.history_icon);
        historyNameThree = (TextView) historyThree.findViewById(R.id.history_name);
        View historyTwo = rootView.findViewById(R.id.guardian_history_two);
        historyTwo.setOnClickListener(this);
        historyIconTwo = (RoundImageView) historyTwo.findViewById(R.id.history_icon);
        historyNameTwo = (TextView) historyTwo.findViewById(R.id.history_name);
        View historyOne = rootView.findViewById(R.id.guardian_history_one);
        historyOne.setOnClickListener(this);
        historyIconOne = (RoundImageView) historyOne.findViewById(R.id.history_icon);
        historyNameOne = (TextView) historyOne.findViewById(R.id.history_name);

        // The two prerogative rows reuse one item layout and get their fixed icon and text here.
        View prerogativeTwo = rootView.findViewById(R.id.guardian_prerogative_two);
        ((ImageView)prerogativeTwo.findViewById(R.id.prerogative_icon)).setImageResource(R.drawable.guard_prerogative2);
        ((TextView)prerogativeTwo.findViewById(R.id.prerogative_tv)).setText(R.string.guard_prerogative_2);
        View prerogativeThree = rootView.findViewById(R.id.guardian_prerogative_three);
        ((ImageView)prerogativeThree.findViewById(R.id.prerogative_icon)).setImageResource(R.drawable.guard_prerogative3);
        ((TextView)prerogativeThree.findViewById(R.id.prerogative_tv)).setText(R.string.guard_prerogative_3);

        moneyText = (TextView) rootView.findViewById(R.id.guardian_money);
        ((ImageView)rootView.findViewById(R.id.guardian_minus)).setOnClickListener(this);
        ((ImageView)rootView.findViewById(R.id.guardian_add)).setOnClickListener(this);

        // Enabled at start; refreshView disables it while the current user is the top guard, and a
        // buy request disables it while pending.
        okButton = (TextView) rootView.findViewById(R.id.guardian_ok);
        okButton.setOnClickListener(this);
        okButton.setBackgroundResource(R.drawable.bg_edit_info_save);
        okButton.setEnabled(true);
    }

    /**
     * Dispatches by view id; each branch handles one button on either the first page or the more
     * page.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.guardian_close) {
            dismiss();
        } else if (id == R.id.guardian_learnmore) {
            // The more page is inflated on the first click only.
            if (moreStub != null) {
                if (moreView == null) {
                    moreView = moreStub.inflate();
                    ImageView backIcon = (ImageView) moreView.findViewById(R.id.guardian_back);
                    backIcon.setOnClickListener(this);
                }
                // Kept hidden as the flip starts so it only appears once the first page has faded
                // out.
                moreView.setVisibility(View.GONE);
                if (yRotationAnimator == null) {
                    yRotationAnimator = new YRotationAnimator();
                    yRotationAnimator.setDuration(500);
                    yRotationAnimator.setInterpolator(new LinearInterpolator());
                    yRotationAnimator.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // Runs as the flip begins: the first page fades out over 250 ms, then
                            // the more page fades in over 250 ms, so both fades fit inside the 500
                            // ms flip.
                            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(firstRoot, View.ALPHA, new float[]{1.0F, 0.0F});
                            fadeOut.setDuration(250);
                            fadeOut.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                    float f = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                                    if (headLayout != null) {
                                        headLayout.setAlpha(f);
                                    }
                                    if (headTop != null) {
                                        headTop.setAlpha(f);
                                    }
                                    // The fade-out ends on exactly 0, so this swap happens on its
                                    // last frame: the first page and its head views leave the
                                    // layout and the more page becomes visible in time for the
                                    // fade-in.
                                    if (f == 0.0f && firstRoot != null && moreView != null && headTop != null && headLayout != null) {
                                        firstRoot.setVisibility(View.GONE);
                                        headTop.setVisibility(View.GONE);
                                        headLayout.setVisibility(View.GONE);
                                        moreView.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(moreView, View.ALPHA, new float[]{0.0F, 1.0F});
                            fadeIn.setDuration(250);
                            AnimatorSet set = new AnimatorSet();
                            // playSequentially starts fadeIn only after fadeOut ends.
                            set.playSequentially(new ObjectAnimator[]{fadeOut, fadeIn});
                            set.start();
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                }
                // Rotates the whole dialog root; the content swap is driven by the listener's
                // fades, not by the end of the rotation.
                rootView.startAnimation(yRotationAnimator);
            }

        } else if (id == R.id.guardian_back) {
            // Back button on the more page; its listener reverses the fades and the visibility
            // swap.
            if (yRotationAnimator2 == null) {
                yRotationAnimator2 = new YRotationAnimator();
                yRotationAnimator2.setDuration(500);
                yRotationAnimator2.setInterpolator(new LinearInterpolator());
                yRotationAnimator2.setAnimationListener(new ContentFadeInAnimationListener(this));
            }
            rootView.startAnimation(yRotationAnimator2);
        } else if (id == R.id.guardian_history_three) {
            // Slot Three needs at least three entries; a toast appears only when guardListener is
            // set and the guard at index 2 is both the host and the current user.
            if (guardInfo != null && guardInfo.guardList != null && guardInfo.guardList.size() >= 3) {
                if (guardListener != null) {
                    GuardBean g = guardInfo.guardList.get(2);
                    if (g.uid.equals(hostId) && AccountManager.getInstance().getUserId().equals(g.uid)) {
                        ToastUtils.showResId(context, R.string.you, 0);
                    }
                }
            }
        } else if (id == R.id.guardian_history_two) {
            // Same check as slot Three, for the entry at index 1.
            if (guardInfo != null && guardInfo.guardList != null && guardInfo.guardList.size() >= 2) {
                if (guardListener != null) {
                    GuardBean g = guardInfo.guardList.get(1);
                    if (g.uid.equals(hostId) && AccountManager.getInstance().getUserId().equals(g.uid)) {
                        ToastUtils.showResId(context, R.string.you, 0);
                    }
                }
            }
        } else if (id == R.id.guardian_history_one) {
            // Same check for the entry at index 0, which needs a non-empty list.
            if (guardInfo != null && guardInfo.guardList != null && guardInfo.guardList.size() > 0) {
                if (guardListener != null) {
                    GuardBean g = guardInfo.guardList.get(0);
                    if (g.uid.equals(hostId) && AccountManager.getInstance().getUserId().equals(g.uid)) {
                        ToastUtils.showResId(context, R.string.you, 0);
                    }
                }
            }
        } else if (id == R.id.guardian_head_iv || id == R.id.guardian_head_layout) {
            // The head area stands for the top guard and only reacts while hasGuard is true.
            if (guardInfo != null && guardInfo.topGuard != null && guardInfo.hasGuard) {
                if (guardListener != null) {
                    GuardBean g = guardInfo.topGuard;
                    if (g.uid.equals(hostId) && AccountManager.getInstance().getUserId().equals(g.uid)) {
                        ToastUtils.showResId(context, R.string.you, 0);
                    }
                }
            }
        } else if (id == R.id.guardian_minus) {
            // Steps down by priceInterval, or by 1000 when the interval is zero or negative.
            if (guardInfo != null) {
                if (guardInfo.priceInterval > 0) {
                    money -= guardInfo.priceInterval;
                } else {
                    money -= 1000;
                }
                // Never goes below the minimum: with money 2500, interval 500 and minimum 2000,
                // one click gives 2000, the next gives 1500 and is clamped back to 2000.
                if (guardInfo.guardMinPrice > money) {
                    money = guardInfo.guardMinPrice;
                }
            } else {
                // Without guard info the bid falls back to 1000.
                money = 1000;
            }
            if (moneyText != null) {
                moneyText.setText(UserUtils.formatCount(money));
            }
        } else if (id == R.id.guardian_add) {
            // Steps up by priceInterval or 1000 with no upper bound here; the ok branch compares
            // the bid against the account's gold.
            if (guardInfo != null) {
                if (guardInfo.priceInterval > 0) {
                    money += guardInfo.priceInterval;
                } else {
                    money += 1000;
                }
            } else {
                money = 1000;
            }
            if (moneyText != null) {
                moneyText.setText(UserUtils.formatCount(money));
            }
        } else if (id == R.id.guardian_ok) {
            // Needs a host and loaded guard info; otherwise the click does nothing.
            if (!TextUtils.isEmpty(hostId)&&guardInfo!=null) {
                AccountInfo acc = AccountManager.getInstance().getCurrentAccount();
                // With enough gold the buy request is sent; otherwise control falls through to the
                // recharge path below.
                if (acc.gold >= money) {
                    okButton.setBackgroundResource(R.drawable.bg_edit_info_save);
                    // Disabled with a loading label so the bid cannot be sent twice while the
                    // request is pending; refreshView sets the label and state again when the
                    // reply arrives.
                    okButton.setEnabled(false);
                    okButton.setText(R.string.guard_loading);
                    GuardinBuyMessage message = new GuardinBuyMessage(hostId, money, videoId, new AsyncActionCallback() {
                        public void onResult(final int result, final Object obj) {
                            // The reply is handled on the main thread because it touches views and
                            // guardInfo.
                            MainThreadHandler.post(new Runnable() {
                                public void run() {
                                    if (result != 1) {
                                        CustomToast.showText(context, context.getResources().getString(R.string.guard_buy_fail), 1000);
                                    } else if (obj != null) {
                                        Result invoker = (Result) obj;
                                        // Status 1 means the buy went through: guardInfo takes the
                                        // new minimum price, duration and history from the reply,
                                        // and the current account becomes the top guard.
                                        if (invoker.status == 1) {
                                            guardInfo.guardMinPrice = invoker.info.guardMinPrice;
                                            guardInfo.guardDuration = invoker.info.guardDuration;
                                            // Stamped with the current time so refreshView counts
                                            // down the full new guardDuration.
                                            guardInfo.remainingTime = System.currentTimeMillis();
                                            guardInfo.guardList = invoker.info.guardList;
                                            guardInfo.hasGuard = true;
                                            if (guardInfo.topGuard == null) {
                                                guardInfo.topGuard = new GuardBean();
                                            }
                                            guardInfo.topGuard.name = AccountManager.getInstance().getCurrentAccount().nickname;
                                            guardInfo.topGuard.uid = AccountManager.getInstance().getCurrentAccount().userId;
                                            guardInfo.topGuard.avatar = AccountManager.getInstance().getCurrentAccount().face;
                                            guardInfo.topGuard.sex = AccountManager.getInstance().getCurrentAccount().sex;
                                            // Sets the account's gold to the balance returned in
                                            // the reply.
                                            AccountManager.getInstance().updateGold(invoker.leftCoin);
                                            CustomToast.showText(context, context.getResources().getString(R.string.guard_buy_succ), 1000);
                                            dismiss();
                                        } else {
                                            CustomToast.showText(context, context.getResources().getString(R.string.guard_buy_fail), 1000);
                                        }
                                    } else {
                                        CustomToast.showText(context, context.getResources().getString(R.string.guard_buy_fail), 1000);
                                    }
                                    // Runs after every outcome and restores the ok button's text
                                    // and state from guardInfo; it does nothing if the dialog is
                                    // no longer showing.
                                    refreshView(GuardInfoDialog.this);
                                }
                            });
                        }
                    });
                    HttpManager.getInstance();
                    HttpManager.send(message);
                    // Returning here skips the recharge path.
                    return;
                }
                long curTime = System.currentTimeMillis();
                // Not enough gold: at most one recharge attempt per 1000 ms.
                if (curTime - this.lastClickTime > 1000) {
                    // In room type 2 nothing opens here. Other room types open recharge only when
                    // context is an Activity, and only that case records the click time.
                    if (roomType == 2) {
                        if (guardListener != null) {
                            return;
                        }
                    }else if (context instanceof Activity){
                        CalvaTraClient.getInstance().liveInterface.openRecharge((Activity) context, 6,103);
                        lastClickTime = curTime;
                    }
                }
            }
        }
    }

    /**
     * Loads the host's guard info each time the dialog is shown, as long as hostId is set.
     */
    @Override
    public void onShow(DialogInterface dialog) {
        if (!TextUtils.isEmpty(hostId)) {
            GuardinInfoMessage message = new GuardinInfoMessage(hostId, "", new AsyncActionCallback() {
                public void onResult(final int result, final Object obj) {
                    // Only a success code with a GuardInfoBean is applied; any other reply leaves
                    // the dialog as it was.
                    if (result == 1 && obj != null && (obj instanceof GuardInfoBean)) {
                        MainThreadHandler.post(new Runnable() {
                            public void run() {
                                // The first reply becomes the state object, and later replies copy
                                // their fields into it, so the same guardInfo instance is kept.
                                if (guardInfo == null) {
                                    guardInfo = (GuardInfoBean) obj;
                                } else {
                                    guardInfo.guardMinPrice = ((GuardInfoBean) obj).guardMinPrice;
                                    guardInfo.priceInterval = ((GuardInfoBean) obj).priceInterval;
                                    guardInfo.guardDuration = ((GuardInfoBean) obj).guardDuration;
                                    guardInfo.remainingTime = System.currentTimeMillis();
                                    guardInfo.guardList = ((GuardInfoBean) obj).guardList;
                                    guardInfo.hasGuard = ((GuardInfoBean) obj).hasGuard;
                                    guardInfo.topGuard = ((GuardInfoBean) obj).topGuard;
                                }
                                // Stamps the receive time, which refreshView uses to work out how
                                // much of guardDuration is left.
                                guardInfo.remainingTime = System.currentTimeMillis();
                                refreshView(GuardInfoDialog.this);
                            }
                        });
                    }
                }
            });
            // The send itself is also posted to the main thread, so it runs after onShow returns.
            MainThreadHandler.post(new Runnable() {
                public void run() {
                    HttpManager.getInstance();
                    HttpManager.send(message);
                }
            });
        }
    }

    /**
     * Static and given the dialog explicitly, so callbacks can call it with a direct reference. It
     * redraws everything from guardInfo, but only while the dialog is showing; with no guardInfo
     * it just resets the ok button.
     */
    static void refreshView(final GuardInfoDialog dialog) {
        if (dialog.isShowing()) {
            if (dialog.guardInfo != null) {
                if (dialog.guardInfo.hasGuard) {
                    // A top guard exists, so their avatar and name are shown and the countdown is
                    // restarted.
                    dialog.headImage.displayImage(dialog.guardInfo.topGuard.avatar, R.drawable.default_icon);
                    dialog.nameText.setText(dialog.guardInfo.topGuard.name);

                    // Any earlier countdown is cancelled first so only one timer writes to
                    // timeText.
                    if (dialog.countDownTimer != null) {
                        dialog.countDownTimer.cancel();
                        dialog.countDownTimer = null;
                    }
                    // Count down what is left of the guard duration since the info was received
                    long time = 0;
                    long elapsed;
                    // remainingTime holds when the info was received, and guardDuration is read in
                    // milliseconds. Example: a duration of 3,600,000 and a stamp 10,000 ms ago
                    // gives 3,590,000; if more than the duration has passed, time stays 0. A zero
                    // stamp, or one in the future, falls back to the full duration.
                    if (dialog.guardInfo.remainingTime > 0
                            && (elapsed = System.currentTimeMillis() - dialog.guardInfo.remainingTime) >= 0) {
                        if (dialog.guardInfo.guardDuration > elapsed) {
                            time = dialog.guardInfo.guardDuration - elapsed;
                        }
                    } else {
                        time = dialog.guardInfo.guardDuration;
                    }
                    // Ticks every 1000 ms.
                    dialog.countDownTimer = new MyCountDownTimer(time, 1000);
                    dialog.countDownTimer.listener = new MyCountDownTimer.CountDownLitener() {
                        // When time runs out, the expired top guard is copied to the front of the
                        // history list, the minimum price resets to 1000, and the state falls back
                        // to no guard. The following refreshView then draws the empty head state.
                        public void onFinish() {
                            MainThreadHandler.post(new Runnable() {
                                public void run() {
                                    if (dialog.guardInfo != null) {
                                        dialog.guardInfo.guardDuration = 0;
                                        dialog.guardInfo.guardMinPrice = 1000;
                                        dialog.guardInfo.remainingTime = 0;
                                        if (dialog.guardInfo.hasGuard) {
                                            GuardBean guard = new GuardBean();
                                            guard.uid = dialog.guardInfo.topGuard.uid;
                                            guard.name = dialog.guardInfo.topGuard.name;
                                            guard.avatar = dialog.guardInfo.topGuard.avatar;
                                            guard.sex = dialog.guardInfo.topGuard.sex;
                                            if (dialog.guardInfo.guardList == null) {
                                                dialog.guardInfo.guardList = new ArrayList<>();
                                                dialog.guardInfo.guardList.add(guard);
                                            } else {
                                                dialog.guardInfo.guardList.add(0, guard);
                                            }
                                        }
                                        dialog.guardInfo.hasGuard = false;
                                        dialog.guardInfo.topGuard = null;
                                    }
                                    refreshView(dialog);
                                }
                            });
                        }

                        public void onTick(long millisUntilFinished) {
                            // Writes the formatted remaining time to the time text on each tick.
                            dialog.timeText.setText(MyCountDownTimer.formatCountdownWithLabel(Long.valueOf(millisUntilFinished)));
                        }
                    };
                    dialog.timeIcon.setVisibility(View.VISIBLE);
                    dialog.countDownTimer.start();
                    int sexIconId = AccountInfo.getGenderIcon(dialog.guardInfo.topGuard.sex, 4);
                    // -1 means there is no gender icon for this value, so the icon is hidden.
                    if (sexIconId != -1) {
                        dialog.sexIcon.setVisibility(View.VISIBLE);
                        dialog.sexIcon.setImageResource(sexIconId);
                    } else {
                        dialog.sexIcon.setVisibility(View.GONE);
                    }
                    // The current user cannot outbid themselves, so the button stays disabled
                    // while they are the top guard.
                    if (dialog.guardInfo.topGuard.uid.equals(AccountManager.getInstance().getUserId())) {
                        dialog.okButton.setEnabled(false);
                        dialog.okButton.setBackgroundResource(R.drawable.bg_btn_shop_buy_disable);
                    } else {
                        dialog.okButton.setBackgroundResource(R.drawable.bg_edit_info_save);
                        dialog.okButton.setEnabled(true);
                    }
                } else {
                    // No guard: default head image, title and description texts, no icons, and
                    // buying allowed.
                    dialog.headImage.setImageResource(R.drawable.guardin_head_def);
                    dialog.nameText.setText(R.string.guard_title);
                    dialog.timeText.setText(R.string.guard_content);
                    dialog.timeIcon.setVisibility(View.GONE);
                    dialog.sexIcon.setVisibility(View.GONE);
                    dialog.okButton.setBackgroundResource(R.drawable.bg_edit_info_save);
                    dialog.okButton.setEnabled(true);
                }
                // An empty or missing history shows three placeholders at 0.8 alpha.
                if (dialog.guardInfo.guardList == null || dialog.guardInfo.guardList.isEmpty()) {
                    dialog.historyIconThree.setImageResource(R.drawable.guardin_dialog_head_def);
                    dialog.historyIconThree.setAlpha(0.8F);
                    dialog.historyNameThree.setText(R.string.guard_name);
                    dialog.historyIconTwo.setImageResource(R.drawable.guardin_dialog_head_def);
                    dialog.historyNameTwo.setText(R.string.guard_name);
                    dialog.historyIconTwo.setAlpha(0.8F);
                    dialog.historyIconOne.setImageResource(R.drawable.guardin_dialog_head_def);
                    dialog.historyNameOne.setText(R.string.guard_name);
                    dialog.historyIconOne.setAlpha(0.8F);
                } else {
                    // At most three entries are drawn: index 0 in slot One, 1 in Two and 2 in
                    // Three. Null entries are skipped, and slots past the list's size keep what
                    // they showed before.
                    int size = dialog.guardInfo.guardList.size();
                    if (size > 3) {
                        size = 3;
                    }
                    for (int i = size - 1; i >= 0; i--) {
                        GuardBean guardBean = dialog.guardInfo.guardList.get(i);
                        if (guardBean != null) {
                            switch (i) {
                                case 0:
                                    dialog.historyIconOne.displayImage(guardBean.avatar, R.drawable.default_icon);
                                    dialog.historyNameOne.setText(guardBean.name);
                                    dialog.historyIconOne.setAlpha(1.0F);
                                    break;
                                case 1:
                                    dialog.historyIconTwo.displayImage(guardBean.avatar, R.drawable.default_icon);
                                    dialog.historyNameTwo.setText(guardBean.name);
                                    dialog.historyIconTwo.setAlpha(1.0F);
                                    break;
                                case 2:
                                    dialog.historyIconThree.displayImage(guardBean.avatar, R.drawable.default_icon);
                                    dialog.historyNameThree.setText(guardBean.name);
                                    dialog.historyIconThree.setAlpha(1.0F);
                                    break;
                            }
                        }
                    }
                }
                // The bid resets to the minimum price on every redraw, discarding any minus or add
                // steps made earlier.
                if (dialog.moneyText != null) {
                    dialog.moneyText.setText(UserUtils.formatCount(dialog.guardInfo.guardMinPrice));
                    dialog.money = dialog.guardInfo.guardMinPrice;
                }
                // Replaces the loading label set while a buy request was pending.
                dialog.okButton.setText(R.string.guard_fight);
                return;
            }
            // No guard info yet, so only the button is reset.
            dialog.okButton.setText(R.string.guard_fight);
            dialog.okButton.setBackgroundResource(R.drawable.bg_edit_info_save);
            dialog.okButton.setEnabled(true);
        }
    }

    /**
     * Reverses the learn-more transition when the back flip starts: the more page fades out, the
     * first page is put back, and then it fades in.
     */
    static final class ContentFadeInAnimationListener implements Animation.AnimationListener {
        final GuardInfoDialog dialog;

        ContentFadeInAnimationListener(GuardInfoDialog guardInfoDialog) {
            super();
            this.dialog = guardInfoDialog;
        }

        @Override
        final public void onAnimationStart(Animation animation) {
            // Second step: the first page fades in over 250 ms, with its head views following the
            // same alpha.
            ObjectAnimator fadeInAnimator = ObjectAnimator.ofFloat(this.dialog.firstRoot, View.ALPHA, 0.0F, 1.0F);
            fadeInAnimator.setDuration(250L);
            // The head layout and head top follow the first page's alpha while it fades in
            fadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
                @Override
                public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float alpha = (Float) valueAnimator.getAnimatedValue();
                    if (dialog.headLayout != null) {
                        dialog.headLayout.setAlpha(alpha);
                    }

                    if (dialog.headTop != null) {
                        dialog.headTop.setAlpha(alpha);
                    }
                }
            });
            // First step: the more page fades out over 250 ms.
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this.dialog.moreView, View.ALPHA, 1.0F, 0.0F);
            objectAnimator.setDuration(250L);
            ObjectAnimator objectAnimator2 = objectAnimator;
            objectAnimator2.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // At the end of the fade-out, the first page and head views return to the
                    // layout and the more page is removed, so the fade-in that follows is visible.
                    if (dialog.firstRoot != null && dialog.moreView != null && dialog.headTop != null && dialog.headLayout != null) {
                        dialog.firstRoot.setVisibility(View.VISIBLE);
                        dialog.headTop.setVisibility(View.VISIBLE);
                        dialog.headLayout.setVisibility(View.VISIBLE);
                        dialog.moreView.setVisibility(View.GONE);
                    }

                }
            });
            AnimatorSet animatorSet = new AnimatorSet();
            // The more page fades out before the first page fades in, and both fit within the 500
            // ms flip.
            animatorSet.playSequentially(new Animator[]{objectAnimator, fadeInAnimator});
            animatorSet.start();
        }

        /**
         * Nothing happens when the flip ends, since the fades already drive the visibility
         * changes.
         */
        @Override
        final public void onAnimationEnd(Animation animation) {

        }

        @Override
        final public void onAnimationRepeat(Animation animation) {

        }
    }
}
