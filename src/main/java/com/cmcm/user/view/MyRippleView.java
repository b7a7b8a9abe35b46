/*
 * Produces a ripple effect: a RelativeLayout holding several centered circle views, each of which
 * grows and fades on a loop with a staggered start. init reads the styled attributes and builds
 * everything else. That includes one paint shared by all circles, the child views, and a single
 * AnimatorSet holding three animators per child. start, stop and reset toggle child visibility and
 * that set, guarded by the running flag. They rely on init having run, which only the constructors
 * taking attributes do.
 */
package com.cmcm.user.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import com.skyfishjy.library.R;

import java.util.ArrayList;

public class MyRippleView extends RelativeLayout {
    private int rippleType;//0填充  1空心
    private Paint paint;
    private int rippleAmount;
    private int duration;
    private int rippleDelay;
    private int rippleColor;
    private float rippleStrokeWidth;
    private float radius;
    private float scale;

    private AnimatorSet animatorSet;
    private ArrayList<Animator> animators;
    private ArrayList<RippleView> ripples;
    private LayoutParams rippleParams;

    private boolean running = false;

    public MyRippleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public MyRippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MyRippleView(Context context) {
        super(context);
        ripples = new ArrayList<>();
    }

    private void init(Context context, AttributeSet attrs) {
        // The view has to be built from XML attributes; passing null throws before any state is
        // set up.
        if (attrs == null) {
            throw new IllegalArgumentException("Attributes should be provided to this view,");
        }
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RippleBackground);
        rippleColor =
                typedArray.getColor(R.styleable.RippleBackground_rb_color, getResources().getColor(R.color.rippelColor));
        rippleStrokeWidth = typedArray.getDimension(R.styleable.RippleBackground_rb_strokeWidth,
                getResources().getDimension(R.dimen.rippleStrokeWidth));
        radius = typedArray.getDimension(R.styleable.RippleBackground_rb_radius,
                getResources().getDimension(R.dimen.rippleRadius));
        duration = typedArray.getInt(R.styleable.RippleBackground_rb_duration, 3000);
        rippleAmount = typedArray.getInt(R.styleable.RippleBackground_rb_rippleAmount, 6);
        scale = typedArray.getFloat(R.styleable.RippleBackground_rb_scale, 6.0f);
        rippleType = typedArray.getInt(R.styleable.RippleBackground_rb_type, 0);
        typedArray.recycle();

        // The cycle is split evenly across ripples, for example 3000 / 6 = 500 ms between starts.
        // A rippleAmount of 0 throws ArithmeticException here.
        rippleDelay = duration / rippleAmount;
        ripples = new ArrayList<>();

        paint = new Paint();
        paint.setAntiAlias(true);
        if (rippleType == 0) {
            // Any type other than 0 takes the stroke branch. In fill mode the stroke width is
            // zeroed so both the view size and the drawn circle use the plain radius.
            rippleStrokeWidth = 0;
            paint.setStyle(Paint.Style.FILL);
        } else {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(rippleStrokeWidth);
        }
        paint.setColor(rippleColor);

        // The size includes the stroke on both sides: radius 64 with stroke 2 gives a 132 px
        // square child.
        int rippleDiameter = (int) ((radius + rippleStrokeWidth) * 2);
        rippleParams = new LayoutParams(rippleDiameter, rippleDiameter);
        rippleParams.addRule(CENTER_IN_PARENT, TRUE);
        animatorSet = new AnimatorSet();
        animatorSet.setDuration(duration);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animators = new ArrayList<>();

        // Ripple i starts i * rippleDelay later, so with the defaults the sixth ripple begins 2500
        // ms after the first.
        for (int i = 0; i < rippleAmount; i++) {
            RippleView rippleView = new RippleView(getContext());
            addView(rippleView, rippleParams);
            ripples.add(rippleView);

            // The property names are resolved by reflection to the view's setScaleX, setScaleY and
            // setAlpha.
            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(rippleView, "ScaleX", 1.0f, scale);
            scaleXAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            scaleXAnimator.setRepeatMode(ObjectAnimator.RESTART);
            scaleXAnimator.setStartDelay(i * rippleDelay);
            animators.add(scaleXAnimator);

            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(rippleView, "ScaleY", 1.0f, scale);
            scaleYAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            scaleYAnimator.setRepeatMode(ObjectAnimator.RESTART);
            scaleYAnimator.setStartDelay(i * rippleDelay);
            animators.add(scaleYAnimator);

            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(rippleView, "Alpha", 1.0f, 0f);
            alphaAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            alphaAnimator.setRepeatMode(ObjectAnimator.RESTART);
            alphaAnimator.setStartDelay(i * rippleDelay);
            animators.add(alphaAnimator);
        }

        // The set's duration and interpolator are applied to every child animator when it plays.
        // Because each child animator repeats forever, the set only stops through end().
        animatorSet.playTogether(animators);
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animatorSet != null) {
            // Ending on detach stops the infinite animators. Clearing running lets start() work
            // again after the view is reattached.
            animatorSet.end();
        }
        running = false;
    }

    class RippleView extends View {

        public RippleView(Context context) {
            super(context);
            this.setVisibility(View.INVISIBLE);
        }

        @Override protected void onDraw(Canvas canvas) {
            // The radius comes from the child's own size. The circle is drawn smaller by the
            // stroke width so a stroked outline stays inside the view bounds.
            float radius = Math.min(getWidth(), getHeight()) / 2;
            canvas.drawCircle(radius, radius, radius - rippleStrokeWidth, paint);
        }
    }

    public final void start() {
        // Repeated calls while running do nothing. The children start out INVISIBLE, so they are
        // shown here just before animating.
        if (!running) {
            for (RippleView rippleView : ripples) {
                rippleView.setVisibility(View.VISIBLE);
            }
            animatorSet.start();
            running = true;
        }
    }

    public final void stop() {
        if (running) {
            animatorSet.end();
            running = false;
        }
    }

    /**
     * Unlike stop, reset also hides every ripple, and it does so even when the animation was not
     * running.
     */
    public final void reset() {
        if (running) {
            animatorSet.end();
            running = false;
        }
        for (RippleView rippleView : ripples) {
            rippleView.setVisibility(View.INVISIBLE);
        }
    }
}
