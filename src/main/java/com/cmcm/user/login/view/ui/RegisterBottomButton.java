/*
 * Draws a full-width style button: a layout with one centered text view whose background is a
 * rounded rectangle. The background follows the enabled state, using the button color when enabled
 * and a fixed grey when disabled. Each drawable is built the first time it is needed and then
 * reused, and setEnabled swaps the background after updating the state.
 */
package com.cmcm.user.login.view.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cm.common.common.DimenUtils;
import com.cmcm.view.RoundRectShape;
import com.live.royal.R;

public final class RegisterBottomButton extends FrameLayout {

    private TextView btnText;
    /**
     * Cached drawables, one per state, created lazily in resolveBackground.
     */
    private Drawable enabledBackground;
    private Drawable disabledBackground;

    public RegisterBottomButton(Context context) {
        this(context, null);
    }

    public RegisterBottomButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RegisterBottomButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater.from(context).inflate(R.layout.register_btm_btn_layout, this);
        btnText = (TextView)findViewById(R.id.btnTv);
        btnText.setGravity(Gravity.CENTER);

        // Applies the background for the initial enabled state right after inflation.
        updateBackground(isEnabled());
    }

    @Override
    public final void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Reads isEnabled after super.setEnabled so the new state is used.
        updateBackground(isEnabled());
    }

    public final void setBtnText(int resid) {
        btnText.setText(resid);
    }

    public final void setBtnText(CharSequence text) {
        btnText.setText(text);
    }

    private void updateBackground(boolean enabled) {
        // The background goes on the inner text view, not on this frame.
        btnText.setBackgroundDrawable(resolveBackground(enabled));
    }

    private Drawable resolveBackground(boolean enabled) {
        if (enabled) {
            if (null == enabledBackground) {
                Context ctx = getContext();
                int color = ctx.getResources().getColor(R.color.common_color_button);
                // Fill and stroke get the same color; the corner radius is 30dp converted to
                // pixels.
                enabledBackground = new ShapeDrawable(new RoundRectShape(color, color, DimenUtils.dpToPx(ctx, 30)));
            }
            return enabledBackground;
        }

        if (null == disabledBackground) {
            Context ctx = getContext();
            int viewColor = Color.parseColor("#ffD3D3D3");
            disabledBackground = new ShapeDrawable(new RoundRectShape(viewColor, viewColor, DimenUtils.dpToPx(ctx, 30)));
        }
        return disabledBackground;
    }
}
