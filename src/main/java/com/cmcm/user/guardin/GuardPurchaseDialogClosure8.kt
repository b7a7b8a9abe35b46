/*
 * Adapts a GuardStarBarController.Listener to a guard purchase dialog. Progress callbacks show or
 * hide the given ProgressBar, and a rate tap opens the guard web page in the given activity.
 */
package com.cmcm.user.guardin

import android.app.Activity
import android.view.View
import android.widget.ProgressBar

import com.cmcm.live.utils.ServerAddressUtils
import com.cmcm.notification.ActivityAct
import com.cmcm.user.account.AccountManager

internal class GuardPurchaseDialogClosure8(
    private val dialog: GuardPurchaseDialog,
    private val bar: ProgressBar,
    private val activity: Activity
) : GuardStarBarController.Listener {
    override fun onProgressShow() {
        bar.visibility = View.VISIBLE
    }

    override fun onProgressHide() {
        bar.visibility = View.GONE
    }

    override fun onRateClick() {
        // The URL appends the current account's country code and the dialog's liveId as the uid
        // query parameter.
        ActivityAct.launchWithUrl(
            activity,
            ServerAddressUtils.getGuardUrl()
                    + "?country_code=" + AccountManager.getInstance().getCurrentAccount().countryCode + "&uid=" + dialog.liveId,
            false
        )
    }
}
