/*
 * Holds drawing state that a host view can share: a rect, a corner radius that defaults to 10 dp
 * converted to pixels, a white anti-aliased fill paint, and an anti-aliased mask paint in SRC_IN
 * mode, which keeps new pixels only where the destination already has pixels.
 */
package com.cmcm.view.utils;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;

import com.cmcm.live.utils.DimenUtils;

public class RoundViewDelegate {

    public final RectF roundRect = new RectF();

    public float radius = DimenUtils.dpToPx(10.0F);

    public final Paint maskPaint = new Paint();
    public final Paint fillPaint = new Paint();

    private View hostView;

    public RoundViewDelegate(View hostView) {
        this.hostView = hostView;
        maskPaint.setAntiAlias(true);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        fillPaint.setAntiAlias(true);
        fillPaint.setColor(Color.WHITE);
    }

    public final void setRadius(float radius) {
        this.radius = radius;
        // With no host view the new radius is stored, but nothing is asked to redraw.
        if (hostView != null) {
            hostView.invalidate();
        }
    }

}
