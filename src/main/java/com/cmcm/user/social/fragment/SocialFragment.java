/*
 * Hosts a paged set of social tabs. onCreate reads the display position and the tab type list, and
 * onCreateView builds a ViewPager with a SocialFragmentAdapter and binds a SmartTabLayout, which
 * sits at the top or the bottom depending on that position. The childFragments list is handed to
 * the adapter and later read by pager position. The page-change listener uses it to post a
 * function-activity event for the selected child, and setSelected and setUserVisibleHint use it to
 * pass selection and visibility down to the current child. The view is built once and reused while
 * rootView stays set, and most remaining home-tab hooks are empty.
 */
package com.cmcm.user.social.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.cm.util.PostALGDataUtil;
import com.cmcm.livesdk.R;
import com.cmcm.record.game.smarttablayout.SmartTabLayout;
import com.cmcm.user.AudioListFragment;
import com.cmcm.user.fra.HomeTabBaseFragment;
import com.cmcm.user.fra.HomeTabChildBaseFragment;
import com.cmcm.user.social.adapter.SocialFragmentAdapter;
import com.cmcm.user.social.util.SocialUtil;

import java.util.ArrayList;
import java.util.List;

public class SocialFragment extends HomeTabBaseFragment {
    private ViewPager viewPager;
    private SmartTabLayout tabLayout;
    private SocialFragmentAdapter pagerAdapter;

    private List<SocialUtil.SocialTabType> tabTypes = new ArrayList<>();
    private List<Fragment> childFragments = new ArrayList<>();

    /**
     * Stores the requested position under "show_position"; onCreate reads it back into pageIndex,
     * which later chooses between the top and bottom tab layouts.
     */
    public static SocialFragment newInstance(int position) {
        SocialFragment socialFragment = new SocialFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("show_position", position);

        socialFragment.setArguments(bundle);

        return socialFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Without arguments pageIndex is left as the base class set it.
            this.pageIndex = arguments.getInt("show_position");
        }
        // The tab list is taken here, before any view exists, because onCreateView uses its size
        // to decide whether the tabs are shown at all.
        this.tabTypes = SocialUtil.getTabTypeList();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // rootView survives view re-creation, so the inflation, pager, adapter and tab binding run
        // only the first time; later calls return the same view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fra_social, container, false);
            // Position 1 places the tabs in a strip at the top; any other position uses the bottom
            // tab stub together with the title text.
            if (pageIndex == 1) {
                ViewStub vtStub = (ViewStub) rootView.findViewById(R.id.social_tab_top_stub);
                // Once a ViewStub has been inflated it is replaced in the hierarchy, so
                // findViewById no longer returns it; the null check keeps a second pass from
                // inflating again.
                if (vtStub != null) {
                    vtStub.inflate();
                }
                View tabTopContainer = rootView.findViewById(R.id.social_tabs_top_layout);
                tabLayout = (SmartTabLayout) rootView.findViewById(R.id.social_tabs_top);
                // With one tab or none the whole top strip is hidden, since there is nothing to
                // switch between.
                if (tabTypes.size() > 1) {
                    tabTopContainer.setVisibility(View.VISIBLE);
                } else {
                    tabTopContainer.setVisibility(View.GONE);
                }
            } else {
                ViewStub vtStub = (ViewStub) rootView.findViewById(R.id.social_tab_bottom_stub);
                if (vtStub != null) {
                    vtStub.inflate();
                }
                TextView tvTitle = (TextView) rootView.findViewById(R.id.social_title_tv);
                tabLayout = (SmartTabLayout) rootView.findViewById(R.id.social_tab_bottom);
                // More than one tab shows the bar and hides the title; otherwise the title shows
                // and the bar is hidden. For example, 3 tab types show the bar, and 1 type shows
                // the title.
                if (tabTypes.size() > 1) {
                    tvTitle.setVisibility(View.GONE);
                    tabLayout.setVisibility(View.VISIBLE);
                } else {
                    tvTitle.setVisibility(View.VISIBLE);
                    tabLayout.setVisibility(View.GONE);
                }
            }

            viewPager = (ViewPager) rootView.findViewById(R.id.social_view_pager);
            viewPager.addOnPageChangeListener(pageChangeListener);

            // The list is emptied and then shared with the new adapter; the page-change listener,
            // setSelected and setUserVisibleHint all index into this same list by pager position.
            childFragments.clear();
            pagerAdapter = new SocialFragmentAdapter(getChildFragmentManager(), childFragments, tabTypes);
            viewPager.setAdapter(pagerAdapter);
            // The tab layout is bound only after the pager has its adapter, because the layout
            // reads its pages from the pager.
            tabLayout.setViewPager(viewPager);
        }

        return rootView;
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

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Posts a function-activity event whose fixed code is chosen by the class of the selected
     * child; a child of any other class posts nothing.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Returns early when the list does not yet hold a fragment for this page. For example,
            // position 2 with only 2 entries is skipped.
            if (childFragments.isEmpty() || position >= childFragments.size()) {
                return;
            }

            Fragment fragment = childFragments.get(position);
            if (fragment instanceof MultiBeamListFra) {
                PostALGDataUtil.postFunctionActive(3);
            } else if (fragment instanceof PKVideoListFra) {
                PostALGDataUtil.postFunctionActive(5);
            } else if (fragment instanceof SubSocialFragment) {
                PostALGDataUtil.postFunctionActive(18);
            } else if(fragment instanceof AudioListFragment) {
                //打点: 音频tab
                PostALGDataUtil.postFunctionActive(22);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }
    };

    /**
     * Returns null until onCreateView has created the adapter.
     */
    @Override
    public final PagerAdapter getPagerAdapter() {
        return pagerAdapter;
    }

    @Override
    public final void setSelected(boolean selected) {
        super.setSelected(selected);
        // Before the view exists viewPager is null, so only the base class records the selection.
        if (childFragments == null || viewPager == null) {
            return;
        }
        int currentItem = viewPager.getCurrentItem();
        // The state is forwarded only to the child on the current page, and only if the list
        // reaches that index and the child is a HomeTabChildBaseFragment.
        if (currentItem < childFragments.size()) {
            Fragment fragment = childFragments.get(currentItem);
            if (fragment instanceof HomeTabChildBaseFragment) {
                ((HomeTabChildBaseFragment) fragment).setSelected(selected);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hints can arrive before creation; until hasCreated is set, only the base class records
        // the hint.
        if (!hasCreated) {
            return;
        }

        // Only the top-tab layout (position 1) passes the visibility hint on to the current child.
        if (pageIndex == 1 && childFragments != null && viewPager != null) {
            int currentItem = viewPager.getCurrentItem();
            if (currentItem < childFragments.size()) {
                Fragment fragment = childFragments.get(currentItem);
                if (fragment instanceof HomeTabChildBaseFragment) {
                    ((HomeTabChildBaseFragment) fragment).setUserVisibleHint(isVisibleToUser);
                }
            }
        }
    }

    @Override
    public final boolean usesPagerAdapter() {
        return true;
    }

    @Override
    public final void reportData(PostALGDataUtil postALGDataUtil) {

    }

    @Override
    public final void onTabVisibilityChanged(boolean visible) {

    }

    @Override
    public final void refresh() {

    }

    /**
     * This container has no RecyclerView adapter of its own to flush, so it returns null.
     */
    @Override
    public final RecyclerView.Adapter flushReport() {
        return null;
    }

    @Override
    public final void refreshAdapterData() {

    }

    @Override
    public final void loadData() {

    }
}
