/*
 * Base fragment that lazily owns one ShareMgr, builds share data for a video and forwards activity
 * results to that manager. The manager is created by the first call to getShareOptions or to
 * either shareVideo overload, using that call's mode, and is reused afterwards even when later
 * calls pass a different mode.
 */
package com.cmcm.cmlive.activity.fragment;

import android.content.Intent;

import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.live.utils.ShareMgr;
import com.cmcm.user.fra.BaseFra;

public class ShareBaseFragment extends BaseFra {

    protected ILiveShareCallBack shareCallBack;

    public interface ILiveShareCallBack {
    }


    private VideoDataInfo videoData = null;

    ShareMgr shareMgr = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // shareMgr is null until getShareOptions or shareVideo has run, so a result arriving
        // before then is not forwarded.
        if (shareMgr != null) {
            shareMgr.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Returns the manager's share types; mode matters only if this call is the one that creates
     * the manager.
     */
    public final int[] getShareOptions(int mode) {
        if (shareMgr == null) {
            shareMgr = new ShareMgr(this, mode);
        }

        return shareMgr.getShareTypes();
    }

    public final void shareVideo(VideoDataInfo vData, int shareType, int mode) {
        if (shareMgr == null) {
            shareMgr = new ShareMgr(this, mode);
        }

        BaseShareModule.LiveShareData data = new BaseShareModule.LiveShareData();
        data.videoInfo = vData;
        data.shareType = mode;
        data.liveType = shareType;
        data.showWatermark = false;
        // Mode 512 marks the data with sourceFlag 1 and roomType 3; every other mode gets
        // sourceFlag 2 and roomType 4.
        if (mode == 512) {
            data.sourceFlag = 1;
            data.roomType = 3;
        } else {
            data.sourceFlag = 2;
            data.roomType = 4;
        }
        // voiceType stays 0 when vData is null; otherwise isVTypeTwo gives 2, isVTypeEight gives 5
        // and anything else gives 1, with isVTypeTwo checked first.
        int voiceType = 0;
        if (vData != null) {
            if (vData.isVTypeTwo()) {
                voiceType = 2;
            } else if (vData.isVTypeEight()) {
                voiceType = 5;
            } else {
                voiceType = 1;
            }
        }
        data.voiceType = voiceType;
        if (shareMgr == null) {
            shareMgr = new ShareMgr(this, data.shareType);
        }
        shareMgr.shareVideo(data);
    }

    public final void shareVideo(VideoDataInfo vData, int shareType, int mode,
                                 ILiveShareCallBack callBack) {

        // A null video returns before the callback is stored or the manager is created, whereas
        // the three-argument overload accepts null.
        if (vData == null) {
            return;
        }

        if (shareMgr == null) {
            shareMgr = new ShareMgr(this, mode);
        }

        this.shareCallBack = callBack;
        shareVideo(vData, shareType, mode);
    }
}
