/*
 * Plays an animated image, loaded through Fresco, either full screen or as a scaled overlay placed
 * by percentages, and reports its state to a Listener. playAnimation picks the scale type and
 * layout transform, then gives the URI to a Fresco controller. When the final image arrives,
 * controllerListener stores loop and frame counts in fields shared with animationCallback and
 * starts the drawable. The animation stops on the last frame of the last loop, or when no next
 * frame is scheduled. The listener gets 1 when loading fails or the result is not an
 * AnimatedDrawable2, and 0 when the animation stops.
 */
package com.torrovex.cmvideo.chat.gift.webp

import android.content.Context
import android.graphics.drawable.Animatable
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.fresco.animation.drawable.AnimatedDrawable2
import com.facebook.fresco.animation.drawable.AnimationListener
import com.facebook.fresco.animation.frame.FrameScheduler
import com.torrovex.cmvideo.chat.R

/**
 * Looks up the view on every access and asserts it is non-null, so the inflated layout must
 * contain this id.
 */
private val FullGiftAnimView.fullGiftView get() = findViewById<com.facebook.drawee.view.SimpleDraweeView>(R.id.fullGiftView)!!
private val FullGiftAnimView.giftLayout get() = findViewById<View>(R.id.giftLayout)!!

class FullGiftAnimView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    interface Listener {
        fun onStateChanged(state: Int)
    }

    private val uiHandler: Handler by lazy {
        Handler(Looper.getMainLooper())
    }

    init {
        // Inflates the layout into this frame, which lets the fullGiftView and giftLayout lookups
        // find their views.
        FrameLayout.inflate(context, R.layout.layout_full_gift_anim, this)
    }

    private var infiniteAnimation: Boolean = true

    /**
     * The first-frame callback replaces this value before any stop check reads it. currentLoop
     * counts passes starting from 1.
     */
    private var loopCount: Int = 2
    private var currentLoop: Int = 1

    private var listener: Listener? = null

    /**
     * Each call replaces the listener and restarts loop counting. Positions other than 1–3 keep
     * CENTER scaling.
     */
    fun playAnimation(config: AnimConfig, uri: Uri, listener: Listener?) {
        this.listener = listener
        currentLoop = 1
        var scaleType =  ScalingUtils.ScaleType.CENTER
        if (config.fullScreen) {
            scaleType = ScalingUtils.ScaleType.CENTER_CROP
        } else {
            when (config.position) {
                1 -> { // left top
                    scaleType = ScalingUtils.ScaleType.FIT_START
                }
                2 -> { // left bottom
                    scaleType = ScalingUtils.ScaleType.FIT_END
                }
                3 -> { //Custom location
                    scaleType = ScalingUtils.ScaleType.FIT_CENTER
                }
            }
        }
        fullGiftView.hierarchy.actualImageScaleType = scaleType
        fullGiftView.controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setControllerListener(controllerListener)
                .build()

        // Custom placement applies only to position 3 when not full screen. Every other case
        // resets the transform so an earlier placement does not carry over.
        if (!config.fullScreen && config.position == 3) {
            positionGift(config.leftPercent, config.topPercent, config.widthPercent)
        } else {
            giftLayout.scaleX = 1f
            giftLayout.scaleY = 1f
            giftLayout.translationX = 0f
            giftLayout.translationY = 0f
        }
    }

    /**
     * With the pivot at the top-left corner, scaling shrinks toward the origin while keeping the
     * aspect ratio: widthPercent 50 gives a scale of 0.5 on both axes.
     */
    private fun positionGift(leftPercent: Int, topPercent: Int, widthPercent: Int) {
        Log.d(FullGiftAnimationPreviewActivity.TAG, "leftPercent:$leftPercent topPercent:$topPercent widthPercent:$widthPercent")
        giftLayout.visibility = View.INVISIBLE
        giftLayout.pivotX = 0f
        giftLayout.pivotY = 0f
        val widthDouble = widthPercent / 100.0f
        giftLayout.scaleX = widthDouble
        giftLayout.scaleY = widthDouble
        // Translation needs this view's measured size, so it is posted until after layout. The
        // overlay stays hidden until then. For example, width 1080 with leftPercent 10 shifts it
        // 108 px.
        post {
            Log.d(FullGiftAnimationPreviewActivity.TAG, "w: $width h:$height")
            giftLayout.translationX = width * leftPercent / 100.0f
            giftLayout.translationY = height * topPercent / 100.0f
            giftLayout.visibility = View.VISIBLE
        }
    }

    fun stopAnimation() {
        // Does nothing if there is no controller or the controller has no animatable.
        fullGiftView.controller?.animatable?.stop()
    }

    fun getAnimView(): ImageView? {
        return fullGiftView
    }

    private val animationCallback = object : AnimationListener {

        override fun onAnimationReset(p0: AnimatedDrawable2?) {
        }

        // Counts the passes that have finished on the main thread, so onAnimationFrame can tell
        // when the final loop is playing.
        override fun onAnimationRepeat(p0: AnimatedDrawable2?) {
            Log.d(FullGiftAnimationPreviewActivity.TAG, "onAnimationRepeat $currentLoop")
            runOnUiThread {
                listener?.run {
                    if (currentLoop == 1 && infiniteAnimation) {
                    }
                }
                currentLoop++
            }
        }

        override fun onAnimationStop(p0: AnimatedDrawable2?) {
            Log.d(FullGiftAnimationPreviewActivity.TAG, "onAnimationStop $currentLoop")
            runOnUiThread {
                listener?.onStateChanged(0)
            }
        }

        override fun onAnimationStart(p0: AnimatedDrawable2?) {
            Log.d(FullGiftAnimationPreviewActivity.TAG, "onAnimationStart")
            runOnUiThread {
                listener
            }
        }

        // Example: with frameCount 20 and loopCount 2, the animation stops at frame 19 once
        // currentLoop reaches 2. An infinite animation has loopCount 1, so it stops after its
        // first pass.
        override fun onAnimationFrame(p0: AnimatedDrawable2?, p1: Int) {
            // 最后一次循环的最后一帧 stop
            if (loopCount <= currentLoop && p1 >= frameCount - 1) {
                runOnUiThread {
                    stopAnimation()
                }
            }
        }
    }

    /**
     * Stays 0 until the final image is set.
     */
    private var frameCount = 0

    private val controllerListener = object : BaseControllerListener<Any?>() {

        override fun onFinalImageSet(
             id: String?,
             imageInfo: Any?,
             animatable: Animatable?
        ) {
            // A null animatable means the image loaded without animation, so the listener gets 1
            // and nothing plays.
            if (animatable == null) {
                listener?.onStateChanged(1)
                return
            }

            if (animatable is AnimatedDrawable2) {
                // Each newly loaded drawable refreshes these shared values, which the frame
                // callback reads.
                infiniteAnimation = animatable.isInfiniteAnimation
                loopCount = if (infiniteAnimation) 1 else animatable.loopCount
                frameCount = animatable.frameCount

                val drawListener: AnimatedDrawable2.DrawListener = object : AnimatedDrawable2.DrawListener {
                    override fun onDraw(drawable: AnimatedDrawable2?, frameScheduler: FrameScheduler?, frameNumberToDraw: Int,
                                        frameDrawn: Boolean, isAnimationRunning: Boolean, animationStartTimeMs: Long,
                                        animationTimeMs: Long, lastFrameAnimationTimeMs: Long, actualRenderTimeStartMs: Long,
                                        actualRenderTimeEndMs: Long, startRenderTimeForNextFrameMs: Long, scheduledRenderTimeForNextFrameMs: Long) {
                        // no next frame is scheduled, so stop the animation
                        if (startRenderTimeForNextFrameMs == -1L || scheduledRenderTimeForNextFrameMs == -1L) {
                            runOnUiThread {
                                stopAnimation()
                            }
                        }
                    }
                }
                // Both listeners are attached before start() so that the callbacks from the first
                // frame are not missed.
                animatable.setDrawListener(drawListener)
                animatable.setAnimationListener(animationCallback)
                animatable.start()
            } else {
                listener?.onStateChanged(1)
            }
        }

        // A load failure reports the same state 1 as a non-animated result.
        override fun onFailure(id: String?, throwable: Throwable?) {
            listener?.onStateChanged(1)
        }
    }

    /**
     * Runs the block immediately when already on the main thread. Otherwise it posts the block to
     * the main looper, so view and listener calls made from other threads happen on the main
     * thread.
     */
    private fun runOnUiThread(function: () -> Unit) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            function()
        } else {
            uiHandler.post(function)
        }
    }

    data class AccountInfo(val headUrl: String, val name: String)

    companion object
}
