package com.cmcm.user;

import android.widget.CompoundButton;

import com.cm.crash.ServiceConfigManager;
import com.cmcm.BloodEyeApplication;
import com.sensorsdata.analytics.android.runtime.CheckBoxOnCheckedChangedAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * Listener for a test switch whose stored value needs an app restart; the toast tells the user to
 * kill the app.
 */
class TestSwitchActSensorDebugCheckListener implements CompoundButton.OnCheckedChangeListener {
    // Static join point handed to the check-change tracking advice
    private static final JoinPoint.StaticPart CHECKED_CHANGED_JOIN_POINT;
    final TestSwitchAct activity;

    static {
        Factory factory;
        // The signature names the enclosing anonymous listener class, so the advice sees that
        // class and not this one.
        CHECKED_CHANGED_JOIN_POINT = (factory = new Factory("TestSwitchAct.java", TestSwitchActSensorDebugCheckListener.class))
                .makeSJP("method-execution",
                factory.makeMethodSig("1", "onCheckedChanged", "com.cmcm.user.TestSwitchAct$13",
                "android.widget.CompoundButton:boolean", "buttonView:isChecked", "", "void"), 296);
    }

    TestSwitchActSensorDebugCheckListener(TestSwitchAct activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        try {
            JoinPoint point = Factory.makeJP(CHECKED_CHANGED_JOIN_POINT, this, this, buttonView, Conversions.booleanObject(isChecked));
            try {
                ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).saveBoolean("sensor_debug_switch", isChecked);
                // Only the value is saved here; it takes effect after the user restarts the app.
                TestSwitchAct.showToastMessage((CharSequence) "kill app!");
            } finally {
                // Runs in finally so tracking still fires if saving or the toast throws.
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
