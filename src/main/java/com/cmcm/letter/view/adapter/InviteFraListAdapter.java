/*
 * Serves pages to a FragmentPagerAdapter from a fragment list given by the caller, returning the
 * fragment at each position and the list size, with a null list giving zero pages.
 */
package com.cmcm.letter.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class InviteFraListAdapter extends FragmentPagerAdapter {
    /**
     * Holds the caller's list by reference, so later changes to it change the pages.
     */
    private List<Fragment> fragments;

    public InviteFraListAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm);
        this.fragments = fragmentList;
    }

    @Override
    public Fragment getItem(int i) {
        if (this.fragments != null) {
            return this.fragments.get(i);
        }
        return null;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so getItem is never expected to be called then.
        if (this.fragments != null) {
            return this.fragments.size();
        }
        return 0;
    }
}
