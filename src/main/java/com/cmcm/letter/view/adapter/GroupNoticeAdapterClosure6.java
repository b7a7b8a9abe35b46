package com.cmcm.letter.view.adapter;

import android.view.View;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.letter.Presenter.GroupPresenter;
import com.cmcm.letter.message.rong.notification.BaseNotificationMsgContent;
import com.cmcm.user.account.AccountManager;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Accept button for an invitation; the reply names the notice's user and the current account.
 */
class GroupNoticeAdapterClosure6 implements View.OnClickListener {
    // Join point handed to the analytics click aspect.
    private static final JoinPoint.StaticPart ON_CLICK_STATIC_PART;
    final GroupNoticeAdapter adapter;
    final BaseNotificationMsgContent content;

    static {
        Factory factory;
        // Built once per class; the signature and position must match the listener method for the
        // aspect.
        ON_CLICK_STATIC_PART = (factory = new Factory("GroupNoticeAdapter.java", GroupNoticeAdapterClosure6.class))
                .makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.letter.view.adapter.GroupNoticeAdapter$6", "android.view.View",
                "view", "", "void"), 518);
    }

    GroupNoticeAdapterClosure6(GroupNoticeAdapter groupNoticeAdapter, BaseNotificationMsgContent baseNotificationMsgContent) {
        this.adapter = groupNoticeAdapter;
        this.content = baseNotificationMsgContent;
    }

    @Override
    public void onClick(View view) {
        try {
            JoinPoint point = Factory.makeJP(ON_CLICK_STATIC_PART, this, this, view);
            try {
                // The two numbers pick the accept action for this kind of notice.
                GroupNoticeAdapter.access$5300(1, 3);
                GroupPresenter.getInstance();
                // Unlike the request reply, the notice's user id fills the second argument and the
                // current user fills the third.
                GroupPresenter.confirmApply(this.content.gid, this.content.uid, AccountManager.getInstance().getUserId(), true, new AsyncActionCallback() {
                    @Override
                    public final void onResult(int errorCode, Object data) {
                        // Both handlers get the same code; the second also gets the returned data.
                        GroupNoticeAdapter.access$5600(GroupNoticeAdapterClosure6.this.adapter, errorCode, GroupNoticeAdapterClosure6.this.content);
                        GroupNoticeAdapter.access$5700(GroupNoticeAdapterClosure6.this.adapter, errorCode, data, GroupNoticeAdapterClosure6.this.content);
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
