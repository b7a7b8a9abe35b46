/*
 * Hosts the home screen's swipeable tab strip: a ViewPager whose pages HomeTabLayoutUtil builds
 * from the tabTypes list, linked to a SmartTabLayout. onCreateView inflates the root view once,
 * then posts initView followed by initData to mainHandler, so the pager and adapter exist before
 * the Featured tab is selected and a hot-follow query starts. The adapter records each live page
 * into the shared fragments list by position and hands typed page references back to this
 * fragment. Featured-tab inputs, activity results, analytics reports and the follow-tab red point
 * all go through those references. Async follow results are posted back to mainHandler and dropped
 * once the activity is no longer alive.
 */
package com.cmcm.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.http.check.HostCheckManager;
import com.cm.util.PostALGDataUtil;
import com.cmcm.homepage.fragment.VideoGirlFragment;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.livesdk.CalvaTraClient;
import com.cmcm.livesdk.R;
import com.cmcm.record.game.GameVideoListFragment;
import com.cmcm.record.game.smarttablayout.SmartTabLayout;
import com.cmcm.user.World.VideoWorldFra;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.follow.manager.FollowDataManager;
import com.cmcm.user.fra.BaseFra;
import com.cmcm.user.fra.HomeTabBaseFragment;
import com.cmcm.user.social.fragment.SocialFragment;
import com.cmcm.util.HomeTabLayoutUtil;
import com.cmcm.view.CustomViewPager;
import com.ralviria.recordlib.service.util.LogHelper;

import java.util.ArrayList;
import java.util.List;
import com.cmcm.util.LanguageUtil;
import com.cm.common.common.AsyncActionCallback;
import com.cmcm.user.message.QueryFollowHotMessage;
import com.cmcm.user.message.QueryFollowHasUnReadMessage;

public class HomePageFra extends BaseFra implements View.OnClickListener, VideoListFragment.IVideoListFraCallBack {
    View leftShadowView;
    View rightShadowView;
    public SmartTabLayout tabLayout;
    public List<HomeTabLayoutUtil.TabType> tabTypes;
    /**
     * Static, so every instance shares it; onPageSelected writes the selected position here
     * together with currentIndex.
     */
    public static int homePageId = 0;
    private ViewPager viewPager;
    private ViewPagerAdapter pagerAdapter;
    /**
     * 是否正在滑动
     */
    public static boolean settling = true;
    /**
     * Indexed by pager position. The adapter fills a slot when a page is instantiated and nulls it
     * on destroy, so entries can be null and the list can be shorter than the tab count; readers
     * must check both bounds and null.
     */
    public List<Fragment> fragments = new ArrayList();
    /**
     * viewPager 或 fragments 当前指向的索引
     */
    public int currentIndex = 0;
    /**
     * Set at the end of initView; until then isCurrentFragment uses the Featured tab's index
     * instead of asking the pager.
     */
    private boolean initialized;
    /**
     * Stops the report on the first selection of a VideoListFragment page, so only later returns
     * to it are posted.
     */
    private boolean firstVisit = true;
    private VideoListFragment listFragment;
    private VideoShortFra shortFragment;
    public VideoFollowFra followFragment;
    private VideoNewFra newFragment;
    public VideoNearbyFra nearbyFragment;
    private VideoWorldFra worldFragment;
    private GameVideoListFragment gameFragment;
    private VideoGirlFragment girlFragment;
    private boolean notUsArea = !CommonsSDK.isLowMemory();
    private View rankImage;
    private View searchImage;
    /**
     * 当前是否是重大动态用户
     */
    public boolean followHot = false;
    /**
     * Other classes in this package show and clear this popup; dismissFollowPopup dismisses it and
     * sets it to null, so null means there is nothing to dismiss.
     */
    public PopupWindow followPopup;

    public HomePageFra() {
        LogHelper.d(HomePageFra.class.getSimpleName(), "HomePageFra() hash = " + hashCode());
    }

    /**
     * Holds the owning fragment's fragments and tabTypes lists by reference, so pages it records
     * are seen directly by the host's lookups.
     */
    public static class ViewPagerAdapter extends FragmentStatePagerAdapter {
        List<Fragment> fragments;
        List<HomeTabLayoutUtil.TabType> tabTypes;
        HomePageFra homeFragment;

        public ViewPagerAdapter(FragmentManager fm, List<Fragment> fragments,
                                List<HomeTabLayoutUtil.TabType> tabTypes,
                                HomePageFra homeFragment) {
            super(fm);
            this.fragments = fragments;
            this.tabTypes = tabTypes;
            this.homeFragment = homeFragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The list is padded with nulls up to position so that set cannot throw; e.g. a first
            // instantiate at position 2 on an empty list adds three nulls, then stores the page at
            // index 2.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            while (fragments.size() <= position) fragments.add(null);
            fragments.set(position, fragment);

            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // The slot is nulled rather than removed, so later pages keep their indices; the guard
            // covers a destroy for a position that was never recorded.
            if (position < fragments.size()) {
                fragments.set(position, null);
            }
        }

        @Override
        public Fragment getItem(int position) {
            // Called by the base adapter when it has to create a page; the new page's reference is
            // stored on the host under its concrete type so other methods can reach it.
            Fragment fragment = HomeTabLayoutUtil.getFragment(position, tabTypes);
            if (fragment instanceof VideoFollowFra) {
                homeFragment.followFragment = (VideoFollowFra) fragment;
            } else if (fragment instanceof VideoListFragment) {
                homeFragment.listFragment = (VideoListFragment) fragment;
                // The host's three setters only push to a page that already exists, so a
                // Featured-list page created later gets the stored handler, index and download
                // wrapper replayed here.
                homeFragment.setListHandler(homeFragment.listHandler);
                homeFragment.setListIndex(homeFragment.listIndex);
                homeFragment.forwardDownload(homeFragment.listWrapper);
            } else if (fragment instanceof VideoNewFra) {
                homeFragment.newFragment = (VideoNewFra) fragment;
            } else if (fragment instanceof VideoNearbyFra) {
                homeFragment.nearbyFragment = (VideoNearbyFra) fragment;
            } else if (fragment instanceof VideoWorldFra) {
                homeFragment.worldFragment = (VideoWorldFra) fragment;
            } else if (fragment instanceof GameVideoListFragment) {
                homeFragment.gameFragment = (GameVideoListFragment) fragment;
            } else if (fragment instanceof VideoShortFra) {
                homeFragment.shortFragment = (VideoShortFra) fragment;
            } else if (fragment instanceof VideoGirlFragment) {
                homeFragment.girlFragment = (VideoGirlFragment) fragment;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            // A null tabTypes gives zero pages.
            return tabTypes != null ? tabTypes.size() : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTypes.get(position).title;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogHelper.d(HomePageFra.class.getSimpleName(), "onCreate() savedInstanceState: " + savedInstanceState + ", hash = " + hashCode());
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        new StringBuilder("HomePageFra :: onCreateView() container: ").append(container).append(" rootView = ").append(rootView);
        LogHelper.d(HomePageFra.class.getSimpleName(), "onCreateView() savedInstanceState: " + savedInstanceState + ", rootView = " + rootView + ", hash = " + hashCode());

        // rootView is reused when it is already set, so a recreated view keeps the same inflated
        // tree, while initView and initData still run again.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fra_home_page_constraint, container, false);
        }
        // The runnable runs after the view has been returned; initView must come before initData,
        // because initData selects a tab through the pager that initView creates.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                initView();
                initData();
            }
        });

        return rootView;
    }

    private void initView() {
        tabLayout = (SmartTabLayout) rootView.findViewById(R.id.home_tabs);
        tabLayout.setOnScrollChangeListener(new TabEdgeShadowScrollListener(this));
        viewPager = (ViewPager) rootView.findViewById(R.id.home_page_view_pager);
        // Removing first stops the listener from being registered twice when initView runs again
        // on a reused root view.
        viewPager.removeOnPageChangeListener(pageChangeListener);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // Clears page references left by an earlier adapter; the new adapter refills this same
        // list object.
        fragments.clear();
        // The tab list is only fetched when missing or empty, so a list set earlier survives
        // re-initialization.
        if (null == tabTypes || tabTypes.isEmpty()) {
            tabTypes = HomeTabLayoutUtil.getTabTitleList();
        }
        pagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), fragments, tabTypes, this);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
        // Because this is posted, it runs after initData in the same runnable has set currentIndex
        // to the Featured index, so the strip highlights that tab.
        mainHandler.post(new SelectCurrentTabRunnable(this));
        rankImage = rootView.findViewById(R.id.home_rank_img);
        rankImage.setOnClickListener(this);
        searchImage = rootView.findViewById(R.id.home_search_img);
        searchImage.setOnClickListener(this);
        leftShadowView = rootView.findViewById(R.id.left_shadow_view);
        rightShadowView = rootView.findViewById(R.id.right_shadow_view);
        HostCheckManager.INSTANCE.attachToast(ApplicationDelegate.getContext(), (FrameLayout) rootView.findViewById(R.id.layout_host_check));
        initialized = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The home-resume hook only runs when the hosting activity is the main one.
        if (ApplicationDelegate.getInstance().isMainActivity((Context) activity)) {
            CalvaTraClient.getInstance().liveInterface.onHomeResume(activity);
        }
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogHelper.d(HomePageFra.class.getSimpleName(), "onDestroyView() hash = " + hashCode());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissFollowPopup();

        LogHelper.d(HomePageFra.class.getSimpleName(), "onDestroy() hash = " + hashCode());
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Compares the exact class of the page at the current position, so a subclass of the given
     * class does not match; a missing pager, a dead activity or an unrecorded page gives false.
     */
    public final boolean isCurrentFragment(Class fragment) {
        if (!isActivityAlive()) {
            return false;
        }

        if (null == fragments || null == viewPager) {
            return false;
        } else {
            // Before initView finishes, the Featured tab's index is used instead of the pager's
            // position.
            int i = initialized ? viewPager.getCurrentItem() : getTabIndex(HomeTabLayoutUtil.TabType.TAB_FEATURE);
            if (i >= 0 && i < fragments.size()) {
                Fragment f = fragments.get(i);
                if (f != null) {
                    if (f.getClass() == fragment) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    // What the host hands on for the Featured tab, kept until that tab is made.
    Handler listHandler;
    int listIndex;
    VideoListDownloadWrapper listWrapper;

    /**
     * Each of the three setters stores its value for getItem to replay and also pushes it to the
     * Featured-list page if that page exists, so calling them before or after the page is created
     * has the same effect.
     */
    public final void setListHandler(Handler handler) {
        listHandler = handler;
        if (listFragment != null) {
            listFragment.callbackHandler = handler;
        }
    }
    public final void setListIndex(int index) {
        listIndex = index;
        if (listFragment != null) {
            listFragment.pageState = index;
        }
    }
    public final void forwardDownload(VideoListDownloadWrapper wrapper) {
        listWrapper = wrapper;
        if (listFragment != null) {
            listFragment.setVideoListWrapper2(wrapper);
        }
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.home_rank_img) {
            // The rank page address is the rank list base URL with the current account's area
            // appended.
            CalvaTraClient.getInstance().liveInterface.openWebPage(activity, ServerAddressUtils.getRankListUrl() + AccountManager.getInstance().getCurrentAccount().area);
            //  当点击讨论榜图片的时候，上报相关的点击次数数据
            PostALGDataUtil.postFunctionActive(105);
        } else if (v.getId() == R.id.home_search_img) {
            CalvaTraClient.getInstance().liveInterface.openSearch((Context) activity);
            //  当点击搜索图片的时候，上报相关的点击次数数据
            PostALGDataUtil.postFunctionActive(104);
        }
    }
    /**
     * Visibility reaches the current child only when it is a HomeTabBaseFragment; on hiding, the
     * follow popup is dismissed only when isSocialUser is false, the same split that
     * updateFollowRedPoint uses.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogHelper.d(HomePageFra.class.getSimpleName(), "onHiddenChanged hidden = " + hidden);
        // The child tab's selected flag is set to the opposite of the hidden value.
        if (currentIndex >= 0 && currentIndex < fragments.size()) {
            Fragment fragment = fragments.get(currentIndex);
            if (fragment instanceof HomeTabBaseFragment) {
                ((HomeTabBaseFragment) fragment).setSelected(!hidden);
            }
        }

        if (hidden && !HomeTabLayoutUtil.isSocialUser()) {
            dismissFollowPopup();
        }
    }

    /**
     * Does nothing when the activity is gone, the view is not built, the item is already current,
     * or the item is outside 0..count-1; e.g. with 5 tabs, item 5 or -1 returns without moving the
     * pager.
     */
    public final void selectTab(int item) {
        LogHelper.d(HomePageFra.class.getSimpleName(), "setCurrentItem, item = " + item);
        if (!isActivityAlive()) {
            return;
        }

        if (viewPager == null || null == pagerAdapter || null == getView()) {
            return;
        } else {
            int currentItem = viewPager.getCurrentItem();
            if (item == currentItem) {
                return;
            } else if (item < 0 || item > pagerAdapter.getCount() - 1) {
                return;
            } else {
                viewPager.setCurrentItem(item);
            }
        }
    }

    private void initData() {
        LogHelper.d(HomePageFra.class.getSimpleName(), "initData");
        // selectTab returns early for the pager's current item, so onPageSelected fires here only
        // when the Featured index differs from it.
        currentIndex = getTabIndex(HomeTabLayoutUtil.TabType.TAB_FEATURE);
        selectTab(currentIndex);

        // Forcing settling to true keeps the open-search check in onPageScrolled from firing until
        // a scroll-state change clears it.
        settling = true;

        // The hot-follow result may lead to an unread query, and either step can show the follow
        // red point.
        FollowDataManager.queryHotFollow(new HotFollowCallback(this));
    }

    /**
     * Social users are sent to a separate follow page through the host, and only from the main
     * activity; other users are switched to the in-pager follow tab if one exists.
     */
    void onClickFollowPop() {
        if (isActivityAlive()) {
            boolean usArea = HomeTabLayoutUtil.isSocialUser();
            LogHelper.d(HomePageFra.class.getSimpleName(), "onClickFollowPop, usArea = " + usArea);
            if (usArea) {
                if (ApplicationDelegate.getInstance().isMainActivity((Context) activity)) {
                    CalvaTraClient.getInstance().liveInterface.openFollowPage(activity);
                }
            } else {
                int tabIndex = findFollowTabIndex();
                if (tabIndex >= 0) {
                    selectTab(tabIndex);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (listFragment != null) {
            listFragment.onActivityResult(requestCode, resultCode, data);
        }

        if (shortFragment != null) {
            shortFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Reads currentIndex rather than the pager, so it reports on the last page onPageSelected
     * recorded; an index outside the list throws, and the catch turns the call into a no-op.
     */
    final public void reportVideoListShown() {
        try {
            if (null == fragments) {
                return;
            }
            int i = currentIndex;
            Fragment fragment = fragments.get(i);
            if (fragment instanceof VideoListFragment && fragment.isVisible()) {
                PostALGDataUtil.postFunctionActive(100);
            }
        } catch (Exception ignored) {
        }
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            boolean isBackground = ApplicationDelegate.getInstance().isBackground();
            // The condition is met only at rest on page 0 with zero offset, while not settling and
            // in the foreground; setting settling at once means one overscroll acts at most once
            // until the next scroll-state change.
            if (position == 0 && positionOffset == 0 && positionOffsetPixels == 0 && !settling && !isBackground) {
                settling = true;
                // 停在第一页继续拖动时打开搜索
                if (viewPager instanceof CustomViewPager && ((CustomViewPager)viewPager).scrollingHorizontally) {
                    CalvaTraClient.getInstance().liveInterface.openSearch((Context) activity);
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            LogHelper.d(HomePageFra.class.getSimpleName(), "onPageSelected position = " + position + ", currIndex = " + currentIndex + ", sHomePageID = " + homePageId);
            // Both fields take the new position before the bounds check, so they update even when
            // the page is not yet recorded in fragments.
            currentIndex = position;
            homePageId = position;
            if (currentIndex < 0 || currentIndex >= fragments.size()) {
                return;
            }
            Fragment frag = fragments.get(currentIndex);
            // The first matching instanceof branch decides which code is posted.
            if (frag instanceof VideoListFragment) {
                if (!firstVisit) {
                    PostALGDataUtil.postFunctionActive(101); //首页
                } else {
                    firstVisit = false;
                }
            } else if (frag instanceof VideoShortFra) {
                PostALGDataUtil.postFunctionActive(106);
            } else if (frag instanceof VideoNewFra) {
                PostALGDataUtil.postFunctionActive(102);

            } else if (frag instanceof VideoNearbyFra) {
                PostALGDataUtil.postFunctionActive(103);

            } else if (frag instanceof GameVideoListFragment) {
                PostALGDataUtil.postFunctionActive(107);   //游戏TAB页

            } else if (frag instanceof VideoWorldFra) {
                PostALGDataUtil.postFunctionActive(7); //世界tab

            } else if (frag instanceof VideoFollowFra) {
                //  当切换到关注页面的时候，去掉关注 tab 的红点
                updateFollowRedPoint(false);
                PostALGDataUtil.postFunctionActive(112); //关注

            } else if (frag instanceof VideoGirlFragment) {
                PostALGDataUtil.postFunctionActive(21); //GIRL

            } else if (frag instanceof SocialFragment) {
                PostALGDataUtil.postFunctionActive(1); //social

            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Only the settling state leaves this true; idle and dragging both clear it, which
            // re-arms the page-0 check in onPageScrolled.
            settling = (state == ViewPager.SCROLL_STATE_SETTLING);
        }
    };

    /**
     * @return 指定 type 所在的 position
     */
    public final int getTabIndex(HomeTabLayoutUtil.TabType type) {
        return HomeTabLayoutUtil.getTabIndex(tabTypes, type);
    }

    /**
     * @return 当前 currentIndex 所指向的 tab。(越界时返回 TAB_FEATURE)
     */
    public final HomeTabLayoutUtil.TabType getCurrentTabType() {
        // Copied to a local so the bounds checks and the lookup read the same value.
        int currentIndex = this.currentIndex;
        if (tabTypes == null || currentIndex < 0 || currentIndex >= tabTypes.size()) {
            return HomeTabLayoutUtil.TabType.TAB_FEATURE;
        }

        // The entry is mapped back to the enum constant by its code string; a code that no
        // constant has also falls back to TAB_FEATURE.
        String tabCode = tabTypes.get(currentIndex).code;
        for (HomeTabLayoutUtil.TabType type : HomeTabLayoutUtil.TabType.values()) {
            if (TextUtils.equals(tabCode, type.code)) {
                return type;
            }
        }
        return HomeTabLayoutUtil.TabType.TAB_FEATURE;
    }

    /**
     * A request to show is dropped while the user is already on a follow page: for social users
     * the host's current fragment is checked (main activity only), for others this pager's current
     * page. Social users never reach the tab-strip step below, so only other users get a dot;
     * hiding goes straight to that step.
     */
    public final void updateFollowRedPoint(boolean show) {
        boolean usArea = HomeTabLayoutUtil.isSocialUser();
        if (show) {
            if (usArea) {
                if (ApplicationDelegate.getInstance().isMainActivity((Context) activity)) {
                    Fragment fragment = CalvaTraClient.getInstance().liveInterface.getCurrentFragment(activity);
                    if (fragment instanceof VideoFollowFra) {
                        return;
                    }
                }
            } else {
                if (isCurrentFragment(VideoFollowFra.class)) {
                    return;
                }
            }
        }

        if (usArea) {
            return;
        }

        // The dot is a child view of the follow tab's strip view; with no follow tab, no strip or
        // no such child, nothing changes.
        int tabIndex = findFollowTabIndex();
        View redPoint = null;
        if (tabIndex >= 0 && tabLayout != null) {
            View tabView = tabLayout.getTabAt(tabIndex);
            if (tabView != null) {
                redPoint = tabView.findViewById(R.id.home_tab_red_point);
            }
        }
        if (redPoint != null) {
            redPoint.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Returns null when the activity is gone, setup has not run, the list is empty, or the slot at
     * the pager's position is empty or beyond the list.
     */
    public final Fragment getCurrentFragment() {
        if (!isActivityAlive()) {
            return null;
        }

        Fragment currentFragment = null;
        if (viewPager != null && null != pagerAdapter && null != fragments) {
            int size = fragments.size();
            if (size != 0) {
                int pageIndex = viewPager.getCurrentItem();
                if (pageIndex <= size - 1) {
                    currentFragment = fragments.get(pageIndex);
                }
            }
        }
        return currentFragment;
    }

    /**
     * Scans for the first tab whose code is "1" and returns -1 when tabTypes is null, empty or has
     * no such tab; equals is called on each code, so every entry needs a non-null code.
     */
    public final int findFollowTabIndex() {
        if (null != tabTypes) {
            if (!tabTypes.isEmpty()) {
                int i = 0;
                while (i < tabTypes.size()) {
                    if (tabTypes.get(i).code.equals("1")) {
                        return i;
                    } else {
                        ++i;
                        continue;
                    }
                }
            }
            return -1;
        }
        return -1;
    }

    /**
     * Nulling after dismissing makes repeat calls do nothing, and the bubble runnable checks this
     * field before it shows anything.
     */
    final void dismissFollowPopup() {
        if (null != followPopup) {
            followPopup.dismiss();
            followPopup = null;
        }
    }

    /**
     * Shows the shadow on each side that has tabs scrolled out of view. Left-to-right, a positive
     * scrollX shows the left shadow, and the right one stays while scrollX plus the strip width is
     * less than the last tab's right edge; e.g. width 1000, scrollX 200 and right edge 1400 give
     * 1200 < 1400, so both show. In RTL the two views swap roles.
     */
    static final class TabEdgeShadowScrollListener implements SmartTabLayout.OnScrollChangeListener {
        final HomePageFra homePage;
        TabEdgeShadowScrollListener(HomePageFra homePage){
            this.homePage = homePage;
        }

        @Override
        public final void onScrollChanged(int scrollX) {
            if (LanguageUtil.isRtlLayout()) {
                if (scrollX > 0) {
                    if (homePage.rightShadowView != null) homePage.rightShadowView.setVisibility(View.VISIBLE);
                    int tabLayoutWidth = homePage.tabLayout.getWidth();
                    int childCount = homePage.tabLayout.getChildCount();
                    if (childCount > 0) {
                        View view = homePage.tabLayout.getChildAt(childCount - 1);
                        if (view != null) {
                            int visibleSize = scrollX + tabLayoutWidth;
                            int viewWidth = view.getRight();
                            if (visibleSize < viewWidth) {
                                if (homePage.leftShadowView != null) homePage.leftShadowView.setVisibility(View.VISIBLE);
                            } else {
                                if (homePage.leftShadowView != null) homePage.leftShadowView.setVisibility(View.GONE);
                            }
                        }
                    }
                } else {
                    if (homePage.rightShadowView != null) homePage.rightShadowView.setVisibility(View.GONE);
                }
            } else {
                if (scrollX > 0) {
                    if (homePage.leftShadowView != null) homePage.leftShadowView.setVisibility(View.VISIBLE);
                    int tabLayoutWidth = homePage.tabLayout.getWidth();
                    int childCount = homePage.tabLayout.getChildCount();
                    if (childCount > 0) {
                        View view = homePage.tabLayout.getChildAt(childCount - 1);
                        if (view != null) {
                            int visibleSize = scrollX + tabLayoutWidth;
                            int viewWidth = view.getRight();
                            if (visibleSize < viewWidth) {
                                if (homePage.rightShadowView != null) homePage.rightShadowView.setVisibility(View.VISIBLE);
                            } else {
                                if (homePage.rightShadowView != null) homePage.rightShadowView.setVisibility(View.GONE);
                            }
                        }
                    }
                } else {
                    if (homePage.leftShadowView != null) homePage.leftShadowView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Reads currentIndex when it runs, not when it is posted.
     */
    static final class SelectCurrentTabRunnable implements Runnable {
        final HomePageFra homePage;
        SelectCurrentTabRunnable(HomePageFra homePage){
            this.homePage = homePage;
        }

        @Override
        public final void run() {
            homePage.tabLayout.setSelectedPosition(homePage.currentIndex);
        }
    }

    /**
     * First step of the follow-dot chain. Handling is posted to mainHandler and skipped once the
     * activity is gone; only type 1 with a QueryFollowHotMessage.Result counts. followHot is set
     * from loyalUser == 1; status 1 shows the dot directly, and any other status starts the
     * unread-count query.
     */
    static final class HotFollowCallback implements AsyncActionCallback {
        final HomePageFra homePage;
        HotFollowCallback(HomePageFra homePage){
            this.homePage = homePage;
        }

        @Override
        public final void onResult(final int type, final Object result) {
            homePage.mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    if (!homePage.isActivityAlive()) {
                        return;
                    }
                    if (1 == type && result != null && result instanceof QueryFollowHotMessage.Result) {
                        QueryFollowHotMessage.Result r = (QueryFollowHotMessage.Result) result;
                        homePage.followHot = r.loyalUser == 1;
                        if (1 == r.status) {
                            homePage.updateFollowRedPoint(true);
                        } else {
                            FollowDataManager.queryUnreadFollow(new FollowUnreadCallback(homePage));
                        }
                    }
                }
            });
        }
    }

    /**
     * Second step of the chain: a positive unreadNum shows the red point, while zero or a
     * non-matching result leaves it unchanged.
     */
    static final class FollowUnreadCallback implements AsyncActionCallback {
        final HomePageFra homePage;
        FollowUnreadCallback(HomePageFra homePage) {
            this.homePage = homePage;
        }

        @Override
        public final void onResult(final int type, final Object result) {
            homePage.mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    if (!homePage.isActivityAlive()) {
                        return;
                    }
                    if (1 == type && result != null && result instanceof QueryFollowHasUnReadMessage.Result) {
                        QueryFollowHasUnReadMessage.Result r = (QueryFollowHasUnReadMessage.Result) result;
                        if (r.unreadNum > 0) {
                            homePage.updateFollowRedPoint(true);
                        }
                    }
                }
            });
        }
    }
}
