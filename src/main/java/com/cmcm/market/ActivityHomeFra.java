/*
 * Fragment for the activity center screen. On its first view creation it inflates a tab strip and
 * a pager, then asks MainActivityManager for the activity list through a listener whose callbacks
 * post to mainHandler. Loaded results replace the activities list. showActivities then builds one
 * page and one ActivityIconView tab for each supported type, drops the other types and picks the
 * starting tab. Page selection, tab clicks and red-dot callbacks all address tabs by position, so
 * activities, fragments and the tabContainer children must stay aligned index by index.
 * onCreateView and onClick are routed through analytics aspects, using join-point descriptors
 * built in the static block.
 */
package com.cmcm.market;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.cm.common.common.DimenUtils;
import com.cm.crash.ServiceConfigManager;
import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.fragment.WebViewFragment;
import com.cmcm.market.fragment.ActivityFragmentBase;
import com.cmcm.market.fragment.AnchorExcitationFragment;
import com.cmcm.market.fragment.DailyConsumerFragment;
import com.cmcm.market.fragment.TimeLimitGiftsFragment;
import com.cmcm.market.infoc.ActivityCenterReport;
import com.cmcm.market.model.ActivitiesStatesMessage;
import com.cmcm.market.view.ActivityIconView;
import com.cmcm.report.AppActivityReport;
import com.cmcm.user.fra.BaseFra;
import com.cmcm.view.RtlViewPager;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * 活动中心界面fragment
 *
 */
public class ActivityHomeFra extends BaseFra implements ViewPager.OnPageChangeListener, View.OnClickListener,
    ActivityFragmentBase.OnSetReddotVisibilityListener {
    // join points handed to the analytics aspects
    private static final JoinPoint.StaticPart ON_CREATE_VIEW_PART;
    private static final JoinPoint.StaticPart ON_CLICK_PART;
    private static final String TAG = ActivityHomeFra.class.getSimpleName();
    private int currentPosition = 0;

    LinearLayout tabContainer;
    RtlViewPager viewPager;
    LinearLayout emptyView;
    private HorizontalScrollView tabScrollView;

    /**
     * Pages in tab order; after showActivities, page i belongs to tab child i and to activities
     * entry i.
     */
    List<BaseFra> fragments = new ArrayList<>();
    /**
     * Latest loaded results, filled by ActivitiesLoadedRunnable, trimmed in place by
     * showActivities and read by position in onPageSelected and updateTabState.
     */
    List<ActivitiesStatesMessage.Result> activities = new ArrayList<>();
    FragmentAdapter pagerAdapter;
    /**
     * Compared against result.rowId, not activityId; a value of 0 or less turns off the
     * preferred-tab match.
     */
    int targetActivityId; // 默认展示的active id
    /**
     * Kept across onCreateView calls, so inflation and the data request happen only once per
     * fragment instance.
     */
    private View rootView; // fragment view缓存

    static {
        // Builds the two static descriptors once per class load, so each onCreateView or onClick
        // only has to create its per-call join point.
        Factory factory = new Factory("ActivityHomeFra.java", ActivityHomeFra.class);
        ON_CREATE_VIEW_PART = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.cmcm.market.ActivityHomeFra",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 126);
        ON_CLICK_PART = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.market.ActivityHomeFra", "android.view.View", "v", "", "void"), 377);
    }

    /**
     * Sets targetActivityId to 1, so a result whose rowId is 1 becomes the starting tab whenever
     * it is present.
     */
    public static ActivityHomeFra newInstance() {
        ActivityHomeFra activityHomeFra = new ActivityHomeFra();
        activityHomeFra.targetActivityId = 1;
        return activityHomeFra;
    }

    /**
     * Real body of onCreateView, reached through CreateViewAroundClosure. Only the first call
     * inflates the layout, looks up the views, builds the adapter and requests data. Later calls
     * return the cached rootView, so the list is not reloaded when the view is recreated.
     */
    static final View inflateView(ActivityHomeFra fra, LayoutInflater inflater, ViewGroup container) {

        if (fra.rootView == null) {
            // Inflate the layout for this fragment
            fra.rootView = inflater.inflate(R.layout.fra_activity_homepage, container, false);
            fra.tabScrollView = (HorizontalScrollView) fra.rootView.findViewById(R.id.fra_activity_tab_scroll);
            fra.tabContainer = (LinearLayout) fra.rootView.findViewById(R.id.fra_horizontal_linearlayout);
            fra.viewPager = (RtlViewPager) fra.rootView.findViewById(R.id.fra_activity_view_pager);
            fra.emptyView = (LinearLayout) fra.rootView.findViewById(R.id.activity_empty);
            // Keeps up to five pages on each side of the current page alive, so switching between
            // nearby tabs does not recreate their child fragments.
            fra.viewPager.setOffscreenPageLimit(5);
            // Uses the child fragment manager because the pages are fragments nested inside this
            // one.
            fra.pagerAdapter = new FragmentAdapter(fra.getChildFragmentManager());

            // The request comes after the views are found because its callbacks end in
            // showActivities, which uses viewPager, emptyView, tabContainer and pagerAdapter.
            MainActivityManager.getActivitiesStates(fra.dataListener);
        }

        return fra.rootView;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            // Packs this fragment, the arguments and the join point into a closure for the aspect;
            // when the aspect runs the closure, it calls inflateView.
            JoinPoint point = Factory.makeJP(ON_CREATE_VIEW_PART, this, this, new Object[]{inflater, container, savedInstanceState});
            FragmentAspectj aspectj = FragmentAspectj.aspectOf();
            Object[] state = {this, inflater, container, savedInstanceState, point};
            return (View) aspectj.fragmentOnCreateViewMethod(new CreateViewAroundClosure(state).linkClosureAndJoinPoint());
        } catch (Throwable thrown) {
            // rethrow always throws; the return statement only satisfies the compiler.
            throw rethrow(thrown);
        }
    }

    /**
     * Its callbacks post to mainHandler and return early if this fragment is detached.
     */
    private CommonActivityListerner<List<ActivitiesStatesMessage.Result>> dataListener = new ActivitiesLoadListener(this);

    /**
     * Rebuilds the pages and tabs from results and chooses the starting tab. In both callers
     * results is the fragment's own activities list. Precondition: results must not be null,
     * because isEmpty is called before the null check.
     */
    static void showActivities(ActivityHomeFra homeFra, List<ActivitiesStatesMessage.Result> results) {
        if (results.isEmpty()) {
            homeFra.viewPager.setVisibility(View.GONE);
            homeFra.emptyView.setVisibility(View.VISIBLE);
        } else {
            homeFra.viewPager.setVisibility(View.VISIBLE);
            homeFra.emptyView.setVisibility(View.GONE);
        }

        if (results == null || results.isEmpty()) {
            return;
        }
        // Clearing both lists before the loop keeps page i and tab i aligned when the method runs
        // again.
        homeFra.fragments.clear();
        homeFra.tabContainer.removeAllViews();
        // index counts only kept entries and so equals the page and tab position; firstIndex stays
        // -1 until a target or default tab is found.
        int firstIndex = -1;
        int index = -1;
        Iterator<ActivitiesStatesMessage.Result> iterator = results.iterator();
        while (iterator.hasNext()) {
            ActivitiesStatesMessage.Result result = iterator.next();

            ActivityFragmentBase fragment = null;
            // Types 1 to 3 create native pages that can report red-dot changes. Type 4 creates a
            // web page for result.url and leaves fragment null, so that page gets no red-dot
            // listener.
            if (2 == result.type) {
                fragment = AnchorExcitationFragment.newInstance(result.activityId, result.templateId);
                homeFra.fragments.add(fragment);
            } else if (1 == result.type) {
                fragment = DailyConsumerFragment.newInstance(result.activityId);
                homeFra.fragments.add(fragment);
            } else if (3 == result.type) {
                fragment = TimeLimitGiftsFragment.newInstance(result.activityId, result.templateId);
                homeFra.fragments.add(fragment);
            } else if (4 == result.type) {
                WebViewFragment webFragment = WebViewFragment.newInstance(result.url, true, "", true, 0, null);
                homeFra.fragments.add(webFragment);
            } else {
                // Removes the unsupported entry from results itself, so later lookups by position
                // in activities match pages and tabs; for example, types [1,7,3] become [1,3] at
                // indexes 0 and 1.
                iterator.remove();
                continue;
            }
            ++index;
            // A rowId match is not guarded by firstIndex == -1, so it overrides an earlier default
            // pick; for example, a status-1 page at 0 and the target at 2 give firstIndex 2.
            if (homeFra.targetActivityId > 0 && result.rowId == homeFra.targetActivityId) {
                firstIndex = index;
            }
            if (fragment != null) {
                fragment.setReddotVisibilityListener(homeFra, index);
                // 默认展示time limit tab 或 红点显示
                if (firstIndex == -1 && ((result.status == 1 && result.type != 3 && result.type != -10)
                        || (result.type == 3 && MainActivityManager.shouldShowTimeLimitGifts()))) {
                    firstIndex = index;
                }
            }

            // Each tab stores its index, which onClick uses to select the matching page.
            ActivityIconView tabView = new ActivityIconView(homeFra.getContext());
            tabView.setData(result);
            tabView.setIndex(index);
            tabView.setOnClickListener(homeFra);
            tabView.setIndicatorColor(Color.BLACK);
            homeFra.tabContainer.addView(tabView);
        }
        homeFra.pagerAdapter.setFragmentList(homeFra.fragments);
        homeFra.viewPager.setAdapter(homeFra.pagerAdapter);
        // Page changes then drive the tab highlight, the strip scrolling and the show reports in
        // onPageSelected.
        homeFra.viewPager.addOnPageChangeListener(homeFra);
        if (homeFra.fragments.isEmpty() || results.isEmpty()) {
            return;
        }
        // With a chosen tab other than 0 the show report is left to onPageSelected; tab 0 is
        // already current, so it reports here.
        if (firstIndex >= 0 && firstIndex < results.size()) {
            homeFra.updateTabState(results.get(firstIndex), firstIndex);
            homeFra.viewPager.setCurrentItem(firstIndex);
            if (firstIndex == 0) {
                reportActivityShow(results.get(0));
            }
            return;
        }

        // Neither a target rowId nor a default rule matched, so the first tab is used.
        ActivitiesStatesMessage.Result result = results.get(0);
        homeFra.updateTabState(result, 0);
        homeFra.viewPager.setCurrentItem(0);
        reportActivityShow(result);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Positions are checked against activities, which showActivities has trimmed to the same
        // order as the pages.
        if (position >= activities.size()) {
            return;
        }
        ActivitiesStatesMessage.Result result = activities.get(position);
        if (result == null) {
            return;
        }
        updateTabState(result, position);

        if (tabContainer != null && tabScrollView != null) {
            View childView = tabContainer.getChildAt(position);
            if (childView != null) {
                // Scrolls the strip so the selected tab is centred: a tab with left 600 and width
                // 200 on a 1080-wide screen gives 600 - (540 - 100) = 160.
                int childW = childView.getWidth();
                int screenWidth = DimenUtils.getScreenWidth(BloodEyeApplication.getInstance());
                int scrollX = childView.getLeft();
                scrollX -= (screenWidth / 2 - childW / 2);
                tabScrollView.smoothScrollTo(scrollX, 0);
            }
        }
        // The tab position is reported 1-based.
        AppActivityReport.reportAdSimple("", result.templateId, position + 1, result.activityId, "");
        reportActivityShow(result);

    }

    /**
     * Passes the selected position to every tab and refreshes their red dots. For a time-limit
     * page it also records the current day.
     */
    private void updateTabState(ActivitiesStatesMessage.Result result, int position) {
        if (result == null || tabContainer == null || tabContainer.getChildCount() <= 0) {
            return;
        }
        // Type 3 is read from activities at position, not from result, so callers must pass a
        // result and a position that match.
        if (position < activities.size() && activities.get(position).type == 3){
            Calendar now = Calendar.getInstance();
            // The key joins the year and the unpadded day of the year, and it is saved under
            // latest_time_limit_show_date through ServiceConfigManager.
            String key = ""+ now.get(Calendar.YEAR) + now.get(Calendar.DAY_OF_YEAR);
            ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).saveString("latest_time_limit_show_date", key);

        }
        // child is indicator
        int childCount = tabContainer.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View tabChild = tabContainer.getChildAt(i);
            if (tabChild != null && tabChild instanceof ActivityIconView) {
                ActivityIconView tabView = (ActivityIconView) tabChild;
                // Each tab receives the selected position and both colours, not a selected flag.
                tabView.setSelectedColors(position, Color.parseColor("#171717"), getContext().getResources().getColor(R.color.check_in_tab_text_color));
                tabView.updateRedDot();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    @Override
    public final void onReddotVisibilityChanged(boolean visible, int index) {

        // Called by native pages with the index they were given in showActivities. Calls made
        // after detach or with an index past the last tab are ignored.
        if (isDetached()) {
            return;
        }
        if (index >= tabContainer.getChildCount()) {
            return;
        }
        View tabChild = tabContainer.getChildAt(index);
        if (tabChild == null || !(tabChild instanceof ActivityIconView)) {
            return;
        }
        ActivityIconView activityTabView = (ActivityIconView) tabChild;
        ActivitiesStatesMessage.Result result = activityTabView.getData();
        if (result == null) {
            return;
        }
        // Stores the visibility as status 1 or 0 on the tab's result, the same status value
        // showActivities uses to pick a default tab, and then reapplies the data.
        result.status = visible ? 1 : 0;
        activityTabView.setData(result);

    }

    @Override
    public void onClick(View view) {
        try {
            // The click aspect is called in finally, so it is notified even if the tab handling
            // throws.
            JoinPoint point = Factory.makeJP(ON_CLICK_PART, this, this, view);
            try {
                if (view instanceof ActivityIconView) {

                    ActivityIconView tabView = (ActivityIconView) view;
                    // The highlight updates at once; when the page actually changes,
                    // setCurrentItem also leads to onPageSelected.
                    updateTabState(tabView.getData(), tabView.getIndex());
                    viewPager.setCurrentItem(tabView.getIndex());
                }
            } finally {
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }


    /**
     * Reports a page show with page id 4 for type -10 and page id 5 for every other type.
     */
    private static void reportActivityShow(ActivitiesStatesMessage.Result result) {
        if (result == null) {
            return;
        }
        int pageId;
        if (result.type == -10) {
            pageId = 4;
        } else {
            pageId = 5;
        }
        try {
            // A non-numeric templateId or activityId throws NumberFormatException, which is
            // swallowed so the report is skipped.
            ActivityCenterReport.Companion.reportPageShow(pageId, Integer.parseInt(result.templateId), result.type, Integer.parseInt(result.activityId));
        } catch (Exception ignore) {
        }
    }

    // lets checked exceptions from the aspect calls pass through unchanged
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Runs on mainHandler and copies the loaded list into activities before building the views, so
     * showActivities and onPageSelected share one list.
     */
    static final class ActivitiesLoadedRunnable implements Runnable {
        final ActivitiesLoadListener outer;

        final List results;
        ActivitiesLoadedRunnable(ActivitiesLoadListener loadListener, List list) {
            outer = loadListener;
            results = list;
        }

        @Override
        public final void run() {
            if (outer.owner.isDetached()) {
                return;
            }
            outer.owner.activities.clear();
            outer.owner.activities.addAll(results);
            // The count comes from the loaded list, before showActivities removes unsupported
            // types from activities.
            ActivityCenterReport.Companion.reportActivityCount(results == null ? 0 : results.size());
            ActivityHomeFra.showActivities(outer.owner, outer.owner.activities);
        }
    }

    /**
     * On failure it clears activities, so showActivities shows the empty view and returns without
     * touching the existing pages.
     */
    static final class ActivitiesFailedRunnable implements Runnable {
        final ActivitiesLoadListener outer;

        ActivitiesFailedRunnable(ActivitiesLoadListener loadListener) {
            outer = loadListener;
        }

        @Override
        public final void run() {
            if (outer.owner.isDetached()) {
                return;
            }
            outer.owner.activities.clear();
            ActivityHomeFra.showActivities(outer.owner, outer.owner.activities);
        }
    }

    /**
     * Sends both outcomes to the owner's mainHandler, so all view updates run on that handler's
     * thread; the success payload is cast to List without a check.
     */
    static final class ActivitiesLoadListener implements CommonActivityListerner {
        final ActivityHomeFra owner;

        ActivitiesLoadListener(ActivityHomeFra activityhomefra) {
            owner = activityhomefra;
        }

        @Override
        public final void onSuccess(Object obj) {
            List list = (List)obj;
            owner.mainHandler.post(new ActivitiesLoadedRunnable(this, list));
        }

        @Override
        public final void onFailure() {
            owner.mainHandler.post(new ActivitiesFailedRunnable(this));
        }
    }

    /**
     * Holds the state array built in onCreateView; run reads the fragment, inflater and container
     * from slots 0 to 2.
     */
    public static class CreateViewAroundClosure extends AroundClosure {

        public CreateViewAroundClosure(Object aobj[]) {
            super(aobj);
        }

        @Override
        public final Object run(Object[] args) {
            Object aobj[] = state;
            return ActivityHomeFra.inflateView((ActivityHomeFra)aobj[0], (LayoutInflater)aobj[1], (ViewGroup)aobj[2]);
        }
    }
}
