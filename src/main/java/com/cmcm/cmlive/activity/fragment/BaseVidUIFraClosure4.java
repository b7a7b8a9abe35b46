package com.cmcm.cmlive.activity.fragment;

import com.cmcm.sticker.view.StickersDialogFragment;

final class BaseVidUIFraClosure4
        implements StickersDialogFragment.OnDismissListener {
    final BaseVidUIFra fragment;

    BaseVidUIFraClosure4(BaseVidUIFra paramBaseVidUIFra) {
        this.fragment = paramBaseVidUIFra;
    }

    @Override
    public final void onDismiss() {
        // Closing the sticker dialog hides the sticker panel before the fragment's follow-up hooks
        // run.
        fragment.toggleStickerPanel(false);
        BaseVidUIFra.access$6100(this.fragment);
        BaseVidUIFra.access$6200(this.fragment);
    }
}
