/*
 * Shows a searchable list of a group's members so the user can pick one to mention; the chosen
 * UserInfo goes back to the launching activity under the "userinfo" extra. Loading runs as a chain
 * through the handler: the group info fetch sends what 2, which calls onClose; onClose either
 * serves cached members from GroupMemberManager or fetches one page, sending what 1; what 1 either
 * shows the finished list or increments page and calls onClose again. Typing in the search box
 * schedules a delayed filter over the loaded members on the same handler.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.letter.Presenter.GroupMemberManager;
import com.cmcm.letter.Presenter.GroupPresenter;
import com.cmcm.letter.data.UserInfo;
import com.cmcm.letter.view.BO.GroupDetailBo;
import com.cmcm.letter.view.adapter.GroupMemberListAdapter;
import com.cmcm.report.GroupReport;
import com.cmcm.user.account.AccountManager;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.List;

public class GroupAtMemberActivity extends BaseActivity {
    private EditText searchEditText;
    /**
     * Latest search box text; a scheduled SearchRun filters with this field when it runs, not with
     * its own query.
     */
    String searchText;
    /**
     * A placeholder holding only the group id until the info fetch replaces it.
     */
    GroupDetailBo groupDetail;
    GroupMemberListAdapter adapter;
    ListView listView;
    private ImageView backButton;
    /**
     * Set when an item is chosen; stays null if the screen is left with the back button, and is
     * returned either way.
     */
    UserInfo selectedUser;
    // 分页数
    int page = 1;
    List<UserInfo> searchResults = new ArrayList<>();
    // 当前群的全量的成员
    List<UserInfo> members = new ArrayList<>();
    /**
     * 群ID
     */
    private String groupId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_at);
        groupId = getIntent().getStringExtra("gid");
        // Before any network result the detail holds just the id, which onClose and the report
        // call read through userInfo.userId.
        groupDetail = new GroupDetailBo();
        UserInfo info = new UserInfo();
        info.userId = groupId;
        groupDetail.userInfo = info;
        noResultView = findViewById(R.id.at_no_result);
        backButton = (ImageView) findViewById(R.id.at_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }

        });
        searchEditText = (EditText) findViewById(R.id.at_search_content);
        listView = (ListView) findViewById(R.id.grouo_at_list);
        adapter = new GroupMemberListAdapter(GroupAtMemberActivity.this);
        adapter.mode = (2);
        // Choosing an item records it and finishes at once, and finish() returns it to the caller.
        adapter.listener = new GroupMemberListAdapter.AtitemChoseListener() {
            @Override
            public void onItemChosen(UserInfo userInfo) {
                selectedUser = userInfo;
                finish();
            }
        };
        listView.setAdapter(adapter);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                searchText = s.toString();
                // 搜索内容未变化
                if (searchRunnable != null) {
                    if (TextUtils.equals(searchRunnable.query, searchText)) {
                        return;
                    } else {
                        handler.removeCallbacks(searchRunnable);
                    }
                }
                searchRunnable = new SearchRun(searchText) {
                    @Override
                    public void run() {
                        // Matches are case-insensitive substrings of the nickname and leave out
                        // the current user; for example "an" matches "Anna" and "Ryan". An empty
                        // query matches every member, since every string contains "".
                        searchResults.clear();
                        for (int i = 0; i < members.size(); i++) {
                            if (members.get(i).userNickName.toLowerCase()
                                    .contains(searchText.toLowerCase())
                                    && (!members.get(i).userId.equals(AccountManager.getInstance().getUserId()))) {
                                searchResults.add(members.get(i));
                            }
                        }
                        if (searchResults.size() == 0) {
                            noResultView.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        } else {
                            noResultView.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            adapter.refreshList(searchResults);
                        }
                        // With an empty query the at-all entry is added for owners and members;
                        // otherwise an entry equal to a type-6 entry with no user is removed from
                        // index 0, and the list is redrawn.
                        if (TextUtils.isEmpty(searchText)) {
                            if (groupDetail.role == GroupDetailBo.ROLE_OWNER || groupDetail.role == GroupDetailBo.ROLE_MEMBER) {
                                adapter.addAtAllEntry();
                            }
                        } else {
                            if (adapter.items.contains(new GroupMemberListAdapter.MemeberListData(6, null))) {
                                adapter.items.remove(0);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                };

                handler.postDelayed(searchRunnable, 100);
            }
        });
        showLoading();
        // Success sends what 2, which starts member loading through onClose.
        GroupPresenter.getInstance().fetchGroupInfo(groupId, new AsyncActionCallback() {
            @Override
            public void onResult(int code, Object object) {
                Message msg = Message.obtain();
                msg.what = 2;
                msg.obj = object;
                msg.arg1 = code;
                handler.sendMessage(msg);
            }
        });

        // Reported with the placeholder detail, so only the group id is filled in at this point.
        GroupReport.reportFamilyMember(groupDetail.userInfo.userId, "", groupDetail.myRole, 0, 1);
    }


    /**
     * Request code 204 identifies this screen's result for the launcher.
     */
    public static void start(Activity launcher, String groupId) {
        Intent intent = new Intent();
        intent.setClass(launcher, GroupAtMemberActivity.class);
        intent.putExtra("gid", groupId);
        launcher.startActivityForResult(intent, 204);
    }

    /**
     * Every exit, back included, reports RESULT_OK with selectedUser, which may be null. After
     * finishing, focus goes to the search box and the soft keyboard is forced open; any failure
     * there is printed and ignored.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("userinfo", selectedUser);
        setResult(RESULT_OK, intent);
        super.finish();
        try {
            InputMethodManager systemService = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            searchEditText.requestFocus();
            systemService.showSoftInput(searchEditText, InputMethodManager.SHOW_FORCED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    View noResultView;
    /**
     * Receives both network results on the thread that built the activity, so it may update views
     * and the shared lists.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Object object;
            switch (msg.what) {
                case 1:
                    hideLoading();
                    object = msg.obj;
                    // Code 1 with a GroupDetailBo means success; isReadOnly marks a complete
                    // member list.
                    if (msg.arg1 == 1 && object instanceof GroupDetailBo) {
                        groupDetail = (GroupDetailBo) object;
                        if (groupDetail.isReadOnly) {

                            // A list of at most one member shows the no-result view instead of the
                            // list.
                            if (groupDetail.members.size() <= 1) {
                                noResultView.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                            } else {
                                noResultView.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                                adapter.setGroupDetail(groupDetail);
                                if (groupDetail.role == GroupDetailBo.ROLE_OWNER || groupDetail.role == GroupDetailBo.ROLE_MEMBER) {
                                    adapter.addAtAllEntry();
                                }
                            }
                            // The full list is kept for searching and cached under the group id,
                            // so later onClose calls are served from GroupMemberManager without a
                            // fetch.
                            members = groupDetail.members;
                            GroupMemberManager.getInstance().putMembers(groupDetail.userInfo.userId, members);
                        } else {
                            // member list not complete yet: request the next page
                            page++;
                            onClose();
                        }
                    } else {
                        showToastRes(R.string.network_unstable);
                    }
                    break;
                case 2:
                    object = msg.obj;
                    // On success the loading indicator stays up, because onClose will send a what
                    // 1 message that hides it.
                    if (msg.arg1 == 1 && object instanceof GroupDetailBo) {
                        groupDetail = (GroupDetailBo) object;
                        onClose();
                    } else {
                        hideLoading();
                        showToastRes(R.string.network_unstable);
                    }
                    break;
            }
        }

    };


    /**
     * A non-empty cache for the group skips the fetch: the cached list is marked complete and sent
     * as a successful what 1 message. Otherwise page number page is fetched; for example, if page
     * 1 comes back incomplete, the handler raises page to 2 and calls this again.
     */
    public final void onClose() {
        if (GroupMemberManager.getInstance().getMembers(groupId).size() > 0) {
            groupDetail.members = GroupMemberManager.getInstance().getMembers(groupDetail.userInfo.userId);
            groupDetail.isReadOnly = true;
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = groupDetail;
            msg.arg1 = 1;
            handler.sendMessage(msg);
            return;
        }
        GroupPresenter.getInstance().fetchMembers(groupDetail, page, new AsyncActionCallback() {
            @Override
            public void onResult(int code, Object object) {
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = object;
                msg.arg1 = code;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Most recently scheduled search; its query is compared with new text so repeated text is
     * skipped.
     */
    SearchRun searchRunnable;


    /**
     * A Runnable that keeps the text it was scheduled for, so afterTextChanged can tell when the
     * input has not changed.
     */
    public abstract static class SearchRun implements Runnable {
        public String query;

        public SearchRun(String query) {
            this.query = query;
        }
    }
}
