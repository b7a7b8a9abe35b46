package com.cmcm.user.guardin;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class ClickSpan extends ClickableSpan {
    private static int color;

    @Override
    public void updateDrawState(TextPaint ds) {
        // The static color is never assigned in this class, so every span shares one value, 0
        // unless set elsewhere.
        ds.setColor(color);
    }

    @Override
    public void onClick(View widget) {
    }

    public interface OnClickListener {
    }
}
