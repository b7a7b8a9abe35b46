/*
 * Pull-to-refresh wrapper whose factory override supplies a LetterChatRecyclerView, built from the
 * same context and attributes, as the wrapped view.
 */
package com.cmcm.letter.view.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;

public class PullToRefreshLetterChatRecyclerView extends PullToRefreshRecyclerView {
    public PullToRefreshLetterChatRecyclerView(Context context) {
        super(context);
    }

    public PullToRefreshLetterChatRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final View a(Context context, AttributeSet attrs) {
        // Attributes from layout XML are passed straight through to the created view.
        return new LetterChatRecyclerView(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only delegates, so measuring is unchanged from the base class.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
