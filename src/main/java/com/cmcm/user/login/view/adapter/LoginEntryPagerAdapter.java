/*
 * Feeds a ViewPager from a list of fragments, treating a null or empty list as having no pages.
 */
package com.cmcm.user.login.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 登录入口页的FragmentAdapater.
 */

public class LoginEntryPagerAdapter extends FragmentPagerAdapter {

    private static final String TAG = "com.cmcm.user.login.view.adapter.LoginEntryPagerAdapter";

    private List<Fragment> fragments;

    protected LoginEntryPagerAdapter() {
        super(null);
    }

    @Override
    public Fragment getItem(int position) {
        // Returns null instead of throwing when the list is null or empty, or when the position is
        // outside 0 to size minus 1.
        if (fragments != null && !fragments.isEmpty() && position >= 0 && position < fragments.size())
            return fragments.get(position);
        else
            return null;
    }

    @Override
    public int getCount() {
        // Reporting 0 pages for a null or empty list means the pager never asks getItem for a
        // page.
        if (fragments == null || fragments.isEmpty()) {
            return 0;
        } else {
            return fragments.size();
        }
    }
}
