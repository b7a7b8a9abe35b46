/*
 * Holds the UI pieces of a paid live room: a danmaku manager attached to a container, the
 * broadcast dialog, and a duration formatter for video info. initDanmaku builds and starts the
 * danmaku manager on the given UI handler and shows a tapped message as a toast.
 */
package com.cmcm.live.pay;

import android.app.Activity;
import android.os.Handler;
import android.view.ViewGroup;

import com.cm.common.util.ToastUtils;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.user.dialog.PaidLiveBroadcastDialog;
import com.torrovex.cmvideo.chat.DanmakuManager;
import com.torrovex.cmvideo.chat.DanmakuPayConfig;
import com.torrovex.cmvideo.chat.msgcontent.DanmakuMsgContent;

import java.util.Locale;

public class PaidLiveManager {
    private static final String TAG = "PaidLiveManager";
    public DanmakuManager danmakuManager;
    private Handler mUIHandler;
    public Activity mActivity;
    /**
     * Public field. isDialogShowing reports false while it is null.
     */
    public PaidLiveBroadcastDialog broadcastDialog;

    public PaidLiveManager(Handler handler, Activity activity) {
        danmakuManager = null;
        mUIHandler = handler;
        mActivity = activity;
    }

    /**
     * Must be called before danmakuManager is used, since the constructor leaves it null. Each
     * call builds and starts a new manager.
     */
    public final void initDanmaku(ViewGroup container) {
        danmakuManager = new DanmakuManager(mActivity, container, new DanmakuPayConfig(), mUIHandler);
        danmakuManager.clickListener = new DanmakuManager.IDanmakuOnClickListener() {
            @Override
            public final void onDanmakuClick(DanmakuMsgContent content) {
                ToastUtils.show(mActivity, content.getMessage(), 0);
            }
        };
        danmakuManager.start();
    }

    public final boolean isDialogShowing() {
        if (broadcastDialog != null) {
            return broadcastDialog.isShowing();
        }
        return false;
    }

    /**
     * Treats videoLength as a count of seconds. For example, 3725 gives h=1, m=2, s=5, so the
     * output is "01:02:05", or "01:02" in the idle state. A null info gives "".
     */
    public static String formatDuration(VideoDataInfo videoInfo) {
        if (videoInfo == null) {
            return "";
        }
        long videoLength = videoInfo.videoLength;
        long h = videoLength / 3600;
        long m = (videoLength % 3600) / 60;
        long s = (videoLength % 3600) % 60;
        if (videoInfo.isStatusIdle()) {
            // In the idle state a length under one minute is shown as "00:01", so the idle format
            // never shows "00:00".
            if (h == 0 && m == 0) {
                return String.format(Locale.US, "%02d:%02d", new Object[]{Integer.valueOf(0), Integer.valueOf(1)});
            }
            return String.format(Locale.US, "%02d:%02d", new Object[]{Long.valueOf(h), Long.valueOf(m)});
        }
        return String.format(Locale.US, "%02d:%02d:%02d", new Object[]{Long.valueOf(h), Long.valueOf(m), Long.valueOf(s)});
    }
}
