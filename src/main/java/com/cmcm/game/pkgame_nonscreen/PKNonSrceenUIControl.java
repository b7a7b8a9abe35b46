/*
 * Drives the score panel and intro animation for a two-player PK match. The constructor looks up
 * every view once, and bindPkData must run before updateScores because it records the competitor's
 * id, names and avatars and resets the progress base that later refreshes build on. Both paths end
 * in refreshScores, which writes the formatted scores and a leading, lagging or equal label, then
 * places the rank bar between 15 and 85. startAnimations plays the avatar slides and the image
 * scale effect together. reset, also reached through CritCountDownListener, hides the crit row and
 * shows the normal row again.
 */
package com.cmcm.game.pkgame_nonscreen;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cmcm.game.pkgame.data.PKGameInfoData;
import com.cmcm.game.pkgame.data.PKGameUserData;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.util.MyCountDownTimer;
import com.cmcm.util.UserUtils;
import com.cmcm.view.LowMemImageView;

import java.util.List;

public class PKNonSrceenUIControl {
    /**
     * Separate view tree holding the animation views; it is searched only when rootView is
     * non-null.
     */
    ViewGroup aniRootView;
    //ui
    private ProgressBar rankProgressBar;
    private TextView hostScoreText;
    private TextView hostNameText;
    private RoundImageView hostHead;
    private TextView competitorScoreText;
    private TextView competitorNameText;
    private RoundImageView competitorHead;
    private TextView timeText;
    private LowMemImageView backgroundImage;
    private ViewGroup hostAniContainer;
    private RoundImageView hostHeadAni;
    private TextView hostNameAni;
    private ViewGroup competitorAniContainer;
    private RoundImageView competitorHeadAni;
    private TextView competitorNameAni;
    private ImageView aniImage;
    ViewGroup rootView;
    Context context;
    private AnimatorSet animatorSet;
    //是否是主播侧
    private boolean isHostSide;

    private Handler handler;

    /**
     * Bar position derived from the score ratio, used only when both scores are non-zero.
     */
    private int progressValue = 50;
    /**
     * Running bar position used while one side has zero points; each refresh moves it by 4 or 10,
     * and only bindPkData puts it back to 50.
     */
    private int progressBase = 50;
    private String hostId;
    private String competitorId;
    private String hostName;
    private String competitorName;
    private String hostHeadUrl;
    private String competitorHeadUrl;

    /**
     * Attached to the animator set by startAnimations only if assigned before that call.
     */
    Animator.AnimatorListener animatorListener;

    private String leadingScoreText;
    private String laggingScoreText;
    private String equalScoreText;
    private String normalScoreLabel;

    /**
     * Last known scores; updateScores keeps the old value for any player missing from a refresh.
     */
    private int hostScore;
    private int competitorScore;//互相pk的时候，我和对手的得分

    MyCountDownTimer countDownTimer;
    int defaultSeconds = 6;
    TextView critText;
    ProgressBar critProgressBar;
    ViewGroup normalContainer;
    ViewGroup critContainer;

    String title;
    boolean isShowing;

    /**
     * Looks up each panel view in rootView and each animation view in animRoot. When rootView is
     * null nothing is looked up, and every later method that touches a view expects it to have
     * been found, so rootView and animRoot must both be non-null for the panel to work.
     */
    public PKNonSrceenUIControl(Context context, ViewGroup rootView, boolean isHost, String hostId,
            Handler handler, ViewGroup animRoot) {
        this.context = context;
        this.rootView = rootView;
        isHostSide = isHost;
        this.hostId = hostId;
        this.handler = handler;
        this.aniRootView = animRoot;

        if (this.rootView != null) {
            timeText = (TextView) this.rootView.findViewById(R.id.pk_nonscreen_time);
            hostHead = (RoundImageView) this.rootView.findViewById(R.id.pk_nonscreen_host_head);
            competitorHead =
                    (RoundImageView) this.rootView.findViewById(R.id.pk_nonscreen_competitor_head);
            hostScoreText = (TextView) this.rootView.findViewById(R.id.pk_nonsrceen_host_score);
            rankProgressBar = (ProgressBar) this.rootView.findViewById(R.id.pk_nonscreen_rank_pb);
            competitorScoreText =
                    (TextView) this.rootView.findViewById(R.id.pk_nonsrceen_competitor_score);
            critText = (TextView) this.rootView.findViewById(R.id.pk_nonscreen_crit_text);
            critProgressBar = (ProgressBar) this.rootView.findViewById(R.id.pk_nonscreen_crit_pb);
            normalContainer =
                    (ViewGroup) this.rootView.findViewById(R.id.pk_nonscreen_normal_container);
            normalScoreText = (TextView) this.rootView.findViewById(R.id.pk_nonsrceen_normal_score);
            critContainer = (ViewGroup) this.rootView.findViewById(R.id.pk_nonscreen_crit_container);
            competitorNameText =
                    (TextView) this.rootView.findViewById(R.id.pk_nonscreen_competitior_name);
            hostNameText = (TextView) this.rootView.findViewById(R.id.pk_nonscreen_host_name);
            backgroundImage = (LowMemImageView) this.rootView.findViewById(R.id.pk_nonscreen_background);

            hostAniContainer =
                    (ViewGroup) this.aniRootView.findViewById(R.id.pk_nonscreen_host_ani_container);
            hostHeadAni = (RoundImageView) this.aniRootView.findViewById(R.id.pk_nonscreen_host_head_ani);
            hostNameAni = (TextView) this.aniRootView.findViewById(R.id.pk_nonscreen_host_name_ani);
            aniImage = (ImageView) this.aniRootView.findViewById(R.id.pk_nonscreen_img);
            competitorAniContainer = (ViewGroup) this.aniRootView
                    .findViewById(R.id.pk_nonscreen_competitor_ani_container);
            competitorHeadAni =
                    (RoundImageView) this.aniRootView.findViewById(R.id.pk_nonscreen_competitor_head_ani);
            competitorNameAni =
                    (TextView) this.aniRootView.findViewById(R.id.pk_nonscreen_competitor_name_ani);
        }
    }

    private TextView normalScoreText;

    /**
     * Returns the panel to its normal state: normal score row shown, crit row hidden, countdown
     * length back to 6 and any running countdown cancelled.
     */
    public final void reset() {
        defaultSeconds = 6;
        normalContainer.setVisibility(View.VISIBLE);
        critContainer.setVisibility(View.GONE);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Matches each entry's uid against hostId and competitorId. competitorId is set only by
     * bindPkData, so before that call the competitor score stays unchanged. A list with fewer than
     * two entries is ignored.
     */
    public final void updateScores(List<PKGameUserData> pkListData) {
        if (pkListData == null || pkListData.size() < 2) {
            return;
        }
        for (int i = 0; i < pkListData.size(); i++) {
            PKGameUserData item = pkListData.get(i);
            String item_uid = item.uid;
            if (item_uid != null) {
                if (item_uid.equals(hostId)) {
                    hostScore = item.score;
                }
                if (item_uid.equals(competitorId)) {
                    competitorScore = item.score;
                }
            }
        }

        refreshScores(hostScore, competitorScore);
    }

    /**
     * Renders both scores and the difference label, then positions the rank bar. Each label is
     * loaded from resources on first use and cached in its field.
     */
    private void refreshScores(int mHostScore, int mCompetitorScore) {
        if (TextUtils.isEmpty(leadingScoreText)) {
            CharSequence leading =
                    context.getResources().getText(R.string.pk_nonsrceen_leading_score);
            leadingScoreText = (String) leading;
        }
        if (TextUtils.isEmpty(laggingScoreText)) {
            CharSequence lagging =
                    context.getResources().getText(R.string.pk_nonsrceen_lagging_score);
            laggingScoreText = (String) lagging;
        }
        if (TextUtils.isEmpty(equalScoreText)) {
            CharSequence equal =
                    context.getResources().getText(R.string.pk_nonsrceen_equal_score);
            equalScoreText = (String) equal;
        }
        if (TextUtils.isEmpty(normalScoreLabel)) {
            CharSequence normal =
                    context.getResources().getText(R.string.pk_nonsrceen_normal_score);
            normalScoreLabel = (String) normal;
        }

        hostScoreText.setText(UserUtils.formatNumber(mHostScore));
        competitorScoreText.setText(UserUtils.formatNumber(mCompetitorScore));
        // Example: host 1200 against 800 shows the leading label followed by the formatted 400.
        if (mHostScore > mCompetitorScore) {
            int diff = mHostScore - mCompetitorScore;
            String diffStr = UserUtils.formatNumber(diff);
            normalScoreText.setText(leadingScoreText + " " + diffStr);
        } else if (mHostScore == mCompetitorScore) {
            // A 0 to 0 score means nobody has scored yet, so the neutral label is shown instead of
            // the tie label.
            if (mHostScore == 0) {
                normalScoreText.setText(normalScoreLabel);
            } else {
                normalScoreText.setText(equalScoreText);
            }
        } else {
            int diff = mCompetitorScore - mHostScore;
            String diffStr = UserUtils.formatNumber(diff);
            normalScoreText.setText(laggingScoreText + " " + diffStr);
        }


        // With one side at zero the ratio formula would pin the bar at 0 or 100, so this case
        // nudges progressBase step by step and returns early.
        if (mHostScore != mCompetitorScore) {
            if (mCompetitorScore == 0) {
                int diff = mHostScore - mCompetitorScore;
                // Example: host 1500 against 0 moves the base from 50 to 60, and host 300 against
                // 0 moves it to 54. Repeated refreshes keep adding until the cap of 85.
                if (diff > 1000) {
                    progressBase = progressBase + 10;
                } else {
                    progressBase = progressBase + 4;
                }
                if (progressBase > 85) {
                    progressBase = 85;
                }
                rankProgressBar.setProgress(progressBase);
                return;
            } else if (mHostScore == 0) {
                int diff = mCompetitorScore - mHostScore;
                if (diff > 1000) {
                    progressBase = progressBase - 10;
                } else {
                    progressBase = progressBase - 4;
                }
                if (progressBase < 15) {
                    progressBase = 15;
                }
                rankProgressBar.setProgress(progressBase);
                return;
            } else {
                // Maps the host's share onto 0..100 with 50 as a tie. Host 300 against 100 gives
                // 200/400*50+50 = 75. Host 900 against 100 gives 90 before it is clamped to 85.
                progressValue = (int) ((double) (mHostScore - mCompetitorScore)
                        / (double) (mHostScore + mCompetitorScore) * 50.0 + 50.0);
            }
        }

        if (mHostScore == mCompetitorScore) {
            progressValue = 50;
        }

        // Clamping keeps both sides visible on the bar; the zero-score branch uses the same 15..85
        // range.
        if (progressValue < 15) {
            progressValue = 15;
        }
        if (progressValue > 85) {
            progressValue = 85;
        }
        rankProgressBar.setProgress(progressValue);
    }

    /**
     * Sets up the panel for a new match. Any entry whose uid differs from hostId is treated as the
     * competitor, so with more than two entries the last non-host entry wins. Loads avatars, names
     * and the background from pkInfo.backUrl, sets progressBase back to 50 and renders the first
     * scores. Nothing happens when hostId or pkInfo is null or fewer than two entries arrive.
     */
    public final void bindPkData(List<PKGameUserData> pkListData, PKGameInfoData pkInfo) {
        if (pkListData == null || pkListData.size() < 2
                || pkInfo == null) {
            return;
        }
        if (hostId == null) {
            return;
        }
        for (int i = 0; i < pkListData.size(); i++) {
            PKGameUserData item = pkListData.get(i);
            if (hostId.equals(item.uid)) {
                hostScore = item.score;
                hostName = item.nickname;
                hostHeadUrl = item.headUrl;
            } else {
                competitorId = item.uid;
                competitorScore = item.score;
                competitorName = item.nickname;
                competitorHeadUrl = item.headUrl;
            }
        }
        // The same avatars and names go to both the static panel and the animation views, so the
        // intro shows the matched players.
        hostHead.loadImage(hostHeadUrl, R.drawable.default_icon);
        competitorHead.loadImage(competitorHeadUrl, R.drawable.default_icon);
        hostHead.setBorder(1, Color.parseColor("#ee11f3"));
        competitorHead.setBorder(1, Color.parseColor("#1fd5dc"));

        hostNameText.setText(hostName);
        competitorNameText.setText(competitorName);

        hostHeadAni.loadImage(hostHeadUrl, R.drawable.default_icon);
        competitorHeadAni.loadImage(competitorHeadUrl, R.drawable.default_icon);
        hostNameAni.setText(hostName);
        competitorNameAni.setText(competitorName);

        backgroundImage.loadImage(pkInfo.backUrl, R.drawable.pk_nonscreen_background);
        progressBase = 50;
        refreshScores(hostScore, competitorScore);
    }

    /**
     * Truncates milliseconds to whole seconds before formatting; 65400 becomes 65.
     */
    public final void updateTime(long millsTime) {
        int seconds = (int) millsTime / 1000;
        timeText.setText(MyCountDownTimer.formatSeconds(seconds));
    }

    /**
     * Builds a new set on each call and runs the scale and both slides in parallel. The set lasts
     * as long as its longest child, the 1300 ms scale.
     */
    public final void startAnimations() {
        animatorSet = new AnimatorSet();
        if (animatorListener != null) {
            animatorSet.addListener(animatorListener);
        }
        animatorSet.play(createScaleAnimator()).with(createHostSlideAnimator())
                .with(createCompetitorSlideAnimator());
        animatorSet.start();
    }

    /**
     * end() jumps every child to its final value and fires the end callbacks, so listeners see the
     * animation finish, not stop midway.
     */
    public final void cancelAnimations() {
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.end();
        }
    }

    /**
     * Scales from 2.0 down to 0.5, back up to 0.7, then settles at 0.6. The animator has no target
     * of its own, so the update listener copies each frame's values onto aniImage.
     */
    private ValueAnimator createScaleAnimator() {
        ValueAnimator mAnimator = ValueAnimator
                .ofPropertyValuesHolder(PropertyValuesHolder.ofFloat("scaleX", 2.0f, 0.5f, 0.7f, 0.6f),
                        PropertyValuesHolder.ofFloat("scaleY", 2.0f, 0.5f, 0.7f, 0.6f));
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(final ValueAnimator animation) {
                float scaleX = (Float) animation.getAnimatedValue("scaleX");
                float scaleY = (Float) animation.getAnimatedValue("scaleY");
                aniImage.setScaleX(scaleX);
                aniImage.setScaleY(scaleY);
            }
        });
        mAnimator.setInterpolator(new AccelerateInterpolator());
        mAnimator.setDuration(1300);
        return mAnimator;
    }

    /**
     * Slides the competitor group 200 dp left, backs off by 50 px, then returns, which gives a
     * small bounce.
     */
    private ObjectAnimator createCompetitorSlideAnimator() {
        int distance = DimenUtils.dp2px(200.0f);
        ObjectAnimator animation = ObjectAnimator.ofFloat(competitorAniContainer, "translationX", 0,
                -distance, -distance + 50, -distance);
        animation.setDuration(1000);
        return animation;
    }

    /**
     * Mirrors the competitor slide to the right with the same 50 px bounce, and finishes 300 ms
     * before the scale animation.
     */
    private ObjectAnimator createHostSlideAnimator() {
        int distance = DimenUtils.dp2px(200.0f);
        ObjectAnimator animation = ObjectAnimator.ofFloat(hostAniContainer, "translationX", 0,
                distance, distance - 50, distance);

        animation.setDuration(1000);
        return animation;
    }

    /**
     * Subtraction floored at zero: (10, 4) gives 6, while (4, 10) and (5, 5) give 0.
     */
    static long saturatingSubtract(long a, long b) {
        return b < a ? a - b : 0L;
    }


    /**
     * Feeds a crit countdown into the crit progress bar, measured in whole seconds.
     */
    static final class CritCountDownListener implements MyCountDownTimer.CountDownLitener {
        final PKNonSrceenUIControl control;

        CritCountDownListener(PKNonSrceenUIControl control) {
            this.control = control;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Example: 4800 ms remaining sets the bar to 4.
            int seconds = (int) millisUntilFinished / 1000;
            control.critProgressBar.setProgress(seconds);
        }

        @Override
        public void onFinish() {
            // Empties the bar, then calls reset() to swap the crit row back for the normal row.
            control.critProgressBar.setProgress(0);
            control.reset();

        }
    }
}
