/*
 * Shows a warning banner that slides down into place and hides itself after a delay. Text color,
 * text size and background color come from styled attributes, with defaults. The tip type sets the
 * text size and the display time: 5000 ms for NORMAL, 8000 ms for PHONE_VERTIFY. Each show records
 * a timestamp and posts a delayed message carrying it; when the message arrives the banner hides
 * only if no later show has replaced the timestamp, so repeated shows extend the display.
 */
package com.cmcm.user.login.view.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcm.live.utils.DimenUtils;
import com.live.royal.R;

public class RegisterInvalidTipView extends LinearLayout {
    private static final String TAG = "RegisterInvalidTipView";

    private TextView tipText;
    private ImageView warningIcon;
    private LinearLayout containerLayout;

    private int textColor;
    private float textSize;
    private int backgroundColor;

    /**
     * Time of the latest show in milliseconds; HideHandler compares against it.
     */
    private long lastShownTime;

    /**
     * Milliseconds the banner stays up before the delayed hide fires.
     */
    private int displayDuration = 5000;
    private TipType tipType = TipType.NORMAL;

    public RegisterInvalidTipView(Context context) {
        this(context, null);
    }

    public RegisterInvalidTipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RegisterInvalidTipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RegisterInvalidTipView);

        textColor = a.getColor(R.styleable.RegisterInvalidTipView_textColor, Color.parseColor("#FFFFFF"));
        // Stored in pixels (default 20dp); later converted back to sp because
        // TextView.setTextSize(float) takes sp.
        textSize = a.getDimensionPixelSize(R.styleable.RegisterInvalidTipView_textSize, DimenUtils.dpToPx(20));
        backgroundColor = a.getColor(R.styleable.RegisterInvalidTipView_drawableBackground, getResources().getColor(R.color.register_invalid_tip_color));
        a.recycle();

        LayoutInflater.from(context).inflate(R.layout.register_invalid_tip, this);
        tipText = (TextView)findViewById(R.id.register_invalid_tip_tv);
        warningIcon = (ImageView)findViewById(R.id.warning_img);
        containerLayout = (LinearLayout)findViewById(R.id.containerLayout);

        tipText.setTextColor(textColor);
        tipText.setTextSize(DimenUtils.pxToSp(textSize));
        containerLayout.setBackgroundColor(backgroundColor);

    }

    public TextView getTipTv() {
        return tipText;
    }

    public final void show(TipType type) {
        applyTipType(type);
        animateIn();
    }

    private void applyTipType(TipType type) {
        // Same type as before is a no-op, so the size and duration set by the last switch stay in
        // place.
        if (tipType == type) {
            return;
        }

        tipType = type;
        switch (type) {
            case NORMAL:
                // On switching back to NORMAL, the stored pixel value is turned back into sp, as in
                // the constructor.
                tipText.setTextSize(DimenUtils.pxToSp(textSize));
                displayDuration = 5000;
                break;

            case PHONE_VERTIFY:
                // A fixed 14 sp text and a longer 8000 ms display.
                tipText.setTextSize(14.0F);
                displayDuration = 8000;
                break;

            default:
                break;
        }
    }

    /**
     * Resource text always uses the NORMAL style and duration.
     */
    public final void showResText(int tipResid) {
        applyTipType(TipType.NORMAL);
        tipText.setText(tipResid);
        animateIn();
    }

    /**
     * Hides the tip once its display time is over, unless it was shown again meanwhile.
     */
    final class HideHandler extends Handler {

        private long shownAt;

        public HideHandler(long shownAt) {
            this.shownAt = shownAt;
        }

        @Override
        public final void handleMessage(Message msg) {
            // Only message code 1, the code animateIn sends, is handled.
            if (msg.what != 1) {
                return;
            }

            // Example: a show at t=1000 posts stamp 1000 for t=6000; a second show at t=3000 sets
            // lastShownTime to 3000, so the first message is ignored and the second hides the
            // banner at t=8000.
            if (lastShownTime != shownAt) {
                return;
            }

            hide();
        }
    }

    private void animateIn() {
        clearAnimation();

        setVisibility(View.VISIBLE);

        // Slides from one full height above its place down to 0; before layout the height is 0 and
        // no slide is visible.
        TranslateAnimation inAni = new TranslateAnimation(0, 0, -getHeight(), 0);
        inAni.setDuration(500);
        setAnimation(inAni);
        inAni.startNow();

        lastShownTime = System.currentTimeMillis();
        // A new Handler per show binds to the calling thread's Looper, so show must run on a
        // thread with a Looper.
        HideHandler handler = new HideHandler(lastShownTime);
        handler.sendEmptyMessageDelayed(1, displayDuration);
    }

    public final void hide() {
        int visibility = getVisibility();
        // Hiding does nothing unless currently visible, so repeated hide calls start no second
        // animation.
        if (visibility != View.VISIBLE) {
            return;
        }

        clearAnimation();

        TranslateAnimation hideAni = new TranslateAnimation(0, 0, 0, -getHeight());
        hideAni.setDuration(500);
        hideAni.setAnimationListener(
                new TranslateAnimation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation arg0) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {
                    }

                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        // The view becomes GONE only once the slide-up finishes, freeing its
                        // layout space.
                        setVisibility(View.GONE);
                    }
                }
        );
        setAnimation(hideAni);
        hideAni.startNow();
    }

    public enum From {
        EMAIL_BIND, OTHER
    }

    public enum TipType {
        NORMAL, PHONE_VERTIFY
    }
}
