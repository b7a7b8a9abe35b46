/*
 * Gesture listener tied to one feed. It passes confirmed single taps and double taps to the
 * callback along with that feed and returns the callback's result. With no callback it falls back
 * to SimpleOnGestureListener's defaults, which return false.
 */
package com.cmcm.homepage.view.card;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.cmcm.dynamic.presenter.bo.FeedBO;

public class CustomSimpleOnGestureListener extends GestureDetector.SimpleOnGestureListener {

    private FeedBO feed;
    private EventCalllBack callBack;

    public CustomSimpleOnGestureListener(FeedBO feed, EventCalllBack callBack) {
        super();
        this.feed = feed;
        this.callBack = callBack;
    }


    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (callBack != null) {
            return callBack.onSingleTap(feed);
        } else {
            return super.onSingleTapConfirmed(e);
        }
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (callBack != null) {
            return callBack.onDoubleTap(feed);
        } else {
            return super.onDoubleTap(e);
        }
    }

    public interface EventCalllBack {
        boolean onSingleTap(FeedBO feed);

        boolean onDoubleTap(FeedBO feed);
    }
}
