package com.cmcm.cmlive.activity;

import android.widget.CompoundButton;

import com.cmcm.test.ChatroomTestCase;
import com.sensorsdata.analytics.android.runtime.CheckBoxOnCheckedChangedAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * Debug only: turns the chatroom test case on or off.
 */
class SettingActTestSwitchListener implements CompoundButton.OnCheckedChangeListener
{
    private static final JoinPoint.StaticPart onCheckedChangedStaticPart;
    final SettingAct activity;

    static {
        Factory factory;
        onCheckedChangedStaticPart = (factory = new Factory("SettingAct.java", SettingActTestSwitchListener.class))
                .makeSJP("method-execution",
                factory.makeMethodSig("1", "onCheckedChanged", "com.cmcm.cmlive.activity.SettingAct$11",
                "android.widget.CompoundButton:boolean", "buttonView:isChecked", "", "void"), 309);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        try {
            // The boolean is boxed so it can go into the join point's argument list.
            JoinPoint point = Factory.makeJP(onCheckedChangedStaticPart, this, this, buttonView, Conversions.booleanObject(isChecked));
            try {
                ChatroomTestCase.setEnabled(isChecked);
            } finally {
                CheckBoxOnCheckedChangedAspectj.aspectOf().onCheckedChangedAOP(point);
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    SettingActTestSwitchListener(SettingAct activity) {
        super();
        this.activity = activity;
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
