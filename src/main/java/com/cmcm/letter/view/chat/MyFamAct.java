/*
 * Shows a user's families (groups) as a list, built from up to four server queries: the group
 * quota (message 101), listJoinedGroups (102), listRecommendedGroups (103) and the conversation
 * list (104). Every reply is posted to mHandler on the main thread, which records it, sets its
 * flag and calls buildList; buildList assembles rows only when the flags it needs are set. When
 * the list is shown, member lists are requested for each of the user's families and merged in by
 * onFamilyMembersLoaded once all have replied. Clicking a row that leaves the screen sets
 * reloadPending, so the next onResume clears all state and runs the whole load again.
 */
package com.cmcm.letter.view.chat;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.util.NetworkUtil;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.letter.Presenter.FollowManager;
import com.cmcm.letter.Presenter.GroupPresenter;
import com.cmcm.letter.data.DataController;
import com.cmcm.letter.data.DataControllerUsersByNameReceiver;
import com.cmcm.letter.data.DataOperJobService;
import com.cmcm.letter.data.UserInfo;
import com.cmcm.letter.view.BO.GroupDetailBo;
import com.cmcm.letter.view.BO.MyFamInfo;
import com.cmcm.letter.view.BO.UserGroupQuota;
import com.cmcm.letter.view.activity.GroupApplyActivity;
import com.cmcm.letter.view.activity.GroupInfoActivity;
import com.cmcm.letter.view.activity.GroupInviteActivity;
import com.cmcm.letter.view.adapter.MyFamAdapter;
import com.cmcm.letter.view.adapter.MyFamItemDecoration;
import com.cmcm.notification.ActivityAct;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.ad.view.dialog.RechargeDialogFragment;
import com.cmcm.user.dialog.DialogUtils;
import com.ixvatra.security.util.MyAlertDialog;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import com.cm.kinfoc.BaseTracer;

public class MyFamAct extends BaseActivity implements View.OnClickListener {
    /**
     * Filled from the message-102 reply (listJoinedGroups). Each non-null entry with a userInfo
     * becomes a status-3 row in famInfos.
     */
    private List<GroupDetailBo> myGroups;
    /**
     * Filled from the message-103 reply (listRecommendedGroups). It is shown as a status-4 header
     * followed by one status-5 row per group.
     */
    private List<GroupDetailBo> otherGroups;
    private RecyclerView famList;
    RechargeDialogFragment rechargeDialog;
    private MyAlertDialog mAlertDialog;
    private View progressView;
    /**
     * Conversations from message 104. A conversation whose userId matches a group supplies that
     * group's joinTime sort key.
     */
    private List<UserInfo> users;
    /**
     * The four load flags are set once per load cycle by mHandler. For another user's page,
     * onClose presets all but groupsLoaded.
     */
    private boolean quotaLoaded = false;
    private boolean joinedLoaded = false;
    private boolean groupsLoaded = false;
    private boolean usersLoaded = false;
    /**
     * True once famInfos has been built for the current cycle, so phase one of buildList never
     * runs twice.
     */
    private boolean listBuilt = false;
    /**
     * Set in onCreate so that the onResume right after creation does not trigger a reload.
     */
    private boolean firstResume = false;
    /**
     * Set by every adapter click that may leave the screen. onReplay2 checks it to decide whether
     * to reload on return.
     */
    private boolean reloadPending = false;
    private boolean refreshing = false;
    /**
     * Sorted rows for the user's own families. A row's index here is passed as the kind of its
     * member request.
     */
    List<MyFamInfo> famInfos = new ArrayList<>();
    /**
     * Member replies collected until there is one per famInfos entry.
     */
    List<GroupMembers> memberCache = new ArrayList<>();
    /**
     * Backing list handed to every new MyFamAdapter. buildList clears and refills it.
     */
    private List<MyFamInfo> dataList = new ArrayList<>();
    MyFamAdapter mAdapter = null;
    private String userID = "";
    private String userName = "";
    /**
     * Stays null when the quota request fails, or when viewing another user. Without it, no create
     * row is offered and onCreateClick only traces.
     */
    UserGroupQuota mQuota = null;
    // Each request reports here; the list is built once all required parts have arrived.
    private Handler mHandler = new Handler() {
        @Override
        public final void handleMessage(Message message) {
            super.handleMessage(message);
            // Replies can arrive after the activity is destroyed. They are dropped so no views are
            // touched.
            if (MyFamAct.this.destroyed) {
                return;
            }
            switch (message.what) {
                case 101:
                    // The flag guard ignores a repeated 101 in the same cycle. The flag is set
                    // even on failure (arg1 != 1), so a failed quota load still lets the list
                    // build, just without a create row.
                    if (!MyFamAct.this.quotaLoaded) {
                        MyFamAct.this.quotaLoaded = true;
                        if (message.arg1 == 1 && message.obj != null && (message.obj instanceof UserGroupQuota)) {
                            MyFamAct.this.mQuota = (UserGroupQuota) message.obj;
                        }
                        MyFamAct.buildList(MyFamAct.this);
                        return;
                    }
                    return;
                case 102:
                    if (!MyFamAct.this.groupsLoaded) {
                        MyFamAct.this.groupsLoaded = true;
                        if (message.arg1 == 1 && message.obj != null && (message.obj instanceof List)) {
                            MyFamAct.this.myGroups = (List) message.obj;
                        }
                        MyFamAct.buildList(MyFamAct.this);
                        return;
                    }
                    return;
                case 103:
                    if (!MyFamAct.this.joinedLoaded) {
                        MyFamAct.this.joinedLoaded = true;
                        if (message.arg1 == 1 && message.obj != null && (message.obj instanceof List)) {
                            MyFamAct.this.otherGroups = (List) message.obj;
                        }
                        MyFamAct.buildList(MyFamAct.this);
                        return;
                    }
                    return;
                case 104:
                    // Unlike the other cases, 104 has no guard and no arg1 result check. A null or
                    // non-list obj leaves users as it was.
                    MyFamAct.this.usersLoaded = true;
                    if (message.obj != null && (message.obj instanceof List)) {
                        MyFamAct.this.users = (List) message.obj;
                    }
                    MyFamAct.buildList(MyFamAct.this);
                    return;
                default:
                    return;
            }
        }
    };
    /**
     * Row actions from the adapter. Each one that navigates away sets reloadPending first, so the
     * list is rebuilt when the user comes back.
     */
    MyFamAdapter.MyFraAdapterCallBack mAdapterCallBack = new MyFamAdapter.MyFraAdapterCallBack() {
        @Override
        public final void onJoinClick(GroupDetailBo groupDetailBo) {
            MyFamAct.this.reloadPending = true;
            GroupApplyActivity.start(MyFamAct.this, groupDetailBo.userInfo.userId);
        }

        @Override
        public final void onGroupClick(GroupDetailBo groupDetailBo) {
            MyFamAct.this.reloadPending = true;
            // Opens the group chat when the viewer has a role in the group (myRole >= 0) or is on
            // their own page (userID null, empty or equal to the account id). Otherwise, on
            // another user's page, it opens the group's info screen with mode 1.
            if (groupDetailBo.myRole >= 0 || MyFamAct.this.userID == null || TextUtils.isEmpty(MyFamAct.this.userID) || MyFamAct.this.userID.equals(AccountManager.getInstance().getUserId())) {
                // The group's userInfo object is modified in place before it is passed to the
                // chat.
                UserInfo userInfo = groupDetailBo.userInfo;
                userInfo.userType = 4;
                userInfo.role = groupDetailBo.role;
                userInfo.memberCount = groupDetailBo.memberCount;
                userInfo.ownerId = groupDetailBo.ownerUid;
                LetterChatAct.start(MyFamAct.this, 201, userInfo, 3);
                // The kid values pair up: 1 is traced by buildList when a section appears, and 2
                // is traced here when the user taps.
                MyFamAct.traceFamTap((byte) 2);
                return;
            }
            GroupInfoActivity.start(MyFamAct.this, groupDetailBo.userInfo.userId, 1);
        }

        @Override
        public final void onRecommendClick(GroupDetailBo groupDetailBo) {
            MyFamAct.this.reloadPending = true;
            GroupInfoActivity.start(MyFamAct.this, groupDetailBo.userInfo.userId, 5);
            MyFamAct.traceFamJoin((byte) 2);
        }

        @Override
        public final void onExpandClick(MyFamInfo myFamInfo) {
            MyFamAct.requestExpand(MyFamAct.this, myFamInfo);
        }

        @Override
        public final void onCreateClick() {
            MyFamAct.this.reloadPending = true;
            // These three branches match the conditions at 480 that decide whether buildList shows
            // the create row. maxCount 1 opens the invite screen, with memberLimit taken from
            // buyCount. maxCount 2 with a label opens that label as a URL. maxCount 0 with
            // totalLimit 1 asks whether to buy a quota.
            if (MyFamAct.this.mQuota != null) {
                if (MyFamAct.this.mQuota.maxCount == 1) {
                    GroupDetailBo groupDetailBo = new GroupDetailBo();
                    groupDetailBo.memberLimit = MyFamAct.this.mQuota.buyCount;
                    GroupInviteActivity.launch(MyFamAct.this, groupDetailBo);
                } else if (MyFamAct.this.mQuota.maxCount == 2 && !TextUtils.isEmpty(MyFamAct.this.mQuota.label)) {
                    ActivityAct.launchWithUrl(MyFamAct.this, MyFamAct.this.mQuota.label, true);
                } else if (MyFamAct.this.mQuota.maxCount == 0 && MyFamAct.this.mQuota.totalLimit == 1) {
                    // While a dialog is already showing, a second tap does nothing, so dialogs
                    // never stack.
                    if (MyFamAct.this.mAlertDialog != null && MyFamAct.this.mAlertDialog.isShowing()) {
                        return;
                    }
                    MyAlertDialog.Builder builder2 = new MyAlertDialog.Builder(MyFamAct.this);
                    builder2.setMessage(MyFamAct.this.getString(R.string.buy_grp_quota));
                    builder2.setPositiveButton(MyFamAct.this.getString(R.string.group_quit_confirm).toUpperCase(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The field is cleared before queryBuyQuota, so a later tap can build
                            // a fresh dialog.
                            MyFamAct.this.mAlertDialog.dismiss();
                            MyFamAct.this.mAlertDialog = null;
                            MyFamAct.queryBuyQuota(MyFamAct.this);
                        }
                    });
                    builder2.setNegativeButton(MyFamAct.this.getString(R.string.cancel).toUpperCase(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            MyFamAct.this.mAlertDialog.dismiss();
                            MyFamAct.this.mAlertDialog = null;
                        }
                    });
                    MyFamAct.this.mAlertDialog = builder2.create();
                    // Clears the field however the dialog closes, including back press or an
                    // outside tap, not only through the two buttons.
                    MyFamAct.this.mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public final void onDismiss(DialogInterface dialogInterface) {
                            MyFamAct.this.mAlertDialog = null;
                        }
                    });
                    MyFamAct.this.mAlertDialog.show();
                }
            }
            // Traced even when mQuota is null or no branch matched.
            MyFamAct.traceFamShow((byte) 2);
        }
    };

    /**
     * Without user extras, userID ends up null and the screen shows the signed-in user's own
     * families.
     */
    public static void launch(Context context) {
        if (context == null) {
            return;
        }
        context.startActivity(createIntentWithPageFrom(context, MyFamAct.class, (byte) 0));
    }

    /**
     * str is stored as msg_user_id and str2 as msg_user_name. loadPageFrom reads both back in
     * onCreate.
     */
    public static void launchWithUser(Context context, String str, String str2) {
        if (context == null) {
            return;
        }
        Intent createIntentWithPageFrom = createIntentWithPageFrom(context, MyFamAct.class, (byte) 0);
        createIntentWithPageFrom.putExtra("msg_user_id", str);
        createIntentWithPageFrom.putExtra("msg_user_name", str2);
        context.startActivity(createIntentWithPageFrom);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.act_my_fam);
        this.firstResume = true;
        // Must run before the title and onClose, because both read userID and userName.
        loadPageFrom();
        findViewById(R.id.left_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyFamAct.this.onBackPressed();
            }
        });
        findViewById(R.id.title_text).setVisibility(View.GONE);
        TextView textView = (TextView) findViewById(R.id.title_left);
        if (this.userName == null || TextUtils.isEmpty(this.userName)) {
            textView.setText(getString(R.string.action_my_fam));
        } else {
            // Titles longer than 10 characters are cut. For example, a 14-character name shows its
            // first 10 characters followed by "...".
            int length = this.userName.length();
            if (length > 10) {
                textView.setText(this.userName.substring(0, 10) + "...");
            } else {
                textView.setText(this.userName);
            }
        }
        textView.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.title_right)).setVisibility(View.GONE);
        this.famList = (RecyclerView) findViewById(R.id.my_fam_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // 1 is LinearLayoutManager.VERTICAL.
        linearLayoutManager.setOrientation(1);
        this.famList.setLayoutManager(linearLayoutManager);
        this.famList.addItemDecoration(new MyFamItemDecoration());
        this.progressView = findViewById(R.id.progress_wait);
        // Stays visible until buildList has built an adapter and hides it.
        this.progressView.setVisibility(View.VISIBLE);
        onClose();
    }

    @Override
    public final boolean loadPageFrom() {
        Intent intent = getIntent();
        if (intent != null) {
            this.userID = intent.getStringExtra("msg_user_id");
            this.userName = intent.getStringExtra("msg_user_name");
        }
        return super.loadPageFrom();
    }

    /**
     * One member-lookup reply. userId is what the merge matches against a family's userId, and
     * kind carries the family's index in famInfos.
     */
    static final class GroupMembers {
        public String userId;
        public boolean pinned = false;
        public int kind = 0;
        public List<UserInfo> members = null;

        GroupMembers() {
        }
    }

    /**
     * Starts a load cycle. On the user's own page it sends all four requests and starts a
     * FollowManager query. On another user's page, only the 102 query runs for that user and the
     * other flags are preset, so buildList waits for that one reply. With no quota and no 103
     * data, that page gets no create row and no recommended section.
     */
    private void onClose() {
        if (this.userID == null || TextUtils.isEmpty(this.userID) || this.userID.equals(AccountManager.getInstance().getUserId())) {
            onReplay();
            onFallback();
            onFirstLoad();
            loadUsers();
            FollowManager.getInstance().startQuery();
            return;
        }
        this.quotaLoaded = true;
        this.joinedLoaded = true;
        this.usersLoaded = true;
        onFallback();
    }

    @Override
    public void onResume() {
        super.onResume();
        onReplay2();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Asks FollowManager to refresh as the screen goes away, pairing with the startQuery
        // issued in onClose.
        FollowManager.getInstance().requestRefresh();
    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        // Forwards results to the recharge dialog whenever one is held in the field.
        RechargeDialogFragment rechargeDialogFragment = this.rechargeDialog;
        if (rechargeDialogFragment != null) {
            rechargeDialogFragment.onActivityResult(i, i2, intent);
        }
    }

    final void onReplay2() {
        // Reloads only when a click set reloadPending and this is not the first resume. resetState
        // must come first, because onClose relies on cleared flags and empty lists.
        if (!this.firstResume && this.reloadPending) {
            this.reloadPending = false;
            resetState();
            onClose();
        }
        this.firstResume = false;
    }

    private void onReplay() {
        GroupPresenter.getInstance();
        // The callback may run on any thread. Sending through mHandler, which was created with the
        // activity, moves handling onto the main thread.
        GroupPresenter.getQuotaGroups(new AsyncActionCallback() {
            @Override
            public final void onResult(int i, Object obj) {
                Message obtainMessage = MyFamAct.this.mHandler.obtainMessage();
                obtainMessage.what = 101;
                obtainMessage.arg1 = i;
                obtainMessage.obj = obj;
                MyFamAct.this.mHandler.sendMessage(obtainMessage);
            }
        });
    }

    private void onFallback() {
        String e;
        // Falls back to the signed-in account when no user was passed in.
        if (this.userID == null || TextUtils.isEmpty(this.userID)) {
            e = AccountManager.getInstance().getUserId();
        } else {
            e = this.userID;
        }
        GroupPresenter.getInstance();
        GroupPresenter.listJoinedGroups(e, new AsyncActionCallback() {
            @Override
            public final void onResult(int i, Object obj) {
                Message obtainMessage = MyFamAct.this.mHandler.obtainMessage();
                obtainMessage.what = 102;
                obtainMessage.arg1 = i;
                obtainMessage.obj = obj;
                MyFamAct.this.mHandler.sendMessage(obtainMessage);
            }
        });
    }

    private void onFirstLoad() {
        String e;
        if (this.userID == null || TextUtils.isEmpty(this.userID)) {
            e = AccountManager.getInstance().getUserId();
        } else {
            e = this.userID;
        }
        GroupPresenter.getInstance();
        GroupPresenter.listRecommendedGroups(e, new AsyncActionCallback() {
            @Override
            public final void onResult(int i, Object obj) {
                Message obtainMessage = MyFamAct.this.mHandler.obtainMessage();
                obtainMessage.what = 103;
                obtainMessage.arg1 = i;
                obtainMessage.obj = obj;
                MyFamAct.this.mHandler.sendMessage(obtainMessage);
            }
        });
    }

    private void loadUsers() {
        // The conversation reply carries no result code, so message 104 never sets arg1.
        DataController.getInstance().queryConversations(new DataController.DataControllCb() {
            @Override
            public final void onConversationList(ArrayList<UserInfo> arrayList) {
                super.onConversationList(arrayList);
                Message obtainMessage = MyFamAct.this.mHandler.obtainMessage();
                obtainMessage.what = 104;
                obtainMessage.obj = arrayList;
                MyFamAct.this.mHandler.sendMessage(obtainMessage);
            }
        });
    }

    /**
     * Returns every flag and cached list to its start state. The lists are emptied in place rather
     * than replaced, and mQuota is dropped so an older quota is not reused if the new request
     * fails.
     */
    private void resetState() {
        this.quotaLoaded = false;
        this.joinedLoaded = false;
        this.groupsLoaded = false;
        this.usersLoaded = false;
        this.listBuilt = false;
        this.mQuota = null;
        List<UserInfo> list = this.users;
        if (list != null) {
            list.clear();
        }
        List<GroupDetailBo> list2 = this.myGroups;
        if (list2 != null) {
            list2.clear();
        }
        List<GroupDetailBo> list3 = this.otherGroups;
        if (list3 != null) {
            list3.clear();
        }
        List<MyFamInfo> list4 = this.famInfos;
        if (list4 != null) {
            list4.clear();
        }
        List<GroupMembers> list5 = this.memberCache;
        if (list5 != null) {
            list5.clear();
        }
    }

    /**
     * Works in two phases. Phase one needs users and groupsLoaded: it turns myGroups into status-3
     * rows and gives each row a joinTime equal to the lastMsgTime of the conversation with the
     * same userId, or 0 when none matches. Phase two also needs quotaLoaded and joinedLoaded, then
     * builds dataList and a new adapter. Each handler message calls this method, and only the call
     * that completes the needed set does the work.
     */
    static void buildList(MyFamAct myFamAct) {
        if (!myFamAct.listBuilt && myFamAct.usersLoaded && myFamAct.groupsLoaded) {
            List<GroupDetailBo> list = myFamAct.myGroups;
            if (list != null && !list.isEmpty()) {
                for (GroupDetailBo groupDetailBo : myFamAct.myGroups) {
                    if (groupDetailBo != null && groupDetailBo.userInfo != null) {
                        MyFamInfo myFamInfo = new MyFamInfo();
                        myFamInfo.group = groupDetailBo;
                        myFamInfo.status = 3;
                        List<UserInfo> list2 = myFamAct.users;
                        if (list2 != null && !list2.isEmpty()) {
                            Iterator<UserInfo> it = myFamAct.users.iterator();
                            while (true) {
                                if (!it.hasNext()) {
                                    break;
                                }
                                UserInfo next = it.next();
                                if (next != null && TextUtils.equals(next.userId, groupDetailBo.userInfo.userId)) {
                                    myFamInfo.joinTime = next.lastMsgTime;
                                    break;
                                }
                            }
                        }
                        myFamAct.famInfos.add(myFamInfo);
                    }
                }
                // Most recent first.
                Collections.sort(myFamAct.famInfos, new Comparator<MyFamInfo>() {
                    @Override
                    public final int compare(MyFamInfo myFamInfo2, MyFamInfo myFamInfo3) {
                        if (myFamInfo2 != null && myFamInfo3 != null) {
                            if (myFamInfo2.joinTime > myFamInfo3.joinTime) {
                                return -1;
                            }
                            if (myFamInfo2.joinTime < myFamInfo3.joinTime) {
                                return 1;
                            }
                        }
                        return 0;
                    }
                });
            }
            myFamAct.listBuilt = true;
        }
        // Phase two waits for the quota and for message 103. On another user's page, onClose has
        // already set both flags.
        if (!myFamAct.quotaLoaded || !myFamAct.listBuilt || !myFamAct.joinedLoaded) {
            return;
        }
        // The old adapter is told that its list is empty before it is replaced further down.
        myFamAct.dataList.clear();
        MyFamAdapter myFamAdapter = myFamAct.mAdapter;
        if (myFamAdapter != null) {
            myFamAdapter.notifyDataSetChanged();
        }
        int i = 0;
        if (myFamAct.mQuota != null) {
            MyFamAdapter myFamAdapter2 = myFamAct.mAdapter;
            if (myFamAdapter2 != null) {
                myFamAdapter2.isOwnerView = myFamAct.mQuota.level > 0;
                myFamAct.mAdapter.notifyDataSetChanged();
            }
            // Same three quota conditions that onCreateClick acts on. When one holds, a status-2
            // create row carrying the quota goes first and i records that it was added.
            if (myFamAct.mQuota.maxCount == 1 || ((myFamAct.mQuota.maxCount == 2 && !TextUtils.isEmpty(myFamAct.mQuota.label)) || (myFamAct.mQuota.maxCount == 0 && myFamAct.mQuota.totalLimit == 1))) {
                MyFamInfo myFamInfo2 = new MyFamInfo();
                myFamInfo2.status = 2;
                myFamInfo2.extra = myFamAct.mQuota;
                myFamAct.dataList.add(0, myFamInfo2);
                i = 1;
            }
        }
        if (i != 0) {
            traceFamShow((byte) 1);
        }
        // When there are no own families and no create row, a single status-1 row stands in for
        // them. When there is a create row and no families, nothing is added here.
        if (myFamAct.famInfos != null && !myFamAct.famInfos.isEmpty()) {
            myFamAct.dataList.addAll(myFamAct.famInfos);
            traceFamTap((byte) 1);
        } else if (i == 0) {
            MyFamInfo myFamInfo3 = new MyFamInfo();
            myFamInfo3.status = 1;
            myFamInfo3.extra = myFamAct.mQuota;
            myFamAct.dataList.add(myFamInfo3);
        }
        // Recommended groups appear only when there is at least one, and groups with a null
        // userInfo are skipped.
        if (myFamAct.otherGroups != null && !myFamAct.otherGroups.isEmpty()) {
            MyFamInfo myFamInfo4 = new MyFamInfo();
            myFamInfo4.status = 4;
            myFamAct.dataList.add(myFamInfo4);
            for (GroupDetailBo groupDetailBo2 : myFamAct.otherGroups) {
                if (groupDetailBo2 != null && groupDetailBo2.userInfo != null) {
                    MyFamInfo myFamInfo5 = new MyFamInfo();
                    myFamInfo5.group = groupDetailBo2;
                    myFamInfo5.status = 5;
                    myFamAct.dataList.add(myFamInfo5);
                }
            }
            traceFamJoin((byte) 1);
        }
        // A fresh adapter is built on every pass and bound to the shared dataList. The callback
        // and isOwnerView must be set on each new one.
        myFamAct.mAdapter = new MyFamAdapter(myFamAct, myFamAct.dataList);
        myFamAct.mAdapter.callback = myFamAct.mAdapterCallBack;
        myFamAct.famList.setAdapter(myFamAct.mAdapter);
        if (myFamAct.mQuota != null) {
            myFamAct.mAdapter.isOwnerView = myFamAct.mQuota.level > 0;
        }
        myFamAct.progressView.setVisibility(View.GONE);
        if (myFamAct.famInfos == null) {
            return;
        }
        // Load the members of each family in the background.
        for (int i2 = 0; i2 < myFamAct.famInfos.size(); i2++) {
            String str = myFamAct.famInfos.get(i2).group.userInfo.userId;
            DataController controller = DataController.getInstance();
            UsersByNameCallback membersCallback = new UsersByNameCallback(myFamAct, i2);
            Intent intent = new Intent();
            intent.putExtra("request_param", str);
            intent.putExtra("result_call_back", new DataControllerUsersByNameReceiver(controller, membersCallback, str));
            intent.putExtra("request_type", 52);
            DataOperJobService.enqueue(controller.context, intent);
        }
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    /**
     * Shows the loading view and hands the buy-quota request to MyFamActClosure3.
     */
    static void queryBuyQuota(MyFamAct myFamAct) {
        myFamAct.showLoading();
        GroupPresenter.getInstance();
        GroupPresenter.getBuyQuota(new MyFamActClosure3(myFamAct));
    }

    /**
     * A family whose memberLimit is already 500 has its expand option hidden, with a toast and no
     * request. With no network only a toast appears. Otherwise, loading is shown until
     * GroupExpandCallback handles the reply.
     */
    static void requestExpand(MyFamAct myFamAct, MyFamInfo myFamInfo) {
        if (myFamInfo.group.memberLimit == 500) {
            myFamInfo.visible = false;
            myFamAct.mAdapter.notifyDataSetChanged();
            showToastMessage(myFamAct.getString(R.string.fam_max_reach));
        } else if (!NetworkUtil.isNetworkConnected(myFamAct)) {
            showToastRes(R.string.network_unstable);
        } else {
            myFamAct.showLoading();
            GroupPresenter.getInstance();
            GroupPresenter.expandGroup(myFamInfo.group.userInfo.userId, new GroupExpandCallback(myFamAct, myFamInfo));
        }
    }

    static void showExpansionDialog(MyFamAct myFamAct, String str) {
        DialogUtils.showFamilyExpansionDialog(myFamAct, str).show();
    }

    /**
     * Runs on the main thread once per reply. Nothing is merged until the cache holds as many
     * records as famInfos has rows. Then each family takes the first cached record with its
     * userId, if that record's member list is non-empty. For example, with three families, the
     * third reply triggers the merge, and a family whose reply was empty keeps its previous
     * members. The adapter is refreshed only if some family changed.
     */
    static void onFamilyMembersLoaded(MyFamAct myFamAct, GroupMembers groupMembers) {
        myFamAct.memberCache.add(groupMembers);
        boolean changed = false;
        // Merge only once the members of every family have arrived.
        if (myFamAct.famInfos != null && myFamAct.memberCache.size() == myFamAct.famInfos.size()) {
            for (int i = 0; i < myFamAct.famInfos.size(); i++) {
                MyFamInfo myFamInfo = myFamAct.famInfos.get(i);
                for (int i2 = 0; i2 < myFamAct.memberCache.size(); i2++) {
                    GroupMembers cached = myFamAct.memberCache.get(i2);
                    if (TextUtils.equals(myFamInfo.group.userInfo.userId, cached.userId)) {
                        if (cached.members != null && !cached.members.isEmpty()) {
                            myFamInfo.members = cached.members;
                            changed = true;
                        }
                        break;
                    }
                }
            }
        }
        if (changed) {
            myFamAct.mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Each tracer reports its event with kid as a short value: 1 when buildList shows the section,
     * 2 when the user taps it.
     */
    public static void traceFamShow(byte b2) {
        new BaseTracerImpl("kewl_fam004").set("kid", (short) b2).report();
    }

    public static void traceFamTap(byte b2) {
        new BaseTracerImpl("kewl_fam005").set("kid", (short) b2).report();
    }

    public static void traceFamJoin(byte b2) {
        new BaseTracerImpl("kewl_fam006").set("kid", (short) b2).report();
    }

    /**
     * Handles the expand reply by posting back to the activity's mainHandler, where loading is
     * hidden and the result code picks the outcome.
     */
    static final class GroupExpandCallback implements AsyncActionCallback {
        final MyFamAct act;
        final MyFamInfo info;

        GroupExpandCallback(MyFamAct activity, MyFamInfo myFamInfo) {
            this.act = activity;
            this.info = myFamInfo;
        }

        @Override
        public final void onResult(final int resultcode, final Object result) {
            this.act.mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    GroupExpandCallback.this.act.hideLoading();
                    // Code 1 is success. It shows the dialog with the returned string, uses up one
                    // free chance and traces the expansion. This branch reads mQuota with no null
                    // check, so it relies on the quota having loaded. For example, freeCount 1
                    // becomes 0 and hasFreeChance turns false.
                    if (resultcode == 1) {
                        MyFamAct.showExpansionDialog(GroupExpandCallback.this.act, (String) result);
                        GroupExpandCallback.this.act.mQuota.freeCount = GroupExpandCallback.this.act.mQuota.freeCount - 1;
                        GroupExpandCallback.this.act.mAdapter.hasFreeChance = GroupExpandCallback.this.act.mQuota.freeCount > 0;
                        GroupExpandCallback.this.act.mAdapter.notifyDataSetChanged();
                        BaseTracer tracer = new BaseTracerImpl("kewl_anchor_fam").putString("userid2", AccountManager.getInstance().getUserId());
                        tracer.put("logs", 2);
                        tracer.putString("famid", GroupExpandCallback.this.info.group.userInfo.userId).report();
                    } else if (resultcode == 8) {
                        MyFamAct.showToastRes(R.string.group_no_owner);
                    } else if (resultcode == 5) {
                        // Code 5 hides the expand option, as the 500-member check in requestExpand
                        // does. Codes 8 and 4 show their own messages, and any other code is
                        // treated as a network problem.
                        GroupExpandCallback.this.info.visible = false;
                        GroupExpandCallback.this.act.mAdapter.notifyDataSetChanged();
                        MyFamAct.showToastMessage(GroupExpandCallback.this.act.getString(R.string.fam_max_reach));
                    } else if (resultcode == 4) {
                        MyFamAct.showToastRes(R.string.group_no_free_chance);
                    } else {
                        MyFamAct.showToastRes(R.string.network_unstable);
                    }
                }
            });
        }
    }

    /**
     * Receives user lookups by name and hands them to the activity as a pinned GroupMembers record of the
     * given kind.
     */
    static final class UsersByNameCallback extends DataController.DataControllCb {
        /**
         * Index of the family in famInfos, copied into each record's kind.
         */
        final MyFamAct act;
        final int kind;

        UsersByNameCallback(MyFamAct activity, int kind) {
            this.act = activity;
            this.kind = kind;
        }

        @Override
        public final void onUsersByName(final String name, final ArrayList<UserInfo> users) {
            super.onUsersByName(name, users);
            // Destroyed is checked before posting and again inside the Runnable, since the
            // activity can be destroyed between the two.
            if (!this.act.destroyed) {
                this.act.mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        if (!UsersByNameCallback.this.act.destroyed) {
                            MyFamAct.GroupMembers mrecord = new MyFamAct.GroupMembers();
                            mrecord.kind = UsersByNameCallback.this.kind;
                            // The merge in onFamilyMembersLoaded matches this name against each
                            // family's userId.
                            mrecord.userId = name;
                            mrecord.members = users;
                            mrecord.pinned = true;
                            MyFamAct.onFamilyMembersLoaded(UsersByNameCallback.this.act, mrecord);
                        }
                    }
                });
            }
        }
    }
}
