/*
 * Shows one of three user lists for an owner, chosen by mode: mode 2 loads with requestBlacklist,
 * mode 1 with requestBanner, and any other mode with requestAdminList. onCreateView builds the
 * RecyclerView and adapter and loads page 1, and in modes 1 and 2, scrolling to the end loads
 * further pages. A row click starts the removal request that matches the mode. Every network
 * callback posts a Message to the shared handler, which updates the adapter, the loading view and
 * the empty view, so list and view changes happen on the handler's thread and not inside the
 * callbacks.
 */
package com.cmcm.letter.view.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.ToastUtils;
import com.cmcm.letter.util.BlacklistManager;
import com.cmcm.letter.view.BO.BlackUserInfo;
import com.cmcm.letter.view.adapter.BannedAdapter;
import com.cmcm.livesdk.R;
import com.cmcm.user.admin.AdminManager;
import com.cmcm.user.fra.BaseFra;
import com.torrovex.cmvideo.chat.manager.entry.LiveBottomEntryLayout;

import java.util.List;

public class BannedListFragment extends BaseFra {
    private View rootView;
    private RecyclerView recyclerView;
    View loadingView;
    private View emptyView;
    private BannedAdapter adapter;

    /**
     * Number of the latest requested page. It starts at 1, is reset to 1 each time the view is
     * created, and is never read by the admin list request.
     */
    int page = 1;
    /**
     * True from loadPage until the handler takes a list result. The scroll listener checks it, so
     * no second page request starts while one runs. Removals do not set it.
     */
    boolean loading = false;
    /**
     * Selects the list and the requests: 2, 1 or any other value. In this code it is set only by
     * newInstance.
     */
    int mode;
    String ownerId = "";

    /**
     * Stores the owner id and mode straight into the fields. ownerId is later passed to the
     * adapter, to forbidSpeak and removeAdmin, and to the click tracking.
     */
    public static BannedListFragment newInstance(String ownerId, int mode) {
        BannedListFragment listFragment = new BannedListFragment();
        listFragment.mode = mode;
        listFragment.ownerId = ownerId;
        return listFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the first call inflates the root view, and later calls reuse it. The list, adapter
        // and listeners below are set up again on every call, so a recreated view starts from page
        // 1 with a new adapter.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fra_user_banned, container, false);
        }
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_banned);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), OrientationHelper.VERTICAL, false));

        loadingView = rootView.findViewById(R.id.layout_loading);
        emptyView = rootView.findViewById(R.id.layout_empty);

        // Each click shows the loading view and starts one request. All three modes reply with
        // MSG_REMOVE_BLACK, carrying the error code and the clicked user id so the handler can
        // remove that row.
        adapter = new BannedAdapter(getActivity(), ownerId, mode, new BannedAdapter.OnClickListener() {
            @Override
            public void onUserClick(final String userId) {
                loadingView.setVisibility(View.VISIBLE);
                if (mode == 2) {
                    BlacklistManager.getInstance().removeFromBlacklist(userId, new AsyncActionCallback() {
                        @Override
                        public void onResult(int err, Object ret) {
                            Message msg = handler.obtainMessage(MSG_REMOVE_BLACK);
                            msg.arg1 = err;
                            msg.obj = userId;
                            handler.sendMessage(msg);
                        }
                    });
                } else if (mode == 1) {
                    // In the ban list, the removal goes through forbidSpeak with the owner id and
                    // the value 2.
                    AdminManager.getInstance().forbidSpeak(userId, ownerId, 2, new AsyncActionCallback() {
                        @Override
                        public void onResult(int err, Object ret) {
                            Message msg = handler.obtainMessage(MSG_REMOVE_BLACK);
                            msg.arg1 = err;
                            msg.obj = userId;
                            handler.sendMessage(msg);
                        }
                    });
                } else {    //admin list
                    AdminManager.getInstance().removeAdmin(userId, ownerId, new AsyncActionCallback() {
                        @Override
                        public void onResult(int err, Object ret) {
                            Message msg = handler.obtainMessage(MSG_REMOVE_BLACK);
                            msg.arg1 = err;
                            msg.obj = userId;
                            handler.sendMessage(msg);
                        }
                    });
                }
                // The click is tracked right after the request starts, whatever its outcome, with
                // mode + 8 as the second value, so mode 2 reports 10.
                LiveBottomEntryLayout.trackForbiddenClick(ownerId, mode + 8, 2, userId);

            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Loads the next page of the blacklist or ban list only once scrolling stops
                    // on the last item and no request is in flight. The page number goes up before
                    // the call, and the handler steps it back if the load fails.
                    if ((mode == 2 || mode == 1) && ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition() == recyclerView.getLayoutManager().getItemCount() - 1 && !loading) {
                        // Example: with 20 rows loaded, the last visible position 19 equals 20 -
                        // 1, so page goes from 1 to 2 and loadPage asks for page 2.
                        page++;
                        loadPage();
                    }
                }
            }
        });
        // The loading view stays visible until the handler receives the first MSG_LOAD_LIST.
        loadingView.setVisibility(View.VISIBLE);
        page = 1;
        loadPage();
        return rootView;
    }

    /**
     * What codes that let the handler tell list results from removal results. MSG_REMOVE_BLACK
     * serves removals in all three modes.
     */
    final static int MSG_LOAD_LIST = 101;
    final static int MSG_REMOVE_BLACK = 102;

    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that creates the fragment. This lets callbacks from any thread update the views here.
     */
    public Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_LOAD_LIST) {
                // loading is cleared on success and on failure alike, so a failed page can be
                // asked for again by scrolling to the end.
                loading = false;
                loadingView.setVisibility(View.GONE);
                // Page 1 replaces the list and later pages append. A failure or a non-list payload
                // shows a toast and steps a later page back, and the data already shown stays.
                if (msg.arg1 == 1 && msg.obj != null && msg.obj instanceof List) {
                    List<BlackUserInfo> infos = (List<BlackUserInfo>) msg.obj;
                    if (page == 1) {
                        adapter.setUsers(infos);
                    } else {
                        adapter.addUsers(infos);
                    }
                    // The empty check runs after the adapter change, so an empty first page hides
                    // the list and shows the empty view.
                    boolean empty = adapter.getItemCount() == 0;
                    recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
                    emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
                } else {
                    // Example: if page 3 fails, page goes back to 2 and the next scroll to the end
                    // asks for page 3 again. A failed page 1 stays at 1.
                    if (page > 1) {
                        page--;
                    }
                    ToastUtils.showResId(ApplicationDelegate.c(), R.string.network_unstable, Toast.LENGTH_SHORT);
                }
            } else if (msg.what == MSG_REMOVE_BLACK) {
                loadingView.setVisibility(View.GONE);
                // As with list loads, an error code of 1 counts as success. On success the row
                // with that user id is removed.
                if (msg.arg1 == 1) {
                    String userId = (String) msg.obj;
                    adapter.removeUser(userId);
                    // When the last row is removed, the list is hidden and the empty view
                    // is shown.
                    if (adapter.getItemCount() == 0) {
                        recyclerView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // On failure the row stays and only a toast is shown.
                    ToastUtils.showResId(ApplicationDelegate.c(), R.string.network_unstable, Toast.LENGTH_SHORT);
                }
            }
        }
    };


    /**
     * Only the blacklist and ban list pass a page number. The admin list ignores page, so
     * scrolling to the end does not ask for it again.
     */
    final void loadPage() {
        // Set before the request, so the scroll listener skips new loads until the handler clears
        // it.
        loading = true;
        if (mode == 2) {
            BlacklistManager.getInstance().requestBlacklist(page, new AsyncActionCallback() {
                @Override
                public void onResult(int err, Object ret) {
                    Message msg = handler.obtainMessage(MSG_LOAD_LIST);
                    msg.arg1 = err;
                    msg.obj = ret;
                    handler.sendMessage(msg);
                }
            });
        } else if (mode == 1) {
            BlacklistManager.getInstance().requestBanner(page, new AsyncActionCallback() {
                @Override
                public void onResult(int err, Object ret) {
                    Message msg = handler.obtainMessage(MSG_LOAD_LIST);
                    msg.arg1 = err;
                    msg.obj = ret;
                    handler.sendMessage(msg);
                }
            });
        } else {
            // page stays 1 in this mode, so the handler always replaces the admin list with the
            // result.
            AdminManager.getInstance().requestAdminList(new AsyncActionCallback() {
                @Override
                public void onResult(int err, Object ret) {
                    Message msg = handler.obtainMessage(MSG_LOAD_LIST);
                    msg.arg1 = err;
                    msg.obj = ret;
                    handler.sendMessage(msg);
                }
            });
        }
    }
}
