/*
 * LinearLayout that tells one registered callback when it is detached from its window. The four
 * constructors only forward to LinearLayout.
 */
package com.cmcm.homepage.view.card;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CommentLinearLayout extends LinearLayout {


    public CommentLinearLayout(Context context) {
        super(context);
    }

    public CommentLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(21)
    public CommentLinearLayout(Context context, AttributeSet attrs,
                               int defStyleAttr,
                               int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    /**
     * Holds at most one callback; a new set call replaces the old one, and null turns the notice
     * off.
     */
    private CommentLinearLayoutCallBack callBack;

    public interface CommentLinearLayoutCallBack {
        void onDetached();
    }


    @Override
    protected void onDetachedFromWindow() {
        // The superclass detach handling runs first, and the callback is called after it.
        super.onDetachedFromWindow();
        if (callBack!=null){
            callBack.onDetached();
        }
    }

    public void setCommentLinearLayoutCallBack(CommentLinearLayoutCallBack callBack){
        this.callBack = callBack;
    }
}
