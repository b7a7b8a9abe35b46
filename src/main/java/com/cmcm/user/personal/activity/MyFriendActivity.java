/*
 * Shows the user's mutual friends from PersonalDataMgr in a pull-to-refresh list, twenty per
 * request, with a search box that filters what is already loaded. onClose resets to page 1 and
 * onReplay2 requests pageIndex while the loading flag blocks overlapping requests. The callback
 * posts message 85 to messageHandler, which appends to the adapter and rebuilds the friends copy
 * from it. Typing filters that copy locally after a 100 ms pause with no request, putting matches
 * in localfriends and replacing the adapter contents with them.
 */
package com.cmcm.user.personal.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.AnchorFriend;
import com.cmcm.user.login.view.ui.ActCustomTitleLayout;
import com.cmcm.user.personal.PersonalDataMgr;
import com.cmcm.user.personal.adapter.MyFriendAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.List;

public class MyFriendActivity extends BaseActivity {
	
	private ActCustomTitleLayout titleLayout;
	private EditText searchInput;
	TextView emptyView;
	MyFriendAdapter adapter;
	private boolean loading;
	PullToRefreshListView friendList;
	private ProgressBar progressBar;
	/**
	 * Starts at 0, but the first onClose in onCreate sets it to 1 before any request.
	 */
	int pageIndex = 0;
	/**
	 * Copy of every row the adapter held after the last page load; searches filter this list.
	 */
	List<AnchorFriend> friends = new ArrayList<AnchorFriend>();
	/**
	 * Matches from the latest search, cleared at the start of each run.
	 */
	List<AnchorFriend> localfriends = new ArrayList<AnchorFriend>();
	String searchKeyword;
	/**
	 * Last scheduled search, kept so it can be cancelled or compared against new text.
	 */
	SearchRun searchRun;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friends);
		titleLayout = (ActCustomTitleLayout) findViewById(R.id.layout_title);
		titleLayout.addTitleBack().addTitleText().setTitleText(getString(R.string.mutual_friend));
		titleLayout.setOnComponentClicked(new ActCustomTitleLayout.OnComponentClicked() {

			@Override
			public void onComponentClick(byte position) {
				switch (position) {
				case 2:
					MyFriendActivity.this.finishWithBackwardTransition();
					break;
				}
			}
		});
		
		emptyView = (TextView) findViewById(R.id.friend_no_result);
		searchInput = (EditText) findViewById(R.id.friend_search_content);
		friendList = (PullToRefreshListView) findViewById(R.id.friend_list);
		friendList.setMode(PullToRefreshBase.Mode.BOTH);
		friendList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void a(PullToRefreshBase<ListView> refreshView) {
				onClose();
			}

			@Override
			public void b(PullToRefreshBase<ListView> refreshView) {
				onReplay2();
			}
		});
		adapter = new MyFriendAdapter(this);
		friendList.setAdapter(adapter);
		
		progressBar = (ProgressBar) findViewById(R.id.friend_progress_wait);
		searchInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				searchKeyword = s.toString();
				// The first edit has no earlier run to compare; text equal to the last run's
				// keyword is ignored, and different text cancels that run if it has not fired yet.
				if(searchRun == null){
				}else if(TextUtils.equals(searchRun.keyword, searchKeyword)){
					return;
				}else{
					messageHandler.removeCallbacks(searchRun);
				}
				// Resets paging so the next onReplay2 asks for page 1, whose result replaces the
				// adapter contents.
				pageIndex = 1;
				searchRun = new SearchRun(searchKeyword) {
					
					@Override
					public void run() {
						String keyword = searchKeyword;
						localfriends.clear();
						// Case-insensitive substring match on nickname, skipping the current user;
						// an empty keyword matches every nickname, so clearing the box lists all
						// loaded friends again.
						for (int i = 0; i < friends.size(); i++) {
							if (friends.get(i).accountInfo.nickname.toLowerCase().
									contains(keyword.toLowerCase())) {
								if(!friends.get(i).accountInfo.userId.equals(
										AccountManager.getInstance().getUserId())){
									localfriends.add(friends.get(i));
								}
							}
						}
						// With no matches the adapter keeps its old rows, but the list is hidden
						// behind the empty message.
						if (localfriends.size() == 0) {
							emptyView.setText(R.string.not_mutual_friend);
							emptyView.setVisibility(View.VISIBLE);
							friendList.setVisibility(View.GONE);
						} else {
							emptyView.setVisibility(View.GONE);
							friendList.setVisibility(View.VISIBLE);
							adapter.clear();
							adapter.addFriends(localfriends);
						}
						adapter.notifyDataSetChanged();
					}
				};
				// The 100 ms delay debounces typing: each change within it cancels the previous
				// run above.
				messageHandler.postDelayed(searchRun, 100);
			}
		});
		
		progressBar.setVisibility(View.VISIBLE);
		onClose();
	}
	
	final void onClose(){
		if(loading){
			return;
		}
		pageIndex = 1;
		onReplay2();
	}
	
	final void onReplay2(){
		if(loading){
			return;
		}
		loading = true;
		int pagesize = 20;
		// Captured so the result is tagged with the page it answers, even if pageIndex changes
		// before the callback.
		final int requestPage = pageIndex;
		PersonalDataMgr.getInstance().requestMutualFriends( new AsyncActionCallback() {
					
					@Override
					public void onResult(int errorCode, Object value) {
						loading = false;
						Message message = messageHandler.obtainMessage();
						message.what = 85;
						message.arg1 = errorCode;
						message.arg2 = requestPage;
						message.obj = value;
						messageHandler.sendMessage(message);
					}
				}, pageIndex, pagesize);
	}
	
	/**
	 * Runnable carrying the keyword it was created for, so afterTextChanged can tell whether the
	 * text really changed.
	 */
	public abstract static class SearchRun implements Runnable{
		
		protected String keyword;

		public SearchRun(String keyword) {
			super();
			this.keyword = keyword;
		}
		
	}
	
	Handler messageHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg == null || isFinishing() || isDestroyed()){
				return;
			}
			if(msg.what == 85){
				progressBar.setVisibility(View.GONE);
				friendList.i();
				// An arg1 of 1 means success; any other code shows the network error text and
				// leaves the rows in place.
				if(msg.arg1 == 1){
					emptyView.setVisibility(View.GONE);
					@SuppressWarnings("unchecked")
					List<AnchorFriend> items = (List<AnchorFriend>) msg.obj;
					if(items == null){
						return;
					}
					if(!items.isEmpty()){
						// Example: page 1 returns 20 friends, so pageIndex becomes 2; an empty
						// page 2 leaves it at 2, and the next pull asks for page 2 again.
						pageIndex = msg.arg2 + 1;
					}
					if(msg.arg2 == 1){
						adapter.clear();
					}
					int count = items.size() + adapter.getCount();
					if(count==0){
						emptyView.setText(R.string.not_mutual_friend);
						emptyView.setVisibility(View.VISIBLE);
					}else{
						emptyView.setVisibility(View.GONE);
					}
					adapter.addFriends(items);
					// Rebuilt after every page so searches cover all rows loaded so far.
					friends.clear();
					friends.addAll(adapter.friends);
					adapter.notifyDataSetChanged();
				}else{
					emptyView.setVisibility(View.VISIBLE);
					emptyView.setText(R.string.notwork_error);
				}
			}
		}
		
	};
}
