package com.cmcm.letter.view.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.common.util.ToastUtils;
import com.cmcm.letter.Presenter.GroupPresenter;
import com.cmcm.letter.Presenter.MsgPresenter;
import com.cmcm.letter.message.rong.notification.BaseNotificationMsgContent;
import com.cmcm.report.GroupReport;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.view.RoundImageView;
import com.live.royal.R;

import java.util.HashMap;
import java.util.List;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import com.cm.common.common.AsyncActionCallback;
import com.cmcm.letter.util.LetterDispatcher;
import com.cmcm.letter.view.BO.GroupDetailBo;

/** 帮会通知列表（MyFamNoticeActivity）：入会申请（type 2）与入会邀请（type 3），可同意或拒绝。 */
public class GroupNoticeAdapter extends BaseAdapter {

    final Context context;
    final Handler handler = new Handler(Looper.getMainLooper());
    // 已处理的通知：true 同意，false 拒绝
    final HashMap<BaseNotificationMsgContent, Boolean> results = new HashMap<>();

    public GroupNoticeAdapter(Context context) {
        this.context = context;
    }

    private List<BaseNotificationMsgContent> notices() {
        return MsgPresenter.getInstance().noticeList;
    }

    @Override
    public int getCount() {
        return notices().size();
    }

    @Override
    public Object getItem(int position) {
        return notices().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_group_notice, parent, false);
        }
        BaseNotificationMsgContent content = notices().get(position);
        RoundImageView avatar = (RoundImageView) view.findViewById(R.id.group_notice_avatar);
        TextView contentText = (TextView) view.findViewById(R.id.group_notice_content);
        View acceptButton = view.findViewById(R.id.group_notice_accept);
        View rejectButton = view.findViewById(R.id.group_notice_reject);
        TextView resultText = (TextView) view.findViewById(R.id.group_notice_result);

        avatar.displayImage(content.uavatar, R.drawable.default_icon);
        avatar.setOnClickListener(new AvatarClickListener(this));
        contentText.setText(content.buildNoticeDisplayContent());
        view.setOnClickListener(new ItemClickListener(this));

        Boolean result = results.get(content);
        int type = content.getType();
        // 3: a user's request to join, 6: an invitation to the user (the notices' own types).
        if (result == null && (type == 3 || type == 6)) {
            acceptButton.setVisibility(View.VISIBLE);
            rejectButton.setVisibility(View.VISIBLE);
            resultText.setVisibility(View.GONE);
            if (type == 3) {
                acceptButton.setOnClickListener(new AcceptApplyClickListener(this, content));
                rejectButton.setOnClickListener(new RejectApplyClickListener(this, content));
            } else {
                acceptButton.setOnClickListener(new AcceptInviteClickListener(this, content));
                rejectButton.setOnClickListener(new RejectInviteClickListener(this, content));
            }
        } else {
            acceptButton.setVisibility(View.GONE);
            rejectButton.setVisibility(View.GONE);
            if (result != null) {
                resultText.setVisibility(View.VISIBLE);
                resultText.setText(result ? R.string.group_notice_accepted : R.string.group_notice_rejected);
            } else {
                resultText.setVisibility(View.GONE);
            }
        }
        return view;
    }

    /** 同意/拒绝点击上报：act 1 同意 2 拒绝，noticeType 2 申请 3 邀请 */
    static void reportNoticeAction(int act, int noticeType) {
        GroupReport.reportFamilyChat("", AccountManager.getInstance().getUserId(), 0, noticeType, act, 0, 0);
    }

    // 同意申请的结果
    static void onAcceptApplyResult(GroupNoticeAdapter adapter, int errorCode, BaseNotificationMsgContent content) {
        adapter.handler.post(new AcceptApplyResultRunnable(adapter, errorCode, content));
    }

    // 拒绝申请的结果
    static void onRejectApplyResult(GroupNoticeAdapter adapter, int errorCode, BaseNotificationMsgContent content) {
        adapter.handler.post(new RejectApplyResultRunnable(adapter, errorCode, content));
    }

    // 同意邀请的结果
    static void onAcceptInviteResult(GroupNoticeAdapter adapter, int errorCode, BaseNotificationMsgContent content) {
        adapter.handler.post(new AcceptInviteResultRunnable(adapter, errorCode, content));
    }

    // 同意邀请成功后重新拉取该帮会资料
    static void refreshJoinedGroupInfo(GroupNoticeAdapter adapter, int errorCode, Object data, BaseNotificationMsgContent content) {
        if (errorCode == 1) {
            GroupPresenter.fetchGroupInfo(content.gid, new JoinedGroupInfoCallback(adapter, content));
        }
    }

    // 拒绝邀请的结果
    static void onRejectInviteResult(GroupNoticeAdapter adapter, int errorCode, BaseNotificationMsgContent content) {
        adapter.handler.post(new RejectInviteResultRunnable(adapter, errorCode, content));
    }

    // 处理成功：记下结果并刷新列表
    static void markNoticeHandled(GroupNoticeAdapter adapter, BaseNotificationMsgContent content, boolean accepted) {
        adapter.results.put(content, accepted);
        adapter.notifyDataSetChanged();
    }

    // 处理失败
    static void showHandleFailedToast(int errorCode) {
        ToastUtils.show(com.cm.common.runtime.ApplicationDelegate.getContext(),
                com.cm.common.runtime.ApplicationDelegate.getContext().getString(R.string.group_notice_failed), Toast.LENGTH_SHORT);
    }

    /**
     * Click listener whose only action is reporting the click to the analytics aspect.
     */
    static class AvatarClickListener implements View.OnClickListener {
        // Join point handed to the analytics click aspect.
        private static final JoinPoint.StaticPart ON_CLICK_STATIC_PART;
        final GroupNoticeAdapter adapter;

        static {
            Factory factory;
            // Built once per class; the signature and position must match the listener method for the
            // aspect.
            ON_CLICK_STATIC_PART = (factory = new Factory("GroupNoticeAdapter.java", AvatarClickListener.class))
                    .makeSJP("method-execution",
                    factory.makeMethodSig("1", "onClick", "com.cmcm.letter.view.adapter.GroupNoticeAdapter$9", "android.view.View", "v",
                    "", "void"), 708);
        }

        AvatarClickListener(GroupNoticeAdapter groupNoticeAdapter) {
            this.adapter = groupNoticeAdapter;
        }

        @Override
        public void onClick(View view) {
            try {
                JoinPoint point = Factory.makeJP(ON_CLICK_STATIC_PART, this, this, view);
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
            } catch (Throwable thrown) {
                // Checked throwables from the aspect pass through unchanged instead of being wrapped.
                throw rethrow(thrown);
            }
        }

        // Rethrows any throwable without declaring it.
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Click listener whose only action is reporting the click to the analytics aspect.
     */
    static class ItemClickListener implements View.OnClickListener {
        // Join point handed to the analytics click aspect.
        private static final JoinPoint.StaticPart ON_CLICK_STATIC_PART;
        final GroupNoticeAdapter adapter;

        static {
            Factory factory;
            // Built once per class; the signature and position must match the listener method for the
            // aspect.
            ON_CLICK_STATIC_PART = (factory = new Factory("GroupNoticeAdapter.java", ItemClickListener.class))
                    .makeSJP("method-execution",
                    factory.makeMethodSig("1", "onClick", "com.cmcm.letter.view.adapter.GroupNoticeAdapter$10", "android.view.View",
                    "v", "", "void"), 713);
        }

        ItemClickListener(GroupNoticeAdapter groupNoticeAdapter) {
            this.adapter = groupNoticeAdapter;
        }

        @Override
        public void onClick(View view) {
            try {
                JoinPoint point = Factory.makeJP(ON_CLICK_STATIC_PART, this, this, view);
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
            } catch (Throwable thrown) {
                // Checked throwables from the aspect pass through unchanged instead of being wrapped.
                throw rethrow(thrown);
            }
        }

        // Rethrows any throwable without declaring it.
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Accept button for a join request to a group; sends the reply and reports the click to the
     * analytics aspect.
     */
    static class AcceptApplyClickListener implements View.OnClickListener {
        // Join point handed to the analytics click aspect.
        private static final JoinPoint.StaticPart ON_CLICK_STATIC_PART;
        final GroupNoticeAdapter adapter;
        final BaseNotificationMsgContent content;

        static {
            Factory factory;
            // Built once per class; the signature and position must match the listener method for the
            // aspect.
            ON_CLICK_STATIC_PART = (factory = new Factory("GroupNoticeAdapter.java", AcceptApplyClickListener.class))
                    .makeSJP("method-execution",
                    factory.makeMethodSig("1", "onClick", "com.cmcm.letter.view.adapter.GroupNoticeAdapter$4", "android.view.View",
                    "view", "", "void"), 347);
        }

        AcceptApplyClickListener(GroupNoticeAdapter groupNoticeAdapter, BaseNotificationMsgContent baseNotificationMsgContent) {
            this.adapter = groupNoticeAdapter;
            this.content = baseNotificationMsgContent;
        }

        @Override
        public void onClick(View view) {
            try {
                JoinPoint point = Factory.makeJP(ON_CLICK_STATIC_PART, this, this, view);
                try {
                    // The two numbers pick the accept action for this kind of notice.
                    GroupNoticeAdapter.reportNoticeAction(1, 2);
                    GroupPresenter.getInstance();
                    // The second argument is left empty here, unlike the invite reply, which passes
                    // the notice's user id.
                    GroupPresenter.confirmApply(this.content.gid, "", this.content.uid, true, new AsyncActionCallback() {
                        @Override
                        public final void onResult(int errorCode, Object data) {
                            // The result is handed back to the adapter together with the notice it
                            // belongs to.
                            GroupNoticeAdapter.onAcceptApplyResult(AcceptApplyClickListener.this.adapter, errorCode, AcceptApplyClickListener.this.content);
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

    /**
     * Reject button for a join request to a group; sends the reply and reports the click to the
     * analytics aspect.
     */
    static class RejectApplyClickListener implements View.OnClickListener {
        // Join point handed to the analytics click aspect.
        private static final JoinPoint.StaticPart ON_CLICK_STATIC_PART;
        final GroupNoticeAdapter adapter;
        final BaseNotificationMsgContent content;

        static {
            Factory factory;
            // Built once per class; the signature and position must match the listener method for the
            // aspect.
            ON_CLICK_STATIC_PART = (factory = new Factory("GroupNoticeAdapter.java", RejectApplyClickListener.class))
                    .makeSJP("method-execution",
                    factory.makeMethodSig("1", "onClick", "com.cmcm.letter.view.adapter.GroupNoticeAdapter$5", "android.view.View",
                    "view", "", "void"), 365);
        }

        RejectApplyClickListener(GroupNoticeAdapter groupNoticeAdapter, BaseNotificationMsgContent baseNotificationMsgContent) {
            this.adapter = groupNoticeAdapter;
            this.content = baseNotificationMsgContent;
        }

        @Override
        public void onClick(View view) {
            try {
                JoinPoint point = Factory.makeJP(ON_CLICK_STATIC_PART, this, this, view);
                try {
                    // The two numbers pick the reject action for this kind of notice.
                    GroupNoticeAdapter.reportNoticeAction(2, 2);
                    GroupPresenter.getInstance();
                    // False marks the reply as a refusal; the second argument is left empty.
                    GroupPresenter.confirmApply(this.content.gid, "", this.content.uid, false, new AsyncActionCallback() {
                        @Override
                        public final void onResult(int errorCode, Object data) {
                            // The result goes to the adapter's handler for refused requests with the
                            // notice it belongs to.
                            GroupNoticeAdapter.onRejectApplyResult(RejectApplyClickListener.this.adapter, errorCode, RejectApplyClickListener.this.content);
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

    /**
     * Accept button for an invitation; the reply names the notice's user and the current account.
     */
    static class AcceptInviteClickListener implements View.OnClickListener {
        // Join point handed to the analytics click aspect.
        private static final JoinPoint.StaticPart ON_CLICK_STATIC_PART;
        final GroupNoticeAdapter adapter;
        final BaseNotificationMsgContent content;

        static {
            Factory factory;
            // Built once per class; the signature and position must match the listener method for the
            // aspect.
            ON_CLICK_STATIC_PART = (factory = new Factory("GroupNoticeAdapter.java", AcceptInviteClickListener.class))
                    .makeSJP("method-execution",
                    factory.makeMethodSig("1", "onClick", "com.cmcm.letter.view.adapter.GroupNoticeAdapter$6", "android.view.View",
                    "view", "", "void"), 518);
        }

        AcceptInviteClickListener(GroupNoticeAdapter groupNoticeAdapter, BaseNotificationMsgContent baseNotificationMsgContent) {
            this.adapter = groupNoticeAdapter;
            this.content = baseNotificationMsgContent;
        }

        @Override
        public void onClick(View view) {
            try {
                JoinPoint point = Factory.makeJP(ON_CLICK_STATIC_PART, this, this, view);
                try {
                    // The two numbers pick the accept action for this kind of notice.
                    GroupNoticeAdapter.reportNoticeAction(1, 3);
                    GroupPresenter.getInstance();
                    // Unlike the request reply, the notice's user id fills the second argument and the
                    // current user fills the third.
                    GroupPresenter.confirmApply(this.content.gid, this.content.uid, AccountManager.getInstance().getUserId(), true, new AsyncActionCallback() {
                        @Override
                        public final void onResult(int errorCode, Object data) {
                            // Both handlers get the same code; the second also gets the returned data.
                            GroupNoticeAdapter.onAcceptInviteResult(AcceptInviteClickListener.this.adapter, errorCode, AcceptInviteClickListener.this.content);
                            GroupNoticeAdapter.refreshJoinedGroupInfo(AcceptInviteClickListener.this.adapter, errorCode, data, AcceptInviteClickListener.this.content);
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

    /**
     * Reject button for an invitation; the reply names the notice's user and the current account.
     */
    static class RejectInviteClickListener implements View.OnClickListener {
        // Join point handed to the analytics click aspect.
        private static final JoinPoint.StaticPart ON_CLICK_STATIC_PART;
        final GroupNoticeAdapter adapter;
        final BaseNotificationMsgContent content;

        static {
            Factory factory;
            // Built once per class; the signature and position must match the listener method for the
            // aspect.
            ON_CLICK_STATIC_PART = (factory = new Factory("GroupNoticeAdapter.java", RejectInviteClickListener.class))
                    .makeSJP("method-execution",
                    factory.makeMethodSig("1", "onClick", "com.cmcm.letter.view.adapter.GroupNoticeAdapter$7", "android.view.View",
                    "view", "", "void"), 537);
        }

        RejectInviteClickListener(GroupNoticeAdapter groupNoticeAdapter, BaseNotificationMsgContent baseNotificationMsgContent) {
            this.adapter = groupNoticeAdapter;
            this.content = baseNotificationMsgContent;
        }

        @Override
        public void onClick(View view) {
            try {
                JoinPoint point = Factory.makeJP(ON_CLICK_STATIC_PART, this, this, view);
                try {
                    // The two numbers pick the reject action for this kind of notice.
                    GroupNoticeAdapter.reportNoticeAction(2, 3);
                    GroupPresenter.getInstance();
                    // False marks the reply as a refusal of the invitation.
                    GroupPresenter.confirmApply(this.content.gid, this.content.uid, AccountManager.getInstance().getUserId(), false, new AsyncActionCallback() {
                        @Override
                        public final void onResult(int errorCode, Object data) {
                            // The result goes to the adapter's handler for refused invitations with
                            // the notice it belongs to.
                            GroupNoticeAdapter.onRejectInviteResult(RejectInviteClickListener.this.adapter, errorCode, RejectInviteClickListener.this.content);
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

    /**
     * Task that handles a finished request; type 1 takes the path with the flag true, any other type
     * goes to the type-only path.
     */
    static final class AcceptApplyResultRunnable implements Runnable {
        final GroupNoticeAdapter adapter;
        final BaseNotificationMsgContent content;
        final int type;

        AcceptApplyResultRunnable(GroupNoticeAdapter groupNoticeAdapter, int i, BaseNotificationMsgContent baseNotificationMsgContent) {
            this.adapter = groupNoticeAdapter;
            this.type = i;
            this.content = baseNotificationMsgContent;
        }

        @Override
        public final void run() {
            if (this.type == 1) {
                GroupNoticeAdapter.markNoticeHandled(this.adapter, this.content, true);
            } else {
                GroupNoticeAdapter.showHandleFailedToast(this.type);
            }
        }
    }

    /**
     * Task that handles a finished request; type 1 takes the path with the flag false, any other type
     * goes to the type-only path.
     */
    static final class RejectApplyResultRunnable implements Runnable {
        final GroupNoticeAdapter adapter;
        final BaseNotificationMsgContent content;
        final int type;

        RejectApplyResultRunnable(GroupNoticeAdapter groupNoticeAdapter, int i, BaseNotificationMsgContent baseNotificationMsgContent) {
            this.adapter = groupNoticeAdapter;
            this.type = i;
            this.content = baseNotificationMsgContent;
        }

        @Override
        public final void run() {
            if (this.type == 1) {
                GroupNoticeAdapter.markNoticeHandled(this.adapter, this.content, false);
            } else {
                GroupNoticeAdapter.showHandleFailedToast(this.type);
            }
        }
    }

    /**
     * Task that handles a finished request; type 1 takes the path with the flag true, any other type
     * goes to the type-only path.
     */
    static final class AcceptInviteResultRunnable implements Runnable {
        final GroupNoticeAdapter adapter;
        final BaseNotificationMsgContent content;
        final int type;

        AcceptInviteResultRunnable(GroupNoticeAdapter groupNoticeAdapter, int i, BaseNotificationMsgContent baseNotificationMsgContent) {
            this.adapter = groupNoticeAdapter;
            this.type = i;
            this.content = baseNotificationMsgContent;
        }

        @Override
        public final void run() {
            if (this.type == 1) {
                GroupNoticeAdapter.markNoticeHandled(this.adapter, this.content, true);
            } else {
                GroupNoticeAdapter.showHandleFailedToast(this.type);
            }
        }
    }

    /**
     * Task that handles a finished request; type 1 takes the path with the flag false, any other type
     * goes to the type-only path.
     */
    static final class RejectInviteResultRunnable implements Runnable {
        final GroupNoticeAdapter adapter;
        final BaseNotificationMsgContent content;
        final int type;

        RejectInviteResultRunnable(GroupNoticeAdapter groupNoticeAdapter, int i, BaseNotificationMsgContent baseNotificationMsgContent) {
            this.adapter = groupNoticeAdapter;
            this.type = i;
            this.content = baseNotificationMsgContent;
        }

        @Override
        public final void run() {
            if (this.type == 1) {
                GroupNoticeAdapter.markNoticeHandled(this.adapter, this.content, false);
            } else {
                GroupNoticeAdapter.showHandleFailedToast(this.type);
            }
        }
    }

    /**
     * Result of loading group details; any code but 1 is ignored without feedback.
     */
    static final class JoinedGroupInfoCallback implements AsyncActionCallback {
        final GroupNoticeAdapter adapter;
        final BaseNotificationMsgContent content;

        JoinedGroupInfoCallback(GroupNoticeAdapter groupNoticeAdapter, BaseNotificationMsgContent baseNotificationMsgContent) {
            this.adapter = groupNoticeAdapter;
            this.content = baseNotificationMsgContent;
        }

        @Override
        public final void onResult(int errorCode, Object data) {
            if (errorCode == 1) {
                // On success the data must be a GroupDetailBo or the cast throws.
                GroupDetailBo gdBo = (GroupDetailBo) data;
                int prime = gdBo.prime;
                int type = gdBo.type;
                if (prime == 1) {
                    LetterDispatcher.getInstance().updateGroupDetail(gdBo);
                }
                if (type == 1) {
                    // Uses the notice's group id, not the one in the loaded details.
                    LetterDispatcher.getInstance().setPushFlag(this.content.gid, 1);
                }
                // The presenter is updated whatever the values of prime and type.
                com.cmcm.letter.data.DataController.getInstance().updateGroupDetail(gdBo);
            }
        }
    }
}
