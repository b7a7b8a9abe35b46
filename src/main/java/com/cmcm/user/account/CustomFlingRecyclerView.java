/*
 * A RecyclerView that stops a fling once the list reaches its top edge: onScrolled checks for the
 * settling state and, when no upward scroll is left, calls stopScroll before the normal callback
 * runs.
 */
package com.cmcm.user.account;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class CustomFlingRecyclerView extends RecyclerView{
    @Override
    public void onScrolled(int dx, int dy) {
        if(getScrollState() == RecyclerView.SCROLL_STATE_SETTLING){
            // canScrollVertically(-1) is false when the content is already at its top.
            if(!canScrollVertically(-1)){
                stopScroll();
            }
        }
        super.onScrolled(dx, dy);
    }

    protected CustomFlingRecyclerView() {
        super(null);
    }

    public CustomFlingRecyclerView(Context context) {
        super(context);
    }

    public CustomFlingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomFlingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
