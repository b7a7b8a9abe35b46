package com.torrovex.money.util;

import android.os.Handler;

import java.util.List;

/**
 * Consumes purchases on a worker thread, ends the helper's async operation and reports the result
 * of the last consumption through the handler.
 */
public class IabHelperClosure3 implements Runnable {

    final IabHelper helper;
    final List<Purchase> purchases;
    final IabHelper.OnConsumeFinishedListener listener;
    final Handler handler;

    public IabHelperClosure3(IabHelper helper, List<Purchase> purchases, IabHelper.OnConsumeFinishedListener listener,
                             Handler handler) {
        this.helper = helper;
        this.purchases = purchases;
        this.listener = listener;
        this.handler = handler;
    }

    @Override
    public void run() {
        IabResult result = null;
        for (Purchase purchase : this.purchases) {
            try {
                this.helper.consume(purchase);
                result = new IabResult(0, "Successful consume of sku " + purchase.productId);
            } catch (IabException e) {
                result = e.result;
            }
        }
        this.helper.flagEndAsync();
        final IabResult finalResult = result;
        if (!this.helper.disposed && this.listener != null && finalResult != null) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onConsumeFinished(finalResult);
                }
            });
        }
    }
}
