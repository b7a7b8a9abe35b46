/*
 * Confirmation dialog for buying a guard stage. It shows a coloured hint naming the user and the
 * guard with a coin icon, a renew checkbox only for renewable stages, and a rule link. Confirm
 * dismisses the dialog and hands the checkbox state to callback. The selected state of btnSelected
 * is the only store of the renew choice.
 */
package com.cmcm.user.guardin

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.cmcm.live.utils.ServerAddressUtils
import com.cmcm.livesdk.R
import com.cmcm.notification.ActivityAct
import com.cmcm.user.guardin.adapter.ChargeStageAdapter
import com.cmcm.user.guardin.message.GuardRequest
import com.ixvatra.security.util.MemoryDialog

class PurchaseDialog(
    context: Context, private val guardName: String, private val userId: Int,
    stage: GuardStage.ChargeStage
) : MemoryDialog(context, R.style.christmasResultDialog) {
    /**
     * Must be set before the confirm tap; if it is null, confirm only dismisses.
     */
    var callback: PurchaseCallback? = null
    private val description = ChargeStageAdapter.getStageName(stage)
    private val stageType = stage.type
    /**
     * True only for a stage type other than 2 whose selectTime.selfSelect is 0. A null selectTime
     * makes the comparison false, so no renew option is shown.
     */
    private val canRenew = stage.type != 2 && stage.selectTime?.selfSelect == 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_purchase_guard)

        val dialogWindow = window
        val attr = dialogWindow!!.attributes
        // MATCH_PARENT width makes the dialog span the screen width.
        attr.width = ViewGroup.LayoutParams.MATCH_PARENT
        dialogWindow.attributes = attr
        setCanceledOnTouchOutside(false)

        val renewLayout = findViewById<LinearLayout>(R.id.renewLayout)!!
        renewLayout.visibility = if (canRenew) View.VISIBLE else View.GONE
        val closeButton = findViewById<ImageView>(R.id.btn_close)!!
        closeButton.setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.btnConfirm)!!.setOnClickListener {
            dismiss()
            // The renew flag passed on is the checkbox's isSelected at tap time.
            val callback = callback
            if (callback != null) {
                val imageView = findViewById<ImageView>(R.id.btnSelected)!!
                callback.onConfirm(imageView.isSelected)
            }
        }
        findViewById<ImageView>(R.id.btnSelected)!!.setOnClickListener {
            val imageView = findViewById<ImageView>(R.id.btnSelected)!!
            applySelected(!imageView.isSelected)
        }
        // The checkbox starts ticked exactly when renewal is offered.
        applySelected(canRenew)
        // the leading "666" is covered by the coin icon span below
        val s_uid = "666$userId"
        // Types 1, 2 and 3 pick the angel, super and knight templates; any other type gives an
        // empty message.
        val chatMsg: String = when (stageType) {
            1 -> context.getString(R.string.guard_purchase_angel_confirm, s_uid, guardName)
            2 -> context.getString(R.string.guard_super_purchase, s_uid, guardName)
            3 -> context.getString(R.string.guard_purchase_knight_confirm, s_uid, guardName)
            else -> ""
        }
        // If either substring is absent, indexOf returns -1 and setSpan throws. The catch then
        // leaves textHint unset, since it is assigned last.
        try {
            val builder = SpannableString(chatMsg)
            val s_id = chatMsg.indexOf(s_uid)
            builder.setSpan(
                ForegroundColorSpan(-0x38EC),
                chatMsg.indexOf(guardName),
                chatMsg.indexOf(guardName) + guardName.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            builder.setSpan(
                ForegroundColorSpan(-0x38EC),
                s_id,
                s_id + s_uid.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            val drawable: Drawable? = ContextCompat.getDrawable(context, R.drawable.com_coin)
            if (drawable != null) {
                run {
                    // 40x40 px bounds, which MyImageSpan centres on the line. Example: userId 1234
                    // gives s_uid "6661234"; the coin covers "666" and "1234" stays coloured.
                    drawable.setBounds(0, 0, 40, 40)
                    builder.setSpan(MyImageSpan(
                        drawable),
                        s_id, s_id + 3,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                }
            }
            val textHint = findViewById<TextView>(R.id.textHint)!!
            textHint.text = builder
        } catch (ignore: Exception) {
        }
        val renewHent: String = context.resources.getString(R.string.guard_renew_info_1)
        val textRenew = findViewById<TextView>(R.id.textRenew)!!
        textRenew.text = renewHent
        val btnRule = findViewById<ImageView>(R.id.btnRule)!!
        // Opens the fans rule page with the request country code and type=1, under an empty title.
        btnRule.setOnClickListener(View.OnClickListener {
            ActivityAct.launchWithTitle(
                context,
                ServerAddressUtils.getFansRuleUrl()
                        + "?country_code=" + GuardRequest.getCountryCode() + "&type=1",
                ""
            )
        })
    }

    /**
     * Keeps isSelected and the tick icon in step; confirm reads isSelected as the renew choice.
     */
    private fun applySelected(value: Boolean) {
        val imageView = findViewById<ImageView>(R.id.btnSelected)!!
        imageView.isSelected = value
        findViewById<ImageView>(R.id.btnSelected)!!
            .setImageResource(if (value) R.drawable.group_select else R.drawable.group_unselect)
    }

    interface PurchaseCallback {
        fun onConfirm(renew: Boolean)
    }
}
