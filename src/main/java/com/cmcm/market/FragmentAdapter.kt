/*
 * Pager adapter whose pages are a replaceable list of BaseFra. setFragmentList swaps the contents
 * and notifies the pager, and getItem and getCount read positions directly from that list.
 */
package com.cmcm.market

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import com.cmcm.user.fra.BaseFra

class FragmentAdapter(private val fm: FragmentManager)
    : FragmentPagerAdapter(fm) {

    private val fragmentList = ArrayList<BaseFra>()

    public fun setFragmentList(list: List<BaseFra>) {
        fragmentList.clear()
        fragmentList.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): Fragment {
        return fragmentList[position]
    }

    override fun getCount(): Int {
        return fragmentList.size
    }
}
