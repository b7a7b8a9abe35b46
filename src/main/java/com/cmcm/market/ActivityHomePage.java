/*
 * Builds the activity-center screen: a ViewPager of fragments under a horizontally scrolling row
 * of ActivityIconView tabs. onCreate asks MainActivityManager.getActivitiesStates for data, and
 * both listener callbacks run the same rebuild on mainHandler. That rebuild fills results,
 * fragments and the tab row in step, so position i in each names the same entry, and then picks a
 * starting page. updateTabs then syncs the rule button, the selected tab and the stored show
 * dates. Tab clicks, page swipes and red-dot callbacks from the fragments all go through that
 * shared index to keep tabs and pages aligned.
 */
package com.cmcm.market;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.cm.common.common.DimenUtils;
import com.cm.crash.ServiceConfigManager;
import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.cmlive.activity.fragment.WebViewFragment;
import com.cmcm.market.fragment.ActivityFragmentBase;
import com.cmcm.market.fragment.AnchorExcitationFragment;
import com.cmcm.market.fragment.DailyConsumerFragment;
import com.cmcm.market.fragment.TimeLimitGiftsFragment;
import com.cmcm.market.infoc.ActivityCenterReport;
import com.cmcm.market.model.ActivitiesStatesMessage;
import com.cmcm.market.view.ActivityIconView;
import com.cmcm.report.AppActivityReport;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.fra.BaseFra;
import com.cmcm.user.task.TaskListFragment;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Acts as its own page listener, as the click listener for the back button, the rule button and
 * every tab, and as the red-dot listener for the pages it creates.
 */
public class ActivityHomePage extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, ActivityFragmentBase.OnSetReddotVisibilityListener {
    /**
     * Holds one ActivityIconView per kept entry; child i is the tab for page i, and red-dot
     * callbacks look tabs up by that index.
     */
    LinearLayout tabContainer;
    private HorizontalScrollView tabScroll;
    /**
     * Built in onCreate and handed the fragments list again on every rebuild.
     */
    FragmentAdapter pagerAdapter;
    ViewPager viewPager;
    /**
     * 活动规则按钮
     */
    private View ruleButton;
    /**
     * Comes from the "extra_activity_id" extra; when it is above 0, the entry whose rowId equals
     * it becomes the starting page.
     */
    int activityId;
    /**
     * Comes from the "extra_checkin_from" extra and is passed on to each TaskListFragment created.
     */
    int checkInFrom = 0;
    /**
     * After a rebuild this has the same order and size as results; onClick reads both at the
     * pager's current index.
     */
    List<BaseFra> fragments = new ArrayList<>();
    /**
     * Holds only entries with a known templateType, because the rebuild removes the rest, so it
     * stays aligned with fragments and tabs.
     */
    List<ActivitiesStatesMessage.Result> results = new ArrayList<>();
    private static final String TAG = ActivityHomePage.class.getSimpleName();
    /**
     * Shared by onSuccess and onFailure; each one replaces all pages and tabs, so a second
     * callback rebuilds the screen rather than appending to it.
     */
    private CommonActivityListerner<List<ActivitiesStatesMessage.Result>> listener = new CommonActivityListerner<List<ActivitiesStatesMessage.Result>>() {
        @Override
        public final void onSuccess(final List<ActivitiesStatesMessage.Result> list) {
            // The rebuild touches views, so it is posted to mainHandler and dropped once the
            // activity is destroyed.
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    if (destroyed) {
                        return;
                    }
                    results.clear();
                    // Reports the size of the received list, or 0 when it is null.
                    ActivityCenterReport.Companion.reportActivityCount(list == null ? 0 : list.size());
                    ActivitiesStatesMessage.Result ckeckInData = new ActivitiesStatesMessage.Result();
                    ckeckInData.name = getResources().getString(R.string.check_in);
                    ckeckInData.icon = "res://" + getPackageName() + "/2131233166";
                    ckeckInData.templateType = -10;
                    results.add(ckeckInData);
                    if (results == null || results.isEmpty()) {
                        return;
                    }
                    // Both lists are cleared first so that a repeated callback leaves no stale
                    // pages or tabs behind.
                    fragments.clear();
                    tabContainer.removeAllViews();
                    Iterator<ActivitiesStatesMessage.Result> iterator = results.iterator();
                    // index counts only kept entries and starts at -1, so the first kept entry
                    // gets 0; positionWillShow stays -1 until some entry claims the starting page.
                    int index = -1;
                    int positionWillShow = -1;
                    while (iterator.hasNext()) {
                        ActivitiesStatesMessage.Result result = iterator.next();
                        ActivityFragmentBase currentFragment = null;
                        TaskListFragment taskListFragment = null;
                        // Types map to pages as follows: 2 anchor excitation, 1 daily consumer, 3
                        // time-limited gifts, -10 task list and 4 web view; any other type is
                        // dropped.
                        if (2 == result.templateType) {
                            currentFragment = AnchorExcitationFragment.newInstance(result.activityId, result.templateId);
                            fragments.add(currentFragment);
                        } else if (1 == result.templateType) {
                            currentFragment = DailyConsumerFragment.newInstance(result.activityId);
                            fragments.add(currentFragment);
                        } else if (3 == result.templateType) {
                            currentFragment = TimeLimitGiftsFragment.newInstance(result.activityId, result.templateId);
                            fragments.add(currentFragment);
                        } else if (-10 == result.templateType) {

                            taskListFragment = TaskListFragment.newInstance(AccountManager.getInstance().getUserId(),
                                    3, checkInFrom);
                            fragments.add(taskListFragment);

                        }else if(4 == result.templateType){
                            // Web pages get no red-dot listener, because neither currentFragment
                            // nor taskListFragment is set for them.
                            WebViewFragment webViewFragment = WebViewFragment.newInstance(result.url,true, "", true, 0,null);
                            fragments.add(webViewFragment);
                        } else {
                            // Removing through the iterator keeps results in step with fragments,
                            // and skipping the index bump keeps tab and page indexes contiguous.
                            iterator.remove();
                            continue;
                        }

                        index++;
                        // A rowId match claims the start page even when an earlier entry already
                        // did; the checks below only fill an empty choice.
                        if (activityId > 0 && result.rowId == activityId) {
                            positionWillShow = index;
                        }
                        if (currentFragment != null) {
                            // The index handed over is the tab index, which
                            // onReddotVisibilityChanged uses to find the tab.
                            currentFragment.setReddotVisibilityListener(ActivityHomePage.this, index);
                            // Because && binds tighter than ||, this reads: type 3 while
                            // shouldShowTimeLimitGifts holds, or any other non-check-in type with
                            // status 1. For example, an entry of type 1 with status 0 followed by
                            // a type 3 entry with the gift flag set gives positionWillShow 1.
                            if (positionWillShow == -1 && (3 == result.templateType && MainActivityManager.shouldShowTimeLimitGifts()
                                    || 3 != result.templateType && -10 != result.templateType
                                    && result.status == 1)) {
                                positionWillShow = index;
                            }
                        } else {
                            if (taskListFragment != null) {
                                // The check-in page claims the start only while shouldShowCheckIn
                                // holds and no earlier entry has claimed it.
                                if (positionWillShow == -1 && -10 == result.templateType && MainActivityManager.shouldShowCheckIn()) {
                                    positionWillShow = index;
                                }
                                taskListFragment.setReddotVisibilityListener(ActivityHomePage.this, index);
                            }
                        }

                        // Each tab keeps its entry and index so that onClick can map a tap back to
                        // its page.
                        ActivityIconView activityIconView = new ActivityIconView(ActivityHomePage.this);
                        activityIconView.setData(result);
                        activityIconView.setIndex(index);
                        activityIconView.setOnClickListener(ActivityHomePage.this);
                        tabContainer.addView(activityIconView);
                    }

                    // The adapter is attached only after the whole list is built, so the pager
                    // sees the final set of fragments.
                    pagerAdapter.setFragmentList(fragments);
                    viewPager.setAdapter(pagerAdapter);
                    viewPager.addOnPageChangeListener(ActivityHomePage.this);
                    if (!fragments.isEmpty() && !results.isEmpty()) {


                        // When nothing claimed the start (positionWillShow is -1), the first page
                        // is shown and its view is reported here directly.
                        if (positionWillShow >= 0 && positionWillShow < results.size()) {
                            ActivitiesStatesMessage.Result result = results.get(positionWillShow);

                            updateTabs(result, positionWillShow);
                            viewPager.setCurrentItem(positionWillShow);
                        } else {
                            ActivitiesStatesMessage.Result result = results.get(0);
                            updateTabs(result, 0);
                            viewPager.setCurrentItem(0);
                            reportResult(result);
                        }
                    }
                }
            });
        }

        @Override
        public final void onFailure() {
            // Runs the same rebuild as onSuccess, minus the count report.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (destroyed) {
                        return;
                    }
                    results.clear();
                    ActivitiesStatesMessage.Result ckeckInData = new ActivitiesStatesMessage.Result();
                    ckeckInData.name = getResources().getString(R.string.check_in);
                    ckeckInData.icon = "res://" + getPackageName() + "/2131233166";
                    ckeckInData.templateType = -10;
                    results.add(ckeckInData);
                    if (results == null || results.isEmpty()) {
                        return;
                    }
                    fragments.clear();
                    tabContainer.removeAllViews();
                    Iterator<ActivitiesStatesMessage.Result> iterator = results.iterator();
                    int index = -1;
                    int positionWillShow = -1;
                    while (iterator.hasNext()) {
                        ActivitiesStatesMessage.Result result = iterator.next();
                        ActivityFragmentBase currentFragment = null;
                        TaskListFragment taskListFragment = null;
                        if (2 == result.templateType) {
                            currentFragment = AnchorExcitationFragment.newInstance(result.activityId, result.templateId);
                            fragments.add(currentFragment);
                        } else if (1 == result.templateType) {
                            currentFragment = DailyConsumerFragment.newInstance(result.activityId);
                            fragments.add(currentFragment);
                        } else if (3 == result.templateType) {
                            currentFragment = TimeLimitGiftsFragment.newInstance(result.activityId, result.templateId);
                            fragments.add(currentFragment);
                        } else if (-10 == result.templateType) {

                            taskListFragment = TaskListFragment.newInstance(AccountManager.getInstance().getUserId(),
                                    3, checkInFrom);
                            fragments.add(taskListFragment);
                        }else if(4 == result.templateType){
                            WebViewFragment webViewFragment = WebViewFragment.newInstance(result.url,true, "", true, 0,null);
                            fragments.add(webViewFragment);
                        } else {
                            iterator.remove();
                            continue;
                        }

                        index++;

                        // Uses the same start-page rules as onSuccess: a rowId match wins,
                        // otherwise the first entry that asks for attention.
                        if (activityId > 0 && result.rowId == activityId) {
                            positionWillShow = index;
                        }
                        if (currentFragment != null) {

                            currentFragment.setReddotVisibilityListener(ActivityHomePage.this, index);
                            if (positionWillShow == -1 && (3 == result.templateType && MainActivityManager.shouldShowTimeLimitGifts()
                                    || 3 != result.templateType && -10 != result.templateType
                                    && result.status == 1)) {
                                positionWillShow = index;
                            }
                        } else {
                            if (taskListFragment != null) {
                                if (positionWillShow == -1 && -10 == result.templateType && MainActivityManager.shouldShowCheckIn()) {
                                    positionWillShow = index;
                                }

                                taskListFragment.setReddotVisibilityListener(ActivityHomePage.this, index);
                            }
                        }
                        ActivityIconView activityIconView = new ActivityIconView(ActivityHomePage.this);
                        activityIconView.setData(result);
                        activityIconView.setIndex(index);
                        activityIconView.setOnClickListener(ActivityHomePage.this);
                        tabContainer.addView(activityIconView);
                    }
                    pagerAdapter.setFragmentList(fragments);
                    viewPager.setAdapter(pagerAdapter);
                    viewPager.addOnPageChangeListener(ActivityHomePage.this);
                    if (!fragments.isEmpty() && !results.isEmpty()) {
                        if (positionWillShow >= 0 && positionWillShow < results.size()) {

                            ActivitiesStatesMessage.Result result = results.get(positionWillShow);

                            updateTabs(result, positionWillShow);
                            viewPager.setCurrentItem(positionWillShow);
                        } else {
                            ActivitiesStatesMessage.Result result = results.get(0);
                            updateTabs(result, 0);
                            viewPager.setCurrentItem(0);
                            reportResult(result);
                        }
                    }
                }
            });
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page_layout);
        // The result is set to OK up front so that the caller gets RESULT_OK however the screen is
        // closed.
        setResult(RESULT_OK);
        this.activityId = getIntent().getIntExtra("extra_activity_id", 0);
        this.checkInFrom = getIntent().getIntExtra("extra_checkin_from", 0);
        findViewById(com.cmcm.livesdk.R.id.activity_top_back).setOnClickListener(this);
        this.ruleButton = findViewById(R.id.activity_top_rule);
        ruleButton.setOnClickListener(this);
        tabScroll = (HorizontalScrollView) findViewById(R.id.activity_tab_scroll);
        tabContainer = (LinearLayout) findViewById(R.id.horizontal_linearlayout);
        viewPager = (ViewPager) findViewById(R.id.activity_view_pager);
        // Up to five pages on each side of the current one stay alive, so swiping back does not
        // rebuild their fragments.
        viewPager.setOffscreenPageLimit(5);
        pagerAdapter = new FragmentAdapter(getSupportFragmentManager());

        // Tabs and pages stay empty until one of the listener callbacks runs.
        MainActivityManager.getActivitiesStates(listener);
        AppActivityReport.reportAdSimple("", "",0,"","");
        ActivityCenterReport.Companion.reportPageShow(3, 0, 0, 0);
    }

    /**
     * Reports a page view with type 4 for the check-in entry and 5 for all others. The ids are
     * parsed from strings, and a missing or non-numeric templateId or activityId drops the report
     * without an error.
     */
    private static void reportResult(ActivitiesStatesMessage.Result data) {
        if (data == null) return;


        int type = -10 == data.templateType ? 4 : 5;
        try {
            ActivityCenterReport.Companion.reportPageShow(type, Integer.parseInt(data.templateId), data.templateType, Integer.parseInt(data.activityId));
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float dragProportion, int dragOffsetX) {
    }

    @Override
    public void onPageSelected(int i) {

        // Guards against a page index past the end of the entry list.
        if (i >= results.size()) {
            return;
        }
        ActivitiesStatesMessage.Result result = results.get(i);
        if (result == null) {
            return;
        }
        updateTabs(result, i);

        // Centers the selected tab using scroll x = left - (screenWidth/2 - width/2). For example,
        // a screen of 1080, a tab left of 900 and a width of 200 give 900 - (540 - 100) = 460.
        if (tabContainer != null && tabScroll != null) {
            View v = tabContainer.getChildAt(i);
            if (v != null) {
                int w = v.getWidth();
                int screenWidth = DimenUtils.getScreenWidth(BloodEyeApplication.getInstance());
                int l = v.getLeft();
                tabScroll.smoothScrollTo(l - (screenWidth / 2 - w / 2), 0);
            }
        }

        // The position is reported 1-based.
        AppActivityReport.reportAdSimple("", result.templateId, i+1, result.activityId,"");
        reportResult(result);
    }

    /**
     * A static description of onClick, built once; each click wraps it in a JoinPoint for the
     * click aspect.
     */
    private static final JoinPoint.StaticPart onClickJoinPoint;

    static {
        Factory factory = new Factory("ActivityHomePage.java", ActivityHomePage.class);
        onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.market.ActivityHomePage", "android.view.View", "v", "", "void"), 311);
    }

    @Override
    public void onClick(View v) {
        // The finally block passes the JoinPoint to the aspect even when click handling throws.
        JoinPoint makeJP = Factory.makeJP(onClickJoinPoint, this, this, v);
        try {
            if (v instanceof ActivityIconView) {

                ActivityIconView view = (ActivityIconView) v;
                // Selects the tab first, then the page; setCurrentItem can also fire
                // onPageSelected, which updates the tabs again.
                updateTabs(view.getData(), view.getIndex());

                viewPager.setCurrentItem(view.getIndex());
            } else {

                switch (v.getId()) {
                    case com.cmcm.livesdk.R.id.activity_top_back:
                        finish();
                        break;
                    // The rule page receives the current entry's type, its name as the title, and,
                    // for ActivityFragmentBase pages, the fragment's tab name as the rule content.
                    case R.id.activity_top_rule:
                        Intent intent = new Intent(ActivityHomePage.this, ActivityRuleActivity.class);
                        int index = viewPager.getCurrentItem();
                        if (index < results.size()) {
                            ActivitiesStatesMessage.Result result = results.get(index);
                            if (result != null) {
                                intent.putExtra("extra_activity_type", result.templateType);
                                intent.putExtra("extra_activity_rule_title", result.name);
                            }
                            BaseFra baseFra =  null;
                            // This relies on fragments being the same size as results, which the
                            // rebuild guarantees.
                            baseFra = fragments.get(index);
                            if (baseFra != null) {
                                if(baseFra instanceof ActivityFragmentBase){
                                    intent.putExtra("extra_activity_rule_content",
                                            ((ActivityFragmentBase)baseFra).getTabName());
                                }

                            }

                        }

                        // The rule page starts even when no entry matched and no extras were
                        // added.
                        ActivityHomePage.this.startActivity(intent);
                        break;
                }
            }
        } finally {
            ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(makeJP);
        }
    }

    /**
     * 更新标题栏上的tab状态
     *
     * @param data 传入头某一个tab对应的活动的数据
     * @param pos  传入头某一个tab对应活动的数据的列表中的索引，该索引值也是viewPager的索引
     */

    private void updateTabs(ActivitiesStatesMessage.Result data, int pos) {
        // Does nothing until the tab row has children, that is, before the first rebuild has added
        // tabs.
        if (data == null || tabContainer == null || tabContainer.getChildCount() <= 0) {
            return;
        }

        if (pos < results.size()) {
            ActivitiesStatesMessage.Result result = results.get(pos);
            // Check-in and web pages have no rule button.
            if (-10 != result.templateType && 4 != result.templateType) {
                ruleButton.setVisibility(View.VISIBLE);
            } else {
                ruleButton.setVisibility(View.GONE);
            }

            // Opening a gift or check-in page stores today as the year followed by the
            // day-of-year, with no separator, under a key for that page type.
            if (result.templateType == 3) {
                Calendar currentTimer = Calendar.getInstance();
                String currentShow = "" + currentTimer.get(Calendar.YEAR) + currentTimer.get(Calendar.DAY_OF_YEAR);
                ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).saveString("latest_time_limit_show_date", currentShow);
            } else if (result.templateType == -10) {
                Calendar currentTimer = Calendar.getInstance();
                String currentShow = "" + currentTimer.get(Calendar.YEAR) + currentTimer.get(Calendar.DAY_OF_YEAR);
                ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).saveString("latest_check_in_show_date", currentShow);
            }
        }


        // Every tab, not just the tapped one, is told the selected position and refreshes its red
        // dot.
        for (int i = 0, count = tabContainer.getChildCount(); i < count; i++) {
            View v = tabContainer.getChildAt(i);
            if (v == null) {
                continue;
            }

            if (!(v instanceof ActivityIconView)) {
                continue;
            }

            ActivityIconView view = (ActivityIconView) v;
            view.setSelectedByData(pos);
            view.updateRedDot();

        }

    }

    @Override
    public final void onReddotVisibilityChanged(boolean shouldShow, int index) {
        // Callbacks that arrive after destroy are ignored.
        if (destroyed) {
            return;
        }

        // Indexes come from the rebuild; any index at or beyond the current tab count is ignored.
        if (index >= tabContainer.getChildCount()) {
            return;
        }

        View v = tabContainer.getChildAt(index);
        if (v == null) {
            return;
        }

        if (!(v instanceof ActivityIconView)) {
            return;
        }

        ActivityIconView view = (ActivityIconView) v;
        ActivitiesStatesMessage.Result data = view.getData();
        if (data == null) {
            return;
        }

        // The red-dot state is stored as status 1 or 0 on the tab's entry, then written back so
        // that the tab redraws.
        data.status = shouldShow ? 1 : 0;
        view.setData(data);
    }

    @Override
    public void onDestroy() {
        // The result is set again before teardown.
        setResult(RESULT_OK);
        super.onDestroy();
    }
}
