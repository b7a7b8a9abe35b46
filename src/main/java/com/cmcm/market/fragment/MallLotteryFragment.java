/*
 * Shows a coin lottery page. onViewCreated wires the coin and detail click targets, builds eight
 * prize cells and two draw buttons inside the LuckyView, then sends a lottery-info request. That
 * request's callback moves to mainHandler, fills in prices, counts and rules, and enables each
 * draw button only when the balance covers its price. Only after actId is stored does it send an
 * announcement request, whose items fill a ticker that flips through them. onCreateView, onResume
 * and onClick each build a JoinPoint and hand it to a tracking aspect, and onDestroy stops the
 * draw animation and the ticker and cancels the handler's pending work.
 */
package com.cmcm.market.fragment;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.ToastUtils;
import com.cmcm.BloodEyeApplication;
import com.cmcm.GlobalEnv;
import com.cmcm.cmlive.activity.RechargActivity;
import com.cmcm.game.livestar.LuckyView;
import com.cmcm.game.livestar.LuckyViewClosure;
import com.cmcm.game.livestar.LuckyViewClosure2;
import com.cmcm.game.livestar.dialog.DrawResultDia;
import com.cmcm.http.check.HostDefine;
import com.cmcm.live.utils.Commons;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.market.model.LotteryAnnounceMessage;
import com.cmcm.market.model.LotteryInfoMessage;
import com.cmcm.notification.ActivityAct;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.fra.BaseFra;
import com.cmcm.view.AutoRtlImageView;
import com.cmcm.view.LowMemImageView;
import com.torrovex.cmvideo.chat.util.ExclusiveDialogBaseManager;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import com.cmcm.util.UserUtils;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * A single click listener serves the coin icon and label and the detail icon and label, and
 * onClick tells them apart by view id.
 */
public class MallLotteryFragment extends BaseFra implements View.OnClickListener{
    /**
     * These descriptors are built once in the static block; each call to the matching method wraps
     * one of them in a fresh JoinPoint.
     */
    private static final JoinPoint.StaticPart ON_CREATE_VIEW_PART;
    private static final JoinPoint.StaticPart ON_RESUME_PART;
    private static final JoinPoint.StaticPart ON_CLICK_PART;
    /**
     * Points to the record-list page on the web host and is fixed when the class loads.
     */
    public static final String recordListUrl = HostDefine.getWebHost() + "/app/recordlist/index.html";
    /**
     * Holds the activity id from the last successful info response and stays null until then; the
     * detail link appends it as actid, and the announcement request is sent only when it is
     * non-empty.
     */
    String actId;
    LuckyView drawView;
    TextView rulesText;
    ViewGroup lotteryContent;
    private AutoRtlImageView detailIcon;
    ProgressBar loadingBar;
    ViewGroup networkErrorView;
    TextView myCoinText;
    /**
     * Optional outer listener: the draw callback forwards the clamped balance to it when set, and
     * onDestroy drops it.
     */
    LuckyView.DoDrawListener doDrawListener;

    ViewFlipper announceFlipper;

    /**
     * Guards the draw result dialog: a dialog is shown only when this fragment acquires the lock,
     * and the lock is released on dismiss.
     */
    ExclusiveDialogBaseManager.ExclusiveDialogLock dialogLock = new ExclusiveDialogBaseManager.ExclusiveDialogLock();

    // Join point descriptions used by the tracking aspects
    static {
        Factory factory = new Factory("MallLotteryFragment.java", MallLotteryFragment.class);
        ON_CREATE_VIEW_PART = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.cmcm.market.fragment.MallLotteryFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 76);
        ON_RESUME_PART = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onResume", "com.cmcm.market.fragment.MallLotteryFragment", "", "", "", "void"), 90);
        ON_CLICK_PART = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.market.fragment.MallLotteryFragment", "android.view.View", "v", "",
                "void"), 301);
    }

    /**
     * Needs no arguments, because all data comes from the info request sent in onViewCreated.
     */
    public static MallLotteryFragment newInstance() {
        MallLotteryFragment fragment = new MallLotteryFragment();
        return fragment;
    }

    /**
     * Inflates only while rootView is null, so a later call returns the same hierarchy, and
     * attachToRoot is false so the fragment manager attaches it.
     */
    static final View inflateFragmentView(MallLotteryFragment fragment, LayoutInflater inflater, ViewGroup container) {
        if (fragment.rootView == null) {
            fragment.rootView = inflater.inflate(R.layout.fragment_market_lottery, container, false);
        }
        return fragment.rootView;
    }

    // The view is inflated through the fragment aspect's around advice
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The aspect gets a closure holding this fragment, the inflater, the container, the bundle
        // and the JoinPoint; when the closure runs it calls inflateFragmentView, and the result is
        // cast back to View.
        try {
            JoinPoint point = Factory.makeJP(ON_CREATE_VIEW_PART, this, this, new Object[]{inflater, container, savedInstanceState});
            FragmentAspectj aspectj = FragmentAspectj.aspectOf();
            Object[] args = {this, inflater, container, savedInstanceState, point};
            return (View) aspectj.fragmentOnCreateViewMethod(new InflateViewClosure(args).linkClosureAndJoinPoint());
        } catch (Throwable thrown) {
            // Passes any throwable through unchanged, including checked ones the signature does
            // not declare.
            throw rethrow(thrown);
        }
    }

    @Override
    public void onResume() {
        try {
            // The body runs inside try, and the aspect is notified in finally, so tracking fires
            // even if super.onResume or the label update throws.
            JoinPoint point = Factory.makeJP(ON_RESUME_PART, this, this);
            try {
                super.onResume();
                if (myCoinText != null) {
                    // Refreshes the label from the account each time the fragment resumes; for
                    // example, gold 250 is shown as "250".
                    myCoinText.setText(AccountManager.getInstance().getCurrentAccount().gold + "");
                }
            } finally {
                FragmentAspectj.aspectOf().onResumeMethod(point);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Null-safe, because it is reached from onDestroy and from announcement paths that may run
     * when the flipper was never set.
     */
    final void hideAnnounce() {
        if (announceFlipper != null) {
            announceFlipper.stopFlipping();
            announceFlipper.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the balance at call time rather than caching it, so the label, the button enabling and
     * LuckyView's getAwardCount all see the current gold.
     */
    static final int getCoinBalance() {
        return AccountManager.getInstance().getCurrentAccount().gold;
    }

    @Override
    public void onClick(View v) {
        try {
            JoinPoint point = Factory.makeJP(ON_CLICK_PART, this, this, v);
            try {
                switch (v.getId()) {
                    // The coin icon and the coin label share one action, and so do the detail icon
                    // and label below.
                    case R.id.my_coin_iv:
                    case R.id.my_coin_tv:
                        // The isActivityAlive check keeps a click that arrives after the activity
                        // has gone from starting another screen.
                        if (isActivityAlive()) {
                            RechargActivity.startRechargeForSource(getActivity(), -1, 8, 0, null);
                        }
                        break;

                    case R.id.detail_iv:
                    case R.id.detail_tv:
                        if (isActivityAlive()) {
                            // Adds the country code and the current actId as query values; for
                            // example, "US" and "a1" give "...?country_code=US&actid=a1".
                            String url = "http://www.mallhost.example/app/recordlist/index.html?country_code="
                                    + GlobalEnv.getIsoCountryCode() + "&actid=" + actId;
                            ActivityAct.launchWithUrl(getContext(), url, false);
                        }
                        break;

                    default:
                        break;
                }
            } finally {
                // Reports the click to the tracking aspect in finally, whichever branch ran.
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public void onDestroy() {
        // A null token removes every pending callback and message, so no queued draw step touches
        // views after destruction. Clearing the background and stopping a running animation
        // release the frame drawable.
        super.onDestroy();
        if (drawView != null) {
            if (drawView.handler != null) {
                drawView.handler.removeCallbacksAndMessages(null);
            }
            if (drawView.luckyImage != null) {
                drawView.luckyImage.setBackground(null);
                if (drawView.animation != null && drawView.animation.isRunning()) {
                    drawView.animation.stop();
                    drawView.animation = null;
                }
            }
        }
        if (doDrawListener != null) {
            doDrawListener = null;
        }
        // Stops the ticker's timed flipping along with hiding it.
        hideAnnounce();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The content and the error view both start hidden; the info response decides which one
        // appears.
        lotteryContent = (ViewGroup) view.findViewById(R.id.lottery_content);
        lotteryContent.setVisibility(View.GONE);
        loadingBar = (ProgressBar) view.findViewById(R.id.lottery_loading);
        networkErrorView = (ViewGroup) view.findViewById(R.id.network_err);
        networkErrorView.setVisibility(View.GONE);
        myCoinText = (TextView) view.findViewById(R.id.my_coin_tv);
        LowMemImageView myCoinIcon = (LowMemImageView) view.findViewById(R.id.my_coin_iv);
        myCoinText.setOnClickListener(this);
        myCoinIcon.setOnClickListener(this);

        announceFlipper = (ViewFlipper) view.findViewById(R.id.lottery_announce);
        announceFlipper.setInAnimation(getContext(), R.anim.voice_vote_in);
        announceFlipper.setOutAnimation(getContext(), R.anim.voice_vote_out);
        // Sets the flip interval in milliseconds, so each announcement stays on screen for 12
        // seconds.
        announceFlipper.setFlipInterval(12000);

        TextView detailText = (TextView) view.findViewById(R.id.detail_tv);
        // setFlags replaces every paint flag, anti-alias included, so anti-aliasing is turned back
        // on after the underline flag is set.
        Paint tp = detailText.getPaint();
        tp.setFlags(Paint.UNDERLINE_TEXT_FLAG);  // 下划线
        tp.setAntiAlias(true);                     // 抗锯齿
        detailIcon = (AutoRtlImageView) view.findViewById(R.id.detail_iv);
        detailIcon.setOnClickListener(this);
        detailText.setOnClickListener(this);

        rulesText = (TextView) view.findViewById(R.id.lottery_rules);
        drawView = (LuckyView) view.findViewById(R.id.draw_view);

        // Build the eight prize cells and the draw buttons of the lucky view
        if (drawView.findViewById(drawView.luckIds[0]) == null) {
            // Inflates the cells only when the first cell id is missing, so a reused rootView does
            // not get a second copy.
            LayoutInflater.from(drawView.context).inflate(R.layout.market_luck_view, drawView);
        }
        // Fixed at eight cells, so luckIds needs at least eight ids and each must resolve to a
        // view, or the findViewById call on itemView fails.
        drawView.itemViews = new LuckyView.LuckItemView[8];
        for (int i = 0; i < 8; i++) {
            View itemView = drawView.findViewById(drawView.luckIds[i]);
            LuckyView.LuckItemView luckItem = new LuckyView.LuckItemView();
            luckItem.frameView = (LowMemImageView) itemView.findViewById(com.cmcm.livesdk.R.id.luck_bg);
            luckItem.prizeIconView = (LowMemImageView) itemView.findViewById(com.cmcm.livesdk.R.id.luck_icon);
            luckItem.highlightView = (LowMemImageView) itemView.findViewById(com.cmcm.livesdk.R.id.luck_chosen);
            luckItem.prizeNameView = (TextView) itemView.findViewById(com.cmcm.livesdk.R.id.luck_name);
            // Highlights start hidden and are shown only while a draw runs.
            luckItem.highlightView.setVisibility(View.GONE);
            drawView.itemViews[i] = luckItem;
        }
        drawView.drawOneButton = (TextView) drawView.findViewById(com.cmcm.livesdk.R.id.draw_one);
        drawView.drawOneButtonAlt = (TextView) drawView.findViewById(com.cmcm.livesdk.R.id.draw_one_corner);
        // Each button gets a closure bound to drawView, so the draw logic lives in LuckyView.
        drawView.drawOneButton.setOnClickListener(new LuckyViewClosure(drawView));
        drawView.drawTenButton = (TextView) drawView.findViewById(com.cmcm.livesdk.R.id.draw_ten);
        drawView.drawTenButtonAlt = (TextView) drawView.findViewById(com.cmcm.livesdk.R.id.draw_ten_corner);
        drawView.drawTenButton.setOnClickListener(new LuckyViewClosure2(drawView));
        // Both buttons stay disabled until the info response compares the balance with each price.
        drawView.setDrawOneEnable(false);
        drawView.setDrawTenEnable(false);
        // findViewById returns the first view with this id in drawView's tree, and its background
        // must be an AnimationDrawable for the cast to succeed.
        drawView.luckyImage = (LowMemImageView) drawView.findViewById(com.cmcm.livesdk.R.id.luck_bg);
        drawView.animation = (AnimationDrawable) drawView.luckyImage.getBackground();
        drawView.animation.start();

        // getAwardCount supplies the live balance, and onAwardsLoaded shows the draw outcome.
        drawView.setAwardInteface(new LuckyView.DrawAwardInteface() {
            @Override
            public int getAwardCount() {
                return getCoinBalance();
            }

            @Override
            public void onAwardsLoaded(final ArrayList<LuckyView.AwardInfo> awardInfos) {
                if (isActivityAlive() && awardInfos != null) {
                    // A first entry with awardType -1 marks a failed draw: the unknown-error toast
                    // is shown and no dialog opens.
                    if (awardInfos.get(0).awardType == -1) {
                        ToastUtils.showResId(getContext(), R.string.eatgame_unknown_error, Toast.LENGTH_SHORT);
                        return;
                    }
                    boolean lockSuccess = false;
                    // If another holder owns the exclusive lock, tryLock fails and this result is
                    // not shown.
                    if (dialogLock != null) {
                        lockSuccess = dialogLock.tryLock(MallLotteryFragment.this);
                    }
                    if (lockSuccess) {
                        DrawResultDia drawResultDia = DrawResultDia.create(getActivity(), awardInfos);
                        drawResultDia.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Unlocking on dismiss lets the next draw result show its dialog.
                                if (dialogLock != null) {
                                    dialogLock.unlock(MallLotteryFragment.this);
                                }
                            }
                        });
                        drawResultDia.show();
                    }
                }
            }
        });
        drawView.setDrawClickListener(new LuckyView.DoDrawListener() {
            @Override
            public void onDraw(int freeCount) {
                // Negative values are clamped to zero, so -5 becomes 0 and 120 stays 120. The same
                // value then goes to the account's gold, the label and the outer listener.
                int oldBalance = freeCount < 0 ? 0 : freeCount;
                AccountManager.getInstance().updateGold(oldBalance);
                myCoinText.setText(String.valueOf(oldBalance));
                if (doDrawListener != null) {
                    doDrawListener.onDraw(oldBalance);
                }
            }
        });

        // The spinner stays visible until the info callback runs on the main thread.
        loadingBar.setVisibility(View.VISIBLE);
        LotteryInfoMessage message = new LotteryInfoMessage(new AsyncActionCallback() {
            @Override
            public void onResult(final int errorCode, final Object resultData) {
                // The callback may arrive off the main thread, so every view change is posted to
                // mainHandler.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingBar.setVisibility(View.GONE);
                        // Success requires errorCode 1 and a LotteryInfoMessage.Result; anything
                        // else goes to the error branch.
                        if (errorCode == 1
                                && resultData != null
                                && resultData instanceof LotteryInfoMessage.Result) {
                            LotteryInfoMessage.Result infoResult = (LotteryInfoMessage.Result) resultData;
                            if (infoResult != null) {
                                actId = infoResult.actId;
                                lotteryContent.setVisibility(View.VISIBLE);
                                myCoinText.setText(getCoinBalance() + "");
                                drawView.setPrizeList(infoResult.prizeList);
                                // Read once for both button checks. With balance 90, firstValue 10
                                // and secondValue 100, draw-one is enabled and draw-ten stays
                                // disabled.
                                int coinBalance = getCoinBalance();
                                drawView.oneDrawCount = infoResult.firstChance;
                                drawView.oneDrawPrice = infoResult.firstValue;
                                drawView.tenDrawCount = infoResult.secondChance;
                                drawView.tenDrawPrice = infoResult.secondValue;
                                drawView.activeId = actId;
                                // Formats the start string with the price, and spanImageText swaps
                                // the "coin_image" marker for the coin drawable; a null result
                                // falls back to an empty label.
                                CharSequence drawOneLabel = CommonsSDK.spanImageText(ApplicationDelegate.getContext()
                                        .getString(com.cmcm.livesdk.R.string.market_lottery_start, String.valueOf(infoResult.firstValue)),
                                        "coin_image", com.cmcm.livesdk.R.drawable.com_coin);
                                CharSequence drawTenLabel = CommonsSDK.spanImageText(ApplicationDelegate.getContext()
                                        .getString(com.cmcm.livesdk.R.string.market_lottery_start, String.valueOf(infoResult.secondValue)),
                                        "coin_image", com.cmcm.livesdk.R.drawable.com_coin);
                                drawView.drawOneButton.setText(drawOneLabel == null ? "" : drawOneLabel);
                                drawView.drawTenButton.setText(drawTenLabel == null ? "" : drawTenLabel);
                                // The corner labels show the draw counts, so firstChance 1 and
                                // secondChance 10 give "X1" and "X10".
                                drawView.drawOneButtonAlt.setText("X".concat(String.valueOf(infoResult.firstChance)));
                                drawView.drawTenButtonAlt.setText("X".concat(String.valueOf(infoResult.secondChance)));
                                drawView.setDrawOneEnable(coinBalance >= infoResult.firstValue);
                                drawView.setDrawTenEnable(coinBalance >= infoResult.secondValue);
                                rulesText.setText(infoResult.drawDescription);
                            }
                        } else {
                            // Posts a second runnable that shows the error view after the current
                            // one finishes, while the lottery content stays hidden.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    networkErrorView.setVisibility(View.VISIBLE);
                                }
                            });
                        }

//                      拉取动画信息, 有ActId才拉
                        if (TextUtils.isEmpty(actId)) {
                            hideAnnounce();
                        } else {
                            // Sends the actId just stored with the request, and this callback also
                            // hops to mainHandler before touching views.
                            LotteryAnnounceMessage msg = new LotteryAnnounceMessage(actId, new AsyncActionCallback() {
                                @Override
                                public void onResult(final int errorCode, final Object resultData) {
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Hides the spinner again in case the announcement
                                            // result arrives after another load started.
                                            loadingBar.setVisibility(View.GONE);
                                            if (errorCode == 1
                                                    && resultData != null
                                                    && resultData instanceof LotteryAnnounceMessage.Result) {
                                                LotteryAnnounceMessage.Result announceResult = (LotteryAnnounceMessage.Result) resultData;
                                                // A missing or empty list hides the ticker, just as
                                                // a failed response does below.
                                                if (announceResult.announceList != null && !announceResult.announceList.isEmpty()) {
                                                    if (announceFlipper != null) {
                                                        // Earlier children are removed first, so the flipper
                                                        // holds only the items from this response.
                                                        announceFlipper.removeAllViews();
                                                        // Each item is inflated with no parent. Two
                                                        // non-breaking spaces come before the nickname, and
                                                        // the ImageSpan over index 0 to 1 turns the first
                                                        // into the level badge while the second stays as a
                                                        // gap; nickname "Ann" shows as badge, space, "Ann".
                                                        // The content reads, for example, "Rose 3".
                                                        for (AnnounceInfo item : (ArrayList<AnnounceInfo>) announceResult.announceList) {
                                                            View announceItem = LayoutInflater.from(BloodEyeApplication.getInstance()).inflate(R.layout.market_luck_announce_view, null);
                                                            TextView name = (TextView) announceItem.findViewById(R.id.name);
                                                            TextView content = (TextView) announceItem.findViewById(R.id.content);
                                                            SpannableStringBuilder ssb = new SpannableStringBuilder();
                                                            ssb.append("\u00A0\u00A0");
                                                            ssb.append(item.nickname);
                                                            ssb.setSpan(new ImageSpan(BloodEyeApplication.getInstance().getApplicationContext(),
                                                                    UserUtils.getLevelBitmap(item.level), 0), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                                            name.setText(ssb);
                                                            content.setText(item.giftName + " " + item.giftCount);
                                                            announceFlipper.addView(announceItem);
                                                        }
                                                        // Flipping starts only after every child has been
                                                        // added, so the rotation covers the whole list.
                                                        announceFlipper.setVisibility(View.VISIBLE);
                                                        announceFlipper.startFlipping();
                                                    }
                                                } else {
                                                    hideAnnounce();
                                                }
                                            } else {
                                                hideAnnounce();
                                            }
                                        }
                                    });
                                }
                            });
                            // Sent from inside the info callback, so the announcement request
                            // always follows the info response.
                            HttpManager.getInstance().send(msg);
                        }
                    }
                });
            }
        });
        // Sends the info request last, after all views and listeners its callback uses have been
        // assigned.
        HttpManager.getInstance().send(message);
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * The state array holds, in order, the fragment, the inflater, the container, the bundle and
     * the JoinPoint.
     */
    public static class InflateViewClosure extends AroundClosure {
        public InflateViewClosure(Object[] args)
        {
            super(args);
        }

        /**
         * Ignores the args parameter and reads the first three entries of the stored state to
         * inflate or reuse the fragment's view.
         */
        public Object run(Object[] args)
        {
            Object[] state = this.state;
            return MallLotteryFragment.inflateFragmentView((MallLotteryFragment) state[0], (LayoutInflater) state[1], (ViewGroup) state[2]);
        }
    }
}
