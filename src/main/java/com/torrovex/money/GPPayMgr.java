/*
 * Runs in-app purchases and subscriptions through the Google Play billing service bound by
 * IabHelper. onPayStart binds the service; its setup callback either keeps the helper and marks
 * the manager as paying, or disposes it and sets it to null. Later calls check the same shared
 * state before doing anything: iabHelper non-null, resultReady and initDone false, and isPaying
 * true. A consumable purchase first runs the unfinished-order dispatcher, then places a server
 * order and starts the buy intent. onDestroy releases the helper, may send a one-per-day failure
 * message, and flushes the GPPayReport.
 */
package com.torrovex.money;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.util.ToastUtils;
import com.cm.crash.Env;
import com.cm.crash.ServiceConfigManager;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.BloodEyeApplication;
import com.cmcm.GlobalEnv;
import com.cmcm.cmlive.activity.fragment.UnFinishPayDispatcher;
import com.cmcm.cmlive.activity.fragment.UnFinishPayDispatcherClosure3;
import com.cmcm.letter.message.rong.LetterSysMsgContent;
import com.cmcm.letter.util.LetterDispatcher;
import com.cmcm.live.utils.Commons;
import com.cmcm.user.account.AccountManager;
import com.cmcm.util.CloudConfigDefine;
import com.ralviria.recordlib.service.util.LogHelper;
import com.torrovex.money.receiver.IabBroadcastReceiver;
import com.torrovex.money.report.GPPayReport;
import com.torrovex.money.util.Commodity;
import com.torrovex.money.util.IabHelper;
import com.torrovex.money.util.IabHelperClosure;
import com.torrovex.money.util.IabResult;
import com.torrovex.money.util.OrderID;
import com.torrovex.money.util.PlaceOrderMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GPPayMgr extends BasePayMgr {
    /**
     * Set to null when setup fails or in onDestroy, so every entry point checks it first and
     * reports failure if it is null.
     */
    IabHelper iabHelper;
    OrderID orderId;
    String pendingSkuId;
    /**
     * Set to true just before a buy intent is launched; while it is true, new consumable and
     * subscription attempts are refused.
     */
    boolean iabInProgress;
    AtomicBoolean launchPending;
    /**
     * Collects codes and IDs for the current attempt; it is reset at the start of each attempt and
     * sent in onDestroy.
     */
    GPPayReport report;
    /**
     * Non-null only between onPause registering it and onResume unregistering it, which keeps
     * onResume from unregistering twice.
     */
    private IabBroadcastReceiver broadcastReceiver;
    IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener;
    IabBroadcastReceiver.IabBroadcastListener broadcastListener;
    IabHelper.QueryInventoryFinishedListener inventoryListener;

    /**
     * Builds the helper and binds the billing service directly; the setup listener is the single
     * place that decides whether later payment calls are allowed.
     */
    @Override
    public final void onPayStart() {
        LogHelper.d("GPPayMgr", "initPay");
        iabHelper = new IabHelper(activity, "");
        iabHelper.checkNotDisposed();
        iabHelper.debugLog = true;

        // Sets resultReady to true for the length of setup, so the shared readiness checks refuse
        // purchases with the initializing path until the listener clears it.
        setInitializing(true);

        IabHelper helper = iabHelper;
        IabHelper.OnIabSetupFinishedListener listener = new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public final void onIabSetupFinished(IabResult result) {
                // The raw response code is kept in errorCode whether setup succeeds or fails.
                errorCode = result.response;
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    new StringBuilder("Problem setting up in-app billing: ").append(result);
                    LogHelper.d("GPPayMgr", "initPay onIabSetupFinished failed IabResult = " + result);
                    // Dispose exceptions are swallowed so that the helper is still set to null and
                    // isPaying cleared, leaving the manager in the not-ready state.
                    if (iabHelper != null) {
                        try {
                            iabHelper.dispose();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    iabHelper = null;
                    isPaying = false;
                } else {
                    // Success sets isPaying to true and registers the purchases-updated receiver
                    // through onPause.
                    isPaying = true;
                    onPause();
                    // Hooray, IAB is fully set up!
                    LogHelper.d("GPPayMgr", "initPay onIabSetupFinished success !!!");
                }
                // Cleared on both branches, so readiness depends only on iabHelper and isPaying
                // from now on.
                setInitializing(false);

                // The UI hears the setup outcome once, with zeros and null for the other
                // arguments.
                if (uiCallback != null) {
                    uiCallback.onPurchaseResult(result.isSuccess(), 0, 0, null);
                }
            }
        };

        // 绑定 Google Play 内购服务
        helper.checkNotDisposed();
        // Setup may run only once per helper; the helper is built fresh just above, so this throws
        // only if the helper reports setup as already done.
        if (helper.setupDone) {
            throw new IllegalStateException("IAB helper is already set up.");
        }
        // The service connection object is given the setup listener, so a successful bind ends
        // setup through it and not through this method.
        helper.serviceConnection = new IabHelperClosure(helper, listener);
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // Checks that the Play Store package offers the billing bind action before binding; if it
        // does not, setup fails with code 3.
        List<ResolveInfo> services = helper.context.getPackageManager().queryIntentServices(serviceIntent, 0);
        if (services != null && !services.isEmpty()) {
            // A bind call that returns false fails setup at once with code 6; if bind returns
            // true, the method returns and waits for the connection.
            if (!helper.context.bindService(serviceIntent, helper.serviceConnection, Context.BIND_AUTO_CREATE)) {
                listener.onIabSetupFinished(new IabResult(6, "Setup err."));
            }
            return;
        }
        listener.onIabSetupFinished(new IabResult(3, "Billing service unavailable on device."));
    }

    /**
     * Looks up SKU details for the given commodities; every refusal reports code 6 with null
     * inventory to the listener.
     */
    @Override
    public final void queryInventory(List<Commodity> list, IabHelper.QueryInventoryFinishedListener listener) {
        if (iabHelper == null) {
            listener.onQueryInventoryFinished(new IabResult(6, ""), null);
            return;
        }
        // The same readiness test as the purchase paths: a helper exists, setup is not running,
        // and setup succeeded.
        if (!resultReady && !initDone && isPaying) {
            if (list != null && list.size() > 0) {
                List<String> skuList = new ArrayList<>();
                for (Commodity commodity : list) {
                    // Null commodities and empty product IDs are skipped, so a list with only such
                    // entries still sends an empty SKU list.
                    if (commodity != null && !TextUtils.isEmpty(commodity.productId)) {
                        skuList.add(commodity.productId);
                    }
                }
                try {
                    // On success the listener receives the helper's result later; if another async
                    // call is running, the exception is only printed and the listener is not
                    // called.
                    iabHelper.queryInventoryWithSkusAsync(true, skuList, listener);
                    return;
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                    return;
                }
            }
            // Reached when the list is null or empty.
            listener.onQueryInventoryFinished(new IabResult(6, ""), null);
            return;
        }
        listener.onQueryInventoryFinished(new IabResult(6, ""), null);
    }

    /**
     * The initializing state is stored in resultReady, and every change notifies listeners through
     * notifyInitResult.
     */
    final void setInitializing(boolean initializing) {
        this.resultReady = initializing;
        notifyInitResult();
    }

    /**
     * 注册广播
     */
    @Override
    protected final void onPause() {
        super.onPause();

        // Listens for the billing broadcast of updated purchases; the receiver is kept so onResume
        // and onDestroy can unregister it.
        broadcastReceiver = new IabBroadcastReceiver(broadcastListener);
        IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
        activity.registerReceiver(broadcastReceiver, broadcastFilter);
    }

    /**
     * Unregisters the purchases-updated receiver if one is registered; onDestroy also calls this
     * to tear it down.
     */
    @Override
    protected final void onResume() {
        super.onResume();

        if (broadcastReceiver != null) {
            activity.unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        } else {
            return;
        }
    }

    @Override
    public final boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns true only when a helper exists and its own handleActivityResult returned false;
        // with no helper it returns false.
        return iabHelper != null && !iabHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * 开始消费商品
     */
    @Override
    public final void onCommodityLoaded(final Commodity commodity) {
        // Entry point for a consumable purchase. It checks readiness, drains unfinished orders
        // through UnFinishPayDispatcher, then hands off to consumeNow.
        LogHelper.d("GPPayMgr", "startConsume");
        // Clears the previous attempt so the abort codes and IDs recorded below describe this
        // attempt only.
        report.reset();

        // No helper means setup failed or the manager was destroyed; abortCode 1 marks this case
        // and the UI gets failure with type 1.
        if (iabHelper == null) {
            report.abortCode = 1;
            uiCallback.onIabPurchaseResult(false, null, 1, commodity != null ? commodity.productId : "");
            LogHelper.d("GPPayMgr", "startConsume mHelper == null");
            return;
        }

        //检查google play init 是否完成
        if (!resultReady && !initDone && isPaying) {

            //先使用上Unfinish 流程，看是否有未完成订单，如果有则先完成该订单
            UnFinishPayDispatcher dispatcher = new UnFinishPayDispatcher(iabHelper, new AsyncActionCallback() {
                /**
                 * 执行结果，成功或者失败
                 */
                @Override
                public final void onResult(int result, Object objParam) {
                    // Tracks step 2 of the purchase with the dispatcher's result and the current
                    // user's ID before acting on the result.
                    BaseTracerImpl baseTracer3 = new BaseTracerImpl("kewl_160002");
                    BaseTracer tracer = baseTracer3.putString("kid", commodity == null ? "null" : commodity.productId);
                    tracer.put("result", result);
                    BaseTracer userTracer = tracer.putString("userid2", AccountManager.getInstance().getCurrentAccount().userId);
                    userTracer.put("step", 2);
                    userTracer.report();

                    // Only result 1 moves on to placing a new order; any other result clears the
                    // busy state and fails the purchase.
                    if (result == 1) {
                        consumeNow(commodity);
                    } else {
                        notifyResult(false);
                        uiCallback.onIabPurchaseResult(false, null, 1, commodity == null ? "" : commodity.productId);
                        LogHelper.d("GPPayMgr", "startConsume UnFinishPayDispatcher failed result = " + result + ", objParam = " + objParam);
                    }
                    // objParam is cast to Integer here, after the branches, so it is stored even
                    // when the dispatcher succeeds.
                    report.queryUnfinishCode = (Integer) objParam;
                }
            }, commodity.productId);
            // The dispatcher runs only when no buy intent is in flight; notifyResult(true) marks
            // the manager busy before posting the work.
            if (!iabInProgress) {
                notifyResult(true);
                dispatcher.postRunnable(new UnFinishPayDispatcherClosure3(dispatcher));
            } else {
                uiCallback.onIabPurchaseResult(false, null, 1, commodity != null ? commodity.productId : "");
                LogHelper.d("GPPayMgr", "startConsume mIabInProgress = true");
            }
        } else {
            // Reached while setup is still running or after setup failed; abortCode 2 marks it.
            ToastUtils.show(BloodEyeApplication.getInstance(), "Payment is initializing！", Toast.LENGTH_SHORT);
            report.abortCode = 2;
            uiCallback.onIabPurchaseResult(false, null, 1, commodity != null ? commodity.productId : "");
            LogHelper.d("GPPayMgr", "startConsume Payment is initializing");
        }
    }

    /**
     * Places an order on the server for the commodity and, on success, starts the buy intent,
     * using the server's transaction ID as the developer payload.
     */
    private void consumeNow(final Commodity commodity) {
        LogHelper.d("GPPayMgr", "consumeNow");
        // Checks readiness again because the dispatcher finished asynchronously. isPaying is not
        // part of this test.
        if (iabHelper != null && !initDone && !resultReady) {
            PlaceOrderMessage placeOrderMessage = new PlaceOrderMessage(commodity.productId, new AsyncActionCallback() {
                /**
                 * 执行结果，成功或者失败
                 */
                @Override
                public final void onResult(final int result, final Object objParam) {
                    // The HTTP result is posted through handler so the state changes and the
                    // activity launch run on that handler's thread.
                    handler.post(new Runnable() {
                        @Override
                        public final void run() {

                            String tmpProductId;
                            // If objParam is not an OrderID, the product ID is tracked as "null"
                            // and used in any failure callback.
                            try {
                                tmpProductId = ((OrderID) objParam).productId;
                            } catch (Exception e) {
                                e.printStackTrace();
                                tmpProductId = "null";
                            }
                            BaseTracer tracer = new BaseTracerImpl("kewl_160002").putString("kid", tmpProductId);
                            tracer.put("result", result);
                            BaseTracer userTracer = tracer.putString("userid2", AccountManager.getInstance().getCurrentAccount().userId);
                            userTracer.put("step", 3);
                            userTracer.report();

                            // Clears busy first; it is set again only if the order succeeded and
                            // the purchase flow is about to start.
                            notifyResult(false);
                            if (result == 1) {
                                OrderID orderID = (OrderID) objParam;
                                orderId = orderID;
                                notifyResult(true);
                                LogHelper.d("GPPayMgr", "Launching purchase flow for gas.");
                                // The transaction ID travels to Google Play as the developer
                                // payload, so the purchase can later be tied to this server order.
                                String purchasePayLoad = orderId.transactionId;
                                if (iabHelper == null) {
                                    LogHelper.d("GPPayMgr", "consumeNow PlaceOrderMessage onResult mHelper == null");
                                    return;
                                }
                                // Marked before launching so repeated taps are refused while the
                                // purchase screen is open; on an async conflict it is reset in the
                                // catch below.
                                iabInProgress = true;
                                try {
                                    report.orderId = orderID.orderId;
                                    report.transactionId = orderID.transactionId;
                                    report.putString("sku_id", report.productId = orderID.productId);
                                    Activity launchActivity = activity;
                                    // Cleared before each launch attempt.
                                    launchPending.set(false);
                                    IabHelper helper = iabHelper;
                                    String skuId = orderId.productId;
                                    IabHelper.OnIabPurchaseFinishedListener listener = purchaseFinishedListener;

                                    // 发起 Google Play 购买流程
                                    helper.checkNotDisposed();
                                    // Throws IllegalStateException if setup never completed; only
                                    // IabAsyncInProgressException is caught below.
                                    helper.checkSetupDone("launchPurchaseFlow");
                                    // Claims the helper's single async slot; if it is taken, this
                                    // throws IabAsyncInProgressException, which sets abortCode 3.
                                    helper.flagStartAsync("launchPurchaseFlow");
                                    try {
                                        new StringBuilder("Constructing buy intent for ").append(skuId).append(", item type: ")
                                                .append("inapp");
                                        // Asks the bound billing service for a buy intent, passing
                                        // 3 as the API version and "inapp" as the item type.
                                        Bundle buyIntentBundle = helper.billingService.getBuyIntent(3, Env.getAppPackageName(),
                                                skuId, "inapp", purchasePayLoad);
                                        int response = IabHelper.getResponseCode(buyIntentBundle);
                                        // A non-zero response releases the async slot and returns
                                        // without calling uiCallback.
                                        if (response != 0) {
                                            new StringBuilder("Unable to buy item, Error response: ")
                                                    .append(IabHelper.getResponseDesc(response));
                                            IabHelper.logError();
                                            helper.flagEndAsync();
                                            new IabResult(response, "Unable to buy item");
                                            return;
                                        }
                                        PendingIntent pendingIntent = (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT");
                                        new StringBuilder("Launching buy intent for ").append(skuId)
                                                .append(". Request code: 10001");
                                        // Request code, listener and item type are stored on the
                                        // helper before the intent starts, and the same code 10001
                                        // is passed to startIntentSenderForResult.
                                        helper.requestCode = 10001;
                                        helper.purchaseListener = listener;
                                        helper.purchaseItemType = "inapp";
                                        // The purchase screen's result comes back to the activity,
                                        // which passes it to handleActivityResult.
                                        launchActivity.startIntentSenderForResult(pendingIntent.getIntentSender(), 10001,
                                                new Intent(), 0, 0, 0);
                                    } catch (IntentSender.SendIntentException e) {
                                        "SendIntentException while launching purchase flow for sku ".concat(String.valueOf(skuId));
                                        IabHelper.logError();
                                        e.printStackTrace();
                                        helper.flagEndAsync();
                                        new IabResult(-1004, "Failed to send intent.");
                                    } catch (RemoteException e) {
                                        "RemoteException while launching purchase flow for sku ".concat(String.valueOf(skuId));
                                        IabHelper.logError();
                                        e.printStackTrace();
                                        helper.flagEndAsync();
                                        new IabResult(-1001, "Remote exception while starting purchase flow");
                                    }
                                } catch (IabHelper.IabAsyncInProgressException e) {
                                    e.printStackTrace();
                                    // Undoes the in-progress and busy flags set above, so the user
                                    // can try again after the failure callback.
                                    iabInProgress = false;
                                    notifyResult(false);
                                    uiCallback.onIabPurchaseResult(false, null, 1, tmpProductId);
                                    report.abortCode = 3;
                                    LogHelper.d("GPPayMgr", "consumeNow launchPurchaseFlow IabAsyncInProgressException = " + e.toString());
                                }

                                return;
                            }
                            // Server order failed: the UI gets failure with type 1 and the tracked
                            // product ID.
                            uiCallback.onIabPurchaseResult(false, null, 1, tmpProductId);
                            LogHelper.d("GPPayMgr", "consumeNow PlaceOrderMessage result = " + result + ", objParam = " + objParam);
                        }
                    });
                }
            });
            // Marks busy before sending; the callback clears it when the server answers.
            notifyResult(true);
            HttpManager.getInstance();
            HttpManager.send(placeOrderMessage);
            return;
        }
        LogHelper.d("GPPayMgr", "consume failed cause gp pay initializing");
        uiCallback.onIabPurchaseResult(false, null, 1, commodity == null ? "" : commodity.productId);
    }

    /**
     * Tears down billing: releases the helper, unregisters the receiver, may send a failure
     * message, and sends the report.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();

        IabHelper helper = iabHelper;
        if (helper != null) {
            // 异步操作进行中时，待其结束后再释放
            synchronized (helper.asyncLock) {
                // If an async call still holds the helper, disposal is deferred by setting
                // disposeAfterAsync; otherwise the helper is disposed now, and an in-progress
                // exception is ignored.
                if (helper.asyncInProgress) {
                    helper.disposeAfterAsync = true;
                } else {
                    try {
                        helper.dispose();
                    } catch (IabHelper.IabAsyncInProgressException e) {
                    }
                }
            }
            // Cleared in both branches, so any callback that arrives after this sees no helper and
            // reports failure.
            iabHelper = null;
            isPaying = false;
        }
        // Reuses onResume to unregister the purchases-updated receiver if it is still registered.
        onResume();

        GPHelper.reset();

        GPPayReport gpPayReport = report;
        // Sends the message only when the cloud flag is on, the account's country code passes
        // GlobalEnv.isTaiwan, the report shows an attempt (an abort code other than -1 or any ID
        // set), purchaseResult is not -1005, and serverConfirmResult is not 1.
        if (CloudConfigDefine.isPaymentTwMsgShown() && GlobalEnv.isTaiwan(AccountManager.getInstance().getCurrentAccount().countryCode) && gpPayReport != null
                && (gpPayReport.abortCode != -1
                || !TextUtils.isEmpty(gpPayReport.orderId)
                || !TextUtils.isEmpty(gpPayReport.productId)
                || !TextUtils.isEmpty(gpPayReport.transactionId))
                && -1005 != gpPayReport.purchaseResult
                && 1 != gpPayReport.serverConfirmResult) {
            String payFailedMsgTimes = CloudConfigDefine.getPaymentTwMsgText();
            String payFailedMsgLinkText = CloudConfigDefine.getPaymentTwMsgLinkText();
            String payFailedMsgUrl = CloudConfigDefine.getPaymentTwUrl();
            // All three cloud texts must be non-empty; if any one is empty, no message is built.
            if (!TextUtils.isEmpty(payFailedMsgTimes) && !TextUtils.isEmpty(payFailedMsgLinkText)
                    && !TextUtils.isEmpty(payFailedMsgUrl)) {
                //与上次发送日期不同时，发送系统消息
                if (TextUtils.isEmpty(GPHelper.getLastSendDate())
                        || !TextUtils.equals(GPHelper.getCurrentDate(), GPHelper.getLastSendDate())) {

                    String msgContent = CloudConfigDefine.getPaymentTwMsgText();
                    String msgLinkContent = CloudConfigDefine.getPaymentTwMsgLinkText();
                    String msgLink = CloudConfigDefine.getPaymentTwUrl();

                    // The single extra entry is a link item of type 7 whose URL gets the user
                    // parameters appended by Commons.
                    JSONArray array = new JSONArray();
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("text", msgLinkContent);
                        jsonObject.put("extend", "gp_failed_msg");
                        jsonObject.put("type", 7);
                        jsonObject.put("url", Commons.appendUserParams(msgLink));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    array.put(jsonObject);

                    // Builds a local system letter with the configured text and the link as its
                    // extra JSON, and timestamps it now.
                    LetterSysMsgContent sysMsgContent = new LetterSysMsgContent();
                    sysMsgContent.sid = "1";
                    sysMsgContent.time = String.valueOf(System.currentTimeMillis());
                    sysMsgContent.type = 2;
                    sysMsgContent.offon = 1;
                    sysMsgContent.version = 1;
                    sysMsgContent.miniversion = 1;
                    sysMsgContent.content = msgContent;
                    sysMsgContent.extra = array.toString();
                    sysMsgContent.extra1 = "";
                    LetterDispatcher.getInstance().dispatchSysMessage(sysMsgContent);

                    // Saving today's date under this key limits the message to one per day: the
                    // check above skips sending when the stored date equals the current one.
                    ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).saveString("tw_gp_pay_failed_msg_send_date", GPHelper.getCurrentDate());
                }
            }
        }

        // Sent on every destroy, whether or not the message was sent.
        report.report();
    }

    /**
     * Prepares a subscription purchase: after the checks below it stores the SKU and queries
     * inventory, and inventoryListener continues from the result.
     */
    @Override
    public final void onPayResult(final String skuId) {
        LogHelper.d("GPPayMgr", "PrepareSubscription");
        // An empty SKU returns without a UI callback and without resetting the report.
        if (TextUtils.isEmpty(skuId)) {
            LogHelper.d("GPPayMgr", "PrepareSubscription skuId isEmpty");
            return;
        }

        // From here on, failures report type 2 to the UI, where the consumable path uses type 1.
        report.reset();

        if (iabHelper == null) {
            report.abortCode = 1;
            //IabHelper setUp 失败时，会把这个helper置空
            uiCallback.onIabPurchaseResult(false, null, 2, skuId);
            LogHelper.d("GPPayMgr", "PrepareSubscription mHelper == null");
            return;
        } else if (resultReady || initDone || !isPaying) {
            // The inverse of the readiness test: setup is running, initDone is set, or setup
            // failed.
            report.abortCode = 2;
            ToastUtils.show(BloodEyeApplication.getInstance(), "Payment is initializing！", Toast.LENGTH_SHORT);
            uiCallback.onIabPurchaseResult(false, null, 2, skuId);
            LogHelper.d("GPPayMgr", "PrepareSubscription Payment is initializing");
            return;
        }
        // Throws if the helper was disposed; subscriptionsSupported is read from the helper's
        // setup.
        iabHelper.checkNotDisposed();
        if (!iabHelper.subscriptionsSupported) {
            uiCallback.onIabPurchaseResult(false, null, 2, skuId);
            LogHelper.d("GPPayMgr", "PrepareSubscription subscriptions not Supported");
            return;
        }

        // Stored before the in-progress check, so a refused attempt still replaces the pending
        // SKU.
        pendingSkuId = skuId;
        if (iabInProgress) {
            uiCallback.onIabPurchaseResult(false, null, 2, skuId);
            LogHelper.d("GPPayMgr", "PrepareSubscription mIabInProgress = true");
            return;
        }

        // Query purchase
        try {
            // Busy is set before the async query and cleared only here if the helper's async slot
            // is already taken.
            notifyResult(true);
            iabHelper.queryInventoryAsync(inventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            notifyResult(false);
            LogHelper.d("GPPayMgr", "PrepareSubscription queryInventoryAsync IabAsyncInProgressException = " + e.toString());
        }
    }

    /**
     * The constructor only passes fixed values to BasePayMgr; the activity, callbacks and
     * listeners used above are not set here.
     */
    protected GPPayMgr() {
        super(0, null, null, null, false);
    }
}
