/*
 * ImageSpan that draws its drawable vertically centred on the text line instead of sitting on the
 * baseline.
 */
package com.cmcm.user.guardin

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

class MyImageSpan : ImageSpan {
    constructor(drawable: Drawable) : super(drawable)
    constructor(context: Context, bitmap: Bitmap) : super(context, bitmap, ALIGN_BASELINE)

    override fun draw(
        canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float, top: Int, y: Int,
        bottom: Int, paint: Paint
    ) {
        val fm = paint.fontMetricsInt
        val drawable = drawable
        // Midpoint of the glyph extents minus half the drawable height. Example: y=100,
        // ascent=-30, descent=8, bounds bottom 40 gives (108+70)/2-20 = 69.
        val transY = (y + fm.descent + y + fm.ascent) / 2 -
                drawable.bounds.bottom / 2
        canvas.save()
        canvas.translate(x, transY.toFloat())
        drawable.draw(canvas)
        canvas.restore()
    }
}
