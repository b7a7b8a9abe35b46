/*
 * A vertical container inflated from layout_feature_tag that exposes its scroll_container child.
 * It watches touches before dispatch, and a mostly horizontal drag turns off finishing on the
 * nearest SearchLinearLayout ancestor.
 */
package com.cmcm.user.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.live.royal.R;

public class FeatureTagLayout extends LinearLayout {

    public Context context;

    public LinearLayout scrollContainer;

    public FeatureTagLayout(Context context) {
        super(context);
        this.context = context;

        setOrientation(VERTICAL);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutInflater.from(context).inflate(R.layout.layout_feature_tag, this);

        scrollContainer = (LinearLayout) findViewById(R.id.scroll_container);
    }

    /**
     * Coordinates of the previous DOWN or MOVE, local to this view; UP and CANCEL leave them
     * unchanged.
     */
    private float lastTouchX, lastTouchY;

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        float curTouchX = e.getX(), curTouchY = e.getY();

        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = curTouchX;
                lastTouchY = curTouchY;
                break;

            case MotionEvent.ACTION_MOVE:
                // A move counts as horizontal when its X change exceeds its Y change, for example
                // dx 10 against dy 4. Equal changes do not count.
                if(Math.abs(lastTouchX-curTouchX)>Math.abs(lastTouchY-curTouchY)){
                    ViewParent viewParent=this;
                    // Walks up the parents until it reaches the first SearchLinearLayout or the
                    // root; finding none changes nothing.
                    while (viewParent!=null){
                        viewParent=viewParent.getParent();
                        if(viewParent instanceof SearchLinearLayout){
                            ((SearchLinearLayout)viewParent).setEnableFinish(false);
                            break;
                        }
                    }
                }
                lastTouchX = curTouchX;
                lastTouchY = curTouchY;
                break;
        }

        // Always forwards the event, so children still receive every touch whatever this method
        // did.
        return super.dispatchTouchEvent(e);
    }
}
