package com.cmcm.cmlive.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.cm.common.util.ToastUtils;
import com.cm.crash.ServiceConfigManager;
import com.cmcm.live.utils.ServerAddressUtils;
import com.sensorsdata.analytics.android.runtime.SpinnerOnItemSelectedAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * Debug only: stores the chosen QA host.
 */
class SettingActServerSelectedListener implements AdapterView.OnItemSelectedListener
{
    private static final JoinPoint.StaticPart onItemSelectedStaticPart;
    final SettingAct activity;

    static {
        Factory factory;
        onItemSelectedStaticPart = (factory = new Factory("SettingAct.java", SettingActServerSelectedListener.class))
                .makeSJP("method-execution",
                factory.makeMethodSig("1", "onItemSelected", "com.cmcm.cmlive.activity.SettingAct$12",
                "android.widget.AdapterView:android.view.View:int:long", "parent:view:position:id", "", "void"), 330);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        try {
            JoinPoint point = Factory.makeJP(onItemSelectedStaticPart, this, this,
                    new Object[]{parent, view, Conversions.intObject(position), Conversions.longObject(id)});
            try {
                // Skips storing while the saved selection is being restored, so the restore does
                // not save the value again or show the toast.
                if (!activity.spinnerInitializing) {
                    ServiceConfigManager.getInstance(activity).setDebugServerUrl(ServerAddressUtils.qaHosts[position]);
                    // The stored URL takes effect only after the app process restarts, as the
                    // toast says.
                    ToastUtils.show(activity, "退出App，杀死进程后生效！", Toast.LENGTH_SHORT);
                }
                // Clears the restore flag after every callback, whether or not the value was
                // stored.
                SettingAct.resetSpinnerInitializing(activity);
            } finally {
                SpinnerOnItemSelectedAspectj.aspectOf().onItemSelectedAOP(point);
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    SettingActServerSelectedListener(SettingAct activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
