/*
 * Runs the gift strip of a short-video page. It creates a ShortGiftWorkManager with itself as the
 * callback, then fills the two gift slots and three top-rank avatars from the results and turns
 * taps into send requests or a confirm dialog. Sent type "3" gifts wait in sendQueue and type "6"
 * gifts in comboQueue. One banner, comboView, slides in for a gift; end listeners then either
 * replay the counter pop for the next queued gift or schedule the hide, and ComboViewHideTask
 * picks the next banner after it leaves. Views are public fields not assigned here, so they have
 * to be set before callbacks or clicks arrive.
 */
package com.cmcm.shortvideo.gift;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cm.common.util.BackgroundThread;
import com.cm.common.util.ToastUtils;
import com.cm.util.PostALGDataUtil;
import com.cm.util.PostALGDataUtilGiftSendTask;
import com.cm.util.PostALGDataUtilStarGiftSendTask;
import com.cmcm.cmlive.activity.RechargActivity;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.config.ConfigManager;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.util.UserUtils;
import com.cmcm.view.FrescoImageWarpper;
import com.cmcm.view.LowMemImageView;
import com.ixvatra.security.util.MyAlertDialog;
import com.ralviria.recordlib.service.util.ClickBlocker;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class ShortGiftViewManager implements View.OnClickListener,
        ShortGiftWorkManager.ShortGiftWorkCallBack {

    /**
     * Shared handler: showComboGift posts its banner work to it, and the delayed hide tasks for
     * the banner and the rank toast run through it.
     */
    Handler handler;

    /**
     * gift count layout
     */
    public View countLayout;
    public TextView countText;
    private ShortGiftViewCallBack callBack;

    /**
     * Three top-rank slots; onTopListLoaded fills slot i from entry i of the loaded list, and the
     * three top click ids map to ranks 0, 1 and 2.
     */
    public RoundImageView[] topAvatars = new RoundImageView[3];
    public TextView[] topScores = new TextView[3];
    public View[] topRankViews = new View[3];
    public FrameLayout[] topItemFrames = new FrameLayout[3];

    /**
     * Two gift slots: index 0 shows the type "3" gift used by the gold button, index 1 the type
     * "6" gift used by the start button.
     */
    public LowMemImageView[] giftIcons = new LowMemImageView[2];
    public TextView[] giftNames = new TextView[2];
    public View[] giftItems = new View[2];

    private ObjectAnimator scaleXAnimator;
    private ObjectAnimator scaleYAnimator;
    private AnimatorSet[] comboAnimators = new AnimatorSet[2];

    public View panelView;
    /**
     * Hidden by onGiftListLoaded when the gift type for that slot is missing from the loaded list.
     */
    public View[] placeholders = new View[2];
    /**
     * rank toast anim
     */
    public TextView rankToast;
    public View rootView;

    /**
     * Created in the constructor with this object as its callback, so load, send and rank results
     * come back through the on... methods; its topUsers list is read by showTopUser.
     */
    public ShortGiftWorkManager workManager = null;
    private String roomId;
    private List<ShortGiftBean> giftList = new ArrayList<>();

    private String targetUserId = null;
    /**
     * Set by onTopListLoaded on any result other than 2, even when the list is null; showTopUser
     * ignores taps until it is true.
     */
    private boolean topListLoaded = false;

    /**
     * number of users in the top list
     */
    public int topCount = 0;

    private int starCount = 0;

    /**
     * combo count text
     */
    public TextView comboText;
    public View comboView;
    /**
     * Banner slide distance: 130 dp converted to pixels once in the static block. The banner
     * starts this far to the right and is parked there after each hide.
     */
    public static final int giftWidth;
    /**
     * animator group
     */
    private AnimatorSet comboSet = new AnimatorSet();
    /**
     * algorithm
     */
    public String algSource;
    /**
     * Receives send data through background tasks; postAllData flushes it, either from
     * reportGiftShown or once the shared actionQueue holds 15 or more entries.
     */
    private PostALGDataUtil algDataUtil = new PostALGDataUtil();

    public RoundImageView topUserAvatar;
    public FrescoImageWarpper giftImage;
    private MyAlertDialog dialog;
    private Context context;

    /**
     * Pending lists walked by ComboViewHideTask with topHitCount and sideHitCount as cursors; each
     * list is cleared and its cursor reset once the cursor reaches the list size.
     */
    List<ShortGiftBean> pendingTopList = new ArrayList<ShortGiftBean>();
    List<ShortGiftBean> pendingList = new ArrayList<ShortGiftBean>();
    /**
     * Type "3" gifts sent by this user and waiting for the banner; ComboViewHideTask serves this
     * queue before anything else.
     */
    LinkedBlockingQueue<ShortGiftBean> sendQueue = new LinkedBlockingQueue<ShortGiftBean>();
    /**
     * Type "6" gifts waiting for the banner; while other work is queued or pending, a repeat send
     * raises the sortOrder of the head entry instead of adding a new one.
     */
    LinkedBlockingQueue<ShortGiftBean> comboQueue = new LinkedBlockingQueue<ShortGiftBean>();
    /**
     * Next multiplier shown for queued type "3" and type "6" hits. Each starts at 1 and goes up by
     * one each time it is displayed, so the banner reads x1, then x2.
     */
    int firstComboCount = 1;
    int secondComboCount = 1;

    /**
     * True from the moment a banner slides in until ComboViewHideTask finishes hiding it; send
     * results start a banner only while it is false.
     */
    public boolean isAnimating;
    /**
     * Set true when the next banner or replay comes from a queue, and false when it comes from a
     * pending list.
     */
    boolean hasPendingAnim = false;
    /**
     * Coin total from the last top-list load; the confirm dialog divides it by the coin gift
     * price.
     */
    private long totalCoins;
    public boolean enabled;

    /**
     * Cursors into pendingTopList and pendingList, advanced by showComboGift each time it shows a
     * pending entry rather than a queued one.
     */
    public int topHitCount = 0;
    public int sideHitCount = 0;

    /**
     * masterId serves as the gift target: it is stored as targetUserId for send reports and the
     * send-to-self check, and is also passed to the work manager.
     */
    public ShortGiftViewManager(Handler ha, View rootView, Context context, String roomId, String masterId, String showId, ShortGiftViewCallBack callBack) {
        this.handler = ha;
        this.rootView = rootView;
        this.context = context;
        this.roomId = roomId;
        workManager = new ShortGiftWorkManager(ha, context, roomId, masterId, showId, this);
        this.targetUserId = masterId;
        this.callBack = callBack;
    }

    static {
        // Builds the static join-point descriptor that onClick passes to the click aspect, and
        // converts the banner width to pixels once for all instances.
        Factory factory = new Factory("ShortGiftViewManager.java", ShortGiftViewManager.class);
        clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.shortvideo.gift.ShortGiftViewManager", "android.view.View", "v", "", "void"), 512);
        giftWidth = DimenUtils.dpToPx(130.0F);
    }

    private static final JoinPoint.StaticPart clickJoinPoint;

    /**
     * Static bridges let the nested listener and task classes reach private members.
     * clearAnimating and the two reset helpers return a constant false or 0, which their callers
     * ignore.
     */
    static void showComboGiftFor(ShortGiftViewManager manager, ShortGiftBean bean, boolean isNew, boolean top) {
        manager.showComboGift(bean, isNew, top);
    }

    static boolean clearAnimating(ShortGiftViewManager manager) {
        manager.isAnimating = false;
        return false;
    }

    static int resetTopHitCount(ShortGiftViewManager manager) {
        manager.topHitCount = 0;
        return 0;
    }

    /**
     * Resets sideHitCount to zero, the same way resetTopHitCount resets the top counter.
     */
    static int resetSideHitCount(ShortGiftViewManager manager) {
        manager.sideHitCount = 0;
        return 0;
    }

    @Override
    public void onGiftListLoaded(int result, List<ShortGiftBean> gifts) {
        // Result 2 is ignored here and in the other work-manager callbacks; any other result is
        // processed.
        if (result == 2) {
        } else {
            // Lists shorter than two entries are ignored. If one type is missing, giftList ends up
            // with one entry, and later lookups find each gift by its type.
            if (gifts != null && gifts.size() >= 2) {
                ShortGiftBean giftBean = null;
                ShortGiftBean starBean = null;
                for (int i = 0; i < gifts.size(); i++) {
                    // If several gifts share a type, the last one in the list wins, because each
                    // match overwrites the one before.
                    if (gifts.get(i).type.equalsIgnoreCase("3")) {
                        giftBean = gifts.get(i);
                    } else if (gifts.get(i).type.equalsIgnoreCase("6")) {
                        starBean = gifts.get(i);
                    }
                }

                // giftList is appended to, not replaced, so a second load adds more entries;
                // findGift then returns the earliest match of each type.
                if (giftBean != null) {
                    giftList.add(giftBean);
                } else {
                    placeholders[0].setVisibility(View.GONE);
                }

                if (starBean != null) {
                    giftList.add(starBean);
                } else {
                    placeholders[1].setVisibility(View.GONE);
                }

                // Each slot is filled with the gift of its own type, so a lone type "6" gift
                // lands in slot 1.
                int count = giftList.size();
                for (int i = 0; i < 2; i++) {
                    if (count > 0) {
                        ShortGiftBean bean = findGift(i == 0 ? "3" : "6");
                        if (bean != null) {
                            giftIcons[i].displayImage(bean.imageUrl, 0);
                            // The price string is the text shown under the gift icon.
                            giftNames[i].setText(bean.price);
                            giftItems[i].setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onTopListLoaded(int result, List<ShortGiftTopBean> top, long coins) {
        if (result == 2) {
        } else {
            topListLoaded = true;

            if (top == null) {
                return;
            }

            // Entry i fills slot i of the three-slot arrays; a null entry leaves its slot as it
            // was.
            for (int i = 0; i < top.size(); i++) {
                if (top.get(i) != null) {
                    topAvatars[i].displayImage(top.get(i).face, R.drawable.default_icon);
                    topRankViews[i].setVisibility(View.VISIBLE);

                    String score = top.get((i)).cost;
                    // An empty cost is shown unchanged. Any other cost is parsed as an int and
                    // formatted through UserUtils.formatCount, so it must be a decimal integer
                    // string.
                    if (TextUtils.isEmpty(score)) {
                        topScores[i].setText(score);
                    } else {
                        topScores[i].setText(UserUtils.formatCount(Integer.parseInt(score)));
                    }
                }
            }
            // topCount is the raw list size, so null entries are counted too.
            topCount = top.size();
            totalCoins = coins;
        }
    }

    @Override
    public void onRankToast(ShortGiftWorkManager.TOAST_TYPE_RANK type, int rank, long delta_score) {
        // Each message is formatted with the rank, the score gap and a third number, 3 or 1. In
        // the TO_TOP3 and TOP3_NO_CHANGE cases, ranks 2 and 3 get their own backgrounds; any other
        // rank keeps the color and background left by the previous toast.
        switch (type) {
            case NO_CHANGE:
                String string = String.format(context.getResources().getString(R.string.short_gift_rank_no_change), rank, delta_score, 3);
                showRankToast(string);
                rankToast.setTextColor(Color.WHITE);
                rankToast.setBackgroundResource(R.drawable.bg_short_video_rank_no_change);
                break;
            case TO_TOP3:
                String string1 = String.format(context.getResources().getString(R.string.short_gift_rank_up), rank, delta_score, 1);
                showRankToast(string1);
                if (rank == 2) {
                    rankToast.setTextColor(Color.BLACK);
                    rankToast.setBackgroundResource(R.drawable.bg_short_video_rank_to_top2);
                } else if (rank == 3) {
                    rankToast.setTextColor(Color.BLACK);
                    rankToast.setBackgroundResource(R.drawable.bg_short_video_rank_to_top3);
                }
                break;
            case TO_TOP1:
                String string2 = context.getResources().getString(R.string.short_gift_rank_to_top1);
                showRankToast(string2);
                rankToast.setTextColor(Color.BLACK);
                rankToast.setBackgroundResource(R.drawable.bg_short_video_rank_to_top1);
                break;
            case UP:
                String string3 = String.format(context.getResources().getString(R.string.short_gift_rank_up), rank, delta_score, 3);
                showRankToast(string3);
                rankToast.setTextColor(Color.WHITE);
                rankToast.setBackgroundResource(R.drawable.bg_short_video_rank_no_change);
                break;
            case TOP3_NO_CHANGE:
                String string4 = String.format(context.getResources().getString(R.string.short_gift_rank_no_change), rank, delta_score, 1);
                showRankToast(string4);
                if (rank == 2) {
                    rankToast.setTextColor(Color.BLACK);
                    rankToast.setBackgroundResource(R.drawable.bg_short_video_rank_to_top2);
                } else if (rank == 3) {
                    rankToast.setTextColor(Color.BLACK);
                    rankToast.setBackgroundResource(R.drawable.bg_short_video_rank_to_top3);
                }
                break;
            default:
                break;
        }
    }

    private void showRankToast(final String string) {
        rankToast.setVisibility(View.VISIBLE);
        rankToast.setText(string);
        // The toast slides in from 208 dp to the right to its resting place over 1 s while fading
        // up from 0.2 alpha.
        final float startX = DimenUtils.dpToPx(208) + 0.0F;
        DimenUtils.getScreenWidth();
        final float endX = 0.0F;
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(rankToast, View.ALPHA, new float[]{0.2F, 1.0F});
        final ObjectAnimator animator2 = ObjectAnimator.ofFloat(rankToast, View.TRANSLATION_X, new float[]{startX, endX});
        AnimatorSet set = new AnimatorSet();
        set.setDuration(1000);

        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // After the slide-in the toast stays for 2.5 s, then RankToastHideTask lifts and
                // fades it.
                handler.postDelayed(new RankToastHideTask(ShortGiftViewManager.this), 2500L);
            }
        });
        set.playTogether(animator1, animator2);
        set.start();
    }

    @Override
    public void onSendResult(int result, int errorCode, int type, int retry) {
        // Sends of type 3 and type 6 take separate branches; any other type reaches only the flush
        // check at the end.
        if (result == 2) {
            return;
        }
        ShortGiftBean giftBean = null;
        if (type == 3) {
            if (giftList != null && giftList.size() > 0) {
                for (ShortGiftBean bean : giftList) {
                    if (bean.type.equalsIgnoreCase("3")) {
                        giftBean = bean;
                    }
                }

                // An errorCode of 0 is the failure path here: it opens RechargActivity and clears
                // the free-show flag instead of showing a banner. Reports in this branch go out
                // only when retry is 1.
                if (errorCode == 0) {
                    if (retry == 1) {
                        ShortGiftReport.reportGiftSend(giftBean != null ? giftBean.giftId : "", giftBean != null ? giftBean.price : "", roomId, 2, 3, targetUserId);
                    }
                    RechargActivity.startRecharge((Activity) context, 301, (short) 42, 701);
                    ConfigManager.getInstance().clearFreeMineShow();
                } else {
                    if (giftBean != null) {
                        if (retry == 1) {
                            ShortGiftReport.reportGiftSend(giftBean.giftId, giftBean.price, roomId, 2, 1, targetUserId);
                        }

                        //  nothing queued or pending yet?
                        boolean firstLuckyGiftSent = pendingTopList.isEmpty() && pendingList.isEmpty() && sendQueue.isEmpty();
                        //  build gift
                        ShortGiftTopBean selftop = new ShortGiftTopBean();
                        // The banner shows the sender's own avatar, taken from the current account
                        // and stored on the bean as topInfo. The same bean object from giftList is
                        // queued on every send, so repeated sends queue that one object several
                        // times.
                        selftop.face = AccountManager.getInstance().getCurrentAccount().face;
                        giftBean.topInfo = selftop;
                        sendQueue.offer(giftBean);
                        // The idle check is made before the offer, so only a send into an empty
                        // state starts the banner. Example: one tap shows x1; a second tap after
                        // the banner is up stays queued, and ComboAnimEndListener replays it as
                        // x2.
                        if (firstLuckyGiftSent && !isAnimating) {
                            showComboGift(sendQueue.poll(), true, true);
                        }
                    } else {
                        if (retry == 1) {
                            ShortGiftReport.reportGiftSend("", "", roomId, 2, 2, targetUserId);
                        }
                    }
                }

                // Gift id and price must be integer strings here, since both are parsed before the
                // task is posted.
                if (algSource != null && giftBean != null) {
                    PostALGDataUtil algDataUtil = this.algDataUtil;
                    int giftId = Integer.parseInt(giftBean.giftId);
                    int price = Integer.parseInt(giftBean.price);
                    BackgroundThread.post(new PostALGDataUtilGiftSendTask(algDataUtil, giftId, price, algSource));
                }
            }
        } else if (type == 6) {
            if (giftList != null && giftList.size() > 0) {
                for (ShortGiftBean bean : giftList) {
                    if (bean.type.equalsIgnoreCase("6")) {
                        giftBean = bean;
                    }
                }

                if (errorCode == 0) {
                    ShortGiftReport.reportGiftSend(giftBean != null ? giftBean.giftId : "", giftBean != null ? giftBean.price : "", roomId, 1, 4, targetUserId);
                    ToastUtils.showResId(context, R.string.short_gift_not_enough_star, 1);
                } else {
                    if (giftBean != null) {
                        ShortGiftReport.reportGiftSend(giftBean.giftId, giftBean.price, roomId, 1, 1, targetUserId);
                        //  nothing queued or pending yet?
                        boolean firstSendMessage = pendingTopList.isEmpty() && pendingList.isEmpty() && sendQueue.isEmpty() && comboQueue.isEmpty();

                        //  build gift
                        ShortGiftTopBean selftop = new ShortGiftTopBean();
                        selftop.face = AccountManager.getInstance().getCurrentAccount().face;
                        giftBean.topInfo = selftop;
                        // A type "6" gift joins comboQueue when no type "3" work is queued or
                        // pending, or when comboQueue is empty. Otherwise the waiting head absorbs
                        // the send: its sortOrder and secondComboCount each go up by one.
                        if (sendQueue.isEmpty() && pendingTopList.isEmpty()) {
                            comboQueue.offer(giftBean);
                        } else {
                            ShortGiftBean lastGift = comboQueue.peek();
                            if (lastGift == null) {
                                comboQueue.offer(giftBean);
                            } else {
                                lastGift.sortOrder++;
                                secondComboCount++;
                            }
                        }

                        // A banner starts only when every queue and pending list was empty before
                        // this send and no banner is up.
                        if (firstSendMessage && !isAnimating) {
                            showComboGift(comboQueue.poll(), true, false);
                        }
                    } else {
                        ShortGiftReport.reportGiftSend("", "", roomId, 1, 2, targetUserId);
                    }
                }

                // Star-gift data is posted only for gifts whose description is "1".
                if (algSource != null && giftBean != null && TextUtils.equals(giftBean.description, "1")) {
                    PostALGDataUtil algDataUtil = this.algDataUtil;
                    int giftId = Integer.parseInt(giftBean.giftId);
                    int price = Integer.parseInt(giftBean.price);
                    BackgroundThread.post(new PostALGDataUtilStarGiftSendTask(algDataUtil, algSource, giftId, price));
                }
            }
        }

        // Runs for every result other than 2, whatever the type: once the shared actionQueue holds
        // 15 or more entries, all collected data is flushed.
        if (PostALGDataUtil.actionQueue != null && PostALGDataUtil.actionQueue.size() >= 15) {
            algDataUtil.postAllData("send gift postAll");
        }
    }

    @Override
    public void onRankUpdated(int type, int count) {
        // Only type 1 with a positive count shows the counter. Type 1 with zero, and every other
        // type, hide it. starCount keeps the last value shown.
        if (type == 1) {
            if (count > 0) {
                countLayout.setVisibility(View.VISIBLE);
                countText.setText(UserUtils.formatCount(count));
                starCount = count;
                return;
            }
        }
        countLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The join point is built first so the finally block can pass it to the click aspect on
        // every path, including the early return.
        JoinPoint by = Factory.makeJP(clickJoinPoint, this, this, v);
        try {
            // Clicks are dropped whenever ClickBlocker.shouldBlock(200) returns true.
            if (ClickBlocker.shouldBlock(200L)) {
                return;
            }

            switch (v.getId()) {
                case R.id.short_gift_total:
                    callBack.onTotalClicked();
                    break;
                case R.id.short_gift_top_one:
                    showTopUser(0);
                    break;
                case R.id.short_gift_top_two:
                    showTopUser(1);
                    break;
                case R.id.short_gift_top_three:
                    showTopUser(2);
                    break;
                case R.id.short_gift_start_iv:
                    if (!isGiftListEmpty() && findGift("6") != null) {
                        if (callBack != null) {
                            callBack.onEvent(18);
                        }
                        // The start button sends the type "6" gift and does nothing when none
                        // was loaded.
                        workManager.sendGift(findGift("6"), 1, true, 1);
                    }
                    break;
                case R.id.short_gift_gold_iv:
                    // The 200 ms bounce (0.8 to 1.2 to 1.0 on both axes) runs before the gift
                    // check, so it plays even when no type "3" gift is loaded. comboSet is
                    // replaced each time, and stopAnimation cancels only the latest one.
                    if (v.getAnimation() == null || v.getAnimation().hasEnded()) {
                        comboSet = new AnimatorSet();
                        scaleXAnimator = ObjectAnimator.ofFloat(v, View.SCALE_X, new float[]{0.8F, 1.2F, 1.0F});
                        scaleYAnimator = ObjectAnimator.ofFloat(v, View.SCALE_Y, new float[]{0.8F, 1.2F, 1.0F});
                        scaleXAnimator.setDuration(200);
                        scaleYAnimator.setDuration(200);
                        comboSet.playTogether(scaleXAnimator, scaleYAnimator);
                        comboSet.setDuration(200);
                        comboSet.start();
                    }

                    if (!isGiftListEmpty() && findGift("3") != null) {
                        if (callBack != null) {
                            callBack.onEvent(19);
                        }
                        workManager.sendGift(findGift("3"), 1, false, 1);
                    }
                    break;
                default:
                    break;
            }
        } finally {
            ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(by);
        }
    }

    /**
     * Event 16 is sent for every tap, before any of the guards below can return.
     */
    private void showTopUser(final int rank) {
        if (callBack != null) {
            callBack.onEvent(16);
        }

        if (workManager == null || workManager.topUsers == null) {
            return;
        }

        if (giftList == null || giftList.isEmpty()) {
            return;
        }

        if (!topListLoaded) {
            return;
        }

        // Example: with two loaded top users, taps on ranks 0 and 1 select that user. A tap on
        // rank 2 shows a toast if the current user is already listed, and the confirm dialog
        // otherwise. A null entry within range also opens the dialog.
        if (rank < workManager.topUsers.size()) {
            ShortGiftTopBean bean = workManager.topUsers.get(rank);
            if (bean != null) {
                if (callBack != null) {
                    callBack.onTopBeanSelected(bean);
                }
            } else {
                showSendConfirmDialog();
            }
        } else {
            boolean inTop = false;
            // A null entry in topUsers is skipped.
            for (ShortGiftTopBean top : workManager.topUsers) {
                if (top != null && AccountManager.getInstance().getCurrentAccount().userId.equals(top.uid)) {
                    inTop = true;
                }
            }
            if (inTop) {
                if (callBack != null) {
                    callBack.onEvent(21);
                }
                ToastUtils.showResId(context, R.string.short_gift_already_in_top, 1);
            } else {
                showSendConfirmDialog();
            }
        }
    }

    /**
     * mi is the gift; c says it came from sendQueue or comboQueue; t picks the top side
     * (sendQueue, pendingTopList, firstComboCount) over the other side. Queued gifts show the
     * running counter, while pending entries show their own sortOrder and advance topHitCount or
     * sideHitCount.
     */
    private void showComboGift(final ShortGiftBean mi, final boolean c, final boolean t) {
        // The work is posted to the handler, so isAnimating is set inside the posted task and not
        // at call time.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // mi.topInfo must be set; both send paths set it to the current account's face
                // before queueing.
                topUserAvatar.displayImage(mi.topInfo.face, R.drawable.default_icon);
                loadGiftImage(giftImage, mi);
                if (c) {
                    if (t) {
                        comboText.setText(" x" + firstComboCount + " ");
                        firstComboCount++;
                    } else {
                        comboText.setText(" x" + secondComboCount + " ");
                        secondComboCount++;
                    }
                } else {
                    comboText.setText(" x" + mi.sortOrder + " ");
                    if (t) {
                        topHitCount++;
                    } else {
                        sideHitCount++;
                    }
                }

                DimenUtils.getScreenWidth();
                // The banner slides in from giftWidth pixels to the right over 500 ms while fading
                // in; ComboAnimEndListener then decides whether to replay or to hide.
                final float startX = giftWidth + 0.0F;
                final float endX = 0.0F;
                ObjectAnimator animator1 = ObjectAnimator.ofFloat(comboView, View.ALPHA, new float[]{0.2F, 1.0F});
                final ObjectAnimator animator2 = ObjectAnimator.ofFloat(comboView, View.TRANSLATION_X, new float[]{startX, endX});
                AnimatorSet set = new AnimatorSet();
                set.setDuration(500);
                set.addListener(new ComboAnimEndListener(ShortGiftViewManager.this, c, t));
                set.playTogether(animator1, animator2);
                set.start();
                isAnimating = true;
            }
        });
    }

    /**
     * Uses the animated image when animationUrl is non-empty and the still image otherwise, with
     * chat_gift as the placeholder; a null view or bean does nothing.
     */
    static void loadGiftImage(FrescoImageWarpper iv, ShortGiftBean bean) {
        if (iv == null || bean == null) {
            return;
        }
        String imageUrl;
        if (TextUtils.isEmpty(bean.animationUrl)) {
            imageUrl = bean.imageUrl;
        } else {
            imageUrl = bean.animationUrl;
        }
        iv.loadImage(imageUrl, R.drawable.chat_gift, null);
    }

    /**
     * An INVISIBLE panel is left unchanged; only GONE and VISIBLE are swapped.
     */
    public final void toggleGiftPanel() {
        if (panelView.getVisibility() == View.GONE) {
            panelView.setVisibility(View.VISIBLE);
        } else if (panelView.getVisibility() == View.VISIBLE) {
            panelView.setVisibility(View.GONE);
        }
    }

    public final void hideGiftPanel() {
        panelView.setVisibility(View.GONE);
    }

    /**
     * Cancels the gold-button bounce and clears the animations of the combo banner and the rank
     * toast.
     */
    public final void stopAnimation() {
        comboSet.cancel();
        comboView.clearAnimation();
        rankToast.clearAnimation();
    }

    private void showSendConfirmDialog() {
        // Sending to yourself is refused with a toast before any dialog work.
        if (AccountManager.getInstance().getCurrentAccount().userId.equals(targetUserId)) {
            ToastUtils.showResId(context, R.string.short_gift_send_to_self, 1);
            return;
        }

        // Only one dialog at a time: a tap while one is showing does nothing.
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        final ShortGiftBean coinGift = findGift("3");
        if (coinGift == null) {
            return;
        }
        // The coin gift price must be a non-zero integer string. Example: totalCoins 250 and price
        // 100 give count 2; totalCoins 50 gives 0, which the send button raises to 1.
        int power = Integer.parseInt(coinGift.price);
        final int count = (int) (totalCoins / power);
        if (callBack != null) {
            callBack.onEvent(20);
        }

        MyAlertDialog.Builder builder = new MyAlertDialog.Builder(context);
        Drawable drawable = context.getResources().getDrawable(R.drawable.com_coin);
        drawable.setBounds(0, 0, DimenUtils.dpToPx(20), DimenUtils.dpToPx(16));
        String strText2 = context.getString(R.string.short_gift_send_text2);
        long coins;
        // The message shows totalCoins, or the gift price when the total is 0.
        if (totalCoins == 0) {
            coins = power;
        } else {
            coins = totalCoins;
        }
        strText2 = String.format(strText2, coins);
        SpannableString ss = new SpannableString(strText2);
        ImageSpan span = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE);
        // The four characters " xx " in the formatted text are covered by a 20 by 16 dp coin
        // drawable aligned to the baseline.
        int start = strText2.indexOf(" xx ");
        int end = start + 4;
        ss.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.setMessage(ss);

        builder.setPositiveButton(context.getString(R.string.short_gift_send).toUpperCase(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Sends count of the coin gift, at least one, with 2 as the last argument, where
                // the button taps pass 1.
                workManager.sendGift(coinGift, count == 0 ? 1 : count, false, 2);
            }
        });

        builder.setNegativeButton(context.getString(R.string.short_gift_ignore).toUpperCase(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callBack != null) {
                    callBack.onEvent(22);
                }
                // Clearing the field lets the next tap build a new dialog; the dismiss listener
                // does the same when the dialog is closed in other ways.
                ShortGiftViewManager.this.dialog.dismiss();
                ShortGiftViewManager.this.dialog = null;
            }
        });
        dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ShortGiftViewManager.this.dialog = null;
            }
        });

        dialog.show();
        // The positive button is styled after show(), taking its Button from the shown dialog.
        Button btn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        btn.setTextColor(Color.WHITE);
        btn.setBackgroundResource(R.drawable.bg_btn_not_follow_anchor_dialog);
    }

    /**
     * Matches the type case-insensitively and returns the first bean of that type, or null.
     */
    private ShortGiftBean findGift(String type) {
        for (ShortGiftBean bean : giftList) {
            if (bean.type.equalsIgnoreCase(type)) {
                return bean;
            }
        }
        return null;
    }

    private boolean isGiftListEmpty() {
        if (giftList == null || giftList.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Flushes the collected data under a tag for the short-video gift display.
     */
    public final void reportGiftShown() {
        algDataUtil.postAllData("short video's gift");
    }

    /**
     * Reuses the banner already on screen: swaps in the gift image, shows the next counter (read
     * before the increment, so x2, then x3) and pops the text from 5x scale to 0.2, then 1.5, then
     * 1 over 500 ms. It leaves topInfo, the avatar and isAnimating as they are.
     */
    static void replayComboHit(ShortGiftViewManager manager, ShortGiftBean bean, boolean top) {
        loadGiftImage(manager.giftImage, bean);
        if (top) {
            manager.comboText.setText(" x" + manager.firstComboCount++ + " ");
        } else {
            manager.comboText.setText(" x" + manager.secondComboCount++ + " ");
        }
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(manager.comboText, View.ALPHA, new float[]{0.2F, 1.0F, 1.0F, 1.0F});
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(manager.comboText, View.SCALE_X, new float[]{5.0F, 0.2F, 1.5F, 1.0F});
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(manager.comboText, View.SCALE_Y, new float[]{5.0F, 0.2F, 1.5F, 1.0F});
        AnimatorSet set = new AnimatorSet();
        set.setDuration(500);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new ComboReplayEndListener(manager, top));
        set.playTogether(scaleX, scaleY, alphaAnimator);
        set.start();
    }

    /**
     * The banner stays for 2.5 s after its last hit before ComboViewHideTask runs.
     */
    static void scheduleComboViewHide(ShortGiftViewManager manager) {
        manager.handler.postDelayed(new ComboViewHideTask(manager), 2500L);
    }

    /**
     * onEvent codes sent from this class: 16 top slot tapped, 18 start-button send, 19 gold-button
     * send, 20 confirm dialog built, 21 already in the top list, 22 dialog ignored.
     */
    public interface ShortGiftViewCallBack {
        public void onTopBeanSelected(ShortGiftTopBean bean);

        public void onTotalClicked();

        public void onEvent(int type);
    }

    static final class RankToastHideTask implements Runnable {
        final ShortGiftViewManager manager;

        RankToastHideTask(ShortGiftViewManager manager) {
            this.manager = manager;
        }

        @Override
        public final void run() {
            // Fades the toast out and lifts it 50 dp over 200 ms, then restores translationY so
            // the next slide-in starts from its resting height.
            float dy = DimenUtils.dpToPx(50.0f);
            Animator alphaAnimator = ObjectAnimator.ofFloat(this.manager.rankToast, View.ALPHA, new float[]{0.8f, 0.0f, 0.0f});
            Animator translationAnimator = ObjectAnimator.ofFloat(this.manager.rankToast, View.TRANSLATION_Y, new float[]{0.0f, -DimenUtils.dpToPx(25.0f), -dy});
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(200L);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public final void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    manager.rankToast.setTranslationY(0.0f);
                    manager.rankToast.setVisibility(View.GONE);
                }
            });
            animatorSet.playTogether(new Animator[]{alphaAnimator, translationAnimator});
            animatorSet.start();
        }
    }

    /**
     * When the animation ends, this chooses what plays next. The send queue is used only if
     * fromSendQueue is set, and the combo queue is used only if it is not. Otherwise scheduleComboViewHide runs.
     */
    static final class ComboAnimEndListener extends AnimatorListenerAdapter {
        final ShortGiftViewManager manager;
        final boolean fromQueue;
        final boolean fromSendQueue;

        ComboAnimEndListener(ShortGiftViewManager manager, boolean fromQueue, boolean fromSendQueue) {
            this.manager = manager;
            this.fromQueue = fromQueue;
            this.fromSendQueue = fromSendQueue;
        }

        @Override
        public final void onAnimationEnd(Animator animator) {
            super.onAnimationEnd(animator);
            // fromQueue is false when the banner showed a pending entry; such a banner is never
            // followed by a replay.
            if (this.fromQueue) {
                if (this.fromSendQueue && !this.manager.sendQueue.isEmpty()) {
                    ShortGiftViewManager.replayComboHit(this.manager, (ShortGiftBean) this.manager.sendQueue.poll(), true);
                } else if (fromSendQueue || manager.comboQueue.isEmpty()) {
                    ShortGiftViewManager.scheduleComboViewHide(manager);
                } else {
                    ShortGiftViewManager.replayComboHit(this.manager, (ShortGiftBean) this.manager.comboQueue.poll(), false);
                }
            } else {
                ShortGiftViewManager.scheduleComboViewHide(manager);
            }
        }
    }

    static final class ComboViewHideTask implements Runnable {
        final ShortGiftViewManager manager;

        ComboViewHideTask(ShortGiftViewManager manager) {
            this.manager = manager;
        }

        @Override
        public final void run() {
            // Lifts and fades the banner the way the rank toast is hidden, then moves it back to
            // its start spot, giftWidth to the right, ready to slide in again.
            float dy = DimenUtils.dpToPx(50.0f);
            Animator alphaAnimator = ObjectAnimator.ofFloat(this.manager.comboView, View.ALPHA, new float[]{0.8f, 0.0f, 0.0f});
            Animator translationAnimator = ObjectAnimator.ofFloat(this.manager.comboView, View.TRANSLATION_Y, new float[]{0.0f, -DimenUtils.dpToPx(25.0f), -dy});
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(200L);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public final void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    // isAnimating is cleared before the next banner is chosen, and showComboGift
                    // sets it again in its posted task.
                    ShortGiftViewManager.clearAnimating(manager);
                    manager.comboView.setTranslationY(0.0f);
                    manager.comboView.setTranslationX(ShortGiftViewManager.giftWidth);
                    // The next banner is chosen in this order: sendQueue, then pendingTopList at
                    // topHitCount, then comboQueue, then pendingList at sideHitCount. Example:
                    // with sendQueue empty, two pendingTopList entries and topHitCount 0, entry 0
                    // shows and the count becomes 1. The next hide shows entry 1, and the hide
                    // after that resets the count and clears the list.
                    if (!manager.sendQueue.isEmpty()) {
                        ShortGiftViewManager.showComboGiftFor(manager, (ShortGiftBean) manager.sendQueue.poll(), true, true);
                        manager.hasPendingAnim = true;
                    } else if (manager.topHitCount < manager.pendingTopList.size()) {
                        manager.hasPendingAnim = false;
                        ShortGiftViewManager.showComboGiftFor(manager, (ShortGiftBean) manager.pendingTopList.get(manager.topHitCount), false, true);
                    } else {
                        ShortGiftViewManager.resetTopHitCount(manager);
                        manager.pendingTopList.clear();
                        if (!manager.comboQueue.isEmpty()) {
                            ShortGiftViewManager.showComboGiftFor(manager, (ShortGiftBean) manager.comboQueue.poll(), true, false);
                            manager.hasPendingAnim = true;
                        } else if (manager.sideHitCount < manager.pendingList.size()) {
                            manager.hasPendingAnim = false;
                            ShortGiftViewManager.showComboGiftFor(manager, (ShortGiftBean) manager.pendingList.get(manager.sideHitCount), false, false);
                        } else {
                            ShortGiftViewManager.resetSideHitCount(manager);
                            manager.pendingList.clear();
                        }
                    }
                }
            });
            animatorSet.playTogether(new Animator[]{alphaAnimator, translationAnimator});
            animatorSet.start();
        }
    }

    /**
     * Runs after each combo replay. sendFirst true keeps draining sendQueue and sendFirst false
     * drains comboQueue; when the chosen queue is empty, the banner's hide is scheduled instead.
     */
    static final class ComboReplayEndListener extends AnimatorListenerAdapter {
        final ShortGiftViewManager manager;
        final boolean sendFirst;

        ComboReplayEndListener(ShortGiftViewManager manager, boolean sendFirst) {
            this.manager = manager;
            this.sendFirst = sendFirst;
        }

        @Override
        public final void onAnimationEnd(Animator animator) {
            super.onAnimationEnd(animator);
            if (this.sendFirst && !this.manager.sendQueue.isEmpty()) {
                ShortGiftViewManager.replayComboHit(this.manager, (ShortGiftBean) this.manager.sendQueue.poll(), true);
                this.manager.hasPendingAnim = true;
            } else if (sendFirst || manager.comboQueue.isEmpty()) {
                ShortGiftViewManager.scheduleComboViewHide(manager);
            } else {
                ShortGiftViewManager.replayComboHit(this.manager, (ShortGiftBean) this.manager.comboQueue.poll(), false);
                this.manager.hasPendingAnim = true;
            }
        }
    }
}
