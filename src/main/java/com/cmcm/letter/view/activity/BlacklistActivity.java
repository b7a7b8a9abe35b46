/*
 * Opens a two-page blacklist screen: a ViewPager holds two BlacklistFragment instances, built with
 * mode 1 and mode 3, and a TabLayout mirrors its pages. The first page is flagged to load on its
 * own, and each page is asked to set itself up through initOnce when the user selects it.
 */
package com.cmcm.letter.view.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.letter.view.adapter.BlackListPagerAdapter;
import com.cmcm.letter.view.fragment.BlacklistFragment;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.List;

public class BlacklistActivity extends BaseActivity {


    private BlackListPagerAdapter adapter;
    /**
     * Created in onCreate only after the page listener is registered, so the listener checks it
     * for null; list index equals pager position.
     */
    List<BlacklistFragment> fragments;


    private ViewPager viewPager;

    private TabLayout tabLayout;
    private ImageView backButton;

    public static void start(Context context) {
        // A null context is ignored, so nothing is started.
        if (context == null) {
            return;
        }

        context.startActivity(BaseActivity.createIntentWithPageFrom(context, BlacklistActivity.class, (byte) 0));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blacklist);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        backButton = (ImageView) findViewById(R.id.qr_act_back);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithBackwardTransition();
            }
        });


        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Selecting position i calls initOnce on fragment i; any exception it throws is
                // printed and swallowed so paging keeps working.
                if (fragments != null) {
                    try {
                        fragments.get(i).initOnce();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        fragments = new ArrayList<>();
        BlacklistFragment fan = new BlacklistFragment();
        fan.mode = 1;
        BlacklistFragment fo = new BlacklistFragment();
        fo.mode = 3;

        fragments.add(fan);
        fragments.add(fo);
        // Only the first page is marked pendingLoad; the second page relies on initOnce from
        // onPageSelected.
        fragments.get(0).pendingLoad = true;
        adapter = new BlackListPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);

        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);


        // setupWithViewPager builds one tab per adapter page and keeps the selected tab and pager
        // position in step; scrollable mode lets the tabs run wider than the screen.
        tabLayout.setupWithViewPager(viewPager);
    }


}
