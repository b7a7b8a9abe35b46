/*
 * Serves a caller-supplied list of BaseFra pages to a pager by position, with the page count equal
 * to the list size. The list is kept by reference, so later changes to it show up here.
 */
package com.cmcm.dynamic.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cmcm.user.fra.BaseFra;

import java.util.List;

public class DynamicFragmentPagerAdapter extends FragmentPagerAdapter {
	private List<BaseFra> fragments = null;

	public DynamicFragmentPagerAdapter(FragmentManager fragmentManager, List<BaseFra> fragments) {
		super(fragmentManager);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// position must fall from 0 to size minus 1.
		return this.fragments.get(position);
	}

	@Override
	public int getCount() {
		return this.fragments.size();
	}
}
