/*
 * Binds a PK gift top bar that shows a supported user's head and name, tinted for one of two
 * sides. bind stores the side, and a tap on the head layout passes that stored side back to the
 * block given to the constructor.
 */
package com.cmcm.game.pkgame

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.cmcm.livesdk.R
import com.cmcm.user.view.RoundImageView

class PkGiftTopbar(private val view: View, block: ((side: Int) -> Unit)) {
    private val leftImg: ImageView
    private val rightImg: ImageView
    private val headView: RoundImageView
    private val nameView: TextView
    /**
     * Side from the last bind call, or 0 before any bind. Clicks pass this value to the block.
     */
    var side = 0
    companion object {

    }
    init {
        view.findViewById<View>(R.id.pkHeadLayout)!!.setOnClickListener {
            block.invoke(side)
        }
        leftImg = view.findViewById<ImageView>(R.id.pkLeftImg)!!
        rightImg = view.findViewById<ImageView>(R.id.pkRightImg)!!
        headView = view.findViewById<RoundImageView>(R.id.pkHead)!!
        nameView = view.findViewById<TextView>(R.id.pkName)!!
    }

    fun setVisible(visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun bind(side: Int, headUrl: String?, name: String?) {
        this.side = side
        // Side 0 gets the first palette and drawables. Every other value, including negative ones,
        // gets the second.
        if (side == 0) {
            view.setBackgroundColor(0xFF821C95.toInt())
            leftImg.setImageResource(R.drawable.pk_suser_info_left)
            rightImg.setImageResource(R.drawable.pk_suser_info)
            headView.setBorder(1, Color.parseColor("#FFff42ff"))
        } else {
            view.setBackgroundColor(0xFF1F89A7.toInt())
            leftImg.setImageResource(R.drawable.pk_yuser_info)
            rightImg.setImageResource(R.drawable.pk_yuser_info_right)
            headView.setBorder(1, Color.parseColor("#FF00FDFF"))
        }
        // A null URL is passed as an empty string, along with default_icon.
        headView.loadImage(headUrl?:"", R.drawable.default_icon)
        // A null name becomes an empty string, formatted into pk_support_sup.
        nameView.text = view.context.getString(R.string.pk_support_sup, name?:"")
    }
}
