/*
 * Success dialog after a guard purchase. It has a full-width window, a tip naming the guard, and
 * close and purchase buttons that both only dismiss it.
 */
package com.cmcm.user.guardin

import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.cmcm.livesdk.R
import com.ixvatra.security.util.MemoryDialog

class PurchaseSuccessDialog(context: Context, private val guardName: String) :
    MemoryDialog(context, R.style.christmasResultDialog) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_purchase_guard_success)

        val dialogWindow = window
        val attr = dialogWindow!!.attributes
        // MATCH_PARENT width makes the dialog span the screen width, as in PurchaseDialog.
        attr.width = ViewGroup.LayoutParams.MATCH_PARENT
        dialogWindow.attributes = attr
        val closeButton = findViewById<ImageView>(R.id.btnClose)!!
        closeButton.setOnClickListener { dismiss() }
        val purchaseButton = findViewById<TextView>(R.id.btnPurchase)!!
        purchaseButton.setOnClickListener { dismiss() }
        val textTips = findViewById<TextView>(R.id.textTips)!!
        // already_guardian is formatted with guardName as its only argument.
        textTips.text = context.getString(R.string.already_guardian, guardName)
    }
}
