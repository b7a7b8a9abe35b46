/*
 * Lists the user's fans that match a query so they can be invited, fetching them page by page.
 * loadFans sends the cursor and offset taken from the previous response. resultHandler receives
 * the result on its looper, reports the remaining count to the select callback, and updates the
 * list, hasMore and the paging tokens. A scroll listener asks for the next page when scrolling
 * settles on the last item, as long as no request is in flight and more pages exist.
 */
package com.torrovex.cmvideo.chat.vcall.sevencontrol.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cmcm.livesdk.R;
import com.cmcm.user.fra.BaseFra;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.invite.InviteFansMessage;

public class VcallInviteFansFra extends BaseFra {
	private View rootView;
	private View loadingView;
	private View emptyView;
	private RecyclerView fansList;
	private VcallInviteAdapter adapter;
	/**
	 * Page 1 replaces the adapter's users; higher pages append to them.
	 */
	int page = 1;
	/**
	 * Taken from each non-empty response; it stays false after an empty first page.
	 */
	boolean hasMore = false;
	/**
	 * Set while a request is in flight so the scroll listener cannot start an overlapping one.
	 */
	boolean loading = false;

	private String query;
	private VcallInviteDialog.OnSelectCallBack selectCallBack;
	/**
	 * Paging tokens, starting at "1" and "0", sent with each request and replaced after each
	 * successful non-empty response.
	 */
	private String lastCursor = "1";
	private String lastOffset = "0";

	public static VcallInviteFansFra newInstance(String query, VcallInviteDialog.OnSelectCallBack callBack) {
		VcallInviteFansFra fra = new VcallInviteFansFra();
		fra.selectCallBack = callBack;
		fra.query = query;
		return fra;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The inflated view is kept and reused, so the first load runs once per fragment instance.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fra_vcall_invite_fans, container, false);

			loadingView = rootView.findViewById(R.id.layout_loading);
			emptyView = rootView.findViewById(R.id.layout_empty);

			fansList = (RecyclerView) rootView.findViewById(R.id.recycler_fans);
			fansList.setLayoutManager(new LinearLayoutManager(getActivity()));
			// Built with type 2; the recent-contacts list uses type 1.
			adapter = new VcallInviteAdapter(getActivity(), 2, selectCallBack);
			fansList.setAdapter(adapter);
			fansList.addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public final void onScrollStateChanged(RecyclerView recyclerView, int i) {
					super.onScrollStateChanged(recyclerView, i);
					// Load the next page once scrolling stops at the last item
					if (i == 0) {
						LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
						// Example: with 20 items and index 19 as the last visible one, 19 equals
						// 20 - 1, so page becomes 2 and the next batch is appended.
						if (layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1 && !loading && hasMore) {
							page++;
							loadFans();
						}
					}

				}
			});
			setLoading(true);
			loadFans();
		}
		return rootView;
	}

	final void loadFans() {
		// Cleared in resultHandler on every result, whether it succeeded or failed.
		loading = true;
		InviteFansMessage fansMessage = new InviteFansMessage(query, lastCursor, lastOffset, new AsyncActionCallback() {
			@Override
			public void onResult(int resultCode, Object obj) {
				// The callback may run off the UI thread. The message carries the code and payload
				// to resultHandler, which is bound to the looper of the thread that created this
				// fragment.
				Message message = resultHandler.obtainMessage();
				message.what = 1;
				message.arg1 = resultCode;
				message.obj = obj;
				resultHandler.sendMessage(message);
			}
		});
		HttpManager.getInstance().send(fansMessage);
	}

	public final void setLoading(boolean show) {
		loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	private Handler resultHandler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				setLoading(false);
				loading = false;
				// Only code 1 with a FansResult payload counts as success.
				if (msg.arg1 == 1 && msg.obj != null && msg.obj instanceof InviteFansMessage.FansResult) {
					InviteFansMessage.FansResult result = (InviteFansMessage.FansResult) msg.obj;
					selectCallBack.onCountChanged(result.remainCount);
					// Only an empty first page shows the empty view; an empty later page still
					// takes hasMore from the response.
					if (page == 1 && result.list.size() == 0) {
						fansList.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
						hasMore = false;
					} else {
						fansList.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);
						hasMore = result.hasNext;
						if (page == 1) {
							adapter.setUsers(result.list);
						} else {
							adapter.addUsers(result.list);
						}
						// The cursor for the next request is taken from the response's role field.
						lastCursor = result.role;
						lastOffset = result.offset;
					}
				} else if (page == 1) {
					fansList.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	public final void markInvited(String uid) {
		adapter.toggleSelection(uid);
	}
}
