package com.cmcm.letter.view.adapter;

import android.view.View;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.letter.Presenter.GroupPresenter;
import com.cmcm.letter.message.rong.notification.BaseNotificationMsgContent;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Reject button for a join request to a group; sends the reply and reports the click to the
 * analytics aspect.
 */
class GroupNoticeAdapterClosure5 implements View.OnClickListener {
    // Join point handed to the analytics click aspect.
    private static final JoinPoint.StaticPart ON_CLICK_STATIC_PART;
    final GroupNoticeAdapter adapter;
    final BaseNotificationMsgContent content;

    static {
        Factory factory;
        // Built once per class; the signature and position must match the listener method for the
        // aspect.
        ON_CLICK_STATIC_PART = (factory = new Factory("GroupNoticeAdapter.java", GroupNoticeAdapterClosure5.class))
                .makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.letter.view.adapter.GroupNoticeAdapter$5", "android.view.View",
                "view", "", "void"), 365);
    }

    GroupNoticeAdapterClosure5(GroupNoticeAdapter groupNoticeAdapter, BaseNotificationMsgContent baseNotificationMsgContent) {
        this.adapter = groupNoticeAdapter;
        this.content = baseNotificationMsgContent;
    }

    @Override
    public void onClick(View view) {
        try {
            JoinPoint point = Factory.makeJP(ON_CLICK_STATIC_PART, this, this, view);
            try {
                // The two numbers pick the reject action for this kind of notice.
                GroupNoticeAdapter.access$5300(2, 2);
                GroupPresenter.getInstance();
                // False marks the reply as a refusal; the second argument is left empty.
                GroupPresenter.confirmApply(this.content.gid, "", this.content.uid, false, new AsyncActionCallback() {
                    @Override
                    public final void onResult(int errorCode, Object data) {
                        // The result goes to the adapter's handler for refused requests with the
                        // notice it belongs to.
                        GroupNoticeAdapter.access$5500(GroupNoticeAdapterClosure5.this.adapter, errorCode, GroupNoticeAdapterClosure5.this.content);
                    }
                });
            } finally {
                // Reporting sits in finally so the click is counted even when sending throws.
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
            }
        } catch (Throwable thrown) {
            // Checked throwables pass through unchanged instead of being wrapped.
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
