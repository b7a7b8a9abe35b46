/*
 * Shared click listener that ignores taps; attaching it still makes a view consume them.
 */
package com.cmcm.game.constellation

import android.view.View

internal object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View) {

    }
}
