package com.cmcm.user.lib_zxing.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cmcm.user.lib_zxing.view.QRCodeImageFrg;
import com.live.royal.R;

import java.util.List;

/**
 * Pages of the QR code screen: the user's own code and the scanner, titled for the tab layout.
 */
public class QRCodePagerAdapter extends FragmentPagerAdapter {
    private final Context context;
    private final List<Fragment> fragments;

    public QRCodePagerAdapter(FragmentManager fm, Context context, List<Fragment> fragments) {
        super(fm);
        this.context = context;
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
        return context.getString(fragments.get(position) instanceof QRCodeImageFrg ? R.string.qr_title_me : R.string.qr_title_scan);
    }
}
