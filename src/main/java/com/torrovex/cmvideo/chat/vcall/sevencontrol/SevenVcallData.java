/*
 * Holds one seat of the call: the user shown there, the seat's screen rectangle and the view that
 * displays it. showUser fills the view from vCallUser and marks the seat as calling. clearUser
 * blanks the view and drops the user, index and rectangle. updateTalking throttles how often the
 * talking indicator is refreshed from audio levels.
 */
package com.torrovex.cmvideo.chat.vcall.sevencontrol;

import android.content.Context;
import android.graphics.Rect;

import com.torrovex.cmvideo.chat.vcall.host.VCallUser;

import java.util.List;

public class SevenVcallData {
    public boolean active = false;
    public int index = 0;
    public int interviewHeight;
    public int interviewWidth;
    public int interviewX;
    public int interviewY;
    public boolean vcalling = false;
    public boolean cameraClosed;
    private List<String> contributionList;
    public SevenInformationGroupView informationGroupView;
    SevenInformationHostGroupView hostGroupView;
    /**
     * Counts audio samples for updateTalking.
     */
    private int mFrame = 0;
    /**
     * A loud sample sets this; the next refresh pushes it to the view and clears it.
     */
    private boolean mIsTalking = false;
    public int position = -1;
    Rect rect;
    public VCallUser vCallUser = new VCallUser();

    public SevenVcallData() {
    }

    /**
     * The view starts at position -1 until setPosition assigns the seat.
     */
    public SevenVcallData(Context context) {
        this.informationGroupView = new SevenInformationGroupView(context);
        if (this.informationGroupView != null) {
            this.informationGroupView.setPostion(this.position);
        }
    }

    public final void setPosition(int postion) {
        this.position = postion;
        if (this.informationGroupView != null) {
            this.informationGroupView.setPostion(this.position);
        }
    }

    /**
     * There are no null checks here. The seat needs a view, which the no-argument constructor does
     * not create, and a user, which clearUser leaves null.
     */
    public final void showUser() {
        this.informationGroupView.setImageNoUserVis(false);
        this.informationGroupView.setUnionShown(true);
        this.informationGroupView.setUserName(this.vCallUser.nickname);
        this.informationGroupView.setUid(this.vCallUser.uid);
        this.informationGroupView.setNumShow(true);
        this.informationGroupView.updateUnion(this.vCallUser.groupDivideDiamond, this.vCallUser.contributionTop3, false);
        this.informationGroupView.setHeadIcon(this.vCallUser.face);
        this.vcalling = true;
    }

    /**
     * Every indicator is reset, including the countdown, audio, talking and control tag, so a
     * reused seat starts blank.
     */
    public final void clearUser() {
        this.informationGroupView.setImageNoUserVis(true);
        this.informationGroupView.setUnionShown(false);
        this.informationGroupView.setUserName("");
        this.informationGroupView.setControlShow(false);
        this.informationGroupView.setUid("");
        this.informationGroupView.setNumShow(false);
        this.informationGroupView.setAudioShow(false);
        this.informationGroupView.showCountdown(false, 0L);
        this.informationGroupView.setTalkControlTag(false);
        this.informationGroupView.setTalking(false);
        this.informationGroupView.hideHead();
        this.vCallUser = null;
        this.index = 0;
        this.rect = null;
        this.vcalling = false;
        this.informationGroupView.hideHead();
    }

    /**
     * The rectangle's left, top, width and height are copied into the interview fields. A null
     * rect throws NullPointerException.
     */
    public final void setRect(Rect rect) {
        this.rect = rect;
        this.interviewX = rect.left;
        this.interviewY = rect.top;
        this.interviewWidth = rect.width();
        this.interviewHeight = rect.height();
    }

    @Override
    public String toString() {
        return "SevenVcallData{sevenInformationGroupView=" + this.informationGroupView + ", vCallUser=" + this.vCallUser + ", mVcallIng=" + this.vcalling + ", postion=" + this.position + ", rect=" + this.rect + ", interviewx=" + this.interviewX + ", interviewy=" + this.interviewY + ", interviewwidth=" + this.interviewWidth + ", interviewheight=" + this.interviewHeight + ", isCameraClose=" + this.cameraClosed + ", mContributionlist2=" + this.contributionList + '}';
    }

    // Refreshes the talking indicator every tenth sample; a loud sample makes the next one a refresh.
    public final void updateTalking(int audioLevel) {
        // For example, starting from mFrame 0, nine quiet samples bring it to 9, and the tenth
        // makes it 10, so the view is told false. If instead sample 3 has level 7, mFrame jumps to
        // 9, and the next sample makes it 10, so the view is told true. The level of a refresh
        // sample itself is never checked.
        if (this.informationGroupView != null) {
            this.mFrame++;
            if (this.mFrame % 10 == 0) {
                this.informationGroupView.setTalking(this.mIsTalking);
                this.mIsTalking = false;
            } else if (audioLevel >= 5) {
                this.mIsTalking = true;
                this.mFrame = 9;
            }
        }
    }
}
