/*
 * A banner view that slides down into place, shows a message beside a warning icon on a fixed
 * background, and slides back up after displayDuration. Each show stamps lastShowTime and posts a
 * delayed message on a new DismissHandler carrying that stamp. The handler hides the banner only
 * if the stamp is still current, so a newer show restarts the timeout. TipType sets text size and
 * duration, and showTip always applies NORMAL.
 */
package com.cmcm.user.account.social.view.ui;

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

import com.live.royal.R;

public class EmailBindWarningTipView extends LinearLayout {

    public enum TipType {
        NORMAL, // 普通, 5秒钟
        PHONE_VERTIFY; // 14sp, 8 s

    }

    public enum From {
        EMAIL_BIND,
        OTHER;
    }

    private LinearLayout container;
    private TextView tipText;
    private ImageView warningIcon;
    private int textColor;
    private float textSize;
    private static final String TAG = "EmailBindWarningTipView";
    private int displayDuration = 5000; // 默认显示5s
    private TipType tipType = TipType.NORMAL; // 默认是普通类型
    /**
     * Identifies the latest show. Each DismissHandler compares its own stamp against it before
     * hiding.
     */
    private long lastShowTime;

    public TextView getTipTv() {
        return tipText;
    }


    public EmailBindWarningTipView(Context context) {
        this(context, null);
    }


    public EmailBindWarningTipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public EmailBindWarningTipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.RegisterInvalidTipView);
        // Indices 1 and 2 are read by position in RegisterInvalidTipView, the styleable this view
        // shares. The TypedArray is recycled once both are read.
        textColor = ta.getColor(1, Color.parseColor("#FFFFFF"));
        // Falls back to 20f when the attribute is absent. The value is then applied to the text in
        // setTextSize.
        textSize = ta.getDimension(2, 20f);
        ta.recycle();
        LayoutInflater.from(context).inflate(R.layout.register_invalid_tip, this);

        tipText = (TextView) findViewById(R.id.register_invalid_tip_tv);
        warningIcon = (ImageView) findViewById(R.id.warning_img);
        warningIcon.setImageResource(R.drawable.email_bind_warning);
        container = (LinearLayout) findViewById(R.id.containerLayout);
        tipText.setTextColor(textColor);
        tipText.setTextSize(textSize);
        container.setBackgroundColor(Color.parseColor("#FFFF2267"));
    }

    /**
     * 应用 显示类型
     */
    private void applyTipType(TipType type) {
        // tipType starts as NORMAL with a 5000 ms duration and the constructor's text size, so
        // applying NORMAL to a fresh view changes nothing.
        if (tipType == type) {
            return;
        }
        tipType = type;
        switch (type) {
            case NORMAL:
                tipText.setTextSize(textSize);
                displayDuration = 5000;
                break;
            case PHONE_VERTIFY:
                tipText.setTextSize(14f);
                displayDuration = 8000;
                break;
        }
    }

    /**
     * Resets to NORMAL, replaces the text and restarts both the slide-in and the dismiss timeout.
     */
    public final void showTip(String tipMsg) {
        applyTipType(TipType.NORMAL);
        tipText.setText(tipMsg);
        showWithAnimation();
    }


    /**
     * Slides from minus the view's height to 0 over 500 ms; before layout the height is 0, so
     * there is no visible slide. Example: shows at T and T+3000 ms. The first message fires at
     * T+5000, finds a newer stamp and is ignored, and the second hides the banner at T+8000.
     */
    private void showWithAnimation() {
        clearAnimation();
        setVisibility(View.VISIBLE);
        TranslateAnimation animation = new TranslateAnimation(0, 0, -getHeight(), 0);
        animation.setDuration(500);
        setAnimation(animation);
        animation.startNow();
        lastShowTime = System.currentTimeMillis();
        // DismissHandler uses the no-argument Handler constructor, so the calling thread needs a
        // Looper.
        new DismissHandler(lastShowTime).sendEmptyMessageDelayed(1, displayDuration);
    }

    /**
     * Does nothing unless the banner is VISIBLE, so repeated or stale hides are harmless. The view
     * turns GONE only when the 500 ms slide-up ends.
     */
    public final void hideWithAnimation() {
        if (getVisibility() != View.VISIBLE) {
            return;
        }
        clearAnimation();
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -getHeight());
        animation.setDuration(500);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        setAnimation(animation);
        animation.startNow();
    }

    /**
     * A fresh instance per show carries that show's timestamp, so stale timeouts can be told apart
     * from the current one.
     */
    final class DismissHandler extends Handler {

        private long createdTime;

        public DismissHandler(long createdTime) {
            this.createdTime = createdTime;
        }

        @Override
        public void handleMessage(Message msg) {
            // Only what 1 is handled, matching the message sent in showWithAnimation.
            if (msg.what != 1) {
                return;
            }
            if (lastShowTime == createdTime) {
                hideWithAnimation();
            }
        }
    }

}
