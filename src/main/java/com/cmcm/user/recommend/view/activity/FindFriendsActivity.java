/*
 * Fetches recommended friends page by page from RecommendPresenter and shows them in a
 * pull-to-refresh list. onCreate sets up the title bar and list, then calls onClose() to request
 * the first page. Each reply is merged on the main thread into recFriends, with recFriendMap used
 * to drop repeats, and every reply path ends by completing the list's refresh, either at once or
 * after 500 ms. FollowItemValue events from EventBus update a stored entry's selected flag. onStop
 * hands the gathered data to the presenter as a weakly held cache, and onDestroy reports the
 * adapter's item count together with pageFrom.
 */
package com.cmcm.user.recommend.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.run.MainThreadHandler;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.user.adapter.FollowItemValue;
import com.cmcm.user.login.view.ui.ActCustomTitleLayout;
import com.cmcm.user.recommend.presenter.BO.RecFriendBO;
import com.cmcm.user.recommend.presenter.BO.RecFriendData;
import com.cmcm.user.recommend.presenter.RecommendPresenter;
import com.cmcm.user.recommend.view.adapter.FriendAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.live.royal.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Paged list of recommended friends; pulling up from the bottom loads the next page via onClose(),
 * and every page is appended to recFriends, which the adapter and recFriendData.friends share.
 */
public class FindFriendsActivity extends BaseActivity implements View.OnClickListener {
    private ActCustomTitleLayout titleLayout = null;
    PullToRefreshListView listView = null;
    /**
     * Holds the list id, list time and next page of the last reply; after onCreate its friends
     * field is the same list object as recFriends, and it is what onStop caches.
     */
    private RecFriendData recFriendData = new RecFriendData();
    private List<RecFriendBO> recFriends = new ArrayList<>();
    /**
     * Keyed by friend name as pages are merged, so a name seen on an earlier page is not added
     * again; onEventMainThread looks entries up here too.
     */
    private Map<String, RecFriendBO> recFriendMap = new HashMap<>();
    private FriendAdapter adapter = null;
    /**
     * Page number sent with the next request; it starts at 1 and each successful reply either
     * increments it or replaces it.
     */
    private int pageIndex = 1;
    /**
     * Set from each reply's more field; while false, a pull only ends the refresh animation and no
     * request is made.
     */
    boolean hasMore = true;

    private static final String className = FindFriendsActivity.class.getCanonicalName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_find_friends);

        // Runs before any view is built; the pageFrom value it leaves is what onDestroy reports as
        // "source".
        loadPageFrom();
        titleLayout = (ActCustomTitleLayout) findViewById(R.id.layout_title);
        titleLayout.addTitleBack().addTitleText().setTitleText(getString(R.string.recommendations));
        titleLayout.setOnComponentClicked(new ActCustomTitleLayout.OnComponentClicked() {
            @Override
            public void onComponentClick(byte component) {
                // Component 2 is handled as the back tap.
                if (component == 2) {
                    finishWithBackwardTransition();
                }
            }
        });


        listView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_friend_list);
        // Only pulling up from the end of the list triggers a refresh, and that is how further
        // pages are requested.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                if (hasMore) {
                    FindFriendsActivity.this.onClose();
                } else {
                    // With no more pages, the refresh is still ended after 500 ms so the list
                    // leaves its refreshing state.
                    MainThreadHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                        }
                    }, 500);
                }
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
            }
        });

        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
                                                  @Override
                                                  public void onLastItemVisible() {
                                                  }
                                              }
        );

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });

        // Because the list object is shared, recFriendData.friends sees every page appended later,
        // so the cache stored in onStop holds the whole list.
        recFriendData.friends = recFriends;
        adapter = new FriendAdapter(recFriends, this);
        listView.setAdapter(adapter);

        // Requests the first page, with pageIndex still 1.
        onClose();

        // The isRegistered check keeps the same subscriber from being registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only a non-empty list is cached, and the presenter holds it through a WeakReference, so
        // it can be collected once nothing else refers to it.
        if (recFriends.size() != 0) {
            RecommendPresenter presenter = RecommendPresenter.getInstance();
            if (recFriendData == null || !(recFriendData instanceof RecFriendData)) {
                throw new IllegalArgumentException("illegal argument");
            }
            presenter.cachedFriends = new WeakReference<>(recFriendData);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // Stays 0 if the adapter was never created; otherwise it is the adapter's item count at
        // teardown, reported under "kid".
        int follow_cnt = 0;
        if (adapter != null) {
            follow_cnt = adapter.getCount();
        }

        BaseTracer tracer = new BaseTracerImpl("kewl_recommend_list_sh");
        tracer.put("kid", follow_cnt);
        tracer.putShort("source", (short) pageFrom).report();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            default:
                break;
        }
    }



    public static class PageFrom extends BasePageFrom {
    }

    /**
     * EventBus calls this on the main thread; only an event whose userId is a key in recFriendMap
     * changes an entry, and then the list is redrawn.
     */
    public void onEventMainThread(FollowItemValue value) {
        if (value != null) {
            if (recFriendMap.containsKey(value.userId)) {
                recFriendMap.get(value.userId).selected = value.selected;
                adapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Asks the presenter for page pageIndex of the "recommend" list. pageIndex and hasMore are
     * updated on the callback's own thread, and list changes are posted to the main thread.
     */
    final void onClose() {
        RecommendPresenter.getInstance().getFriends("recommend", pageIndex, new AsyncActionCallback() {
            @Override
            public void onResult(int retCode, Object obj) {
            // retCode 1 is success; any other code, or a result that is not RecFriendData, only
            // ends the refresh after 500 ms.
            if (retCode == 1) {

                if (obj == null || !(obj instanceof  RecFriendData)) {
                    MainThreadHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                        }
                    }, 500);
                    return;
                }
                RecFriendData data = (RecFriendData) obj;

                final List<RecFriendBO> friends = data.friends;

                // When both more and total are present, hasMore comes from more and the page
                // advances; for example, a page-1 reply with more "1" gives hasMore true and
                // pageIndex 2. Otherwise pageIndex is parsed from data.page, and a non-numeric
                // page throws NumberFormatException inside the callback.
                if (!TextUtils.isEmpty(data.more) && !TextUtils.isEmpty(data.total))
                {
                    hasMore = data.more.equals("1")? true: false;
                    pageIndex++;
                }
                else
                {
                    pageIndex = Integer.parseInt(data.page);

                }

                MainThreadHandler.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        recFriendData.listTime = data.listTime;
                        recFriendData.listId = data.listId;
                        // Stored as text; this is the page the next pull will ask for.
                        recFriendData.page = "" + pageIndex;
                        // An empty or missing page ends the refresh after the delay and adds
                        // nothing, although the list id, time and page above are already updated.
                        if (friends == null || friends.size() == 0) {
                            MainThreadHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listView.onRefreshComplete();
                                }
                            }, 500);
                            return;
                        }
                        for (int i = 0; i < friends.size(); i++) {
                            // Skips items already marked selected and names already in
                            // recFriendMap; for example, if page 2 repeats a name from page 1,
                            // that entry is not added again.
                            if (!friends.get(i).selected && !recFriendMap.containsKey(friends.get(i).name)) {
                                recFriends.add(friends.get(i));
                                recFriendMap.put(friends.get(i).name, friends.get(i));
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // On a successful merge the refresh ends at once, not after the 500 ms
                        // delay used on the other paths.
                        listView.onRefreshComplete();
                    }
                });
            } else {
                MainThreadHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                }, 500);
            }
            }
        });
    }
}
