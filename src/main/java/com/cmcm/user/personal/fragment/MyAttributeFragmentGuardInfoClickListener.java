/*
 * Opens the guard info screen when its view is clicked and reports each click to the analytics
 * click aspect. onClick builds a join point for the call from a static part prepared once per
 * class, then launches GuardInfoActivity from the fragment's activity. The join point is handed to
 * the aspect in a finally block, so the click is reported even when the launch throws.
 */
package com.cmcm.user.personal.fragment;

import android.view.View;

import com.cmcm.user.guardin.page.GuardInfoActivity;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class MyAttributeFragmentGuardInfoClickListener implements View.OnClickListener {
    private static final JoinPoint.StaticPart staticPart;
    final MyAttributeFragment fragment;

    static {
        // The static part describes a void onClick(View) method, tagged with a source file name
        // and a line number. It is built once when the class loads and shared by all clicks.
        Factory factory = new Factory("MyAttributeFragment.java", MyAttributeFragmentGuardInfoClickListener.class);
        staticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.user.personal" +
                ".fragment.MyAttributeFragment$7", "android.view.View", "v", "", "void"),
                685);
    }

    MyAttributeFragmentGuardInfoClickListener(MyAttributeFragment attributeFragment) {
        this.fragment = attributeFragment;
    }

    @Override
    public void onClick(View v) {
        try {
            JoinPoint joinPoint = Factory.makeJP(staticPart, this, this, v);
            try {
                GuardInfoActivity.launch(this.fragment.activity);
            } finally {
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
            }
        } catch (Throwable throwable) {
            // Any throwable, checked or unchecked, is rethrown unchanged rather than wrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any throwable unchanged without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
