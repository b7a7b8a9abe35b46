package com.cmcm.cmlive.activity.fragment;

import com.cm.common.common.AsyncActionCallback;
import com.torrovex.cmvideo.chat.msgcontent.AnchorStickerListMessage;

final class BaseVidUIFraClosure2
        implements AsyncActionCallback {
    final BaseVidUIFra fragment;

    BaseVidUIFraClosure2(BaseVidUIFra paramBaseVidUIFra) {
        this.fragment = paramBaseVidUIFra;
    }

    @Override
    public final void onResult(final int paramInt, final Object paramObject) {
        // The loading flag is cleared before the result is checked, so a failed load still allows
        // a new request.
        this.fragment.stickerListLoading.set(false);
        // The sticker list is stored and applied on the fragment's handler. It is used only when
        // the result code is 1 and the payload is a sticker-list result.
        this.fragment.handler.post(new Runnable() {
            @Override
            public final void run() {
                if ((paramInt == 1) && (paramObject != null) && ((paramObject instanceof AnchorStickerListMessage.Result))) {
                    fragment.anchorStickers = ((AnchorStickerListMessage.Result) paramObject).stickers;
                    BaseVidUIFra.access$6700(fragment, fragment.anchorStickers);
                }
            }
        });
    }
}
