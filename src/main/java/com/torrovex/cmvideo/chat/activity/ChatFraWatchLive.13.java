package com.torrovex.cmvideo.chat.activity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.cm.common.http.HttpManager;
import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.fragment.CMVideoPlayerActivity;
import com.cmcm.game.pkgame.PkFollowController;
import com.cmcm.game.pkgame.data.PKGamePositionData;
import com.cmcm.game.pkgame.data.PKGameUserData;
import com.cmcm.game.pkgame.message.PKGameEndMsgContent;
import com.cmcm.game.pkgame.message.PKGameSendPunishGift;
import com.cmcm.game.pkgame.message.PKGameSuccessMsgContent;
import com.cmcm.game.pkgame.message.PKGameSurpriseContent;
import com.cmcm.game.pkgame.message.PKGameTopListChangeMsgContent;
import com.cmcm.game.pkgame.message.PKGameWinRewardContent;
import com.cmcm.game.pkgame.ui.PKAudienceControl;
import com.cmcm.game.pkgame.ui.PKAudienceControl$1;
import com.cmcm.livesdk.ChatFraSdk;
import com.cmcm.livesdk.R;
import com.cmcm.user.dialog.AnchorBaseDialog;
import com.cmcm.util.LogUtils;
import com.cmcm.util.PermissionUtil;
import com.cmcm.vcall.AudienceVcallPlayer;
import com.ralviria.recordlib.service.util.KewlLiveLogger;
import com.ralviria.recordlib.service.util.LogHelper;
import com.torrovex.cmvideo.chat.gift_v2.bean.GiftV2;
import com.torrovex.cmvideo.chat.gift_v2.bean.IGiftComBo;
import com.torrovex.cmvideo.chat.gift_v2.fragment.ChatGiftFragmentV2;
import com.torrovex.cmvideo.chat.manager.keyboard.IKeyboardManager;
import com.torrovex.cmvideo.chat.msgcontent.GroupLiveApplyCancelMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.SystemMsgContent;
import com.torrovex.cmvideo.chat.recycler.HeadIcon;
import com.torrovex.cmvideo.chat.util.ExclusiveDialogBaseManager;
import com.torrovex.cmvideo.chat.util.PkgameSendGiftReport;
import com.torrovex.cmvideo.chat.util.ScreenRecorder;
import com.torrovex.cmvideo.chat.vcall.GetPositionMessage;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.SevenVcallAudienceControl;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.msg.SevenLiveApplyCancelMsgContent;
import com.torrovex.cmvideo.chat.vcall.unionvcall.VcallUnionAudienceControl;
import com.torrovex.cmvideo.chat.view.CaptureShareDialog;
import com.torrovex.cmvideo.chat.view.PraiseView;
import com.torrovex.cmvideo.chat.view.RecordDialog;
import java.util.List;

// Callbacks for the union and seven-seat video-call audience controls, PK game messages
// and gift sending.
public class ChatFraWatchLive extends ChatFraCM implements View.OnClickListener,
		PKAudienceControl.IPKGameCallBack,
		CustomFrameLayout.CustomRelativeInterface, IKeyboardManager.OnLiveKeyboardListener, ScreenRecorder.RecordCallback,
		VcallUnionAudienceControl.VcallUnionAudienceCallBack,
		CaptureShareDialog.ShareCallback, PraiseView.PraiseCallBack, RecordDialog.DialogRecordCallback {

	private static String TAG = "ChatFraWatchLive";

	protected ChatGiftFragmentV2 giftFragment;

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
		private static final int[] ALL_TYPES = new int[]{OPTION_1, OPTION_2, TYPE_THREE, OPTION_4, TYPE_FIVE, OPTION_6, TYPE_SEVEN, TYPE_EIGHT, TYPE_NINE, TYPE_TEN};

		protected LiveStateType() {
		}

		/**
		 * @return a copy of all state values
		 */
		public static int[] getValues() {
			// The array is cloned so that callers cannot change the shared table.
			return (int[]) ALL_TYPES.clone();
		}
	}

	protected enum VCallState {
		IDLE,
		APPLIED,
		ACCEPTED,
		INVITED,
		ACCEPTED_INVITE,
	}

	interface IntCallback {
		void onValue(int value);
	}

	protected RelativeLayout anchorInfoLayout;
	protected ImageView anchorAvatarView;
	private ChatFraSdk.IVCallUIListener vcallUiListener;
	private boolean hostVisible;
	private PKAudienceControl pkAudienceControl;
	protected ViewGroup rootLayout;
	protected boolean toggled = false;
	protected ViewGroup bottomContainer = null;
	Runnable anchorLeaveRunnable;


	@Override
	public final boolean onInterceptTouch(MotionEvent event) {
		return onTouchOutside(event);
	}

	@Override
	public final void onViewClicked() {
		if (!isFragmentAlive()) {
			return;
		}
		closeVcallPanel();
		hidePanels();
		canStartVcall(true);
		// The listener is told only after the panels are closed and the vcall state is
		// re-evaluated.
		ChatFraSdk.IVCallUIListener listener = this.vcallUiListener;
		if (listener != null) {
			listener.onVcallUiClosed();
		}
	}

	@Override
	public final boolean hasPendingLiveEnd() {
		if (!isFragmentAlive()) {
			return false;
		}
		// The vcall state is read before the panels are closed, and that earlier value is
		// returned.
		boolean isWaitingFor = canStartVcall(true);
		closeVcallPanel();
		hidePanels();
		Handler handler = this.mainHandler;
		if (handler != null) {
			// With a null anchorLeaveRunnable, Handler.removeCallbacks removes nothing.
			handler.removeCallbacks(anchorLeaveRunnable);
		}
		return isWaitingFor;
	}

	@Override
	public final boolean isGroupLiveActive() {
		return isGroupLive();
	}

	@Override
	public final void onVCallTopChanged(int rootTopMargin) {
		if (!isFragmentAlive()) {
			return;
		}
		// The stack trace is logged on every call, to show which caller moved the layout.
		LogHelper.d("onVcallCome", "onVcallUnionVcallCome" + Log.getStackTraceString(new Throwable()));
		LogHelper.d("onVcallCome", "onVcallUnionVcallCome toRootTop=" + rootTopMargin);
		moveToRootTop(rootTopMargin);
	}

	@Override
	public final void closeGroupLive() {
		if (!isFragmentAlive()) {
			return;
		}
		hidePanels();
	}

	@Override
	public final boolean tryAcquireDialogLock(ExclusiveDialogBaseManager.ExclusiveDialogLock lock) {
		return lockDialog(lock);
	}

	@Override
	public final void releaseDialogLock(ExclusiveDialogBaseManager.ExclusiveDialogLock lock) {
		unlockDialog(lock);
	}

	@Override
	public final ExclusiveDialogBaseManager.ExclusiveDialogLock getExclusiveLock() {
		return dialogLock;
	}

	@Override
	public final void onCoBroadcastStart() {
		if (!isFragmentAlive()) {
			return;
		}
		sendInteractEntry(false);
		setVCallState(VCallState.IDLE);
		playerActivity.currentFragment.setControlsVisible(true);
	}

	@Override
	public final void onApplyUserChosen(HeadIcon userIconInfo, boolean isFromVcall) {
		if (!isFragmentAlive()) {
			return;
		}
		showAnchorDialog(userIconInfo, isFromVcall);
	}

	@Override
	public final void onCoBroadcastStop() {
		// 7 is the request code that the permission result will carry back to the activity.
		PermissionUtil.requestPermissions(playerActivity, PermissionUtil.cameraMicrophonePermissions, 7);
	}

	@Override
	public final void setVideoEnabled(boolean enable) {
		if (isVcallMode() && getAudienceVcallPlayer() != null) {
			getAudienceVcallPlayer().enableVideo(enable);
		}
	}

	@Override
	public final ViewGroup getVideoContainer() {
		return bottomContainer;
	}

	@Override
	public final void setApplyListShown(boolean isShow) {
        // Inverted: the layout is shown while the apply list is hidden, and the other way round.
        updateLayoutVisibility(!isShow);
	}

	@Override
	public final void onVcallStarted() {
		switchVcallCamera();
	}

	@Override
	public final void setGuestUserId(int index, String guestUid) {
		if (getAudienceVcallPlayer() != null) {
			KewlLiveLogger.log(TAG, "onNineBeamSetIndex: " + index + " uid : " + guestUid);
			getAudienceVcallPlayer().setGuestIndex(guestUid, index);
		}
	}

	@Override
	public final void onVcallStopped() {
		if (getAudienceVcallPlayer() != null) {
			getAudienceVcallPlayer().setRemoteAudioCallBack(100, new AudienceVcallPlayer.RemoteAudioCallBack() {
				@Override
				public final void onRemoteAudio(String s, int i) {
					ChatFraWatchLive.access$20400(ChatFraWatchLive.this, s, i);
				}
			});
		}
	}

	@Override
	public final void onVcallReset() {
		if (getAudienceVcallPlayer() != null) {
			AudienceVcallPlayer player = getAudienceVcallPlayer();
			if (player.workHandler != null) {
				player.workHandler.reset();
			}
		}
	}

	@Override
	public final int getScreenHeight() {
		// Returns 0 until a chat callback is attached, and getScreenWidth does the same.
		return chatCallBack != null ? chatCallBack.getLayoutHeight() : 0;
	}

	@Override
	public final int getScreenWidth() {
		return chatCallBack != null ? chatCallBack.getLayoutWidth() : 0;
	}

	/**
	 * Returns 0 when either the union control or its guest list is null.
	 */
	private int getGuestCount() {
		if (unionAudienceControl != null) {
			if (unionAudienceControl.guestUsers == null) {
				return 0;
			}
			return unionAudienceControl.guestUsers.size();
		}
		return 0;
	}

	@Override
	public final void handleApplyCancel(GroupLiveApplyCancelMsgContent msgContent) {
		if (unionAudienceControl != null) {
			unionAudienceControl.handleApplyCancel(msgContent);
		}
	}

	@Override
	public final void handleApplyCancel(SevenLiveApplyCancelMsgContent msgContent) {
		if (sevenVcallControl != null) {
			sevenVcallControl.handleApplyCancel(msgContent);
		}
	}

	VcallUnionAudienceControl unionAudienceControl;
	SevenVcallAudienceControl sevenVcallControl;

	@Override
	public final void onPkWinReward(PKGameWinRewardContent content) {
		super.onPkWinReward(content);
		// Unlike a surprise, a win reward shows diamonds without checking the uid.
		if (pkAudienceControl != null && pkAudienceControl.gameStarted) {
			PKAudienceControl control = pkAudienceControl;
			if (control.pkView != null) {
				control.pkView.showDiamonds(content.diamonds);
			}
		}
		if (content.total > 0) {
			showWinTotal(content.total);
		}
	}

	@Override
	public final void onPkSurprise(PKGameSurpriseContent msgContent) {
		super.onPkSurprise(msgContent);
		if (pkAudienceControl != null && pkAudienceControl.gameStarted) {
			PKAudienceControl control = pkAudienceControl;
			// Diamonds are shown only for a surprise aimed at the host.
			if (control.pkView != null && control.hostUid.equalsIgnoreCase(msgContent.uid)) {
				control.pkView.showDiamonds(msgContent.diamonds);
			}
		}
		// The win total is shown only to the viewer named in the message, and only when it is
		// positive.
		if (currentUid.equalsIgnoreCase(msgContent.uid) && msgContent.total > 0) {
			showWinTotal(msgContent.total);
		}
	}

	/**
	 * Ends a PK round. Type 1 shows the result and punishment stage; any other type resets the
	 * game and clears pkRunning. The timer and every pending handler message are cancelled first,
	 * so nothing from the finished round runs afterwards.
	 */
	@Override
	public final void onPkGameEnd(PKGameEndMsgContent msgContent) {
		PKAudienceControl control = pkAudienceControl;
		if (control != null) {
			control.stopTimer();
			control.handler.removeCallbacksAndMessages(null);
			List<PKGameUserData> list = msgContent.getmPkListData();
			String hostName = "";
			boolean hostWon = false;
			boolean otherWon = false;
			int winStreak = 0;
			int hostMask = 0;
			int otherMask = 0;
			// Expects a non-null list. The entry whose uid matches hostUid fills the host fields,
			// and every other entry overwrites the "other" fields, so with several opponents the
			// last one wins. If the host is absent, hostWon stays false and hostName stays empty.
			for (int index = 0; index < list.size(); index++) {
				if (control.hostUid.equalsIgnoreCase(list.get(index).uid)) {
					hostWon = list.get(index).isWin();
					winStreak = list.get(index).winStreak;
					hostName = list.get(index).nickname;
					hostMask = list.get(index).mask;
				} else {
					otherWon = list.get(index).isWin();
					otherMask = list.get(index).mask;
				}
			}
			control.pkInfo.punishGift = msgContent.getPkPunishGift();
			control.pkInfo.curScore = msgContent.getCurscore();
			control.pkInfo.maxScore = msgContent.getMaxscore();
			if (msgContent.getType() == 1) {
				control.hidePkViews();
				KewlLiveLogger.log(PKAudienceControl.TAG + "Audience:  pk End");
				// punishDuration is in seconds and is stored as milliseconds, e.g. 60 becomes
				// 60000.
				control.punishDurationMs = control.pkInfo.punishDuration * 1000L;
				control.pkView.startPunishCountdown(control.pkInfo.punishCountdown);
				control.setCountdownVisible(false);
				control.pkView.showResult(hostWon, otherWon, winStreak);
				control.pkView.showPunishStage();
				control.pkView.setPunishTitle(ApplicationDelegate.getApplication().getString(R.string.pk_live_punish_type));
				// The punish progress bar appears only when the host lost and the opponent won.
				if (!hostWon && otherWon) {
					new StringBuilder("max:   ").append(control.pkInfo.maxScore).append("     ");
					control.pkView.showPunishProgress(control.pkInfo.maxScore, control.pkInfo.curScore, control.pkInfo.punishGift);
				}
				KewlLiveLogger.log(PKAudienceControl.TAG + "Audience:  {HostMask: " + control.hostMask + " ohterMask: " + control.otherMask
						+ "} MsgMask: {HostMask: " + hostMask + "  otherMask: " + otherMask + " }");
				if (control.pkView != null) {
					long newHostMask = hostMask;
					long newOtherMask = otherMask;
					// Masks only move forward
					if (control.hostMask <= newHostMask && control.otherMask <= newOtherMask) {
						control.hostMask = newHostMask;
						control.otherMask = newOtherMask;
						control.pkView.updateMask(hostMask, otherMask);
					}
				}
				if (control.callback != null) {
					control.callback.onPkEnd();
					String toast = ApplicationDelegate.getApplication().getResources()
							.getString(R.string.pkgame_live_toast_pk_audience_pkend_success);
					// hostWon == otherWon covers both winning and both losing, and both use the
					// draw text. A win streak of 1 picks the "normal" string and anything else the
					// streak string with the count. An empty hostName picks the variants without a
					// name.
					if (hostWon == otherWon) {
						toast = ApplicationDelegate.getApplication().getResources()
								.getString(R.string.pkgame_live_toast_pk_audience_pkend_draw);
					} else if (hostWon) {
						if (TextUtils.isEmpty(hostName)) {
							toast = winStreak == 1
									? ApplicationDelegate.getApplication()
									.getString(R.string.pkgame_live_pk_audience_pkend_success_normal_no)
									: ApplicationDelegate.getApplication()
									.getString(R.string.pkgame_live_pk_audience_pkend_success_streak_no,
									String.valueOf(winStreak));
						} else if (winStreak == 1) {
							toast = ApplicationDelegate.getApplication()
									.getString(R.string.pkgame_live_pk_audience_pkend_success_normal, hostName);
							new SystemMsgContent(ApplicationDelegate.getApplication()
									.getString(R.string.pkgame_live_pk_host_marquee_support, hostName), null, null);
						} else {
							new SystemMsgContent(ApplicationDelegate.getApplication()
									.getString(R.string.pkgame_live_pk_host_marquee_support, hostName), null, null);
							toast = ApplicationDelegate.getApplication()
									.getString(R.string.pkgame_live_pk_audience_pkend_success_streak, String.valueOf(winStreak),
									hostName);
						}
						// The outcome line is added before the toast text, so the toast is always
						// the last system message of the round.
						control.callback.addSystemMessage(new SystemMsgContent(ApplicationDelegate.getApplication().getResources()
								.getString(R.string.pkgame_live_toast_audience_pkend)));
					} else if (otherWon) {
						toast = ApplicationDelegate.getApplication().getResources()
								.getString(R.string.pkgame_live_toast_pk_audience_pkend_faild);
						control.callback.addSystemMessage(new SystemMsgContent(ApplicationDelegate.getApplication().getResources()
								.getString(R.string.pkgame_live_toast_audience_pkend)));
					}
					control.callback.addSystemMessage(new SystemMsgContent(toast));
				}
			} else {
				control.resetGame();
				control.pkRunning = false;
			}
		}
	}

	@Override
	public final void onPkTopListChange(PKGameTopListChangeMsgContent msgContent) {
		if (pkAudienceControl != null && pkAudienceControl.gameStarted) {
			PKAudienceControl control = pkAudienceControl;
			if (control.gameStarted && msgContent.getmPkListData() != null && control.pkView != null) {
				for (int i = 0; i < msgContent.getmPkListData().size(); i++) {
					// Each entry fills the host side when its uid matches hostUid, otherwise the
					// opponent side. A later non-host entry replaces an earlier one.
					if (control.hostUid.equalsIgnoreCase(((PKGameUserData) msgContent.getmPkListData().get(i)).uid)) {
						control.pkView.updateTopList(((PKGameUserData) msgContent.getmPkListData().get(i)).topUsers, true);
					} else {
						control.pkView.updateTopList(((PKGameUserData) msgContent.getmPkListData().get(i)).topUsers, false);
					}
				}
			}
		}
	}

	@Override
	public final void onPkGameSuccess(final PKGameSuccessMsgContent msg) {
		// Handling runs 3000 ms after the message arrives. The PK control is created on demand if
		// it does not exist yet.
		uiHandler.postDelayed(new Runnable() {

			@Override
			public final void run() {
				if (pkAudienceControl == null) {
					initPkControl();
				}
				if (pkAudienceControl != null) {
					PKAudienceControl control = pkAudienceControl;
					PKGameSuccessMsgContent content = msg;
					KewlLiveLogger.log(PKAudienceControl.TAG + "Audience: PKGameSuccessMsgContent");
					if (content != null) {
						PKGamePositionData positionData = content.getPkGamePositionData();
						int defaultHeight = 0;
						// Position data carried in the message is applied directly and no request
						// is sent.
						if (positionData != null) {
							control.applyPosition(content.getPkGamePositionData(), false);
							return;
						}
						// Without a callback the size is sent as 0 x 0.
						int width = control.callback == null ? 0 : control.callback.getPkViewWidth();
						int height = control.callback != null ? control.callback.getPkViewHeight() : defaultHeight;
						GetPositionMessage message = new GetPositionMessage(control.videoId, width, height,
								new PKAudienceControl$1(control));
						message.setTag(control.requestTag);
						HttpManager.getInstance();
						HttpManager.send(message);
					}
				}
			}
		}, 3000L);
	}

	@Override
	public final void showHeadIcon(HeadIcon info) {
		// When the icon is selected, extraInfo is used instead of the anchor id, and follow
		// changes on that dialog also post a PK follow event.
		String emptyOrHeader = this.anchorId;
		if (anchorDialog != null) {
			// The previous dialog is notified before its reference is replaced.
			anchorDialog.onShow3();
		}

		anchorDialog = createAnchorDialog(dialogContext, getDialogCallback());
		String userName = info.selected ? info.extraInfo : emptyOrHeader;
		final boolean isPkUser = info.selected;
		anchorDialog.setFollowStatusCallback(new AnchorBaseDialog.FollowStatusCallback() {
			@Override
			public final void onFollowChanged(String uid, boolean followed) {
				if (isPkUser) {
					PkFollowController.postFollowEvent(followed);
				}
			}
		});
		anchorDialog.reported = info.selected;
		anchorDialog.followed = false;
		anchorDialog.onDestroy();

		Dialog dialog = anchorDialog.createDialog(liveId, info.uid, userName,
				currentUid,
				info.nickname,
				info.avatarUrl,
				anchorName, anchorFace, liveType, fromPage, hostVisible, isReportHidden() ? null : reportListener);
		// The dialog is shown only if one was created and the fragment is still alive.
		if (dialog != null && isFragmentAlive()) {
			anchorDialog.setDialogType(info.badgeType);
			dialog.show();
			anchorDialog.setDismissListener(dismissListener);
		}


	}

	@Override
	public final void showUsers(String fromUserId, String fromUserName, String toUserId, String toUserName) {
		setPkLayout(true);
		showBottomBar(false, 0L);
		setTopBarVisible(false);
		setMenuVisible(false);
		setMessageVisible(false);
		setPraiseVisible(false);
		if (giftFragment != null) {
			giftFragment.setPkMode(true);
		}
		if (isPanelShown()) {
			hidePanels();
		}
		currentGameControl = pkAudienceControl;
		// The player is switched to the PK layout only when it is ready. The chat UI above is
		// switched either way.
		if (isPlayerReady() && getAudienceVcallPlayer() != null) {
			Bitmap decodeResource = BitmapFactory.decodeResource(ApplicationDelegate.getApplication().getResources(), R.drawable.pkgame_bg);
			getAudienceVcallPlayer().setLayoutMode(6);
			// Stream ids and display names go through the same call and are told apart by the last
			// argument.
			getAudienceVcallPlayer().setStreamInfo(toUserId, fromUserId, 1);
			getAudienceVcallPlayer().setStreamInfo(toUserName, fromUserName, 0);
			getAudienceVcallPlayer().setBackground(decodeResource);
		}
	}

	@Override
	public final void onPkGameOver(String targetId, String targetKey) {
		int i = 0;
		setPkLayout(false);
		setTopBarVisible(true);
		setMenuVisible(true);
		setMessageVisible(true);
		setPraiseVisible(true);
		if (giftFragment != null) {
			giftFragment.setPkMode(false);
		}
		if (isPlayerReady() && isAdded()) {
			AudienceVcallPlayer player = getAudienceVcallPlayer();
			// The stream is stopped only when both the id and the key are non-empty.
			if (player.workHandler != null && !com.cm.common.util.StringUtil.isEmpty(targetKey)
					&& !com.cm.common.util.StringUtil.isEmpty(targetId)) {
				AudienceVcallPlayer.WorkHandler handler = player.workHandler;
				if (handler.engine != null) {
					handler.engine.stopOnStreamId(targetId, targetKey);
				}
			}
			// Nine-beam is checked first and wins over seven-beam. Seven-beam applies only to
			// non-audio rooms, and everything else falls back to 0.
			if (videoInfo != null) {
				if (videoInfo.isNineBeam()) {
					i = 8;
				} else if (!videoInfo.isAudio() && videoInfo.isSevenBeam()) {
					i = 3;
				}
			}
			getAudienceVcallPlayer().setLayoutMode(i);
		}
		// The layout is restored even when the player is not ready or the fragment is not added.
		restoreLayout();
		refreshVcallLayout();
	}


	@Override
	public final void setPkState(int turn) {

        moveToRootTop(turn);
	}

	@Override
	public final void onPkStart() {
		openGiftPanel();
	}
	@Override
	protected final void onGiftButtonClick() {
		PkgameSendGiftReport report = PkgameSendGiftReport.INSTANCE;
		PkgameSendGiftReport.report(3);
		if (giftFragment != null) {
			if (pkAudienceControl != null && pkAudienceControl.gameStarted) {
				PKAudienceControl control = pkAudienceControl;
				// The gift target is rebuilt before the panel opens, but only while a gift
				// fragment exists and a PK game is running.
				control.giftTarget = control.buildGiftTarget(false);
			}
		}
		openGiftPanel();
	}

	@Override
	public final void onPkPunishGift(PKGameSendPunishGift punishGift) {
		if (pkAudienceControl != null && pkAudienceControl.gameStarted) {
			PKAudienceControl control = pkAudienceControl;
			if (punishGift != null && control.pkView != null) {
				// Both scores arrive as strings. A null or non-numeric value makes parseInt throw
				// NumberFormatException.
				int curScore = Integer.parseInt(punishGift.getCurscore());
				int maxScore = Integer.parseInt(punishGift.getMaxscore());
				new StringBuilder("getPKSendPunishGift   max:   ").append(maxScore).append("     curscore:   ")
						.append(curScore);
				control.pkView.updatePunishScore(curScore, maxScore);
				// Completion fires as soon as the current score reaches the maximum, e.g. 50 of
				// 50, and also if the current score is above it.
				if (curScore >= maxScore) {
					control.pkView.onPunishComplete();
				}
			}
		}
	}

	@Override
	public final boolean handleTouch(MotionEvent event) {
		return onTouchOutside(event);
	}

	@Override
	public final void onPkEnd() {
		LogUtils.logTrace();
	}

	@Override
	public final void showPkInfo(String img, String name, String id, int animationType, int gold) {
		if (giftFragment != null) {
			// A GiftV2 is built from the PK info and sent through the gift fragment. Nothing is
			// sent when the fragment is null.
			GiftV2 pkPunishGift = new GiftV2();
			pkPunishGift.img = img;
			pkPunishGift.name = name;
			pkPunishGift.id = id;
			pkPunishGift.animationType = animationType;
			pkPunishGift.gold = gold;
			giftFragment.sendGift((IGiftComBo) pkPunishGift);
		}
	}

	@Override
	public final int getPkViewHeight() {
		return chatCallBack != null ? chatCallBack.getLayoutHeight() : 0;
	}

	@Override
	public final int getPkViewWidth() {
		return chatCallBack != null ? chatCallBack.getLayoutWidth() : 0;
	}

	@Override
	public final boolean isPortrait() {
		return isPlayerReady();
	}

    protected CMVideoPlayerActivity playerActivity;
    
    protected Handler mainHandler;


    static final class BeamInfo {
		public String title;
		public String subtitle;

		public int width;
		public int height;
		public int width2;
		public int height2;
		public int alpha;
		public int rotation;
		public int offsetX;

		int offsetY;
		int endX;
		int endY;
		int duration;

		private BeamInfo() {}

		BeamInfo(byte ignored) {
			this();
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

	final class AnchorLeaveLoadingRunnable implements Runnable {
        public boolean show = false;

        AnchorLeaveLoadingRunnable(boolean show) {
            this.show = show;
        }

        @Override
        public final void run() {
            String tag = TAG;
            new StringBuilder("updateAnchorStatus: ShowAnchorLeaveLoadingRunnable  show： ").append(show);
            if (getAnchorLeaveView() != null) {
                // Copy the image into the empty view before the overlay is shown
                if (show && playerActivity != null) {
                    CMVideoPlayerFragment fragment = playerActivity.currentFragment;
                    if (fragment != null && fragment.leaveAvatarView.getDrawable() == null && fragment.avatarView != null) {
                        fragment.leaveAvatarView.setImageDrawable(fragment.avatarView.getDrawable());
                    }
                }
                // When the leave view is missing, the runnable does nothing at all, including the
                // avatar copy.
                getAnchorLeaveView().setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }
    }

}
