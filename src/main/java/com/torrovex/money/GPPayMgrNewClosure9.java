/*
 * Handles the server's settlement reply for an in-app purchase in the old result format and
 * decides whether to consume the Google Play purchase. Empty order or product ids in the result
 * are filled from the values captured at construction. Code 1 with a readable result reports
 * success, sends a UA event, calls access$8100, and consumes through access$8000. For any other
 * code, a result flagged forceConsume is reported to GPBillingReporter and consumed anyway.
 * Otherwise, remaining retries go back to settlement through access$7900 with one fewer retry, and
 * when none are left the failure is reported as 19006.
 */
package com.torrovex.money;

import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.cmcm.BloodEyeApplication;
import com.cmcm.util.UaHelper;
import com.torrovex.money.util.OrderID;

final class GPPayMgrNewClosure9 implements CMPayServerAPI_NEW.CMPaymentAPIResponseListener {
    private GPPayMgrNew owner;
    private String fallbackOrderId;
    private String fallbackProductId;
    private boolean repairMode;
    private Purchase purchase;
    private String sourceTag;
    /**
     * Number of settlement retries still allowed; each retry passes retryCount - 1, so a value of
     * 2 allows two more attempts before 19006 is reported.
     */
    private int retryCount;
    private OrderID orderId;

    GPPayMgrNewClosure9(GPPayMgrNew owner, String fallbackOrderId, String fallbackProductId, boolean repairMode, Purchase purchase, String sourceTag, int retryCount, OrderID orderId) {
        this.owner = owner;
        this.fallbackOrderId = fallbackOrderId;
        this.fallbackProductId = fallbackProductId;
        this.repairMode = repairMode;
        this.purchase = purchase;
        this.sourceTag = sourceTag;
        this.retryCount = retryCount;
        this.orderId = orderId;
    }

    @Override
    public final void onResult4(int code, Object data) {
        CMPayServerAPI_NEW.CMPaymentBaseResult baseResult = null;
        CMPayServerAPI_OLD.CMPaymentConsumeOrderResult orderResult = null;
        try {
            // The exceptions are only printed, so null or wrongly typed data leaves baseResult or
            // orderResult null.
            baseResult = (CMPayServerAPI_NEW.CMPaymentBaseResult) data;
            orderResult = (CMPayServerAPI_OLD.CMPaymentConsumeOrderResult) baseResult.orderResult;
        } catch (java.lang.ClassCastException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        String normalizedData = null;
        if (null != data) {
            try {
                if (data.getClass().isAssignableFrom(String.class)) {
                    normalizedData = (String) data;
                } else {
                    normalizedData = data.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        int retStatus = (null == baseResult) ? 0 : baseResult.status;
        // Empty fields are filled before the code is checked, so both the consume path and the
        // force-consume path see the fallback order and product ids.
        if (orderResult != null) {
            if (TextUtils.isEmpty(orderResult.orderId)) {
                orderResult.orderId = fallbackOrderId;
            }
            if (TextUtils.isEmpty(orderResult.productId)) {
                orderResult.productId = fallbackProductId;
            }
        }
        if (1 == code) {
            // Even with code 1, a missing result body counts as a format error and stops before
            // anything is consumed.
            if (null == baseResult || null == orderResult) {
                // 服务器返回的数据格式错误
                owner.reportError(1, 19001L, retStatus, 0L, "(INAPP_OLD) Server side settlement response data format error. (" + repairMode + ")", normalizedData);
                return;
            }

            // 发送结果统计
            GPPayMgrNew.access$5800(owner, true, 0L, retStatus, 0L, null, null);

            // 充值成功后加入UA上报
            BloodEyeApplication.getInstance().getApplicationContext();
            UaHelper.getInstance().reportEvent("recharge_success_page");

            GPPayMgrNew.access$8100(owner, fallbackProductId, repairMode);

            // 调用GP消耗订单
            int consumeRet = GPPayMgrNew.access$8000(owner, purchase, orderResult, null, repairMode);
            // A non-zero return from the consume helper is reported as 19002 together with
            // retStatus; zero reports nothing here.
            if (0 == consumeRet) {
                // do nothing
            } else {
                // 结算回调时调用GP消耗失败
                owner.reportError(1, 19002L, consumeRet, retStatus, "(INAPP_OLD) Call Google consuming order error. (" + repairMode + ")", normalizedData);
            }
        } else {
            // forceConsume is honoured only when the code is not 1. A non-null orderResult was
            // read from baseResult, so baseResult.status can be read safely here.
            if (null != orderResult && orderResult.forceConsume) {
                GPBPayloadInApp payLoad = new GPBPayloadInApp(purchase);
                GPBillingReporter.reportForceConsume(
                        baseResult.status,
                        fallbackProductId,
                        purchase.getPurchaseTime(),
                        purchase.getOrderId(),
                        purchase.getPurchaseToken(),
                        payLoad.toString(),
                        fallbackOrderId,
                        sourceTag
                );

                // 执行强制消耗操作
                GPPayMgrNew.access$5800(owner, true, 0L, retStatus, 0L, "force_consume_old", fallbackProductId + ":" + fallbackOrderId + ":" + sourceTag);

                GPPayMgrNew.access$8100(owner, fallbackProductId, repairMode);

                // 调用GP消耗订单
                int consumeRet = GPPayMgrNew.access$8000(owner, purchase, orderResult, null, repairMode);
                if (0 == consumeRet) {
                    // do nothing
                } else {
                    // 结算回调时调用GP消耗失败
                    owner.reportError(1, 19003L, consumeRet, retStatus, "(INAPP_OLD) Call Google consuming order error. " + code + ", " + repairMode, normalizedData);
                }
                return;
            }
            // Retrying comes before the final failure. If starting the retry returns non-zero,
            // this is reported as 19005 and the retry chain ends.
            if (retryCount > 0) {
                GPPayMgrNew.access$5800(owner, false, 19004L, retStatus, 0L, "(INAPP_OLD) Retry the settlement from server side " + retryCount + ", " + code, normalizedData);
                int retRet = GPPayMgrNew.access$7900(owner, purchase, orderId, retryCount - 1, repairMode);
                if (0 == retRet) {
                    // do nothing
                } else {
                    owner.reportError(1, 19005L, retRet, retStatus, "(INAPP_OLD) Repeated attempts to settle accounts are still incomplete. " + code + ", " + repairMode, normalizedData);
                }
                return;
            }

            // 服务器多次结算失败
            owner.reportError(1, 19006L, retStatus, 0L, "(INAPP_OLD) Failure to consume orders from server side " + code + ", " + repairMode, normalizedData);
        }
    }
}
