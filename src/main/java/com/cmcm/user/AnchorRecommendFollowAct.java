/*
 * Shows a paged, pull-to-refresh list of recommended anchors for the uid passed under "mUid", lets
 * the user follow them one at a time through the adapter or all at once through the guide button,
 * and returns up to topLimit of them when it finishes. loadFriends asks
 * AccountActionUtil.queryRecommend for a page, then on mainHandler replaces or extends friends,
 * pushes the list to the adapter and recomputes allFollowed, which onClose turns into the guide
 * button background. Each AnchorFriend's ship field holds its follow state, 1 followed and 0 not,
 * kept in step by the adapter callbacks, the follow-all request and AnchorActdoFavorEvent events
 * from EventBus. Callers open it through start and read the topdatas and hasFollowAll extras from
 * the result.
 */
package com.cmcm.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.user.account.AccountActionUtil;
import com.cmcm.user.account.AnchorFriend;
import com.cmcm.user.login.view.ui.ActCustomTitleLayout;
import com.cmcm.user.recommend.view.adapter.AncRecommendFollowAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class AnchorRecommendFollowAct extends BaseActivity implements View.OnClickListener {
    /**
     * Static part of the onClick join point; each click is reported to the click aspect after the
     * handler body runs.
     */
    private static final JoinPoint.StaticPart clickJoinPoint;

    static {
        Factory factory = new Factory("AnchorRecommendFollowAct.java", AnchorRecommendFollowAct.class);
        clickJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.user.AnchorRecommendFollowAct", "android.view.View", "v", "",
                "void"), 209);
    }

    AncRecommendFollowAdapter adapter = null;
    /**
     * True only when no AnchorFriend in friends has ship 0, so an empty list counts as all
     * followed; recomputed after each follow, unfollow and load.
     */
    boolean allFollowed = false;
    private VideoListDownloadWrapper downloadWrapper = new VideoListDownloadWrapper();
    /**
     * The list on screen; a refresh replaces it with the server's list, and a load-more appends to
     * it.
     */
    List<AnchorFriend> friends = new ArrayList();
    private TextView followGuideView = null;
    private TextView noContactText;
    private ViewGroup emptyLayout = null;
    private PullToRefreshListView listView = null;
    /**
     * Set once the server reports no next page; together with allFollowed it adds hasFollowAll to
     * the result.
     */
    private boolean listExhausted = false;
    /**
     * Next page to request: 1 at start and on refresh, incremented only when a page brings at
     * least one friend.
     */
    private int page = 1;
    private int pageSize = 30;
    /**
     * Uids sent by the last follow-all request, rebuilt on each one.
     */
    private List<String> selectedUids = new ArrayList();
    /**
     * Most friends handed back in finish; replaced by the server's showNum when that is positive.
     */
    private int topLimit = 9;
    private ActCustomTitleLayout titleLayout = null;
    private String userId = "";

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anchor_recommend_follow);
        this.titleLayout = (ActCustomTitleLayout) findViewById(R.id.layout_title);
        this.titleLayout.addTitleBack().addTitleText().setTitleText(getString(R.string.profile_recomend_fans_more));
        this.titleLayout.setOnComponentClicked(new ActCustomTitleLayout.OnComponentClicked() {
            public final void onComponentClick(byte location) {
                // Only location 2 closes the screen; clicks on other title parts are ignored.
                if (location == 2) {
                    AnchorRecommendFollowAct.this.finishWithBackwardTransition();
                }
            }
        });
        this.listView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_list);
        // Both pull directions start enabled; loadFriends disables both once the last page is
        // reached.
        this.listView.setMode(PullToRefreshBase.Mode.BOTH);
        this.listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            // a reloads from page 1 and b asks for the next page.
            public final void a(PullToRefreshBase<ListView> refreshView) {
                AnchorRecommendFollowAct.this.loadFriends(true);
            }

            public final void b(PullToRefreshBase<ListView> refreshView) {
                AnchorRecommendFollowAct.this.loadFriends(false);
            }
        });
        this.emptyLayout = (ViewGroup) findViewById(R.id.layout_empty_contact);
        this.noContactText = (TextView) findViewById(R.id.no_contact_tv);
        this.followGuideView = (TextView) findViewById(R.id.new_guide_follow);
        this.followGuideView.setOnClickListener(this);
        // Registered for AnchorActdoFavorEvent delivery and unregistered in onDestroy.
        EventBus.getDefault().register(this);
        this.adapter = new AncRecommendFollowAdapter(this.friends, this);
        this.adapter.listener = new AncRecommendFollowAdapter.ActionListener() {
            public final void onFollow(int position) {
                // A position outside the list is swallowed, but allFollowed is still recomputed
                // from the whole list and the button background updated.
                try {
                    ((AnchorFriend) AnchorRecommendFollowAct.this.friends.get(position)).ship = 1;
                } catch (Exception e) {
                }
                AnchorRecommendFollowAct.this.allFollowed = true;
                for (int i = 0; i < AnchorRecommendFollowAct.this.friends.size(); i++) {
                    Object follow = AnchorRecommendFollowAct.this.friends.get(i);
                    if ((follow instanceof AnchorFriend) && ((AnchorFriend) follow).ship == 0) {
                        AnchorRecommendFollowAct.this.allFollowed = false;
                    }
                }
                AnchorRecommendFollowAct.this.onClose();
            }

            public final void onUnfollow(int position) {
                // Same as onFollow with ship 0, so a single unfollow turns the button back to its
                // not-all-followed look.
                try {
                    ((AnchorFriend) AnchorRecommendFollowAct.this.friends.get(position)).ship = 0;
                } catch (Exception e) {
                }
                AnchorRecommendFollowAct.this.allFollowed = true;
                for (int i = 0; i < AnchorRecommendFollowAct.this.friends.size(); i++) {
                    Object follow = AnchorRecommendFollowAct.this.friends.get(i);
                    if ((follow instanceof AnchorFriend) && ((AnchorFriend) follow).ship == 0) {
                        AnchorRecommendFollowAct.this.allFollowed = false;
                    }
                }
                AnchorRecommendFollowAct.this.onClose();
            }
        };
        this.listView.setAdapter(this.adapter);
        // Read before the first load below, which sends it as the user id; start stores it under
        // this key.
        this.userId = getIntent().getStringExtra("mUid");
        loadFriends(true);
    }

    /**
     * Opens the screen with request code 101; the caller receives the result that finish builds.
     */
    public static void start(Activity aty, String uid) {
        Intent intent = new Intent();
        intent.setClass(aty, AnchorRecommendFollowAct.class);
        intent.putExtra("mUid", uid);
        aty.startActivityForResult(intent, 101);
    }

    /**
     * Shows the loading state and asks for pageSize (30) recommendations on the current page, or
     * on page 1 when refresh is true; the result is posted to mainHandler before any view is
     * touched.
     */
    final void loadFriends(final boolean refresh) {
        if (refresh) {
            this.page = 1;
        }
        showLoading();
        AccountActionUtil.queryRecommend(2, this.userId, this.page, this.pageSize, new AsyncActionCallback() {
            public final void onResult(final int code, final Object result) {
                AnchorRecommendFollowAct.this.mainHandler.post(new Runnable() {
                    public final void run() {
                        AnchorRecommendFollowAct.this.hideLoading();
                        AnchorRecommendFollowAct.this.listView.i();
                        // A failed call, meaning a code other than 1 or a null result, shows the
                        // empty layout only for a refresh; a failed load-more leaves the list and
                        // the page number unchanged.
                        if (code != 1 || result == null) {
                            if (refresh) {
                                AnchorRecommendFollowAct.this.emptyLayout.setVisibility(View.VISIBLE);
                                AnchorRecommendFollowAct.this.followGuideView.setVisibility(View.GONE);
                                return;
                            }
                            return;
                        }
                        AccountActionUtil.RecomendFriendsData data = (AccountActionUtil.RecomendFriendsData) result;
                        if (data == null) {
                            if (refresh) {
                                AnchorRecommendFollowAct.this.emptyLayout.setVisibility(View.VISIBLE);
                                AnchorRecommendFollowAct.this.followGuideView.setVisibility(View.GONE);
                                return;
                            }
                            return;
                        }
                        List<AnchorFriend> friends = data.friends;
                        // An empty page neither advances page nor touches friends; on refresh it
                        // only shows the empty layout.
                        if (friends != null && friends.size() > 0) {
                            AnchorRecommendFollowAct.this.page++;
                            if (refresh) {
                                // Load-more skips any friend already present by equals, so
                                // overlapping pages add no duplicate rows; e.g. [A, B] plus page
                                // [B, C] gives [A, B, C].
                                AnchorRecommendFollowAct.this.friends = friends;
                            } else {
                                for(AnchorFriend friend : friends) {
                                    if (AnchorRecommendFollowAct.this.friends.indexOf(friend) < 0) {
                                        AnchorRecommendFollowAct.this.friends.add(friend);
                                    }
                                }
                            }
                            AnchorRecommendFollowAct.this.adapter.updateData(AnchorRecommendFollowAct.this.friends);
                            AnchorRecommendFollowAct.this.emptyLayout.setVisibility(View.GONE);
                            AnchorRecommendFollowAct.this.followGuideView.setVisibility(View.VISIBLE);
                        } else if (refresh) {
                            AnchorRecommendFollowAct.this.emptyLayout.setVisibility(View.VISIBLE);
                            AnchorRecommendFollowAct.this.followGuideView.setVisibility(View.GONE);
                        }
                        // Recomputed over the whole list, even when this page was empty.
                        AnchorRecommendFollowAct.this.allFollowed = true;
                        for (int i = 0; i < AnchorRecommendFollowAct.this.friends.size(); i++) {
                            Object send = AnchorRecommendFollowAct.this.friends.get(i);
                            if ((send instanceof AnchorFriend) && ((AnchorFriend) send).ship == 0) {
                                AnchorRecommendFollowAct.this.allFollowed = false;
                            }
                        }
                        AnchorRecommendFollowAct.this.onClose();
                        // A nextPage of 0 or less disables both pull directions, so no further
                        // pull starts a load on this screen.
                        if (data.nextPage <= 0) {
                            AnchorRecommendFollowAct.this.listView.setMode(PullToRefreshBase.Mode.DISABLED);
                            AnchorRecommendFollowAct.this.listExhausted = true;
                        }
                        // Zero or a negative value keeps the previous limit, which is 9 at start.
                        if (data.showNum > 0) {
                            AnchorRecommendFollowAct.this.topLimit = data.showNum;
                        }
                    }
                });
            }
        });
    }

    public void onClick(View v) {
        try {
            JoinPoint point = Factory.makeJP(clickJoinPoint, this, this, v);
            try {
                // Follow-all acts only for the guide button, and only while some friend is still
                // unfollowed.
                if (v.getId() == R.id.new_guide_follow && !this.allFollowed) {
                    String uids = "";
                    this.selectedUids.clear();
                    // Joins the uid of every AnchorFriend with commas, e.g. u1, u2, u3 give
                    // "u1,u2,u3", and records each one in selectedUids.
                    for (int i = 0; i < this.friends.size(); i++) {
                        Object item = this.friends.get(i);
                        if (item instanceof AnchorFriend) {
                            AnchorFriend uid = (AnchorFriend) item;
                            uids = uids + uid.accountInfo.userId;
                            if (i != this.friends.size() - 1) {
                                uids = uids + ",";
                            }
                            this.selectedUids.add(uid.accountInfo.userId);
                        }
                    }
                    // No uids means no request and no loading state.
                    if (!TextUtils.isEmpty(uids)) {
                        showLoading();
                        AccountActionUtil.queryFollowingUsers("1", uids, new AsyncActionCallback() {
                            public final void onResult(final int code, final Object result) {
                                AnchorRecommendFollowAct.this.mainHandler.post(new Runnable() {
                                    public final void run() {
                                        AnchorRecommendFollowAct.this.hideLoading();
                                        // Only code 1 counts as success: every friend is marked
                                        // followed locally, the adapter gets the list again and
                                        // allFollowed becomes true; any other code only shows the
                                        // network toast and changes no state.
                                        if (code == 1) {
                                            Intent intent = new Intent();
                                            AnchorRecommendFollowAct.this.showToastRes(R.string.follow_select_friends);
                                            List<AnchorFriend> topDatas = new ArrayList<>();
                                            List<AnchorFriend> friends = AnchorRecommendFollowAct.this.friends;
                                            if (friends != null && friends.size() > 0) {
                                                for (Object f : friends) {
                                                    if (f instanceof AnchorFriend) {
                                                        ((AnchorFriend) f).ship = 1;
                                                    }
                                                    topDatas.add((AnchorFriend) f);
                                                }
                                                AnchorRecommendFollowAct.this.adapter.updateData(topDatas);
                                            }
                                            AnchorRecommendFollowAct.this.allFollowed = true;
                                            AnchorRecommendFollowAct.this.onClose();
                                            return;
                                        }
                                        AnchorRecommendFollowAct.this.showToastRes(R.string.network_unstable);
                                    }
                                });
                            }
                        });
                    }
                }
            } finally {
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
            }
        } catch (Throwable throwable) {
            throw rethrowUnchecked(throwable);
        }
    }

    /**
     * Only restyles the follow-all button: the followed background when allFollowed is true, the
     * unfollowed background otherwise.
     */
    final void onClose() {
        if (this.allFollowed) {
            this.followGuideView.setBackgroundResource(R.drawable.bg_follow_guide_new);
        } else {
            this.followGuideView.setBackgroundResource(R.drawable.bg_unfollow_guide_new);
        }
    }

    /**
     * Returns at most topLimit friends from the front of the list as "topdatas"; e.g. 30 loaded
     * with topLimit 9 gives 9, and 5 loaded gives all 5. hasFollowAll is added only when every
     * page has been loaded and all friends are followed. The result is set on every finish,
     * whatever closed the screen.
     */
    public void finish() {
        ArrayList<AnchorFriend> arrayList = new ArrayList<>();
        int i = 0;
        for (AnchorFriend anchor : this.friends) {
            i++;
            if (i > this.topLimit) {
                break;
            }
            arrayList.add(anchor);
        }
        Intent result = new Intent();
        result.putParcelableArrayListExtra("topdatas", arrayList);
        if (this.listExhausted && this.allFollowed) {
            result.putExtra("hasFollowAll", true);
        }
        setResult(-1, result);
        super.finish();
    }

    public void onDestroy() {
        // Unregisters before super.onDestroy, pairing with the register in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Updates the first friend whose account uid matches event.uid, setting ship to 1 if favored
     * and 0 otherwise, then refreshes the adapter and stops; with no match nothing changes.
     */
    public void onEventMainThread(AnchorAct.AnchorActdoFavorEvent event) {
        if (this.friends != null && this.friends.size() >= 0) {
            int i = 0;
            while (true) {
                if (i >= this.friends.size()) {
                    break;
                }
                AnchorFriend friend = this.friends.get(i);
                if (friend != null && TextUtils.equals(friend.accountInfo.userId, event.uid)) {
                    if (event.favored) {
                        friend.ship = 1;
                    } else {
                        friend.ship = 0;
                    }
                    this.adapter.updateData(this.friends);
                    return;
                } else {
                    i++;
                }
            }
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
