/*
 * Drives the views of a two-sided match overlay inside a given root view, splitting users into an
 * s side (the entry whose uid matches the given user name) and a y side with mirrored pairs of
 * views. The constructor only stores its collaborators, and bindViews must run before the other
 * methods because it looks up and wires every view. updateUsers lays out both displayers and
 * starts the entry animation. The score, countdown, strike, rank and gift methods update the
 * running match, showResultAnimated shows the outcome, and reset returns the views to their idle
 * state. The shared Handler delays hides and runs rank updates, barWidth is cached from layout for
 * the score bar, and giftAnimating gates the diamond gain animation.
 */
package com.cmcm.game.pkgame;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.StringUtil;
import com.cmcm.game.pkgame.data.PKGameUserData;
import com.cmcm.game.pkgame.data.PKPunishGift;
import com.cmcm.game.pkgame.data.TopUserInfo;
import com.cmcm.game.pkgame.message.PKGameHostRankContent;
import com.cmcm.game.vidcon.ActivityCountDownView;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.live.utils.FailReason;
import com.cmcm.live.utils.ImageUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.util.MyCountDownTimer;
import com.cmcm.vcall.dimensutils.PkDimensUtils;
import com.cmcm.view.LowMemImageView;
import com.cmcm.view.MarqueeText;
import com.cmcm.view.ServerImageView;
import com.torrovex.cmvideo.chat.util.LiveCommonReport;
import com.torrovex.cmvideo.chat.view.StrokeTextView;

import java.util.ArrayList;
import java.util.List;

public class PKGameUIControl {

	/**
	 * Container for the diamond gain label; playDiamondAnimation fades it in and hands the
	 * controller to the fly-up listeners that move it.
	 */
	View diamondLayout;
	/**
	 * When true, startEntryAnimation runs the image countdown and updateAudienceGuide does
	 * nothing; when false, the countdown is skipped and the guide may show.
	 */
	private boolean liveMode;
	public ViewGroup rootView;
	private TextView sProgressText = null;
	private TextView yProgressText = null;
	/**
	 * Pixel width of the progress row. 0 means no layout has been seen yet, and updateScoreBar
	 * then falls back to screen width minus 18 dp.
	 */
	private int barWidth = 0;
	ImageView previewImage;
	private TextView sScoreText;
	private TextView yScoreText;
	private TextView playTypeText;
	LowMemImageView countDownImage;
	private ActivityCountDownView countDownView;
	/**
	 * Reset to 3 by startEntryAnimation before the countdown animator starts; the countdown
	 * listeners receive this controller.
	 */
	int countdown = 3;
	private TextView cutdownTimeText;
	private TextView strikeTimeText;
	FrameLayout timeBg;
	RoundImageView sUserAvatar;
	TextView sUserName;
	RoundImageView yUserAvatar;
	TextView yUserName;
	public FrameLayout sUserDisplayer;
	public FrameLayout yUserDisplayer;
	private LowMemImageView pkImage;
	LowMemImageView sResultImage;
	ServerImageView yResultImage;
	StrokeTextView winCountText;
	/**
	 * Set at the start of playDiamondAnimation and cleared through clearGiftAnimating; while it is
	 * set, showDiamondGain defers a new gain by 1500 ms.
	 */
	boolean giftAnimating = false;
	private TextView diamondText;
	private ViewFlipper rankLeftFlipper;
	private ViewFlipper rankRightFlipper;
	private ViewGroup rankLeftLayout;
	private ViewGroup rankRightLayout;
	private Vibrator vibrator;
	LowMemImageView sResultIcon;
	LowMemImageView yResultIcon;
	LowMemImageView loadingImage;
	private RelativeLayout sUserLayout;
	private RelativeLayout yUserLayout;
	private FrameLayout userWindow;
	private Context context;
	private Handler handler;
	private View.OnClickListener clickListener;
	public LinearLayout progressLayout;
	MarqueeText cutdownText;

	// Clears the diamond animation flag.
	static boolean clearGiftAnimating(PKGameUIControl control) {
		control.giftAnimating = false;
		return false;
	}

	/**
	 * Only stores its arguments and looks up no view, so bindViews must be called before any
	 * method that touches a view.
	 */
	public PKGameUIControl(boolean liveMode, ViewGroup rootView, Context context, Handler handler,
	                       View.OnClickListener clickListener) {
		this.liveMode = liveMode;
		this.rootView = rootView;
		this.context = context;
		this.clickListener = clickListener;
		this.handler = handler;

	}

	/**
	 * Looks up every view from rootView and sets the avatar borders. It attaches the shared click
	 * listener to both user rows, both displayers, both rank panels, all six top-rank avatars, the
	 * audience guide and the gift frame, and starts the rank panels and the marquee hidden. Most
	 * looked-up views are dereferenced here without a null check, so the layout must contain each
	 * of those ids.
	 */
	public final void bindViews() {
		previewImage = (ImageView) rootView.findViewById(R.id.pk_preview);
		progressLayout = (LinearLayout) rootView.findViewById(R.id.pk_progress);
		sProgressText = (TextView) rootView.findViewById(R.id.s_pro_tv);
		yProgressText = (TextView) rootView.findViewById(R.id.y_pro_tv);
		sScoreText = (TextView) rootView.findViewById(R.id.pk_snum);
		yScoreText = (TextView) rootView.findViewById(R.id.pk_ynum);

		playTypeText = (TextView) rootView.findViewById(R.id.pk_playtype_tv);
		countDownImage = (LowMemImageView) rootView.findViewById(R.id.count_down);
		sResultIcon = (LowMemImageView) rootView.findViewById(R.id.s_result_img);
		yResultIcon = (LowMemImageView) rootView.findViewById(R.id.y_result_img);
		sResultImage = (LowMemImageView) rootView.findViewById(R.id.s_result);
		yResultImage = (ServerImageView) rootView.findViewById(R.id.y_result);
		winCountText = (StrokeTextView) rootView.findViewById(R.id.tvWinCount);
		diamondLayout = rootView.findViewById(R.id.layout_diamond);
		diamondText = (TextView) rootView.findViewById(R.id.tv_diamond);

		sUserLayout = (RelativeLayout) rootView.findViewById(R.id.pk_suserinfo_lin);
		sUserAvatar = (RoundImageView) rootView.findViewById(R.id.pk_suserinfo_head);
		sUserName = (TextView) rootView.findViewById(R.id.pk_suserinfo_name);
		// The s avatar border uses the same colour that playScoreIncrease uses for the s side; the
		// y avatar likewise matches the y side's increase colour.
		sUserAvatar.setBorder(1, Color.parseColor("#FFff42ff"));

		yUserLayout = (RelativeLayout) rootView.findViewById(R.id.pk_yuserinfo_lin);
		yUserAvatar = (RoundImageView) rootView.findViewById(R.id.pk_yuserinfo_head);
		yUserName = (TextView) rootView.findViewById(R.id.pk_yuserinfo_neam);
		yUserAvatar.setBorder(1, Color.parseColor("#FF00FDFF"));
		loadingImage = (LowMemImageView) rootView.findViewById(R.id.loading_image);

		sUserLayout.setOnClickListener(clickListener);
		yUserLayout.setOnClickListener(clickListener);
		userWindow = (FrameLayout) rootView.findViewById(R.id.pk_user_windown);

		sUserDisplayer = (FrameLayout) rootView.findViewById(R.id.pk_suserinfo_displayer);
		yUserDisplayer = (FrameLayout) rootView.findViewById(R.id.pk_yuserinfo_displayer);
		sUserDisplayer.setOnClickListener(clickListener);
		yUserDisplayer.setOnClickListener(clickListener);

		cutdownText = (MarqueeText) rootView.findViewById(R.id.pk_cutdown);
		cutdownText.setVisibility(View.GONE);
		countDownView = (ActivityCountDownView) rootView.findViewById(R.id.vidcon_count_down_tv);
		// The margin is only adjusted when the view sits in a FrameLayout. The start margin is
		// 6/239 of the screen width, multiplied before dividing so integer division loses less;
		// for example, 1080 px gives 6480 / 239 = 27 px.
		if (countDownView.getLayoutParams() != null && countDownView.getLayoutParams() instanceof FrameLayout.LayoutParams){
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) countDownView.getLayoutParams();
			lp.setMarginStart(DimenUtils.getScreenWidth() * 6/239);
			countDownView.setLayoutParams(lp);
		}

		rankLeftLayout = (ViewGroup) rootView.findViewById(R.id.pk_rank_left);
		rankRightLayout = (ViewGroup) rootView.findViewById(R.id.pk_rank_right);
		// Both panels hold a flipper with the same id, so each lookup is scoped to its own panel
		// rather than to rootView.
		rankLeftFlipper = (ViewFlipper) rankLeftLayout.findViewById(R.id.pk_rank_vf);
		rankRightFlipper = (ViewFlipper) rankRightLayout.findViewById(R.id.pk_rank_vf);
		rankLeftLayout.setOnClickListener(clickListener);
		rankLeftLayout.setBackgroundResource(R.drawable.bg_pk_rank_left);
		rankLeftLayout.setVisibility(View.GONE);
		rankRightLayout.setOnClickListener(clickListener);
		rankRightLayout.setBackgroundResource(R.drawable.bg_pk_rank_right);
		rankRightLayout.setVisibility(View.GONE);
		cutdownTimeText = (TextView) rootView.findViewById(R.id.pktime);
		timeBg =  (FrameLayout) rootView.findViewById(R.id.pk_time_bg);

		pkImage = (LowMemImageView) rootView.findViewById(R.id.pk_img);
		// These fields are declared lower in the class and are assigned here like the rest.
		audienceGuideText = rootView.findViewById(R.id.txt_audience_first_guide);
		audienceGuideLayout = rootView.findViewById(R.id.layout_audience_first_guide);
		audienceGuideLayout.setOnClickListener(clickListener);

		sTopRank1Avatar = (RoundImageView) rootView.findViewById(R.id.stoplist_top1);
		sTopRank2Avatar = (RoundImageView) rootView.findViewById(R.id.stoplist_top2);
		sTopRank3Avatar = (RoundImageView) rootView.findViewById(R.id.stoplist_top3);

		yTopRank1Avatar = (RoundImageView) rootView.findViewById(R.id.ytoplist_top1);
		yTopRank2Avatar = (RoundImageView) rootView.findViewById(R.id.ytoplist_top2);
		yTopRank3Avatar = (RoundImageView) rootView.findViewById(R.id.ytoplist_top3);

		strikeFrame = (FrameLayout) rootView.findViewById(R.id.strike_frame);
		strikeTimeNumText = (TextView) rootView.findViewById(R.id.strike_time_num);
		strikeProgress = (ProgressBar) rootView.findViewById(R.id.strike_prograss);
		strikeTimeText = (TextView) rootView.findViewById(R.id.strike_time_tv);
		giftProgress = (ProgressBar) rootView.findViewById(R.id.sendgift_progress);
		giftFrame = (FrameLayout) rootView.findViewById(R.id.pk_sendgift_fra);
		giftIcon = (LowMemImageView) rootView.findViewById(R.id.gift_icon);
		giftText = (TextView) rootView.findViewById(R.id.sendgift_text);

		sTopRank1Avatar.setBorder(1, Color.parseColor("#FFFF00FF"));
		sTopRank2Avatar.setBorder(1, Color.parseColor("#FFFF00FF"));
		sTopRank3Avatar.setBorder(1, Color.parseColor("#FFFF00FF"));
		yTopRank1Avatar.setBorder(1, Color.parseColor("#FF00FDFF"));
		yTopRank2Avatar.setBorder(1, Color.parseColor("#FF00FDFF"));
		yTopRank3Avatar.setBorder(1, Color.parseColor("#FF00FDFF"));

		sTopRank1Avatar.setOnClickListener(clickListener);
		sTopRank2Avatar.setOnClickListener(clickListener);
		sTopRank3Avatar.setOnClickListener(clickListener);

		yTopRank1Avatar.setOnClickListener(clickListener);
		yTopRank2Avatar.setOnClickListener(clickListener);
		yTopRank3Avatar.setOnClickListener(clickListener);

		giftFrame.setOnClickListener(clickListener);

		// Caches a bar width for updateScoreBar whenever the progress row is laid out. The stored
		// value is right - left, the laid-out width of the row.
		progressLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom,
			                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
				barWidth = right - left;

			}
		});
	}

	private PkFollowController followController;

	/**
	 * Inflates the follow layout against yUserDisplayer for its layout params without attaching
	 * it, then adds it so it sits over the y side's area. The controller created for it is kept
	 * until hideFollow or reset releases it.
	 */
	public final void showFollow(String uid, String userName)
	{
		View followView = LayoutInflater.from(context).inflate(R.layout.layout_pk_follow,
				yUserDisplayer, false);
		yUserDisplayer.addView(followView);
		followController = new PkFollowController(followView, uid, userName);
	}

	public final void hideFollow()
	{
		// Removes every child of yUserDisplayer, not only the follow view, before releasing the
		// controller.
		yUserDisplayer.removeAllViews();
		if (followController != null)
		{
			followController.release();
			followController = null;
		}
	}

	/**
	 * Hides any strike banner and slides both user rows in, then either plays the countdown in
	 * live mode or goes straight to the PK image. In live mode the animator runs once and repeats
	 * twice, giving three 800 ms passes from 0 to 1 (2400 ms in all), starting from the 3 image
	 * set here.
	 */
	final void startEntryAnimation(){
		hideStrike();
		AnimationSet sUserAnimationSet = (AnimationSet) AnimationUtils.loadAnimation(context, R.anim.pk_game_s_userinfo);
		sUserLayout.startAnimation(sUserAnimationSet);

		AnimationSet yUserAnimationSet = (AnimationSet) AnimationUtils.loadAnimation(context, R.anim.pk_game_y_userinfo);
		yUserLayout.startAnimation(yUserAnimationSet);

		countdown = 3;
		if (!liveMode) {
			countDownImage.setVisibility(View.GONE);
			playPkImageAnimation();
			return;
		}

		countDownImage.setVisibility(View.VISIBLE);
		countDownImage.setImageResource(R.drawable.icon_uplive_count_3);
		ValueAnimator countDownAnim = ValueAnimator.ofFloat(0F, 1F);
		countDownAnim.setTarget(countDownImage);
		countDownAnim.setRepeatCount(2);
		countDownAnim.setDuration(800);
		countDownAnim.setInterpolator(new DecelerateInterpolator());
		countDownAnim.addListener(new PKGameUIControlCountdownAnimatorListener(this));
		countDownAnim.addUpdateListener(new PKGameUIControlCountdownScaleListener(this));
		countDownAnim.start();
	}

	/**
	 * Shows the PK image for its animation and hides it 1 second after the animation ends, via the
	 * shared handler; reset clears the animation and hides the image directly.
	 */
	final void playPkImageAnimation(){
		pkImage.setVisibility(View.VISIBLE);
		AnimationSet pkAnimationSet = (AnimationSet) AnimationUtils.loadAnimation(context, R.anim.pk_game_pk_image);
		pkAnimationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						pkImage.setVisibility(View.GONE);
					}
				}, 1000L);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		pkImage.startAnimation(pkAnimationSet);
	}

	/**
	 * An entry whose uid equals userName, ignoring case, fills the s views; every other entry
	 * fills the y views, so with several non-matching entries the last one wins. When
	 * useScreenRect is set, each displayer is sized from the fixed screen rect (index 0 for s, 1
	 * for y). Otherwise it uses the entry's interview rect, scaled from the entry's own stream
	 * size to streamWidth by streamHeight. Result views from a previous match are hidden first.
	 */
	public final void updateUsers(List<PKGameUserData> pkGameUserDatas, String userName,
	                     boolean showGuide, int streamWidth, int streamHeight, boolean useScreenRect) {
		int s = 0;
		int y = 0;
		yResultIcon.setVisibility(View.GONE);
		sResultIcon.setVisibility(View.GONE);
		yResultImage.setVisibility(View.GONE);
		sResultImage.setVisibility(View.GONE);
		winCountText.setVisibility(View.GONE);
		// uid is dereferenced for every entry, so each entry must carry one. The score bar is
		// refreshed after every entry with the totals seen so far; for example, with [remote 5,
		// local 3] it first shows 0 to 5 and then 3 to 5.
		for (int i = 0; i < pkGameUserDatas.size(); i++) {
			if (pkGameUserDatas.get(i).uid.equalsIgnoreCase(userName)) {
				PKGameUserData local = pkGameUserDatas.get(i);
				Rect localRect = PkDimensUtils.computeScaledRect(local.interviewY,
						local.interviewX, local.interviewWidth, local.interviewHeight, local.streamWidth, local.streamHeight,
						streamWidth, streamHeight);
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) sUserDisplayer.getLayoutParams();
				if (useScreenRect) {
					layoutParams.height = PkDimensUtils.getPkRectWithScreen(0, ApplicationDelegate.getContext()).height();
					layoutParams.width = PkDimensUtils.getPkRectWithScreen(0, ApplicationDelegate.getContext()).width();
					// Both the plain left margin and the start margin are set, with end margin 0,
					// so placement holds in both left-to-right and right-to-left layouts.
					layoutParams.setMargins(PkDimensUtils.getPkRectWithScreen(0, ApplicationDelegate.getContext()).left,
							PkDimensUtils.getPkRectWithScreen(0, ApplicationDelegate.getContext()).top, 0, 0);
					layoutParams.setMarginStart(PkDimensUtils.getPkRectWithScreen(0, ApplicationDelegate.getContext()).left);
					layoutParams.setMarginEnd(0);
				} else {
					layoutParams.height = localRect.height();
					layoutParams.width = localRect.width();
					layoutParams.setMargins(localRect.left, localRect.top, 0, 0);
					layoutParams.setMarginStart(localRect.left);
					layoutParams.setMarginEnd(0);
				}
				sUserDisplayer.setLayoutParams(layoutParams);
				sUserAvatar.displayImage(local.headUrl, R.drawable.default_icon);
				sUserName.setText(local.nickname);
				s = local.score;
			} else {
				PKGameUserData remote = pkGameUserDatas.get(i);
				Rect remoteRect = PkDimensUtils.computeScaledRect(remote.interviewY,
						remote.interviewX, remote.interviewWidth, remote.interviewHeight, remote.streamWidth, remote.streamHeight,
						streamWidth, streamHeight);
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) yUserDisplayer.getLayoutParams();
				if (useScreenRect) {
					layoutParams.height = PkDimensUtils.getPkRectWithScreen(1, ApplicationDelegate.getContext()).height();
					layoutParams.width = PkDimensUtils.getPkRectWithScreen(1, ApplicationDelegate.getContext()).width();
					layoutParams.setMargins(PkDimensUtils.getPkRectWithScreen(1, ApplicationDelegate.getContext()).left,
							PkDimensUtils.getPkRectWithScreen(1, ApplicationDelegate.getContext()).top, 0, 0);
					layoutParams.setMarginStart(PkDimensUtils.getPkRectWithScreen(1, ApplicationDelegate.getContext()).left);
					layoutParams.setMarginEnd(0);
				} else {
					layoutParams.height = remoteRect.height();
					layoutParams.width = remoteRect.width();
					layoutParams.setMargins(remoteRect.left, remoteRect.top, 0, 0);
					layoutParams.setMarginStart(remoteRect.left);
					layoutParams.setMarginEnd(0);
				}
				yUserDisplayer.setLayoutParams(layoutParams);
				yUserAvatar.displayImage(remote.headUrl, R.drawable.default_icon);
				yUserName.setText("" + remote.nickname);
				y = remote.score;
			}

			updateScoreBar(s, y);
			loadingImage.setVisibility(View.VISIBLE);
		}
		// The guide check runs only when there was at least one entry, while the entry animation
		// below starts even for an empty list.
		if (pkGameUserDatas.size() > 0) {
			updateAudienceGuide(s, y, showGuide);
		}
		startEntryAnimation();
	}

	public final void setPlayType(String playtype) {
		if (playTypeText != null) {
			playTypeText.setText(playtype);
		}
	}

	/**
	 * The text is always replaced, but scrolling only starts when the marquee was hidden before
	 * this call and the text needs more than 200 dp. Calls while it is already visible just swap
	 * the text; reset stops the scroll and hides the marquee so the next call can restart it.
	 */
	public final void showCutdownText(String text) {
		cutdownText.setText(text);
		if (cutdownText.getVisibility() == View.GONE){
			if (cutdownText.shouldScroll(DimenUtils.dpToPx(200))){
				cutdownText.startScrollAt(3, DimenUtils.dpToPx(200));
			}
		}
		cutdownText.setVisibility(View.VISIBLE);
	}

	/**
	 * Stops scrolling, timers, flippers and animations, and hides the marquee, countdown, gift,
	 * rank panels, top-rank avatars, strike banner, PK image and audience guide. It also releases
	 * the follow controller and sets the play type text back to the countdown string.
	 */
	public final void reset() {
		if (cutdownText != null) {
			cutdownText.stopScroll();
			cutdownText.setVisibility(View.GONE);
		}
		if (followController != null)
		{
			followController.release();
			followController = null;
		}
		resetGift();
		// countDownView is dropped after hiding, so a later reset skips it, and only another
		// bindViews looks it up again.
		if (countDownView != null){
			countDownView.setVisibility(View.GONE);
			countDownView = null;
		}
		if (giftFrame != null)
		{
			giftFrame.setVisibility(View.GONE);
		}
		if (giftProgress != null)
		{
			giftProgress.setProgress(0);
		}
		if (rankLeftFlipper != null && rankLeftFlipper.isFlipping()) {
			rankLeftFlipper.stopFlipping();
		}
		if (rankRightFlipper != null && rankRightFlipper.isFlipping()) {
			rankRightFlipper.stopFlipping();
		}
		if (rankLeftLayout != null) {
			rankLeftLayout.setVisibility(View.GONE);
		}
		if (rankRightLayout != null) {
			rankRightLayout.setVisibility(View.GONE);
		}

		if (playTypeText != null) {
			playTypeText.setText(R.string.pkgame_live_pkgame_countdown);
		}
		// These are not null-checked, unlike the fields above, so reset must only be called
		// after bindViews.
		sTopRank3Avatar.setVisibility(View.GONE);
		sTopRank2Avatar.setVisibility(View.GONE);
		sTopRank1Avatar.setVisibility(View.GONE);
		yTopRank3Avatar.setVisibility(View.GONE);
		yTopRank2Avatar.setVisibility(View.GONE);
		yTopRank1Avatar.setVisibility(View.GONE);

		hideStrike();
		if (sUserLayout != null){
			sUserLayout.clearAnimation();
		}
		if (yUserLayout != null){
			yUserLayout.clearAnimation();
		}

		if (countDownImage != null){
			countDownImage.clearAnimation();
			countDownImage.setVisibility(View.GONE);
		}

		if (pkImage != null){
			pkImage.clearAnimation();
			pkImage.setVisibility(View.GONE);
		}

		hideAudienceGuide();

		if (vibrator != null){
			vibrator.cancel();
			vibrator = null;
		}
	}

	/**
	 * Shows up to three contributor avatars for one side: isOpScore true targets the s row, false
	 * the y row. Slots fill from slot 3 downward: one entry goes to slot 3, two entries go to
	 * slots 2 and 3 in list order, and three entries go to slots 1, 2 and 3. Null, empty or more
	 * than three entries hide the whole row.
	 */
	public final void updateTopUsers(
			ArrayList<TopUserInfo> current, boolean isOpScore) {
		if (current == null || current.size() <= 0) {
			if (isOpScore) {
				sTopRank3Avatar.setVisibility(View.GONE);
				sTopRank2Avatar.setVisibility(View.GONE);
				sTopRank1Avatar.setVisibility(View.GONE);
			} else {
				yTopRank3Avatar.setVisibility(View.GONE);
				yTopRank2Avatar.setVisibility(View.GONE);
				yTopRank1Avatar.setVisibility(View.GONE);
			}
			return;
		}

		int size = current.size();
		switch (size) {
			case 3:
				if (isOpScore){
					sTopRank3Avatar.setVisibility(View.VISIBLE);
					sTopRank2Avatar.setVisibility(View.VISIBLE);
					sTopRank1Avatar.setVisibility(View.VISIBLE);
					// Prefixing an empty string turns a null logo into the text "null" rather than
					// passing null on.
					sTopRank3Avatar.displayImage("" + current.get(2).logo, R.drawable.default_icon);
					sTopRank2Avatar.displayImage("" + current.get(1).logo, R.drawable.default_icon);
					sTopRank1Avatar.displayImage("" + current.get(0).logo, R.drawable.default_icon);
				} else {
					yTopRank3Avatar.setVisibility(View.VISIBLE);
					yTopRank2Avatar.setVisibility(View.VISIBLE);
					yTopRank1Avatar.setVisibility(View.VISIBLE);
					yTopRank3Avatar.displayImage("" + current.get(2).logo, R.drawable.default_icon);
					yTopRank2Avatar.displayImage("" + current.get(1).logo, R.drawable.default_icon);
					yTopRank1Avatar.displayImage("" + current.get(0).logo, R.drawable.default_icon);
				}
				break;

			case 2:
				if (isOpScore){
					sTopRank1Avatar.setVisibility(View.GONE);
					sTopRank2Avatar.setVisibility(View.VISIBLE);
					sTopRank3Avatar.setVisibility(View.VISIBLE);
					sTopRank2Avatar.displayImage(""  + current.get(0).logo, R.drawable.default_icon);
					sTopRank3Avatar.displayImage("" +  current.get(1).logo, R.drawable.default_icon);
				} else {
					yTopRank1Avatar.setVisibility(View.GONE);
					yTopRank2Avatar.setVisibility(View.VISIBLE);
					yTopRank3Avatar.setVisibility(View.VISIBLE);
					yTopRank2Avatar.displayImage(""  + current.get(0).logo, R.drawable.default_icon);
					yTopRank3Avatar.displayImage("" +  current.get(1).logo, R.drawable.default_icon);
				}
				break;

			case 1:
				if (isOpScore){
					sTopRank1Avatar.setVisibility(View.GONE);
					sTopRank2Avatar.setVisibility(View.GONE);
					sTopRank3Avatar.setVisibility(View.VISIBLE);
					sTopRank3Avatar.displayImage("" + current.get(0).logo, R.drawable.default_icon);
				} else {
					yTopRank1Avatar.setVisibility(View.GONE);
					yTopRank2Avatar.setVisibility(View.GONE);
					yTopRank3Avatar.setVisibility(View.VISIBLE);
					yTopRank3Avatar.displayImage("" + current.get(0).logo, R.drawable.default_icon);
				}
				break;

			default:
				if (isOpScore){
					sTopRank3Avatar.setVisibility(View.GONE);
					sTopRank2Avatar.setVisibility(View.GONE);
					sTopRank1Avatar.setVisibility(View.GONE);
				} else {
					yTopRank3Avatar.setVisibility(View.GONE);
					yTopRank2Avatar.setVisibility(View.GONE);
					yTopRank1Avatar.setVisibility(View.GONE);
				}
				break;
		}
	}

	/**
	 * Takes the remaining time in milliseconds. Above 5000 it shows the formatted seconds, hiding
	 * the time background if the formatter returns an empty string. From 5000 down to 1 it shows
	 * whole seconds with a pulse restarted on each call; for example, 4300 shows 4 and exactly
	 * 5000 shows 5. Zero or below shows 0 and stops the pulse.
	 */
	public final void updateCountDown(long time) {
		if (time > 5000) {
			String timeText = MyCountDownTimer.formatSeconds((int) (time / 1000));

			if (!StringUtil.isEmpty(timeText)) {
				timeBg.setVisibility(View.VISIBLE);
				cutdownTimeText.setText(timeText);
			}else{
				timeBg.setVisibility(View.GONE);
			}
		} else if (time <= 5000 && time > 0) {
			cutdownTimeText.setText("" + time / 1000);
			cutdownTimeText.clearAnimation();
			AnimationSet animationSet = (AnimationSet) AnimationUtils.loadAnimation(context, R.anim.pk_game_pk_cutdown);
			// The repeat count is set on the freshly loaded set, after clearAnimation has dropped
			// any pulse from an earlier call.
			animationSet.setRepeatCount(2);
			cutdownTimeText.startAnimation(animationSet);
		} else {
			cutdownTimeText.setText("0");
			cutdownTimeText.clearAnimation();
		}
	}

	/**
	 * Only positive amounts animate; each uses its side's displayer and the same colour as that
	 * side's avatar border.
	 */
	public final void playScoreIncrease(int sScore, int yScore) {
		if (sScore > 0) {
			PkSourceIncAnimHelper.INSTANCE.showIncrease(sUserDisplayer, sScore, Color.parseColor("#FFff42ff"));
		}
		if (yScore > 0) {
			PkSourceIncAnimHelper.INSTANCE.showIncrease(yUserDisplayer, yScore, Color.parseColor("#FF00FDFF"));
		}
	}

	/**
	 * Splits the bar between the s and y segments in proportion to score and moves loadingImage to
	 * the boundary. With no positive total, such as 0 and 0, each segment gets half. Otherwise,
	 * with barWidth 1000, s 30 and y 10, the s segment gets 1000 * 30 / 40 = 750, clamped to at
	 * most barWidth - 80 and then at least 80. The y segment gets the rest less 8 dp, but never
	 * under 80 px.
	 */
	public final void updateScoreBar(int sScore, int yScore) {
		sScoreText.setText(String.valueOf(sScore));
		yScoreText.setText(String.valueOf(yScore));

		if (barWidth == 0) {
			barWidth = DimenUtils.getScreenWidth() - DimenUtils.dpToPx(18);
		}
		int v2 = 0;
		// Checking the sum first keeps the score ratio below from dividing by a zero total.
		if (sScore + yScore <= 0) {
			LinearLayout.LayoutParams sLayoutLp = (LinearLayout.LayoutParams) sProgressText.getLayoutParams();
			sLayoutLp.width = barWidth / 2;
			v2 = barWidth / 2;
			sLayoutLp.height = DimenUtils.dpToPx(20);
			sProgressText.setLayoutParams(sLayoutLp);

			LinearLayout.LayoutParams yLayoutLp = (LinearLayout.LayoutParams) yProgressText.getLayoutParams();
			yLayoutLp.width = barWidth / 2;
			yLayoutLp.height = DimenUtils.dpToPx(20);
			yProgressText.setLayoutParams(yLayoutLp);
		} else {
			v2 = (int) ((float) barWidth * ((float) sScore / (yScore + (float) sScore)));
			// The upper clamp runs before the lower one, so on a bar narrower than 160 px the s
			// segment ends up at 80 px.
			if (v2 >= barWidth - 80) {
				v2 = barWidth - 80;
			}
			LinearLayout.LayoutParams sLayoutLp = (LinearLayout.LayoutParams) sProgressText.getLayoutParams();
			if (v2 < 80) {
				v2 = 80;
			}
			sLayoutLp.width = v2;
			sLayoutLp.height = DimenUtils.dpToPx(20);
			sProgressText.setLayoutParams(sLayoutLp);

			LinearLayout.LayoutParams yLayoutLp = (LinearLayout.LayoutParams) yProgressText.getLayoutParams();
			yLayoutLp.width = (barWidth - v2 - DimenUtils.dpToPx(8)) >= 80 ? barWidth - v2 - DimenUtils.dpToPx(8) : 80;
			yLayoutLp.height = DimenUtils.dpToPx(20);
			yProgressText.setLayoutParams(yLayoutLp);

		}
		// loadingImage is placed 35 dp left of the boundary at v2, which is the midpoint when the
		// total is zero.
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) loadingImage.getLayoutParams();
		layoutParams.setMargins(v2 - DimenUtils.dpToPx(35), 0, 0, 0);
		layoutParams.setMarginStart(v2 - DimenUtils.dpToPx(35));
		layoutParams.setMarginEnd(0);
		loadingImage.setLayoutParams(layoutParams);

	}

	/**
	 * Acts only outside live mode. With both scores at 0 and showGuide set, it shows the guide,
	 * hides its text view 5 seconds later via the shared handler, and reports the event. Any
	 * nonzero score hides the whole guide, and zero scores with showGuide false change nothing.
	 */
	public final void updateAudienceGuide(int sScore, int yScore, boolean showGuide) {
		if (!liveMode) {
			if (sScore == 0 && yScore == 0) {
				if (showGuide){
					audienceGuideLayout.setVisibility(View.VISIBLE);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							audienceGuideText.setVisibility(View.GONE);
						}
					}, 5000L);
					LiveCommonReport.reportSingleClick(16, 0, "", 0);
				}
			} else {
				audienceGuideLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Equal flags, whether both true or both false, show a draw on both sides. Otherwise the side
	 * whose flag is true shows win and the other shows lose, and both icons are made visible in
	 * every case.
	 */
	public final void showResultIcons(boolean isSmy, boolean isYmy) {
		if (isSmy == isYmy) {
			sResultIcon.setImageResource(R.drawable.pkgame_draw);
			yResultIcon.setImageResource(R.drawable.pkgame_draw);
		} else if (isSmy) {
			sResultIcon.setImageResource(R.drawable.pkgame_win);
			yResultIcon.setImageResource(R.drawable.pkgame_lose);
		} else if (isYmy) {
			sResultIcon.setImageResource(R.drawable.pkgame_lose);
			yResultIcon.setImageResource(R.drawable.pkgame_win);
		}

		sResultIcon.setVisibility(View.VISIBLE);
		yResultIcon.setVisibility(View.VISIBLE);
	}

	/**
	 * Sets the large result images by the same rule as showResultIcons, hides loadingImage, and
	 * scales both images from 0 to 1 over 400 ms, making them visible when the animator starts.
	 * The small icons are shown at the end of this call, not after the animation.
	 */
	public final void showResultAnimated(final boolean isSmy, boolean isYmy,
	                                     final int winCount) {
		if (isSmy == isYmy) {
			sResultImage.setImageResource(R.drawable.pkgame_draw);
			yResultImage.setImageResource(R.drawable.pkgame_draw);
		} else if (isSmy) {
			sResultImage.setImageResource(R.drawable.pkgame_win);
			yResultImage.setImageResource(R.drawable.pkgame_lose);
		} else if (isYmy) {
			sResultImage.setImageResource(R.drawable.pkgame_lose);
			yResultImage.setImageResource(R.drawable.pkgame_win);
		}
		loadingImage.setVisibility(View.GONE);
		ValueAnimator animator = ValueAnimator.ofFloat(0F, 1F);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (float) animation.getAnimatedValue();
				yResultImage.setScaleX(value);
				yResultImage.setScaleY(value);
				sResultImage.setScaleX(value);
				sResultImage.setScaleY(value);
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				yResultImage.setVisibility(View.VISIBLE);
				sResultImage.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// The win count label appears only when the s side won and winCount is above 1;
				// for example, 3 shows ×3. It is animated from 3 to 1 over 500 ms through the
				// listener class, which receives this controller.
				if (winCount > 1 && isSmy) {
					winCountText.setText("×" + String.valueOf(winCount));
					winCountText.setVisibility(View.VISIBLE);
					ValueAnimator winnerCountAnim = ValueAnimator.ofFloat(3F, 1F);
					winnerCountAnim.addUpdateListener(new PKGameUIControlWinCountScaleListener(PKGameUIControl.this));
					winnerCountAnim.setDuration(500);
					winnerCountAnim.start();
				}
			}
		});
		animator.setDuration(400);
		animator.start();

		showResultIcons(isSmy, isYmy);
	}

	/**
	 * If a diamond animation is running, the same gain is retried once after 1500 ms on a
	 * main-thread handler. That delayed call plays without checking giftAnimating again.
	 */
	public final void showDiamondGain(final int count) {
		if (giftAnimating) {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					playDiamondAnimation(count);
				}
			}, 1500);
		} else {
			playDiamondAnimation(count);
		}
	}

	/**
	 * Sets giftAnimating, writes the gain as +count, then after a 500 ms delay fades the diamond
	 * layout in over 500 ms. When the fade ends, a 1500 ms fly animator starts with this
	 * controller and two offsets: 0.6 of -180 dp and -180 dp itself. Its end listener also
	 * receives this controller, and clearGiftAnimating is the static hook that clears the flag.
	 */
	private void playDiamondAnimation(int count) {
		giftAnimating = true;
		diamondText.setText("+" + String.valueOf(count));
		diamondLayout.setVisibility(View.VISIBLE);

		ValueAnimator appearAnim = ValueAnimator.ofFloat(0F, 1F);
		appearAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (float) animation.getAnimatedValue();
				diamondLayout.setAlpha(value);
			}
		});
		appearAnim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				diamondLayout.setVisibility(View.VISIBLE);
				ValueAnimator moveAnim = ValueAnimator.ofFloat(0F, 1F);
				float headerHeight = -DimenUtils.dpToPx(180F);
				moveAnim.addUpdateListener(new PKGameUIControlDiamondFlyUpdateListener(PKGameUIControl.this, 0.6F * headerHeight, headerHeight));
				moveAnim.addListener(new PKGameUIControlDiamondFlyEndListener(PKGameUIControl.this));
				moveAnim.setDuration(1500);
				moveAnim.start();
			}
		});
		appearAnim.setDuration(500);
		appearAnim.setStartDelay(500);
		appearAnim.start();
	}

	/**
	 * The work runs through the shared handler, and rank messages of type "-1" are ignored. If the
	 * first host's uid equals userName (case-sensitive here, unlike updateUsers), that host goes
	 * to the left panel and the second to the right; otherwise the sides are swapped. Both
	 * hosts.get(0) and hosts.get(1) are read, so hosts must hold at least two entries.
	 */
	public final void updateRank(final PKGameHostRankContent rankContent, final String userName) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.equals("-1", rankContent.type)) {
					return;
				}
				final PKGameHostRankContent.Info info1 = rankContent.hosts.get(0);
				final PKGameHostRankContent.Info info2 = rankContent.hosts.get(1);
				if (null != info1 && TextUtils.equals(info1.uid, userName)) {
					updateRankLayoutView(rankLeftFlipper, rankLeftLayout, info1);
					updateRankLayoutView(rankRightFlipper, rankRightLayout, info2);
				} else {
					updateRankLayoutView(rankRightFlipper, rankRightLayout, info1);
					updateRankLayoutView(rankLeftFlipper, rankLeftLayout, info2);
				}
			}
		});
	}

	/**
	 * Rebuilds one rank panel, and a null argument leaves it untouched. The panel is hidden while
	 * its flipper is refilled with a rank label and a score label, then shown again with info
	 * stored as its tag. Rates from 1 to 100 show as the number; anything else, such as 0 or 150,
	 * shows as 100+.
	 */
	private void updateRankLayoutView(ViewFlipper vf, ViewGroup layout, PKGameHostRankContent.Info info) {
		if (null == info || null == vf || null == layout) {
			return;
		}

		layout.setVisibility(View.GONE);
		vf.removeAllViews();
		TextView tv_rank = new TextView(ApplicationDelegate.getContext().getApplicationContext());
		tv_rank.setTextSize(10f);
		tv_rank.setTextColor(Color.WHITE);
		String rank = info.rate > 0 && info.rate <= 100 ? "" + info.rate : "100+";
		tv_rank.setText(ApplicationDelegate.getContext().getString(R.string.planet_rank, rank));
		tv_rank.setGravity(Gravity.CENTER_VERTICAL);

		final TextView tv_score = new TextView(ApplicationDelegate.getContext().getApplicationContext());
		tv_score.setTextSize(10f);
		tv_score.setMaxLines(1);
		tv_score.setSingleLine(true);
		tv_score.setTextColor(Color.WHITE);
		Drawable score_icon = ApplicationDelegate.getContext().getResources().getDrawable(R.drawable.pkgame_rank_score_icon);
		int iconSize = DimenUtils.spToPx(10);
		score_icon.setBounds(0, 0, iconSize, iconSize);
		// setCompoundDrawables draws with the bounds set above, so the icon appears 10 sp square.
		tv_score.setCompoundDrawables(score_icon, null, null, null);
		tv_score.setText(" " +  CommonsSDK.formatCount(info.mark));
		tv_score.setGravity(Gravity.CENTER_VERTICAL);

		vf.addView(tv_rank);
		vf.addView(tv_score);
		vf.setInAnimation(ApplicationDelegate.getContext(), R.anim.voice_vote_in);
		vf.setOutAnimation(ApplicationDelegate.getContext(), R.anim.voice_vote_out);
		// The two labels alternate every 12 seconds; flipping is stopped and restarted so the
		// interval starts fresh for the new labels.
		vf.setFlipInterval(12000);
		if (vf != null && vf.isFlipping()) {
			vf.stopFlipping();
		}
		vf.startFlipping();
		layout.setTag(info);
		layout.setVisibility(View.VISIBLE);
	}

	/**
	 * Called from reset as well; the guide layout is not null-checked, so bindViews must have run.
	 */
	public final void hideAudienceGuide() {
		audienceGuideLayout.setVisibility(View.GONE);
	}

	/**
	 * audienceGuideText is the part hidden 5 seconds after the guide shows, while
	 * audienceGuideLayout is the clickable container that hideAudienceGuide hides.
	 */
	private View audienceGuideText;
	private View audienceGuideLayout;
	private RoundImageView sTopRank1Avatar;
	private RoundImageView sTopRank2Avatar;
	private RoundImageView sTopRank3Avatar;

	private RoundImageView yTopRank1Avatar;
	private RoundImageView yTopRank2Avatar;
	private RoundImageView yTopRank3Avatar;

	/**
	 * Strike banner views and its timer; strikeTimer is non-null only between startStrikeTimer and
	 * hideStrike.
	 */
	private FrameLayout strikeFrame;
	private TextView strikeTimeNumText;
	private ProgressBar strikeProgress;
	private MyCountDownTimer strikeTimer;
	private ProgressBar giftProgress;
	private FrameLayout giftFrame;
	private LowMemImageView giftIcon;
	private TextView giftText;

	/**
	 * Shows the strike banner for duration milliseconds, with a progress bar measured in whole
	 * seconds and a tick once a second. For 10000 ms the bar starts at 10 of 10 and the text at
	 * 10. At 7400 ms left, a tick sets the progress to 10 - 7 = 3 and the text to 7S. On finish
	 * both go to zero and hideStrike tears the timer down.
	 */
	public final void startStrikeTimer(final long duration, String nick){
		strikeFrame.setVisibility(View.VISIBLE);
		strikeTimeNumText.setText(ApplicationDelegate.getContext().getString(R.string.pk_strike_tv, nick) );
		strikeProgress.setMax((int)duration/1000);
		strikeProgress.setProgress((int)duration/1000);
		strikeTimeText.setText("" + (int) duration / 1000);
		strikeTimer = new MyCountDownTimer(duration, 1 * 1000L);
		strikeTimer.listener = new MyCountDownTimer.CountDownLitener() {
			@Override
			public void onTick(long millisUntilFinished) {
				strikeProgress.setProgress((int) duration/1000 - (int)millisUntilFinished/1000);
				strikeTimeText.setText(millisUntilFinished/1000 + "S");
			}

			@Override
			public void onFinish() {
				strikeProgress.setProgress(0);
				strikeTimeText.setText("0S");
				hideStrike();
			}
		};
		strikeTimer.start();
	}

	/**
	 * Works with no timer running. It also runs from startEntryAnimation, reset and the timer's
	 * own finish callback, and it detaches the listener before dropping the timer.
	 */
	public final void hideStrike(){
		strikeFrame.setVisibility(View.GONE);

		if(strikeTimer != null){
			strikeTimer.cancel();
			strikeTimer.listener = null;
			strikeTimer = null;
		}
	}

	/**
	 * Does nothing for a null gift. The gift image loads first, and the bar, count text and frame
	 * are only set in the success callback, so a failed load changes nothing. Note the argument
	 * order is max then progress.
	 */
	public final void showGiftProgress(final int max, final int progress, final PKPunishGift pKPunishGift) {
		if (pKPunishGift == null){
			return;
		}
		CommonsSDK.loadImageDefault(pKPunishGift.giftUrl, new ImageUtils.LoadImageCallback() {
			@Override
			public void onLoadFailed(String imageUri, View view, FailReason reason) {

			}

			@Override
			public void onLoaded(String imageUri, View view, Bitmap bitmap) {
				giftProgress.setMax(max);
				giftProgress.setProgress(progress);
				giftFrame.setVisibility(View.VISIBLE);
				giftText.setText( progress + "/" + max);
				giftIcon.setImageBitmap(bitmap);
			}
		});
	}

	/**
	 * Only giftFrame is checked, since the other gift views are bound together with it in
	 * bindViews.
	 */
	public final void resetGift(){
		if (giftFrame != null){
			giftFrame.setVisibility(View.GONE);
			giftProgress.setProgress(0);
			giftText.setText( "0/0");
		}
	}

	/**
	 * Applies only while the gift frame is visible, that is, after showGiftProgress has loaded its
	 * image and before resetGift or reset hides it. The argument order here is progress then max,
	 * the reverse of showGiftProgress.
	 */
	public final void updateGiftProgress(int progress, int max) {
		if (giftProgress != null && giftFrame != null && giftFrame.getVisibility() == View.VISIBLE) {
			giftProgress.setProgress(progress);
			giftText.setText(progress + "/" + max);
		}
	}

}
