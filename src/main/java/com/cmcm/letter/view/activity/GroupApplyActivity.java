/*
 * Lets the user ask to join a group: the group id arrives as the "gid" extra, the group's info is
 * fetched to show its name and avatar, and the submit button sends the typed message as an
 * application. Both network callbacks only pack the result into a Message (what 1 for the info
 * fetch, what 2 for the application, arg1 for the result code) and send it to the handler, which
 * does every view update. Applying needs the info fetch to have succeeded first, because onClick
 * reads the fetched groupDetail.
 */
package com.cmcm.letter.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.util.ToastUtils;
import com.cmcm.letter.Presenter.GroupPresenter;
import com.cmcm.letter.view.BO.GroupDetailBo;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.util.OSVersionUtils;
import com.live.royal.R;

public class GroupApplyActivity extends com.cmcm.cmlive.activity.BaseActivity implements View.OnClickListener {
	private ImageView backButton;

	private RoundImageView avatar;
	private TextView groupName;

	private EditText editText;

	private TextView submitButton;

	private String groupId;

	public static void start(Context context, String groupId) {
		Intent intent = new Intent();
		intent.setClass(context, GroupApplyActivity.class);
		intent.putExtra("gid", groupId);
		// A non-Activity context has no task to start into, so FLAG_ACTIVITY_NEW_TASK is added
		// when OSVersionUtils.requiresNewTaskFlag() says it is needed.
		if (!(context instanceof Activity) && OSVersionUtils.requiresNewTaskFlag()) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_apply);
		groupId = getIntent().getStringExtra("gid");
		backButton = (ImageView) findViewById(R.id.img_left);
		avatar = (RoundImageView) findViewById(R.id.apply_group_avater);
		groupName = (TextView) findViewById(R.id.apply_group_name);
		submitButton = (TextView) findViewById(R.id.apply_group_submit);
		editText = (EditText) findViewById(R.id.apply_group_edit);
		backButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		// The loading indicator stays up until the handler receives the what 1 message.
		showLoading();
		GroupPresenter.getInstance().fetchGroupInfo(groupId, new AsyncActionCallback() {
			@Override
			public void onResult(int code, Object object) {
				Message msg = Message.obtain();
				msg.obj = object;
				msg.what = 1;
				msg.arg1 = code;
				handler.sendMessage(msg);
			}
		});
	}


	/**
	 * Built with the no-argument constructor while the activity is being constructed, so messages
	 * run on that thread's looper, where views may be touched.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Object object;
			switch (msg.what) {
				case 1:
					hideLoading();
					object = msg.obj;
					// Result code 1 means success; only then is groupDetail stored and the submit
					// button shown, so a failed fetch leaves groupDetail null.
					if (msg.arg1 == 1) {
						groupDetail = (GroupDetailBo) object;
						submitButton.setVisibility(View.VISIBLE);
						groupName.setText(groupDetail.userInfo.userNickName);
						avatar.loadImage(groupDetail.userInfo.icon, R.drawable.default_group_avatar);
					} else {
						ToastUtils.showResId(GroupApplyActivity.this, R.string.network_unstable, Toast.LENGTH_LONG);
					}

					break;
				case 2:
					hideLoading();

					if (msg.arg1 == 1) {
						ToastUtils.showResId(GroupApplyActivity.this, R.string.group_apply_ok, Toast.LENGTH_LONG);
						// After a successful application the success toast stays visible for 1000
						// ms before the screen finishes.
						mainHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								finish();
							}
						}, 1000);

					} else {
						// Failure codes 4, 8, 7 and 11 each map to their own message string; every
						// other code shows the generic group_apply_failed text.
						if (msg.arg1 == 4) {
							ToastUtils.showResId(GroupApplyActivity.this, R.string.group_apply_sensitive, Toast.LENGTH_LONG);
						} else if (msg.arg1 == 8) {
							ToastUtils.showResId(GroupApplyActivity.this, R.string.apply_failed_friend, Toast.LENGTH_LONG);
						} else if (msg.arg1 == 7) {
							ToastUtils.showResId(GroupApplyActivity.this, R.string.apply_failed_none, Toast.LENGTH_LONG);
						} else if (msg.arg1 == 11) {
							ToastUtils.showResId(GroupApplyActivity.this, R.string.blocked_by_group_master, Toast.LENGTH_LONG);
						} else {
							ToastUtils.showResId(GroupApplyActivity.this, R.string.group_apply_failed, Toast.LENGTH_LONG);
						}

					}
					break;
			}
		}
	};

	/**
	 * Null until a successful info fetch, yet onClick reads its role when submit is pressed.
	 */
	private GroupDetailBo groupDetail;

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.apply_group_submit:
				// -1: the current user is not yet in this group
				if (groupDetail.role == -1) {
					showLoading();
					// Line breaks become spaces and outer whitespace is trimmed, so "hi\nthere\n"
					// is sent as "hi there".
					String content = editText.getText().toString().replaceAll("\n", " ").trim();
					GroupPresenter.getInstance().applyToGroup(groupId, content, new AsyncActionCallback() {
						@Override
						public void onResult(int code, Object object) {
							Message msg = Message.obtain();
							msg.obj = object;
							msg.what = 2;
							msg.arg1 = code;
							handler.sendMessage(msg);
						}
					});
				} else {
					showToastRes(R.string.apply_already_in);
				}

				break;

			case R.id.img_left:
				finish();
				break;
		}
	}
}
