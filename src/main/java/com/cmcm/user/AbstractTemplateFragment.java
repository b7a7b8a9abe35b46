/*
 * Base for fragments that show a list: subclasses supply a layout id, a layout manager and an
 * adapter, and the base inflates the layout once and wires a SwipeRefreshLayout and a RecyclerView
 * from it. onCreateView does not inflate directly. It packs its arguments into a
 * CreateViewAroundClosure and passes that to FragmentAspectj, and the closure's run calls
 * createView. createView keeps the inflated view in the fragment's rootView, so later onCreateView
 * calls return the same view without building a new adapter. onResume reports to FragmentAspectj
 * after the superclass has run.
 */
package com.cmcm.user;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.user.fra.BaseFra;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.aspectj.runtime.internal.AroundClosure;

public abstract class AbstractTemplateFragment extends BaseFra {

    /**
     * Built once per class load; each call combines its static part with the current arguments
     * into a JoinPoint.
     */
    private static final JoinPoint.StaticPart onCreateViewPoint;
    private static final JoinPoint.StaticPart onResumePoint;

    protected SwipeRefreshLayout swipeRefreshLayout;
    protected RecyclerView recyclerView;

    static {
        Factory factory = new Factory("AbstractTemplateFragment.java", AbstractTemplateFragment.class);
        onCreateViewPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.cmcm.user.AbstractTemplateFragment",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 30);
        onResumePoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onResume", "com.cmcm.user.AbstractTemplateFragment", "", "", "", "void"), 106);
    }

    /**
     * The layout must contain views with ids swipe_refresh and fanslist_recyclerview. If either is
     * missing, findViewById returns null and createView throws NullPointerException.
     */
    @LayoutRes
    protected abstract int getLayoutId();

    protected abstract RecyclerView.LayoutManager createLayoutManager();

    /**
     * Called, together with createLayoutManager, only on the first createView for this fragment
     * while rootView is still null.
     */
    protected abstract RecyclerView.Adapter<RecyclerView.ViewHolder> createAdapter();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        try {
            JoinPoint point = Factory.makeJP(onCreateViewPoint, this, this, new Object[]{inflater, container, savedInstanceState});
            FragmentAspectj aspectj = FragmentAspectj.aspectOf();
            // run reads only indices 0 to 2, so this order must match it. savedInstanceState sits
            // at 3 unread, and the JoinPoint is last at 4.
            Object[] state = {this, inflater, container, savedInstanceState, point};
            // The aspect's result is cast to View, so a return value that is not a View throws
            // ClassCastException.
            return (View) aspectj.fragmentOnCreateViewMethod(new CreateViewAroundClosure(state).linkClosureAndJoinPoint());
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    static final View createView(final AbstractTemplateFragment fragment, LayoutInflater inflater, ViewGroup container) {
        // A non-null rootView is returned as is, so the layout, the refresh listener and the
        // adapter are set up once per rootView.
        if (fragment.rootView == null) {
            fragment.rootView = inflater.inflate(fragment.getLayoutId(), container, false);
            //~ init ui components
            fragment.swipeRefreshLayout = (SwipeRefreshLayout) fragment.rootView.findViewById(R.id.swipe_refresh);
            fragment.swipeRefreshLayout.setOnRefreshListener(new EmptyRefreshListener(fragment));
            fragment.recyclerView = (RecyclerView) fragment.rootView.findViewById(R.id.fanslist_recyclerview);
            fragment.recyclerView.setLayoutManager(fragment.createLayoutManager());
            fragment.recyclerView.setAdapter(fragment.createAdapter());
        }
        return fragment.rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        try {
            JoinPoint point = Factory.makeJP(onResumePoint, this, this);
            try {
                super.onResume();
            } finally {
                // Placed in finally, so the aspect is told of the resume even if super.onResume
                // throws; the catch then rethrows the same Throwable.
                FragmentAspectj.aspectOf().onResumeMethod(point);
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /** 不声明受检异常地重新抛出切面抛出的异常 */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static final class EmptyRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        final AbstractTemplateFragment fragment;

        EmptyRefreshListener(AbstractTemplateFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onRefresh() {
        }
    }

    public static class CreateViewAroundClosure extends AroundClosure {
        public CreateViewAroundClosure(Object[] state) {
            super(state);
        }

        @Override
        public final Object run(Object[] args) {
            Object[] state = this.state;
            AbstractTemplateFragment fragment = (AbstractTemplateFragment)state[0];
            LayoutInflater inflater = (LayoutInflater)state[1];
            ViewGroup container = (ViewGroup)state[2];
            return AbstractTemplateFragment.createView(fragment, inflater, container);
        }
    }
}
