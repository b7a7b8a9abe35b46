/*
 * LinearLayout subclass whose only added behavior is holding a scroll-search listener set through
 * its setter. Every constructor forwards straight to LinearLayout.
 */
package com.cmcm.letter.view.chat;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class LetterLinearLayout extends LinearLayout {
    private onScrollSearch scrollSearchListener;

    public interface onScrollSearch {
    }

    public LetterLinearLayout(Context context) {
        super(context);
    }

    public LetterLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LetterLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The four-argument constructor needs API 21, where LinearLayout gained the defStyleRes
     * overload.
     */
    @TargetApi(21)
    public LetterLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Replaces any listener stored earlier; null is accepted.
     */
    public void setmOnScrollSearch(onScrollSearch scrollSearch) {
        this.scrollSearchListener = scrollSearch;
    }
}
