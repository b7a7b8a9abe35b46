/*
 * Abstract controller for a seat-based voice chat room, keeping one GroupAudioUser per seat in
 * userList and telling subclasses about changes through abstract hooks. A valid beam-list result
 * fills in the room ids and heartbeat interval and marks the controller ready; only then do seat
 * clicks go through onInternalItemClick to an online request, then an online-confirm request, with
 * a repeating heartbeat while seated. Server pushes (handleOperMsg, handleAdminManageMsg) rewrite
 * seats and can take the local user off its seat. Network results are reposted to a main-thread
 * Handler, and two in-flight flags drop duplicate join and quit requests.
 */
package com.cmcm.live.audio;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.StringUtil;
import com.cmcm.game.drawinggame.util.DrawingGameUtil;
import com.cmcm.letter.message.rong.notification.AdminManageMsgContent;
import com.cmcm.letter.vcall.GroupAudioUser;
import com.cmcm.letter.vcall.msg.GroupAudioBeamHeartBeatMessage;
import com.cmcm.letter.vcall.msg.GroupAudioBeamListMessage;
import com.cmcm.letter.vcall.msg.GroupAudioBeamOnlineConfirmMessage;
import com.cmcm.letter.vcall.msg.GroupAudioBeamOnlineMessage;
import com.cmcm.letter.vcall.msg.GroupAudioBeamOpenVoiceMessage;
import com.cmcm.letter.vcall.msg.GroupAudioBeamOutlineMessage;
import com.cmcm.letter.vcall.msg.GroupAudioBeamShutVoiceMessage;
import com.cmcm.letter.vcall.msg.GroupAudioOperMsgContent;
import com.cmcm.livesdk.R;
import com.cmcm.report.GroupReport;
import com.cmcm.user.account.AccountManager;
import com.cmcm.util.PermissionUtil;
import com.ralviria.recordlib.service.util.KewlLiveLogger;
import com.ralviria.recordlib.service.util.LogHelper;
import com.torrovex.cmvideo.chat.util.CustomToast;
import com.torrovex.cmvideo.chat.vcall.BaseVcallControl;

import java.util.ArrayList;

/**
 * 语音聊天室的连麦控制器， 抽象内部连麦的流程
 */
public abstract class AudioLiveVcallControl extends BaseVcallControl {

	/**
	 * True while an outline request is in flight; sendOutlineMessage and stopMyself both return
	 * early until the result runnable or destroyVcall clears it.
	 */
	private boolean isRequestingQuitRoom = false;

	/**
	 * 当前支持的最大麦数
	 */
	public static int maxUserNum = 5;

	/**
	 * Set before an online request is sent and cleared in its main-thread result handler; a second
	 * join attempt in between is ignored.
	 */
	private boolean isRequestingJoinRoom = false;

	protected Activity activity;
	protected String roomId;
	/**
	 * Seat index equals list index; initView fills it with empty entries, and handleOperMsg or
	 * updateBeamList may replace an entry with a new object, so references to entries can go
	 * stale.
	 */
	protected ArrayList<GroupAudioUser> userList = new ArrayList<>();

	protected IGroupAudioVcallCallback callback;

	public static String TAG = "AudioLiveVcallControl";

	/**
	 * Heartbeat period in seconds, replaced by the server's heartInterval; for example 10 gives a
	 * 10000 ms delay, and 0 or less turns the heartbeat off.
	 */
	protected int beamInterval = 10;

	/**
	 * Has no initializer, so it is 0, the same value myStatus starts with.
	 */
	public static int STATUS_NONE;

	public static int DEFAULT_STATUS = 2;

	public static int DEFAULT_OPINION = 1;

	/**
	 * Bound to the main looper so every network result updates seat state on the main thread;
	 * removeCallbacksAndMessages(null) in destroyVcall and stopMyself also cancels the heartbeat.
	 */
	protected Handler handler = new Handler(Looper.getMainLooper());

	public String liveId;

	protected String chatRoomId;
	protected int imType;

	/**
	 * Set only by a valid beam list; onInternalItemClick ignores clicks until then.
	 */
	protected boolean isReady = false;

	/**
	 * Takes 1 or 2 from admin messages; copied into my seat on join and compared with seat status
	 * in isPositionLocked.
	 */
	public int myStatus;

	/**
	 * Seat of the local user, or -1; it is set before the join request so isVcalling2 is already
	 * true while that request is pending.
	 */
	protected int myPosition = -1;

	/**
	 * This class never assigns it, so unless a subclass does, every request carries -1.
	 */
	protected int sequence = -1;

	protected boolean isListLoaded;

	/**
	 * Only read here; while true, clear actions and the missing-seat check in handleOperMsg leave
	 * the local user seated.
	 */
	protected boolean isOperating;

	/**
	 * Server time of my last successful online request; isTimeValid needs onlineConfirmTime to be
	 * later than it.
	 */
	protected long myOperateTime;

	/**
	 * Server time returned by the online-confirm request; handleOperMsg ignores self-related
	 * messages older than it.
	 */
	protected long onlineConfirmTime;

	/**
	 * Seat and flag of a click held back while microphone permission is requested, replayed by
	 * resumePendingClick.
	 */
	int pendingPosition = -1;

	boolean pendingFlag = false;

	/**
	 * Seat of the host: the host view draws it and the audience grid leaves it out.
	 */
	public static final int pendingCount = 0;

	/**
	 * With maxUserNum 5, indices 0 to 4 pass and -1 (no seat) fails.
	 */
	protected static boolean isValidPosition(int position) {
		return position >= 0 && position < maxUserNum;
	}

	/**
	 * Appends maxUserNum empty seats; seat messages index into this list, so it must be filled
	 * before any of them arrive.
	 */
	public void initView(ViewGroup vcallTextureView) {
		for (int i = 0; i < maxUserNum; i++) {
			GroupAudioUser u = new GroupAudioUser();
			userList.add(u);
		}
		logDebug("initView ,,,,,,,,,,,,,,,,,,   USER_MAX_NUM:  "+maxUserNum,true);
	}

	public void releaseView(ViewGroup vcallTextureView) {
	}

	public void initVcall() {
		logDebug("initVcall ,,,,,,,,,,,,,,,,,,   USER_MAX_NUM:  "+maxUserNum,true);
	}
	public void setVcallEnabled(boolean z) {
	}

	/**
	 * Pending posts are removed first so no heartbeat fires afterwards, then stopMyself may send
	 * an outline for my own seat; the callback is nulled so later results reach no UI.
	 */
	public void destroyVcall() {
		logDebug("destroyVcall ,,,,,,,,,,,,,,,,,, mVcallUserList = " + DrawingGameUtil.describeUsers(userList),true);
		handler.removeCallbacksAndMessages(null);
		stopMyself();
		callback = null;
		isRequestingJoinRoom = false;
		isRequestingQuitRoom =false;
	}

	/**
	 * Checked by network result runnables; false when no activity was set or it is finishing or
	 * destroyed.
	 */
	protected final boolean isActivityAlive() {
		if (activity == null) {
			return false;
		}

		return !(activity.isFinishing() || activity.isDestroyed());
	}

	public void pauseVcall() {

	}

	/**
	 * The BaseVcallControl lifecycle maps onto the vcall hooks: attach to initView, detach to
	 * releaseView, start to initVcall, stop to pauseVcall, release to destroyVcall.
	 */
	@Override
	public void attachView(ViewGroup container) {
		initView(container);
	}

	@Override
	public void detachView(ViewGroup container) {
		releaseView(container);
	}

	@Override
	public void start() {
		initVcall();
	}

	@Override
	public void stop() {
		pauseVcall();
	}

	@Override
	public void release() {
		destroyVcall();
	}

	/**
	 * If the message is about me, myStatus changes, my seat is redrawn when seated, and status 2
	 * calls onMyPositionLost; otherwise only the first seat with a matching uid is updated.
	 */
	public final void handleAdminManageMsg(AdminManageMsgContent content) {
		if (content == null || userList == null || userList.isEmpty()) {
			return;
		}
		// opinion 1 gives status 1; any other value, for example 0 or 3, gives 2.
		int status = content.opinion == 1?1:2;
		logDebug(content.toString(),false);
		if (content.isMyself()) {
			myStatus = status;
			if (isVcalling2() && isValidPosition(myPosition)) {
				GroupAudioUser oldUser = userList.get(myPosition);
				oldUser.status = status;
				onSeatUpdated(myPosition, oldUser);
			}
			if (status == 2){
				onMyPositionLost();
			}
		} else {
			for (int i = 0 ;i <userList.size();i++){
				if(TextUtils.equals(content.uid,userList.get(i).uid)){
					GroupAudioUser oldUser = userList.get(i);
					oldUser.status = status;
					onSeatUpdated(i,oldUser);
					// Another user raised to status 1 while myStatus is nonzero also triggers
					// onMyPositionLost.
					if (status == 1 && myStatus != 0){
						onMyPositionLost();
					}
					return;
				}

			}
		}
	}

	/**
	 * msg must not be null, since toString is called at once; actions are applied first, then the
	 * seat list in the message replaces the local seats.
	 */
	public final void handleOperMsg(GroupAudioOperMsgContent msg) {

		logDebug("receive action msg : " + msg.toString(), true);

		ArrayList<GroupAudioUser> con_users = msg.getUserList();
		String action = msg.getAction();
		String operUid = msg.getOperUid();
		int reason = msg.getReason();
		long ts = msg.getTime();

		// A clear action takes me off my seat unless an operation of mine is marked in progress.
		if (TextUtils.equals(GroupAudioOperMsgContent.ACTION_CLEAR, action) && isVcalling2() && !isOperating) {

			stopMyself();
		}

		if (TextUtils.equals(GroupAudioOperMsgContent.ACTION_OUTLINE, action)) {

			onUserOutline(operUid);
		}

		if (TextUtils.equals(GroupAudioOperMsgContent.ACTION_ONLINE, action)) {

			onBeamOnline();
		}

		logDebug("mOnlineConfirmTime : " + onlineConfirmTime + " mMyOperateTime: " + myOperateTime, false);

		// 这里是我操作了自己，并且在 confirm 消息发送出去之后 服务器端的 tcp 操作
		if (TextUtils.equals(operUid, AccountManager.getInstance().getUserId()) && isVcalling2() && ts >= onlineConfirmTime && !TextUtils.equals(GroupAudioOperMsgContent.ACTION_CLEAR, action)) {
			// 是自己
			if (reason != GroupAudioOperMsgContent.REASON_BY_SELF && TextUtils.equals(GroupAudioOperMsgContent.ACTION_OUTLINE, action)) {

				// Self-related actions apply only when the message time is at least
				// onlineConfirmTime: an outline not made by myself ends my beam, and mute or
				// unmute sets the local mute flag.
				stopBeam();
			} else if (TextUtils.equals(GroupAudioOperMsgContent.ACTION_MUTE, action)) {

				setMuted(true);
			} else if (TextUtils.equals(GroupAudioOperMsgContent.ACTION_UNMUTE, action)) {

				setMuted(false);
			}
		}

		if (userList == null || userList.size() == 0) {
			return;
		}

		// Collects every index in the message, out-of-range ones included; seats not listed are
		// treated as emptied below.
		ArrayList<Integer> newValidIndex = new ArrayList<>();

		if (con_users != null && con_users.size() > 0) {

			for (GroupAudioUser user : con_users) {

				int index = user.index;

				newValidIndex.add(index);

				// When the server puts a differing record carrying my uid at my seat and the time
				// checks pass, its muted flag is adopted.
				if (isValidPosition(index) && myPosition == index && TextUtils.equals(user.uid, AccountManager.getInstance().getUserId()) && !userList.get(index).isSameUser(user) && isTimeValid(ts, reason)) {

					setMuted(user.muted);
				}

				if (isValidPosition(index)) {
					GroupAudioUser exist = userList.get(index);
					// A seat is replaced and redrawn only if uid, role, muted or status differ;
					// the new object takes the old entry's pending value.
					if (!(null != user && TextUtils.equals(user.uid, exist.uid) && user.role == exist.role
							&& user.muted == exist.muted && user.status == exist.status)) {

						user.pending = userList.get(index).pending;
						userList.set(index, user);
						onSeatUpdated(index, user);
					}
				}

				// onUserStateChanged fires only for the entry of the user who performed the
				// action.
				if (TextUtils.equals(operUid, user.uid)) {

					onUserStateChanged(operUid, user.role, user.muted);
				}
			}
		}

		// 列表中已没有我的麦位时下麦
		if (isVcalling2() && !newValidIndex.contains(myPosition) && isTimeValid(ts, reason) && !isOperating) {

			stopBeamAt(myPosition);
			stopBeam();
			
			logDebug("user list don't have my position, ts: " + ts + " mOnlineConfirmTime: " + onlineConfirmTime + " mMyOperateTime: " + myOperateTime, true);
		}

		// Every seat absent from the message except mine is reset, so a message with no users
		// clears all other seats.
		for (int i = 0; i < userList.size(); i++) {

			// reset 所有消失的人
			if (!newValidIndex.contains(i) && i != myPosition) {

				userList.get(i).reset();
				onSeatUpdated(i, userList.get(i));
			}
		}
	}

	/**
	 * Example: confirm 200, operate 100, ts 250 and a reason other than self give true, while ts
	 * 150 gives false; before any join both times are 0, so 0 > 0 makes it false.
	 */
	private boolean isTimeValid(long ts, int reason) {

		return ts > onlineConfirmTime && onlineConfirmTime > myOperateTime && reason != GroupAudioOperMsgContent.REASON_BY_SELF;
	}

	/**
	 * True as soon as myPosition is set, even while the join request is pending, or when my uid
	 * matches any seat's uid ignoring case.
	 */
	public final boolean isVcalling2() {

		boolean isExsit = false;
		for (int i = 0; i < userList.size(); i++) {
			if (null != userList.get(i)) {
				if (AccountManager.getInstance().getUserId().equalsIgnoreCase(userList.get(i).uid)) {
					isExsit = true;
					break;
				}
			}
		}

		return myPosition >= 0 || isExsit;
	}

	/**
	 * Only entries with valid indices replace seats; seats absent from the list keep their old
	 * value and no pending flag is carried over.
	 */
	private void updateBeamList(ArrayList<GroupAudioUser> users) {

		if (users == null || users.size() == 0) {

			return;
		}
		logDebug("updateBeamList ： " + users.toString(), true);
		for (GroupAudioUser user : users) {

			int index = user.index;

			if (isValidPosition(index)) {

				userList.set(index, user);
				onSeatChanged(index, user);
			}
		}
	}

	public final void setCallback(IGroupAudioVcallCallback callback) {
		this.callback = callback;
	}

	/**
	 * The result is rejected unless tcLine is 4 and both ids are non-empty; ids are stored before
	 * onRoomReady, and the ready flags are set last so clicks wait for the subclass hooks.
	 */
	public final void handleBeamListResult(final GroupAudioBeamListMessage.Result r) {

		if (!isActivityAlive()) {
			return;
		}

		if (r.tcLine != 4 || TextUtils.isEmpty(r.roomId) || TextUtils.isEmpty(r.chatRoomId)) {

			if (callback != null) {
				callback.onListFailed();
			}

			LogHelper.d("yankun", "onlineList return, " + "r.tcLine : " + r.tcLine + " r.roomId: " + r.roomId + " r.chatRoomId: " + r.chatRoomId);

			return;
		}

		LogHelper.d("yankun", "r.tcLine : " + r.tcLine + " r.roomId: " + r.roomId + " r.chatRoomId: " + r.chatRoomId
		+ " r.imType: " + r.imType);
		this.roomId = r.roomId;
		this.chatRoomId = r.chatRoomId;
		this.beamInterval = r.heartInterval;
		this.imType = r.imType;

		onRoomReady(r.roomId);
		updateBeamList(r.userList);
		onRoomInfoLoaded();

		isListLoaded = true;

		isReady = true;
	}

	public final boolean isListLoaded() {
		return isListLoaded;
	}

	/**
	 * Matches ignoring case and returns the first hit; an empty uid returns null.
	 */
	protected final GroupAudioUser findUserByUid(String Uid) {

		if (StringUtil.isEmpty(Uid)) {
			return null;
		}

		for (int i = 0; i < userList.size(); i++) {

			GroupAudioUser u = userList.get(i);
			if (u != null && Uid.equalsIgnoreCase(u.uid)) {

				return userList.get(i);
			}
		}

		return null;
	}

	/**
	 * Checks only that the list is non-empty, so callers must pass an index inside it;
	 * onInternalItemClick validates first.
	 */
	protected final boolean hasUserAt(int index) {

		return userList != null && userList.size() != 0 && !TextUtils.isEmpty(userList.get(index).uid);
	}

	/**
	 * A seat is locked when my status number is lower than the seat's, for example myStatus 1
	 * against seat status 2; equal or higher values and invalid indices return false.
	 */
	protected final boolean isPositionLocked(int index) {
		if (userList != null && userList.size() != 0) {
			if (isValidPosition(index)) {
				GroupAudioUser user = userList.get(index);
				if (myStatus < user.status) {
					return true;
				}
			}
		}

		return false;
	}

	public final ArrayList<GroupAudioUser> getUserList() {
		return userList;
	}

	protected abstract void onSeatUpdated(int position, GroupAudioUser user);

	protected abstract void onRoomReady(String roomId);

	protected abstract void onRoomInfoLoaded();

	protected abstract void onSpeakChanged(int position, boolean on);

	protected abstract void onSeatChanged(int position, GroupAudioUser newUser);

	protected abstract void onUserOutline(String uid);

	protected abstract void onUserStateChanged(String uid, int role, boolean isMuted);

	protected abstract void onBeamOnline();

	protected abstract void onAlreadyInBeam();

	protected abstract void onMyPositionLost();

	/**
	 * The first heartbeat is sent one interval after joining; heartBeatRunnable then reposts
	 * itself.
	 */
	protected void startBeam() {
		if (callback != null) {
			callback.onBeamStarted();
		}
		if (beamInterval > 0) {
			handler.postDelayed(heartBeatRunnable, beamInterval * 1000);
		}
		logDebug("startBeam  mMyVcallPosition " + myPosition + "  uid:   " + AccountManager.getInstance().getUserId(), true);
	}

	/**
	 * Cancels the heartbeat and clears myPosition but leaves the seat entry as it is; stopBeamAt
	 * resets the seat.
	 */
	protected void stopBeam() {
		handler.removeCallbacks(heartBeatRunnable);
		myPosition = -1;
		if (callback != null) {
			callback.onBeamStopped();
		}
		logDebug("stopBeam mMyVcallPosition = -1 ", true);
	}

	/**
	 * Resets the entry in place and redraws it; invalid positions, -1 included, are ignored.
	 */
	protected final void stopBeamAt(int position) {
		if (!isValidPosition(position)) {
			return;
		}
		GroupAudioUser user = userList.get(position);
		user.reset();
		logDebug("internalRealStopBeam ========= " + DrawingGameUtil.describeUsers(userList) + ", position = " + position, true);
		onSeatChanged(position, user);
	}

	protected boolean isMuted;

	/**
	 * mark that 'I' am muted
	 */
	public void setMuted(boolean isMuted) {

		this.isMuted = isMuted;
	}

	protected boolean isAllowSpeak;

	/**
	 * The hook receives the inverse value, true meaning speaking is not allowed, before the field
	 * changes; setMuted is then called again with the current flag so overrides can apply it.
	 */
	public final void setAllowSpeak(boolean allowSpeak) {

		onAllowSpeakChanged(!allowSpeak);
		isAllowSpeak = allowSpeak;
		setMuted(isMuted);
	}

	protected void onAllowSpeakChanged(boolean isMuted) {
	}

	/**
	 * A level above 5 marks the user as speaking, for example 6 speaking and 5 silent; every seat
	 * with that uid is updated and redrawn only when the flag flips.
	 */
	public final void updateUserMute(String uid, int level) {
		if (userList == null) {
			return;
		}
		boolean isSpeaking = false;
		for (int i = 0; i < userList.size(); i++) {
			final GroupAudioUser user = userList.get(i);
			if (TextUtils.equals(uid, user.uid)) {
				isSpeaking = user.speaking;
				if (level > 5) { // mark as user is speaking,no matter muted or
									// not
					user.speaking = true;
				} else {
					user.speaking = false;
				}

				if (isSpeaking != user.speaking) {
					onSeatChanged(i, user);
				}
			}
		}
	}

	/**
	 * Returns if a quit is already in flight; otherwise it clears all handler posts, the heartbeat
	 * included, and sends an outline for my seat when seated.
	 */
	public void stopMyself() {
		logDebug("..........stopMyself mIsRequestingJoinRoom = " + isRequestingJoinRoom + ", isVcalling() = " + isVcalling2() + ", mMyVcallPosition = " + myPosition, true);
		if (isRequestingQuitRoom){
			return;
		}
		handler.removeCallbacksAndMessages(null);
		if (isVcalling2()) {
			sendOutlineMessage(AccountManager.getInstance().getUserId(), myPosition);
		}
	}

	/**
	 * Result state 0 means joined; 1 means the seat is taken and 2 means a game has started, both
	 * showing a toast and clearing myPosition; any error code also clears it.
	 */
	protected final void sendOnlineMessage(final int position) {
		logDebug("sendOnlineMessage ：position：   " + position + ", mIsRequestingJoinRoom = " + isRequestingJoinRoom, true);
		if (isRequestingJoinRoom) {
			return;
		}
		isRequestingJoinRoom = true;
		GroupAudioBeamOnlineMessage m = new GroupAudioBeamOnlineMessage(roomId, position, sequence, new AsyncActionCallback() {
			@Override
			public void onResult(final int code, final Object data) {
				handler.post(new Runnable() {

					@Override
                    public void run() {
						if (!isActivityAlive()) {
							return;
						}
						logDebug("sendOnlineMessage ：onResult：   " + code, true);
						if (code == 1 && data instanceof GroupAudioBeamOnlineMessage.Result) {

							GroupAudioBeamOnlineMessage.Result r = (GroupAudioBeamOnlineMessage.Result) data;

							if (r.state == 0) {
								logDebug("internalRealStartBeam ：position：   " + position + ", mIsRequestingJoinRoom = " + isRequestingJoinRoom, true);
								startBeam();
								// My seat is filled from the current account right away, before
								// any server seat message repeats it.
								GroupAudioUser user = userList.get(position);
								user.uid = AccountManager.getInstance().getUserId();
								user.status = myStatus;
								user.face = AccountManager.getInstance().getCurrentAccount().face;
								user.nickname = AccountManager.getInstance().getCurrentAccount().nickname;
								user.level = AccountManager.getInstance().getCurrentAccount().createTime + "";
								user.contribution = AccountManager.getInstance().getCurrentAccount().contribution + "";
								user.isVcallIng = true;
								user.index = position;
								onSeatChanged(position, user);

								logDebug("sendOnlineConfirmMessage：position：   " + position + ", mIsRequestingJoinRoom = " + isRequestingJoinRoom, true);
								// The confirm result's time becomes onlineConfirmTime, the bound
								// used by isTimeValid.
								GroupAudioBeamOnlineConfirmMessage mm = new GroupAudioBeamOnlineConfirmMessage(roomId, position, sequence, new AsyncActionCallback() {

									@Override
									public void onResult(final int code0, final Object data) {
										handler.post(new Runnable() {

											@Override
                                            public void run() {

												logDebug("sendOnlineConfirmMessage：onResult：   " + code0, true);
												if (code0 == 1 && data instanceof GroupAudioBeamOnlineConfirmMessage.Result) {
													if (!isActivityAlive()) {
														return;
													}
													GroupAudioBeamOnlineConfirmMessage.Result r0 = (GroupAudioBeamOnlineConfirmMessage.Result) data;
													onlineConfirmTime = r0.time;
													logDebug("sendOnlineConfirmMessage：mOnlineConfirmTime：   " + onlineConfirmTime, true);
												}
											}
										});
									}
								});
								HttpManager.getInstance();
								HttpManager.send(mm);
								// Set while this runnable runs, so it is always assigned before
								// the confirm result, posted later to the same handler, updates
								// onlineConfirmTime.
								myOperateTime = r.time;
								logDebug("GroupAudioBeamOnlineMessage 加入成功 ++++++++++++++", true);

							} else if (r.state == 1) {

								CustomToast.showText(ApplicationDelegate.getContext(), ApplicationDelegate.getContext().getString(R.string.nine_free_audience_apply_havepeo), 1000);
								myPosition = -1;
								logDebug("GroupAudioBeamOnlineMessage 当前位置有人了 mMyVcallPosition = -1 ", true);
							} else if (r.state == 2) {

								CustomToast.showText(ApplicationDelegate.getContext(), ApplicationDelegate.getContext().getString(R.string.drawing_game_gameing_join), 1000);
								myPosition = -1;
								logDebug("GroupAudioBeamOnlineMessage 已经开始游戏了 无法加入", true);
							}
						} else {

							myPosition = -1;
							logDebug("GroupAudioBeamOnlineMessage error mMyVcallPosition = -1 ", true);
						}
						isRequestingJoinRoom = false;
					}
				});
			}
		});
		HttpManager.getInstance();
		HttpManager.send(m);
	}

	/**
	 * Replays with checkPermission true so an occupied seat is not taken as a speak toggle, then
	 * clears the held click.
	 */
	public final void resumePendingClick() {
		if (pendingPosition != -1) {
			onInternalItemClick(pendingPosition, pendingFlag, true);
			pendingPosition = -1;
			pendingFlag = false;
		}
	}

	/**
	 * Guards run in order: callback intercept, valid seat, readiness; an occupied seat without
	 * checkPermission only toggles speaking, otherwise an unseated user joins and a seated user
	 * gets onAlreadyInBeam.
	 */
	protected final void onInternalItemClick(final int position, boolean on, boolean checkPermission) {
		logDebug("onInternalItemClick 1：position：   " + position, false);
		if (callback != null && callback.shouldInterceptClick()) {
			return;
		}

		if (!isValidPosition(position)) {
			return;
		}

		if (!isReady) {
			return;
		}

		logDebug("onInternalItemClick 2：position：   " + position, false);
		if (hasUserAt(position) && !checkPermission) {

			onSpeakChanged(position, on);
			return;
		}
			logDebug("onInternalItemClick 3：position：   " + position, false);
			if (!isVcalling2()) {
				// if is not vcalling,go to beam, and send beam online msg
				if (PermissionUtil.isPermissionDenied(PermissionUtil.microphonePermissions[0])) {

					// The click is stored under request code 4 so resumePendingClick can retry it
					// once permission is granted.
					PermissionUtil.requestPermissions(activity, PermissionUtil.microphonePermissions, 4);

					pendingPosition = position;
					pendingFlag = on;
					return;
				}

				pendingPosition = -1;
				pendingFlag = false;

				myPosition = position;

				sendOnlineMessage(myPosition);
				GroupReport.reportFamilyChat(liveId, AccountManager.getInstance().getUserId(), myStatus, 4, 2, 0, 0);

			} else {
				onAlreadyInBeam();
			}
	}

	/**
	 * The outline can target any uid and seat, not only mine; the report is sent whether or not
	 * the request succeeds.
	 */
	public final void leaveBeam(String uid, int position) {

		sendOutlineMessage(uid, position);
		GroupReport.reportFamilyChat(liveId, uid, myStatus, 7, 2, 0, 0);
	}

	/**
	 * On success, stopBeam runs only when the uid is mine, but the seat at position is reset in
	 * every successful case.
	 */
	private void sendOutlineMessage(final String uid, final int position) {
		logDebug("----------->> sendOutlineMessage position = " + position + ", mIsRequestingQuitRoom = " + isRequestingQuitRoom, true);
		if (isRequestingQuitRoom){
			return;
		}
		isRequestingQuitRoom = true;
		GroupAudioBeamOutlineMessage m = new GroupAudioBeamOutlineMessage(roomId, position, uid, sequence, new AsyncActionCallback() {
			@Override
			public void onResult(final int code, final Object data) {

				handler.post(new Runnable() {
					@Override
					public void run() {
						logDebug("GroupAudioBeamOutlineMessage result = " + code + ", objParam = " + data,true);
						if (code == 1 && data instanceof GroupAudioBeamOutlineMessage.Result) {
							if (!isActivityAlive()) {
								return;
							}

							logDebug("sendOutlineMessage：onResult：   ",false);

							if (TextUtils.equals(uid, AccountManager.getInstance().getUserId())) {

								stopBeam();
							}

							stopBeamAt(position);
						}
						isRequestingQuitRoom = false;
					}
				});
			}
		});

		HttpManager.getInstance();
		HttpManager.send(m);
	}

	/**
	 * Sent without a result callback; failures are not observed here.
	 */
	protected final void sendHeartBeatMessage(int position) {
		logDebug("sendHeartBeatMessage：position：   " + position, true);
		GroupAudioBeamHeartBeatMessage m = new GroupAudioBeamHeartBeatMessage(roomId, position, sequence);

		HttpManager.getInstance();
		HttpManager.send(m);
	}

	/**
	 * Only when the target is me are the local mute flag and onUserStateChanged updated, with role
	 * 2; other users change through server messages.
	 */
	public final void sendMuteMessage(final String uid, int position) {

		logDebug("sendMuteMessage：uid:    " + uid + "   position：   " + position, true);
		GroupAudioBeamShutVoiceMessage m = new GroupAudioBeamShutVoiceMessage(roomId, position, uid, sequence, new AsyncActionCallback() {

			@Override
			public void onResult(final int code, final Object data) {
				handler.post(new Runnable() {

					@Override
                    public void run() {
						if (code == 1) {
							if (!isActivityAlive()) {
								return;
							}
							if (TextUtils.equals(uid, AccountManager.getInstance().getUserId())) {
								setMuted(true);
								onUserStateChanged(uid, 2, true);
							}
						}
					}
				});
			}
		});

		HttpManager.getInstance();
		HttpManager.send(m);
	}

	public final void sendUnMuteMessage(final String uid, final int position) {
		logDebug("sendUnMuteMessage：uid:    " + uid + "   position：   " + position, true);
		GroupAudioBeamOpenVoiceMessage m = new GroupAudioBeamOpenVoiceMessage(roomId, position, uid, sequence, new AsyncActionCallback() {
			@Override
			public void onResult(final int code, final Object data) {
				handler.post(new Runnable() {
					@Override
                    public void run() {
						if (code == 1) {
							if (!isActivityAlive()) {
								return;
							}
							if (TextUtils.equals(uid, AccountManager.getInstance().getUserId())) {
								setMuted(false);
								onUserStateChanged(uid, 2, false);
							}
						}
					}
				});
			}
		});
		HttpManager.getInstance();
		HttpManager.send(m);
	}

	/**
	 * Reads myPosition on each run and reposts itself every beamInterval seconds until stopBeam or
	 * a handler clear removes it.
	 */
	protected Runnable heartBeatRunnable = new Runnable() {
		@Override
		public void run() {

			sendHeartBeatMessage(myPosition);
			if (beamInterval > 0) {

				handler.postDelayed(heartBeatRunnable, beamInterval * 1000);
			}
		}
	};

	/**
	 * Host-side listener: beam start and stop, failed list loads, and a veto over seat clicks.
	 */
	public interface IGroupAudioVcallCallback {

		public void onBeamStarted();

		public void onBeamStopped();

		public boolean shouldInterceptClick();

		public void onListFailed();
	}

	/**
	 * Messages are written only when edit is true; calls with false are dropped.
	 */
	public static void logDebug(String msg, boolean edit) {
		if (edit) {
			KewlLiveLogger.log(TAG, msg);
		}
	}
}
