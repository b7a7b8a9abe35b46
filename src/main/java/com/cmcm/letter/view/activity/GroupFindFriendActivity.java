/*
 * Shows a pageable list of recommended people, either phone contacts or Facebook friends depending
 * on the "type" extra, and lets the user toggle them into a selection that is returned to the
 * caller. onCreate wires up the list, adapter and listeners, then onClose issues the first
 * request. Presenter callbacks become Handler messages (what 11 or 12), so results are converted
 * by toUserInfos and appended to the adapter on the handler's thread. The handler and the refresh
 * listener share the page counter and the hasMore flag, and the next Facebook page is requested
 * only while hasMore is true. Selection changes flow through MemberSelectListener into
 * selectedUsers, which finish sends back with RESULT_OK.
 */
package com.cmcm.letter.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.letter.data.UserInfo;
import com.cmcm.letter.view.adapter.InviteUserListAdapter;
import com.cmcm.user.recommend.presenter.BO.RecContactBO;
import com.cmcm.user.recommend.presenter.BO.RecFbFriendBO;
import com.cmcm.user.recommend.presenter.BO.RecFbFriendData;
import com.cmcm.user.recommend.presenter.RecommendPresenter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.List;
import android.widget.ListView;
import com.cmcm.cms_cloud_config.CloudConfigExtra;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class GroupFindFriendActivity extends BaseActivity {
    /**
     * The 1-based page passed to getFbFriends. The handler advances it after each Facebook result
     * and compares it with 1 to decide whether an empty result means the whole list is empty.
     */
    private int page = 1;
    PullToRefreshListView listView;
    private InviteUserListAdapter adapter;
    /**
     * Gates further page requests in PageRefreshListener. It is cleared on a failed Facebook
     * result, or immediately for contacts.
     */
    boolean hasMore = true;
    private View emptyView;
    /**
     * Filled from the "list" extra and handed back under the same key in finish. It must be
     * non-null, because MemberSelectListener reads it on every toggle.
     */
    public ArrayList<UserInfo> selectedUsers;
    private ArrayList<UserInfo> memberList;
    private int type;
    // what 11: Facebook friends result, what 12: phone contacts result
    private Handler handler = new Handler() {
        // Created with the no-arg constructor, so messages run on the looper of the thread that
        // built the activity, which lets presenter callbacks reach views. An arg1 of 1 with a
        // matching payload is applied as a result, 3 shows loading, and any other value hides
        // loading and ends the load.
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 11:
                    if (msg.arg1 == 1 && (msg.obj instanceof RecFbFriendData)) {
                        hideLoading();
                        listView.onRefreshComplete();
                        RecFbFriendData data = (RecFbFriendData) msg.obj;
                        List list = data.friends;
                        if (list.size() > 0) {
                            adapter.addUsers(toUserInfos(list));
                        } else if (page == 1) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        // Example: on page 1, cursor "1" sets hasMore true and page to 2, while
                        // cursor "0" sets hasMore false but still moves page to 2. With an empty
                        // cursor, page is parsed from nextCursor instead and hasMore keeps its
                        // value; a non-integer nextCursor throws NumberFormatException here.
                        if (TextUtils.isEmpty(data.cursor)) {
                            page = Integer.parseInt(data.nextCursor);
                            return;
                        }
                        hasMore = data.cursor.equals("1");
                        page++;
                    } else if (msg.arg1 == 3) {
                        showLoading();
                    } else {
                        hideLoading();
                        listView.onRefreshComplete();
                        // Stops further page requests after a failed result. The empty view
                        // appears only if nothing was loaded before.
                        hasMore = false;
                        if (page == 1) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                    return;
                case 12:
                    // Contacts arrive as one plain List with no paging, and this branch does not
                    // complete the refresh indicator.
                    if (msg.arg1 == 1 && (msg.obj instanceof List)) {
                        hideLoading();
                        List obj = (List) msg.obj;
                        if (obj.size() > 0) {
                            adapter.addUsers(toUserInfos(obj));
                            return;
                        } else {
                            // Shown for any empty contact result, because contacts load in a
                            // single request.
                            emptyView.setVisibility(View.VISIBLE);
                            return;
                        }
                    } else if (msg.arg1 == 3) {
                        showLoading();
                        return;
                    } else {
                        hideLoading();
                        if (page == 1) {
                            emptyView.setVisibility(View.VISIBLE);
                            return;
                        }
                        return;
                    }
                default:
                    return;
            }
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_find_friend);
        // 1, the default, selects phone contacts and 2 selects Facebook friends. Any other value
        // shows the contacts title but loads Facebook friends, because onClose only checks for 1.
        type = getIntent().getIntExtra("type", 1);

        selectedUsers = getIntent().getParcelableArrayListExtra("list");
        memberList = getIntent().getParcelableArrayListExtra("member");
        BaseTracer baseTracer = new BaseTracerImpl("kewl_fam014");
        baseTracer.put("kid", 1);
        // The tag is type plus 2, so contacts report 3 and Facebook friends report 4. The adapter
        // gets the same value at the adapter setup below.
        baseTracer.put("tag", type + 2);
        baseTracer.report();
        listView = (PullToRefreshListView) findViewById(R.id.group_friend_listview);
        emptyView = findViewById(R.id.layout_empty_contact);
        TextView title = (TextView) findViewById(R.id.title_left);
        title.setVisibility(View.VISIBLE);
        if (type == 2) {
            title.setText(R.string.facebook_friends);
        } else {
            title.setText(R.string.phone_contacts);
        }
        ((ImageView) findViewById(R.id.img_left)).setOnClickListener(new FinishClickListener(this));
        ((TextView) findViewById(R.id.title_text)).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.title_right)).setVisibility(View.GONE);
        adapter = new InviteUserListAdapter(this);
        listView.setAdapter(adapter);
        adapter.tracerTag = type + 2;
        // Only a pull at the end of the list reaches the refresh listener, which drives paging.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(new PageRefreshListener(this));
        adapter.memberDataChangeListener = new MemberSelectListener(this);
        // Runs the first load after the adapter and listeners are attached, so the first result
        // has somewhere to go.
        onClose();
    }

    /**
     * For contacts, hasMore is cleared right after the asynchronous request starts, so later pulls
     * only end the refresh instead of reloading.
     */
    final void onClose() {
        if (type == 1) {
            onReplay2();
            hasMore = false;
        } else
            onReplay();
    }

    private void onReplay2() {
        // The callback may run on any thread, so it only packs the result code and data into a
        // message.
        RecommendPresenter.getInstance().getRecContacts(new AsyncActionCallback() {
            public final void onResult(int i, Object data) {
                Message msg = Message.obtain();
                msg.obj = data;
                msg.what = 12;
                msg.arg1 = i;
                handler.sendMessage(msg);
            }
        });
    }

    private void onReplay() {
        // page is read here and only advanced when the handler processes the result.
        RecommendPresenter.getInstance().getFbFriends(page, new AsyncActionCallback() {
            public final void onResult(int i, Object data) {
                Message msg = Message.obtain();
                msg.obj = data;
                msg.what = 11;
                msg.arg1 = i;
                handler.sendMessage(msg);
            }
        });
    }

    public void finish() {
        Intent data = new Intent();
        data.putExtra("list", selectedUsers);
        // -1 is Activity.RESULT_OK. The caller receives the current selection under "list", the
        // same key that onCreate reads.
        setResult(-1, data);
        super.finish();
    }

    /**
     * Builds one UserInfo per element: name goes into userId, avatar into userNickName, alias into
     * icon, and userType is set to 1. Elements of any other type still add an empty UserInfo, so
     * the output size always equals the input size. Integer.valueOf throws NumberFormatException
     * if reason or region is not an integer.
     */
    static ArrayList toUserInfos(List list) {
        ArrayList ret = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            Object object = list.get(i);
            UserInfo userinfo = new UserInfo();
            if (object instanceof RecFbFriendBO) {
                RecFbFriendBO bo = (RecFbFriendBO) object;
                userinfo.userId = bo.name;
                userinfo.verifyType = bo.status;
                userinfo.level = Integer.valueOf(bo.reason);
                userinfo.userNickName = bo.avatar;
                userinfo.icon = bo.alias;
                userinfo.userType = 1;
            } else if (object instanceof RecContactBO) {
                RecContactBO bo = (RecContactBO) object;
                userinfo.userId = bo.name;
                userinfo.verifyType = bo.sex;
                userinfo.level = Integer.valueOf(bo.region);
                userinfo.userNickName = bo.avatar;
                userinfo.icon = bo.alias;
                userinfo.userType = 1;
            }
            ret.add(userinfo);
        }
        return ret;
    }

    /**
     * Posted to the list view rather than run inline, so the call happens on a later pass of the
     * UI loop, after the refresh callback has returned.
     */
    static final class RefreshEndRunnable implements Runnable {
        final PageRefreshListener listener;

        RefreshEndRunnable(PageRefreshListener outer) {
            this.listener = outer;
        }

        public final void run() {
            listener.activity.listView.i();
        }
    }

    static final class PageRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
        final GroupFindFriendActivity activity;

        PageRefreshListener(GroupFindFriendActivity activity) {
            this.activity = activity;
        }

        public final void a(PullToRefreshBase<ListView> pullToRefreshBase) {
        }

        /**
         * While hasMore is set, this loads the next page through onClose; otherwise it posts
         * RefreshEndRunnable. For contacts hasMore is already false, so every pull takes the
         * second path.
         */
        public final void b(PullToRefreshBase<ListView> refreshView) {
            if (activity.hasMore) {
                activity.onClose();
            } else {
                activity.listView.post(new RefreshEndRunnable(this));
            }
        }
    }

    static final class InviteLimitToastRunnable implements Runnable {
        final GroupFindFriendActivity activity;
        /**
         * Carried into the toast text so the user sees the number that was reached.
         */
        final int limit;

        InviteLimitToastRunnable(GroupFindFriendActivity activity, int i) {
            this.activity = activity;
            this.limit = i;
        }

        public final void run() {
            GroupFindFriendActivity.showToastMessage(activity.getString(R.string.invite_limit_hint, limit));
        }
    }

    static final class MemberSelectListener implements InviteUserListAdapter.OnMemberDataChangeListener {
        final GroupFindFriendActivity activity;

        MemberSelectListener(GroupFindFriendActivity activity) {
            this.activity = activity;
        }

        /**
         * Toggles membership: a selected user is removed, and an unselected one is added unless
         * the limit from cloud key "invite_mbr_num" in "fam_config" (default 100) is reached.
         * Example: with 100 already selected under the default, the next new user is not added and
         * the limit toast is posted to the main handler instead. contains and remove rely on
         * UserInfo equality.
         */
        @Override
        public final void onMemberSelected(UserInfo userInfo) {
            UserInfo select = userInfo;
            if (activity.selectedUsers.contains(select)) {
                activity.selectedUsers.remove(select);
            } else {
                Integer.valueOf(2);
                int nLimit = CloudConfigExtra.getInt("fam_config", "invite_mbr_num", 100);
                if (activity.selectedUsers.size() >= nLimit) {
                    activity.mainHandler.post(new InviteLimitToastRunnable(activity, nLimit));
                } else {
                    activity.selectedUsers.add(select);
                }
            }
        }

    }

    static class FinishClickListener implements View.OnClickListener {
        /**
         * Describes the onClick join point; it is built once per class load and reused for every
         * click.
         */
        private static final JoinPoint.StaticPart onClickStaticPart;
        final GroupFindFriendActivity activity;

        static {
            Factory factory = new Factory("GroupFindFriendActivity.java", FinishClickListener.class);
            onClickStaticPart = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "onClick", "com.cmcm.letter.view.activity.GroupFindFriendActivity$1",
                            "android.view.View", "v", "", "void"), 79);
        }

        FinishClickListener(GroupFindFriendActivity activity) {
            this.activity = activity;
        }

        /**
         * Finishes the activity, which returns the selection, then always reports the click to the
         * aspect, even if finish throws.
         */
        @Override
        public void onClick(View view) {
            try {
                JoinPoint point = Factory.makeJP(onClickStaticPart, this, this, view);
                try {
                    activity.finish();
                } finally {
                    // lets the analytics aspect record the click
                    ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
                }
            } catch (Throwable thrown) {
                // Anything thrown by finish or the aspect propagates unchanged, including checked
                // throwables.
                throw rethrow(thrown);
            }
        }

        // rethrows any throwable unchanged, checked or not
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            // The cast to T is erased at runtime, so the original throwable is thrown without
            // wrapping. The RuntimeException return type only lets callers write "throw".
            throw (T) thrown;
        }

    }
}
