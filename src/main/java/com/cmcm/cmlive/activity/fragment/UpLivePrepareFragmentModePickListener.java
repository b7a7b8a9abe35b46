package com.cmcm.cmlive.activity.fragment;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.livesdk.R;
import com.cmcm.view.ScrollPickerView;

/**
 * Maps the picked mode name back to a mode by comparing it, case-insensitively, with the localized
 * label strings.
 */
final class UpLivePrepareFragmentModePickListener implements ScrollPickerView.OnSelectedListener {
    final UpLivePrepareFragment fragment;

    UpLivePrepareFragmentModePickListener(UpLivePrepareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSelected(int position) {
        // position must be a valid index into modeNames.
        String modeSelected = this.fragment.modeNames.get(position);
        if (ApplicationDelegate.getContext().getResources().getString(R.string.uplive_prepare_mode_single_live).equalsIgnoreCase(modeSelected)) {
            this.fragment.switchToStandardMode();
        } else if (ApplicationDelegate.getContext().getResources().getString(R.string.multi_beam).equalsIgnoreCase(modeSelected)) {
            this.fragment.switchToMultiBeamMode();
        } else if (ApplicationDelegate.getContext().getResources().getString(R.string.game_live_game_broadcast).equalsIgnoreCase(modeSelected)) {
            this.fragment.switchToGameMode();
        } else if (ApplicationDelegate.getContext().getResources().getString(R.string.paid_live_paid_broadcast).equalsIgnoreCase(modeSelected)) {
            this.fragment.switchToPaidMode();
        } else if (ApplicationDelegate.getContext().getResources().getString(R.string.uplive_prepare_mode_audio_live).equalsIgnoreCase(modeSelected)) {
            this.fragment.switchToAudioMode();
        }
    }
}
