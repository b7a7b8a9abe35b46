/*
 * Handles a view click inside GroupInfoAdapter by calling onCancel on the adapter's listener, if
 * one is set. It then reports the click to the Sensors Analytics view-click aspect.
 */
package com.cmcm.letter.view.adapter;

import android.view.View;

import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class GroupInfoAdapterExpandMemberClickListener implements View.OnClickListener {
    private static final JoinPoint.StaticPart staticPart;
    final GroupInfoAdapter adapter;

    static {
        Factory factory = new Factory("GroupInfoAdapter.java", GroupInfoAdapterExpandMemberClickListener.class);
        staticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.letter.view.adapter.GroupInfoAdapter$1", "android.view.View", "v", "", "void"), 296);
    }

    GroupInfoAdapterExpandMemberClickListener(GroupInfoAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        JoinPoint point = Factory.makeJP(staticPart, this, this, view);

        try {
            // With no listener the click does nothing but is still tracked. The listener is read
            // at click time, so one set after construction is used.
            if (this.adapter.listener != null) {
                this.adapter.listener.onCancel();
            }
        } finally {
            ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
        }

    }
}
