/*
 * Click handler that finishes the FavorActivity it was given. The click is then reported to the
 * analytics aspect from a finally block, so tracking runs even if finish throws.
 */
package com.cmcm.user;

import android.view.View;

import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class LeftAreaClickListener implements View.OnClickListener {
    FavorActivity activity;

    LeftAreaClickListener(FavorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        JoinPoint point = Factory.makeJP(joinPoint, this, this, v);
        try {
            activity.finish();
        } finally {
            ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
        }
    }
    private static final JoinPoint.StaticPart joinPoint;

    static {
        Factory factory = new Factory("FavorActivity.java", LeftAreaClickListener.class);
        joinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.user.FavorActivity$2", "android.view.View", "v", "", "void"), 128);
    }

}
