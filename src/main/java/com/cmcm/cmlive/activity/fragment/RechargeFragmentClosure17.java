/*
 * Listener for the first-recharge manager's dialog. Only the button click acts: it passes a new
 * Commodity, whose single set field is a fixed productId, to RechargeFragment.access$8100. Closing
 * the banner and sending a message both do nothing.
 */
package com.cmcm.cmlive.activity.fragment;

import com.torrovex.cmvideo.chat.gift_v2.FirstRechargeManager;
import com.torrovex.money.util.Commodity;

import io.rong.imlib.model.MessageContent;

final class RechargeFragmentClosure17 implements FirstRechargeManager.DialogOperationListener {
    final RechargeFragment fragment;

    RechargeFragmentClosure17(RechargeFragment rechargeFragment) {
        this.fragment = rechargeFragment;
    }

    @Override
    public final void onBannerClose() {
    }

    @Override
    public final void onDialogButtonClick() {
        Commodity commodity = new Commodity();
        commodity.productId = "kewldar_000149";
        RechargeFragment.access$8100(this.fragment, commodity);
    }

    @Override
    public final void sendMessage(MessageContent messageContent) {
    }
}
