package com.cmcm.user.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager over a fixed list of prebuilt views. Each page's object is the view itself.
 */
public class InsImgPagerAdapter extends PagerAdapter {
    /**
     * This is never set in the code shown, so it starts empty and getCount returns zero unless it is assigned elsewhere.
     */
    private List<View> views = new ArrayList<View>();

    public interface OnInsImageClickListener {
    }

    public int getCount() {
        return views.size();
    }

    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    public boolean isViewFromObject(View view, Object object) {
        // Because the page object is the view itself, plain reference equality is enough.
        return view == object;
    }
}
