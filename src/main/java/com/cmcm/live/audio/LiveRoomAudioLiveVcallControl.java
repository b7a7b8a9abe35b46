/*
 * Holds the seat logic shared by the audio room controllers. userList is indexed by seat. The host
 * seat at pendingCount is drawn by hostView, and grid position p shows seat p+1, which is why
 * click handlers add one and view lookups subtract one. Seat events from the parent class refresh
 * hostView or the grid and forward the whole list to the optional callBack. Taps either open a
 * GroupAudioBeamDialog, of which only one is kept at a time, or go to the parent's
 * onInternalItemClick. Gift targeting runs from nextGiftUser through confirmGiftTarget into
 * giftUser, which buildGiftTargetInfo reads and highlights. Events are reported through
 * DualTracerImpl tracers.
 */
package com.cmcm.live.audio;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.base.DualTracerImpl;
import com.cmcm.game.drawinggame.util.DrawingGameUtil;
import com.cmcm.letter.vcall.GroupAudioUser;
import com.cmcm.letter.vcall.view.GroupAudioBeamDialog;
import com.cmcm.live.audio.view.AudioGridViewAdapter;
import com.cmcm.live.audio.view.AudioVcallGroupView;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.torrovex.cmvideo.chat.gift.SendGiftTargetInfo;
import com.torrovex.cmvideo.chat.recycler.HeadIcon;
import com.torrovex.cmvideo.chat.vcall.BaseVcallControl;
import com.torrovex.cmvideo.chat.vcall.host.VCallUser;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.SevenVcallData;

import java.util.ArrayList;
import java.util.List;

/**
 * 语音连唱control
 */
public class LiveRoomAudioLiveVcallControl extends AudioLiveVcallControl implements
        BaseVcallControl.GiftVcallHostCallback, AudioGridViewAdapter.onItemClick {

    /**
     * Implemented by the room UI. Every call site checks callBack for null first, so leaving it
     * unset just silences these notifications.
     */
    public interface LiveAudioCallBack {
        void onUserStateChanged(boolean talking, VCallUser vcallUser, BaseVcallControl.GiftVcallHostCallback giftVcall);

        void onTalkRefreshed();

        void showHeadIcon(HeadIcon headIcon);

        void onUsersUpdated(ArrayList<GroupAudioUser> users);

        boolean canShowBeamDialog();
    }

    protected ViewGroup vcallLayout = null;
    protected GridView audienceGrid = null;
    protected AudioVcallGroupView hostView = null;
    protected AudioGridViewAdapter gridAdapter = null;
    protected GroupAudioUser hostUser = null;
    protected Rect hostRect = null;
    protected LiveAudioCallBack callBack = null;

    protected GroupAudioBeamDialog beamDialog;

    /**
     * Passed as the micOpened or locked flag to the beam dialog and to onInternalItemClick on
     * every seat tap.
     */
    public boolean micEnabled;
    /** While set, refreshSeats leaves the seat grid as it is. */
    public boolean refreshLocked;
    /**
     * giftUser is the current gift target; nextGiftUser only becomes the target when
     * confirmGiftTarget runs.
     */
    protected VCallUser giftUser = null;
    protected VCallUser nextGiftUser = null;

    public final void setCallBack(LiveAudioCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected final void onRoomReady(String cid) {
    }

    @Override
    protected final void onRoomInfoLoaded() {

    }

    @Override
    protected final void onSeatUpdated(int index, final GroupAudioUser user) {
        // Seat 0 updates the host view's talking and mute marks. Any other seat resets the grid
        // adapter with the full list instead of a single item.
        if (index == 0) {
            this.hostView.setTalking(user.speaking);
            this.hostView.setMute(user.talkControlOn);
        } else {
            if (this.gridAdapter != null) {
                this.gridAdapter.setUserList(this.userList);
            }
        }

        if (this.callBack != null) {
            this.callBack.onUsersUpdated(this.userList);
        }
    }

    @Override
    protected final void onSeatChanged(int index, GroupAudioUser user) {
        if (index == 0) {
            this.hostView.setTalking(user.speaking);
            this.hostView.setMute(user.talkControlOn);
        } else {
            if (this.gridAdapter != null) {
                this.gridAdapter.setUserList(this.userList);
            }
        }

        if (this.callBack != null) {
            // Same refresh as onSeatUpdated. It adds a debug line listing the users when
            // DrawingGameUtil's conflict flag is on, and only when a callback is set.
            if (DrawingGameUtil.isConflictEnabled()) {
                DrawingGameUtil.logMessage("setAdapter ............. index : " + index + ", "+ DrawingGameUtil.describeUsers(this.userList));
            }
            this.callBack.onUsersUpdated(this.userList);
        }
    }

    @Override
    protected final void onUserStateChanged(String uid, int index, boolean mute) {
        if (this.beamDialog != null && this.beamDialog.isShowing()) {
            // An open dialog is updated only if it belongs to the same uid, so a dialog for
            // another seat keeps its state.
            if (TextUtils.equals(uid, this.beamDialog.userId)) {
                this.beamDialog.updateRoleAndMute(index, mute);
            }
        }

        if (this.callBack != null) {
            this.callBack.onTalkRefreshed();
        }
    }

    @Override
    protected final void onMyPositionLost() {
        // Also called by showBeamDialog and by each dialog action, so at most one beam dialog
        // stays open and the field is null once it is closed.
        if (this.beamDialog != null) {
            this.beamDialog.dismiss();
            this.beamDialog = null;
        }
    }

    @Override
    public final void stopMyself() {
        super.stopMyself();

        // The level field is the account's createTime cast to int, which wraps for values beyond
        // the int range.
        BaseTracer tracer = DualTracerImpl.create("kewl_mliveroom_70001").putString("userid2", AccountManager.getInstance().getUserId())
                .putString("liveid2", this.liveId).put("level", (int) AccountManager.getInstance().getCurrentAccount().createTime);
        tracer.put("types", 10);
        tracer.put("kid", 2);
        tracer.put("form", 1);
        tracer.put("times", 0);
        tracer.report();
    }

    public final ViewGroup findHeadViewGroup(String uid) {
        GroupAudioUser user = findUserByUid(uid);
        ViewGroup viewGroup = null;

        if (user != null) {
            // Grid children exist only for visible rows, so the child index is the seat minus 1
            // (host offset) minus the first visible position. For example, seat 5 with first
            // visible 2 gives child 2. A seat that has scrolled off screen gives null, and
            // then no view group is returned.
            if (user.index == pendingCount) {
                viewGroup = hostView.getAnimHeadViewGroup();
            } else {
                View itemView = this.audienceGrid.getChildAt(user.index - 1
                        - this.audienceGrid.getFirstVisiblePosition());
                if (itemView != null) {
                    viewGroup = (ViewGroup) itemView.findViewById(R.id.anim_head_viewgroup);
                }
            }

        }
        return viewGroup;
    }

    protected final void showBeamDialog(final int position, boolean micOpened) {
        // The callback may veto the dialog. Without a callback the dialog is always shown.
        if (this.callBack != null && !this.callBack.canShowBeamDialog()) {
            return;
        }

        this.onMyPositionLost();
        // 1: own seat, 2: another user's seat
        int dialogType;
        if (position != this.myPosition) {
            dialogType = 2;
        } else {
            dialogType = 1;
        }

        this.beamDialog = new GroupAudioBeamDialog(this.activity,
                this.userList.get(position), dialogType, isOperating, new GroupAudioBeamDialog.VcallDialogCallBack() {
            @Override
            public void onUserInfoClick() {
                // Shows the info of the user at position.
                GroupAudioUser seatUser = userList.get(position);
                showUserInfo(seatUser.uid, seatUser.nickname, seatUser.face);

                onMyPositionLost();
            }

            @Override
            public void onQuit(String uid) {
                // The uid argument is not used. Quitting always stops this user's own seat.
                stopMyself();

                onMyPositionLost();

                // Only the non-operating side logs the quit, with code 20; mute toggles below log
                // 18 or 19 under the same rule.
                if (!isOperating) {
                    reportLiveLog(liveId,false,20);
                }

            }

            @Override
            public void onMuteToggle(String uid, boolean onOff) {
                if (onOff) {
                    // A true onOff sends mute and a false one sends unmute. switchAudio uses the
                    // opposite mapping for its talkControlOn flag.
                    sendMuteMessage(uid, position);
                } else {
                    sendUnMuteMessage(uid, position);
                }

                if (!isOperating) {
                    if (onOff) {
                        reportLiveLog(liveId,false,18);
                    } else {
                        reportLiveLog(liveId,false,19);
                    }
                }

                onMyPositionLost();
            }
        });
        // The locked flag is set before show so the dialog opens with the mic state already known.
        this.beamDialog.isLocked = micOpened;
        this.beamDialog.show();
    }

    public final void showUserInfo(String uid, String nickname, String url) {
        // The head icon carries no extra object and fixed values 2 and 0 alongside uid, nickname
        // and face.
        HeadIcon headIcon = new HeadIcon(uid, nickname, url, null, 2, 0);
        if (this.callBack != null) {
            this.callBack.showHeadIcon(headIcon);
        }
    }

    @Override
    public final void switchAudio(String uid, boolean talkControlOn) {
        GroupAudioUser user = this.findUserByUid(uid);
        if (user != null) {
            // true sends unmute and false sends mute. The anchor log (10 or 9) and the callback
            // still run when the uid is unknown, and the callback then gets a null user.
            if (talkControlOn) {
                sendUnMuteMessage(uid, user.index);
            } else {
                sendMuteMessage(uid, user.index);
            }
        }

        if (talkControlOn) {
            reportLiveLog(liveId,true,10);
        } else {
            reportLiveLog(liveId,true,9);
        }

        if (this.callBack != null) {
            this.callBack.onUserStateChanged(false, user, this);
        }
    }

    @Override
    public final boolean isAudioOn(String uid) {
        GroupAudioUser user = this.findUserByUid(uid);
        // An unknown uid counts as audio off.
        if (user != null) {
            return user.talkControlOn;
        }
        return false;
    }

    @Override
    public final List<SevenVcallData> getVcallDataList() {
        List<SevenVcallData> list = new ArrayList<>();
        // Only occupied seats with isVcallIng set are copied, so the result can be shorter than
        // userList. For seats [host, empty, A], with both filled seats calling, it has two
        // entries. Each entry's position comes from the user's own index field rather than the
        // list position.
        for (int i = 0; i < this.userList.size(); i++) {
            if ((this.userList.get(i) != null && this.userList.get(i).isVcallIng)) {
                VCallUser user = new VCallUser();
                GroupAudioUser user1 = this.userList.get(i);
                user.anchorLevel = user1.anchorLevel;
                user.currentExp = user1.currentExp;
                user.contribution = user1.contribution;
                user.contributionTop3 = user1.contributionTop3;
                user.face = user1.face;
                user.forceStop = user1.forceStop;
                user.groupDivideDiamond = user1.groupDivideDiamond;
                user.talkControlOn = user1.talkControlOn;
                user.isVcallIng = user1.isVcallIng;
                user.level = user1.level;
                user.regType = user1.regType;
                user.searchName = user1.searchName;
                user.uid = user1.uid;
                user.nickname = user1.nickname;
                SevenVcallData data = new SevenVcallData();
                data.vCallUser = user;
                data.setPosition(this.userList.get(i).index);
                data.vcalling = this.userList.get(i).isVcallIng;
                list.add(data);
            }
        }
        return list;
    }

    public final boolean isMicEnabled() {
        return this.micEnabled;
    }

    /**
     * Only the operating side (the host) may hang up a seat.
     */
    @Override
    public final boolean isHangupDisabled() {
        return !this.isOperating;
    }

    @Override
    public final void onTargetSwitched(String uid) {
        this.highlightUser(uid);
    }

    protected final void highlightUser(String uid) {
        for (int i = 0; i < this.userList.size(); i++) {
            // Exactly one matching uid is marked pending and all others are cleared. uid must not
            // be null; empty (null) list entries are skipped.
            if (this.userList.get(i) == null) {
                continue;
            }
            if (uid.equalsIgnoreCase(this.userList.get(i).uid)) {
                this.userList.get(i).pending = true;
            } else {
                this.userList.get(i).pending = false;
            }
        }

        // After the marks change, both views are redrawn. The host view's gift selection follows
        // the pending flag of the host seat.
        this.gridAdapter.notifyDataSetChanged();
        this.hostView.setGiftSelect(this.userList.get(this.pendingCount).pending);
    }

    @Override
    public final boolean canSwitchAudio(String uid) {
        return true;
    }

    public final SendGiftTargetInfo buildGiftTargetInfo() {
        // Returns null when no target has been confirmed. sendTime carries anchorLevel.
        if (this.giftUser != null) {
            SendGiftTargetInfo targetInfo = new SendGiftTargetInfo();
            targetInfo.headUrl = this.giftUser.face;
            targetInfo.name = this.giftUser.nickname;
            targetInfo.uid = this.giftUser.uid;
            targetInfo.vid = this.liveId;
            targetInfo.giftType = CommonsSDK.GiftType.VCALL;
            targetInfo.sendTime = this.giftUser.anchorLevel;
            try {
                // Both parses share one try. If verifyType is not a number, count keeps its
                // default and expireTime is skipped as well, while the other fields stay set.
                targetInfo.count = Integer.parseInt(this.giftUser.verifyType);
                targetInfo.expireTime = Long.parseLong(this.giftUser.level);
            } catch (Exception ignored) {
            }

            // The target seat is highlighted as a side effect of building the info.
            this.highlightUser(targetInfo.uid);

            return targetInfo;
        } else {
            return null;
        }
    }

    public final void confirmGiftTarget() {
        this.giftUser = this.nextGiftUser;
    }

    public final boolean onAudienceClick(int position) {
        // Only the operating side opens the beam dialog directly, and only for the host seat.
        // Every other tap goes to onInternalItemClick. The result is always true.
        if (this.isOperating) {
            if (position == this.hostUser.index) {
                showBeamDialog(position, this.micEnabled);
            } else {
                onInternalItemClick(position, this.micEnabled, false);
            }
        } else {
            onInternalItemClick(position, this.micEnabled, false);
        }
        return true;

    }


    /**
     * The mic entry: joins the first audience seat that is empty and not locked for my status.
     */
    public final void onEntryClicked() {
        // The search starts after the host seat. For example, with seat 1 occupied, seat 2 locked
        // and seat 3 empty, it joins seat 3. If no seat qualifies, nothing happens.
        for (int i = pendingCount + 1; i < this.userList.size(); i++) {
            if (!hasUserAt(i) && !isPositionLocked(i)) {
                onInternalItemClick(i, this.micEnabled, false);
                return;
            }
        }
    }

    /**
     * 获取某个麦位 在屏幕中的坐标
     */
    public final Rect getUserRect(String uid) {
        GroupAudioUser user = this.findUserByUid(uid);

        Rect rectL = new Rect();

        if (user != null) {
            if (user.index == pendingCount) {
                // The host seat returns the shared hostRect object itself, which is null until it
                // has been set. An unknown uid or an off-screen grid seat returns an empty Rect.
                rectL = this.hostRect;
            } else {
                int[] location = new int[2];
                View itemView = this.audienceGrid.getChildAt(user.index - 1
                        - this.audienceGrid.getFirstVisiblePosition());
                if (itemView != null) {
                    itemView.getLocationOnScreen(location);
                    rectL.left = location[0];
                    rectL.top = location[1];
                    rectL.right = location[0] + itemView.getWidth();
                    rectL.bottom = location[1] + itemView.getHeight();
                }
            }
        }

        new StringBuilder("getRectByUid   rectL").append(rectL);

        return rectL;
    }

    @Override
    public final void onHeadClick(int position) {
        AccountManager.getInstance().getUserId();
        // Grid position p is seat p+1, because seat 0 is the host view outside the grid.
        onAudienceClick(position + 1);
    }

    @Override
    public final void onNameClick(int position) {
        // Same one-seat offset as onHeadClick. An empty seat shows nothing.
        GroupAudioUser user = this.userList.get(position + 1);
        if (user != null) {
            showUserInfo(user.uid, user.nickname, user.face);
        }
    }

    /**
     * Redraws the audience seats from the current user list, unless refreshes are locked.
     */
    public final void refreshSeats() {
        // A missing adapter means initView has not run yet, so there is nothing to redraw.
        if (this.refreshLocked || this.gridAdapter == null) {
            return;
        }
        this.gridAdapter.setUserList(this.userList);
    }

    public final void clearSelection() {
        // Clears the host user's mark and then every list entry's mark before redrawing both
        // views.
        this.hostUser.pending = false;

        for (int i = 0; i < this.userList.size(); i++) {
            this.userList.get(i).pending = false;
        }

        this.gridAdapter.notifyDataSetChanged();
        this.hostView.setGiftSelect(false);
    }

    /**
     * kid is written as 1 for the anchor side and 2 otherwise, and the given event code goes under
     * logs.
     */
    public static void reportLiveLog(String vid, boolean isAnchor, int kid) {
        BaseTracer tracer = DualTracerImpl.create("kewl_mliveroom_log").putString("userid2", AccountManager.getInstance().getUserId())
                .putString("liveid2", vid).put("level", (int) AccountManager.getInstance().getCurrentAccount().createTime);
        tracer.put("types", 10);
        tracer.put("kid", isAnchor ? 1 : 2);
        tracer.put("logs", kid);
        tracer.put("pattern", 1);
        tracer.report();
    }

    /**
     * No-op defaults; the host subclass overrides this and hangup.
     */
    @Override
    protected void onSpeakChanged(int index, boolean talking) {

    }

    @Override
    public void hangup(final String uid) {

    }

    @Override
    protected final void onUserOutline(String uid) {
        // The user argument is null here, so listeners must handle onUserStateChanged without a
        // user.
        if (this.callBack != null) {
            this.callBack.onUserStateChanged(false, null, this);
        }
    }

    @Override
    protected final void onBeamOnline() {
        // Same null-user notification as onUserOutline, sent when the beam comes online.
        if (this.callBack != null) {
            this.callBack.onUserStateChanged(false, null, this);
        }
    }

    @Override
    protected void onAlreadyInBeam() {

    }


}
