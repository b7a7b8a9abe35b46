package com.torrovex.cmvideo.chat.activity;

import android.content.ActivityNotFoundException;
import android.view.View;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.ToastUtils;
import com.cm.crash.ServiceConfigManager;
import com.cm.util.PostALGDataUtil;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.ralviria.recordlib.service.util.KewlLiveLogger;
import com.torrovex.cmvideo.chat.util.ScreenRecorder;
import com.torrovex.cmvideo.chat.view.RecordDialog;

class ChatFraWatchLiveRecordClickListener
    implements android.view.View.OnClickListener
{

    final ChatFraWatchLive fragment;
    ChatFraWatchLiveRecordClickListener(ChatFraWatchLive livefragment)
    {
        super();
        fragment = livefragment;
    }

    @Override
    public void onClick(View view)
    {
        // A disabled state shows a toast and stops before any logging or recorder setup.
        if (fragment.isRecordingDisabled()) {
            ToastUtils.show(ApplicationDelegate.getContext(), fragment.hostActivity.getString(R.string.record_disable), 0);
            return;
        }
        PostALGDataUtil.postFunctionActive(1714);
        // The recorder is created once and reused; it prefers the player holder's render view and
        // falls back to the host activity's video player view.
        if (fragment.screenRecorder == null)
            if (fragment.isPlayerReady() && fragment.getPlayerHolder() != null && fragment.getPlayerHolder().renderView != null)
                fragment.screenRecorder = new ScreenRecorder(fragment.hostActivity, fragment, fragment.getPlayerHolder().renderView);
            else
                fragment.screenRecorder = new ScreenRecorder(fragment.hostActivity, fragment, fragment.playerActivity.currentFragment.videoPlayer.renderView);
        RecordDialog.reportRecord(1, fragment.videoId, AccountManager.getInstance().getUserId(), 0L, 2, 2);
        // The tip flag key is "screen_record_tip" followed by the user id, so it is stored per
        // account.
        ServiceConfigManager.getInstance(fragment.hostActivity).saveBoolean((new StringBuilder("screen_record_tip")).append(AccountManager.getInstance().getUserId()).toString(), true);
        try
        {
            fragment.screenRecorder.requestProjection(fragment.hostActivity);
            return;
        }
        catch (ActivityNotFoundException activitynotfoundexception)
        {
            KewlLiveLogger.log(activitynotfoundexception.toString());
            ToastUtils.show(ApplicationDelegate.getContext(), fragment.hostActivity.getString(R.string.start_record_fail), 0);
        }
        return;
    }
}
