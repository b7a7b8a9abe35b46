/*
 * Base for home tab fragments that decides, each time a tab becomes visible, whether to load data
 * from scratch or just refresh what the adapter already holds. setUserVisibleHint (only after
 * onCreate) and onViewStateRestored (only while the tab is showing) both lead to updateContent,
 * which calls the subclass's loadData when nothing is loaded or the adapter is empty, and
 * otherwise notifies the adapter. Subclasses supply the RecyclerView adapter through flushReport
 * and may switch to a PagerAdapter by overriding usesPagerAdapter and getPagerAdapter.
 * dataRequestCallback stops the refresh spinner, stamps lastRefreshTime and forwards Message
 * responses to handleMessage2.
 */
package com.cmcm.user.fra;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.homepage.IDataRequestCallback;
import com.cmcm.homepage.view.card.PageShowListener;
import com.cmcm.livesdk.CalvaTraClient;
import com.cmcm.user.HomePageFra;
import com.ralviria.recordlib.service.util.LogHelper;

public abstract class HomeTabBaseFragment extends PostALGBaseFrag {
    private static final String TAG = "HomeTabBaseFragment";
    /**
     * setUserVisibleHint may arrive before onCreate; this flag keeps updateContent from running
     * until the fragment has been created.
     */
    protected boolean hasCreated = false;
    protected boolean hasSavedState;
    /**
     * Lets cards ask whether this tab is showing by delegating to isTabShowing, so subclass
     * overrides apply too.
     */
    protected PageShowListener pageShowListener = new PageShowListener() {
        @Override
        public final boolean isPageShowing() {
            return HomeTabBaseFragment.this.isTabShowing();
        }
    };
    /**
     * Assigned nowhere in this class, and not read here either.
     */
    protected int pageIndex;
    protected boolean dataLoaded = false;
    protected long lastRefreshTime;
    protected boolean selected = false;
    public boolean userVisible = false;

    /**
     * Returns false only when the fragment is added, the activity is valid, the top fragment is a
     * HomePageFra and that page is not showing this class; any other case, including a detached
     * fragment, counts as showing.
     */
    public boolean isTabShowing() {
        if (isAdded() && ApplicationDelegate.getInstance().isContextValid((Context) getActivity())) {
            Fragment fragment = CalvaTraClient.getInstance().liveInterface.getTopFragment((BaseActivity) getActivity());
            if (fragment instanceof HomePageFra) {
                return ((HomePageFra) fragment).isCurrentFragment(getClass());
            }
        }
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.hasCreated = true;
        LogHelper.d(TAG, "onCreate() className: " + getClass().getSimpleName() + ", savedInstanceState = " + savedInstanceState + ", hash = " + hashCode());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Cleared on start so hasSavedState is true only between onSaveInstanceState and the next
        // start.
        this.hasSavedState = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogHelper.d(TAG, "setUserVisibleHint() className = " + getClass().getSimpleName() + ", isVisibleToUser = [" + isVisibleToUser + "], hasOnCreated = " + this.hasCreated + ", hash = " + hashCode());
        this.userVisible = isVisibleToUser;
        if (this.hasCreated) {
            if (isVisibleToUser) {
                updateContent();
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        this.hasSavedState = true;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        boolean pageShowing = isTabShowing();
        LogHelper.d(TAG, "onViewStateRestored className = " + getClass().getSimpleName() + ", savedInstanceState = " + savedInstanceState + ", tabShowing = " + pageShowing + ", hash = " + hashCode());
        if (pageShowing) {
            updateContent();
        }
    }

    // Loads data when nothing has been shown yet, otherwise refreshes the current adapter.
    private void updateContent() {
        RecyclerView.Adapter adapter = flushReport();
        PagerAdapter pagerAdapter = getPagerAdapter();
        // Recycler case: with dataLoaded true and adapter null or non-empty, the adapter is just
        // notified; otherwise a null or empty adapter triggers loadData, and a not-yet-loaded
        // adapter that already has items is refreshed, notified and marked loaded. Example:
        // dataLoaded true but 0 items gives loadData.
        if (usesPagerAdapter() || (this.dataLoaded && (adapter == null || adapter.getItemCount() != 0))) {
            // Pager case follows the same rules on getCount, but when already loaded it notifies
            // the RecyclerView adapter first and falls back to the pager adapter only when
            // flushReport returned null.
            if (!usesPagerAdapter() || (this.dataLoaded && (pagerAdapter == null || pagerAdapter.getCount() != 0))) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                } else if (pagerAdapter != null) {
                    pagerAdapter.notifyDataSetChanged();
                }
            } else if (pagerAdapter == null || pagerAdapter.getCount() <= 0) {
                loadData();
            } else {
                pagerAdapter.notifyDataSetChanged();
                this.dataLoaded = true;
            }
        } else if (adapter == null || adapter.getItemCount() <= 0) {
            loadData();
        } else {
            refreshAdapterData();
            adapter.notifyDataSetChanged();
            this.dataLoaded = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // When there is no activity or it is finishing or destroyed, no restore will follow, so
        // the saved-state flag is dropped before logging.
        if (this.activity == null || this.activity.isFinishing() || this.activity.isDestroyed()) {
            this.hasSavedState = false;
        }
        LogHelper.d(TAG, "onDestroy() className: " + getClass().getSimpleName() + "  hasSaveInstanceState = " + this.hasSavedState + ", hash = " + hashCode());
    }

    protected abstract void loadData();

    protected abstract void refreshAdapterData();

    protected abstract RecyclerView.Adapter flushReport();

    protected PagerAdapter getPagerAdapter() {
        return null;
    }

    protected boolean usesPagerAdapter() {
        return false;
    }

    public void setSelected(boolean yesNo) {
        if (this.selected != yesNo) {
            this.selected = yesNo;
        }
    }

    /**
     * Each callback checks isAdded first, so a response arriving after the fragment is detached
     * touches neither views nor handleMessage2.
     */
    public IDataRequestCallback dataRequestCallback = new IDataRequestCallback() {
        @Override
        public final void onRequestFinished() {
            if (HomeTabBaseFragment.this.isAdded()) {
                SwipeRefreshLayout refreshLayout = HomeTabBaseFragment.this.getSwipeRefreshLayout();
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                // Stamped only when the fragment is added; it is not set here on failure paths
                // that skip onRequestFinished.
                HomeTabBaseFragment.this.lastRefreshTime = System.currentTimeMillis();
            }
        }

        @Override
        public final void onRequestSucceeded(Object response) {
            // Responses that are not Message objects are dropped.
            if (HomeTabBaseFragment.this.isAdded() && (response instanceof Message)) {
                HomeTabBaseFragment.this.handleMessage2((Message) response);
            }
        }
    };

    /**
     * Default does nothing; subclasses override it to consume responses passed on by
     * dataRequestCallback.
     */
    protected void handleMessage2(Message msg) {
    }

    protected SwipeRefreshLayout getSwipeRefreshLayout() {
        return null;
    }

    public abstract void onTabVisibilityChanged(boolean z);
}
