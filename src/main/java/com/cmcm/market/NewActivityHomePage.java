/*
 * Shows two pages, check-in and the activity list, in a pager with swipe paging turned off, so
 * only the two tab labels switch pages. The static launch methods store the entry source in a
 * static field before starting the activity. onCreate then finds the views, creates the activity
 * fragment, and builds the check-in fragment with that source added to the sign-in URL as a query
 * parameter. selectTab keeps the tab indicators, label scaling and pager page in step.
 */
package com.cmcm.market;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.checkin.presenter.utils.CheckInUtil;
import com.cmcm.util.OSVersionUtils;
import com.cmcm.view.AutoRtlImageView;
import com.cmcm.view.RtlViewPager;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the check-in page and the activity list in a ViewPager with paging by swipe disabled.
 */
public class NewActivityHomePage extends BaseActivity {

    /**
     * Page titles, kept index-aligned with fragmentList; the adapter uses their count as the page
     * count.
     */
    private List<String> titleList;
    private List<Fragment> fragmentList;
    /**
     * Index of the check-in page. Nothing in this class assigns it after initialisation, so it
     * stays 0.
     */
    private int currentTab = 0;
    private int activityTabIndex = 1;
    /**
     * Read from the launch intent in onCreate; it defaults to 0 when the extra is absent.
     */
    private int checkInFrom;
    private AutoRtlImageView backButton;
    private ImageView ruleImage;
    private RtlViewPager viewPager;

    private TextView checkInTab;
    private View checkInTagView;
    private TextView activityTab;
    private View activityTagView;
    private CheckInFragment checkInFragment;
    private ActivityHomeFra activityHomeFragment;
    public static final String KEY_CHECKIN_FROM = "extra_checkin_from";
    private HomePagerAdapter pagerAdapter;
    /**
     * Static, so all instances share it. A launch method must set it before the page builds its
     * fragments, and the latest launch wins.
     */
    private static int sourceFrom = 0;
    public static final int FROM_CHECKIN_BUTTON = 1;
    public static final int FROM_ANCHOR_NOTICE = 2;
    public static final int FROM_PERSONAL_CHECK_IN = 3;

    public NewActivityHomePage() {
        titleList = new ArrayList<>();
        fragmentList = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_new_activity_homepage);
        // initView must run before initFragmentList, which reads the activity tab's text and adds
        // the activity fragment created in initView.
        checkInFrom = getIntent().getIntExtra(KEY_CHECKIN_FROM,0);
        initView();
        initFragmentList();
    }

    /**
     * init fragmentList
     */
    private void initFragmentList() {
        titleList.clear();
        titleList.add(getString(R.string.check_in));
        fragmentList.clear();
        // The check-in fragment is built once per activity instance. Its URL captures sourceFrom
        // at this point, so later changes to sourceFrom do not reach it.
        if (checkInFragment == null) {
            checkInFragment = CheckInFragment.newInstance(ServerAddressUtils.getSignInUrl() + "?source=" + sourceFrom);
        }
        fragmentList.add(checkInFragment);
        titleList.add(activityTab.getText().toString());
        fragmentList.add(activityHomeFragment);
        // The adapter holds these same list objects, not copies, so the two lists must stay in
        // step while it is attached.
        pagerAdapter = new HomePagerAdapter(getSupportFragmentManager(), fragmentList, titleList);
        viewPager.setAdapter(pagerAdapter);
        // With swiping off, selectTab is the only way between pages in this class.
        viewPager.setPagingEnabled(false);
        // Selecting check-in also sets the pager to item 0, the check-in page.
        selectTab(currentTab);
    }

    /**
     * init view and set listener
     */
    private void initView() {
        backButton = findViewById(R.id.new_activity_back);
        ruleImage = findViewById(R.id.activity_top_rule);
        viewPager = findViewById(R.id.new_activity_viewpager);
        checkInTab = findViewById(R.id.textCheck);
        checkInTagView = findViewById(R.id.tagCheck);
        activityTab = findViewById(R.id.textActivity);
        activityTagView = findViewById(R.id.tagActivity);
        if (activityHomeFragment == null) {
            activityHomeFragment = ActivityHomeFra.newInstance();
        }

        backButton.setOnClickListener(this::onBackClick);
        checkInTab.setOnClickListener(this::onCheckInTabClick);
        activityTab.setOnClickListener(this::onActivityTabClick);
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onCheckInTabClick(View view) {
        // Passing currentTab, which is 0, selects the check-in page.
        selectTab(currentTab);
    }

    private void onActivityTabClick(View view) {
        // activityTabIndex is 1, the activity list's page.
        selectTab(activityTabIndex);
    }

    /**
     * select check in or activity tab
     * @param index 0:checkIn; 1:activity
     */
    private void selectTab(int index) {
        // Any index other than currentTab counts as the activity tab, so only 0 and 1 match real
        // pages.
        boolean isCheckIn = (index == currentTab);
        checkInTagView.setVisibility(isCheckIn ? View.VISIBLE : View.GONE);
        activityTagView.setVisibility(isCheckIn ? View.GONE : View.VISIBLE);

        if (isCheckIn) {
            setEnlarge(checkInTab);
            setNarrow(activityTab);
        } else {
            setEnlarge(activityTab);
            setNarrow(checkInTab);
        }
        // The index goes straight to the pager, so it must be below the page count of 2; the true
        // flag animates the switch.
        viewPager.setCurrentItem(index, true);
    }

    /**
     * Scales the view to 1.3 times its size to mark the chosen tab; a null view is ignored.
     */
    public void setEnlarge (View v) {
        if (v != null) {
            v.setScaleX(1.3f);
            v.setScaleY(1.3f);
        }
    }

    /**
     * Restores scale 1, undoing setEnlarge.
     */
    public void setNarrow (View v) {
        if (v != null) {
            v.setScaleX(1f);
            v.setScaleY(1f);

        }
    }


    /**
     * viewpager adapter
     */
    final class HomePagerAdapter extends FragmentPagerAdapter {

        List<Fragment> fragments;
        List<String> titles;

        public HomePagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
            super(fm);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public int getCount() {
            // The count comes from titles, so titles and fragments must hold the same number of
            // entries for getItem to stay in range.
            return titles.size();
        }
    }

    /**
     * fromCheckIn selects FROM_PERSONAL_CHECK_IN as the source; otherwise the source is 0.
     */
    public static void launch(Context context, boolean fromCheckIn) {
        if (fromCheckIn) {
            sourceFrom = FROM_PERSONAL_CHECK_IN;
        } else {
            sourceFrom = 0;
        }
        Intent intent = new Intent();
        // When the context is not an Activity and OSVersionUtils reports the flag is required, the
        // new-task flag is added before starting.
        if (!(context instanceof Activity) && OSVersionUtils.requiresNewTaskFlag()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Each launch method calls CheckInUtil.onEnterCheckIn before starting the page.
        CheckInUtil.onEnterCheckIn();
        intent.setClass(context, NewActivityHomePage.class);
        context.startActivity(intent);
    }

    /**
     * launch this page with source FROM_ANCHOR_NOTICE
     */
    public static void launchForActivity(Context context) {
        // Unlike launch and launchDefault, this method adds no new-task flag.
        sourceFrom = FROM_ANCHOR_NOTICE;
        Intent intent = new Intent();
        CheckInUtil.onEnterCheckIn();
        intent.setClass(context, NewActivityHomePage.class);
        context.startActivity(intent);
    }

    public static void launchDefault(Context context) {
        sourceFrom = 0;
        Intent intent = new Intent();
        if (!(context instanceof Activity) && OSVersionUtils.requiresNewTaskFlag()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        CheckInUtil.onEnterCheckIn();
        intent.setClass(context, NewActivityHomePage.class);
        context.startActivity(intent);
    }

    public static void launchForResult(Activity activity) {
        sourceFrom = FROM_CHECKIN_BUTTON;
        CheckInUtil.onEnterCheckIn();
        Intent intent = new Intent(activity, NewActivityHomePage.class);
        // The intent carries FROM_PERSONAL_CHECK_IN under KEY_CHECKIN_FROM, while sourceFrom is
        // set to FROM_CHECKIN_BUTTON. The first value reaches checkInFrom and the second reaches
        // the sign-in URL.
        intent.putExtra(KEY_CHECKIN_FROM, FROM_PERSONAL_CHECK_IN);
        // The result returns to the calling activity's onActivityResult under request code 205.
        activity.startActivityForResult(intent, 205);
    }

}
