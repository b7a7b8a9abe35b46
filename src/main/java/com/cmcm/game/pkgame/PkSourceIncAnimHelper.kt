/*
 * Plays a floating "+count" label over a FrameLayout. Each call inflates its own label and
 * animates it over 1500 ms, so the label rises, sways, fades and shrinks. The label is removed
 * when the animation ends, so overlapping calls stack independently.
 */
package com.cmcm.game.pkgame

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.support.annotation.ColorInt
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.cmcm.live.utils.DimenUtils
import com.cmcm.livesdk.R
import java.util.Random
import kotlin.math.sin
import kotlin.math.sqrt

object PkSourceIncAnimHelper {
    @JvmStatic
    fun showIncrease(layout: FrameLayout, count: Int, @ColorInt color: Int) {
        val view = LayoutInflater.from(layout.context).inflate(R.layout.layout_pk_soucre_inc, layout, false)
        val textView = view.findViewById<TextView>(R.id.text)!!
        textView.text = "+$count"
        textView.setTextColor(color)
        layout.addView(view)

        // random phase of the horizontal sway
        val offset = Random().nextDouble() * 3.14
        val maxX = DimenUtils.dpToPx(30f)
        val maxY = DimenUtils.dpToPx(110f)

        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.addUpdateListener {
            val percent = it.animatedValue as Float
            // The square root front-loads the motion. For example, at percent 0.25 per is 0.5, so
            // a quarter of the way through the label is already half faded and 55dp up.
            val per = sqrt(percent)
            textView.alpha = 1 - per
            // The sway amplitude grows with per, up to 30dp. The sine argument runs from offset to
            // offset + 5.
            textView.translationX = sin(5 * per + offset).toFloat() * per * maxX
            textView.translationY = - per * maxY
            // Scale shrinks linearly with time, down to 2/3 at the end.
            textView.scaleX = 1 - percent / 3f
            textView.scaleY = 1 - percent / 3f
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animator: Animator) {
                // Removes the label so repeated calls do not pile up views in the layout.
                layout.removeView(view)
            }
        })
        animator.duration = 1500
        animator.start()
    }
}
