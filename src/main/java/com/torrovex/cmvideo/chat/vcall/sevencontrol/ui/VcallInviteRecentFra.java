/*
 * Lists recent contacts that match a query so they can be invited, using a single request sent
 * when the view is first created. The request's callback forwards its result to resultHandler,
 * which reports the remaining count to the select callback and then fills the adapter or shows the
 * empty view. page is never changed here, so each successful response replaces the adapter's
 * users.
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
import com.torrovex.cmvideo.chat.vcall.sevencontrol.invite.InviteRecentMessage;

public class VcallInviteRecentFra extends BaseFra {
	private View rootView;
	private View loadingView;
	private View emptyView;
	private RecyclerView recentList;
	private VcallInviteAdapter adapter;
	private int page = 1;
	private String query;
	private VcallInviteDialog.OnSelectCallBack selectCallBack;

	public static VcallInviteRecentFra newInstance(String query, VcallInviteDialog.OnSelectCallBack callBack) {
		VcallInviteRecentFra fra = new VcallInviteRecentFra();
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
		// The inflated view is kept, so the request is sent only once per fragment instance.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fra_vcall_invite_recent, container, false);

			loadingView = rootView.findViewById(R.id.layout_loading);
			emptyView = rootView.findViewById(R.id.layout_empty);

			recentList = (RecyclerView) rootView.findViewById(R.id.recycler_recent);
			recentList.setLayoutManager(new LinearLayoutManager(getActivity()));
			// Built with type 1; the fans list uses type 2.
			adapter = new VcallInviteAdapter(getActivity(), 1, selectCallBack);
			recentList.setAdapter(adapter);

			setLoading(true);
			// There is no scroll paging here, so only page 1 is ever requested.
			InviteRecentMessage recentMessage = new InviteRecentMessage(page, query, new AsyncActionCallback() {
				@Override
				public void onResult(int resultCode, Object obj) {
					// Moves the result from the callback's thread to resultHandler's looper.
					Message message = resultHandler.obtainMessage();
					message.what = 1;
					message.arg1 = resultCode;
					message.obj = obj;
					resultHandler.sendMessage(message);
				}
			});
			HttpManager.getInstance().send(recentMessage);
		}
		return rootView;
	}

	public final void setLoading(boolean show) {
		loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	Handler resultHandler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				setLoading(false);
				if (msg.arg1 == 1 && msg.obj != null && msg.obj instanceof InviteRecentMessage.RecentResult) {
					InviteRecentMessage.RecentResult result = (InviteRecentMessage.RecentResult) msg.obj;
					selectCallBack.onCountChanged(result.remainCount);
					// An empty result shows the empty view instead of an empty list.
					if (page == 1 && result.list.size() == 0) {
						recentList.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					} else {
						recentList.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);
						if (page == 1) {
							adapter.setUsers(result.list);
						} else {
							adapter.addUsers(result.list);
						}
					}
				} else {
					// Every failure hides the list, unlike the fans list, which keeps already
					// loaded pages.
					recentList.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	public final void markInvited(String uid) {
		adapter.toggleSelection(uid);
	}
}
