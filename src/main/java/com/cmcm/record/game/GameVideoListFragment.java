/*
 * Home-tab fragment for game videos: an app bar with an optional banner sits above a tab strip and
 * a pager that holds one GameVideoSubFragment per game type, with an "all" tab first. loadData
 * fills gameTypes from GameTypeListManager's cached list, or, when that is empty, from an
 * asynchronous load with at most one in flight. It then calls updateContent to build a new
 * adapter, and it also requests the channel banner unless a request is outstanding. The app bar
 * offset listener, setSelected and setUserVisibleHint all reach the current page's sub-fragment
 * through the adapter's fragmentMap. The posted callbacks bail out once the activity is no longer
 * alive.
 */
package com.cmcm.record.game;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.util.PostALGDataUtil;
import com.cmcm.livesdk.R;
import com.cmcm.record.game.smarttablayout.SmartTabLayout;
import com.cmcm.user.fra.HomeTabBaseFragment;
import com.cmcm.user.message.QueryChannelBannerMessage;
import com.cmcm.widget.banner.RecyclerViewBanner;
import com.torrovex.tasksystem.banner.BannerData;

import java.util.ArrayList;
import java.util.List;

public class GameVideoListFragment extends HomeTabBaseFragment {

    ViewPager viewPager;
    private SmartTabLayout tabLayout;
    private AppBarLayout appBarLayout;
    FrameLayout bannerLayout;
    RecyclerViewBanner banner;

    /**
     * Backs the adapter's titles, count and items. The cache path clears and refills it, and once
     * loaded, position 0 holds the "all" entry.
     */
    List<GameType> gameTypes = new ArrayList<>();
    MyPagerAdapter pagerAdapter;

    /**
     * True while a type load is outstanding, so repeated loadData calls start at most one load. It
     * is cleared on the handler thread when the result is handled.
     */
    boolean typesLoading;

    /**
     * True from sending the banner request until its response arrives. It is reset on the callback
     * thread before posting, so requests made in between are skipped.
     */
    boolean bannerRequested;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated and wired only while rootView is null. Reuse of a kept rootView
        // therefore does not add a second offset listener.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_game_video_list, container, false);
            appBarLayout = (AppBarLayout) rootView.findViewById(R.id.app_bar_layout);
            appBarLayout.addOnOffsetChangedListener(offsetListener);
            bannerLayout = (FrameLayout) rootView.findViewById(R.id.banner_layout);
            viewPager = (ViewPager) rootView.findViewById(R.id.game_view_pager);

            tabLayout = (SmartTabLayout) rootView.findViewById(R.id.game_tabs);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    void updateContent() {
        // Each call builds a fresh adapter on the child fragment manager, so the sub-fragments
        // belong to this fragment. The tab strip is re-linked so it picks up the new adapter and
        // titles.
        pagerAdapter = new MyPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * FragmentStatePagerAdapter may destroy off-screen fragments and keep only their saved state.
     * fragmentMap holds the last fragment that getItem created for each position.
     */
    public class MyPagerAdapter extends FragmentStatePagerAdapter {
        SparseArray<GameVideoSubFragment> fragmentMap = new SparseArray<>();

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return gameTypes.get(position).name;
        }

        @Override
        public int getCount() {
            return gameTypes.size();
        }

        @Override
        public Fragment getItem(int position) {
            GameVideoSubFragment fragment = GameVideoSubFragment.newInstance(gameTypes.get(position).typeId, gameTypes.get(position).name);
            fragmentMap.put(position, fragment);
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object fragment = super.instantiateItem(container, position);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        /**
         * Returns null when nothing has been created yet or when no fragment was stored for that
         * position, so every caller checks for null.
         */
        public final GameVideoSubFragment getFragmentAt(int position) {
            final GameVideoSubFragment fragment;
            if (this.fragmentMap == null || this.fragmentMap.size() == 0) {
                return null;
            }

            fragment = this.fragmentMap.get(position);

            return fragment;
        }
    }

    private int verticalOffset;
    private int fixedOffset;
    AppBarLayout.OnOffsetChangedListener offsetListener = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            // Pull-to-refresh on the current page is enabled only while the app bar is fully
            // expanded (offset 0) and fixedOffset is 0. For example, an offset of -120 after
            // scrolling up disables it. A page that is refreshing is left alone, so its running
            // refresh is not cut off.
            GameVideoListFragment.this.verticalOffset = verticalOffset;
            boolean enable = verticalOffset == 0;
            enable = enable && fixedOffset == 0;
            if (pagerAdapter != null) {
                GameVideoSubFragment fragment = pagerAdapter.getFragmentAt(viewPager.getCurrentItem());
                if (fragment != null) {
                    if (fragment.refreshLayout != null && !fragment.refreshLayout.isRefreshing()) {
                        fragment.refreshLayout.setEnabled(enable);
                    }
                }
            }
        }
    };

    @Override
    public final void setSelected(boolean selected) {
        // Only the page currently shown receives the selection change. Other cached pages keep
        // their previous state.
        super.setSelected(selected);
        if (pagerAdapter != null && viewPager != null) {
            final GameVideoSubFragment fragment = pagerAdapter.getFragmentAt(viewPager.getCurrentItem());
            if (fragment != null) {
                fragment.setSelected(selected);
            }
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hints that arrive before the base class marks the fragment as created are only recorded
        // by the superclass and not forwarded.
        if (!hasCreated) {
            return;
        }
        if (banner != null) {
            // The banner auto-plays only while this tab is visible to the user.
            banner.setPlaying(isVisibleToUser);
        }
        if (pagerAdapter != null && viewPager != null) {
            final GameVideoSubFragment fragment = pagerAdapter.getFragmentAt(viewPager.getCurrentItem());
            if (fragment != null) {
                fragment.setUserVisibleHint(isVisibleToUser);
            }
        }
    }

    @Override
    public final void refreshAdapterData() {
    }

    @Override
    public final void refresh() {

    }

    @Override
    public final void reportData(PostALGDataUtil postALGDataUtil) {

    }

    @Override
    public final RecyclerView.Adapter flushReport() {
        return null;
    }

    @Override
    public final void onTabVisibilityChanged(boolean visible) {

    }

    /**
     * Null until the first updateContent call, and replaced on every later call.
     */
    @Override
    public final PagerAdapter getPagerAdapter() {
        return pagerAdapter;
    }

    @Override
    public final boolean usesPagerAdapter() {
        return true;
    }

    @Override
    public final void loadData() {
        final GameTypeListManager manager = GameTypeListManager.getInstance();
        ArrayList<GameType> gameTypes1 = manager.gameTypes;
        // Each call with a cached list rebuilds the tabs, including the "all" entry.
        if (gameTypes1 != null && gameTypes1.size() > 0) {
            gameTypes.clear();
            gameTypes.addAll(gameTypes1);
            gameTypes.add(0, new GameType(getResources().getString(R.string.live_game_game_type_all)));
            updateContent();

        } else {
            // With no cached list, a new load starts only when none is already outstanding.
            if (!typesLoading) {
                typesLoading = true;
                manager.loadGameTypes(new AsyncActionCallback() {
                    @Override
                    public void onResult(final int status, final Object whatever) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // typesLoading is cleared before the alive check, so a later
                                // loadData can start a new load even if this result is dropped.
                                typesLoading = false;
                                if (!isActivityAlive()) {
                                    return;
                                }

                                // If gameTypes was filled while this load ran, for example by a
                                // later loadData that hit the cache, the late result is ignored so
                                // no tabs are duplicated.
                                if (gameTypes != null && !gameTypes.isEmpty()) {
                                    return;
                                }

                                // Same acceptance rule as the cache path: status 1 and a non-empty
                                // Result. Any other outcome still produces the single "all" tab.
                                if (status == 1 && whatever != null && whatever instanceof GameTypeListMessage.Result) {
                                    GameTypeListMessage.Result result = (GameTypeListMessage.Result)whatever;
                                    if (result.types != null && result.types.size() > 0) {
                                        gameTypes.addAll(result.types);
                                    }
                                }
                                gameTypes.add(0, new GameType(ApplicationDelegate.getContext().getResources().getString(R.string.live_game_game_type_all)));
                                updateContent();
                            }
                        });
                    }
                });
            }
        }

        // banner
        if (!bannerRequested) {
            bannerRequested = true;
            QueryChannelBannerMessage message = new QueryChannelBannerMessage(3, new AsyncActionCallback() {
                @Override
                public void onResult(final int status, final Object whatever) {
                    // Cleared as soon as the response arrives, before the alive check, so the next
                    // loadData can request the banner again.
                    bannerRequested = false;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isActivityAlive()) {
                                return;
                            }

                            // A banner is built only for status 1 with non-empty BannerData. Each
                            // success replaces whatever bannerLayout held, and the new view
                            // becomes the one setUserVisibleHint plays or pauses.
                            if (status == 1 && whatever != null && whatever instanceof BannerData) {
                                BannerData bannerData = (BannerData) whatever;
                                if (bannerData.data != null && !bannerData.data.isEmpty()) {
                                    banner = new RecyclerViewBanner(activity);
                                    banner.setAutoPlaying(true);
                                    banner.setBannerData(bannerData);
                                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    banner.setLayoutParams(params);
                                    bannerLayout.removeAllViews();
                                    bannerLayout.addView(banner);
                                    RecyclerViewBanner.reportBannerEvent(3, 1, "");
                                }
                            }
                        }
                    });
                }
            });
            HttpManager.getInstance().send(message);
        }
    }

    public final String getStatName() {
        return "home_game";
    }
}
