/*
 * Finishes in-app purchases left unconsumed. UnFinishPayDispatcherClosure3 starts the inventory
 * query with queryListener. The listener picks the first purchase whose developer payload equals
 * payload, or the first purchase at all when payload is empty. That order is then checked with the
 * server, confirmed when the server reports status "2", and consumed through IabHelper. Every end
 * of the chain goes through notifyResult, which posts to the main thread and reports flag 1 for
 * success or 2 for failure, together with a numeric code. retryCount is shared by the confirm
 * attempts.
 */
package com.cmcm.cmlive.activity.fragment;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.torrovex.money.util.ConfirmOrderMessage;
import com.torrovex.money.util.IabHelper;
import com.torrovex.money.util.IabHelperClosure3;
import com.torrovex.money.util.IabResult;
import com.torrovex.money.util.Inventory;
import com.torrovex.money.util.OrderID;
import com.torrovex.money.util.Purchase;
import com.torrovex.money.util.QueryUnFinishOrderMessage;

import java.util.ArrayList;
import java.util.List;

public class UnFinishPayDispatcher {
    /**
     * Bound to the main looper, so result callbacks and consume start on the main thread whatever
     * thread the network or store calls return on.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    IabHelper iabHelper;
    AsyncActionCallback callback;
    int retryCount = 0;
    String payload;
    /**
     * The last step of the chain: success reports code 0, failure reports code 18.
     */
    IabHelper.OnConsumeFinishedListener consumeListener = new IabHelper.OnConsumeFinishedListener() {

        @Override
        public void onConsumeFinished(IabResult result) {
            if(result.isSuccess()){
                notifyResult(true, 0);
            }else{
                notifyResult(false, 18);
            }
        }
    };
    /**
     * A failed query reports failure 17. An inventory with no owned SKUs counts as success with
     * code 0, and one with SKUs but no purchases reports success with code 21.
     */
    IabHelper.QueryInventoryFinishedListener queryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, final Inventory inventory) {
            if (result.isFailure()) {
                notifyResult(false, 17);
            } else {
                //查询成功
                List<String> list = new ArrayList<>(inventory.purchaseMap.keySet());
                new StringBuilder("getAllOwnedSkus ").append(list.size());
                if(list.isEmpty()) {
                    notifyResult(true, 0);
                    return;
                }
                List<Purchase> inventorys = new ArrayList<>(inventory.purchaseMap.values());
                if(inventorys.isEmpty()){
                    notifyResult(true, 21);
                    return;
                }
                // Only the first matching purchase is handled, and the method returns once it is
                // posted. Example: with payload "abc" and purchases with payloads "x" and "abc",
                // the second one is queried. An empty payload matches the first purchase, so the
                // code-21 report below can happen only when a non-empty payload matches nothing.
                for (final Purchase purchase : inventorys) {
                    if(purchase.developerPayload.equals(payload) || TextUtils.isEmpty(payload)) {
                        postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                queryUnFinishOrder(purchase);
                            }
                        });
                        return;
                    }
                }
                if(!TextUtils.isEmpty(payload)){
                    notifyResult(true, 21);
                }
            }
        }
    };

    public UnFinishPayDispatcher(IabHelper iabHelper, AsyncActionCallback callback, String payload) {
        this.iabHelper = iabHelper;
        this.callback = callback;
        this.payload = payload;
    }
    public final void postRunnable(Runnable runnable){
        handler.post(runnable);
    }

    /**
     * Maps the boolean to callback flag 1 or 2; with a null callback the result is dropped.
     */
    final void notifyResult(final boolean success, final int code){
        postRunnable(new Runnable() {
            @Override
            public void run() {
                if(callback != null){
                    callback.onResult(success ? 1 : 2, code);
                }
            }
        });
    }

    /**
     * Asks the server about the order. A reply with flag 1 and status "2" leads to confirmation;
     * any other status leads straight to consume. A reply with any other flag reports failure 19.
     */
    private void queryUnFinishOrder(final Purchase purchase) {
        QueryUnFinishOrderMessage queryUnFinishOrderMessage = new QueryUnFinishOrderMessage(purchase,
                new AsyncActionCallback() {
                    @Override
                    public void onResult(int flag, Object data) {
                        if (flag == 1) {
                            if(data != null) {
                                QueryUnFinishOrderMessage.Result result = (QueryUnFinishOrderMessage.Result) data;
                                // status "2": confirm the order before consuming it
                                if ("2".equals(result.status)) {
                                    OrderID orderID = OrderID.create(purchase.developerPayload, purchase.token, result.orderId);
                                    // Resets the counter so each confirm chain gets its own set of
                                    // retries.
                                    retryCount = 0;
                                    confirmOrder(purchase, orderID);
                                } else {
                                    consume(purchase);
                                }
                            }
                        } else {
                            notifyResult(false, 19);
                        }
                    }
                });
        HttpManager.getInstance();
        HttpManager.send(queryUnFinishOrderMessage);
    }

    private void confirmOrder(final Purchase purchase, final OrderID orderID) {
        ConfirmOrderMessage confirmOrderMessage =
                new ConfirmOrderMessage(purchase, orderID, new AsyncActionCallback() {
                    @Override
                    public void onResult(int flag, Object data) {
                        if (flag == 1) {
                            //成功
                            consume(purchase);
                        } else {
                            // Retries the same order after each failure while the count is at most
                            // 3. That allows four attempts in all: the fourth failure raises the
                            // count to 4 and reports failure 20.
                            retryCount++;
                            if (retryCount <= 3) {
                                confirmOrder(purchase, orderID);
                            } else {
                                notifyResult(false, 20);
                            }
                        }
                    }
                });
        HttpManager.getInstance();
        HttpManager.send(confirmOrderMessage);
    }

    /**
     * Runs on the main thread. The Handler created inside the runnable is therefore bound to the
     * main looper, and the worker thread started below delivers to consumeListener through it.
     */
    private void consume(final Purchase purchase) {
        postRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    IabHelper helper = iabHelper;
                    IabHelper.OnConsumeFinishedListener listener = consumeListener;
                    // These checks and flagStartAsync can throw before the thread starts. Either
                    // catch reports failure 16 instead of letting the exception escape the
                    // runnable.
                    helper.checkNotDisposed();
                    helper.checkSetupDone("consume");
                    List<Purchase> purchases = new ArrayList<>();
                    purchases.add(purchase);
                    Handler handler = new Handler();
                    helper.flagStartAsync("consume");
                    new Thread(new IabHelperClosure3(helper, purchases, listener, handler)).start();
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                    notifyResult(false, 16);
                } catch (Exception e2) {
                    e2.printStackTrace();
                    notifyResult(false, 16);
                }
            }
        });
    }
}
