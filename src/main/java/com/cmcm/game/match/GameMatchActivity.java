/*
 * Runs the game matchmaking screen. onCreate fills the player's own card from the current account,
 * reads the GameBean passed by start, builds a GameMatchPresenter and joins the match. The
 * presenter then drives the screen through onStateChanged, onCountdownTick and onMatchSuccess. A
 * success binds both players and slides the two cards apart over one second; when that ends, this
 * screen closes and GamePlayActivity opens. onDestroy quits an uncancelled match, unregisters the
 * presenter and stops the running animations.
 */
package com.cmcm.game.match;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.game.match.dao.GameBean;
import com.cmcm.game.match.message.GameMatchConstants;
import com.cmcm.game.match.presenter.GameMatchPresenter;
import com.cmcm.game.match.widget.SpreadView;
import com.cmcm.game.match.widget.SpreadViewProgressUpdateListener;
import com.cmcm.game.match.widget.SpreadViewAnimStateListener;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.util.MyCountDownTimer;
import com.cmcm.util.PermissionUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.live.royal.R;
import com.zopim.android.sdk.anim.AnimationListenerAdapter;

import java.util.concurrent.atomic.AtomicInteger;

public class GameMatchActivity extends BaseActivity implements View.OnClickListener, GameMatchPresenter.MatchStateListener {
    private View avatarLayout;
    private SpreadView spreadView;
    private TextView stateText, counterText, matchAgainButton, cancelButton, successGameName;
    private View ownView, rivalView;
    private GameMatchPresenter presenter;
    private int state = 0;
    /**
     * Stays null when the activity has no intent; onStateChanged, onMatchSuccess and onClick read
     * its fields, so they need it set.
     */
    GameBean gameBean = null;
    View successLayout;
    /**
     * Holds the success slide animation so onDestroy can detach its listeners and cancel it.
     */
    private AnimatorSet matchSet;

    /**
     * The GameBean travels under the "extra_game_id" key that onCreate reads back.
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context launch the screen. The launch goes
     * through PermissionUtil with the camera, microphone and phone permission set plus a boolean
     * array.
     */
    public static void start(Context context, GameBean content) {
        Intent intent = new Intent(context, GameMatchActivity.class);
        intent.putExtra("extra_game_id", content);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PermissionUtil.startActivityWithPermissions(context, intent, PermissionUtil.cameraMicPhonePermissions, new boolean[]{true, true, false});
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_match);
        avatarLayout = findViewById(R.id.avatar_layout);
        stateText = (TextView) findViewById(R.id.match_state);
        counterText = (TextView) findViewById(R.id.counter);
        ownView = findViewById(R.id.own);
        rivalView = findViewById(R.id.rival);
        SimpleDraweeView ownAvatar = ((SimpleDraweeView) ownView.findViewById(R.id.avatar));
        ownAvatar.setImageURI(AccountManager.getInstance().getCurrentAccount().face);
        String age = AccountManager.getInstance().getCurrentAccount().age;
        boolean showBirthday = AccountManager.getInstance().getCurrentAccount().showBirthday;
        // The age and sex badge is hidden when age is empty or not positive, or when showBirthday
        // is set. Otherwise sex 1 picks the male styling, 0 the female, and any other value leaves
        // the layout's default.
        if (TextUtils.isEmpty(age) || Integer.valueOf(age) <= 0 || showBirthday) {
            ownView.findViewById(R.id.info).setVisibility(View.GONE);
        } else {
            ((TextView) ownView.findViewById(R.id.age)).setText(age);
            Integer sex = Integer.valueOf(AccountManager.getInstance().getCurrentAccount().sex);
            if (sex == 1) {
                ownView.findViewById(R.id.info).setBackgroundResource(R.drawable.bg_game_match_male);
                ((ImageView) ownView.findViewById(R.id.sex)).setImageResource(R.drawable.ic_game_male);
            } else if (sex == 0) {
                ownView.findViewById(R.id.info).setBackgroundResource(R.drawable.bg_game_match_female);
                ((ImageView) ownView.findViewById(R.id.sex)).setImageResource(R.drawable.ic_game_female);
            }
        }
        TextView ownLocation = (TextView) ownView.findViewById(R.id.location);
        AccountInfo accountInfo = AccountManager.getInstance().getCurrentAccount();
        // Shows the localized unknown-location string when showDistance is set or district is
        // empty; otherwise it shows the district itself.
        String location = (accountInfo.showDistance || accountInfo.district.isEmpty())
                ? getResources().getString(R.string.nearby_header_location_unknown) : accountInfo.district;
        ownLocation.setText(location);
        ((TextView) ownView.findViewById(R.id.name)).setText(AccountManager.getInstance().getCurrentAccount().nickname);
        spreadView = (SpreadView) findViewById(R.id.anim_view);
        matchAgainButton = (TextView) findViewById(R.id.match_again);
        cancelButton = (TextView) findViewById(R.id.cancel_match);
        matchAgainButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        successGameName = (TextView) findViewById(R.id.success_game_name);
        successLayout = findViewById(R.id.success_match_layout);
        if (getIntent() != null) {
            gameBean = getIntent().getParcelableExtra("extra_game_id");
        }
        // The presenter receives mainHandler. joinMatch runs last, after every view its callbacks
        // touch has been assigned.
        presenter = new GameMatchPresenter(this, gameBean, mainHandler);
        presenter.joinMatch();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // The match is quit here only when the presenter has not already been flagged as
            // cancelled.
            if (!presenter.cancelled) {
                presenter.quitMatch();
            }
            presenter.unregister();
        }
        // Listeners are removed before cancel because AnimatorSet.cancel also delivers
        // onAnimationEnd. That would otherwise finish this activity and start GamePlayActivity
        // from a destroyed one.
        if (matchSet != null) {
            matchSet.removeAllListeners();
            matchSet.cancel();
            matchSet = null;
        }
        if (spreadView != null) {
            spreadView.stopAnimations();
            spreadView = null;
        }
    }

    @Override
    public final void onStateChanged(int state) {
        // State 2 hides the avatar row and the cancel button and shows the game title. Only state
        // 1 shows the countdown, and only state 3 shows the match again button.
        avatarLayout.setVisibility(state != 2 ? View.VISIBLE : View.GONE);
        counterText.setVisibility((state == 1) ? View.VISIBLE : View.GONE);
        matchAgainButton.setVisibility(state == 3 ? View.VISIBLE : View.GONE);
        cancelButton.setVisibility(state != 2 ? View.VISIBLE : View.GONE);
        boolean successState = state == 2;
        // gameBean must be non-null here, since its title is read on every state change.
        successGameName.setText(gameBean.title);
        successGameName.setVisibility(successState ? View.VISIBLE : View.GONE);
        if (state == 1 && spreadView != null) {
            spreadView.setVisibility(View.VISIBLE);
            // three staggered ripple animators played together
            spreadView.animators = new ValueAnimator[3];
            spreadView.progress = new float[spreadView.animators.length];
            for (int i = 0; i < spreadView.animators.length; i++) {
                // Delays are i*400 ms, so the ripples start at 0, 400 and 800 ms. Each update
                // listener gets its index i, which matches a slot in the progress array sized just
                // above.
                ValueAnimator animator = SpreadView.createAnimator();
                animator.setStartDelay(i * 400);
                animator.addUpdateListener(new SpreadViewProgressUpdateListener(spreadView, i));
                spreadView.animators[i] = animator;
            }
            AnimatorSet spreadSet = new AnimatorSet();
            spreadSet.playTogether(spreadView.animators);
            spreadSet.addListener(new SpreadViewAnimStateListener(spreadView));
            spreadSet.start();
        } else if (spreadView != null) {
            spreadView.stopAnimations();
        }
        String stateLabel;
        // Only success and failure are reported, as page 2 with act 4 or 5; every other state
        // shows the matching label and sends no report.
        if (state == 2) {
            GameMatchReporter.report((byte) 2, 4, gameBean.gameId);
            stateLabel = "SUCCESSFUL";
        } else if (state == 3) {
            GameMatchReporter.report((byte) 2, 5, gameBean.gameId);
            stateLabel = "FAILED";
        } else {
            stateLabel = "MATCHING...";
        }
        stateText.setText(stateLabel);
    }

    @Override
    public final void onMatchSuccess(GameMatchConstants.MatchSuccessBean bean) {
        // The swap is made on the bean itself, so GamePlayActivity later receives the reordered
        // pair.
        if (AccountManager.getInstance().getUserId().equals(bean.secondUser.userId)) {
            //我是用户2，则将用户1与用户2交换位置
            GameMatchConstants.User user = bean.firstUser;
            bean.firstUser = bean.secondUser;
            bean.secondUser = user;
        }
        bindUser(ownView, bean.firstUser);
        rivalView.setVisibility(View.VISIBLE);
        bindUser(rivalView, bean.secondUser);
        //start game when animation ends
        int offset = ownView.getLeft();
        ObjectAnimator ownAnim = ObjectAnimator.ofFloat(ownView, View.TRANSLATION_X, 0f, -offset);
        ObjectAnimator rivalAnim = ObjectAnimator.ofFloat(rivalView, View.TRANSLATION_X, 0f, offset);
        AnimatorSet set = new AnimatorSet();
        matchSet = set;
        set.playTogether(ownAnim, rivalAnim);
        set.setDuration(1000);
        set.setInterpolator(new DecelerateInterpolator());

        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(500);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setFillAfter(true);
        AtomicInteger count = new AtomicInteger();
        rotateAnimation.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animation animation) {
                GameMatchActivity.this.finish();
                GamePlayActivity.start(GameMatchActivity.this, bean, gameBean);
            }
        });
        rotateAnimation.setRepeatCount(1);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        // When the one-second slide ends, the vs view is shown, this activity finishes and
        // GamePlayActivity starts with the match bean and gameBean.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animation) {
                successLayout.findViewById(R.id.vs).setVisibility(View.VISIBLE);
                GameMatchActivity.this.finish();
                GamePlayActivity.start(GameMatchActivity.this, bean, gameBean);
            }
        });
        set.start();
    }

    /**
     * Mirrors the own-card binding in onCreate, but also hides the badge when sex is negative.
     * showBirthday is read from the current account, not from user, and age becomes text by string
     * concatenation.
     */
    private static void bindUser(View view, GameMatchConstants.User user) {
        ((SimpleDraweeView) view.findViewById(R.id.avatar)).setImageURI(user.avatarUrl);
        boolean showBirthday = AccountManager.getInstance().getCurrentAccount().showBirthday;
        if (user.age <= 0 || user.sex < 0 || showBirthday) {
            view.findViewById(R.id.info).setVisibility(View.GONE);
        } else {
            ((TextView) view.findViewById(R.id.age)).setText(user.age + "");
            if (user.sex == 1) {
                view.findViewById(R.id.info).setBackgroundResource(R.drawable.bg_game_match_male);
                ((ImageView) view.findViewById(R.id.sex)).setImageResource(R.drawable.ic_game_male);
            } else if (user.sex == 0) {
                view.findViewById(R.id.info).setBackgroundResource(R.drawable.bg_game_match_female);
                ((ImageView) view.findViewById(R.id.sex)).setImageResource(R.drawable.ic_game_female);
            }
        }
        ((TextView) view.findViewById(R.id.name)).setText(user.nickname);
        ((TextView) view.findViewById(R.id.location)).setText(user.area);
    }

    @Override
    public final void onCountdownTick(int seconds) {
        // Each tick's seconds value is shown as text formatted by MyCountDownTimer.formatSeconds.
        counterText.setText(MyCountDownTimer.formatSeconds(seconds));
    }

    @Override
    public void onClick(View v) {
        // Match again reports act 2 and rejoins through the presenter. Cancel reports act 1, quits
        // the match and finishes the screen.
        switch (v.getId()) {
            case R.id.match_again:
                GameMatchReporter.report((byte) 2, 2, gameBean.gameId);
                this.presenter.joinMatch();
                break;
            case R.id.cancel_match:
                GameMatchReporter.report((byte) 2, 1, gameBean.gameId);
                this.presenter.quitMatch();
                this.finish();
                break;
        }
    }

}
