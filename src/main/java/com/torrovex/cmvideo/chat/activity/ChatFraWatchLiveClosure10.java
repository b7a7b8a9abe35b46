/*
 * Turns billing manager callbacks for the live-watch fragment into UI work. Purchase results and
 * failures become runnables posted on the fragment's uiHandler, but only while the fragment is
 * alive. The init result shows or hides the pay entry. The raw purchase result closes the current
 * step on the pay manager's reporter.
 */
package com.torrovex.cmvideo.chat.activity;

import com.torrovex.money.BasePayMgr;
import com.torrovex.money.GPBillingReporter;
import com.torrovex.money.util.IabResult;
import android.view.View;

final class ChatFraWatchLiveClosure10
    implements BasePayMgr.UICallback {

final ChatFraWatchLive fragment;
ChatFraWatchLiveClosure10(ChatFraWatchLive livefragment)
{
    fragment = livefragment;
}

@Override
public final void onErrorCode(int i)
{
}

@Override
public final void onIabPurchaseResult(boolean flag, IabResult iabresult, int i, String s)
{
    // The posted runnable touches the fragment's pay view and gift panel, so nothing is queued
    // once the fragment is gone.
    if (!fragment.isFragmentAlive())
        return;
    fragment.uiHandler.post(new ChatFraWatchLiveRechargeResultRunnable(this, flag, s, i, iabresult));
}

@Override
public final void onInitResult(boolean flag)
{
    // A failed init hides the pay entry; a null payView is skipped.
    if (fragment.payView != null)
        fragment.payView.setVisibility(flag ? View.VISIBLE : View.GONE);
}

@Override
public final void onPurchaseFailed(boolean flag, final String productId)
{
    if (!fragment.isFragmentAlive())
    {
        return;
    } else
    {
        // The posted runnable acts only when flag is true and does nothing otherwise.
        fragment.uiHandler.post(new ChatFraWatchLiveRechargeRunnable(this, flag, productId));
        return;
    }
}

@Override
public final void onPurchaseResult(boolean flag, int i, int j, String s)
{
    // Unlike the other callbacks this runs without the alive check and on the caller's thread.
    // endStep stamps the step's finish time itself.
    GPBillingReporter purchaseReporter = fragment.payManager != null ? fragment.payManager.getReporter() : null;
    if (purchaseReporter != null)
    {
        if (flag)
            purchaseReporter.endStep(true, 0L, 0L, 0L, 0L, null, null);
        else
            purchaseReporter.endStep(false, 6001L, 0L, 0L, 0L, s, null);
    }
}
}
