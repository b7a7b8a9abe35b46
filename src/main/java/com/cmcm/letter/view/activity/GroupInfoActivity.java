/*
 * Shows a group's profile screen: a square cover header above a list whose rows are chosen by
 * item-type codes, with a title bar that fades in as the list scrolls. onCreate starts two loads,
 * group details and members, and their callbacks become handler messages 1 and 2. Only when both
 * have answered does the handler show an error or call onClose, which puts the shared groupDetail
 * into the adapter and then fetches preferences, whose message 3 adds row type 6 through
 * onReplay2. Owners edit the group and others report it from the title bar, the adapter listener
 * can buy extra member quota, and finish always returns the current groupDetail to the caller.
 */
package com.cmcm.letter.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cm.kinfoc.base.InfocUtil;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.letter.Presenter.FollowManager;
import com.cmcm.letter.Presenter.GroupMemberManager;
import com.cmcm.letter.Presenter.GroupPresenter;
import com.cmcm.letter.data.DataController;
import com.cmcm.letter.util.LetterDispatcher;
import com.cmcm.letter.view.BO.GrpLmtCntBO;
import com.cmcm.letter.view.BO.GroupDetailBo;
import com.cmcm.letter.view.adapter.GroupInfoAdapter;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.report.GroupReport;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.ad.view.dialog.RechargeDialogFragment;
import com.cmcm.user.dialog.DialogSdkUtil;
import com.cmcm.user.dialog.ReportDialog;
import com.cmcm.util.OSVersionUtils;
import com.cmcm.view.LowMemImageView;
import com.ixvatra.security.util.MyAlertDialog;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import com.cmcm.cmlive.activity.NetVideoStatUtils;

/**
 * Implements View.OnClickListener itself, so the back, edit and dismiss buttons all route through
 * onClick below.
 */
public class GroupInfoActivity extends BaseActivity implements View.OnClickListener {

    private LowMemImageView coverImage;
    private Activity activity;

    private ListView listView;
    private TextView dismissButton;

    GroupInfoAdapter adapter;
    /**
     * Row type codes for the adapter. onClose rebuilds this list from scratch and onReplay2
     * extends it with 6; a copy lives in adapter.itemTypes, so both lists must be changed
     * together.
     */
    private List<Integer> itemTypes = new ArrayList<>();
    private int pageIndex = 1;
    /**
     * detailLoadState and memberLoadState share these codes; the handler waits until both have
     * left 0 before deciding what to show.
     */
    private int detailLoadState = 0;//0: none, 1: failed, 2: loaded
    private int memberLoadState = 0;
    /**
     * Set when the detail load answers with code 4; it outranks every other outcome, so a
     * disbanded group only gets the disbanded toast.
     */
    private boolean disbanded = false;


    View headerView;
    View titleLayout;
    ImageView backButton;
    ImageView editButton;
    /**
     * Held so onActivityResult can forward results to an open recharge dialog; its dismiss
     * listener clears it again.
     */
    RechargeDialogFragment rechargeDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_info);
        groupId = getIntent().getStringExtra("gid");
        activity = this;
        // Defaults to 1 when the caller gave no source; startForReport passes 3.
        source = getIntent().getIntExtra("source", 1);
        reportImgUrls = getIntent().getStringExtra("REPORT_IMG_URLS");
        reportVideoUrls = getIntent().getStringExtra("REPORT_VIDEO_URLS");
        reportTextUrls = getIntent().getStringExtra("REPORT_TEXT_URLS");
        // A placeholder that holds only the id, so scroll and click code can read groupDetail
        // before the detail load answers; the loaded detail is merged into it later.
        groupDetail = new GroupDetailBo();
        groupDetail.userInfo.userId = groupId;
        BaseTracer baseTracer = new BaseTracerImpl("kewl_fam007");
        baseTracer.put("source", source);
        baseTracer.report();
        listView = (ListView) findViewById(R.id.group_info_list);
        dismissButton = (TextView) findViewById(R.id.group_info_dismiss);
        adapter = new GroupInfoAdapter(activity);
        titleLayout = findViewById(R.id.group_info_title_layout);
        backButton = (ImageView) findViewById(R.id.img_left);
        backButton.setOnClickListener(this);
        editButton = (ImageView) findViewById(R.id.group_info_edit);

        headerView = LayoutInflater.from(activity).inflate(R.layout.group_info_header, null);
        coverImage = (LowMemImageView) headerView.findViewById(R.id.group_info_img);
        ViewGroup.LayoutParams params = coverImage.getLayoutParams();
        // Height is set equal to width, making the cover square, e.g. 1080 x 1080 on a 1080px-wide
        // screen.
        params.width = DimenUtils.getScreenWidth();
        params.height = params.width;
        coverImage.setLayoutParams(params);

        // On older Android versions addHeaderView only works before setAdapter, so keep this
        // order.
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The header is the first list row, so its top goes negative as the list scrolls
                // up; only its distance from zero is used.
                int headerTop = headerView.getTop();

                titleLayout.setVisibility(View.VISIBLE);
                // Title bar fades in over the first 200px of scrolling
                float alpha;
                // Examples: a top of -100 gives alpha 0.5, -250 gives 1.0, and 0 gives 0.
                if (Math.abs(headerTop) == 0) {
                    alpha = 0.0f;
                } else if (Math.abs(headerTop) > 200) {
                    alpha = 1.0f;
                } else {
                    alpha = (float) Math.abs(headerTop) *1.0f / 200f;
                }
                titleLayout.setAlpha(alpha);

                // Icons turn black only at full opacity and white only at or below 0.3; between
                // the two the last icons stay, so they do not flicker around one threshold.
                if (alpha >= 1) {
                    backButton.setImageResource(R.drawable.new_anchor_back_black);
                    editButton.setImageResource(R.drawable.mine_editor_black);
                    // Non-owners get a report icon in place of the editor icon; the null check
                    // covers groupDetail being cleared after onConfirm.
                    if (groupDetail != null && groupDetail.role != GroupDetailBo.ROLE_OWNER) {
                        editButton.setImageResource(R.drawable.report_black_ico);
                    }

                } else if (alpha <= 0.3f) {
                    backButton.setImageResource(R.drawable.new_anchor_back_white);
                    editButton.setImageResource(R.drawable.mine_editor_white);
                    if (groupDetail != null && groupDetail.role != GroupDetailBo.ROLE_OWNER) {
                        editButton.setImageResource(R.drawable.report_white_ico);
                    }
                }

            }
        });

        // Loading stays visible until both the detail and the member messages have arrived.
        showLoading();
        // Results may come on any thread, so each is wrapped in a message for the handler; what 1
        // marks the detail result and arg1 carries its code, where 1 means success.
        GroupPresenter.getInstance().fetchGroupInfo(groupId, new AsyncActionCallback() {
            @Override
            public void onResult(int errCode, Object data) {
                Message message = Message.obtain();
                message.obj = data;
                message.what = 1;
                message.arg1 = errCode;
                handler.sendMessage(message);
            }
        });
        GroupPresenter presenter = GroupPresenter.getInstance();
        // Same pattern with what 2 for the member result.
        AsyncActionCallback membersCallback = new AsyncActionCallback() {
            @Override
            public void onResult(int errCode, Object data) {
                Message message = Message.obtain();
                message.obj = data;
                message.what = 2;
                message.arg1 = errCode;
                handler.sendMessage(message);
            }
        };
        GroupDetailBo membersQuery = new GroupDetailBo();
        membersQuery.userInfo.userId = groupId;
        // Cached members are delivered at once, otherwise they are loaded
        if (GroupMemberManager.getInstance().getMembers(groupId).size() > 0) {
            membersQuery.members = GroupMemberManager.getInstance().getMembers(groupId);
            membersCallback.onResult(1, membersQuery);
            // Returning here skips fetchMembers; nothing else in onCreate follows, so any new
            // setup must go above this block.
            return;
        }
        presenter.fetchMembers(membersQuery, 1, membersCallback);
    }

    GroupDetailBo groupDetail;
    /**
     * Created while the activity is constructed, so it is bound to that thread's looper and the
     * load callbacks' messages are handled there, where views may be updated.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://groupInfo
                    // Success needs code 1 and a GroupDetailBo payload; anything else counts as a
                    // failure, and code 4 also marks the group disbanded.
                    if (msg.arg1 == 1 && msg.obj != null
                            && msg.obj instanceof GroupDetailBo) {
                        detailLoadState = 2;
                        GroupDetailBo rcvData = (GroupDetailBo) msg.obj;
                        // The merged result replaces groupDetail; the old object, which holds any
                        // members already delivered by message 2, is passed as the first argument.
                        groupDetail = GroupDetailBo.copyMembers(groupDetail, rcvData);
                        //上报
                        GroupReport.reportFamilySet(groupId, groupDetail.myRole, 0, 1, 0);
                    } else {
                        if (msg.arg1 == 4) {
                            disbanded = true;
                            detailLoadState = 1;
                        } else {
                            detailLoadState = 1;
                        }
                    }
                    // Runs only after both loads have answered, so whichever message comes second
                    // decides the outcome. Example: members loaded (2), then detail failed (1),
                    // gives the network toast.
                    if (memberLoadState != 0 && detailLoadState != 0) {
                        hideLoading();
                        if (disbanded) {
                            showToastRes(R.string.group_disbanded);
                            return;
                        }
                        if (memberLoadState == 1 || detailLoadState == 1) {
                            showToastRes(R.string.network_unstable);
                        } else if (memberLoadState == 2 && detailLoadState == 2) {
                            onClose();
                            // A negative role skips the preference load and the follow query; for
                            // role >= 0 the preferences come back as message 3.
                            if (groupDetail.role >= 0) {
                                GroupPresenter.getInstance().getPrefs(groupDetail, new AsyncActionCallback() {
                                    @Override
                                    public void onResult(int errCode, Object data) {
                                        Message message = Message.obtain();
                                        message.obj = data;
                                        message.what = 3;
                                        message.arg1 = errCode;
                                        handler.sendMessage(message);
                                    }
                                });
                                FollowManager.getInstance().startQuery();
                            }
                        }
                    }
                    break;
                case 2://members
                    if (msg.arg1 == 1 && msg.obj != null
                            && msg.obj instanceof GroupDetailBo) {
                        GroupDetailBo rcvData = (GroupDetailBo) msg.obj;
                        // Members are copied into groupDetail's own list rather than swapping the
                        // object, so they stay in the object that message 1 merges into.
                        groupDetail.members.clear();
                        groupDetail.members.addAll(rcvData.members);
                        memberLoadState = 2;
                    } else {
                        hideLoading();
                        memberLoadState = 1;
                    }
                    // Same completion check as for message 1, so the outcome does not depend on
                    // which load answers last; a change here has to be made in both places.
                    if (memberLoadState != 0 && detailLoadState != 0) {
                        hideLoading();
                        if (disbanded) {
                            showToastRes(R.string.group_disbanded);
                            return;
                        }
                        if (memberLoadState == 1 || detailLoadState == 1) {
                            showToastRes(R.string.network_unstable);
                        } else if (memberLoadState == 2 && detailLoadState == 2) {
                            onClose();
                            if (groupDetail.role >= 0) {
                                GroupPresenter.getInstance().getPrefs(groupDetail, new AsyncActionCallback() {
                                    @Override
                                    public void onResult(int errCode, Object data) {
                                        Message message = Message.obtain();
                                        message.obj = data;
                                        message.what = 3;
                                        message.arg1 = errCode;
                                        handler.sendMessage(message);
                                    }
                                });
                                FollowManager.getInstance().startQuery();
                            }
                        }
                    }
                    break;
                case 3://prefs
                    if (msg.arg1 == 1) {
                        // The preference payload replaces groupDetail as a whole, then onReplay2
                        // adds row type 6 to the list onClose just built.
                        groupDetail = (GroupDetailBo) msg.obj;
                        onReplay2();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Applies groupDetail to the screen: refreshes owner data, sets the receive flag from disturb,
     * loads the cover, sets up the edit and dismiss buttons and rebuilds the row types from role
     * and type. Returns early on a null groupDetail; callers run onReplay2 afterwards to add type
     * 6.
     */
    private void onClose() {
        if (groupDetail == null) {
            return;
        }
        GroupPresenter.getInstance().refreshOwner(groupDetail);
        LetterDispatcher.getInstance().setReceiveFlag(groupDetail.userInfo.userId, groupDetail.disturb);
        if (!TextUtils.isEmpty(groupDetail.userInfo.icon)) {
            coverImage.displayImage(groupDetail.userInfo.icon, R.drawable.fam_defaule_cover);
        }
        // onClick reads the role back from this tag; the click listener is attached only after it,
        // so a click always finds the tag set.
        editButton.setTag(groupDetail.role);
        // Owners of type-1 groups get no edit button, other owners see the editor icon, and every
        // other role sees the report icon.
        if (groupDetail.role == GroupDetailBo.ROLE_OWNER) {
            if (groupDetail.type == 1) {
                editButton.setVisibility(View.GONE);
            } else {
                editButton.setVisibility(View.VISIBLE);
                editButton.setImageResource(R.drawable.mine_editor_white);
            }
        } else {
            editButton.setImageResource(R.drawable.report_white_ico);
        }
        editButton.setOnClickListener(this);
        // The dismiss button, which opens the apply screen, is shown only to visitors.
        if (groupDetail.role == GroupDetailBo.ROLE_VISITOR) {
            dismissButton.setVisibility(View.VISIBLE);
            dismissButton.setOnClickListener(this);
        } else {
            dismissButton.setVisibility(View.GONE);
        }

        // Rows: 1 and 2 always, 3 for role >= 0, 4 for type 1; role 0 adds 5, then 7 and 8 unless
        // type 1, then 9, while roles 1 and 2 add only 9. Example: role 0, type 2 gives
        // [1,2,3,5,7,8,9]; a negative role with type 1 gives [1,2,4].
        itemTypes.clear();
        adapter.groupDetail = groupDetail;
        itemTypes.add(1);
        itemTypes.add(2);
        if (groupDetail.role >= 0) {
            itemTypes.add(3);
        }
        if (groupDetail.type == 1) {
            itemTypes.add(4);
        }
        if (groupDetail.role == 0) {
            itemTypes.add(5);
            if (groupDetail.type != 1) {
                itemTypes.add(7);
                itemTypes.add(8);
            }
            itemTypes.add(9);
        } else if (groupDetail.role == 1 ||groupDetail.role == 2) {
            itemTypes.add(9);
        }
        // The adapter keeps its own copy of the list, which is why later edits go to both lists.
        adapter.listener = listener;
        adapter.itemTypes.clear();
        adapter.itemTypes.addAll(itemTypes);
        adapter.notifyDataSetChanged();
    }

    // Members get the extra item type 6
    private void onReplay2() {
        // Sorting puts 6 in place, e.g. [1,2,3,5,7,8,9] becomes [1,2,3,5,6,7,8,9]. It adds 6
        // without checking, so it must follow a fresh onClose or 6 would appear twice.
        if (groupDetail.role >= 0) {
            itemTypes.add(6);
            Collections.sort(itemTypes);
            adapter.itemTypes.add(6);
            Collections.sort(adapter.itemTypes);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Callbacks from the adapter rows: onConfirm clears the group's messages, removes it from
     * local data and closes the screen; onCancel offers to buy more member quota.
     */
    private GroupInfoAdapter.OnGroupInfoListener listener = new GroupInfoAdapter.OnGroupInfoListener() {
        @Override
        public void onConfirm() {
            DataController.getInstance().clearMsgContent(
                    new ArrayList<String>(Collections.singletonList(groupId)), true, null);
            DataController.getInstance().removeGroup(groupId);
            DataController.getInstance().syncUserFlag(groupId);
            // Posted so the reset and finish run on the handler's thread after the current event;
            // with groupDetail null, finish returns a null group extra.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    groupDetail = null;
                    finish();
                }
            });
        }

        @Override
        public void onCancel() {

            //MEMBER LIMIT MAX
            if (null != groupDetail && groupDetail.memberLimit == 500) {
                showToastRes(R.string.max_mbr_hint);
                return;
            }

            // Keeps a second dialog from stacking on one already showing.
            if (null != alertDialog && alertDialog.isShowing()) {
                return;
            }
            MyAlertDialog.Builder builder = new MyAlertDialog.Builder(GroupInfoActivity.this);
            // The prompt states the limit after a purchase, 100 above the current one, e.g. 300
            // becomes 400.
            builder.setMessage(getString(R.string.buy_mbr_quota, groupDetail.memberLimit + 100));
            builder.setPositiveButton(getString(R.string.group_quit_confirm).toUpperCase()
                    , new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog.dismiss();
                            alertDialog = null;
                            showLoading();
                            // Loading stays up until the result is posted to mainHandler; only
                            // codes 1 and 2 do more than hide it.
                            GroupPresenter.getInstance().getBuyLimitCount(
                                    groupDetail.userInfo.userId, new AsyncActionCallback() {
                                        @Override
                                        public void onResult(final int errCode, final Object data) {
                                            mainHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    hideLoading();
                                                    if (errCode == 1) {
                                                        if (null != data
                                                                && data instanceof GrpLmtCntBO) {

                                                            GrpLmtCntBO bo = (GrpLmtCntBO) data;
                                                            //真实值
                                                            groupDetail.memberLimit = bo.maxCount;

                                                            adapter.notifyDataSetChanged();

                                                            // Deducts 2000 from the cached gold balance, e.g.
                                                            // 2500 becomes 500.
                                                            int coinCount = AccountManager.getInstance().getCurrentAccount().gold
                                                                    - 2000;
                                                            AccountManager.getInstance().updateGold(coinCount);
                                                        }
                                                    } else if (errCode == 2) {
                                                        if (null != data
                                                                && data instanceof GrpLmtCntBO) {


                                                            GrpLmtCntBO bo = (GrpLmtCntBO) data;

                                                            // With code 2 the currentCount field carries an
                                                            // error code that picks the toast: 454, 451 and 453
                                                            // have their own strings, 453 also opens the
                                                            // recharge dialog, and any other value shows the
                                                            // server error.
                                                            int curCount = bo.currentCount;
                                                            switch (curCount) {
                                                                case 454:
                                                                    showToastMessage(getString(R.string.err_refund_coin));
                                                                    break;
                                                                case 451: {
                                                                    showToastMessage(getString(R.string.err_reach_mbr_limit));
                                                                    break;
                                                                }
                                                                case 453: {
                                                                    showToastMessage(getString(R.string.chat_gift_send_no_money));

                                                                    // Showing a DialogFragment after the activity state
                                                                    // is saved throws IllegalStateException, so the
                                                                    // recharge dialog is skipped then.
                                                                    if (!stateSaved) {
                                                                        rechargeDialog = RechargeDialogFragment.newInstance(205, null);
                                                                        rechargeDialog.onDismissListener = new DialogInterface.OnDismissListener() {
                                                                            @Override
                                                                            public void onDismiss(DialogInterface dialogInterface) {
                                                                                rechargeDialog = null;
                                                                            }
                                                                        };
                                                                        rechargeDialog.show(getSupportFragmentManager(), "GroupInfoAct");
                                                                    }


                                                                    break;
                                                                }
                                                                default: {
                                                                    showToastMessage(getString(R.string.server_exception));
                                                                    break;
                                                                }
                                                            }

                                                        } else {
                                                            showToastMessage(getString(R.string.server_exception));
                                                        }
                                                    }
                                                }
                                            });
                                        }
                                    }
                            );
                        }
                    });
            builder.setNegativeButton(getString(R.string.cancel).toUpperCase()
                    , new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog.dismiss();
                            alertDialog = null;
                        }
                    });
            alertDialog = builder.create();
            // Also clears the field when the dialog is closed by back or an outside touch, so the
            // guard above lets a new dialog open.
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    alertDialog = null;
                }
            });
            alertDialog.show();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded first so the recharge dialog sees results for its own requests; the group
        // requests below are handled either way.
        if (null != rechargeDialog) {
            rechargeDialog.onActivityResult(requestCode, resultCode, data);
        }

        // Code 11 is the edit screen opened from onClick. Each branch copies only the changed
        // fields from the returned group, then rebuilds the rows with onClose and onReplay2, in
        // that order.
        if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            GroupDetailBo groupDetailBo = data.getParcelableExtra("group");
            groupDetail.setGroupAvatar(groupDetailBo.userInfo.icon);
            groupDetail.setGroupName(groupDetailBo.userInfo.userNickName);
            groupDetail.desc = groupDetailBo.desc;
            onClose();
            onReplay2();
        } else if (requestCode == 12 && resultCode == Activity.RESULT_OK) {
            GroupDetailBo groupDetailBo = data.getParcelableExtra("group");
            groupDetail.members = groupDetailBo.members;
            groupDetail.memberCount = groupDetailBo.memberCount;
            // The member cache is written only for role >= 0 with isReadOnly set.
            if (groupDetail.role >= 0 && groupDetail.isReadOnly) {
                GroupMemberManager.getInstance().putMembers(groupDetail.userInfo.userId, groupDetail.members);
            }
            onClose();
            onReplay2();
        } else if (requestCode == 13 && resultCode == Activity.RESULT_OK) {
            GroupDetailBo groupDetailBo = data.getParcelableExtra("group");
            groupDetail.invitePolicy = groupDetailBo.invitePolicy;
            onClose();
            onReplay2();
        } else if (requestCode == 14 && resultCode == Activity.RESULT_OK) {
            GroupDetailBo groupDetailBo = data.getParcelableExtra("group");
            groupDetail.tags = groupDetailBo.tags;
            onClose();
            onReplay2();
        }
    }

    @Override
    public void finish() {
        // Every exit, back included, returns RESULT_OK with the current groupDetail, so callers
        // receive the edits made here.
        Intent data = new Intent();
        data.putExtra("group", groupDetail);
        setResult(Activity.RESULT_OK, data);
        super.finish();
    }

    public static void start(Context context, String groupId, int source) {
        Intent intent = new Intent();
        intent.setClass(context, GroupInfoActivity.class);
        intent.putExtra("gid", groupId);
        intent.putExtra("source", source);
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK on the
        // versions OSVersionUtils flags.
        if (!(context instanceof Activity) && OSVersionUtils.requiresNewTaskFlag()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    String groupId;
    private int source;
    //为群举报加入传递的三种url消息列表
    String reportImgUrls;
    String reportVideoUrls;
    String reportTextUrls;
    private MyAlertDialog alertDialog;

    /**
     * Opens the screen with source 3 and the three URL lists that ReportResultCallback sends with
     * a report; the result comes back under request code 203.
     */
    public static void startForReport(Activity act, String groupId, String reportImgUrls, String reportVideoUls, String reportTextUrls) {
        Intent intent = new Intent();
        intent.setClass(act, GroupInfoActivity.class);
        intent.putExtra("gid", groupId);
        intent.putExtra("source", 3);
        intent.putExtra("REPORT_IMG_URLS", reportImgUrls);
        intent.putExtra("REPORT_VIDEO_URLS", reportVideoUls);
        intent.putExtra("REPORT_TEXT_URLS", reportTextUrls);
        act.startActivityForResult(intent, 203);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Requests a follow refresh on every destroy, whether or not a follow query was started.
        FollowManager.getInstance().requestRefresh();
    }

    @Override
    public void
    onClick(View v) {
        try {
            // The join point is built before the switch, and the finally block hands it to the
            // click-tracking aspect even when a branch throws.
            JoinPoint joinPoint = Factory.makeJP(onClickPoint, this, this, v);
            try {
                switch (v.getId()) {
                    case R.id.img_left:
                        if (groupDetail != null) {
                            GroupReport.reportFamilySet(groupId, groupDetail.myRole
                                    , 4
                                    , 2, 0);
                        }
                        finish();
                        break;
                    case R.id.group_info_edit:
                        // Reads the role that onClose stored as the tag.
                        int role = (int) v.getTag();
                        if (role == GroupDetailBo.ROLE_OWNER) {
                            GroupInfoEditActivity.launch(activity, groupId, 11);
                        } else {
                            // The report type comes from two checks, e.g. an admin of a special
                            // group gets REPORT_SPECIAL_GROUP_ADMIN and any other role in a normal
                            // group gets REPORT_GROUP.
                            boolean isAdmin = groupDetail.role == GroupDetailBo.ROLE_ADMIN ? true : false;
                            int reportType;
                            if (groupDetail.isSpecialType()) {
                                reportType = isAdmin ? DialogSdkUtil.REPORT_SPECIAL_GROUP_ADMIN : DialogSdkUtil.REPORT_SPECIAL_GROUP;
                            } else {
                                reportType = isAdmin ? DialogSdkUtil.REPORT_GROUP_ADMIN : DialogSdkUtil.REPORT_GROUP;
                            }
                            ReportDialog.newInstance(activity, reportType, false, new ReportResultCallback(this)).show();
                            InfocUtil.report(11, 1, 0);
                        }
                        break;
                    case R.id.group_info_dismiss://DISMISS
                        GroupApplyActivity.start(activity, groupId);
                        break;
                }
            } finally {
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
            }
        } catch (Throwable throwable) {
            // Any throwable, checked or not, leaves onClick unchanged through rethrow.
            throw rethrow(throwable);
        }
    }

    // Rethrows any throwable unchecked
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked under erasure, so the original throwable is thrown as it is; the
        // RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }

    /**
     * Static description of onClick, built once in the static block and reused for every click's
     * join point.
     */
    private static final JoinPoint.StaticPart onClickPoint;

    static {

        // The join point describes the public onClick(View) of this class with a void return.
        Factory factory = new Factory("GroupInfoActivity.java", GroupInfoActivity.class);

        onClickPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1",
                        "onClick", "com.cmcm.letter.view.activity.GroupInfoActivity",
                        "android.view.View", "v", "", "void"), 508);
    }

    /**
     * Receives the report dialog's choice; code 1 carries the chosen reason as a String, and any
     * other code sends nothing.
     */
    static final class ReportResultCallback implements AsyncActionCallback {
        final GroupInfoActivity activity;

        ReportResultCallback(GroupInfoActivity paramGroupInfoActivity) {
            this.activity = paramGroupInfoActivity;
        }

        @Override
        public final void onResult(int paramInt, Object paramObject) {
            if (paramInt == 1) {
                String paramObject2 = (String) paramObject;
                GroupPresenter.getInstance();
                // The complaint and the private report below are sent without waiting on each
                // other; only a successful complaint shows a toast, posted to mainHandler because
                // the callback thread is not known.
                GroupPresenter.complainGroup(this.activity.groupId, paramObject2, new AsyncActionCallback() {
                    @Override
                    public final void onResult(int paramInt, Object paramObject) {
                        if (paramInt == 1) {
                            ReportResultCallback.this.activity.mainHandler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    GroupInfoActivity.showToastRes(R.string.report_submit);
                                }
                            });
                        }
                    }
                });
                // Reasons for which containsKingdomText is true skip the private report; the
                // complaint has already been sent.
                if (ReportDialog.containsKingdomText(paramObject2)) {
                    return;
                }
                // Sends the reporting user, the group id, type 2, the reason and the three URL
                // lists from the intent; the outcome is traced as 11,2,2 on success and 11,2,1
                // otherwise.
                NetVideoStatUtils.sendPrivateReport(AccountManager.getInstance().getUserId(), this.activity.groupId, 2, paramObject2, this.activity.reportImgUrls, this.activity.reportVideoUrls, this.activity.reportTextUrls, new AsyncActionCallback() {
                    @Override
                    public final void onResult(int paramInt, Object paramObject) {
                        if (paramInt == 1) {
                            InfocUtil.report(11, 2, 2);
                            return;
                        }
                        InfocUtil.report(11, 2, 1);
                    }
                });
            }
        }
    }
}
