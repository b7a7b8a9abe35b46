/*
 * A LinearLayoutManager that passes its constructor arguments straight to the superclass and
 * changes one behaviour: it reports support for predictive item animations.
 */
package com.cmcm.user;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;

public class AnimationLinearLayoutManager extends LinearLayoutManager {
    public AnimationLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public AnimationLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public AnimationLinearLayoutManager(Context context) {
        super(context);
    }

    /**
     * Returning true lets RecyclerView run its predictive pass, animating items as they move into
     * and out of view during adapter changes.
     */
    public boolean supportsPredictiveItemAnimations() {
        return true;
    }
}
