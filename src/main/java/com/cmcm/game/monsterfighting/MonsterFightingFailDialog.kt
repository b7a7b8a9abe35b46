/*
 * Shows the dialog for a failed monster fight, with title and text taken from the GameConfig
 * escape fields. The close button only dismisses it. The top-up button dismisses it first and then
 * calls the listener's onTopUp, which is skipped when the listener is null.
 */
package com.cmcm.game.monsterfighting

import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.cmcm.live.utils.DimenUtils
import com.cmcm.livesdk.R
import com.ixvatra.security.util.MemoryDialog

/**
 * Desc：打怪兽失败弹框
 */

class MonsterFightingFailDialog(private val gameConfig: GameConfig?, context: Context, private val listener: DialogInterface?) : MemoryDialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.monster_fighting_fail_dialog)
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        window?.let {
            val layoutParams = it.attributes
            // Width is 80 percent of the screen, e.g. 864 px on a 1080 px screen, and height
            // follows the content.
            layoutParams.width = (DimenUtils.getScreenWidth() * 0.8f).toInt()
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            it.attributes = layoutParams
            // A transparent window background lets the layout's own background show in place of
            // the default dialog frame.
            it.setBackgroundDrawableResource(R.drawable.transparent_drawable)
        }
        // With a null config, the layout's default texts stay.
        gameConfig?.let {
            findViewById<TextView>(R.id.tv_title)!!.text = it.mEscapeTitle
            findViewById<TextView>(R.id.tv_desc)!!.text = it.mEscapeContent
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
