/*
 * Serves a list of ConvBaseFra pages to a FragmentPagerAdapter, one page per list entry in list
 * order.
 */
package com.torrovex.cmvideo.chat.whisper.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.torrovex.cmvideo.chat.whisper.view.ConvBaseFra;

import java.util.ArrayList;
import java.util.List;

public class WhisperMainAdapter extends FragmentPagerAdapter {

    private List<ConvBaseFra> fragments = new ArrayList<>();

    public WhisperMainAdapter(FragmentManager fm, List<ConvBaseFra> fragments) {
        super(fm);
        // A null list keeps the empty default, so getCount returns 0 instead of throwing; a
        // non-null list is kept by reference.
        if(fragments != null) {
            this.fragments = fragments;
        }
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
