/*
 * Pages a caller-supplied list of BlacklistFragment instances in a ViewPager, with three fixed tab
 * titles read from string resources when the adapter is built. The page count follows the fragment
 * list, but titles are looked up by position in the three-entry array.
 */
package com.cmcm.letter.view.adapter;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.cmcm.BloodEyeApplication;
import com.cmcm.letter.view.fragment.BlacklistFragment;
import com.live.royal.R;

import java.util.List;

public class BlackListPagerAdapter extends FragmentStatePagerAdapter {
    private List<BlacklistFragment> fragments;
    /**
     * Title order is fixed to the first three positions, so getPageTitle for position 3 or higher
     * throws ArrayIndexOutOfBoundsException.
     */
    private String[] titles = {BloodEyeApplication.getInstance().getString(R.string.blacklist_page_disliketitle), BloodEyeApplication.getInstance().getString(R.string.banner_title), BloodEyeApplication.getInstance().getString(R.string.blacklist_page_blacktitle)};

    public BlackListPagerAdapter(FragmentManager fm,  List<BlacklistFragment> fragments){
        super(fm);
        this.fragments = fragments;
    }
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public void restoreState(Parcelable parcelable, ClassLoader classLoader) {
        // Any exception thrown while restoring saved fragment state is printed and swallowed, so
        // the pager carries on without that saved state.
        try {
            super.restoreState(parcelable, classLoader);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
