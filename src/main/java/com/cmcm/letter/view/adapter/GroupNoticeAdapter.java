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
        avatar.setOnClickListener(new GroupNoticeAdapterClosure9(this));
        contentText.setText(content.buildNoticeDisplayContent());
        view.setOnClickListener(new GroupNoticeAdapterClosure10(this));

        Boolean result = results.get(content);
        int type = content.getType();
        // 3: a user's request to join, 6: an invitation to the user (the notices' own types).
        if (result == null && (type == 3 || type == 6)) {
            acceptButton.setVisibility(View.VISIBLE);
            rejectButton.setVisibility(View.VISIBLE);
            resultText.setVisibility(View.GONE);
            if (type == 3) {
                acceptButton.setOnClickListener(new GroupNoticeAdapterClosure4(this, content));
                rejectButton.setOnClickListener(new GroupNoticeAdapterClosure5(this, content));
            } else {
                acceptButton.setOnClickListener(new GroupNoticeAdapterClosure6(this, content));
                rejectButton.setOnClickListener(new GroupNoticeAdapterClosure7(this, content));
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
    static void access$5300(int act, int noticeType) {
        GroupReport.reportFamilyChat("", AccountManager.getInstance().getUserId(), 0, noticeType, act, 0, 0);
    }

    // 同意申请的结果
    static void access$5400(GroupNoticeAdapter adapter, int errorCode, BaseNotificationMsgContent content) {
        adapter.handler.post(new GroupNoticeAdapterClosure13(adapter, errorCode, content));
    }

    // 拒绝申请的结果
    static void access$5500(GroupNoticeAdapter adapter, int errorCode, BaseNotificationMsgContent content) {
        adapter.handler.post(new GroupNoticeAdapterClosure8(adapter, errorCode, content));
    }

    // 同意邀请的结果
    static void access$5600(GroupNoticeAdapter adapter, int errorCode, BaseNotificationMsgContent content) {
        adapter.handler.post(new GroupNoticeAdapterClosure15(adapter, errorCode, content));
    }

    // 同意邀请成功后重新拉取该帮会资料
    static void access$5700(GroupNoticeAdapter adapter, int errorCode, Object data, BaseNotificationMsgContent content) {
        if (errorCode == 1) {
            GroupPresenter.fetchGroupInfo(content.gid, new GroupNoticeAdapterClosure16(adapter, content));
        }
    }

    // 拒绝邀请的结果
    static void access$5800(GroupNoticeAdapter adapter, int errorCode, BaseNotificationMsgContent content) {
        adapter.handler.post(new GroupNoticeAdapterClosure14(adapter, errorCode, content));
    }

    // 处理成功：记下结果并刷新列表
    static void access$5900(GroupNoticeAdapter adapter, BaseNotificationMsgContent content, boolean accepted) {
        adapter.results.put(content, accepted);
        adapter.notifyDataSetChanged();
    }

    // 处理失败
    static void access$6000(int errorCode) {
        ToastUtils.show(com.cm.common.runtime.ApplicationDelegate.getContext(),
                com.cm.common.runtime.ApplicationDelegate.getContext().getString(R.string.group_notice_failed), Toast.LENGTH_SHORT);
    }
}
