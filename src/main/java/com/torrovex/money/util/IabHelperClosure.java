package com.torrovex.money.util;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

/**
 * The helper's connection to the billing service: once bound it checks that purchases (and
 * subscriptions) are supported and reports the setup result.
 */
public class IabHelperClosure implements ServiceConnection {

    final IabHelper helper;
    final IabHelper.OnIabSetupFinishedListener listener;

    public IabHelperClosure(IabHelper helper, IabHelper.OnIabSetupFinishedListener listener) {
        this.helper = helper;
        this.listener = listener;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        if (this.helper.disposed) {
            return;
        }
        this.helper.logDebug("Billing service connected.");
        this.helper.billingService = IInAppBillingService.Stub.asInterface(service);
        String packageName = this.helper.context.getPackageName();
        try {
            int response = this.helper.billingService.isBillingSupported(3, packageName, "inapp");
            if (response != 0) {
                if (this.listener != null) {
                    this.listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
                }
                this.helper.subscriptionsSupported = false;
                return;
            }
            response = this.helper.billingService.isBillingSupported(3, packageName, "subs");
            this.helper.subscriptionsSupported = response == 0;
            this.helper.setupDone = true;
        } catch (RemoteException e) {
            if (this.listener != null) {
                this.listener.onIabSetupFinished(new IabResult(-1001, "RemoteException while setting up in-app billing."));
            }
            e.printStackTrace();
            return;
        }
        if (this.listener != null) {
            this.listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        this.helper.logDebug("Billing service disconnected.");
        this.helper.billingService = null;
    }
}
