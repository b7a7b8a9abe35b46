/*
 * Receives payment manager callbacks for one ChatFraAudioWatchLive and turns them into screen
 * updates and reports. Purchase outcomes are posted as tasks onto the screen's uiHandler, and only
 * while the activity is alive, so that UI work runs on the handler's thread and is skipped once
 * the screen has ended. Init results toggle the recharge progress view directly. Plain purchase
 * results go to payMgr's reporting with the shared payContext.
 */
package com.torrovex.cmvideo.chat.activity;

import android.view.View;

import com.torrovex.money.BasePayMgr;
import com.torrovex.money.util.IabResult;

final class ChatFraAudioWatchLiveClosure40 implements BasePayMgr.UICallback {
        ChatFraAudioWatchLiveClosure40(ChatFraAudioWatchLive live) {
            this.live = live;
        }
        final ChatFraAudioWatchLive live;
        /**
         * Error codes are ignored by this callback.
         */
        @Override
        public final void onErrorCode(int i) {
        }

        @Override
        public final void onPurchaseFailed(boolean success, String productId) {
            if (live.isActivityAlive()) {
                // The posted task does nothing when success is false; on success it grants the VIP
                // reward to the gift panel for the VIP product only.
                this.live.uiHandler.post(new PayUiCallbackVisibilityTask(this, success, productId));
            }
        }

        @Override
        public final void onInitResult(boolean success) {
            // The progress view may be null, so it is checked first; a successful init shows the
            // view and a failed one hides it.
            if (this.live.rechargeProgressView != null) {
                this.live.rechargeProgressView.setVisibility(success ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public final void onIabPurchaseResult(boolean success, IabResult result, int i, String productId) {
            if (live.isActivityAlive()) {
                // The task hides the progress view on success, shows a toast for either outcome
                // and reports failures.
                this.live.uiHandler.post(new PayUiCallbackResultTask(this, success, productId, result));
            }
        }

        @Override
        public final void onPurchaseResult(boolean success, int i, int i2, String str) {
            // launchEnd is stamped before reporting, even when payMgr is null. Failures are
            // reported with code 6001 and the message str.
            live.payContext.launchEnd = System.currentTimeMillis();
            if (live.payMgr != null) {
                if (success) {
                    live.payMgr.reportUiData(success, live.payContext, 0L, 0L, 0L, null, null);
                } else {
                    live.payMgr.reportUiData(success, live.payContext, 6001L, 0L, 0L, str, null);
                }
            }
        }
    }
