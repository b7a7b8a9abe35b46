package com.cmcm.user;

import android.widget.CompoundButton;

import com.calvatra.imutil.CMIMCalvatraClient;
import com.sensorsdata.analytics.android.runtime.CheckBoxOnCheckedChangedAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * Listener for one test switch that sets the IM client's private state, then reports the change to
 * tracking.
 */
class TestSwitchActImPrivateCheckListener implements CompoundButton.OnCheckedChangeListener {
    // Static join point handed to the check-change tracking advice
    private static final JoinPoint.StaticPart CHECKED_CHANGED_JOIN_POINT;
    final TestSwitchAct activity;

    static {
        Factory factory;
        // The signature names the enclosing anonymous listener class, so the advice sees that
        // class and not this one.
        CHECKED_CHANGED_JOIN_POINT = (factory = new Factory("TestSwitchAct.java", TestSwitchActImPrivateCheckListener.class))
                .makeSJP("method-execution",
                factory.makeMethodSig("1", "onCheckedChanged", "com.cmcm.user.TestSwitchAct$9",
                "android.widget.CompoundButton:boolean", "buttonView:isChecked", "", "void"), 254);
    }

    TestSwitchActImPrivateCheckListener(TestSwitchAct activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        try {
            JoinPoint point = Factory.makeJP(CHECKED_CHANGED_JOIN_POINT, this, this, buttonView, Conversions.booleanObject(isChecked));
            try {
                CMIMCalvatraClient.sharedInstance().setPrivateEnableState(isChecked);
            } finally {
                // Runs in finally so tracking still fires if the client call throws.
                CheckBoxOnCheckedChangedAspectj.aspectOf().onCheckedChangedAOP(point);
            }
        } catch (Throwable thrown) {
            // Rethrows whatever was caught as is, so checked exceptions leave without being
            // wrapped.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable from the advice unchanged without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
