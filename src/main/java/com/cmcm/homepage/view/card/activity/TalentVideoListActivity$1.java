package com.cmcm.homepage.view.card.activity;

import android.view.View;

import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class TalentVideoListActivity$1 implements View.OnClickListener
{
    private static final JoinPoint.StaticPart ON_CLICK_PART;
    final TalentVideoListActivity activity;
    
    static {
        Factory factory = new Factory("TalentVideoListActivity.java", TalentVideoListActivity$1.class);
        ON_CLICK_PART = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.homepage.view.card.activity.TalentVideoListActivity$1", "android.view.View", "v", "", "void"), 91);
    }
    
    TalentVideoListActivity$1(final TalentVideoListActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(final View view) {
        try {
            // The join point is built before finish() so that the click can be reported with this
            // view.
            final JoinPoint joinPoint = Factory.makeJP(ON_CLICK_PART, this, this, view);
            try {
                this.activity.finish();
            }
            finally {
                // The report runs in finally, so the click is recorded even if finish() throws.
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
            }
        }
        catch (Throwable throwable) {
            // Any throwable, checked ones included, leaves onClick unchanged and unwrapped.
            throw rethrow(throwable);
        }
    }

    // Rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
