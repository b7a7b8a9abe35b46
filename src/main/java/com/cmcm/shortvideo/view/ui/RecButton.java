/*
 * Round button that paints its own ring and inner disc over the image and moves between three
 * states held in status: 0, 1, and 2, which also draws a centred bitmap. computeRadii picks the
 * ring's inner and outer radii for the state and keeps them as bases. Animations scale those
 * bases, and resetSize puts them back. setStatus cancels any running animation, then grows into
 * state 1 followed by an endless pulse, shrinks into state 0, or switches to state 2 at once.
 * Clicks are blocked while a 150ms transition runs.
 */
package com.cmcm.shortvideo.view.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cmcm.live.utils.DimenUtils;
import com.live.royal.R;

public class RecButton extends ImageView {
    /**
     * Translation that centres the bitmap; it is computed from the view size on first use and then
     * reused.
     */
    private Matrix bitmapMatrix;
    private Bitmap countdownBitmap;
    private Context context;
    /**
     * Radii drawn by onDraw; animations change these, while the base fields keep the values for
     * the current state.
     */
    private float currentInnerRadius;
    private float currentOuterRadius;
    /**
     * Endless pulse started only after entering state 1; every setStatus call cancels it.
     */
    public ValueAnimator pulseAnimator;
    private Paint paint;
    private int status = 0;
    public ValueAnimator statusAnimator;
    private float baseInnerRadius;
    private float baseOuterRadius;

    public RecButton(Context context) {
        super(context);
        this.context = context;
        resetSize();
    }

    public RecButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        resetSize();
    }

    public RecButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        resetSize();
    }

    /**
     * Status 0 gives 35/45dp, status 1 gives 45/55dp and status 2 gives 42/45dp; any other value
     * keeps the current radii, which then also become the bases.
     */
    private void computeRadii() {
        if (this.status == 1) {
            this.currentInnerRadius = DimenUtils.dpToPx(45.0F);
            this.currentOuterRadius = DimenUtils.dpToPx(55.0F);
        } else if (this.status == 0) {
            this.currentInnerRadius = DimenUtils.dpToPx(35.0F);
            this.currentOuterRadius = DimenUtils.dpToPx(45.0F);
        } else if (this.status == 2) {
            this.currentInnerRadius = DimenUtils.dpToPx(42.0F);
            this.currentOuterRadius = DimenUtils.dpToPx(45.0F);
        }
        this.baseInnerRadius = this.currentInnerRadius;
        this.baseOuterRadius = this.currentOuterRadius;
    }

    private void prepareBitmap() {
        if (this.countdownBitmap == null) {
            this.countdownBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.live_countdown);
        }
        if (this.bitmapMatrix == null) {
            int i = getWidth();
            int j = getHeight();
            int k = this.countdownBitmap.getWidth();
            int m = this.countdownBitmap.getHeight();
            // Half the leftover space on each axis: a 300px view and a 100px bitmap give an offset
            // of 100.
            int n = (i - k) / 2;
            int i1 = (j - m) / 2;
            this.bitmapMatrix = new Matrix();
            this.bitmapMatrix.setTranslate(n, i1);
        }
    }

    private void resetSize() {
        setScaleType(ScaleType.CENTER_INSIDE);
        // Undoes the alpha changes left by the transitions before the radii are reset.
        setAlpha(1.0F);
        computeRadii();
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.paint == null) {
            this.paint = new Paint();
        }
        if ((this.status == 0) || (this.status == 2)) {
            this.paint.setColor(Color.parseColor("#D9FFFFFF"));
        } else if (this.status == 1) {
            this.paint.setColor(Color.parseColor("#FFFFFFFF"));
        }
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.STROKE);
        // The ring is one stroke centred between the two radii: in state 0 the stroke is 10dp wide
        // at radius 40dp, covering 35 to 45dp. The centre uses width/2 on both axes, so the view
        // is treated as square.
        float f1 = this.currentOuterRadius - this.currentInnerRadius;
        float f2 = getWidth() / 2;
        float f3 = f1 / 2.0F + this.currentInnerRadius;
        this.paint.setStrokeWidth(f1);
        canvas.drawCircle(f2, f2, f3, this.paint);
        // The reset returns the paint to fill style, so the inner disc is drawn solid.
        this.paint.reset();
        if ((this.status == 0) || (this.status == 2)) {
            this.paint.setColor(Color.parseColor("#FFFE3F8A"));
        } else if (this.status == 1) {
            this.paint.setColor(Color.parseColor("#29FFFFFF"));
        }
        this.paint.setAntiAlias(true);
        canvas.drawCircle(f2, f2, this.currentInnerRadius, this.paint);
        if (this.status == 2) {
            prepareBitmap();
            canvas.drawBitmap(this.countdownBitmap, this.bitmapMatrix, null);
        }
    }

    public void setStatus(final int newStatus) {
        // The pulse is stopped before any change, so it runs only while state 1 holds.
        if (this.pulseAnimator != null) {
            this.pulseAnimator.cancel();
            this.pulseAnimator = null;
        }
        if (this.statusAnimator != null) {
            ValueAnimator previousAnimator = this.statusAnimator;
            // The field is cleared before cancelling because cancel also fires onAnimationEnd; the
            // state-1 end handler then sees a different current animator and skips applying its
            // state.
            this.statusAnimator = null;
            previousAnimator.cancel();
        }
        if (newStatus == 1) {
            // Scales the inner radius from its base, e.g. 35dp in state 0 up to 52.5dp, while the
            // alpha 1/(2f) goes from 0.5 to about 0.33.
            this.statusAnimator = ValueAnimator.ofFloat(new float[]{1.0F, 1.5F});
            this.statusAnimator.setRepeatCount(0);
            this.statusAnimator.setDuration(150L);
            this.statusAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public final void onAnimationUpdate(ValueAnimator animator) {
                    float f = ((Float) animator.getAnimatedValue()).floatValue();
                    RecButton.this.currentInnerRadius = (f * RecButton.this.baseInnerRadius);
                    RecButton.this.setAlpha(1.0F / (2.0F * f));
                    RecButton.this.invalidate();
                }
            });
            this.statusAnimator.addListener(new Animator.AnimatorListener() {
                public final void onAnimationCancel(Animator animator) {
                    // Cancel also fires onAnimationEnd, and clickability is restored here as well.
                    RecButton.this.setClickable(true);
                }

                public final void onAnimationEnd(Animator animator) {
                    RecButton.this.setClickable(true);
                    // A cancelled or replaced transition must not switch the state or start a
                    // pulse.
                    if (RecButton.this.statusAnimator != animator) {
                        return;
                    }
                    RecButton.this.status = newStatus;
                    // Brings alpha back to 1 and the radii to 45/55dp before pulsing.
                    RecButton.this.resetSize();
                    // Swings the inner radius between 0.9 and 1.05 of 45dp, about 40.5 to 47.25dp,
                    // one way every 500ms.
                    RecButton.this.pulseAnimator = ValueAnimator.ofFloat(new float[]{0.9F, 1.05F});
                    RecButton.this.pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
                    RecButton.this.pulseAnimator.setRepeatMode(ValueAnimator.REVERSE);
                    RecButton.this.pulseAnimator.setDuration(500L);
                    RecButton.this.pulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                            // Updates take effect only while the state is 1.
                            if (RecButton.this.status == 1) {
                                RecButton.this.currentInnerRadius = (RecButton.this.baseInnerRadius * ((Float) valueAnimator.getAnimatedValue()).floatValue());
                                RecButton.this.invalidate();
                            }
                        }
                    });
                    RecButton.this.pulseAnimator.start();
                }

                public final void onAnimationRepeat(Animator animator) {
                }

                public final void onAnimationStart(Animator animator) {
                    RecButton.this.setClickable(false);
                }
            });
            this.statusAnimator.start();
            return;
        }
        if (newStatus == 0) {
            // Scales both radii and the alpha from full down to zero; the end handler then
            // switches to state 0 and restores sizes and alpha.
            this.statusAnimator = ValueAnimator.ofFloat(new float[]{1.0F, 0.0F});
            this.statusAnimator.setRepeatCount(0);
            this.statusAnimator.setDuration(150L);
            this.statusAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public final void onAnimationUpdate(ValueAnimator animator) {
                    final float f = ((Float) animator.getAnimatedValue()).floatValue();
                    RecButton.this.currentInnerRadius = (f * RecButton.this.baseInnerRadius);
                    RecButton.this.currentOuterRadius = (f * RecButton.this.baseOuterRadius);
                    RecButton.this.setAlpha(f);
                    RecButton.this.invalidate();
                }
            });
            this.statusAnimator.addListener(new Animator.AnimatorListener() {
                public final void onAnimationCancel(Animator animator) {
                    RecButton.this.setClickable(true);
                }

                public final void onAnimationEnd(Animator animator) {
                    RecButton.this.setClickable(true);
                    RecButton.this.status = newStatus;
                    RecButton.this.resetSize();
                    RecButton.this.invalidate();
                }

                public final void onAnimationRepeat(Animator animator) {
                }

                public final void onAnimationStart(Animator animator) {
                    RecButton.this.setClickable(false);
                }
            });
            this.statusAnimator.start();
            return;
        }
        // Switches without animation, loading and placing the bitmap first so onDraw can draw it.
        // Values other than 0, 1 and 2 only stop the running animations.
        if (newStatus == 2) {
            prepareBitmap();
            this.status = newStatus;
            resetSize();
            invalidate();
        }
    }
}
