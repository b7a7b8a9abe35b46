/*
 * Shows one rounded dot per item of a RecyclerViewBanner in a horizontal row, with the selected
 * dot stretched to scale times its normal width. setBannerView keeps the banner and observes its
 * RecyclerView adapter, so that a data change rebuilds the dots through refresh, which creates
 * them and marks the banner's current position. The adapter observer is registered while the view
 * is attached and dropped on detach, when the dots are removed too. setPosition then moves the
 * highlight as the banner scrolls.
 */
package com.cmcm.widget.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * like dots indicator @RecyclerViewBanner
 */

public class DotsIndicator extends LinearLayout {

    private Context context;
    private List<ImageView> dots;

    /**
     * Sizes are in pixels; color, radius and spacing are read only in createDots, so setColor,
     * setRadius and setSpace affect only dots built by a later refresh.
     */
    private float dotSize;// px
    private float radius;
    private float spacing;// px
    /**
     * Index of the currently widened dot; updateSelection and setPosition narrow this dot before
     * widening another.
     */
    private int position;
    private int color;
    private RecyclerViewBanner banner;
    /**
     * Selected width factor: a 4dp dot at density 2 is 8 px, so the selected dot is 20 px wide.
     */
    private float scale = 2.5f;
    private RecyclerView.Adapter<?> observedAdapter;
    private RecyclerView.AdapterDataObserver adapterDataObserver;
    /**
     * Tracks whether adapterDataObserver is registered, so attach registers it only once and
     * unregister acts only on what was registered.
     */
    private boolean observerRegistered;

    public DotsIndicator(Context context) {
        super(context);
        this.context = context;
        dots = new ArrayList<>();
        setOrientation(HORIZONTAL);
        dotSize = DimenUtils.dpToPx(4.0f);
        spacing = DimenUtils.dpToPx(3.0f);
        radius = dotSize / 2;
        color = Color.WHITE;
        // The dot list is still empty here, so this changes no dot; dots get their color in
        // createDots.
        setUpCircleColors(color);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-registers the observer dropped on a previous detach, then rebuilds because detach
        // removed the dots.
        if(observedAdapter != null && adapterDataObserver != null && !observerRegistered) {
            observedAdapter.registerAdapterDataObserver(adapterDataObserver);
            observerRegistered = true;
        }
        refresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterAdapterObserver();
        if(dots != null) {
            dots.clear();
            removeAllViews();
        }
    }

    /**
     * Does nothing without a banner or without items. A single item clears the row, so no
     * indicator shows; otherwise every dot is recreated and the highlight placed on the banner's
     * current position.
     */
    public final void refresh() {
        if(banner == null) {
            return;
        }
        int count = banner.getItemCount();
        if(banner == null || count <= 0) {
            return;
        }
        if(count == 1) {
            if(dots != null && dots.size() > 0) {
                dots.clear();
                removeAllViews();
            }
        } else {
            createDots(count);
            updateSelection();
        }
    }

    private void createDots(final int count) {
        dots.clear();
        this.removeAllViews();
        for (int i = 0; i < count; i++) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.dot_layout, this, false);
            ImageView dotImage = (ImageView) view.findViewById(R.id.dot);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) dotImage.getLayoutParams();
            // Each dot is a dotSize square with spacing on both sides, so neighbouring dots are
            // two spacings apart; the background must be a GradientDrawable for the casts below.
            lp.width = lp.height = (int) dotSize;
            lp.setMargins((int) spacing, 0, (int) spacing, 0);
            ((GradientDrawable) dotImage.getBackground()).setCornerRadius(radius);
            ((GradientDrawable) dotImage.getBackground()).setColor(color);
            dots.add(dotImage);
            this.addView(view);
        }
    }

    private void updateSelection() {
        if(banner == null || banner.getItemCount() <= 0) {
            return;
        }
        // Narrows the previously selected dot first; the bounds check covers a position left over
        // from a longer row.
        if(position < dots.size()) {
            View v1 = dots.get(position);
            if (v1 != null) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v1.getLayoutParams();
                lp.width = (int) dotSize;
                v1.setLayoutParams(lp);
            }
        }

        position = banner.getCurrentPosition();
        // Clamps the banner position to the last dot: position 5 with 4 dots selects index 3.
        if(position >= dots.size()) {
            position = dots.size() - 1;
        }
        View v2 = dots.get(position);
        if (v2 != null) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v2.getLayoutParams();
            lp.width = (int) (dotSize * scale);
            v2.setLayoutParams(lp);
        }
    }

    private void setUpCircleColors(int colorSelect) {
        if (dots != null) {
            for (ImageView dot : dots) {
                ((GradientDrawable) dot.getBackground())
                        .setColor(colorSelect);
            }
        }
    }

    private void unregisterAdapterObserver() {
        if(observedAdapter != null && adapterDataObserver != null && observerRegistered) {
            observedAdapter.unregisterAdapterDataObserver(adapterDataObserver);
        }
        observerRegistered = false;
    }

    public void setBannerView(RecyclerViewBanner banner) {
        this.banner = banner;
        unregisterAdapterObserver();
        observedAdapter = null;
        if(this.banner != null) {
            adapterDataObserver = new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    refresh();
                }
            };
            // The banner's RecyclerView must already have an adapter, because the observer is
            // registered on it directly; onChanged then triggers refresh.
            observedAdapter = banner.getRecyclerView().getAdapter();
            observedAdapter.registerAdapterDataObserver(adapterDataObserver);
            observerRegistered = true;
        }
        refresh();
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setSpace(int space) {
        this.spacing = space;
    }

    public void setPosition(int position) {
        if(dots != null && dots.size() > 0) {
            // A position past the last dot while the banner reports more items than dots means the
            // row is out of date, so it is rebuilt and the stored position resynchronised.
            if(position >= dots.size() && banner.getItemCount() > dots.size()) {
                refresh();
                this.position = banner.getCurrentPosition();
            }
            if(position >= dots.size()) {
                return;
            }
            // The first branch handles forward moves and leaves the stored position equal to the
            // new one, so the second branch fires only for backward moves; from 2 to 0 it narrows
            // dot 2 and stores 0.
            if(position != this.position && this.position < position) {
                setDotWidth(dots.get(this.position), (int) dotSize);
                this.position = position;
            }
            if(Math.abs(this.position - position) > 0) {
                setDotWidth(dots.get(this.position), (int) dotSize);
                this.position = position;
            }
            // dotSize + (scale - 1) × dotSize equals dotSize × scale, the selected width
            // updateSelection also uses.
            setDotWidth(dots.get(this.position), (int) (dotSize + (scale-1) * dotSize));
        }
    }

    private static void setDotWidth(ImageView view, int width) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = width;
        view.setLayoutParams(lp);
    }
}
