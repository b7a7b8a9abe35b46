/*
 * A fragment whose view is the letter_chat_choose_gift layout inflated against its host activity,
 * with view creation, clicks and resumes each reported to analytics aspects through AspectJ join
 * points. onCreateView does not inflate the view itself: it packs the fragment, its arguments and
 * the join point into InflateGiftViewAroundClosure and returns whatever the fragment aspect
 * returns for that closure, which calls inflateGiftView when run. resumed is true between onResume
 * and onPause.
 */
package com.cmcm.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.aspectj.runtime.internal.AroundClosure;

public class AnchorMomentsFra extends Fragment implements View.OnClickListener {
    /**
     * Static parts built once in the static block, one for each reported method: view creation,
     * click and resume.
     */
    private static final JoinPoint.StaticPart createViewJoinPoint;
    private static final JoinPoint.StaticPart clickJoinPoint;
    private static final JoinPoint.StaticPart resumeJoinPoint;
    /**
     * Set after super.onResume and cleared after super.onPause.
     */
    private boolean resumed = false;

    static {
        Factory factory = new Factory("AnchorMomentsFra.java", AnchorMomentsFra.class);
        createViewJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.cmcm.user.AnchorMomentsFra",
                "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                "inflater:container:savedInstanceState", "", "android.view.View"), 27);
        clickJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.user.AnchorMomentsFra", "android.view.View", "v", "", "void"), 54);
        resumeJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onResume", "com.cmcm.user.AnchorMomentsFra", "", "", "", "void"), 69);
    }

    public AnchorMomentsFra() {
    }

    public void onClick(View v) {
        try {
            JoinPoint point = Factory.makeJP(clickJoinPoint, this, this, v);
            try {
                // The view id is read but nothing branches on it, so a click only reaches the
                // aspect.
                v.getId();
            } finally {
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
            }
        } catch (Throwable throwable) {
            throw rethrowUnchecked(throwable);
        }
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onResume() {
        try {
            JoinPoint point = Factory.makeJP(resumeJoinPoint, this, this);
            try {
                super.onResume();
                this.resumed = true;
            } finally {
                // In finally, so the aspect is told about the resume even when super.onResume
                // throws.
                FragmentAspectj.aspectOf().onResumeMethod(point);
            }
        } catch (Throwable throwable) {
            throw rethrowUnchecked(throwable);
        }
    }

    /**
     * Static so the closure can call it with the fragment taken from its state array.
     */
    static final View inflateGiftView(AnchorMomentsFra fra) {
        return View.inflate(fra.getActivity(), R.layout.letter_chat_choose_gift, null);
    }

    public void onPause() {
        super.onPause();
        this.resumed = false;
    }

    public void onDestroyView() {
        super.onDestroyView();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            JoinPoint point = Factory.makeJP(createViewJoinPoint, this, this, new Object[]{inflater, container, savedInstanceState});
            FragmentAspectj aspectj = FragmentAspectj.aspectOf();
            // The closure reads index 0 as the fragment, so this order must match
            // InflateGiftViewAroundClosure.
            Object[] args = {this, inflater, container, savedInstanceState, point};
            return (View) aspectj.fragmentOnCreateViewMethod(new InflateGiftViewAroundClosure(args).linkClosureAndJoinPoint());
        } catch (Throwable throwable) {
            throw rethrowUnchecked(throwable);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static class InflateGiftViewAroundClosure extends AroundClosure {
        public InflateGiftViewAroundClosure(Object[] args) {
            super(args);
        }

        public final Object run(Object[] args) {
            // The run arguments are not used; the fragment is read from the state captured at
            // construction, where onCreateView put it first.
            return AnchorMomentsFra.inflateGiftView((AnchorMomentsFra) this.state[0]);
        }
    }
}
