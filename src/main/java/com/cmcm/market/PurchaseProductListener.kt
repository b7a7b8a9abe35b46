/*
 * Turns the outcome of a mall purchase into UI on the detail activity. Every callback reposts its
 * work to the activity's main handler, so the UI steps run on that handler's thread. Each posted
 * task first returns if the activity was destroyed, then dismisses the progress dialog. Success
 * shows a result dialog whose buttons hand the result back to the activity, then updates the
 * product and calls onClose. The failure callbacks show a toast or a result dialog and log a
 * failed result with an error code.
 */
package com.cmcm.market

import android.widget.Toast
import com.cm.common.util.ToastUtils
import com.cmcm.BloodEyeApplication
import com.cmcm.market.dialog.BuyResultDialog
import com.cmcm.market.infoc.MallCenterReport
import com.cmcm.market.model.BuyMallProductMessage
import com.live.royal.R

internal class PurchaseProductListener(private val activity: MallGiftsDetailActivity) : MarketManager.BuyProductListener {

    override fun onSuccess(response: BuyMallProductMessage.Result?) {
        activity.mainHandler.post(PurchaseResultRunnable(this, response as BuyMallProductMessage.Result?))
    }

    internal class PurchaseResultRunnable(private val owner: PurchaseProductListener, private val purchaseResult: BuyMallProductMessage.Result?) : Runnable {

        override fun run() {
            // This check comes first because the purchase can finish after the screen is gone, and
            // showing a dialog on a destroyed activity would fail.
            if (owner.activity.wasDestroyed()) {
                return
            }
            if (owner.activity.progressDialog != null) {
                owner.activity.progressDialog?.dismiss()
            }
            // A null result shows no dialog and skips the product update, but the success report
            // below is still sent.
            if (purchaseResult != null) {
                // Type code 1 is passed here, while the failure paths pass 2, 3 and 4. The !!
                // throws if the activity has no product at this point.
                BuyResultDialog.createDialog(owner.activity, owner.activity.product?.productType!!, 1,
                        object : BuyResultDialog.OnSuccessClickListener {
                            override fun onViewMoreClick() {
                                MallGiftsDetailActivity.onPurchaseResult(owner.activity, purchaseResult)
                            }

                            override fun onOkClick() {
                                MallGiftsDetailActivity.onPurchaseResult(owner.activity, purchaseResult)
                            }
                        }).show()
                // These run right after show(), before the user taps either button, so the product
                // is already updated when a button hands the result back.
                MallGiftsDetailActivity.updateProductFromResult(owner.activity, purchaseResult)
                owner.activity.onClose()
            }
            MallCenterReport.reportActionBuyResult(1, 1, owner.activity.product?.id,
                    owner.activity.product?.name, owner.activity.product?.gold, owner.activity.product?.oldGold)
        }
    }

    /**
     * Unlike the other failure paths, this one shows a toast instead of a dialog and reports the
     * callback's own errorCode rather than a fixed code.
     */
    override fun onError(errorCode: Int, msg: String) {
        activity.mainHandler.post(object : Runnable {

            override fun run() {
                if (activity.wasDestroyed()) {
                    return
                }
                if (activity.progressDialog != null) {
                    activity.progressDialog?.dismiss()
                }
                ToastUtils.showResId(BloodEyeApplication.getInstance(), R.string.mall_buy_fail, Toast.LENGTH_SHORT)
                MallCenterReport.reportActionBuyResult(2, errorCode, activity.product?.id,
                        activity.product?.name, activity.product?.gold, activity.product?.oldGold)

            }

        })
    }

    /**
     * Reports the fixed code 1102 with dialog type 2. onCancel and onNotice follow the same
     * pattern with 1104/4 and 1103/3.
     */
    override fun onError(msg: String) {
        activity.mainHandler.post(object : Runnable {

            override fun run() {
                if (activity.wasDestroyed()) {
                    return
                }
                if (activity.progressDialog != null) {
                    activity.progressDialog?.dismiss()
                }
                BuyResultDialog.createDialog(activity, activity.product?.productType!!, 2, null).show()
                MallCenterReport.reportActionBuyResult(2, 1102,
                        activity.product?.id, activity.product?.name, activity.product?.gold, activity.product?.oldGold)

            }

        })
    }

    override fun onCancel(msg: String) {
        activity.mainHandler.post(object : Runnable {

            override fun run() {
                if (activity.wasDestroyed()) {
                    return
                }
                if (activity.progressDialog != null) {
                    activity.progressDialog?.dismiss()
                }
                BuyResultDialog.createDialog(activity, activity.product?.productType!!, 4, null).show()
                MallCenterReport.reportActionBuyResult(2, 1104,
                        activity.product?.id, activity.product?.name, activity.product?.gold, activity.product?.oldGold)

            }

        })
    }

    override fun onNotice(msg: String) {
        activity.mainHandler.post(object : Runnable {

            override fun run() {
                if (activity.wasDestroyed()) {
                    return
                }
                if (activity.progressDialog != null) {
                    activity.progressDialog?.dismiss()
                }
                BuyResultDialog.createDialog(activity, activity.product?.productType!!, 3, null).show()
                MallCenterReport.reportActionBuyResult(2, 1103,
                        activity.product?.id, activity.product?.name, activity.product?.gold, activity.product?.oldGold)

            }

        })

    }
}
