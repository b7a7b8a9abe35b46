package com.torrovex.cmvideo.chat.activity;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.ToastUtils;
import com.cmcm.cmlive.activity.fragment.CMVideoPlayerActivity;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.live.royal.R;

final class ChatFraShortVideoDeleteResultCallback implements AsyncActionCallback {
    final ChatFraShortVideo video;
    final CMVideoPlayerActivity activity;

    ChatFraShortVideoDeleteResultCallback(ChatFraShortVideo video, CMVideoPlayerActivity cMVideoPlayerActivity) {
        this.video = video;
        this.activity = cMVideoPlayerActivity;
    }

    public final void onResult(int result, Object userData) {
        // Only result 1 counts as success; any other value shows the connection-error toast.
        if (result == 1) {
            // Work is posted to the fragment's handler, so UI changes run on its thread and not on
            // the callback's.
            this.video.mainHandler.post(new Runnable() {
                public final void run() {
                    activity.deletedId = video.videoInfo.vid;
                    // When two or fewer live-room cards remain, sliding is turned off and the
                    // current video replays.
                    if (HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.LIVE_ROOM, activity.videoDataType + "").size() <= 2) {
                        if (video.chatCallBack != null) {
                            video.chatCallBack.setSlideEnabled(false);
                        }
                        // Dismissed before onReplay, which rebuilds the pages and drops this
                        // fragment's view.
                        if (video.deleteDialog != null && video.isViewValid()) {
                            video.deleteDialog.dismiss();
                        }
                        activity.onReplay();
                        video.reportVideoAction(3);
                        return;
                    }
                    activity.onFirstLoad();
                    // The delete dialog is dismissed only while the view is alive, so it is not
                    // touched after teardown.
                    if (video.deleteDialog != null && video.isViewValid()) {
                        video.deleteDialog.dismiss();
                    }
                }
            });
        } else {
            this.video.mainHandler.post(new Runnable() {
                public final void run() {
                    ToastUtils.showResId(ApplicationDelegate.getContext(), R.string.tips_connection_error, 0);
                    // On failure the delete dialog is dismissed without checking whether the view
                    // is alive.
                    if (video.deleteDialog != null) {
                        video.deleteDialog.dismiss();
                    }
                }
            });
        }
    }
}
