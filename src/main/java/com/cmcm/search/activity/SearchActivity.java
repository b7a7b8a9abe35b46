/*
 * Hosts the search screen: it adds a SearchFragment, forwards activity results to it, and reports
 * the visit and its time on screen to SearchDataReporter.
 */
package com.cmcm.search.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.search.fragment.SearchFragment;
import com.cmcm.search.manager.SearchDataReporter;
import com.cmcm.user.HomePageFra;
import com.cmcm.util.LanguageUtil;
import com.cmcm.util.OSVersionUtils;
import com.live.royal.R;

public class SearchActivity extends BaseActivity {
    private SearchFragment searchFragment;
    private long enterTime = System.currentTimeMillis();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        searchFragment = new SearchFragment();
        // commitAllowingStateLoss lets the add go through even after the activity state has been
        // saved.
        getSupportFragmentManager().beginTransaction().add(R.id.content,searchFragment,"favor").commitAllowingStateLoss();
        // Each creation counts as one search entry, with empty details.
        SearchDataReporter.reportSearchSource(1,"","","");
    }
    /** Leaves the search page. */
    public void goBack() {
        finish();
    }

    /** A swipe toward the start edge leaves the search page too. */
    public void handleSwipe() {
        goBack();
    }

    public static void launch(Context context) {
        Intent intent = new Intent();
        intent.setClass(context,SearchActivity.class);
        if(LanguageUtil.isRtlLayout()) {
            // The transition extra follows the layout direction: right-to-left layouts get the
            // right-side flag, and all others get the left-side one.
            intent.putExtra("extra_override_pending_transition_oncreate_right",true);
        }else {
            intent.putExtra("extra_override_pending_transition_oncreate_left",true);
        }
        // A context that is not an activity has no task of its own, so the new-task flag is added
        // when OSVersionUtils says this OS version needs it.
        if((!(context instanceof Activity)) && OSVersionUtils.requiresNewTaskFlag()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        if(searchFragment != null) {
            // Forwards every result to the fragment as well, once it exists.
            searchFragment.onActivityResult(requestCode,resultCode,data);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        enterTime = System.currentTimeMillis();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Time since the last resume; only positive spans are reported, under category 1.
        long useTime = System.currentTimeMillis() - enterTime;
        if(useTime > 0) {
            SearchDataReporter.reportSearchTime(1,useTime);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the home page's shared settling flag when the search screen goes away.
        HomePageFra.settling = false;
    }
}
