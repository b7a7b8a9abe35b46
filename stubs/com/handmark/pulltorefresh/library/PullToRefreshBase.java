// Stand-in for the pull-to-refresh widget library (com.handmark.pulltorefresh.library): a layout around a scrolling view that turns a pull past its start or end into a refresh.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED,
        PULL_FROM_START,
        PULL_FROM_END,
        BOTH,
        MANUAL_REFRESH_ONLY;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Told of a pull from the start (a, also named onPullDownToRefresh) and from the end (b, onPullUpToRefresh); implement either name. */
    public interface OnRefreshListener2<V extends View> {
        default void a(PullToRefreshBase<V> refreshView) {
            onPullDownToRefresh(refreshView);
        }

        default void b(PullToRefreshBase<V> refreshView) {
            onPullUpToRefresh(refreshView);
        }

        default void onPullDownToRefresh(PullToRefreshBase<V> refreshView) {
            a(refreshView);
        }

        default void onPullUpToRefresh(PullToRefreshBase<V> refreshView) {
            b(refreshView);
        }
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private static final float FRICTION = 2.0f;

    private final T refreshableView;
    private final LoadingLayout headerLayout;
    private final LoadingLayout footerLayout;
    private final int touchSlop;
    private Mode mode = Mode.PULL_FROM_START;
    private Mode currentPull;
    private boolean refreshing;
    private boolean dragging;
    private float initialY;
    private float lastY;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;

    public PullToRefreshBase(Context context) {
        this(context, (AttributeSet) null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerLayout = new LoadingLayout(context);
        footerLayout = new LoadingLayout(context);
        refreshableView = createRefreshableView(context, attrs);
        addView(headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        addView(footerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    public PullToRefreshBase(Context context, Mode mode) {
        this(context);
        this.mode = mode;
    }

    /** Makes the view that scrolls inside this layout. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the view shows its first item at its top, so a pull down starts a refresh. */
    protected abstract boolean isReadyForPullStart();

    /** Whether the view shows its last item at its bottom, so a pull up starts a refresh. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final Mode getMode() {
        return mode;
    }

    public final void setMode(Mode mode) {
        this.mode = mode == null ? Mode.DISABLED : mode;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    /** isRefreshing, under the name most callers use. */
    public final boolean h() {
        return isRefreshing();
    }

    public final ILoadingLayout getLoadingLayoutProxy$2c7a0bc4() {
        return new ILoadingLayout() {
            @Override
            public void setLastUpdatedLabel(CharSequence label) {
                headerLayout.setLastUpdatedLabel(label);
                footerLayout.setLastUpdatedLabel(label);
            }

            @Override
            public void setLoadingDrawable(android.graphics.drawable.Drawable drawable) {
                headerLayout.setLoadingDrawable(drawable);
                footerLayout.setLoadingDrawable(drawable);
            }

            @Override
            public void setPullLabel(CharSequence label) {
                headerLayout.setPullLabel(label);
                footerLayout.setPullLabel(label);
            }

            @Override
            public void setRefreshingLabel(CharSequence label) {
                headerLayout.setRefreshingLabel(label);
                footerLayout.setRefreshingLabel(label);
            }

            @Override
            public void setReleaseLabel(CharSequence label) {
                headerLayout.setReleaseLabel(label);
                footerLayout.setReleaseLabel(label);
            }
        };
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
        onRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    /** Shows the refresh indicator at the start and tells the listener, as a pull from the start would. */
    public final void setRefreshing() {
        if (!refreshing && mode != Mode.DISABLED) {
            startRefresh(mode.permitsPullFromEnd() && !mode.permitsPullFromStart() ? Mode.PULL_FROM_END : Mode.PULL_FROM_START);
        }
    }

    /** setRefreshing(); the indicator is shown in place, with or without scrolling to it. */
    public final void setRefreshing(boolean doScroll) {
        setRefreshing();
    }

    /** Ends the refresh that is under way: the indicator goes away. */
    public final void onRefreshComplete() {
        refreshing = false;
        currentPull = null;
        setIndicatorHeight(headerLayout, 0);
        setIndicatorHeight(footerLayout, 0);
        headerLayout.reset();
        footerLayout.reset();
    }

    /** onRefreshComplete, under the name most callers use. */
    public final void i() {
        onRefreshComplete();
    }

    private void startRefresh(Mode pull) {
        refreshing = true;
        currentPull = pull;
        LoadingLayout indicator = pull == Mode.PULL_FROM_START ? headerLayout : footerLayout;
        indicator.showRefreshing();
        setIndicatorHeight(indicator, indicator.getMeasuredHeight() > 0 ? indicator.getMeasuredHeight() : touchSlop * 4);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null) {
            if (pull == Mode.PULL_FROM_START) {
                onRefreshListener2.a(this);
            } else {
                onRefreshListener2.b(this);
            }
        }
    }

    private static void setIndicatorHeight(View indicator, int height) {
        LayoutParams params = (LayoutParams) indicator.getLayoutParams();
        if (params.height != height) {
            params.height = height;
            indicator.setLayoutParams(params);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || mode == Mode.MANUAL_REFRESH_ONLY || refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = lastY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - initialY;
                if (Math.abs(dy) > touchSlop) {
                    if (dy > 0 && mode.permitsPullFromStart() && isReadyForPullStart()) {
                        currentPull = Mode.PULL_FROM_START;
                        dragging = true;
                    } else if (dy < 0 && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
                        currentPull = Mode.PULL_FROM_END;
                        dragging = true;
                    }
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging || currentPull == null) {
            return super.onTouchEvent(event);
        }
        LoadingLayout indicator = currentPull == Mode.PULL_FROM_START ? headerLayout : footerLayout;
        int threshold = touchSlop * 4;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                lastY = event.getY();
                int pulled = (int) (Math.abs(lastY - initialY) / FRICTION);
                setIndicatorHeight(indicator, pulled);
                if (pulled >= threshold) {
                    indicator.showRelease();
                } else {
                    indicator.showPull();
                }
                return true;
            case MotionEvent.ACTION_UP:
                dragging = false;
                if ((int) (Math.abs(lastY - initialY) / FRICTION) >= threshold) {
                    startRefresh(currentPull);
                } else {
                    onRefreshComplete();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                onRefreshComplete();
                return true;
            default:
                return true;
        }
    }
}
