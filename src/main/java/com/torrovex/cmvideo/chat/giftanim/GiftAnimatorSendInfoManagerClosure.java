package com.torrovex.cmvideo.chat.giftanim;

import android.widget.PopupWindow;

/**
 * Forwards the popup's dismiss event to the manager's own handler.
 */
final class GiftAnimatorSendInfoManagerClosure implements PopupWindow.OnDismissListener {
    final GiftAnimator.SendInfoManager manager;

    GiftAnimatorSendInfoManagerClosure(GiftAnimator.SendInfoManager manager) {
        this.manager = manager;
    }

    public final void onDismiss() {
        this.manager.onDismissed();
    }
}
