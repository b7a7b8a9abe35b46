package com.cmcm.cmlive.activity.fragment;

import android.text.TextUtils;
import android.view.View;

import com.cm.common.util.NetworkUtil;
import com.cm.common.util.ToastUtils;
import com.cmcm.livesdk.R;
import com.cmcm.util.PermissionUtil;
import com.torrovex.cmvideo.chat.util.CustomToast;
import com.torrovex.cmvideo.chat.util.SevenLiveReport;

/**
 * Checks run in order and the first failure stops the start: camera and microphone permissions,
 * network, the mode-8 check, and the audio mode's topic and room type.
 */
class UpLivePrepareFragmentStartLiveClickListener implements View.OnClickListener {
    final UpLivePrepareFragment fragment;

    UpLivePrepareFragmentStartLiveClickListener(UpLivePrepareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.reportPageButton(4);
        if (PermissionUtil.hasAnyPermissionMissing(PermissionUtil.cameraMicrophonePermissions)) {
            ToastUtils.show(this.fragment.activity, this.fragment.getResources().getString(R.string.permission_denied_desc, PermissionUtil.getPermissionLabels(PermissionUtil.cameraMicrophonePermissions)), 0);
        } else if (!NetworkUtil.isNetworkAvailable(this.fragment.activity)) {
            CustomToast.showTextRes(this.fragment.activity, R.string.message_for_network_error, 3000);
        } else if (this.fragment.liveMode != 8 || UpLivePrepareFragment.checkVCallAllowed(this.fragment)) {
            if (this.fragment.isAudioMode()) {
                if (this.fragment.selectedTopic == null) {
                    CustomToast.showTextRes(this.fragment.activity, R.string.prepare_audio_no_topic, 3000);
                    return;
                } else if (this.fragment.liveActivity.getCurrentCreateVideoInfo() == null || !this.fragment.liveActivity.getCurrentCreateVideoInfo().streamKey.equalsIgnoreCase("4")) {
                    CustomToast.showTextRes(this.fragment.activity, R.string.uplive_prepare_audio_start_err, 3000);
                    return;
                }
            }
            // Reports whether a title was typed, even if starting is then blocked by the cover
            // check.
            SevenLiveReport.reportStartClick(!TextUtils.isEmpty(this.fragment.titleEdit.getText().toString()), this.fragment.sourceType);
            if (this.fragment.isCoverAllowed()) {
                this.fragment.checkTitleAndStart();
            } else {
                ToastUtils.show(this.fragment.activity, this.fragment.activity.getString(R.string.no_live_cover_tip), 0);
            }
        }
    }
}
