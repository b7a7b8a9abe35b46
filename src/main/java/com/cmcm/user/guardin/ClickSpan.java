package com.cmcm.user.guardin;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class ClickSpan extends ClickableSpan {
    private static int color;

    @Override
    public void updateDrawState(TextPaint ds) {
        // The static color is never assigned, so the paint's link color is used.
        ds.setColor(ds.linkColor);
    }

    @Override
    public void onClick(View widget) {
    }

    public interface OnClickListener {
    }
}
