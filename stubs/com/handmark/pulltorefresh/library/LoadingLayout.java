// Stand-in for the pull-to-refresh widget library (com.handmark.pulltorefresh.library): the refresh indicator, a line of text that follows the pull state.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.TextView;

class LoadingLayout extends TextView implements ILoadingLayout {

    private CharSequence pullLabel = "";
    private CharSequence releaseLabel = "";
    private CharSequence refreshingLabel = "";
    private CharSequence lastUpdatedLabel = "";

    LoadingLayout(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    void showPull() {
        setText(pullLabel);
    }

    void showRelease() {
        setText(releaseLabel);
    }

    void showRefreshing() {
        setText(refreshingLabel);
    }

    void reset() {
        setText(lastUpdatedLabel);
    }

    @Override
    public void setLastUpdatedLabel(CharSequence label) {
        lastUpdatedLabel = label;
    }

    @Override
    public void setLoadingDrawable(Drawable drawable) {
        setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    @Override
    public void setPullLabel(CharSequence label) {
        pullLabel = label;
    }

    @Override
    public void setRefreshingLabel(CharSequence label) {
        refreshingLabel = label;
    }

    @Override
    public void setReleaseLabel(CharSequence label) {
        releaseLabel = label;
    }
}
