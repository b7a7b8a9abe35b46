/*
 * Runs on the fragment's UI handler after a purchase result from the billing callback, using the
 * values captured by the constructor. It hides the pay entry on success and toasts success or
 * failure. It then sends a VIP product's result to the gift panel, or refreshes castle info after
 * a successful type 1 purchase. On failure it reports the sku, response code, message and order id
 * to the tracking client.
 */
package com.torrovex.cmvideo.chat.activity;

import android.text.TextUtils;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.ToastUtils;
import com.cmcm.livesdk.CalvaTraClient;
import com.cmcm.livesdk.R;
import com.cmcm.util.CloudConfigDefine;
import com.torrovex.money.util.IabResult;
import android.view.View;

final class ChatFraWatchLiveRechargeResultRunnable implements Runnable {

final boolean success;
final String productId;
final int purchaseType;
final IabResult iabResult;
final ChatFraWatchLiveClosure10 callback;
@Override
public final void run()
{
    // Only a success hides the pay entry; a failure leaves it as it is.
    if (callback.fragment.payView != null && success)
        callback.fragment.payView.setVisibility(View.GONE);
    ToastUtils.show(ApplicationDelegate.getContext(), success ? ApplicationDelegate.getContext().getString(R.string.recharge_succ) : ApplicationDelegate.getContext().getString(R.string.recharge_failed), 0);
    // The VIP product's result goes to the gift panel's VIP handling.
    if (TextUtils.equals(productId, callback.fragment.vipProductId))
    {
        if (callback.fragment.giftFragment != null)
            callback.fragment.giftFragment.handleCoinReward(success);
    } else
    if (success && purchaseType == 1){
        callback.fragment.refreshCastleInfo(true);
    }
    if (!success)
    {
        CloudConfigDefine.getChatServiceNormal();
        String s;
        String s1 = productId;
        // Without an IabResult the report falls back to the product id and response -10000.
        if (iabResult != null)
            s1 = iabResult.sku;
        int i = -10000;
        if (iabResult != null)
            i = iabResult.response;
        if (iabResult != null)
            s = (new StringBuilder()).append(iabResult.message).append(iabResult.sessionInfo).toString();
        else
            s = "iabResult = null";
        // The order id is null when there is no pay manager or reporter.
        CalvaTraClient.getInstance().toolInterface.reportRechargeFailure(callback.fragment.payManager != null && callback.fragment.payManager.getReporter() != null ? callback.fragment.payManager.getReporter().orderId : null, s1, i, s, 0);
    }
}

ChatFraWatchLiveRechargeResultRunnable(ChatFraWatchLiveClosure10 callback, boolean flag, String s, int i, IabResult iabresult)
{
    this.callback = callback;
    success = flag;
    productId = s;
    purchaseType = i;
    iabResult = iabresult;
}
}
