package com.torrovex.cmvideo.chat.activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cm.kinfoc.base.DualTracerImpl;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.fragment.CMVideoPlayerActivity;
import com.cmcm.game.pkgame.ui.PKAudienceControl;
import com.cmcm.game.trivia.controller.TriviaConfigureController;
import com.cmcm.game.trivia.controller.TriviaGameController;
import com.cmcm.game.trivia.controller.TriviaGameController$1;
import com.cmcm.game.trivia.controller.TriviaLiveController;
import com.cmcm.game.trivia.data.TriviaGameAnswerBean;
import com.cmcm.game.trivia.data.TriviaGameQuestionBean;
import com.cmcm.game.trivia.message.TriviaGameNextQuestionContent;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.anchor.level.AnchorLevelUpData;
import com.cmcm.user.config.ConfigManager;
import com.cmcm.util.CloudConfigDefine;
import com.cmcm.vcall.AudienceVcallPlayer;
import com.cmcm.vcall.VCall;
import com.ralviria.recordlib.service.util.KewlLiveLogger;
import com.torrovex.cmvideo.chat.gift_v2.fragment.ChatGiftFragmentV2;
import com.torrovex.cmvideo.chat.manager.keyboard.IKeyboardManager;
import com.torrovex.cmvideo.chat.msgcontent.BulletinShopMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.EatGameStatusMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.InteractPreviewMsgContent;
import com.torrovex.cmvideo.chat.util.CustomToast;
import com.torrovex.cmvideo.chat.util.ScreenRecorder;
import com.torrovex.cmvideo.chat.vcall.IVCallDelegate;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.SevenVcallAudienceControl;
import com.torrovex.cmvideo.chat.vcall.unionvcall.VcallUnionAudienceControl;
import com.torrovex.cmvideo.chat.view.CaptureShareDialog;
import com.torrovex.cmvideo.chat.view.PraiseView;
import com.torrovex.cmvideo.chat.view.RecordDialog;

import org.json.JSONArray;
import org.json.JSONException;

public class ChatFraWatchLive extends ChatFraCM implements View.OnClickListener,
		PKAudienceControl.IPKGameCallBack,
		CustomFrameLayout.CustomRelativeInterface,
		IKeyboardManager.OnLiveKeyboardListener,
		ScreenRecorder.RecordCallback,
		VcallUnionAudienceControl.VcallUnionAudienceCallBack,
		CaptureShareDialog.ShareCallback,
		PraiseView.PraiseCallBack,
		RecordDialog.DialogRecordCallback {
	private static String TAG = "ChatFraWatchLive";

	protected boolean anchorLoading;

	protected RelativeLayout anchorInfoLayout;

	protected SurfaceView previewSurface;

	protected TextView anchorTitleView;

	protected ImageView anchorAvatarView;

	protected RelativeLayout bottomBarLayout;

	protected TextView countView;

	ViewGroup vcallContainer;

	VcallUnionAudienceControl unionAudienceControl;

	private View anchorAreaView;

	private boolean eatGameStarting = false;

	SevenVcallAudienceControl sevenVcallControl;

	private boolean hostVisible;

	IVCallDelegate vcallDelegate;

	private boolean eatGameActive;

	protected CMVideoPlayerActivity playerActivity;

	protected ChatGiftFragmentV2 giftFragment;

	protected ViewGroup bottomContainer = null;

	protected TriviaLiveController triviaController = null;

	private int lastTriviaId = 0;

	protected Handler mainHandler;

	private long lastGiftTime;

	final class AnchorLeaveLoadingRunnable implements Runnable {
		public boolean show = false;

		AnchorLeaveLoadingRunnable(boolean show) {
			this.show = show;
		}

		@Override
		public final void run() {
			new StringBuilder("updateAnchorStatus: ShowAnchorLeaveLoadingRunnable  show： ").append(this.show);
			if (getAnchorLeaveView() != null) {
				if (this.show && playerActivity != null) {
					CMVideoPlayerFragment fragment = playerActivity.currentFragment;
					// The cover is copied only while the leave image is empty, so an image already
					// set is kept.
					if (fragment != null && fragment.anchorLeaveImage.getDrawable() == null && fragment.coverImage != null) {
						fragment.anchorLeaveImage.setImageDrawable(fragment.coverImage.getDrawable());
					}
				}
				// 0 is VISIBLE and 8 is GONE.
				getAnchorLeaveView().setVisibility(this.show ? 0 : 8);
			}
		}
	}

	static final class BeamInfo {
		public String title;
		public String subtitle;
		public int alpha;
		public int width;
		public int height;
		public int width2;
		public int height2;
		public int rotation;
		public int duration;
		int endX;
		int endY;
		int offsetX;
		int offsetY;

		private BeamInfo() {}
	}

	final class EntryData {
		String label;
		int start;
		int end;
		int index;
		String firstExtra;
		String secondExtra;
		String thirdExtra;

		public EntryData(int index, String label, int start, int end, String firstExtra, String secondExtra,
				String thirdExtra) {
			this.label = label;
			this.start = start;
			this.end = end;
			this.index = index;
			this.firstExtra = firstExtra;
			this.secondExtra = secondExtra;
			this.thirdExtra = thirdExtra;
		}
	}

	static final class LiveStateType {
		public static final int OPTION_1;
		public static final int OPTION_2;
		public static final int TYPE_THREE;
		public static final int OPTION_4;
		public static final int TYPE_FIVE;
		public static final int OPTION_6;
		public static final int TYPE_SEVEN;
		public static final int TYPE_EIGHT;
		public static final int TYPE_NINE;
		public static final int TYPE_TEN;
		private static final int[] ALL_TYPE;

		static {
			OPTION_1 = 1;
			OPTION_2 = 2;
			TYPE_THREE = 3;
			OPTION_4 = 4;
			TYPE_FIVE = 5;
			OPTION_6 = 6;
			TYPE_SEVEN = 7;
			TYPE_EIGHT = 8;
			TYPE_NINE = 9;
			TYPE_TEN = 10;
			ALL_TYPE = new int[]{
					OPTION_1, OPTION_2, TYPE_THREE,
					OPTION_4, TYPE_FIVE, OPTION_6,
					TYPE_SEVEN, TYPE_EIGHT, TYPE_NINE,
					TYPE_TEN};
		}

		public static int[] getValues() {
			// A copy is returned so callers cannot change the shared table.
			return (int[]) ALL_TYPE.clone();
		}

		protected LiveStateType() {
		}
	}

	protected enum VCallState {
		IDLE,
		APPLIED,
		ACCEPTED,
		INVITED,
		ACCEPTED_INVITE
	}

	interface IntCallback {
		void onCallback(int value);
	}

	private void setupPreviewViews() {
		// Runs once. After the first inflate the ViewStub is taken out of the layout, so a second
		// lookup would find nothing.
		if (anchorInfoLayout != null) {
			return;
		}
		ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.vcall_preview_stub);
		if (viewStub != null) {
			bottomContainer = (ViewGroup) viewStub.inflate();
		}

		if (bottomContainer == null) {
			return;
		}

		anchorInfoLayout = (RelativeLayout) bottomContainer.findViewById(R.id.vcall_preview_center);

		previewSurface = (SurfaceView) bottomContainer.findViewById(R.id.vcall_preview_img);
		previewSurface.setZOrderMediaOverlay(true);
		anchorTitleView = (TextView) bottomContainer.findViewById(R.id.vcall_preview_time);
		anchorAvatarView = (ImageView) bottomContainer.findViewById(R.id.vcall_preview_beauty);
		bottomBarLayout = (RelativeLayout) bottomContainer.findViewById(R.id.vcall_preview_bottom);
		countView = (TextView) bottomContainer.findViewById(R.id.vcall_preview_hangup);

		// A cfg_filter_type of 0 means the beauty filter is off (default 1 means on), and the icon
		// shows that state.
		if (ConfigManager.getInstance().getInt("cfg_filter_type", 1) == 0) {
			anchorAvatarView.setImageResource(R.drawable.vcall_preview_beauty_close);
		} else {
			anchorAvatarView.setImageResource(R.drawable.vcall_preview_beauty_open);
		}
		// The beauty toggle is only offered when the current fragment has a vcall player.
		if (playerActivity.currentFragment.getVcallPlayer() == null) {
			anchorAvatarView.setVisibility(8);
		} else {
			anchorAvatarView.setVisibility(0);
		}

		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Report call type: 1 plain, 2 union, 3 seven, 4 seven variant. Union is checked
				// first.
				int callType = 1;
				if (isUnionVcallMode()) {
					callType = 2;
				} else if (isSevenVcallMode()) {
					callType = 3;
					if (isSevenVcallVariant()) {
						callType = 4;
					}
				}
				// The beauty toggle only acts while a vcall session exists; otherwise the click
				// does nothing. It flips the filter and reports logs 15 for on and 14 for off.
				if ((view == anchorAvatarView) && getAudienceVcallPlayer() != null && getAudienceVcallPlayer().handler
						.session != null) {
					if (ConfigManager.getInstance().getInt("cfg_filter_type", 1) == 0) {
						// 关闭美颜开启  type 开启 15 关闭 14
						setBeautyFilter(true);
						anchorAvatarView.setImageResource(R.drawable.vcall_preview_beauty_open);
						BaseTracer tracer = DualTracerImpl.newInstance("kewl_mliveroom_log")
								.putString("userid2", AccountManager.getInstance().getUserId())
								.putString("liveid2", liveId)
								.putInt("level", AccountManager.getInstance().getCurrentAccount().level);
						tracer.putInt("types", callType);
						tracer.putInt("kid", 2);
						tracer.putInt("logs", 15);
						tracer.putInt("pattern", isSevenVcallPatternMode() ? 2 : 1);
						tracer.report();
						return;
					} else {
						// 开启美颜 关闭
						setBeautyFilter(false);
						anchorAvatarView.setImageResource(R.drawable.vcall_preview_beauty_close);
						BaseTracer tracer = DualTracerImpl.newInstance("kewl_mliveroom_log")
								.putString("userid2", AccountManager.getInstance().getUserId())
								.putString("liveid2", liveId)
								.putInt("level", AccountManager.getInstance().getCurrentAccount().level);
						tracer.putInt("types", callType);
						tracer.putInt("kid", 2);
						tracer.putInt("logs", 14);
						tracer.putInt("pattern", isSevenVcallPatternMode() ? 2 : 1);
						tracer.report();
						return;
					}
				} else if (view == countView) {
					// Cancels the 30 s auto-hide queued by setCallVisibility, since the user
					// closed the preview.
					mainHandler.removeMessages(40);
					// A connected call is stopped. Otherwise the pending request is withdrawn:
					// live playback is restored, the entry is cleared, state returns to IDLE, and
					// the cancel is reported.
					if (isVcallConnected()) {
						stopVcall(VCall.StopReason.USER_QUIT);
					} else {
						playerActivity.currentFragment.restoreLivePlayer(true);
						sendInteractEntry(false);

						setVCallState(VCallState.IDLE);
						BaseTracer baseTracer = new BaseTracerImpl("kewl_quxiaolianxian");
						baseTracer.putInt("kid", 2);
						baseTracer.putInt("mSdkTypeForReport", videoInfo.sdkType);
						baseTracer.report();
					}
					if (getAudienceVcallPlayer() != null) {
						getAudienceVcallPlayer().setPreview(false, null);
					}
					bottomContainer.setVisibility(View.GONE);
					if (vcallContainer != null) {
						vcallContainer.setBackgroundResource(0);
						vcallContainer.setClickable(true);
					}
					reportLiveReady(1);
				}
			}
		};
		countView.setOnClickListener(onClickListener);
		anchorAvatarView.setOnClickListener(onClickListener);
		bottomContainer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public final boolean onTouch(View view, MotionEvent motionEvent) {
				Rect globalVisibleRect = new Rect();
				ChatFraWatchLive.this.anchorAreaView.getGlobalVisibleRect(globalVisibleRect);
				float x = motionEvent.getRawX();
				float y = motionEvent.getRawY();
				// Touches outside the anchor area are consumed so they don't reach the views
				// behind. Touches inside it are passed on.
				return !(x >= ((float) globalVisibleRect.left) && x <= ((float) globalVisibleRect.right) && y >= ((float) globalVisibleRect.top) && y <= ((float) globalVisibleRect.bottom));
			}
		});
		anchorInfoLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public final void onGlobalLayout() {
				// Removed on the first callback so the height is set only once.
				anchorInfoLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				ChatFraWatchLive.this.mainHandler.postDelayed(new Runnable() {
					@Override
					public final void run() {
						// The bottom bar takes half the vertical space left around the anchor
						// layout, minus 20 dp, with a floor of 110 dp. Example at density 1:
						// parent 1000 px, layout 400 px gives (600)/2 - 20 = 280 px.
						int i = (((ViewGroup) anchorInfoLayout.getParent()).getHeight() - anchorInfoLayout.getHeight()) / 2 - DimenUtils.dpToPx(20.0f);
						if (i < DimenUtils.dpToPx(110.0f)) {
							i = DimenUtils.dpToPx(110.0f);
						}
						ViewGroup.LayoutParams layoutParams = bottomBarLayout.getLayoutParams();
						layoutParams.height = i;
						bottomBarLayout.setLayoutParams(layoutParams);
					}
				}, 300);
			}
		});
	}

	final boolean isSevenVcallPatternMode() {
		if (isSevenVcallMode()) {
			return this.sevenVcallControl != null && this.sevenVcallControl.isPatternMode();
		} else {
			return false;
		}
	}

	public final void setCallVisibility(boolean isShow) {
		if (isShow && previewSurface == null) {
			setupPreviewViews();
		}
		if (isShow && bottomContainer != null) {
			hidePanelsForPreview();
			bottomContainer.setVisibility(View.GONE);
			countView.setVisibility(View.GONE);
			// The container shows after 200 ms and the hang-up button after 700 ms, so the button
			// never appears before its container.
			mainHandler.postDelayed(new Runnable() {
				@Override
				public final void run() {
					bottomContainer.setVisibility(View.VISIBLE);
				}
			}, 200);
			mainHandler.postDelayed(new Runnable() {
				@Override
				public final void run() {
					countView.setVisibility(View.VISIBLE);
				}
			}, 700);
			// Only the plain vcall mode hides its container during preview; onInteractPreview
			// shows it again on acceptance.
			if (vcallDelegate != null && !isSevenVcallMode() && !isUnionVcallMode()) {
				vcallContainer.setVisibility(View.INVISIBLE);
			}
			// hide the preview again if nothing happens within 30 seconds
			mainHandler.removeMessages(40);
			// Message 40 hides the preview if nothing happens within 30 s. Removing first keeps
			// only one pending.
			mainHandler.sendEmptyMessageDelayed(40, 30000);
			// Preview start time. reportLiveReady measures rtimes from it.
			lastGiftTime = System.currentTimeMillis();
		} else {
			if (bottomContainer != null) {
				// Preview views exist only if bottomContainer was inflated, so hiding is skipped
				// otherwise.
				mainHandler.removeMessages(40);
				bottomContainer.setVisibility(View.GONE);
				previewSurface.setVisibility(View.GONE);
				anchorLoading = false;
			}
		}
	}

	@Override
	public final void onInteractPreview(InteractPreviewMsgContent interactPreviewMsgContent) {

		if (videoInfo == null) {
			return;
		}

		KewlLiveLogger.log(TAG, "主播预览结果：" + interactPreviewMsgContent.getIsAgree());

		// A denial only counts when it is addressed to the current user. An acceptance also needs
		// the host to be visible and a vcall delegate.
		if (false == interactPreviewMsgContent.getIsAgree() && TextUtils.equals
				(interactPreviewMsgContent.getUid(), AccountManager.getInstance().getUserId())) {
			CustomToast.showTextRes(activityContext, R.string.live_preview_request_denied, 1000);
			setCallVisibility(false);
			reportLiveReady(2);
		} else if (interactPreviewMsgContent.getIsAgree() && hostVisible && vcallDelegate != null && TextUtils
				.equals(interactPreviewMsgContent.getUid(), AccountManager.getInstance().getUserId())) {

			if (!isUnionVcallMode() && !isSevenVcallMode()) {
				vcallContainer.setVisibility(View.VISIBLE);
			}
			setCallVisibility(false);
			if (getAudienceVcallPlayer() != null) {

				getAudienceVcallPlayer().setPreview(false, null);
			}
			reportLiveReady(3);
		}
		// In union mode nothing below runs.
		if (isUnionVcallMode() && unionAudienceControl != null) {
			interactPreviewMsgContent.getIsAgree();
			return;
		}
		if (isSevenVcallMode() && sevenVcallControl != null) {
			if (interactPreviewMsgContent.getIsAgree() && getAudienceVcallPlayer() != null) {
				sevenVcallControl.showSelfSeat();
				Bitmap decodeResource = BitmapFactory.decodeResource(ApplicationDelegate.getApplication().getResources(),
						R.drawable.nine_vcall_audio);

				getAudienceVcallPlayer().setCoverBitmap(decodeResource);
				return;
			}
			// In seven mode, a denial or a missing player clears the own seat index to -1.
			sevenVcallControl.selfIndex = -1;
		}
	}

	private void setPlayerCover(Bitmap bitmap) {
		// A null cover is replaced by the default before being sent as message 20 to the player's
		// handler.
		if (bitmap == null) {
			bitmap = getDefaultCoverBitmap(ApplicationDelegate.getApplication());
		}

		if (getAudienceVcallPlayer() != null) {

			AudienceVcallPlayer audienceVcallPlayer = getAudienceVcallPlayer();

			Message message = new Message();
			message.what = 20;
			message.obj = bitmap;
			audienceVcallPlayer.handler.sendMessage(message);
		}

	}

	@Override
	public final void onBulletinShop(BulletinShopMsgContent bulletinShopMsgContent) {
		super.onBulletinShop(bulletinShopMsgContent);

		// Any action other than "del", including a null action, shows or refreshes the shop entry.
		if (!TextUtils.equals(bulletinShopMsgContent.getAction(), "del")) {
			initShopEntry(rootView, false, this);
			showShopEntry(bulletinShopMsgContent.getShopEntryDesc(), bulletinShopMsgContent.getShopIcon(), true);
		} else if (shopEntryView != null) {
			shopEntryView.setVisibility(View.GONE);
		}
	}

	public final void reportLiveReady(int type) {
		if (videoInfo != null) {
			if (isUnionVcallMode() || isSevenVcallMode()) {

				// Whole seconds since the preview was shown, truncated: 12500 ms gives 12.
				int rtimes = (int) ((System.currentTimeMillis() - lastGiftTime) / 1000);
				BaseTracer track = new BaseTracerImpl("kewl_liveready");

				track.putInt("source", 2);
				// Union reports 2 and seven mode reports 1. Logs carries the caller's outcome: 1
				// closed by the user, 2 denied, 3 accepted.
				track.putInt("types", isUnionVcallMode() ? 2 : 1);
				track.putInt("logs", type);
				BaseTracer baseTracer = track.putString("userid2", AccountManager.getInstance().getUserId())
						.putString("userid3", videoInfo != null ? videoInfo.anchorUid : "")
						.putString("liveid2", videoInfo != null ? videoInfo.liveId : "");

				baseTracer.putInt("rtimes", rtimes);
				// Beautify is 2 when the filter is off and 1 when it is on.
				baseTracer.putInt("beautify", ConfigManager.getInstance().getInt("cfg_filter_type", 1) == 0 ? 2 : 1);

				baseTracer.report();
			}
		}
	}

	@Override
	public final void onEatGameStart(EatGameStatusMsgContent msgContent) {
		super.onEatGameStart(msgContent);

		eatGameActive = true;
		// Only the first start message flips the gift fragment's flag, so repeated starts don't
		// show the tab again.
		if (this.giftFragment != null && !this.giftFragment.eatGameIsStart) {
			ChatGiftFragmentV2 giftFragment = this.giftFragment;
			giftFragment.eatGameIsStart = true;
			new StringBuilder("showEatGameTab   eatGameIsStart:").append(giftFragment.eatGameIsStart);
			giftFragment.setEatGameStarted(true);
		}
	}

	@Override
	public final void onEatGameStop(final EatGameStatusMsgContent msgContent) {
		super.onEatGameStop(msgContent);
		eatGameActive = false;
		ChatGiftFragmentV2 giftFragment = this.giftFragment;
		if (giftFragment != null) {
			giftFragment.hideEatGameTab();
		}
	}

	/**
	 * 吃货游戏状态
	 */
	@Override
	public final void onEatGameStatus(EatGameStatusMsgContent msgContent) {

		if (msgContent == null) {
			return;
		}

		// Only status 1 is handled; other statuses leave the entry unchanged.
		if (msgContent.getStatus() == 1) {
			eatGameStarting = true;
			updateEatGameEntry();
		}
	}

	@Override
	public final void onAnchorLevelUp(AnchorLevelUpData levelUpData) {
		if (isLevelUpEnabled()) {
			// Keeps the highest anchor level above 20 and never lowers it.
			if (levelUpData != null && levelUpData.level > 20 && levelUpData.level > highestAnchorLevel) {
				highestAnchorLevel = levelUpData.level;
			}
		}
	}

	@Override
	public final void onTriviaNextQuestion(TriviaGameNextQuestionContent content) {
		if (triviaController != null && content != null) {
			if (triviaController.game != null && content != null) {
				TriviaGameQuestionBean question = new TriviaGameQuestionBean();
				question.canResurge = content.getIs_available() == 1;
				question.questionTitle = content.getAsk();
				question.questionImg = "";
				question.totalNum = content.getTotals();
				question.questionIndex = content.getIndex();
				question.data = content.getDate();
				question.dataTwo = content.getDate2();
				question.groupId = content.getGroup_id();
				String select_items = content.getSelect_items();
				try {
					// Each answer is built with its position and the total count. If the JSON is
					// malformed, the answers added before the failure are kept and the question is
					// still scheduled.
					JSONArray array = new JSONArray(select_items);
					if (array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							String answerStr = array.getString(i);
							TriviaGameAnswerBean answerItem = new TriviaGameAnswerBean(answerStr, array.length(), i);
							question.answers.add(answerItem);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				question.answers = question.answers;
				TriviaGameController game = triviaController.game;
				// Empty timestamps become "0" so parseLong gets a number, and a question with no
				// timing takes the both-zero branch below.
				if (com.cm.common.util.StringUtil.isEmpty(question.data)) {
					question.data = "0";
				}
				if (com.cm.common.util.StringUtil.isEmpty(question.dataTwo)) {
					question.dataTwo = "0";
				}
				Long compTime = Long.parseLong("" + question.data);
				Long compTime2 = Long.parseLong("" + question.dataTwo);
				long dt = 0;
				// If the game context is not a player activity, dt stays 0 and the question is
				// scheduled with no delay.
				if (game.context != null && game.context instanceof CMVideoPlayerActivity) {
					CMVideoPlayerFragment currentFragment = ((CMVideoPlayerActivity) game.context).currentFragment;

					double currentTime = 0;
					if (currentFragment.videoPlayer != null) {
						currentTime = currentFragment.videoPlayer.getCurrentTime();
					}
					// Delay before the question shows, in ms: the server gap between the two
					// timestamps, minus how far the player has already played. Example: data 1000,
					// dataTwo 4000, player at 1.5 s gives 3000 - 1500 = 1500 ms.
					dt = (long) ((compTime2 - compTime) - (currentTime * 1000));

					KewlLiveLogger.log("Trivia   palyerTime:  " + currentTime + "    compTime:  " +
							compTime + "  compTime2:  " + compTime2 + "  dt:" + dt + "  RongDTS:" +
							(System.currentTimeMillis() - compTime2));

					new StringBuilder("Trivia   palyerTime:  ").append(currentTime).append("    compTime:  ").
							append(compTime).append("  compTime2:  ").append(compTime2).append("  dt:").
							append(dt).append("  RongDTS:").append((System.currentTimeMillis() - compTime2));
					//上报
					BaseTracer tracer = new BaseTracerImpl("kewl_bug_probe");
					tracer.putInt("maincode", 10075);
					tracer.putLong("subcode", dt)
							.putString("descr", dt + "," + (System.currentTimeMillis() + dt - compTime2))
							.report();

					// A configured delay outside 0..10 seconds falls back to 3 seconds.
					int defaultDelayTime = CloudConfigDefine.getTriviaDelayTime();
					if (defaultDelayTime > 10 || defaultDelayTime < 0) {
						defaultDelayTime = 3;
					}
					// With at least one real timestamp, dt is kept only in 0..5000 ms. Above 5000
					// it becomes the configured delay (7000 becomes 3000 with the default), and
					// below 0 it becomes 0 so the question posts at once. With both timestamps
					// zero, the configured delay is always used.
					if (compTime != 0 || compTime2 != 0) {
						if (dt > 5000) {
							dt = defaultDelayTime * 1000L;
						}

						if (dt < 0) {
							dt = 0;
						}
					} else {
						dt = defaultDelayTime * 1000L;
					}

				}
				game.startTime = dt;
				// The question is handed to the game on its own handler after startTime ms, and
				// triviaController.question points to it at once, before it is shown.
				game.handler.postDelayed(new TriviaGameController$1(game, question), game.startTime);
				triviaController.question = question;

				triviaController.history.add(content.getIndex());
				new StringBuilder("onTriviaGameEnd:   currentQuestion:").append(triviaController.question);
			}

			boolean triviaEnable = false;
			if (triviaController.game != null) {
				triviaEnable = triviaController.game.canJoinGame;
			}

			if (triviaEnable) {
				onTriviaGameJoinable();
			}

			// Updated whenever content is non-null, even when no game is present.
			this.lastTriviaId = content.getId();
		}

	}

	@Override
	public final void notifyTriviaGameEnd() {
		if (triviaController != null) {
			// A winners query needs a config, a current question with a non-empty group id, and an
			// index above 0; otherwise only the log line runs.
			if (triviaController.configure != null && triviaController.question != null && !TextUtils.isEmpty
					(triviaController.question.groupId) && triviaController.question.questionIndex > 0) {
				TriviaConfigureController.queryTopWinners(AccountManager.getInstance().getUserId(),
						triviaController.configure.configId, triviaController.videoInfo.anchorUid,
						triviaController.question.questionIndex, triviaController.question.groupId,
						triviaController.configure.token, triviaController.queryCallback);
				KewlLiveLogger.log("TriviaLiveController onTriviaGameEnd-- getTriviaConfigureBo:" + triviaController.configure + "   " +
						"currentQuestion:" + triviaController.question);

				new StringBuilder("onTriviaGameEnd:getTriviaConfigureBo=").append(triviaController.configure).
						append("   currentQuestion:").append(triviaController.question);
			} else {
				KewlLiveLogger.log("TriviaLiveController onTriviaGameEnd-- null");
			}
		}
	}
}
