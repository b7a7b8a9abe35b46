/*
 * Shows a full-screen, transparent-backed reward card built from a ConstelCardMsgContent. onCreate
 * sets up the window and wires two dismiss controls. It then registers a layout listener and fills
 * the title, common text and list, extra text and list, and top image from msg. Any section whose
 * text is empty, or whose list is null or empty, is hidden. addRewardItem inflates one equal-width
 * cell per reward into its row. After layout, layoutListener resizes the root frame to fit the
 * content.
 */
package com.cmcm.game.constellation

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.cm.common.common.DimenUtils
import com.cmcm.livesdk.R
import com.cmcm.view.FrescoImageWarpper
import com.ixvatra.security.util.MemoryDialog
import com.torrovex.cmvideo.chat.msgcontent.ConstelCardMsgContent

class ConstelRewardDialog(context : Context, private val msg: ConstelCardMsgContent): MemoryDialog(context) {
    /**
     * Assigned in onCreate before any addRewardItem call, which inflates each reward cell through
     * it.
     */
    private var inflater: LayoutInflater? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The no-title feature must be requested before setContentView; Android rejects feature
        // requests after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_constel_reward)
        setCanceledOnTouchOutside(true)

        val dialogWindow = window
        // A transparent window background combined with MATCH_PARENT size lets only the layout's
        // own drawing show over the screen.
        dialogWindow?.setBackgroundDrawable(context.resources.getDrawable(R.drawable.transparent_drawable))
        val lp = dialogWindow!!.attributes
        lp.gravity = Gravity.CENTER
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        dialogWindow.attributes = lp
        dialogWindow.setWindowAnimations(R.style.anchor_dialog_anim)

        inflater = LayoutInflater.from(context)

        findViewById<TextView>(R.id.constel_dialog_btn)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dismiss()
            }
        })

        findViewById<ImageView>(R.id.constel_dialog_close)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dismiss()
            }
        })

        // Registered before the lists are filled, so the listener also sees the layout pass that
        // includes the added reward cells.
        var observer = findViewById<LinearLayout>(R.id.constel_dialog_content_layout)
        observer?.let {
            val vto = it.viewTreeObserver
            if (vto != null) {
                vto.addOnGlobalLayoutListener(layoutListener)
            }
        }

        msg.apply {
            if (TextUtils.isEmpty(title_text)) {
                findViewById<TextView>(R.id.constel_dialog_title_text)!!.visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.constel_dialog_title_text)!!.text = title_text
            }

            if (TextUtils.isEmpty(common_text)) {
                findViewById<TextView>(R.id.constel_dialog_commont_text)!!.visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.constel_dialog_commont_text)!!.text = common_text
            }

            // Every item in a list goes into the same horizontal row; for example, three rewards
            // produce three cells side by side.
            if (common_list != null && common_list.isNotEmpty()) {
                for (item in common_list) {
                    addRewardItem(findViewById<LinearLayout>(R.id.constel_dialog_commont_list)!!, item)
                }
            } else {
                findViewById<LinearLayout>(R.id.constel_dialog_commont_list)!!.visibility = View.GONE
            }

            if (TextUtils.isEmpty(extra_text)) {
                findViewById<TextView>(R.id.constel_dialog_extra_text)!!.visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.constel_dialog_extra_text)!!.text = extra_text
            }

            if (extra_list != null && extra_list.isNotEmpty()) {
                for (item in extra_list) {
                    addRewardItem(findViewById<LinearLayout>(R.id.constel_dialog_extra_list)!!, item)
                }
            } else {
                findViewById<LinearLayout>(R.id.constel_dialog_extra_list)!!.visibility = View.GONE
            }

            // The top background image loads from dialog_bg_url whether or not any other section
            // is shown.
            findViewById<FrescoImageWarpper>(R.id.constel_dialog_top_bg)!!.displayImage(dialog_bg_url, 0)
        }
    }

    private fun addRewardItem(layout: LinearLayout, item: ConstelCardMsgContent.RewardItem) {
        // Inflating with a null parent drops the item layout's own root layout attributes; the
        // weighted params passed to addView replace them.
        var view = inflater?.inflate(R.layout.constel_reward_item_layout, null)
        val itemImg = view?.findViewById<FrescoImageWarpper>(R.id.constel_reward_item_img)
        itemImg?.displayImage(item.img, 0)

        val itemTextText = view?.findViewById<TextView>(R.id.constel_reward_item_text)
        itemTextText?.text = item.text

        val itemCountText = view?.findViewById<TextView>(R.id.constel_reward_item_count)
        itemCountText?.text = item.count

        // Width 0 with weight 1 splits the row evenly: with four items, each cell gets a quarter
        // of the row width.
        val params = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT)
        params.weight = 1f
        layout.addView(view, params)
    }

    // Sizes the dialog root to the content height plus a fixed margin.
    private val layoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            var height :Int? = findViewById<LinearLayout>(R.id.constel_dialog_content_layout)?.height
            // Example: content 200px tall at density 2 gives 200 + 62 = 262px for the root.
            val height2: Int = height!! + DimenUtils.dpToPx(31f)
            // The height is only written when it differs, so later layout passes with an unchanged
            // content height do nothing and do not trigger another layout.
            if (findViewById<FrameLayout>(R.id.constel_dialog_root)?.layoutParams != null
                    && findViewById<FrameLayout>(R.id.constel_dialog_root)!!.layoutParams.height != height2) {
                findViewById<FrameLayout>(R.id.constel_dialog_root)!!.layoutParams.height = height2
                // Assigning the same layoutParams back through the setter makes the root request a
                // new layout, so the changed height takes effect.
                findViewById<FrameLayout>(R.id.constel_dialog_root)!!.layoutParams = findViewById<FrameLayout>(R.id.constel_dialog_root)!!.layoutParams
            }
            findViewById<LinearLayout>(R.id.constel_dialog_content_layout)?.let {
                val vto = it.viewTreeObserver
                vto?.removeOnGlobalLayoutListener(NoOpGlobalLayoutListener)
            }
        }
    }
}
