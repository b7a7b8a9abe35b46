/*
 * Runs a timed guide in which an incoming gift is animated into a gift row and then flies as a
 * diamond into the leaderboard's coin counter. The handler's message queue acts as the state
 * machine. Message 0 resets the state and either re-arms the guide (repeat mode) or ends it.
 * Message 2 enters the waiting state, reports the user to the server and starts a two-stage
 * timeout (103, then 16). In the waiting state, showGift cancels that timeout, builds the gift row
 * and chains three animations, the last of which queues message 102 for the fly-and-burst
 * animation. The callback hears when the guide is shown or finished and when a gift is received.
 */
package com.torrovex.cmvideo.chat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.view.FrescoImageWarpper;
import com.cmcm.view.LowMemImageView;
import com.torrovex.cmvideo.chat.leaderboard.LeaderBoardRankView;
import com.torrovex.cmvideo.chat.request.param.RequestNewGuideRobot;
import com.torrovex.cmvideo.chat.view.StrokeTextView;
import com.calvatra.immsgmodel.GiftMsgContent;

public class FirstGuideInARManager {
    /**
     * Created with the no-argument constructor, so it binds to the Looper of the thread that
     * constructs this manager. Every case touches views, so that must be the UI thread. The field
     * is public, so messages such as 0 and 2 can be sent to it from outside this class.
     */
    public Handler handler = new Handler() {
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Message 0 resets to the idle state. In repeat mode the guide is re-armed:
                    // waiting starts again after 32 s and onGuideShown fires now. Otherwise
                    // onGuideFinished(false) is posted 1 s later.
                    FirstGuideInARManager.this.state = 0;
                    if (FirstGuideInARManager.this.isRepeat) {
                        sendEmptyMessageDelayed(2, 32000);
                        FirstGuideInARManager.this.callback.onGuideShown();
                        return;
                    }
                    postDelayed(new Runnable() {
                        public final void run() {
                            FirstGuideInARManager.this.callback.onGuideFinished(false);
                        }
                    }, 1000);
                    return;
                case 2:
                    // the guide is now waiting for a gift
                    FirstGuideInARManager.this.state = 2;
                    // Reports userId to the server. The result of the request does not change the
                    // guide's state.
                    RequestNewGuideRobot robotRequest = new RequestNewGuideRobot(FirstGuideInARManager.this.userId, new AsyncActionCallback() {
                        public final void onResult(int code, Object result) {
                            new StringBuilder("report net").append(result.toString()).append(System.currentTimeMillis());
                        }
                    });
                    HttpManager.getInstance();
                    HttpManager.send(robotRequest);
                    new StringBuilder("report net").append(System.currentTimeMillis());
                    // First stage of the timeout. Message 103 fires after 8 s and, if the guide is
                    // still waiting, schedules 16 after another 8 s. An unanswered wait therefore
                    // ends with onGuideFinished(true) about 16 s after entering state 2. showGift
                    // removes both messages once it accepts a gift.
                    FirstGuideInARManager.this.handler.sendEmptyMessageDelayed(103, 8000);
                    return;
                case 16:
                    // The wait timed out with no accepted gift. True is passed here, while the
                    // non-repeat reset path in case 0 passes false.
                    FirstGuideInARManager.this.callback.onGuideFinished(true);
                    return;
                case 102:
                    // Message 102 is queued 1.8 s after showGift's "x1" badge settles. It starts
                    // from the gift image placed in firstContainer, and the whole case does
                    // nothing if that view is missing.
                    final ViewGroup giftLayout = (ViewGroup) FirstGuideInARManager.this.rootView.findViewById(R.id.firstContainer);
                    final View giftAni = giftLayout.findViewById(R.id.giftImage3);
                    if (giftAni != null) {
                        int[] giftPos = new int[2];
                        // Window coordinates are used because the flying views are added to
                        // rootView, not to the row, yet must appear over the row image.
                        giftAni.getLocationInWindow(giftPos);
                        final LowMemImageView flyGift = new LowMemImageView(FirstGuideInARManager.this.context);
                        flyGift.displayImage(FirstGuideInARManager.this.giftImageUrl, R.drawable.guide_gift_icon);
                        final ImageView flyDiamond = new ImageView(FirstGuideInARManager.this.context);
                        flyDiamond.setImageResource(R.drawable.k_diamond);
                        flyDiamond.setAlpha(0.0f);
                        ((ViewGroup) FirstGuideInARManager.this.rootView).addView(flyGift);
                        ((ViewGroup) FirstGuideInARManager.this.rootView).addView(flyDiamond);
                        // The cast requires rootView to give added children
                        // FrameLayout.LayoutParams. The flying gift is 34 dp square and sits 40 dp
                        // above the row image.
                        FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) flyGift.getLayoutParams();
                        lp2.leftMargin = giftPos[0];
                        lp2.topMargin = giftPos[1] - DimenUtils.dpToPx(40.0f);
                        lp2.width = DimenUtils.dpToPx(34.0f);
                        lp2.height = DimenUtils.dpToPx(34.0f);
                        flyGift.setLayoutParams(lp2);
                        FrameLayout.LayoutParams lp22 = (FrameLayout.LayoutParams) flyDiamond.getLayoutParams();
                        // The diamond starts 60 dp right of the gift at the same height and is
                        // fully transparent until the chore animation ends.
                        lp22.leftMargin = giftPos[0] + DimenUtils.dpToPx(60.0f);
                        lp22.topMargin = giftPos[1] - DimenUtils.dpToPx(40.0f);
                        lp22.width = DimenUtils.dpToPx(34.0f);
                        lp22.height = DimenUtils.dpToPx(34.0f);
                        flyDiamond.setLayoutParams(lp22);
                        int[] diamondPos = new int[2];
                        flyDiamond.getLocationInWindow(diamondPos);
                        final ViewGroup videoInfoLayout = (ViewGroup) giftLayout.findViewById(R.id.giftLayout);
                        if (videoInfoLayout != null) {
                            final View kCoinNumView = FirstGuideInARManager.this.rootView.findViewById(R.id.kcoin_num);
                            if (kCoinNumView != null) {
                                int[] kcoinPos = new int[2];
                                kCoinNumView.getLocationInWindow(kcoinPos);
                                // Offsets from the row image to the coin counter. The diamond
                                // already starts 60 dp to the right, so its X travel subtracts 60
                                // dp. For example, the counter at x=500 and the gift at x=100 give
                                // tranX=400, and the translation ends at 400 minus 60 dp.
                                float tranX = (float) (kcoinPos[0] - giftPos[0]);
                                float tranY = (float) (kcoinPos[1] - giftPos[1]);
                                ObjectAnimator tranX_ani = ObjectAnimator.ofFloat(flyDiamond, "translationX", new float[]{0.0f, tranX - ((float) DimenUtils.dpToPx(60.0f))});
                                // Y runs from 34 dp above the start to tranY - 34 dp + 40 dp.
                                // Adding back the 40 dp start offset puts the diamond's top 34 dp
                                // above the counter's top when the flight ends.
                                ObjectAnimator tranY_ani = ObjectAnimator.ofFloat(flyDiamond, "translationY", -((float) DimenUtils.dpToPx(34.0f)), (tranY - ((float) DimenUtils.dpToPx(34.0f))) + ((float) DimenUtils.dpToPx(40.0f)));
                                // Shrinking to zero during the flight makes the diamond appear to
                                // be absorbed into the counter.
                                ObjectAnimator scaleX = ObjectAnimator.ofFloat(flyDiamond, "scaleX", new float[]{1.0f, 0.0f});
                                ObjectAnimator scaleY = ObjectAnimator.ofFloat(flyDiamond, "scaleY", new float[]{1.0f, 0.0f});
                                // as0 is started only from the chore animation's final frame,
                                // after the diamond has faded in.
                                final AnimatorSet as0 = new AnimatorSet();
                                as0.setDuration(300);
                                AnimatorListenerAdapter flyEndListener = new AnimatorListenerAdapter() {
                                    // Once the flight ends, the whole gift row and both temporary
                                    // views are removed before the coin burst over the leaderboard
                                    // begins.
                                    public final void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        giftLayout.removeAllViews();
                                        ((ViewGroup) FirstGuideInARManager.this.rootView).removeView(flyGift);
                                        ((ViewGroup) FirstGuideInARManager.this.rootView).removeView(flyDiamond);
                                        // If the leaderboard or its coin-and-praise container is
                                        // absent, both the burst and the onGiftReceived call at
                                        // its end are skipped.
                                        final LeaderBoardRankView leaderBoard = (LeaderBoardRankView) FirstGuideInARManager.this.rootView.findViewById(R.id.view_leader_board);
                                        if (leaderBoard != null) {
                                            View addStar = leaderBoard.getKCoinAndPraiseContainer();
                                            leaderBoard.getPraiseViewCount();
                                            leaderBoard.getKCoinCountView();
                                            ImageView diamond = leaderBoard.getmKCoinDiamond();
                                            final View diamondLayout = leaderBoard.getKCoinContainer();
                                            if (addStar != null) {
                                                // Kept in a field so that as1's end listener can
                                                // remove it and reset it to null.
                                                FirstGuideInARManager.this.coinAnimLayout = (RelativeLayout) ((LayoutInflater) ApplicationDelegate.getContext().getSystemService("layout_inflater")).inflate(R.layout.uplive_first_duide_coin_layout_ar, null);
                                                final View main_ani_layout = FirstGuideInARManager.this.coinAnimLayout.findViewById(R.id.coin_ani_container);
                                                final View coin_ani_bg = FirstGuideInARManager.this.coinAnimLayout.findViewById(R.id.coin_ani_bg);
                                                ((ViewGroup) FirstGuideInARManager.this.rootView).addView(FirstGuideInARManager.this.coinAnimLayout);
                                                int[] aniLayoutPos = new int[2];
                                                addStar.getLocationInWindow(aniLayoutPos);
                                                // The real coin container is hidden during the burst
                                                // and made visible again when as1 ends.
                                                diamondLayout.setVisibility(View.INVISIBLE);
                                                FrameLayout.LayoutParams lp3 = (FrameLayout.LayoutParams) FirstGuideInARManager.this.coinAnimLayout.getLayoutParams();
                                                // The overlay extends 100 dp past addStar on every
                                                // side, hence the plus 200 dp on width and height.
                                                // The status bar height converts the window Y into
                                                // rootView's space, which this code treats as
                                                // starting below the status bar.
                                                lp3.leftMargin = aniLayoutPos[0] - DimenUtils.dpToPx(100.0f);
                                                lp3.topMargin = (aniLayoutPos[1] - DimenUtils.getStatusBarHeight()) - DimenUtils.dpToPx(100.0f);
                                                lp3.width = addStar.getMeasuredWidth() + DimenUtils.dpToPx(200.0f);
                                                lp3.height = addStar.getMeasuredHeight() + DimenUtils.dpToPx(200.0f);
                                                FirstGuideInARManager.this.coinAnimLayout.setLayoutParams(lp3);
                                                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) coin_ani_bg.getLayoutParams();
                                                lp.width = addStar.getMeasuredWidth();
                                                lp.height = addStar.getMeasuredHeight();
                                                coin_ani_bg.setLayoutParams(lp);
                                                int[] coinPos = new int[2];
                                                diamond.getLocationInWindow(coinPos);
                                                // An 11 dp diamond placed over the leaderboard's
                                                // diamond icon pulses to three times its size and
                                                // back.
                                                final ImageView maiDiamond = new ImageView(FirstGuideInARManager.this.context);
                                                maiDiamond.setImageResource(R.drawable.k_diamond);
                                                ((ViewGroup) FirstGuideInARManager.this.rootView).addView(maiDiamond);
                                                FrameLayout.LayoutParams lp22 = (FrameLayout.LayoutParams) maiDiamond.getLayoutParams();
                                                lp22.width = DimenUtils.dpToPx(11.0f);
                                                lp22.height = DimenUtils.dpToPx(11.0f);
                                                lp22.leftMargin = coinPos[0];
                                                lp22.topMargin = coinPos[1] - DimenUtils.getStatusBarHeight();
                                                maiDiamond.setLayoutParams(lp22);
                                                ObjectAnimator diamondZoomX = ObjectAnimator.ofFloat(maiDiamond, "scaleX", new float[]{1.0f, 3.0f, 1.0f});
                                                ObjectAnimator diamondZommY = ObjectAnimator.ofFloat(maiDiamond, "scaleY", new float[]{1.0f, 3.0f, 1.0f});
                                                ObjectAnimator bgShowAlpha = ObjectAnimator.ofFloat(coin_ani_bg, "alpha", new float[]{0.0f, 1.0f, 0.0f});
                                                // addStar dims to transparent and back while the
                                                // background flashes, all within the same 300 ms.
                                                ObjectAnimator alphaAni = ObjectAnimator.ofFloat(addStar, "alpha", new float[]{1.0f, 0.0f, 1.0f});
                                                ObjectAnimator bgDiamondAnimX = ObjectAnimator.ofFloat(coin_ani_bg, "scaleX", new float[]{1.0f, 1.5f, 2.0f});
                                                ObjectAnimator bgDiamondAnimY = ObjectAnimator.ofFloat(coin_ani_bg, "scaleY", new float[]{1.0f, 1.5f, 3.0f});
                                                ObjectAnimator scalexAni = ObjectAnimator.ofFloat(main_ani_layout, "scaleX", new float[]{1.0f, 1.5f, 1.0f});
                                                ObjectAnimator scaleyAni = ObjectAnimator.ofFloat(main_ani_layout, "scaleY", new float[]{1.0f, 1.5f, 1.0f});
                                                final AnimatorSet as1 = new AnimatorSet();
                                                as1.setDuration(300);
                                                // This is the only place where a gift accepted by
                                                // showGift reaches the callback. It reports lastGift
                                                // rather than a captured argument, so a later
                                                // showGift call made before this point changes what
                                                // is reported.
                                                as1.addListener(new AnimatorListenerAdapter() {
                                                    public final void onAnimationEnd(Animator animation) {
                                                        super.onAnimationEnd(animation);
                                                        if (FirstGuideInARManager.this.callback != null) {
                                                            FirstGuideInARManager.this.callback.onGiftReceived(FirstGuideInARManager.this.lastGift);
                                                        }
                                                        ((ViewGroup) FirstGuideInARManager.this.rootView).removeView(FirstGuideInARManager.this.coinAnimLayout);
                                                        ((ViewGroup) FirstGuideInARManager.this.rootView).removeView(maiDiamond);
                                                        FirstGuideInARManager.this.coinAnimLayout = null;
                                                        diamondLayout.setVisibility(View.VISIBLE);
                                                    }
                                                });
                                                as1.playTogether(diamondZoomX, diamondZommY, scalexAni, scaleyAni, bgShowAlpha, alphaAni, bgDiamondAnimX, bgDiamondAnimY);
                                                as1.start();
                                            }
                                        }
                                    }
                                };
                                as0.addListener(flyEndListener);
                                as0.playTogether(new Animator[]{tranX_ani, tranY_ani, scaleX, scaleY});
                                // choreAnimator drives the first phase, with val going from 1 to
                                // 10 over 500 ms. At val=1 the gift is moved 6 dp right and 3 dp
                                // down and scaled 0.4. At val=10 it is 60 dp right, 30 dp down and
                                // scaled 4.0.
                                ValueAnimator choreAnimator = ValueAnimator.ofFloat(new float[]{1.0f, 10.0f});
                                choreAnimator.setDuration(500);
                                choreAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    public final void onAnimationUpdate(ValueAnimator animation) {
                                        float val = ((Float) animation.getAnimatedValue()).floatValue();
                                        flyGift.setTranslationX((float) DimenUtils.dpToPx(((float) 6) * val));
                                        flyGift.setTranslationY((float) DimenUtils.dpToPx(((float) 3) * val));
                                        double d = (double) val;
                                        float val2 = (float) (d * 0.4d);
                                        flyGift.setScaleX(val2);
                                        flyGift.setScaleY(val2);
                                        // The info row rises 5 px per unit of val, reaching 50 px
                                        // at the end, and its alpha 10 - val reaches 0 at val=10.
                                        videoInfoLayout.setTranslationY(-((float) 5) * val);
                                        videoInfoLayout.setAlpha(((float) 10) - val);
                                        // This branch runs on the frame that reports exactly
                                        // 10.0f. That frame shrinks the gift away and fades the
                                        // diamond in at 3x over 1 s, and the end of that fade
                                        // starts as0.
                                        if (val == 10.0f) {
                                            flyGift.animate().scaleX(0.0f).scaleY(0.0f).alpha(0.0f).setDuration(300).start();
                                            flyDiamond.animate().alpha(1.0f).scaleX(3.0f).scaleY(3.0f).setDuration(1000).setListener(new AnimatorListenerAdapter() {
                                                public final void onAnimationEnd(Animator animation) {
                                                    super.onAnimationEnd(animation);
                                                    // Through post, as0 starts on the next pass of the
                                                    // message loop rather than inside this listener.
                                                    flyDiamond.post(new Runnable() {
                                                        public final void run() {
                                                            as0.start();
                                                        }
                                                    });
                                                }
                                            }).start();
                                        }
                                    }
                                });
                                choreAnimator.start();
                            }
                        }
                    }
                    break;
                case 103:
                    // An accepted gift removes 103, so this runs only when the wait ran out. The
                    // state check stops a guide that was reset to 0 meanwhile from being finished.
                    if (FirstGuideInARManager.this.state == 2) {
                        sendEmptyMessageDelayed(16, 8000);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    };
    RelativeLayout coinAnimLayout;
    IFirstUpLiveGuideCallBack callback;
    Context context;
    /**
     * The last gift passed to showGift in state 2, stored before any checks. The coin burst's end
     * listener reports it.
     */
    GiftMsgContent lastGift = null;
    private String giftImageUrl;
    /**
     * Decides, when message 0 arrives, between restarting the wait and finishing the guide.
     */
    private boolean isRepeat;
    private boolean isStarGift = false;
    /**
     * Holds 0 (idle) or 2 (waiting for a gift). Only message 2 sets 2 and only message 0 sets 0.
     * showGift passes gifts through in any state other than 2.
     */
    private int state = 0;
    View rootView;
    /**
     * Sent with the report request when the guide starts waiting.
     */
    public String userId = "";
    public String extraParam = "";

    /**
     * onGuideShown fires each time repeat mode re-arms the guide. onGuideFinished receives false
     * after a non-repeat reset and true after a timeout. onGiftReceived gets each gift either
     * directly or after the coin burst.
     */
    public interface IFirstUpLiveGuideCallBack {
        void onGiftReceived(GiftMsgContent giftMsgContent);

        void onGuideFinished(boolean guidePlayed);

        void onGuideShown();
    }

    /**
     * Starts nothing by itself; the guide begins when message 0 or 2 reaches the handler. rootView
     * must be the ViewGroup that holds firstContainer, kcoin_num and the leaderboard.
     */
    public FirstGuideInARManager(Context context, View rootView, boolean isRepeat, IFirstUpLiveGuideCallBack callBack) {
        this.callback = callBack;
        this.rootView = rootView;
        this.context = context;
        this.isRepeat = isRepeat;
    }

    /**
     * Drops every queued message and runnable, including both timeout stages, a pending 102 and
     * the delayed onGuideFinished(false). Animators that are already running are not touched, so
     * the badge animation's end can still queue 102 after this call.
     */
    public final void stop() {
        this.handler.removeCallbacksAndMessages(null);
    }

    /**
     * Outside the waiting state a gift is handed straight to the callback with no animation. If
     * the callback is null, the gift is dropped.
     */
    public final void showGift(GiftMsgContent giftMsg) {
        if (this.state != 2) {
            if (this.callback != null) {
                this.callback.onGiftReceived(giftMsg);
                return;
            }
            return;
        }
        // The timeout is cancelled only once a gift passes the checks below. A gift that fails
        // them is not animated and the timeout stays queued.
        this.lastGift = giftMsg;
        // lastGift has already been replaced at this point, even if the checks below reject the
        // gift, so a coin burst that is still pending will report this gift.
        this.isStarGift = false;
        new StringBuilder("receiveGift").append(this.state);
        String roadmanAvatar = giftMsg.getLogo();
        String avatarUrl = giftMsg.getParam1();
        String giftName = giftMsg.getParam2();
        String giftImageUrl = giftMsg.getGiftImage();
        String userName = giftMsg.getName();
        // A gift with no logo is ignored entirely. The guide then stays in state 2 and the
        // timeout still runs.
        if (TextUtils.isEmpty(roadmanAvatar)) {
            return;
        }
        // At least one image URL is needed. avatarUrl is preferred, giftImageUrl is the fallback.
        if (!TextUtils.isEmpty(avatarUrl) || !TextUtils.isEmpty(giftImageUrl)) {
            // The gift name and the sender name are both required as well.
            if (!TextUtils.isEmpty(giftName) && !TextUtils.isEmpty(userName)) {
                this.handler.removeMessages(103);
                this.handler.removeMessages(16);
                this.giftImageUrl = TextUtils.isEmpty(avatarUrl) ? giftImageUrl : avatarUrl;
                final LinearLayout giftLayout = (LinearLayout) this.rootView.findViewById(R.id.firstContainer);
                final RelativeLayout giftItemLayout = (RelativeLayout) ((LayoutInflater) ApplicationDelegate.getContext().getSystemService("layout_inflater")).inflate(R.layout.gift_item_layout, null);
                // The container holds at most one gift row, so any earlier row is discarded before
                // the new one is added.
                giftLayout.removeAllViews();
                giftLayout.addView(giftItemLayout);
                // The row stays hidden while its views are filled in and is shown just before the
                // slide starts.
                giftItemLayout.setVisibility(View.GONE);
                RoundImageView portrait = (RoundImageView) giftItemLayout.findViewById(R.id.portrait);
                FrescoImageWarpper giftImage = (FrescoImageWarpper) giftItemLayout.findViewById(R.id.giftImage);
                giftImage.setVisibility(View.GONE);
                TextView userNameTV = (TextView) giftItemLayout.findViewById(R.id.userName);
                TextView giftNameTV = (TextView) giftItemLayout.findViewById(R.id.giftName);
                giftItemLayout.findViewById(R.id.rl_offical_gift).setVisibility(View.VISIBLE);
                portrait.displayImage(roadmanAvatar, R.drawable.default_icon);
                giftNameTV.setText(giftName);
                RoundImageView giftImage3 = (RoundImageView) giftItemLayout.findViewById(R.id.giftImage3);
                if (this.isStarGift) {
                    giftImage3.displayImage(this.giftImageUrl, R.drawable.guide_star_icon);
                } else {
                    giftImage3.displayImage(this.giftImageUrl, R.drawable.guide_gift_icon);
                }
                giftImage3.setVisibility(View.VISIBLE);
                userNameTV.setText(userName);
                // The row starts 183 dp left of its place and slides to 0 over 200 ms while its
                // alpha rises from 0.2.
                float distance = (float) DimenUtils.dpToPx(183.0f);
                giftItemLayout.setVisibility(View.VISIBLE);
                ObjectAnimator alpha = ObjectAnimator.ofFloat(giftItemLayout, "alpha", new float[]{0.2f, 1.0f});
                ObjectAnimator tranX = ObjectAnimator.ofFloat(giftItemLayout, "translationX", new float[]{-distance, 0.0f});
                AnimatorSet set = new AnimatorSet();
                set.setDuration(200);
                set.playTogether(new Animator[]{tranX, alpha});
                set.addListener(new AnimatorListenerAdapter() {
                    public final void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Second step: the gift picture, hidden when the row was built, slides in
                        // the same 183 dp over another 200 ms.
                        final View giftImage = giftItemLayout.findViewById(R.id.giftImage);
                        giftImage.setVisibility(View.VISIBLE);
                        float distance = (float) DimenUtils.dpToPx(183.0f);
                        ObjectAnimator alpha = ObjectAnimator.ofFloat(giftImage, "alpha", new float[]{0.2f, 1.0f});
                        ObjectAnimator tranX = ObjectAnimator.ofFloat(giftImage, "translationX", new float[]{-distance, 0.0f});
                        AnimatorSet set = new AnimatorSet();
                        set.setDuration(200);
                        set.addListener(new AnimatorListenerAdapter() {
                            public final void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                // Third step: an " x1 " badge shrinks from 5x to 0.2x, overshoots
                                // to 1.5x and settles at 1x over 500 ms with deceleration.
                                StrokeTextView hitView = (StrokeTextView) giftItemLayout.findViewById(R.id.hitView);
                                hitView.setText(" x1 ");
                                hitView.setVisibility(View.VISIBLE);
                                ObjectAnimator alpha = ObjectAnimator.ofFloat(hitView, "alpha", new float[]{0.2f, 1.0f, 1.0f, 1.0f});
                                ObjectAnimator zoomX = ObjectAnimator.ofFloat(hitView, "scaleX", new float[]{5.0f, 0.2f, 1.5f, 1.0f});
                                ObjectAnimator zoomY = ObjectAnimator.ofFloat(hitView, "scaleY", new float[]{5.0f, 0.2f, 1.5f, 1.0f});
                                AnimatorSet set = new AnimatorSet();
                                set.setDuration(500);
                                set.setInterpolator(new DecelerateInterpolator());
                                set.addListener(new AnimatorListenerAdapter() {
                                    public final void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        // 1.8 s after the badge settles, message 102 starts the
                                        // fly animation from this row's giftImage3.
                                        FirstGuideInARManager.this.handler.sendEmptyMessageDelayed(102, 1800);
                                    }
                                });
                                set.playTogether(new Animator[]{zoomX, zoomY, alpha});
                                set.start();
                            }
                        });
                        set.playTogether(new Animator[]{alpha, tranX});
                        set.start();
                    }
                });
                set.start();
                new StringBuilder("showGiftGuideAni").append(this.state);
            }
        }
    }
}
