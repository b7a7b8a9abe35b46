/*
 * Forwards every overridden PagerAdapter callback to one wrapped adapter, so a subclass can
 * override only the calls it needs to change. Observer registration also goes to the wrapped
 * adapter, so data-change notifications reach observers whether they come through the wrapper or
 * the wrapped adapter. finishUpdate is the one call that changes behaviour: any exception from the
 * wrapped adapter is printed and logged rather than thrown.
 */
package com.cmcm.view;

import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.ralviria.recordlib.service.util.LogHelper;

class PagerAdapterWrapper extends PagerAdapter {
    /**
     * Adapter that receives every call; it is set once in the constructor and, being final, never
     * replaced.
     */
    @NonNull
    final PagerAdapter wrapped;

    protected PagerAdapterWrapper(@NonNull PagerAdapter wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public int getCount() {
        return wrapped.getCount();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return wrapped.isViewFromObject(view, o);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return wrapped.getPageTitle(position);
    }

    @Override
    public float getPageWidth(int position) {
        return wrapped.getPageWidth(position);
    }

    @Override
    public int getItemPosition(Object object) {
        return wrapped.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return wrapped.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        wrapped.destroyItem(container, position, object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        wrapped.setPrimaryItem(container, position, object);
    }

    @Override
    public void notifyDataSetChanged() {
        wrapped.notifyDataSetChanged();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Observers attach to the wrapped adapter's own observable, so its notifyDataSetChanged
        // reaches them with no extra forwarding from the wrapper.
        wrapped.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        wrapped.unregisterDataSetObserver(observer);
    }

    @Override
    public Parcelable saveState() {
        return wrapped.saveState();
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        wrapped.restoreState(state, loader);
    }

    @Override
    public void startUpdate(ViewGroup container) {
        wrapped.startUpdate(container);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        // Any exception from the wrapped adapter is swallowed here, so the pager that called
        // finishUpdate carries on as if the update had completed.
        try {
            wrapped.finishUpdate(container);
        } catch (Exception e) {
            e.printStackTrace();

            LogHelper.d("RtlPagerAdapterWrapper", "finishUpdate container = "
                    + container + ", Exception = " + e);
        }
    }
}
