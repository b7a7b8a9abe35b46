/*
 * Clears the publish account on the hosting VideoEditActivity when the left area is clicked, and
 * reports each click to a click-tracking aspect; other host activities only get the report.
 */
package com.cmcm.user.fra;

import android.view.View;

import com.cmcm.cmlive.activity.VideoEditActivity;
import com.cmcm.user.account.AccountInfo;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class FollowFraLeftAreaClickListener implements View.OnClickListener {
    private static final JoinPoint.StaticPart ajcStaticPart;
    final FollowFra followFra;

    FollowFraLeftAreaClickListener(FollowFra followFra) {
        this.followFra = followFra;
    }

    @Override
    public void onClick(View v) {
        JoinPoint joinPoint = Factory.makeJP(ajcStaticPart, this, this, v);
        try {
            if (this.followFra.getActivity() instanceof VideoEditActivity) {
                ((VideoEditActivity) this.followFra.getActivity()).setPublishAccount((AccountInfo) null);
            }
        } finally {
            // The report sits in finally, so the click is recorded even if the cast or
            // setPublishAccount throws; the join point carries this listener and the clicked view.
            ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
        }
    }

    static {
        Factory factory = new Factory("FollowFra.java", FollowFraLeftAreaClickListener.class);
        // Built once per class, this static part describes this onClick execution and is shared by
        // the join point made on every click.
        ajcStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.user.fra.FollowFra$4", "android.view.View", "v", "", "void"), 245);
    }
}
