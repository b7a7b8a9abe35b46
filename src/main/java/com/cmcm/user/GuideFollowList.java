/*
 * Shows a list of suggested accounts to follow, taken from the launching intent or fetched
 * asynchronously, and lets the user follow the ticked ones in one request. The list is bound to
 * the adapter only once friend data is present, and for some sources the first entries are
 * pre-ticked through each friend's ship flag. On done, the ticked ids are joined into one
 * comma-separated string that feeds the follow request, the relation-change notification and the
 * per-id follow reports. The screen closes when that request calls back or when nothing is ticked.
 */
package com.cmcm.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.letter.data.DataController;
import com.cmcm.user.account.AccountActionUtil;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.AnchorFriend;
import com.cmcm.user.adapter.GuideFollowAdapter;
import com.cmcm.util.AccountUtil;
import com.cmcm.util.OSVersionUtils;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import com.cmcm.user.account.AccountReportUtil;

public class GuideFollowList extends BaseActivity implements View.OnClickListener {

    /**
     * Launch source read from the "from" extra; -1 when absent, 4 when opened through start. It
     * decides whether the list is fetched and how many rows are pre-ticked.
     */
    private int fromSource = -1;
    private ListView listView;
    private GuideFollowAdapter adapter;
    private List<String> selectedIds = new ArrayList<String>();
    /**
     * Stays null until intent data or the fetch result arrives; onClose and selectFriends rely on
     * it being set first.
     */
    private List<AnchorFriend> anchorFriends = null;
    private View closeView;
    View progressView;
    private boolean submitted = false;

    /**
     * Does nothing for a null or empty list, so this path never opens the screen without data.
     */
    public static void start(Context context, ArrayList<AnchorFriend> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("from", 4);
        intent.putParcelableArrayListExtra("data", data);
        intent.setClass(context, GuideFollowList.class);

        // Outside an Activity there is no calling task, so the new-task flag is added when
        // OSVersionUtils asks for it.
        if (!(context instanceof Activity)) {
            if (OSVersionUtils.requiresNewTaskFlag()) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }

        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_guide_follow);


        Intent intent = getIntent();
        listView = (ListView) findViewById(R.id.guide_follow_list);
        ((Button) findViewById(R.id.done)).setOnClickListener(this);

        // Source 2 always fetches the list; any other source uses the intent's list and fetches
        // only when that list is null or empty.
        if (intent != null) {
            fromSource = intent.getIntExtra("from", -1);
            if (fromSource == 2) {
                onReplay2();
            } else {
                anchorFriends = intent.getParcelableArrayListExtra("data");
                if (anchorFriends == null || anchorFriends.isEmpty()) {
                    onReplay2();
                } else {
                    onClose();
                }
            }
        }

        this.closeView = findViewById(R.id.close);
        this.closeView.setOnClickListener(this);

        this.progressView = findViewById(R.id.progress_wait);

        // Reports the source once per creation, even when the list is still loading.
        BaseTracer tracer = new BaseTracerImpl("kewl_30009");
        tracer.set("source", fromSource);
        tracer.report();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Binds anchorFriends to a new adapter, so it must run only after anchorFriends is filled.
     * Source 3 pre-ticks the account's configured count, source 5 pre-ticks 10, and other sources
     * start with nothing ticked.
     */
    private void onClose() {
        adapter = new GuideFollowAdapter(this, fromSource);
        adapter.setFriends(anchorFriends);
        listView.setAdapter(adapter);

        if (fromSource == 3) {
            selectFriends(onReplay());
            return;
        }
        if (fromSource == 5) {
            selectFriends(10);
        }
    }

    private void onReplay2() {
        AccountActionUtil.pushFollowList(new AsyncActionCallback() {
            @Override
            public final void onResult(int resultcode, final Object result) {
                // The callback may arrive off the main thread, so the list update is posted to the
                // main handler before touching views.
                mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        // A null or non-ArrayList result leaves the list unbound, and done then
                        // does nothing because adapter is still null.
                        if (result != null && result instanceof ArrayList) {
                            anchorFriends = (ArrayList<AnchorFriend>) result;
                            onClose();
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns the current account's followGuideCount, falling back to 6 when there is no account
     * or the count is 0.
     */
    private static int onReplay() {
        AccountInfo info = AccountManager.getInstance().getCurrentAccount();
        if (info != null && info.followGuideCount != 0) {
            return info.followGuideCount;
        }
        return 6;
    }

    // Marks the first "count" friends (or all of them, if fewer) as selected.
    private void selectFriends(int count) {
        int position = anchorFriends.size();
        // The upper bound is min(size, count) - 1. With 4 friends and count 6, indexes 0 to 3 are
        // ticked; with 10 friends and count 6, indexes 0 to 5. A count of 0 or less ticks nothing.
        for (int i = 0; i <= ((position <= count) ? (position - 1) : (count - 1)); i++) {
            AnchorFriend friend = anchorFriends.get(i);
            // ship == 1 is the ticked marker that onClick reads back from the adapter's list.
            friend.ship = 1;
            selectedIds.add(friend.accountInfo.userId);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                finish();
                break;
            case R.id.done:
                // If the list has not loaded yet, done neither sends nor closes.
                if (adapter != null) {
                    // Join the ids of all selected friends with commas.
                    StringBuilder builder = new StringBuilder();
                    // For example, friends with ship flags 1, 0, 1 and ids a, b, c give "a,c". The
                    // first flag keeps a leading comma out.
                    Iterator<AnchorFriend> iterator = adapter.friends.iterator();
                    boolean first = true;
                    while (iterator.hasNext()) {
                        AnchorFriend friend = iterator.next();
                        if (friend.ship == 1) {
                            if (first) {
                                builder.append(friend.accountInfo.userId);
                                first = false;
                                continue;
                            }
                            builder.append(",");
                            builder.append(friend.accountInfo.userId);
                        }
                    }
                    final String ids = builder.toString();
                    // Nothing ticked means there is nothing to follow, so the screen just closes.
                    if (TextUtils.isEmpty(ids)) {
                        finish();
                    } else {
                        progressView.setVisibility(View.VISIBLE);
                        AccountActionUtil.queryFollowingUsers(
                                "1",
                                ids,
                                new AsyncActionCallback() {
                                    @Override
                                    public void onResult(int resultcode, Object result) {
                                        // Hides the progress view and closes for every result
                                        // code, so a failed request also ends the screen.
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                progressView.setVisibility(View.INVISIBLE);
                                                finish();
                                            }
                                        });
                                        // Only result code 1 passes the split ids to
                                        // DataController. This runs on the callback's thread, not
                                        // through the main handler.
                                        if (resultcode == 1) {
                                            String[] relationIds = ids.split(",");
                                            List<String> idList = new ArrayList<String>(relationIds.length);
                                            for (String targetuid : relationIds) {
                                                idList.add(targetuid);
                                            }
                                            DataController.getInstance().onUserRelationChanged(idList, 50001);
                                        }
                                    }
                                });

                        // These reports are sent right away for each id, without waiting for the
                        // follow request's result, and only while logged in.
                        String[] targets = ids.split(",");
                        for (String targetid : targets) {
                            if (AccountManager.getInstance().isLoggedIn()) {
                                if (!TextUtils.isEmpty(targetid)) {
                                    AccountReportUtil.reportFollowWithSource(2, 9, targetid, AccountManager.getInstance().getUserId());
                                }
                            }
                        }
                    }
                }
                // Set whenever done is clicked, including when no adapter exists yet.
                submitted = true;
                break;
        }
    }
}
