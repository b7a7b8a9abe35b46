package com.torrovex.cmvideo.chat.bonus;

import com.cm.common.common.AsyncActionCallback;
import com.torrovex.cmvideo.chat.gift_v2.QueryBonusGiftListMessageV2;
import com.torrovex.cmvideo.chat.gift_v2.bean.GiftV2;

public final class BonusSettingDialogGiftListCallback implements AsyncActionCallback {
    final BonusSettingDialog dialog;

    public BonusSettingDialogGiftListCallback(BonusSettingDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * On a successful gift list query, the first gift is preselected, but only when it is a
     * GiftV2; an empty list changes nothing.
     */
    public final void onResult(final int code, final Object data) {
        dialog.mainHandler.post(new Runnable() {
            public final void run() {
                if (code == 1 && data != null && data instanceof QueryBonusGiftListMessageV2.Result) {
                    QueryBonusGiftListMessageV2.Result result = (QueryBonusGiftListMessageV2.Result) data;
                    if (result.giftList != null && result.giftList.size() > 0
                            && result.giftList.get(0) instanceof GiftV2) {
                        dialog.giftList = result.giftList;
                        GiftV2 giftV2 = (GiftV2) result.giftList.get(0);
                        dialog.setSelectedGift(giftV2.id, giftV2.img);
                    }
                }
            }
        });
    }
}
