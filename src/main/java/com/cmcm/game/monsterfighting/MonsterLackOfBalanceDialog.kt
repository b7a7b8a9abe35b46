/*
 * Shows the balance-shortage dialog, sized like the fail dialog at 80 percent of screen width with
 * a transparent window background. It takes no text from a config. The close button only dismisses
 * it, and the top-up button dismisses it before calling the listener's onTopUp.
 */
package com.cmcm.game.monsterfighting

import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import com.cmcm.live.utils.DimenUtils
import com.cmcm.livesdk.R
import com.ixvatra.security.util.MemoryDialog

/**
 * Desc：余额不足弹框
 */

class MonsterLackOfBalanceDialog(context: Context, private val listener: DialogInterface?) : MemoryDialog(context) {

    /**
     * The back press and outside touches can also cancel the dialog, and in that case onTopUp is
     * not called.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.monster_lack_of_balance_dialog)
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        window?.let {
            val layoutParams = it.attributes
            layoutParams.width = (DimenUtils.getScreenWidth() * 0.8f).toInt()
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            it.attributes = layoutParams
            it.setBackgroundDrawableResource(R.drawable.transparent_drawable)
        }

        findViewById<ImageView>(R.id.btn_close)!!.setOnClickListener {
            dismiss()
        }

        findViewById<Button>(R.id.top_up_btn)!!.setOnClickListener {
            dismiss()
            listener?.onTopUp()
        }

    }

    interface DialogInterface {
        fun onTopUp()
    }

}
