// Stand-in for the pull-to-refresh widget library (com.handmark.pulltorefresh.library): the pull-to-refresh layout around a ListView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

    private AbsListView.OnScrollListener onScrollListener;
    private OnLastItemVisibleListener onLastItemVisibleListener;
    private OnListViewScrollListener onListViewScrollListener;
    private boolean lastItemVisible;
    private int lastTop;
    private int lastFirst;

    public PullToRefreshListView(Context context) {
        super(context);
        getRefreshableView().setOnScrollListener(this);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getRefreshableView().setOnScrollListener(this);
    }

    public PullToRefreshListView(Context context, Mode mode) {
        super(context, mode);
        getRefreshableView().setOnScrollListener(this);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context, attrs);
        listView.setId(android.R.id.list);
        return listView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView list = getRefreshableView();
        if (list.getCount() == 0) {
            return true;
        }
        View first = list.getChildAt(0);
        return list.getFirstVisiblePosition() == 0 && first != null && first.getTop() >= list.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView list = getRefreshableView();
        int count = list.getCount();
        if (count == 0) {
            return true;
        }
        int lastIndex = list.getLastVisiblePosition();
        View last = list.getChildAt(lastIndex - list.getFirstVisiblePosition());
        return lastIndex >= count - 1 && last != null && last.getBottom() <= list.getHeight() - list.getPaddingBottom();
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    public final void setOnScrollListener(AbsListView.OnScrollListener listener) {
        onScrollListener = listener;
    }

    public final void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        onLastItemVisibleListener = listener;
    }

    public final void setOnListViewScrollListener(OnListViewScrollListener listener) {
        onListViewScrollListener = listener;
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        lastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1;
        if (onListViewScrollListener != null && view.getChildCount() > 0) {
            int top = view.getChildAt(0).getTop();
            if (firstVisibleItem == lastFirst) {
                onListViewScrollListener.a(top - lastTop);
            }
            lastFirst = firstVisibleItem;
            lastTop = top;
        }
        if (onScrollListener != null) {
            onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && lastItemVisible && onLastItemVisibleListener != null) {
            onLastItemVisibleListener.onLastItemVisible();
        }
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL && onListViewScrollListener != null) {
            onListViewScrollListener.a();
        }
        if (onScrollListener != null) {
            onScrollListener.onScrollStateChanged(view, scrollState);
        }
    }
}
