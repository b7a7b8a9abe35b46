/*
 * Handles a click on the dialog's fans-group entry. It passes the owning dialog to
 * AnchorDialog.onFansGroupClick, posts function-activity code 2013 through PostALGDataUtil, and
 * hands a join point to the analytics click aspect.
 */
package com.cmcm.user.dialog;

import android.view.View;

import com.cm.util.PostALGDataUtil;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class GroupEntryClickListener implements View.OnClickListener {
    // join point used to report the click to the tracking aspect
    private static final JoinPoint.StaticPart onClickJoinPoint;
    /**
     * The task that installed this listener; its parent supplies the dialog used on click.
     */
    final GroupInfoUpdateTask owner;

    GroupEntryClickListener(GroupInfoUpdateTask updateTask) {
        this.owner = updateTask;
    }

    static {
        // Builds the static join point once, when the class loads; its signature strings describe
        // the click method to the aspect.
        Factory factory = new Factory("AnchorDialog.java", GroupEntryClickListener.class);
        onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.user.dialog.AnchorDialog$13$1$1", "android.view.View", "v", "", "void"), 1803);
    }

    @Override
    public void onClick(View view) {
        try {
            // A new join point is built on each click, binding this listener and the clicked view.
            JoinPoint point = Factory.makeJP(onClickJoinPoint, this, this, view);
            try {
                AnchorDialog.onFansGroupClick(this.owner.parent.dialog);
                PostALGDataUtil.postFunctionActive(2013);
            } finally {
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // rethrows the original throwable without wrapping it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
