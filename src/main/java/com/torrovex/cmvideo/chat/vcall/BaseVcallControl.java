/*
 * Serves as the abstract base for video-call controllers: subclasses supply the mute, start, stop,
 * release, attach and detach steps, while the base keeps the shared state (container, hint
 * manager, host callback, nine-type mode, call id and record client). Video data reaches the
 * controller only through IVcallUpLiveCallBack, so getVideoInfo and getVid return null and an
 * empty string until a callback is assigned. Callers set the hint manager through setHintManage
 * and the callback through its public field.
 */
package com.torrovex.cmvideo.chat.vcall;

import android.view.MotionEvent;
import android.view.ViewGroup;

import com.cmcm.cmlive.activity.VideoDataInfo;
import com.ralviria.recordlib.service.core.KsyRecordClient;
import com.torrovex.cmvideo.chat.grouplive.message.GroupLiveApplyOrCancelData;
import com.torrovex.cmvideo.chat.recycler.HeadIcon;
import com.torrovex.cmvideo.chat.vcall.host.HostVCallHintManage;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.SevenVcallData;

import io.rong.imlib.model.MessageContent;

import java.util.List;

public abstract class BaseVcallControl {

    public static String TAG = "BaseVcallControl";
    protected ViewGroup container = null;
    protected HostVCallHintManage hintManage = null;
    public IVcallUpLiveCallBack callBack;
    /**
     * Defaults to NORMAL; the field is public, so callers switch to VOICE by assigning it
     * directly.
     */
    public VCALL_NINE_TYPE nineType = VCALL_NINE_TYPE.NORMAL;
    public String vcallId;
    public KsyRecordClient recordClient;

    /**
     * Each constant carries an int code, 0 for NORMAL and 1 for VOICE, set through the private
     * constructor.
     */
    public enum VCALL_NINE_TYPE{
        NORMAL(0),
        VOICE(1);
        private int code;
        private VCALL_NINE_TYPE(int code){
            this.code = code;
        }
    }

    /**
     * Implemented by the live screen that hosts the call; the controller pushes lifecycle, seat,
     * PK and UI events to it and pulls call state, duration, counts and video data from it.
     */
    public interface IVcallUpLiveCallBack {
        int getCallState();
        long getCallDuration();
        VideoDataInfo getVideoDataInfo();
        void setCameraOn(boolean visible);
        void setVoiceOnly(boolean visible);
        void onRemoteUpdate(String userId, boolean open, String videoUrl);
        void onAudienceChange(boolean isJoin, String userID);
        void setMicEnabled(boolean enable);
        public void onStart();
        public void onStop();
        public void onPause();
        public void onResume();
        public void onBeginCall();
        public void onEndCall();
        public void onModeChanged(int mode);
        public void updateHeadIcon(HeadIcon heardIcon, boolean isAyllike);
        public void sendMessage(MessageContent msg);
        public boolean dispatchTouchA(MotionEvent event);
        public boolean dispatchTouchB(MotionEvent event);
        public void onCountChanged(int count);
        public void onStatusChanged(int status);
        public void handleSevenVcall(SevenVcallData data, GiftVcallHostCallback hostCallback);
        public void setPkBusy(boolean busy);
        public int getWatchCount();
        public long getDiamondNum();
        public void setCountdownVisible(boolean visible, String text);
        public void setPkState(int state);
        public void onPkStarted();
        public void onPkIdle();
        public void onPkError();
        public void setPkInfo(String pkId, boolean show, String info);
        public void setNonscreenState(boolean nonscreen);
        public void showUserCard(HeadIcon headIcon, boolean isSelf);
        public void updateLayoutOffset(int offset);
        public void hideInput();
        public void hidePanels();
        public void refreshSeatMenu();
    }

    /**
     * Returns null when no callback is set, otherwise whatever the callback reports, which may
     * itself be null.
     */
    public VideoDataInfo getVideoInfo(){
        if(callBack!=null){
            return callBack.getVideoDataInfo();
        }
        return null;
    }
    /**
     * Final, so every subclass shares one fallback: an empty string, never null, when either the
     * callback or its video data is missing; the video data is fetched twice, once for the check
     * and once for the read.
     */
    public final String getVid(){
        if(callBack!=null&&callBack.getVideoDataInfo()!=null){
            return callBack.getVideoDataInfo().vid;
        }
        return "";
    }

    public abstract void setMuted(boolean muted);

    /**
     * Default returns false for every applicant; subclasses that handle join requests override it.
     */
    public boolean onApplyUser(GroupLiveApplyOrCancelData.ApplyUserInfo user) {
        return false;
    }
    public abstract void start();
    public abstract void stop();
    public abstract void release();
    public abstract void attachView(final ViewGroup container);

    public final void setHintManage(HostVCallHintManage hintManage) {
        this.hintManage = hintManage;
    }

    /**
     * No-op hooks by default, so subclasses override only the events they track.
     */
    public void onUserJoin(String userId){}
    public void onUserLeave(String userId){}

    public abstract void detachView(final ViewGroup container);

    /**
     * Passed with SevenVcallData into handleSevenVcall so the host can query and change per-user
     * audio and hang-up state, keyed by user id.
     */
    public interface GiftVcallHostCallback{
        public boolean isHangupDisabled();
        public boolean isAudioOn(String uid);
        public boolean canSwitchAudio(String uid);
        public void hangup(String uid);
        public void onTargetSwitched(String uid);
        public void switchAudio(String uid, boolean mute);
        public List<SevenVcallData> getVcallDataList();
    }
}
