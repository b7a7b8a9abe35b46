/*
 * Shows a replay list for a given account inside a LiveRecordFragment and starts the video player
 * when the fragment reports a selected video. Callers go through start, which packs a page type
 * and account into the intent. onCreate reads them back through loadPageFrom and closes at once
 * when the type is 0 or no account came through. The fragment gets the same two values as
 * arguments and this activity as its callback, so onVideoSelected is how a selection comes back. A
 * static flag shared by all instances keeps the network alert appearing until the user first
 * confirms playback from it.
 */
package com.cmcm.user.personal.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.cm.common.util.NetworkUtil;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.dialog.WatchAlertDialog;
import com.cmcm.user.fra.LiveRecordFragment;
import com.cmcm.user.login.view.ui.ActCustomTitleLayout;
import com.live.royal.R;

public class LiveRecordActivity extends BaseActivity implements LiveRecordFragment.LiveRecordCallBack {

	private int pageType;
	private AccountInfo account;
	private ActCustomTitleLayout titleLayout;
	// Cleared once the user confirms playback in the alert dialog
	private static boolean showNetworkAlert = true;
	
	public static void start(Context context, int pageType, AccountInfo account){
		if(context == null){
			return;
		}
		// The page type is also passed as the page-from byte, so values above 127 wrap there (300
		// becomes 44) while the int extra keeps the full value.
		Intent intent = createIntentWithPageFrom(context, LiveRecordActivity.class, (byte) pageType);
		intent.putExtra("key_page_type", pageType);
		intent.putExtra("key_account", account);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_live_record);
		loadPageFrom();
		
		if(pageType == 0 || account == null){
			finish();
		}else{
			titleLayout = (ActCustomTitleLayout) findViewById(R.id.layout_title);
			titleLayout.addTitleBack().addTitleText().setTitleText(getString(R.string.replay));
			titleLayout.setOnComponentClicked(new ActCustomTitleLayout.OnComponentClicked() {
				
				@Override
				public void onComponentClick(byte position) {
					switch (position) {
					case 2:
						finishWithBackwardTransition();
						break;
					}
				}
			});
			
			LiveRecordFragment fragment = new LiveRecordFragment();
			Bundle bundle = new Bundle();
			bundle.putParcelable("key_account", account);
			bundle.putInt("key_page_type", pageType);
			fragment.setArguments(bundle);
			fragment.callBack = this;
			getSupportFragmentManager().beginTransaction().add(R.id.live_record_layout, fragment).commitAllowingStateLoss();
		}
		// Reported even when the activity is finishing because an extra was missing.
		new BaseTracerImpl("kewl_40011").report();
	}
	
	@Override
	public final boolean loadPageFrom() {
		Intent intent = getIntent();
		if(intent != null){
			pageType = intent.getIntExtra("key_page_type", 0);
			account = intent.getParcelableExtra("key_account");
		}
		
		// Reported only for another user's account with a nonzero replay count; viewing one's own
		// list reports nothing.
		if(account != null && 
				(!TextUtils.equals(AccountManager.getInstance().getUserId(), account.userId)) && 
				account.replayCount != 0){
			new BaseTracerImpl("kewl_110005").report();
		}
		
		return super.loadPageFrom();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public final void handleHomeKey() {
		super.handleHomeKey();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public final void onVideoSelected(final VideoDataInfo videoInfo) {
		if(videoInfo != null && !isFinishing() && !isDestroyed()){
			// The alert appears only while the static flag is set and NetworkUtil reports type 0;
			// otherwise playback starts directly.
			if(showNetworkAlert && NetworkUtil.getNetworkType(getApplicationContext()) == 0){
				final WatchAlertDialog dialog = new WatchAlertDialog(this);
				dialog.clickListener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						// Cancel or close only dismisses, leaving the flag set so the next
						// selection asks again; any other click counts as confirming.
						if(v.getId() == R.id.txt_cancel || v.getId() == R.id.img_close){
							dialog.dismiss();
						}else{
							dialog.dismiss();
							showNetworkAlert = false;
							CMVideoPlayerFragment.launch(LiveRecordActivity.this, null, videoInfo, null, null, 2, null, -1, null, null, (byte) 0, (byte) 0);
						}
					}
					
				};
				dialog.show();
			}else{
				CMVideoPlayerFragment.launch(this, null, videoInfo, null, null, 2, null, -1, null, null, (byte) 0, (byte) 0);
			}
		}
	}
}
