/*
 * Turns the first-recharge manager's castle callbacks into the fragment's castle recharge state. A
 * start or a renewal reports a castle click and then calls updateCastleRecharge(true). No castle,
 * or a castle that has ended, calls it with false.
 */
package com.cmcm.cmlive.activity.fragment;

import com.torrovex.cmvideo.chat.activity.ChatFraWatchLive;
import com.torrovex.cmvideo.chat.gift_v2.FirstRechargeManager;

final class RechargeFragmentClosure18 implements FirstRechargeManager.CastleInfoCallBack {
    final RechargeFragment fragment;

    RechargeFragmentClosure18(RechargeFragment rechargeFragment) {
        this.fragment = rechargeFragment;
    }

    @Override
    public final void onNoCastle() {
        this.fragment.updateCastleRecharge(false);
    }

    @Override
    public final void onCastleStarted() {
        // The castle's start is reported (click source -1) before the recharge view is updated.
        ChatFraWatchLive.reportDrawCastleClick(-1);
        this.fragment.updateCastleRecharge(true);
    }

    @Override
    public final void onCastleRenewed() {
        // A renewal reports and updates exactly as a start does.
        ChatFraWatchLive.reportDrawCastleClick(-1);
        this.fragment.updateCastleRecharge(true);
    }

    @Override
    public final void onCastleEnded() {
        this.fragment.updateCastleRecharge(false);
    }
}
