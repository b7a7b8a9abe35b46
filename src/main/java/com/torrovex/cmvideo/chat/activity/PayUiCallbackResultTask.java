/*
 * Runs on the live screen's UI handler to present an in-app purchase outcome. It hides the
 * recharge progress view only on success and always shows a short toast with the success or
 * failure text from the application context. It grants the VIP reward to the gift panel when the
 * VIP product was bought, and on failure it sends a pay failure report keyed by the screen's
 * payOrderId.
 */
package com.torrovex.cmvideo.chat.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.ToastUtils;
import com.cmcm.livesdk.CalvaTraClient;
import com.cmcm.livesdk.R;
import com.cmcm.util.CloudConfigDefine;
import com.torrovex.money.util.IabResult;

final class PayUiCallbackResultTask implements Runnable {
        final String productId;
        final ChatFraAudioWatchLiveClosure40 owner;
        final boolean success;
        /**
         * This may be null; run substitutes fallback values in the failure report.
         */
        final IabResult result;
        PayUiCallbackResultTask(ChatFraAudioWatchLiveClosure40 callback, boolean success, String productId, IabResult result) {
            this.success = success;
            this.owner = callback;
            this.productId = productId;
            this.result = result;
        }
        public final void run() {
            // On failure the progress view keeps whatever visibility it already had.
            if (this.owner.live.rechargeProgressView != null && this.success) {
                this.owner.live.rechargeProgressView.setVisibility(View.GONE);
            }
            ToastUtils.show(ApplicationDelegate.getContext(), this.success ? ApplicationDelegate.getContext()
                            .getString(R.string.recharge_succ) : ApplicationDelegate.getContext()
                            .getString(R.string.recharge_failed), Toast.LENGTH_SHORT);
            // The VIP subscription result goes to the gift panel for the VIP product only, and the
            // gift panel may be null.
            if (TextUtils.equals(this.productId, this.owner.live.vipProductId)
                    && this.owner.live.getGiftFragment() != null) {
                this.owner.live.getGiftFragment().handleCoinReward(this.success);
            }
            if (!this.success) {
                CloudConfigDefine.getChatServiceNormal();
                // With a null result, the report falls back to productId as the sku, -10000 as the
                // response and a fixed message. Otherwise the message is result.message joined to
                // sessionInfo with no separator.
                CalvaTraClient.getInstance().liveInterface.reportPayFailure(this.owner.live.payOrderId,
                        this.result != null ? this.result.sku : this.productId,
                        this.result != null ? this.result.response : -10000,
                        this.result != null ? this.result.message + this.result.sessionInfo : "iabResult = null", 0);
            }
        }
    }
