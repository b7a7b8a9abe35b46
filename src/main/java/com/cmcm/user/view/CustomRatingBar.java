package com.cmcm.user.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of five stars: tapping a star rates with its number and lights it and those before it.
 */
public class CustomRatingBar extends LinearLayout {
    private static final int STAR_COUNT = 5;
    private final ImageView[] stars = new ImageView[STAR_COUNT];
    private float rating;
    private OnRatingChangeListener listener;

    public interface OnRatingChangeListener {
        void onRatingChange(float rating);
    }

    public CustomRatingBar(Context context) {
        this(context, null);
    }

    public CustomRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < STAR_COUNT; i++) {
            final int number = i + 1;
            ImageView star = new ImageView(context);
            star.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setStar(number);
                    if (listener != null) {
                        listener.onRatingChange(rating);
                    }
                }
            });
            stars[i] = star;
            addView(star, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        setStar(0);
    }

    public final void setStar(float rating) {
        this.rating = Math.max(0, Math.min(STAR_COUNT, rating));
        for (int i = 0; i < STAR_COUNT; i++) {
            stars[i].setImageResource(i < this.rating ? android.R.drawable.btn_star_big_on
                    : android.R.drawable.btn_star_big_off);
        }
    }

    public final void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }
}
