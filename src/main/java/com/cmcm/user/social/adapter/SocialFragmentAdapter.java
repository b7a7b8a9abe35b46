/*
 * Pages social tabs in a ViewPager. tabTypes fixes the page count and titles, getItem builds each
 * page through SocialUtil, and the fragments list records which page fragments are currently
 * instantiated, one slot per position.
 */
package com.cmcm.user.social.adapter;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.cmcm.user.social.util.SocialUtil;

import java.util.List;

public class SocialFragmentAdapter extends FragmentStatePagerAdapter {
    /**
     * This is the caller's own list object, so the slot updates below are visible to the caller. A
     * slot holds null while its page is not instantiated.
     */
    private List<Fragment> fragments;
    private List<SocialUtil.SocialTabType> tabTypes;

    public SocialFragmentAdapter(FragmentManager fragmentManager, List<Fragment> list, List<SocialUtil.SocialTabType> list2) {
        super(fragmentManager);
        this.fragments = list;
        this.tabTypes = list2;
    }

    @Override
    @NonNull
    public Object instantiateItem(ViewGroup viewGroup, int i) {
        Fragment fragment = (Fragment) super.instantiateItem(viewGroup, i);
        // The list is padded with nulls so that set(i) has a slot to write to; for example, an
        // empty list with i = 2 grows to three slots before the fragment lands at index 2.
        while (this.fragments.size() <= i) {
            this.fragments.add(null);
        }
        this.fragments.set(i, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int i, Object obj) {
        super.destroyItem(viewGroup, i, obj);
        // The slot is cleared rather than removed, so the pages after it keep their indexes.
        this.fragments.set(i, null);
    }

    @Override
    public Fragment getItem(int i) {
        return SocialUtil.getFragment(i, this.tabTypes);
    }

    @Override
    public int getCount() {
        if (this.tabTypes != null) {
            return this.tabTypes.size();
        }
        return 0;
    }

    @Override
    public CharSequence getPageTitle(int i) {
        if (this.tabTypes != null) {
            // A null tabTypes yields a count of 0, so this path is not reached for any position.
            return this.tabTypes.get(i).title;
        }
        return "";
    }
}
