/*
 * Listens for the result of consuming a Google Play purchase and decides what the owner does next.
 * A successful consume, and a failure with subCode 8, both call access$5800 and then branch three
 * ways. While owner.isSubscribing, any unfinished in-app or subscription purchases are passed to
 * repairPendingOrders. In order-repair mode, the reporter's order id is refreshed and a new order
 * is created for currentSku. Otherwise local data is refreshed through access$8200, and only a
 * non-zero result is reported. Each notifyResult call uses its own code in the 20000 range, so the
 * branch that failed can be told apart.
 */
package com.torrovex.money;

import com.android.billingclient.api.Purchase;
import com.cmcm.gpbilling.GPBillingHelper;
import com.cmcm.gpbilling.GPBillingLogger;

final class GPPayMgrNewClosure11 implements GPBillingHelper.GPBConsumeFinishedListener {
    private GPPayMgrNew owner;
    private Purchase purchase;
    private CMPayServerAPI_OLD.CMPaymentConsumeOrderResult oldResult;
    private CMPayServerAPI_NEW.CMPaymentConsumeOrderResult newResult;
    /**
     * Selects the branch that creates a new order after the refresh, rather than only refreshing
     * local data.
     */
    private boolean orderRepairMode;

    GPPayMgrNewClosure11(GPPayMgrNew owner,
            Purchase purchase,
            CMPayServerAPI_OLD.CMPaymentConsumeOrderResult oldResult,
            CMPayServerAPI_NEW.CMPaymentConsumeOrderResult newResult,
            boolean orderRepairMode) {
        this.owner = owner;
        this.purchase = purchase;
        this.oldResult = oldResult;
        this.newResult = newResult;
        this.orderRepairMode = orderRepairMode;
    }

    @Override
    public final void onConsumeSuccess() {
        GPPayMgrNew.access$5800(owner, true, 0L, 0L, 0L, null, null);
        // Pending in-app purchases are checked before pending subscription purchases; if either
        // list is non-empty, control goes to repairPendingOrders and the local refresh here is
        // skipped.
        if (owner.isSubscribing) {
            if (null != owner.unfinishedInAppPurchases
                    && !owner.unfinishedInAppPurchases.isEmpty()) {
                // 还有补单，进入整体补单状态
                owner.repairPendingOrders();
            } else if (null != owner.unfinishedSubsPurchases
                    && !owner.unfinishedSubsPurchases.isEmpty()) {
                // 还有补单，进入整体补单状态
                owner.repairPendingOrders();
            } else {
                // The last argument is true here and in the automatic branch but false in the
                // order-repair branch; a return of 0 counts as success, and nothing more is
                // reported.
                int errcode = GPPayMgrNew.access$8200(owner, purchase, oldResult, newResult, true);
                if (0 == errcode) {
                    // do nothing
                } else {
                    // 本地数据刷新失败
                    owner.notifyResult(false, purchase.getSku(), 1, 20001L, errcode, 0L, "(CONSUME) Silent repair mode: failed to refresh local data " + errcode, null);
                }
            }
        } else if (orderRepairMode) {
            owner.reporter.refreshOrderId();
            // The return value is ignored here; only the createOrder result decides whether a
            // failure is reported.
            GPPayMgrNew.access$8200(owner, purchase, oldResult, newResult, false);
            // Uses the owner's currentSku, not the consumed purchase's SKU; a non-zero result is
            // reported as 20002.
            int creationError = owner.createOrder(owner.currentSku);
            if (0 == creationError) {
                // do nothing for order repair mode
            } else {
                // 创建订单失败
                owner.notifyResult(false, purchase.getSku(), 1, 20002L, creationError, 0L, "(CONSUME) Order repair mode: failed to refresh local data " + creationError, null);
            }
        } else {
            int errcode = GPPayMgrNew.access$8200(owner, purchase, oldResult, newResult, true);
            if (0 == errcode) {
                // do nothing, refresh automatically
            } else {
                // 本地数据刷新失败
                owner.notifyResult(false, purchase.getSku(), 1, 20003L, errcode, 0L, "(CONSUME) failed to refresh local data " + errcode, null);
            }
        }
    }

    @Override
    public final void onConsumeFailure(int code, int subCode, String message) {
        // subCode 8 follows the same three-way path as a successful consume. Its failure reports
        // carry the Google code and subCode as the numeric fields and the local error only in the
        // message, under codes 20020 to 20022.
        if (8 == subCode) {
            // 商品已自行领取，继续配货流程
            GPBillingLogger.logInfo("Resuming Consume Process...");
            GPPayMgrNew.access$5800(owner, true, 0L, code, subCode, "(CONSUME_RCP) Failure to consume since item is not owned", null);

            if (owner.isSubscribing) {
                if (null != owner.unfinishedInAppPurchases
                        && !owner.unfinishedInAppPurchases.isEmpty()) {
                    // 还有补单，进入整体补单状态
                    owner.repairPendingOrders();
                } else if (null != owner.unfinishedSubsPurchases
                        && !owner.unfinishedSubsPurchases.isEmpty()) {
                    // 还有补单，进入整体补单状态
                    owner.repairPendingOrders();
                } else {
                    int errcode = GPPayMgrNew.access$8200(owner, purchase, oldResult, newResult, true);
                    if (0 == errcode) {
                        // do nothing
                    } else {
                        // 本地数据刷新失败
                        owner.notifyResult(false, purchase.getSku(), 1, 20020L, code, subCode, "(CONSUME_RCP) Silent repair mode: failed to refresh local data " + errcode, null);
                    }
                }
            } else if (orderRepairMode) {
                owner.reporter.refreshOrderId();
                GPPayMgrNew.access$8200(owner, purchase, oldResult, newResult, false);
                int creationError = owner.createOrder(owner.currentSku);
                if (0 == creationError) {
                    // do nothing for order repair mode
                } else {
                    // 创建订单失败
                    owner.notifyResult(false, purchase.getSku(), 1, 20021L, code, subCode, "(CONSUME_RCP) Order repair mode: failed to refresh local data " + creationError, null);
                }
            } else {
                int errcode = GPPayMgrNew.access$8200(owner, purchase, oldResult, newResult, true);
                if (0 == errcode) {
                    // do nothing, refresh automatically
                } else {
                    // 本地数据刷新失败
                    owner.notifyResult(false, purchase.getSku(), 1, 20022L, code, subCode, "(CONSUME_RCP) failed to refresh local data " + errcode, null);
                }
            }
            // Returning here stops the generic failure handling below from reporting as well.
            return;
        }
        // For any other subCode, repair mode reports 20010 at once with Google's message.
        // Automatic mode reports 20011 only when the local refresh returns non-zero, so a refresh
        // that succeeds reports nothing.
        if (orderRepairMode) {
            // 补单模式立即报订单状态
            owner.notifyResult(false, purchase.getSku(), 1, 20010L, code, subCode, "(CONSUME) Order repair mode: Failure to pay consumer orders from Google " + code + "," + subCode, message);
        } else {
            // 自动模式先刷新本地数据再行报告
            if (0 != GPPayMgrNew.access$8200(owner, purchase, oldResult, newResult, true)) {
                // 本地数据刷新失败
                owner.notifyResult(false, purchase.getSku(), 1, 20011L, code, subCode, "(CONSUME) Failure to pay consumer orders from Google " + code + "," + subCode, message);
            }
        }
    }
}
