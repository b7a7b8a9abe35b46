package com.torrovex.cmvideo.chat.activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.cm.common.util.bitmap.BitmapUtil;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.GlobalEnv;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.fragment.CMVideoPlayerActivity;
import com.cmcm.game.leveltemplet.LevelTempletGame;
import com.cmcm.game.leveltemplet.LevelTempletSrcManager;
import com.cmcm.game.pkgame.ui.PKAudienceControl;
import com.cmcm.live.utils.BitmapUtils;
import com.cmcm.live.utils.Blur;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.dialog.DialogSdkUtil;
import com.cmcm.user.view.MyRippleView;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.util.PermissionUtil;
import com.cmcm.vcall.AudienceVcallPlayer;
import com.cmcm.vcall.Constants;
import com.cmcm.vcall.TencentTokenManager;
import com.cmcm.vcall.VCall;
import com.cmcm.vcall.VCallReporter;
import com.ralviria.recordlib.service.recoder.TimerHandler;
import com.ralviria.recordlib.service.util.KewlLiveLogger;
import com.torrovex.cmvideo.chat.gift_v2.fragment.ChatGiftFragmentV2;
import com.torrovex.cmvideo.chat.manager.keyboard.IKeyboardManager;
import com.torrovex.cmvideo.chat.msgcontent.Interact2MsgContent;
import com.torrovex.cmvideo.chat.msgcontent.InteractEntryMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.InteractMsgContent;
import com.torrovex.cmvideo.chat.util.ScreenRecorder;
import com.torrovex.cmvideo.chat.vcall.IVCallDelegate;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.SevenVcallAudienceControl;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.msg.SevenUserMuteMsgContent;
import com.torrovex.cmvideo.chat.vcall.unionvcall.VcallUnionAudienceControl;
import com.torrovex.cmvideo.chat.view.CaptureShareDialog;
import com.torrovex.cmvideo.chat.view.PraiseView;
import com.torrovex.cmvideo.chat.view.RecordDialog;

import de.greenrobot.event.EventBus;
import java.util.ArrayList;

public class ChatFraWatchLive extends ChatFraCM implements View.OnClickListener,
		PKAudienceControl.IPKGameCallBack, CustomFrameLayout.CustomRelativeInterface,
		IKeyboardManager.OnLiveKeyboardListener, ScreenRecorder.RecordCallback,
		VcallUnionAudienceControl.VcallUnionAudienceCallBack, CaptureShareDialog.ShareCallback,
		PraiseView.PraiseCallBack, RecordDialog.DialogRecordCallback {

	Rect clipRect;

	ViewGroup vcallContainer;
	protected boolean vcallHidden = false;
	protected Handler mainHandler;
	ArrayList<Bitmap> bitmapCache = new ArrayList<>();
	private VCallSimpleAlertDialogFragment vcallAlertDialog;
	private boolean hostVisible;
	protected CMVideoPlayerActivity playerActivity;

	protected ViewGroup contentContainer;
	boolean vcallStarting;
	private boolean applyRequested;
	protected boolean anchorLoading;

	protected VCallState vcallState;

	protected enum VCallState {
		IDLE, APPLIED, ACCEPTED, INVITED, ACCEPTED_INVITE
	}

	boolean isAccepted;
	private UserInfo2 pendingInfo;
	boolean isLinked;
	private int linkMode;

	private View backgroundView;
	View guideInviteView;
	SevenVcallAudienceControl sevenVcallControl;
	VcallUnionAudienceControl unionAudienceControl;
	private RoundImageView avatarView2;
	private MyRippleView rippleView;
	private ViewGroup audienceView;
	protected TextView vcallTipView;
	protected boolean bottomBarVisible;
	private Runnable acceptRunnable;
	private Runnable heartbeatRunnable;
	private boolean giftEnabled2;

	static final class BeamInfo {
		public String title;
		public String subtitle;
		public int alpha;
		public int width;
		public int height;
		public int rotation;
		public int duration;
		public int width2;
		public int height2;
		int endX;
		int endY;
		int offsetX;
		int offsetY;

		private BeamInfo() {
		}
	}

	protected long beamStartTime;

	static final class LiveStateType {
		public static final int OPTION_1 = 1;
		public static final int OPTION_2 = 2;
		public static final int TYPE_THREE = 3;
		public static final int OPTION_4 = 4;
		public static final int TYPE_FIVE = 5;
		public static final int OPTION_6 = 6;
		public static final int TYPE_SEVEN = 7;
		public static final int TYPE_EIGHT = 8;
		public static final int TYPE_NINE = 9;
		public static final int TYPE_TEN = 10;
		private static final int[] ALL_TYPES = {OPTION_1, OPTION_2,
				TYPE_THREE, OPTION_4, TYPE_FIVE, OPTION_6, TYPE_SEVEN,
				TYPE_EIGHT, TYPE_NINE, TYPE_TEN};

		protected LiveStateType() {
		}

		public static int[] getValues() {
			// Returns a copy so callers cannot change ALL_TYPES.
			return (int[]) ALL_TYPES.clone();
		}
	}

	final class UserInfo2 {
		String label;
		int index;
		int index2;
		int index3;
		String url;
		String url2;
		String extra;

		public UserInfo2(int index3, String label, int index, int index2, String url, String url2, String extra) {
			this.label = label;
			this.index = index;
			this.index2 = index2;
			this.index3 = index3;
			this.url = url;
			this.url2 = url2;
			this.extra = extra;
		}
	}

	interface StateCallback {
		void onStateChanged(int state);
	}

	Boolean isFollowing = Boolean.FALSE;

	private View.OnClickListener acceptClickListener;
	private View.OnClickListener confirmClickListener;
	private String inviteSource;
	private String inviteTarget;
	private int inviteType;

	@Override
	public final void onLinkModeChanged(int mode) {
		// Repeated and invalid modes are ignored, so nothing below runs twice for the same mode.
		// Any change clears the apply request and call flags before the mic is adjusted.
		if (mode == this.linkMode) {
			return;
		}
		if (!Constants.isValidFlag(mode)) {
			return;
		}
		this.linkMode = mode;
		isLinked = mode != 0;
		applyRequested = false;
		resetCallFlags();
		// While an invite is pending or accepted, the mic stays on even if the new mode drops the
		// link. Otherwise the mic simply follows the link state.
		if (vcallState != VCallState.INVITED && vcallState != VCallState.ACCEPTED_INVITE) {
			setVcallMic(isLinked);
		} else {
			setVcallMic(true);
		}

		// A dropped link ends a pending application. The return keeps the IDLE branch from also
		// running.
		if (!isLinked) {
			if (vcallState == VCallState.APPLIED) {
				setVcallState(VCallState.IDLE);
				switchCallState(LiveStateType.OPTION_4, false);
				return;
			}
			if (vcallState == VCallState.IDLE) {
				// vcallAlertDialog must exist by the time an idle audience sees the link drop.
				if (vcallAlertDialog.visible) {
					switchCallState(LiveStateType.OPTION_4, false);
				}
			}
		}
	}

	private void setFollowing(boolean following) {
		isFollowing = following;
	}

	@Override
	public final void onApplyStateChanged(boolean visible) {
		// True only while the anchor loads for an application we sent.
		anchorLoading = visible && vcallState == VCallState.APPLIED;
	}

	final boolean hasActiveCall() {
		// Any state other than IDLE counts, even before the host is visible.
		return hostVisible || vcallState != VCallState.IDLE;
	}

	@Override
	public final void onSevenUserMute(SevenUserMuteMsgContent msg) {
		if (isSevenVcallMode()) {
			if (sevenVcallControl != null) {
				sevenVcallControl.setMuteState(msg);
			}
		}
	}

	@Override
	public final void onInteractReply(boolean cancelled,
						boolean replied,
						int vcallType,
						int mode,
						String sourceId,
						int sourceIndex,
						String sourceLabel,
						String targetId,
						String sourceName,
						int inviteType) {
		// A cancel only acts while invited; in every other state it is dropped. Reply code 3 is
		// reported only when replied is set.
		if (cancelled) {
			if (vcallState == VCallState.INVITED) {
				if (!isLinked) {
					setVcallMic(false);
				}

				setVcallState(ChatFraWatchLive.VCallState.IDLE);
				switchCallState(LiveStateType.TYPE_TEN, false);

				if (replied && videoInfo != null && !TextUtils.isEmpty(videoInfo.videoId)) {
					BaseTracer tracer = new BaseTracerImpl("kewl_beam_fanreply").putString("liveid2", videoInfo.videoId);
					tracer.putInt("reply", 3);
					tracer.putInt("mSdkTypeForReport", videoInfo.sdkType);
					tracer.report();
				}
			}
			return;
		}

		// An unknown mode is declined through sendInteractMessage, which also hides the panel.
		if (!Constants.isValidFlag(mode)) {
			sendInteractMessage(false, sourceId, sourceLabel, targetId, sourceName);
			return;
		}

		// In union mode following follows call mode 1; otherwise it follows whether audienceView
		// is on screen.
		if (isUnionVcallMode()) {
			if (getCallMode() == 1) {
				setFollowing(true);
			} else {
				setFollowing(false);
			}
		} else if (audienceView.isShown()) {
			setFollowing(true);
		} else {
			setFollowing(false);
		}

		if (!isUnionVcallMode() && !isSevenVcallMode()) {
			Bitmap srcBitmap = CommonsSDK.getImageViewBitmap(avatarView2);
			// Skips images under 4 px on a side, so the 0.25 scale never yields a zero-sized
			// bitmap. For example, a 3x200 image is skipped and a 4x200 image scales to 1x50.
			if (srcBitmap != null && srcBitmap.getWidth() / 4 > 0 && srcBitmap.getHeight() / 4 > 0) {
				Bitmap bitmap = BitmapUtils.scale(srcBitmap, 0.25F, 0.25F);
				bitmap = Blur.blur(bitmap, 8);
				backgroundView.setBackground(BitmapUtil.toDrawable(bitmap));
			}

			rippleView.start();
			applyBlurBackground();
		}

		setPanelVisible(true);
		linkMode = mode;

		// Seven and union modes bypass the invite flow. Forcing APPLIED sends the reply straight
		// to the token request.
		if (isSevenVcallMode() || isUnionVcallMode()) {
			vcallState = VCallState.APPLIED;
		}

		// An idle audience receiving a reply is being invited. The call starts later; pendingInfo
		// holds its arguments until then.
		if (vcallState == VCallState.IDLE) {
			isAccepted = false;
			acceptClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View paramAnonymousView) {
					bottomBarVisible = true;
					if (playerActivity != null && playerActivity.currentFragment != null) {
						playerActivity.currentFragment.setAudioEnabled(false);
					}
					// The constructor order differs from the field order. vcallType lands in
					// index3, sourceId in label, sourceLabel in url, targetId in url2 and
					// sourceName in extra. handleAcceptedInvite reads them back in the order
					// requestVcallToken expects.
					ChatFraWatchLive.UserInfo2 info = new ChatFraWatchLive.UserInfo2(vcallType, sourceId, sourceIndex, inviteType, sourceLabel, targetId, sourceName);
					pendingInfo = info;

					// The call is deferred until the camera and microphone permission request,
					// code 7, is answered.
					PermissionUtil.requestPermissions(playerActivity, PermissionUtil.cameraMicrophonePermissions, 7);
				}
			};

			confirmClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View paramAnonymousView) {
					if (!isLinked) {
						setVcallMic(false);
					}

					sendInteractMessage(false, sourceId, sourceLabel, targetId, sourceName);
					setVcallState(ChatFraWatchLive.VCallState.IDLE);

					if (videoInfo == null || TextUtils.isEmpty(videoInfo.videoId)) {
						return;
					}

					BaseTracer tracer1 = new BaseTracerImpl("kewl_beam_fanreply").putString("liveid2", videoInfo.videoId);
					tracer1.putInt("reply", 2);
					tracer1.putInt("mSdkTypeForReport", videoInfo.sdkType);
					tracer1.report();
				}
			};

			inviteSource = sourceName;
			inviteTarget = targetId;
			this.inviteType = inviteType;

			setVcallState(VCallState.INVITED);
			if (!isLinked) {
				setVcallMic(true);
			}

			// Posts acceptRunnable 35000 ms after the invite arrives.
			mainHandler.postDelayed(acceptRunnable, 35000L);
			return;
		}

		// The host answered our own application. isAccepted is true, so the reports below receive
		// false.
		if (vcallState == VCallState.APPLIED) {
			isAccepted = true;
			setVcallState(VCallState.ACCEPTED);
			requestVcallToken(vcallType, sourceId, sourceIndex, sourceLabel, targetId, sourceName);

			if (videoInfo != null && !TextUtils.isEmpty(videoInfo.videoId)) {
				VCallReporter.reportVcallEvent(!this.isAccepted, videoInfo.videoId, 1, videoInfo.sdkType, isFollowing);
			}
		} else {
			sendInteractMessage(false, sourceId, sourceLabel, targetId, sourceName);
		}
	}

	private void handleAcceptedInvite(UserInfo2 info) {
		if (info != null) {
			setVcallState(VCallState.ACCEPTED_INVITE);
			requestVcallToken(info.index3, info.label, info.index, info.url, info.url2, info.extra);

			if (videoInfo != null && !TextUtils.isEmpty(videoInfo.videoId)) {
				BaseTracer tracer = new BaseTracerImpl("kewl_beam_fanreply").putString("liveid2", videoInfo.videoId);
				tracer.putInt("reply", 1);
				tracer.putInt("mSdkTypeForReport", videoInfo.sdkType);
				tracer.report();
				VCallReporter.reportVcallEvent(!this.isAccepted, videoInfo.videoId, 1, videoInfo.sdkType, isFollowing);
			}
		}
	}

	private void requestVcallToken(final int vcallType,
								   final String sourceId,
								   final int sourceIndex,
								   final String sourceLabel,
								   final String targetId,
								   final String sourceName) {
		// The invite being started is consumed here, so pendingInfo no longer holds it.
		pendingInfo = null;

		// Only sdkType 1 and 4 start a call; for other types the state set by the caller stays as
		// it is. Both outcomes are posted to mainHandler so startVcall and the IDLE reset run on
		// its thread.
		if (videoInfo.sdkType == 1) {
			TencentTokenManager.getInstance(1).requestToken(new TencentTokenManager.IRequestTokenCallback() {
				@Override
				public final void onSuccess() {
					mainHandler.post(new Runnable() {
						@Override
						public final void run() {
							startVcall(vcallType, sourceId, sourceIndex, sourceLabel, targetId, sourceName);
						}
					});
				}

				@Override
				public final void onFailure() {
					// The decline goes out from the callback itself, before the posted state reset
					// runs.
					sendInteractMessage(false, sourceId, sourceLabel, targetId, sourceName);
					mainHandler.post(new Runnable() {
						@Override
						public final void run() {
							setVcallState(ChatFraWatchLive.VCallState.IDLE);
						}
					});
				}
			});
		} else if (videoInfo.sdkType == 4) {
			mainHandler.post(new Runnable() {
				@Override
				public final void run() {
					startVcall(vcallType, sourceId, sourceIndex, sourceLabel, targetId, sourceName);
				}
			});
		}
	}

	/**
	 * Callers pass sourceId as type, and sourceLabel, targetId and sourceName as the from fields.
	 * Interact2MsgContent is always posted. The older InteractMsgContent is posted as well only
	 * for linkMode 1.
	 */
	private void sendInteractMessage(boolean accepted,
									 String type,
									 String fromUid,
									 String fromNick,
									 String fromAvatar) {
		Interact2MsgContent msgContent = new Interact2MsgContent(type, 0, linkMode, fromUid, fromNick, fromAvatar,
				AccountManager.getInstance().getUserId(), accepted ? 1 : 0);
		msgContent.setIsMine(true);
		EventBus.getDefault().post(msgContent);

		if (linkMode == 1) {
			InteractMsgContent msgContent1 = new InteractMsgContent(type, 0, fromUid, fromNick, fromAvatar,
					AccountManager.getInstance().getUserId(), accepted ? 1 : 0);
			msgContent1.setIsMine(true);
			EventBus.getDefault().post(msgContent1);
		}

		if (!accepted) {
			setPanelVisible(false);
		}
	}

	IVCallDelegate vcallDelegate;

	@Override
	public final void setVcallDelegate(IVCallDelegate delegate) {
		vcallDelegate = delegate;
	}

	/**
	 * A union or seven control, when present, takes the change and returns. If that control is
	 * null, the change falls through to the broadcast event.
	 */
	protected final void setApplyEntryEnabled(boolean enabled) {
		if (isUnionVcallMode()) {
			if (unionAudienceControl != null) {
				unionAudienceControl.setGroupLiveEnabled(enabled);
				return;
			}
		}

		if (isSevenVcallMode()) {
			if (sevenVcallControl != null) {
				sevenVcallControl.setApplyState(enabled);
				return;
			}
		}

		InteractEntryMsgContent msg = new InteractEntryMsgContent(enabled);
		msg.setIsMine(true);
		EventBus.getDefault().post(msg);
	}

	final class AnchorLeaveLoadingRunnable implements Runnable {
		public boolean show = false;

		AnchorLeaveLoadingRunnable(boolean _show) {
			show = _show;
		}

		@Override
		public final void run() {
			String tag = TAG;
			new StringBuilder("updateAnchorStatus: ShowAnchorLeaveLoadingRunnable  show： ").append(show);
			if (getAnchorLeaveView() != null) {
				if ((show) && (playerActivity != null) && (playerActivity.currentFragment != null)) {
					CMVideoPlayerFragment playerFragment = playerActivity.currentFragment;
					// An existing leave cover is kept; the stream cover is copied only into an
					// empty one.
					if ((playerFragment.anchorLeaveCover.getDrawable() == null) && (playerFragment.coverImage != null)) {
						playerFragment.anchorLeaveCover.setImageDrawable(playerFragment.coverImage.getDrawable());
					}
				}
				getAnchorLeaveView().setVisibility(show ? View.VISIBLE : View.GONE);
			}
		}
	}

	@Override
	public final void stopMyVcall(VCall.StopReason stopReason) {
		KewlLiveLogger
				.log("VcallPlay", new StringBuilder().append("stopMyVcall ").append(stopReason).append("   ")
						.append(Log.getStackTraceString(new Throwable())).toString());
		resetVcallViews();
		cancelHeartbeat();
		// The container reset is posted, so it runs after the rest of this method.
		uiHandler.post(new Runnable() {
			@Override
			public final void run() {
				if (vcallContainer != null) {
					vcallContainer.setBackgroundResource(0);
					vcallContainer.setClickable(true);
				}
			}
		});

		if ((isUnionVcallMode()) && (unionAudienceControl != null) && hostVisible) {
			if (stopReason == VCall.StopReason.USER_QUIT) {
				endVcallSession();
			}
			if (giftEnabled2) {
				endVcallSession();
				giftEnabled2 = true;
			}

			if (stopReason == VCall.StopReason.HOST_LAGGY) {
				reportVcallStop(5, 1);
			}
		}

		// From here isInVcall() returns false, including inside onVcallStopped.
		hostVisible = false;
		if (vcallDelegate != null) {
			vcallDelegate.onVcallStopped(stopReason);
		}

		// View and state teardown runs only while the fragment is added and a player fragment
		// exists. vcallStarting is cleared in every case.
		if ((playerActivity != null) && (playerActivity.currentFragment != null) && (isAdded())) {
			bitmapCache.clear();
			if (vcallContainer != null) {
				vcallContainer.setVisibility(View.GONE);
			}
			clipRect = null;

			if (getAudienceVcallPlayer() != null) {
				// -1 is written as the status of the local user.
				getAudienceVcallPlayer().setUserStatus(AccountManager.getInstance().getUserId(), -1);
			}

			setVcallState(VCallState.IDLE);
			setPanelVisible(false);
			setCallVisibility(false);

			if (playerActivity != null && playerActivity.currentFragment != null) {
				playerActivity.currentFragment.setAudioEnabled(true);
			}

			boolean flag = true;
			// Reads hostVisible, which is set to false a few lines above.
			if (hostVisible) {
				switch (ChatFraWatchLive$15.$SwitchMap$com$cmcm$vcall$VCall$StopReason[stopReason.ordinal()]) {
					case 1:
						if (videoInfo != null) {
							VCallReporter.reportVcallFailure(AccountManager.getInstance().getUserId(), currentVid, videoInfo.hostUid, videoInfo.sdkType, 1002, 0);
						}
						switchCallState(LiveStateType.OPTION_6, false);
						break;
					case 2:
						switchCallState(LiveStateType.TYPE_SEVEN, false);
						break;
					case 3:
						if (videoInfo != null) {
							VCallReporter.reportVcallFailure(AccountManager.getInstance().getUserId(), currentVid, videoInfo.hostUid, videoInfo.sdkType, 1001, 0);
						}
						break;
					case 4:
						VCallReporter.reportVcallEvent(!this.isAccepted, videoInfo.videoId, 11, videoInfo.sdkType, isFollowing);
						break;
					case 5:
						VCallReporter.reportVcallEvent(!this.isAccepted, videoInfo.videoId, 14, videoInfo.sdkType, isFollowing);
						break;
					default:
						switchCallState(LiveStateType.TYPE_EIGHT, false);
						flag = false;
						break;
				}

				if ((flag) && (beamStartTime > 0L) && videoInfo != null) {
					long elapsedTime = SystemClock.elapsedRealtime() - beamStartTime;
					BaseTracer tracer = new BaseTracerImpl("kewl_chenggongcishu").putString("liveid2", videoInfo.videoId);
					// The duration is reported in whole seconds. For example, 90500 ms gives 90.
					tracer.putInt("length", (int) (elapsedTime / 1000L));
					BaseTracer tracer1 = tracer.putString("userid2", anchorUid);
					tracer1.putInt("mSdkTypeForReport", videoInfo.sdkType);
					tracer1.report();
				}
			}
			// Zeroed so the next call measures its own duration.
			beamStartTime = 0L;
			refreshLayout();

			if (isSevenVcallMode()) {
				// A seven-mode user quit is treated as the local user leaving.
				if ((sevenVcallControl != null) && (stopReason == VCall.StopReason.USER_QUIT)) {
					handleVcallUserLeft(AccountManager.getInstance().getUserId());
				}
			}

			vcallUiManager.reset();
			if (guideInviteView != null) {
				guideInviteView.setVisibility(8);
			}
		}
		vcallStarting = false;
	}

	public final AudienceVcallPlayer getAudienceVcallPlayer() {
		// Callers need playerActivity and its currentFragment set; only the player itself may be
		// null.
		return playerActivity.currentFragment.vcallPlayer;
	}

	public final boolean isPlayerReady() {
		if ((playerActivity != null) && (playerActivity.currentFragment != null)) {
			return playerActivity.currentFragment.playerReady;
		}
		return false;
	}

	private void cancelHeartbeat() {
		TimerHandler.getIns().cancel(heartbeatRunnable);
	}

	public final void onVcallHidden() {
		if (vcallContainer != null) {
			vcallContainer.setBackgroundResource(0);
		}
		if (hostVisible) {
			if (getAudienceVcallPlayer() != null) {
				getAudienceVcallPlayer().setVideoVisible(false);
			}
			VCallReporter.reportVcallEvent(!isAccepted, videoInfo.videoId, 17, videoInfo.sdkType, isFollowing);
		}
	}

	public final void onVcallShown() {
		if (hostVisible) {
			if (getAudienceVcallPlayer() != null) {
				getAudienceVcallPlayer().setVideoVisible(true);
			}
			VCallReporter.reportVcallEvent(!isAccepted, videoInfo.videoId, 16, videoInfo.sdkType, isFollowing);
		}
		if ((vcallContainer != null) && (backgroundView != null)) {
			vcallContainer.setBackground(backgroundView.getBackground());
		}
	}

	public final void sendBitmapsToPlayer(Bitmap[] bitmaps) {
		// Only sent during a call with at least one bitmap.
		if ((hostVisible) && (bitmaps != null) && (bitmaps.length > 0) && (getAudienceVcallPlayer() != null)) {
			AudienceVcallPlayer player = getAudienceVcallPlayer();
			Message message = new Message();
			message.what = 14;
			message.obj = bitmaps;
			player.handler.sendMessage(message);
		}
	}

	public final void switchVcallCamera() {
		if (hostVisible && playerActivity.currentFragment.getCameraSource() != null) {
			playerActivity.currentFragment.getCameraSource().switchCamera();
		}
	}

	@Override
	public final boolean isInVcall() {
		return hostVisible;
	}

	@Override
	public final void showAdminHintDialog(boolean enabled) {
		DialogSdkUtil.createAdminHintDialog(playerActivity, enabled).show();
	}

	protected ChatGiftFragmentV2 giftFragment;

	private void updateGiftTip(ChatGiftEnum.GameState state,
							   int total,
							   int remaining,
							   String nickname) {
		if (giftFragment != null) {
			String tip = null;
			// Tips show only when the config value is 1. Otherwise tip stays null and hasTipText
			// is false, as it also is for DISABLED.
			boolean R = false;
			int cfgVal = LevelTempletSrcManager.getInstance().getInt("showRankAndTopone");

			if (cfgVal == 1) {
				R = true;
			}
			if (R) {
				if (state == ChatGiftEnum.GameState.WAITING || state == ChatGiftEnum.GameState.DYING) {
					if (TextUtils.isEmpty(tip)) {
						tip = LevelTempletSrcManager.getInstance().getStringForLocale("giftNormalTip", GlobalEnv.getIsoCountryCode());
					}
				} else if (state == ChatGiftEnum.GameState.PLAYING) {
					// The gap is total minus remaining, floored at zero. For example, total 500
					// and remaining 300 gives 200 in giftGapTip. A zero gap picks giftToponeTip
					// while remaining > 0, and giftNoGifter when remaining is 0.
					int num = total - remaining;
					if (num < 0) {
						num = 0;
					}
					if (num == 0) {
						if (remaining > 0) {
							if (TextUtils.isEmpty(tip)) {
								tip = LevelTempletSrcManager.getInstance().getStringForLocale("giftToponeTip", GlobalEnv.getIsoCountryCode());
							}
							tip = LevelTempletSrcManager.format(tip, new Object[]{nickname});
						} else {
							if (TextUtils.isEmpty(tip)) {
								tip = LevelTempletSrcManager.getInstance().getStringForLocale("giftNoGifter", GlobalEnv.getIsoCountryCode());
							}
							tip = LevelTempletSrcManager.format(tip, new Object[]{nickname});
						}
					} else {
						int num2 = num;
						if (TextUtils.isEmpty(tip)) {
							tip = LevelTempletSrcManager.getInstance().getStringForLocale("giftGapTip", GlobalEnv.getIsoCountryCode());
						}
						tip = LevelTempletSrcManager.format(tip, nickname, String.valueOf(num2));
					}
				}
			}

			giftFragment.hasTipText = R;
			giftFragment.tipText = tip;
			giftFragment.updateTopText();
		}
	}

	@Override
	public final void onLevelGameOver(boolean isStarted, String nickname) {
		super.onLevelGameOver(isStarted, nickname);
		if (isStarted && giftFragment != null) {
			updateGiftTip(ChatGiftEnum.GameState.DISABLED, 0, 0, "");
		}
	}

	@Override
	public final void onLevelGameReady(int level) {
		super.onLevelGameReady(level);
		if (giftFragment != null) {
			updateGiftTip(ChatGiftEnum.GameState.WAITING, 0, 0, "");
		}
	}

	@Override
	public final void onLevelGameUpdate(int level, int toplevel, int toplevel2, int score, LevelTempletGame.StarInfo starInfo, int nextlevel, int score2, String toplevel3) {
		super.onLevelGameUpdate(level, toplevel, toplevel2, score, starInfo, nextlevel, score2, toplevel3);
		scheduleLevelDialog(toplevel);
		if (giftFragment != null) {
			// nextlevel is used as the total, score2 as the remaining count and toplevel3 as the
			// nickname.
			updateGiftTip(ChatGiftEnum.GameState.PLAYING, nextlevel, score2, toplevel3);
		}
	}

	@Override
	public final void onLevelUp(int toplevel) {
		super.onLevelUp(toplevel);
		// The level dialog is scheduled only while levelGameInfo.state is 0.
		if (levelGameInfo != null && levelGameInfo.state == 0) {
			scheduleLevelDialog(toplevel);
		}
	}

	@Override
	public final void onGiftRankUpdate(String nextlevel, int score, int score2) {
		super.onGiftRankUpdate(nextlevel, score, score2);
		if (giftFragment != null) {
			updateGiftTip(ChatGiftEnum.GameState.PLAYING, score, score2, nextlevel);
		}
	}

	@Override
	public final void onLevelGameStart(int toplevel, int tipsEnable, LevelTempletGame.StarInfo starInfo) {
		super.onLevelGameStart(toplevel, tipsEnable, starInfo);
		if (giftFragment != null) {
			// The "03:00" string reaches updateGiftTip as the nickname. With total and remaining
			// both 0, it gets formatted into giftNoGifter.
			updateGiftTip(ChatGiftEnum.GameState.PLAYING, 0, 0, "03:00");
		}
	}

	@Override
	public final void onLevelGameDying() {
		super.onLevelGameDying();
		if (giftFragment != null) {
			updateGiftTip(ChatGiftEnum.GameState.DYING, 0, 0, "");
		}
	}


}
