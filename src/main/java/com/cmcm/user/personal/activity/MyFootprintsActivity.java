/*
 * Loads the user's footprint records page by page from PersonalDataMgr into a pull-to-refresh
 * list. Both pull directions are enabled: callback a resets to page 1 through onClose, callback b
 * asks for the current page through onReplay2. The loading flag allows one request in flight; its
 * callback clears the flag and forwards the error code, page and result to messageHandler, which
 * updates the adapter. The page counter advances only after a non-empty page, so it names the next
 * page to fetch.
 */
package com.cmcm.user.personal.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.user.login.view.ui.ActCustomTitleLayout;
import com.cmcm.user.personal.PersonalDataMgr;
import com.cmcm.user.personal.adapter.MyFootprintsAdapter;
import com.cmcm.user.personal.bo.FootprintsBo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.live.royal.R;

import java.util.List;

public class MyFootprintsActivity extends BaseActivity {
	
	private ActCustomTitleLayout titleLayout;
	private PullToRefreshListView footprintsList;
	private MyFootprintsAdapter adapter;
	private View emptyView;
	/**
	 * Set when a request starts and cleared in its callback; while set, onClose and onReplay2 both
	 * return without doing anything.
	 */
	private boolean loading;
	private ProgressBar progressBar;
	
	/**
	 * 1-based page number sent with the next request.
	 */
	private int page = 1;
	
	private Handler messageHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg == null || isFinishing() || isDestroyed()){
				return;
			}
			// A result with arg1 other than 1 only hides the spinner and ends the pull; the list
			// stays as it was.
			if(msg.what == 546){
				progressBar.setVisibility(View.GONE);
				footprintsList.i();
				if(msg.arg1 == 1){
					@SuppressWarnings("unchecked")
					List<FootprintsBo> footprints = (List<FootprintsBo>) msg.obj;
					if(footprints == null){
						return;
					}
					if(!footprints.isEmpty()){
						page ++;
					}
					// arg2 holds the page number read in the callback; page 1 is a refresh, so old
					// rows are dropped before new ones are added.
					if(msg.arg2 == 1){
						adapter.clear();
					}
					// Example: a first page of 10 items on an emptied adapter gives 10 and hides
					// the empty view; an empty first page gives 0 and shows it.
					int count = footprints.size() + adapter.getCount();
					emptyView.setVisibility(count == 0 ? View.VISIBLE : View.INVISIBLE);
					// Skip entries the adapter already holds
					for (FootprintsBo bo : footprints) {
						// Duplicate detection relies on FootprintsBo equality, so an item already
						// shown from an earlier page is not added twice.
						if (!adapter.footprints.contains(bo)) {
							adapter.footprints.add(bo);
						}
					}
					adapter.notifyDataSetChanged();
				}
			}
		}
	};

	public static void start(Context context) {
		if(context == null){
			return;
		}
		Intent intent = createIntentWithPageFrom(context, MyFootprintsActivity.class, (byte) 0);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_footprints);
		titleLayout = (ActCustomTitleLayout) findViewById(R.id.layout_title);
		titleLayout.addTitleBack().addTitleText().setTitleText(getString(R.string.personal_item_my_footprints));
		titleLayout.setOnComponentClicked(new ActCustomTitleLayout.OnComponentClicked() {

			@Override
			public void onComponentClick(byte position) {
				switch (position) {
				case 2:
					MyFootprintsActivity.this.finishWithBackwardTransition();
					break;
				}
			}
		});
		
		footprintsList = (PullToRefreshListView) findViewById(R.id.footprints_list);
		footprintsList.setMode(PullToRefreshBase.Mode.BOTH);
		footprintsList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void a(PullToRefreshBase<ListView> refreshView) {
				onClose();
			}

			@Override
			public void b(PullToRefreshBase<ListView> refreshView) {
				onReplay2();
			}
		});
		
		progressBar = (ProgressBar) findViewById(R.id.footprints_progress_wait);
		emptyView = findViewById(R.id.layout_no_footprints);
		
		adapter = new MyFootprintsAdapter(this);
		footprintsList.setAdapter(adapter);
		
		progressBar.setVisibility(View.VISIBLE);
		// First load runs with the spinner shown; the handler hides it when any result arrives.
		onClose();
	}
	
	final void onClose(){
		if(loading){
			return;
		}
		page = 1;
		onReplay2();
	}
	
	final void onReplay2(){
		if(loading){
			return;
		}
		loading = true;
		PersonalDataMgr.getInstance().requestFootprint(new AsyncActionCallback() {
			
			@Override
			public void onResult(int errorCode, Object value) {
				loading = false;
				Message message = messageHandler.obtainMessage();
				message.what = 546;
				message.arg1 = errorCode;
				message.arg2 = page;
				message.obj = value;
				messageHandler.sendMessage(message);
			}
		}, page);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(adapter != null){
			adapter.clear();
			adapter.notifyDataSetChanged();
		}
	}
}
