package com.cmcm.cmlive.activity;

import com.torrovex.cmvideo.chat.bonus.BonusReceiveTaskDialog;

/**
 * When the chest result dialog closes, the controls and the chest entry are shown again.
 */
final class CMVideoPlayerFragmentChestDialogListener implements BonusReceiveTaskDialog.IChestResultDialogInterface {
    final CMVideoPlayerFragment fragment;

    CMVideoPlayerFragmentChestDialogListener(CMVideoPlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onDismissed() {
        this.fragment.setControlsShown(true);
        this.fragment.setChestShown(true);
    }
}
