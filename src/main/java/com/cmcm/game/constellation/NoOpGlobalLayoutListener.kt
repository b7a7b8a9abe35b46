/*
 * Shared global layout listener whose callback does nothing on each layout pass.
 */
package com.cmcm.game.constellation

import android.view.ViewTreeObserver

internal object NoOpGlobalLayoutListener : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
    }

}
