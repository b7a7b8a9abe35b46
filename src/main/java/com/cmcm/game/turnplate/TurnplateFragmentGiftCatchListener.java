/*
 * Reacts to the wheel view during a spin for TurnplateFragment. In ten-spin mode each caught gift
 * fills the next slot of the fragment's gift image and background arrays, with sendState as the
 * slot index. When the spin ends, it opens the result or failure dialog, swaps the gift layout
 * back to the play layout, resets the counters and refreshes the coin and lucky-progress displays.
 */
package com.cmcm.game.turnplate;

import android.view.View;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.game.turnplate.data.BitWheelInfo;
import com.cmcm.game.turnplate.view.WheelView;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.view.ServerImageUtils;

final class TurnplateFragmentGiftCatchListener implements WheelView.OnGiftCatchListener {
    final TurnplateFragment fragment;

    TurnplateFragmentGiftCatchListener(TurnplateFragment turnplatefragment) {
        fragment = turnplatefragment;
    }

    @Override
    public final void onGiftCaught(BitWheelInfo info)
    {
        // Only a ten-count spin fills slots; each catch uses slot sendState and then advances it,
        // so the arrays must hold a slot for every catch before the reset.
        if (fragment.sendCount == 10) {
            TurnplateFragment.playGrowAnimation(fragment, fragment.giftImages[fragment.sendState]);
            fragment.giftImages[fragment.sendState].setImageBitmap(info.image);
            // The top prize wins over type 3; other gifts leave the slot background untouched.
            if (info.isTopPrize()) {
                fragment.giftBgs[fragment.sendState].setVisibility(View.VISIBLE);
                fragment.giftBgs[fragment.sendState].displayImage(ServerImageUtils.getImageUrl("bg_turnplate_gift_most.webp"), 0);
                TurnplateFragment.playRotateAnimation(fragment, fragment.giftBgs[fragment.sendState]);
            } else if (info.type == 3) {
                fragment.giftBgs[fragment.sendState].setVisibility(View.VISIBLE);
                fragment.giftBgs[fragment.sendState].displayImage(ServerImageUtils.getImageUrl("bg_turnplate_gift_rare.webp"), 0);
                TurnplateFragment.playRotateAnimation(fragment, fragment.giftBgs[fragment.sendState]);
            }
            fragment.sendState ++;
        }
    }

    @Override
    public final void onSpinFinished()
    {
        if (!fragment.resultBo.allFailed) {
            TurnplateFragment.showResultFragment(fragment);
        } else {
            TurnplateFragment.showFailedDialog(fragment);
        }
        fragment.giftLayout.setVisibility(View.GONE);
        fragment.playLayout.setVisibility(View.VISIBLE);
        // Slots are cleared 400 ms later, looping up to the current sendState before
        // resetSendState runs, so the loop must come first.
        fragment.mainHandler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                for (int i = 0; i < fragment.sendState; i++) {
                    fragment.giftBgs[i].clearAnimation();
                    fragment.giftImages[i].setImageBitmap(null);
                    fragment.giftBgs[i].setImageBitmap(null);
                }
                TurnplateFragment.resetSendState(fragment);
            }
        }, 400L);
        // resetSendCount runs at once, unlike the delayed slot reset.
        TurnplateFragment.resetSendCount(fragment);
        // The coin text shows the current account's gold, and the progress bar and label use the
        // fire values of plateBo.
        fragment.coinText.setText((new StringBuilder()).append(AccountManager.getInstance().getCurrentAccount().gold).toString());
        fragment.progressView.setData(fragment.plateBo.myFireValue);
        // Example: myFireValue 3 and fullFireValue 10 show the lucky label, two spaces, then "3/10".
        fragment.progressText.setText((new StringBuilder()).append(ApplicationDelegate.getContext().getString(R.string.lucky_turnplate)).append("  ").append(fragment.plateBo.myFireValue).append("/").append(fragment.plateBo.fullFireValue).toString());
    }
}
