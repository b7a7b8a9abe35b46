package com.cmcm.search.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.sensorsdata.analytics.android.runtime.AdapterViewOnItemClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * Result item click listener that only reports the click to the analytics aspect.
 */
class SearchFragmentClosure11 implements AdapterView.OnItemClickListener {
    private static final JoinPoint.StaticPart itemClickPoint;
    final SearchFragment fragment;

    static {
        Factory factory = new Factory("SearchFragment.java", SearchFragmentClosure11.class);
        itemClickPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onItemClick", "com.cmcm.search.fragment.SearchFragment$6", "android.widget.AdapterView:android.view.View:int:long", "parent:view:position:id", "", "void"), 242);
    }

    SearchFragmentClosure11(SearchFragment searchFragment) {
        this.fragment = searchFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        try {
            JoinPoint point = Factory.makeJP(itemClickPoint, this, this, new Object[]{adapterView, view, Conversions.intObject(position), Conversions.longObject(id)});
            // The item view's own click handling is left to the adapter.
            AdapterViewOnItemClickListenerAspectj.aspectOf().onItemClickAOP(point);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
