/*
 * Click handler for the FavorActivity title. It forwards the click to the activity's
 * titleClickListener when one is set and does nothing otherwise. In both cases the finally block
 * passes a join point to the analytics aspect.
 */
package com.cmcm.user;

import android.view.View;

import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class TitleAreaClickListener implements View.OnClickListener {

    FavorActivity activity;
    TitleAreaClickListener(FavorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        JoinPoint point = Factory.makeJP(joinPoint, this, this, v);
        try {
            if(activity.titleClickListener != null) {
                activity.titleClickListener.onTitleClick();
            }
        } finally {
            ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
        }
    }
    private static final JoinPoint.StaticPart joinPoint;

    static {
        Factory factory = new Factory("FavorActivity.java", TitleAreaClickListener.class);
        joinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.user.FavorActivity$1", "android.view.View", "v", "", "void"), 116);
    }
}
