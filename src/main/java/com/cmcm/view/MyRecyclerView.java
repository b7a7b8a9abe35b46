/*
 * Forwards RecyclerView scroll-state changes to a single OnItemScrollChangeListener. On each
 * scroll it also reports the first attached child and that child's position. Without a listener
 * nothing is reported.
 */
package com.cmcm.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class MyRecyclerView extends RecyclerView {

    private OnItemScrollChangeListener scrollListener;
    /**
     * The child reported on the latest scroll; it is read again on each scroll and is null when no
     * child is attached.
     */
    private View firstChild;

    public interface OnItemScrollChangeListener {
        void onScrollStateChanged2(int state);

        void onItemScrolled(View view, int index);
    }

    public void setOnItemScrollChangeListener(OnItemScrollChangeListener listener) {
        scrollListener = listener;
    }

    public MyRecyclerView(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
    }

    @Override
    public void onLayout(boolean paramBoolean, int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
        super.onLayout(paramBoolean, paramInt1, paramInt2, paramInt3, paramInt4);
    }

    @Override
    public void onScrollStateChanged(int paramInt) {
        // The base method is not called, so only the listener hears about scroll-state changes.
        if(scrollListener != null) {
            scrollListener.onScrollStateChanged2(paramInt);
        }
    }

    @Override
    public void onScrolled(int paramInt1, int paramInt2) {
        // Index 0 is the first child in layout order, which may be partly scrolled off.
        firstChild = getChildAt(0);
        if(scrollListener != null && firstChild != null) {
            scrollListener.onItemScrolled(firstChild, getChildPosition(firstChild));
        }
    }
}
