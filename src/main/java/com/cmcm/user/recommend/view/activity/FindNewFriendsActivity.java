/*
 * Requests a list of friends through ReverseRelationMessage and shows it with a follow control on
 * each row plus a follow-all button. Rows that are AnchorFriend carry a ship flag, which
 * onFollowed sets to 1 and onUnfollowed sets to 0. The adapter listener, the follow-all handler
 * and updateAllFollowed all read or write this flag, and updateAllFollowed then onReplay2 keep the
 * button's background in step with allFollowed. onClose() builds the id string and followedIds
 * that the follow-all request and its tracing use. onDestroy counts followed rows by sortOrder and
 * reports one event for each group that is not empty.
 */
package com.cmcm.user.recommend.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.run.MainThreadHandler;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.user.VideoListDownloadWrapper;
import com.cmcm.user.account.AccountActionUtil;
import com.cmcm.user.account.AnchorFriend;
import com.cmcm.user.guide.RecommendManager;
import com.cmcm.user.guide.message.ReverseRelationMessage;
import com.cmcm.user.login.view.ui.ActCustomTitleLayout;
import com.cmcm.user.recommend.view.adapter.NewFriendsAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.List;

public class FindNewFriendsActivity extends BaseActivity implements View.OnClickListener {

    private ActCustomTitleLayout titleLayout = null;
    private PullToRefreshListView listView = null;
    ViewGroup emptyLayout = null;
    TextView followButton = null;
    private TextView noContactText;
    private VideoListDownloadWrapper downloadWrapper = new VideoListDownloadWrapper();
    NewFriendsAdapter adapter = null;
    /**
     * Begins as the empty list handed to the adapter and is replaced by the reply list once it
     * arrives; items may be of any type, but only AnchorFriend rows are followed, counted or
     * traced.
     */
    List<Object> friends = new ArrayList<>();
    /**
     * True when no AnchorFriend in friends has ship 0, which includes a list with no AnchorFriend
     * at all; it picks the button background and makes a follow-all tap do nothing.
     */
    boolean allFollowed = false;
    /**
     * Refilled by onClose() with each AnchorFriend's user id in list order; after a successful
     * follow-all each id is traced.
     */
    public List<String> followedIds = new ArrayList<>();

    /**
     * Counters for sortOrder 1, sortOrder 3 and other values; onClose and onDestroy reset them,
     * and onDestroy reports them.
     */
    private int type1Count = 0;
    private int type3Count = 0;
    private int otherCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_find_new_friends);
        titleLayout = (ActCustomTitleLayout) findViewById(R.id.layout_title);
        titleLayout.addTitleBack().addTitleText().setTitleText(getString(R.string.friends_on_calvatra));
        titleLayout.setOnComponentClicked(new ActCustomTitleLayout.OnComponentClicked() {
            @Override
            public void onComponentClick(byte component) {
                // Component 2 is the back tap; RESULT_OK is set before finishing so the caller
                // sees a result.
                if (component == 2) {
                    setResult(RESULT_OK, new Intent());
                    finishWithBackwardTransition();
                }
            }
        });


        listView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_list);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });

        emptyLayout = (ViewGroup) findViewById(R.id.layout_empty_contact);
        noContactText = (TextView) findViewById(R.id.no_contact_tv);
        followButton = (TextView) findViewById(R.id.new_guide_follow);
        followButton.setOnClickListener(this);





        adapter = new NewFriendsAdapter(friends, this);
        adapter.listener = new NewFriendsAdapter.ActionListener() {
            @Override
            public void onFollowed(int position) {
                // Any single follow sets RESULT_OK for the caller.
                setResult(RESULT_OK, new Intent());
                // For a row that is not AnchorFriend, or a position out of range, the exception is
                // swallowed and no flag changes.
                try {
                    ((AnchorFriend) friends.get(position)).ship = 1;
                }catch(Exception e){
                }
                // Tracing happens only for an in-range AnchorFriend row that has a non-empty user
                // id.
                if (null != friends && friends.size() > position){
                    if (friends.get(position) instanceof AnchorFriend){
                        String id = ((AnchorFriend)friends.get(position)).accountInfo.userId;
                        if (!TextUtils.isEmpty(id)){
                            RecommendManager.traceFollowSuggest(6, id, 0);
                        }
                    }
                }

                // Recomputes allFollowed so the follow-all button matches the changed flag.
                updateAllFollowed();
            }

            @Override
            public void onUnfollowed(int position) {
                try {
                    ((AnchorFriend) friends.get(position)).ship = 0;
                }catch(Exception e){

                }


                updateAllFollowed();
            }
        };

        listView.setAdapter(adapter);



        // The loading view stays up until the reply's handler runs on the main thread.
        showLoading();
        ReverseRelationMessage message = new ReverseRelationMessage(new AsyncActionCallback() {
            @Override
            public void onResult(int retCode, final Object obj) {
                // retCode 1 is success; the result is then cast to a list.
                if (retCode == 1) {
                    MainThreadHandler.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            if (obj != null) {
                                List<Object> objs = (List) obj;
                                // An empty list shows the empty layout and hides the follow-all
                                // button.
                                if (objs.size() <= 0) {
                                    emptyLayout.setVisibility(View.VISIBLE);
                                    followButton.setVisibility(View.GONE);
                                } else {
                                    adapter.updateItems(objs);
                                    friends = objs;
                                    // Called for its side effects only, to fill followedIds and
                                    // the counters from the new list; the returned id string is
                                    // discarded.
                                    FindNewFriendsActivity.this.onClose();
                                    updateAllFollowed();
                                }
                                // Runs on both branches, so in the empty case friends also becomes
                                // the empty reply list.
                                friends = objs;
                            } else {
                                emptyLayout.setVisibility(View.VISIBLE);
                                followButton.setVisibility(View.GONE);
                                // With a null result, the current list is cleared.
                                friends.clear();
                            }
                        }
                    });

                } else {
                    // Any other retCode shows the empty state and no list.
                    MainThreadHandler.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            emptyLayout.setVisibility(View.VISIBLE);
                            followButton.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
        HttpManager.getInstance().send(message);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.new_guide_follow:
                // When every row is already followed, the tap is ignored.
                if (allFollowed) {
                    // all followed , do not process
                } else {
                    // follow all
                    String ids = FindNewFriendsActivity.this.onClose();
                    // onClose() has just rebuilt the ids from the current friends; with no
                    // AnchorFriend rows the string is empty and no request is sent.
                    if (!TextUtils.isEmpty(ids)) {
                        showLoading();

                        AccountActionUtil.queryFollowingUsers("1", ids, new AsyncActionCallback() {
                            @Override
                            public void onResult(final int retCode, Object obj) {
                                // The callback may run off the main thread, so all UI work is
                                // posted to it.
                                MainThreadHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideLoading();
                                        // On success every AnchorFriend row is marked followed,
                                        // the adapter gets the updated items, every id in
                                        // followedIds is traced and the button switches to its
                                        // followed look.
                                        if (retCode == 1) {
                                            Intent intent = new Intent();
                                            // Result code RESULT_OK here, as used by the
                                            // single-row paths.
                                            setResult(RESULT_OK, intent);
                                            showToastRes(R.string.follow_select_friends);
                                            List<Object> objs = new ArrayList<>();
                                            if (null != friends && friends.size() > 0) {
                                                for (Object obj : friends) {
                                                    if (obj instanceof AnchorFriend) {
                                                        ((AnchorFriend)obj).ship = 1;
                                                    }
                                                    objs.add(obj);
                                                }

                                                adapter.updateItems(objs);
                                            }
                                            if (null != followedIds && followedIds.size() > 0){
                                                for (String id : followedIds){
                                                    RecommendManager.traceFollowSuggest(6, id, 0);
                                                }
                                            }

                                            allFollowed = true;
                                            onReplay2();
                                        } else {
                                            // On failure only a toast is shown; flags, allFollowed
                                            // and the button stay as they were.
                                            showToastRes(R.string.network_unstable);
                                        }
                                    }
                                });
                            }
                        });
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * Picks the button background from allFollowed alone, so callers must set the flag first.
     */
    final void onReplay2() {
        if (allFollowed) {
            followButton.setBackgroundResource(R.drawable.bg_followed_all);
        } else {
            followButton.setBackgroundResource(R.drawable.bg_follow_all);
        }
    }

    /**
     * Sets allFollowed from the whole list and updates the follow-all button.
     */
    private void updateAllFollowed() {
        // Starts true and is cleared by any AnchorFriend with ship 0; for example, rows with ship
        // 1, 0 and 1 give false, and a list with no AnchorFriend gives true.
        allFollowed = true;
        for (int i = 0; i < friends.size(); i++) {
            Object item = friends.get(i);
            if (item instanceof AnchorFriend) {
                if (((AnchorFriend) item).ship == 0) {
                    allFollowed = false;
                }
            }
        }
        onReplay2();
    }

    /**
     * Despite its name, this returns the comma-joined ids and resets followedIds and the counters.
     * A comma is added only when the AnchorFriend is not the last element; a trailing comma left
     * by a trailing non-AnchorFriend is removed before returning.
     */
    public final String onClose() {

        // Example: friends holding A (id a), B (id b) and then a non-AnchorFriend item give "a,b,"
        // in the loop, which the check below trims to "a,b".
        String ids = "";
        type1Count = 0;
        type3Count = 0;
        otherCount = 0;
        followedIds.clear();
        for (int i = 0; i < friends.size(); i++) {

            Object item = friends.get(i);


            if (item instanceof AnchorFriend) {
                // sortOrder 1 and 3 each have their own counter, and every other value goes to
                // otherCount; here all rows count, followed or not.
                if (((AnchorFriend) item).sortOrder == 1) {
                    type1Count++;
                } else if (((AnchorFriend) item).sortOrder == 3) {
                    type3Count++;
                } else {
                    otherCount++;
                }

                ids = ids + ((AnchorFriend) item).accountInfo.userId;

                followedIds.add(((AnchorFriend) item).accountInfo.userId);
                if (i != friends.size() - 1) {
                    ids = ids + ",";
                }
            }
        }
        if (ids.endsWith(",")) {
            ids = ids.substring(0, ids.length() - 1);
        }
        return ids;
    }

    @Override
    public void onDestroy() {
        // Unlike onClose, only followed rows (ship 1) are counted, and sortOrder 2 alone goes to
        // otherCount. For example, A (sortOrder 1, ship 1), B (1, 0) and C (2, 1) give type1Count
        // 1, type3Count 0 and otherCount 1.
        type1Count = 0;
        type3Count = 0;
        otherCount = 0;
        String ids = "";
        for (int i = 0; i < friends.size(); i++) {

            Object item = friends.get(i);


            if (item instanceof AnchorFriend) {
                if (((AnchorFriend) item).sortOrder == 1 && ((AnchorFriend) item).ship == 1) {
                    type1Count++;
                } else if (((AnchorFriend) item).sortOrder == 3 && ((AnchorFriend) item).ship == 1) {
                    type3Count++;
                } else if (((AnchorFriend) item).sortOrder == 2 && ((AnchorFriend) item).ship == 1) {
                    otherCount++;
                }

                ids = ids + ((AnchorFriend) item).accountInfo.userId;

                if (i != friends.size() - 1) {
                    ids = ids + ",";
                }
            }
        }
        // One event per non-empty group: section "1", "2" and "3" stand for sortOrder 1, 3 and 2;
        // each has action "4" and sends the count as text in result.
        if (type1Count > 0) {
            new BaseTracerImpl("kewl_video_record")
                    .putString("section", "1")
                    .putString("action", "4")
                    .putString("result", "" + type1Count)
                    .report();
        }
        if (type3Count > 0) {
            new BaseTracerImpl("kewl_video_record")
                    .putString("section", "2")
                    .putString("action", "4")
                    .putString("result", "" + type3Count)
                    .report();
        }

        if (otherCount > 0) {
            new BaseTracerImpl("kewl_video_record")
                    .putString("section", "3")
                    .putString("action", "4")
                    .putString("result", "" + otherCount)
                    .report();
        }

        // The superclass teardown runs only after the reports are sent.
        super.onDestroy();
    }
}
