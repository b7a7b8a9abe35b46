/*
 * Runs the host's side of the audio room seats. The constructor marks this controller as the
 * operating side. initView then inflates the seat layout and creates hostView and gridAdapter.
 * initVcall must come after it: it puts the current account into the host seat, wires clicks on
 * the host view and records the host view's screen rectangle once. After that, speaking changes
 * highlight the speaker, and hang-up and mute actions go to the parent class, the tracer log and
 * the optional IM live object.
 */
package com.cmcm.live.audio;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.cmcm.letter.vcall.GroupAudioUser;
import com.cmcm.live.audio.view.AudioGridViewAdapter;
import com.cmcm.live.audio.view.AudioVcallGroupView;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.ralviria.recordlib.service.model.processor.CommonIMLive;

/**
 * 直播间主播部分
 * manage master view && audience view
 */
public class HostAudioLiveVcallControl extends LiveRoomAudioLiveVcallControl {

    private CommonIMLive imLive;

    /**
     * isOperating set to true is what lets the host hang up seats, and it makes a tap on the host
     * seat open the beam dialog.
     */
    public HostAudioLiveVcallControl(String vid,String roomId,Activity activity
            ,int maxNum,CommonIMLive imLive) {
        this.roomId = roomId;
        this.activity = activity;
        this.maxUserNum = maxNum;
        this.sequence = DEFAULT_STATUS;
        this.isOperating = true;
        this.imLive = imLive;
        this.liveId = vid;
        this.TAG = "HostAudioLiveVcallControl";
        new StringBuilder("init -----  mVid: ")
                .append(vid)
                .append(" roomID: ")
                .append(roomId)
                .append(" maxNum: ")
                .append(maxNum)
                .append("  ----- init");
    }

    @Override
    protected final void onSpeakChanged(int index, boolean speaking) {
        super.onSpeakChanged(index, speaking);

        // Empty seats are ignored, so only an occupied seat is highlighted and reported.
        if (!this.hasUserAt(index)) return;

        if (callBack != null) {
            // The speaker is marked as the pending (selected) user and every other seat is
            // cleared. The callback then gets talking=true with this controller as the gift
            // handler.
            this.highlightUser(this.userList.get(index).uid);
            callBack.onUserStateChanged(true, this.userList.get(index), this);
        }
    }

    @Override
    public final void initVcall() {
        super.initVcall();
        this.isReady = true;

        // The host seat is built from the current account. level holds the account's createTime as
        // a decimal string, and role 0 is used for the host.
        GroupAudioUser user = new GroupAudioUser();
        user.index = this.pendingCount;
        user.nickname = AccountManager.getInstance().getCurrentAccount().nickname;
        user.face = AccountManager.getInstance().getCurrentAccount().face;
        user.level = AccountManager.getInstance().getCurrentAccount().createTime + "";
        user.anchorLevel = AccountManager.getInstance().getCurrentAccount().anchorLevel;
        user.uid = AccountManager.getInstance().getUserId();
        user.isVcallIng = true;
        user.role = 0;

        this.hostUser = user;
        // set replaces an existing entry, so userList must already hold a slot at pendingCount or
        // this throws.
        this.userList.set(this.pendingCount, this.hostUser);
        // hostView and gridAdapter come from initView, so that must run before this method
        // or these lines throw on null.
        this.hostView.setUserData(this.hostUser);
        this.gridAdapter.setUserList(this.userList);

        // myPosition equal to the host seat makes showBeamDialog treat this seat as the user's own
        // (dialog type 1).
        this.myPosition = this.pendingCount;
        this.hostView.setOnModelClickListener(new AudioVcallGroupView.OnModelClickListener() {
            @Override
            public void onVcallClick() {
                showUserInfo(hostUser.uid, hostUser.nickname, hostUser.face);
            }

            @Override
            public void onNameClick() {
                AccountManager.getInstance().getUserId();
                // A name tap goes through onAudienceClick with the host's index, which on the
                // operating side opens the beam dialog for the own seat.
                onAudienceClick(hostUser.index);
            }
        });

        this.hostView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int[] location = new int[2];
                hostView.getLocationOnScreen(location);
                // The top and bottom come from the screen y plus the layout height, but left and
                // right are taken from the layout only, so the Rect is in screen coordinates
                // vertically alone. For example, with location[1]=300 and a height of 120 the Rect
                // runs from 300 to 420.
                hostRect = new Rect(left, location[1], right, location[1] + bottom - top);
                // The listener removes itself after the first layout pass, so hostRect is captured
                // once and later layout changes don't update it.
                hostView.removeOnLayoutChangeListener(this);
            }
        });

        // Announces the filled host seat, which also sends the whole user list to callBack.
        this.onSeatUpdated(this.pendingCount, this.hostUser);
        this.myPosition = this.pendingCount;
    }

    @Override
    public final void hangup(String uid) {
        GroupAudioUser user = this.findUserByUid(uid);
        // The list position of the found user is what leaveBeam receives together with the uid.
        int pos = this.userList.indexOf(user);

        leaveBeam(uid, pos);

        // Logged as the anchor side with event code 11.
        reportLiveLog(liveId,true,11);

        if (callBack != null) {
            callBack.onUserStateChanged(false, user, this);
        }
    }

    @Override
    public final void pauseVcall() {
        super.pauseVcall();
    }

    @Override
    public final void setMuted(boolean mute) {

        // The mute state is logged as code 26 for mute and 27 for unmute. It is then forwarded to
        // imLive with the second flag true, unless imLive is null.
        super.setMuted(mute);

        if (mute) {
            reportLiveLog(liveId,true,26);
        } else {
            reportLiveLog(liveId,true,27);
        }

        if (this.imLive != null) {
            this.imLive.setMuteOutput(mute, true);
        }
    }

    @Override
    public final void initView(ViewGroup viewGroup) {
        super.initView(viewGroup);

        // The layout is inflated without a parent and added after removeAllViews, so the container
        // holds only this seat layout.
        this.vcallLayout = (ViewGroup) this.activity.getLayoutInflater()
                .inflate(R.layout.audio_live_vcall_layout, null);
        viewGroup.removeAllViews();
        viewGroup.addView(vcallLayout);

        this.audienceGrid = (GridView) this.vcallLayout
                .findViewById(R.id.vcall_audience_gridview);
        // A fully transparent color as selector hides the grid's default press highlight.
        this.audienceGrid.setSelector(new ColorDrawable(0));
        this.hostView = (AudioVcallGroupView) this.vcallLayout
                .findViewById(R.id.host_vcall_view);

        this.gridAdapter = new AudioGridViewAdapter(this.activity);
        this.audienceGrid.setAdapter(this.gridAdapter);
        // Head and name taps in grid cells call back into this controller's onHeadClick and
        // onNameClick.
        this.gridAdapter.itemClickListener = this;
        // With one seat or fewer there is only the host seat, so the audience grid is hidden.
        if (this.maxUserNum <= 1) {
            this.audienceGrid.setVisibility(View.GONE);
        }
    }
}
