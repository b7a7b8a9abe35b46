/*
 * Shows one menu entry by inflating a layout into this frame and keeping its label TextView, which
 * gets the text and switches color on selection.
 */
package com.cmcm.market.view

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.live.royal.R

class MarketMenuView @JvmOverloads constructor(context: Context) : FrameLayout(context, null, 0) {

    /**
     * The byte argument is ignored; it only delegates.
     */
    @JvmOverloads
    constructor(context: Context, marker: Byte) : this(context)

    var index = 0
    private var textView: TextView? = null

    var text: String? = null
        set(value) {
            field = value
            // Null or empty values are stored, but the previous label stays shown.
            if (!TextUtils.isEmpty(field)) {
                textView?.text = field
            }
        }

    fun setIsSelected(selected: Boolean) {
        super.setSelected(selected)
        if (selected) {
            textView?.setTextColor(0xFFFF42FF.toInt())
        } else {
            textView?.setTextColor(0xFF999999.toInt())
        }
    }

    /**
     * Runs after the textView initializer above, so this assignment is not reset to null.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_market_menu, this)
        textView = findViewById<View>(R.id.market_menu_tv) as TextView
    }
}
