package com.torrovex.cmvideo.chat.bonus;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.cm.common.util.ToastUtils;
import com.cmcm.livesdk.R;
import com.torrovex.cmvideo.chat.activity.GiftGridFragment;
import com.torrovex.cmvideo.chat.gift_v2.bean.IGiftComBo;

final class BonusSettingDialogGiftItemClickListener implements
        android.widget.AdapterView.OnItemClickListener {
    final BonusSettingDialog dialog;

    BonusSettingDialogGiftItemClickListener(BonusSettingDialog dialog) {
        this.dialog = dialog;
    }

    public final void onItemClick(AdapterView<?> parent, View view,
                                  int position, long id) {
        try {
            boolean isGhost = false;
            Object tag = view.getTag();
            if (tag != null) {
                // Ghost gifts are not selectable and show a coming-soon toast instead.
                if (tag != null && tag instanceof GiftGridAdapter.GiftViewHolder) {
                    GiftGridAdapter.GiftViewHolder giftViewHolder = (GiftGridAdapter.GiftViewHolder) tag;
                    isGhost = giftViewHolder.locked;
                }
            }

            if (!isGhost) {
                GiftGridFragment.GiftClickedEvent event = new GiftGridFragment.GiftClickedEvent((IGiftComBo) parent.getItemAtPosition(position));
                event.position = position;
                dialog.setSelectedGift(event.gift.getId(), event.gift.getImageUrl());
            } else {
                ToastUtils.showResId(dialog.context, R.string.ghost_coming_soon, Toast.LENGTH_SHORT);
            }

        } catch (Exception e) {
            ;
        }
    }
}
