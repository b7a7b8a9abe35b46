package com.torrovex.money.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the store's in-app billing service (API version 3): binds to it, launches purchases,
 * reads owned purchases and product details, and consumes purchases. One asynchronous operation
 * runs at a time.
 */
public class IabHelper {

    private static final String TAG = "IabHelper";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public boolean debugLog = false;
    public boolean setupDone = false;
    public boolean subscriptionsSupported = false;
    boolean disposed = false;
    public boolean disposeAfterAsync = false;
    public boolean asyncInProgress = false;
    public final Object asyncLock = new Object();
    String asyncOperation = "";
    public Context context;
    public IInAppBillingService billingService;
    public ServiceConnection serviceConnection;
    public int requestCode;
    public String purchaseItemType;
    public OnIabPurchaseFinishedListener purchaseListener;
    String signatureBase64;

    public IabHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
        this.signatureBase64 = base64PublicKey;
    }

    public void checkNotDisposed() {
        if (this.disposed) {
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
        }
    }

    public void checkSetupDone(String operation) {
        if (!this.setupDone) {
            logError();
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    public void flagStartAsync(String operation) throws IabAsyncInProgressException {
        synchronized (this.asyncLock) {
            if (this.asyncInProgress) {
                throw new IabAsyncInProgressException("Can't start async operation (" + operation
                        + ") because another async operation (" + this.asyncOperation + ") is in progress.");
            }
            this.asyncOperation = operation;
            this.asyncInProgress = true;
            logDebug("Starting async operation: " + operation);
        }
    }

    public void flagEndAsync() {
        synchronized (this.asyncLock) {
            logDebug("Ending async operation: " + this.asyncOperation);
            this.asyncOperation = "";
            this.asyncInProgress = false;
            if (this.disposeAfterAsync) {
                try {
                    dispose();
                } catch (IabAsyncInProgressException e) {
                    // cannot happen: the operation has just ended
                }
            }
        }
    }

    public void dispose() throws IabAsyncInProgressException {
        synchronized (this.asyncLock) {
            if (this.asyncInProgress) {
                throw new IabAsyncInProgressException("Can't dispose because an async operation ("
                        + this.asyncOperation + ") is in progress.");
            }
        }
        logDebug("Disposing.");
        this.setupDone = false;
        if (this.serviceConnection != null && this.context != null && this.billingService != null) {
            this.context.unbindService(this.serviceConnection);
        }
        this.disposed = true;
        this.context = null;
        this.serviceConnection = null;
        this.billingService = null;
        this.purchaseListener = null;
    }

    /**
     * Handles the store's answer to a purchase launched with requestCode; returns false when the
     * result belongs to another request.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode) {
            return false;
        }
        checkNotDisposed();
        checkSetupDone("handleActivityResult");
        flagEndAsync();
        OnIabPurchaseFinishedListener listener = this.purchaseListener;
        if (data == null) {
            logError();
            if (listener != null) {
                listener.onIabPurchaseFinished(new IabResult(-1002, "Null data in IAB result"), null);
            }
            return true;
        }
        int responseCode = getResponseCodeFromIntent(data);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        if (resultCode == Activity.RESULT_OK && responseCode == 0) {
            if (purchaseData == null || dataSignature == null) {
                logError();
                if (listener != null) {
                    listener.onIabPurchaseFinished(new IabResult(-1008, "IAB returned null purchaseData or dataSignature"), null);
                }
                return true;
            }
            Purchase purchase;
            try {
                purchase = new Purchase(this.purchaseItemType, purchaseData, dataSignature);
            } catch (JSONException e) {
                logError();
                if (listener != null) {
                    listener.onIabPurchaseFinished(new IabResult(-1002, "Failed to parse purchase data."), null);
                }
                return true;
            }
            if (listener != null) {
                listener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            if (listener != null) {
                listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchashing item."), null);
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (listener != null) {
                listener.onIabPurchaseFinished(new IabResult(-1005, "User canceled."), null);
            }
        } else {
            logError();
            if (listener != null) {
                listener.onIabPurchaseFinished(new IabResult(-1006, "Unknown purchase response."), null);
            }
        }
        return true;
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        queryInventoryWithSkusAsync(false, null, listener);
    }

    /**
     * Reads the owned purchases (and, when asked, the details of the given products) on a worker
     * thread and reports on the calling thread.
     */
    public void queryInventoryWithSkusAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                            final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        final Handler handler = new Handler();
        checkNotDisposed();
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result = new IabResult(0, "Inventory refresh successful.");
                Inventory inventory = null;
                try {
                    inventory = queryInventory(querySkuDetails, moreSkus);
                } catch (IabException e) {
                    result = e.result;
                }
                flagEndAsync();
                final IabResult finalResult = result;
                final Inventory finalInventory = inventory;
                if (!disposed && listener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onQueryInventoryFinished(finalResult, finalInventory);
                        }
                    });
                }
            }
        }, "iab_inventory").start();
    }

    Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
        checkNotDisposed();
        checkSetupDone("queryInventory");
        try {
            Inventory inventory = new Inventory();
            int response = queryPurchases(inventory, "inapp");
            if (response != 0) {
                throw new IabException(response, "Error refreshing inventory (querying owned items).");
            }
            if (querySkuDetails) {
                response = querySkuDetails("inapp", inventory, moreSkus);
                if (response != 0) {
                    throw new IabException(response, "Error refreshing inventory (querying prices of items).");
                }
            }
            if (this.subscriptionsSupported) {
                response = queryPurchases(inventory, "subs");
                if (response != 0) {
                    throw new IabException(response, "Error refreshing inventory (querying owned subscriptions).");
                }
            }
            return inventory;
        } catch (RemoteException e) {
            throw new IabException(-1001, "Remote exception while refreshing inventory.", e);
        } catch (JSONException e) {
            throw new IabException(-1002, "Error parsing JSON response while refreshing inventory.", e);
        }
    }

    int queryPurchases(Inventory inventory, String itemType) throws JSONException, RemoteException {
        String continueToken = null;
        do {
            Bundle ownedItems = this.billingService.getPurchases(3, this.context.getPackageName(), itemType, continueToken);
            int response = getResponseCode(ownedItems);
            if (response != 0) {
                return response;
            }
            if (!ownedItems.containsKey("INAPP_PURCHASE_ITEM_LIST") || !ownedItems.containsKey("INAPP_PURCHASE_DATA_LIST")
                    || !ownedItems.containsKey("INAPP_DATA_SIGNATURE_LIST")) {
                logError();
                return -1002;
            }
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            for (int i = 0; i < purchaseDataList.size(); i++) {
                Purchase purchase = new Purchase(itemType, purchaseDataList.get(i), signatureList.get(i));
                inventory.purchaseMap.put(purchase.productId, purchase);
            }
            continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
        } while (continueToken != null && continueToken.length() > 0);
        return 0;
    }

    int querySkuDetails(String itemType, Inventory inventory, List<String> moreSkus) throws RemoteException, JSONException {
        ArrayList<String> skuList = new ArrayList<>(inventory.purchaseMap.keySet());
        if (moreSkus != null) {
            for (String sku : moreSkus) {
                if (!skuList.contains(sku)) {
                    skuList.add(sku);
                }
            }
        }
        if (skuList.isEmpty()) {
            return 0;
        }
        // The service takes at most 20 products per request.
        for (int start = 0; start < skuList.size(); start += 20) {
            ArrayList<String> batch = new ArrayList<>(skuList.subList(start, Math.min(start + 20, skuList.size())));
            Bundle query = new Bundle();
            query.putStringArrayList("ITEM_ID_LIST", batch);
            Bundle details = this.billingService.getSkuDetails(3, this.context.getPackageName(), itemType, query);
            if (!details.containsKey("DETAILS_LIST")) {
                int response = getResponseCode(details);
                return response != 0 ? response : -1002;
            }
            for (String json : details.getStringArrayList("DETAILS_LIST")) {
                inventory.addSkuDetails(new SkuDetails(itemType, json));
            }
        }
        return 0;
    }

    void consume(Purchase purchase) throws IabException {
        checkNotDisposed();
        checkSetupDone("consume");
        if (!"inapp".equals(purchase.itemType)) {
            throw new IabException(-1010, "Items of type '" + purchase.itemType + "' can't be consumed.");
        }
        String token = purchase.token;
        if (token == null || token.length() == 0) {
            logError();
            throw new IabException(-1007, "PurchaseInfo is missing token for sku: " + purchase.productId + " " + purchase);
        }
        try {
            int response = this.billingService.consumePurchase(3, this.context.getPackageName(), token);
            if (response != 0) {
                throw new IabException(response, "Error consuming sku " + purchase.productId);
            }
            logDebug("Successfully consumed sku: " + purchase.productId);
        } catch (RemoteException e) {
            throw new IabException(-1001, "Remote exception while consuming. PurchaseInfo: " + purchase, e);
        }
    }

    public static int getResponseCode(Bundle bundle) {
        Object code = bundle.get("RESPONSE_CODE");
        if (code == null) {
            return 0;
        }
        if (code instanceof Integer) {
            return ((Integer) code).intValue();
        }
        if (code instanceof Long) {
            return (int) ((Long) code).longValue();
        }
        logError();
        throw new RuntimeException("Unexpected type for bundle response code: " + code.getClass().getName());
    }

    static int getResponseCodeFromIntent(Intent intent) {
        Object code = intent.getExtras() == null ? null : intent.getExtras().get("RESPONSE_CODE");
        if (code == null) {
            return 0;
        }
        if (code instanceof Integer) {
            return ((Integer) code).intValue();
        }
        if (code instanceof Long) {
            return (int) ((Long) code).longValue();
        }
        logError();
        throw new RuntimeException("Unexpected type for intent response code: " + code.getClass().getName());
    }

    private static final String[] RESPONSE_DESCRIPTIONS = ("0:OK/1:User Canceled/2:Unknown/3:Billing Unavailable/"
            + "4:Item unavailable/5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned").split("/");

    private static final String[] HELPER_DESCRIPTIONS = ("0:OK/-1001:Remote exception during initialization/"
            + "-1002:Bad response received/-1003:Purchase signature verification failed/-1004:Send intent failed/"
            + "-1005:User cancelled/-1006:Unknown purchase response/-1007:Missing token/-1008:Unknown error/"
            + "-1009:Subscriptions not available/-1010:Invalid consumption attempt").split("/");

    public static String getResponseDesc(int code) {
        if (code <= -1000) {
            int index = -1000 - code;
            if (index >= 0 && index < HELPER_DESCRIPTIONS.length) {
                return HELPER_DESCRIPTIONS[index];
            }
            return code + ":Unknown IAB Helper Error";
        }
        if (code < 0 || code >= RESPONSE_DESCRIPTIONS.length) {
            return code + ":Unknown";
        }
        return RESPONSE_DESCRIPTIONS[code];
    }

    void logDebug(String message) {
        if (this.debugLog) {
            Log.d(TAG, message);
        }
    }

    public static void logError() {
        Log.e(TAG, "In-app billing error");
    }
}
