/*
 * Shows a group's member list with pull-to-refresh paging and a nickname filter, and hands the
 * group back to the caller when closed. Each fetch goes through onClose, which asks GroupPresenter
 * for the current page and posts the result to the handler as message 1. The handler stores the
 * returned GroupDetailBo and its members, then shows either the whole group or the active filter.
 * Until allMembersLoaded is true, each successful message 1 advances page and fetches again, so
 * pages chain until the list is complete; the full list is then cached in GroupMemberManager. When
 * that cache holds any members, onResume replays it as message 2 instead of fetching.
 */
package com.cmcm.letter.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.letter.Presenter.GroupMemberManager;
import com.cmcm.letter.Presenter.GroupPresenter;
import com.cmcm.letter.data.UserInfo;
import com.cmcm.letter.view.BO.GroupDetailBo;
import com.cmcm.letter.view.adapter.GroupMemberListAdapter;
import com.cmcm.report.GroupReport;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class GroupMemeberListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static join point for onClick, built once in the static block and reused for every click
     * report.
     */
    private static final JoinPoint.StaticPart ON_CLICK_STATIC_PART;
    GroupMemberListAdapter adapter;
    private EditText searchEdit;
    GroupDetailBo group;
    /**
     * Created during construction on the main thread, so this Handler runs fetch results on the
     * thread that owns the views.
     */
    Handler handler = new Handler() {
        public final void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 1:
                    GroupMemeberListActivity.this.hideLoading();
                    GroupMemeberListActivity.this.listView.onRefreshComplete();
                    // Failure means a result code other than 1 or a payload that is not a
                    // GroupDetailBo; the refresh indicator is already cleared above, so the user
                    // sees a toast and paging stops.
                    if (message.arg1 != 1 || !(message.obj instanceof GroupDetailBo)) {
                        GroupMemeberListActivity.this.hideLoading();
                        GroupMemeberListActivity.showToastRes(R.string.network_unstable);
                        return;
                    } else {
                        GroupMemeberListActivity.this.group = (GroupDetailBo) message.obj;
                        GroupMemeberListActivity.this.members = GroupMemeberListActivity.this.group.members;
                        // With an empty search box the adapter gets the whole group; otherwise the
                        // new members are filtered by the current text, so a refresh keeps the
                        // user's search.
                        if (TextUtils.isEmpty(GroupMemeberListActivity.this.searchEdit.getText())) {
                            GroupMemeberListActivity.this.adapter.setGroupDetail(GroupMemeberListActivity.this.group);
                        } else {
                            GroupMemeberListActivity.filterMembers(GroupMemeberListActivity.this, GroupMemeberListActivity.this.searchEdit.getText().toString());
                        }
                        // Once every member is loaded, the full list is cached under the group's
                        // user id so onResume can skip the network next time.
                        if (GroupMemeberListActivity.this.group.allMembersLoaded) {
                            GroupMemberManager.getInstance().putMembers(GroupMemeberListActivity.this.group.userInfo.userId, GroupMemeberListActivity.this.members);
                            return;
                        }
                        // Not all members loaded yet: advance to the next page and fetch again, so
                        // pages 1, 2, 3 arrive in turn until allMembersLoaded is true.
                        GroupMemeberListActivity.this.page = GroupMemeberListActivity.this.page = GroupMemeberListActivity.this.page + 1;
                        GroupMemeberListActivity.this.onClose();
                        return;
                    }
                // Message 2 comes only from onResume with the cached group; it redraws the list
                // but neither caches nor pages, because the group is already marked fully loaded.
                case 2:
                    GroupMemeberListActivity.this.hideLoading();
                    GroupMemeberListActivity.this.group = (GroupDetailBo) message.obj;
                    GroupMemeberListActivity.this.members = GroupMemeberListActivity.this.group.members;
                    if (TextUtils.isEmpty(GroupMemeberListActivity.this.searchEdit.getText())) {
                        GroupMemeberListActivity.this.adapter.setGroupDetail(GroupMemeberListActivity.this.group);
                        return;
                    } else {
                        GroupMemeberListActivity.filterMembers(GroupMemeberListActivity.this, GroupMemeberListActivity.this.searchEdit.getText().toString());
                        return;
                    }
                default:
                    return;
            }
        }
    };
    View noResultView;
    /**
     * Page index sent to fetchMembers, starting at 1; reset to 1 on pull-down and on resume,
     * incremented on pull-up and during chained loading.
     */
    int page;
    PullToRefreshListView listView;
    String searchText;
    /**
     * Pending debounced filter task, kept so a newer query can cancel it and an unchanged query is
     * not scheduled twice.
     */
    GroupAtMemberActivity.SearchRun searchRunnable;
    /**
     * Unfiltered members of the latest loaded group; filterMembers searches this list, not the
     * rows the adapter currently shows.
     */
    List<UserInfo> members = new ArrayList();

    static {
        Factory factory = new Factory("GroupMemeberListActivity.java", GroupMemeberListActivity.class);
        ON_CLICK_STATIC_PART = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.letter.view.activity.GroupMemeberListActivity", "android.view.View", "v", "", "void"), 257);
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_group_memeber_list);
        // The group extra is required: onResume and the report call below read its userInfo
        // without a null check.
        this.group = (GroupDetailBo) getIntent().getParcelableExtra("group");
        TextView textView = (TextView) findViewById(R.id.title_left);
        textView.setVisibility(View.VISIBLE);
        // Special-type groups get the kingdom title, all others get the family title, and so does
        // the case where the extra is absent.
        if (this.group != null && this.group.isSpecialType()) {
            textView.setText(R.string.kingdom_member);
        } else {
            textView.setText(R.string.fam_member);
        }
        findViewById(R.id.img_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.title_text)).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.title_right)).setVisibility(View.GONE);
        this.listView = (PullToRefreshListView) findViewById(R.id.group_momber_listview);
        this.adapter = new GroupMemberListAdapter(this);
        this.listView.setAdapter(this.adapter);
        // BOTH enables pull-down, which restarts at page 1, and pull-up, which loads the next
        // page.
        this.listView.setMode(PullToRefreshBase.Mode.BOTH);
        this.listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            public final void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                GroupMemeberListActivity.this.page = 1;
                GroupMemeberListActivity.this.showLoading();
                GroupMemeberListActivity.this.onClose();
            }

            public final void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // Nothing more to load, but the indicator must still be cleared; it is posted to
                // the list so it runs after this callback returns.
                if (GroupMemeberListActivity.this.group.allMembersLoaded) {
                    GroupMemeberListActivity.this.listView.post(new Runnable() {
                        public final void run() {
                            GroupMemeberListActivity.this.listView.onRefreshComplete();
                        }
                    });
                    return;
                }
                GroupMemeberListActivity.this.page = GroupMemeberListActivity.this.page = GroupMemeberListActivity.this.page + 1;
                GroupMemeberListActivity.this.onClose();
            }
        });
        this.searchEdit = (EditText) findViewById(R.id.at_search_content);
        this.searchEdit.addTextChangedListener(new TextWatcher() {
            // Debounces filtering: each edit cancels the pending run and schedules a new one 100
            // ms later, so typing "a" then "ab" quickly filters once, for "ab". Text equal to the
            // last scheduled query is ignored.
            public final void afterTextChanged(Editable editable) {
                GroupMemeberListActivity.this.searchText = editable.toString();
                if (GroupMemeberListActivity.this.searchRunnable != null) {
                    if (TextUtils.equals(GroupMemeberListActivity.this.searchRunnable.query, GroupMemeberListActivity.this.searchText)) {
                        return;
                    }
                    GroupMemeberListActivity.this.handler.removeCallbacks(GroupMemeberListActivity.this.searchRunnable);
                }
                GroupMemeberListActivity.this.searchRunnable = new GroupAtMemberActivity.SearchRun(GroupMemeberListActivity.this.searchText) {
                    public final void run() {
                        // Reads searchText when it fires, which is the newest text, not only the
                        // query it was created with.
                        GroupMemeberListActivity.filterMembers(GroupMemeberListActivity.this, GroupMemeberListActivity.this.searchText);
                    }
                };
                GroupMemeberListActivity.this.handler.postDelayed(GroupMemeberListActivity.this.searchRunnable, 100);
            }

            public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }
        });
        this.noResultView = findViewById(R.id.member_no_result);
        GroupReport.reportFamilyMember(this.group.userInfo.userId, "", this.group.myRole, 0, 1);
    }

    public void onResume() {
        super.onResume();
        // A non-empty cache for this group means a full list was loaded before; it is replayed
        // through the handler with allMembersLoaded set, so pull-up will not fetch more. Otherwise
        // loading starts again from page 1.
        if (GroupMemberManager.getInstance().getMembers(this.group.userInfo.userId).size() > 0) {
            this.group.members = GroupMemberManager.getInstance().getMembers(this.group.userInfo.userId);
            this.group.allMembersLoaded = true;
            Message obtain = Message.obtain();
            obtain.obj = this.group;
            obtain.what = 2;
            obtain.arg1 = 1;
            this.handler.sendMessage(obtain);
            return;
        }
        this.page = 1;
        showLoading();
        onClose();
    }

    /**
     * Case-insensitive substring match on nicknames over members, e.g. query "AN" keeps "Anna" and
     * "Dan"; an empty query keeps every member because contains("") is true. The adapter's mode is
     * 1 for an empty query and 3 otherwise.
     */
    static void filterMembers(GroupMemeberListActivity groupMemeberListActivity, String charSequence) {
        List arrayList = new ArrayList();
        arrayList.clear();
        for (int i = 0; i < groupMemeberListActivity.members.size(); i++) {
            if (((UserInfo) groupMemeberListActivity.members.get(i)).userNickName.toLowerCase().contains(charSequence.toLowerCase())) {
                arrayList.add(groupMemeberListActivity.members.get(i));
            }
        }
        if (TextUtils.isEmpty(charSequence)) {
            groupMemeberListActivity.adapter.mode = 1;
        } else {
            groupMemeberListActivity.adapter.mode = 3;
        }
        // No match hides the list and shows the no-result view, leaving the adapter's previous
        // rows in place but unseen.
        if (arrayList.size() == 0) {
            groupMemeberListActivity.noResultView.setVisibility(View.VISIBLE);
            groupMemeberListActivity.listView.setVisibility(View.GONE);
            return;
        }
        groupMemeberListActivity.noResultView.setVisibility(View.GONE);
        groupMemeberListActivity.listView.setVisibility(View.VISIBLE);
        groupMemeberListActivity.adapter.refreshList(arrayList);
    }

    /**
     * Requests the current page for this group; the callback only packs the result code into arg1
     * and the payload into obj of message 1, so all view work happens in handleMessage.
     */
    final void onClose() {
        GroupPresenter.getInstance().fetchMembers(this.group, this.page, new AsyncActionCallback() {
            public final void onResult(int i, Object obj) {
                Message obtain = Message.obtain();
                obtain.what = 1;
                obtain.obj = obj;
                obtain.arg1 = i;
                GroupMemeberListActivity.this.handler.sendMessage(obtain);
            }
        });
    }

    /**
     * Starts the screen for a result; the caller picks the request code and receives the updated
     * group from finish.
     */
    public static void launch(Activity activity, GroupDetailBo groupDetailBo, int i) {
        Intent intent = new Intent();
        intent.setClass(activity, GroupMemeberListActivity.class);
        intent.putExtra("group", groupDetailBo);
        activity.startActivityForResult(intent, i);
    }

    /**
     * The back arrow hides the keyboard and closes; the join point goes to the click aspect in
     * finally, so the click is reported even if handling throws.
     */
    public void onClick(View view) {
        JoinPoint joinPoint = Factory.makeJP(ON_CLICK_STATIC_PART, this, this, view);
        try {
            if (view.getId() == R.id.img_left) {
                hideSoftInput();
                finish();
            }
        } finally {
            ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
        }
    }

    /**
     * Every close, back included, returns RESULT_OK (-1) with the current group, so the caller
     * picks up members loaded here.
     */
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("group", this.group);
        setResult(-1, intent);
        super.finish();
    }
}
