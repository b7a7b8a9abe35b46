package com.cmcm.cmlive.activity.fragment;

import android.widget.CompoundButton;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.livesdk.R;
import com.torrovex.cmvideo.chat.util.CustomToast;

/**
 * Switches video-call mode on the nine-beam audio check, undoing the check when it is not allowed.
 */
final class UpLivePrepareFragmentNineBeamCheckListener implements CompoundButton.OnCheckedChangeListener {
    final UpLivePrepareFragment fragment;

    UpLivePrepareFragmentNineBeamCheckListener(UpLivePrepareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            if (this.fragment.isVCallLevelReached()) {
                this.fragment.liveActivity.showNineGridLayout(1);
                this.fragment.setBeautyIconVisibility(8);
                return;
            }
            // Unchecking here calls this listener again with false, which sets mode 0 and shows
            // the beauty icon.
            this.fragment.nineBeamAudioCheck.setChecked(false);
            // With no level info a general message is shown, otherwise the required level.
            if (this.fragment.vcallCheckResult == null) {
                CustomToast.showTextRes(this.fragment.activity, R.string.nine_beam_audio_check_when_null, 3000);
            } else {
                String errorMsg = ApplicationDelegate.getContext().getString(R.string.nine_beam_audio_level_limit, Integer.valueOf(this.fragment.vcallCheckResult.voiceAnchorLevel));
                CustomToast.showText(this.fragment.liveActivity, errorMsg, 3000);
            }
            this.fragment.setBeautyIconVisibility(0);
            return;
        }
        this.fragment.liveActivity.showNineGridLayout(0);
        this.fragment.setBeautyIconVisibility(0);
    }
}
