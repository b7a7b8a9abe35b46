package com.cmcm.user.bag;

import com.cmcm.user.account.AccountManager;

/**
 * Deferred task that, when reload is set, applies the activity's product data to the list and
 * clears the bag tip count.
 */
final class MyBagActivityClosure16 implements Runnable {
    final MyBagActivity activity;
    final boolean reload;
    final boolean force;

    MyBagActivityClosure16(MyBagActivity activity, boolean reload) {
        this.activity = activity;
        this.reload = reload;
        // force is always true, so the only condition that matters in run is reload.
        this.force = true;
    }

    @Override
    public void run() {
        if (reload && force) {
            activity.showProducts(activity.getProducts());
            AccountManager.getInstance().setBagTipCount(0);
        }
    }
}
