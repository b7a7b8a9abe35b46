/*
 * Shared state and helpers for a nine-seat call layout: the seat list, join state, mode and
 * reporting timestamps, plus empty view hooks for subclasses. start registers the object with
 * EventBus, and release unregisters it and sets VCallUser.needRefresh, so the two calls pair.
 * onSessionStart stamps the time and reports; each later reportStats reports the time since the
 * previous stamp and stamps again. Seat index Beam9DimensUtils.GRID_COLUMNS is the host seat, and
 * the seat loops in this file skip it.
 */
package com.torrovex.cmvideo.chat.vcall.sevencontrol;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.cm.common.util.UIUtils;
import com.cmcm.livesdk.R;
import com.cmcm.util.MyCountDownTimer;
import com.cmcm.vcall.VCallReporter;
import com.cmcm.vcall.dimensutils.Beam9DimensUtils;
import com.torrovex.cmvideo.chat.vcall.BaseVcallControl;
import com.torrovex.cmvideo.chat.vcall.host.VCallUser;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class NineVcallBaseControl extends BaseVcallControl {
    /**
     * There are eight backgrounds, one per non-host seat. In refreshNoUserImages, when joinState
     * is not 1, the seats list must have at most eight non-host entries or the index runs past the
     * array.
     */
    public static int[] bgResIds = {
            R.drawable.bg_bitmap_sevenvcall_one,
            R.drawable.bg_bitmap_sevenvcall_two,
            R.drawable.bg_bitmap_sevenvcall_three,
            R.drawable.bg_bitmap_sevenvcall_four,
            R.drawable.bg_bitmap_sevenvcall_five,
            R.drawable.bg_bitmap_sevenvcall_six,
            R.drawable.bg_bitmap_sevenvcall_seven,
            R.drawable.bg_bitmap_sevenvcall_eight
    };

    protected List<SevenVcallData> seats = new ArrayList<SevenVcallData>();
    protected MyCountDownTimer countDownTimer;
    protected boolean started = false;

    protected int joinState = 0;
    protected Context context;
    protected int mode = 1;

    // 上报用的时长
    protected long joinDuration = -1;
    protected int selfSeatIndex = 0;
    protected boolean muted = false;
    private long lastReportTime = 0;

    protected int lastSeatIndex = 0;

    private final int minIntervalMs = 1500;
    private long lastActionTime;

    // 距上次调用不少于 minIntervalMs 时返回 true
    protected final boolean isIntervalElapsed() {
        long now = System.currentTimeMillis();
        boolean elapsed = now - lastActionTime >= minIntervalMs;
        // The time is recorded even when the call returns false, so rapid calls keep pushing the
        // window forward. Example: calls at 10000 ms, 11000 ms and 12000 ms return true (measured
        // from 0), false (1000 ms) and false (again 1000 ms after the previous call).
        lastActionTime = now;
        return elapsed;
    }

    @Override
    public void attachView(ViewGroup root) {
    }

    @Override
    public void setMuted(boolean enabled) {
    }

    @Override
    public void detachView(ViewGroup root) {
    }

    @Override
    public void start() {
        // EventBus throws if the same subscriber is registered twice, so start checks first and
        // can be called more than once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void release() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        VCallUser.needRefresh = true;
    }

    @Override
    public void stop() {
    }
    public interface SwitchJoinResult {
        void onJoinResult(int oldState, int newState);
    }

    /**
     * 设置当前的加入状态
     */
    public void setJoinState(int aJoinState, SwitchJoinResult result, boolean showOtherRed) {
        // The base version only records the state; the callback and the showOtherRed flag are not
        // used here.
        this.joinState = aJoinState;
    }

    public final int getJoinState() {
        return joinState;
    }
    public final boolean isJoinedNormal() {
        // Join state 1 is the normal join; refreshNoUserImages also uses 1 to choose the plain
        // empty-seat image.
        return joinState == 1;
    }

    protected void onSessionStart() {
        lastReportTime = System.currentTimeMillis();
        reportStats();
    }

    protected void reportStats() {
        // Any pending timer is cancelled and its listener cleared before reporting, so a late tick
        // cannot call back into this object.
        if (countDownTimer != null) {
            countDownTimer.listener = null;
            countDownTimer.cancel();
            countDownTimer = null;
        }

        long now = System.currentTimeMillis();
        long duration = now - lastReportTime;
        // Nothing is reported before onSessionStart has set a stamp, or when no time has passed.
        // pkDuration is sent only in mode 2, and the source is 1 for the NORMAL nine type and 2
        // otherwise.
        if (lastReportTime > 0 && duration > 0) {
            long pkDuration = 0;
            if (mode == 2) {
                pkDuration = joinDuration;
            }
            int newSource = nineType == VCALL_NINE_TYPE.NORMAL ? 1 : 2;
            VCallReporter.reportMliveRoomOrder(getVid(), joinState,newSource, 0,
                    pkDuration, 0, duration, 0, 0, mode);
        }
        // Stamping again means the next report covers only the interval that follows.
        lastReportTime = System.currentTimeMillis();
    }
    protected void refreshNoUserImages(int joinState,boolean compelrefresh){
        // j counts only non-host seats, so the backgrounds are handed out in seat order with the
        // host seat skipped. Every seat, including the host, is marked inactive.
        int j = 0;
        for (int i = 0; i < seats.size(); i++) {
            seats.get(i).active=false;
            if (i != Beam9DimensUtils.GRID_COLUMNS) {
                if (joinState == 1) {
                    seats.get(i).informationGroupView.setImageNoUserRes(R.drawable.nine_free_nouser);
                } else
                {
                    seats.get(i).informationGroupView.setImageNoUserRes(bgResIds[j++]);
                }
            }
                }
    }
    protected final void updateTalkControlTags(int pkType) {
        for (int i = 0; i < seats.size(); i++) {
            SevenVcallData seat = seats.get(i);
            // PK types 1 and 2 hide every tag. Otherwise a seat shows the tag only while it is in
            // a call with a user whose talkControlOn is false.
            if (pkType == 1 || pkType == 2) {
                seat.informationGroupView.setTalkControlTag(false);
            } else if (seat.vcalling && seat.vCallUser != null && !seat.vCallUser.talkControlOn) {// 连麦中且未开启静音控制时显示标记
                seat.informationGroupView.setTalkControlTag(true);
            } else {
                seat.informationGroupView.setTalkControlTag(false);
            }
        }
    }


    protected final void setSeatsTalking(boolean open) {
        for (int i = 0; i < seats.size(); i++) {
            // Only in-call, non-host seats with a user are changed. Call updateTalkControlTags
            // afterwards for the views to reflect the new flags.
            if (i != Beam9DimensUtils.GRID_COLUMNS) {
                if (seats.get(i).vcalling && seats.get(i).vCallUser != null) {
                    seats.get(i).vCallUser.talkControlOn = open;
                }
            }
        }
    }


    public static int getSelfSeatIndex() {
        return Beam9DimensUtils.GRID_COLUMNS;
    }

    /**
     * Returns the first seat whose user uid matches, ignoring case, or null if none matches. The
     * uid argument must be non-null.
     */
    public final Rect getRectByUid(String uid) {
        for (int i = 0; i < seats.size(); i++) {
            if (seats.get(i) != null && seats.get(i).vCallUser != null &&
                    uid.equalsIgnoreCase(seats.get(i).vCallUser.uid)) {
                return seats.get(i).rect;
            }
        }
        return null;
    }

    /**
     * 返回正在连麦的观众个数，不包括主播位
     */
    protected final int countOccupiedSeats() {
        if (seats == null) return 0;

        int res = 0;
        for (int i = 0; i < seats.size(); i++) {
            if (i != Beam9DimensUtils.GRID_COLUMNS) {
                SevenVcallData p = seats.get(i);
                if (p != null && p.vcalling && p.vCallUser != null) {
                    res++;
                }
            }
        }
        return res;
    }

    /** 最后一个位置真正显示的底部位置 */
    public final int getLastSeatBottom(){
        // Uses the last seat's info view, falling back to its host view, and returns that view's
        // top in root coordinates plus its height. Returns 0 when there are no seats, the last
        // entry is null, or it has neither view.
        if(seats.size() > 0 && seats.get(seats.size() - 1) != null){
            SevenVcallData p = seats.get(seats.size() - 1);
            SevenInformationGroupView tip = p.informationGroupView;
            SevenInformationHostGroupView hostTip = p.hostGroupView;

            if(tip!= null){
                Rect r = UIUtils.getRectInRoot(tip);
                return r.top + tip.getHeight();
            }else if(hostTip != null){
                Rect r = UIUtils.getRectInRoot(hostTip);
                return r.top + hostTip.getHeight();
            }
        }
        return 0;
    }

    public final View getLastSeatView(){
        // Chooses the view with the same precedence as getLastSeatBottom, so the two describe the
        // same view.
        if(seats.size() > 0 && seats.get(seats.size() - 1) != null){
            SevenVcallData p = seats.get(seats.size() - 1);
            SevenInformationGroupView tip = p.informationGroupView;
            SevenInformationHostGroupView hostTip = p.hostGroupView;
            if(tip != null){
                return tip;
            }else if(hostTip != null){
                return hostTip;
            }
        }
        return null;

    }

}
