/*
 * Lets the user pick people to invite into an existing group, or to start a new group with, when
 * the group has no id. Two InviteMemberFragment pages (following at index 0, followers at index 1)
 * sit in a ViewPager, with a cursor under the tabs that slides between them. A search box sends
 * each keyword to DataOperJobService and shows the matching followed users in searchAdapter. The
 * selection lives in selectedUsers and is shared with the pages, the search list and a horizontal
 * avatar strip. Every change to it goes through toggleMember or onActivityResult, then
 * syncImgList, then onClose, which updates the button label, the pages and the strip.
 */
package com.cmcm.letter.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.cms_cloud_config.CloudConfigExtra;
import com.cmcm.letter.Presenter.FollowManager;
import com.cmcm.letter.Presenter.FollowManagerUsersByNameCallback;
import com.cmcm.letter.Presenter.GroupPresenter;
import com.cmcm.letter.data.DataController;
import com.cmcm.letter.data.DataControllerUsersByKeyReceiver;
import com.cmcm.letter.data.DataOperJobService;
import com.cmcm.letter.data.UserInfo;
import com.cmcm.letter.view.BO.GroupDetailBo;
import com.cmcm.letter.view.adapter.InviteFraListAdapter;
import com.cmcm.letter.view.adapter.InviteUserListAdapter;
import com.cmcm.letter.view.chat.LetterChatAct;
import com.cmcm.letter.view.fragment.InviteMemberFragment;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.util.OSVersionUtils;
import com.cmcm.util.UserUtils;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.List;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Receives clicks from the two tab halves and from the invite, back, cancel and search views, and
 * onClick tells them apart by view id.
 */
public class GroupInviteActivity extends BaseActivity implements
		View.OnClickListener {

	private ViewPager viewPager;
	/**
	 * Index 0 is the following page and index 1 the followers page; onPageSelected and
	 * onGlobalLayout use the same indexes for the cursor and the tab colours.
	 */
	private List<Fragment> pageFragments = new ArrayList<Fragment>();
	private InviteFraListAdapter fragmentAdapter;
	TextView followingTab;
	TextView followerTab;
	View cursorView;
	private View listLayout;
	private View leftLayout;
	private TextView inviteButton;
	private ImageView backButton;
	RecyclerView imgList;
	private InviteImgListAdapter imgAdapter;
	public EditText searchInput;
	public View searchLayout;
	public View contentLayout;
	public TextView cancelButton;
	public InviteUserListAdapter searchAdapter;
	private ListView searchList;
	/**
	 * Read from the "group" extra that launch puts there; an empty groupId means a new group is
	 * being created rather than an existing one grown.
	 */
	private GroupDetailBo groupDetail;
	private String groupId;
	private int memberLimit;

	View rightLayout;
	/**
	 * onActivityResult acts only on this code together with RESULT_OK.
	 */
	public static int inviteRequestCode = 2;
	/**
	 * A non-Activity context may need FLAG_ACTIVITY_NEW_TASK to start an activity, and
	 * OSVersionUtils decides whether to add it.
	 */
	public static void launch(Context context, GroupDetailBo groupDetail) {
		Intent intent = new Intent();
		intent.setClass(context, GroupInviteActivity.class);
		intent.putExtra("group", groupDetail);
		if (!(context instanceof Activity) && OSVersionUtils.requiresNewTaskFlag()) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * Created in onCreate, so it is null before then; contains/remove here rely on
	 * UserInfo.equals, while the avatar strip matches users by userId.
	 */
	public ArrayList<UserInfo> selectedUsers;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_invite);

		// Sends the same report that onPageSelected sends for page 0, since the screen opens on
		// the following page.
		BaseTracer tracer = new BaseTracerImpl("kewl_fam014");
		tracer.put("kid", 1);
		tracer.put("tag", 1);
		tracer.report();
		groupDetail = (GroupDetailBo) getIntent().getParcelableExtra(
				"group");
		groupId = groupDetail.userInfo.userId;
		memberLimit = groupDetail.memberLimit;

		// The list starts empty on each new instance, so both pages are built here; the check only
		// skips a rebuild when two pages already exist.
		if (pageFragments.size() != 2) {
			pageFragments.clear();
			InviteMemberFragment follwingFrag = new InviteMemberFragment();
			Bundle bundleFollow = new Bundle();
			bundleFollow.putSerializable("followType", UserUtils.FollowType.FOLLOWING);
			// Current members are handed to a page only for an existing group; a new group's pages
			// get no memberList argument.
			if (!TextUtils.isEmpty(groupId)) {
				bundleFollow.putParcelableArrayList("memberList",
						(ArrayList<UserInfo>)groupDetail.members);
			}
			follwingFrag.setArguments(bundleFollow);

			InviteMemberFragment followerFrag = new InviteMemberFragment();
			Bundle bundleFollowr = new Bundle();
			bundleFollowr.putSerializable("followType", UserUtils.FollowType.FOLLOWERS);
			if (!TextUtils.isEmpty(groupId)) {
				bundleFollowr.putParcelableArrayList("memberList",
						(ArrayList<UserInfo>)groupDetail.members);
			}
			followerFrag.setArguments(bundleFollowr);
			pageFragments.add(follwingFrag);
			pageFragments.add(followerFrag);
		}

		viewPager = (ViewPager) findViewById(R.id.group_invite_viewpager);
		followingTab = (TextView) findViewById(R.id.group_invite_following);
		followerTab = (TextView) findViewById(R.id.group_invite_follower);
		inviteButton = (TextView) findViewById(R.id.group_invite_btn);
		cursorView = findViewById(R.id.invite_cursor);
		listLayout = findViewById(R.id.invite_list_layout);
		rightLayout = findViewById(R.id.group_right_layout);
		leftLayout = findViewById(R.id.group_left_layout);
		backButton = (ImageView) findViewById(R.id.invite_back);
		contentLayout = findViewById(R.id.invite_content_layout);
		searchLayout = findViewById(R.id.invite_search_layout);
		searchInput = (EditText) findViewById(R.id.invite_content);
		searchList = (ListView) findViewById(R.id.invite_search_list);
		cancelButton = (TextView) findViewById(R.id.invite_cancel);
		searchAdapter = new InviteUserListAdapter(GroupInviteActivity.this);
		// A tap in the search results goes through toggleMember, so the selection limit, the
		// avatar strip and the label update the same way as from the pages.
		searchAdapter.memberDataChangeListener = new InviteUserListAdapter.OnMemberDataChangeListener() {
			@Override
			public void onMemberSelected(final UserInfo user) {
				toggleMember(user);
			}
		};
		searchList.setAdapter(searchAdapter);

		leftLayout.setOnClickListener(this);
		rightLayout.setOnClickListener(this);
		inviteButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		searchLayout.setOnClickListener(this);
		// Starts at zero; onClose later rewrites the label with the real count.
		inviteButton.setText(getString(R.string.send_invite, "0"));
		followingTab.setText(getString(R.string.following) + " " + AccountManager.getInstance().getCurrentAccount().followingCount);
		followerTab.setText(getString(R.string.followers) + " " + AccountManager.getInstance().getCurrentAccount().followerCount);
		followingTab.setTextColor(getResources().getColor(R.color.announce_msg_color));
		followerTab.setTextColor(
				getResources().getColor(R.color.blacklist_text_color_normal));
		fragmentAdapter = new InviteFraListAdapter(
				GroupInviteActivity.this.getSupportFragmentManager(),
				pageFragments);
		viewPager.setAdapter(fragmentAdapter);

		selectedUsers = new ArrayList<UserInfo>();
		// Runs after every layout pass. cursorTravel is the distance from the following tab's left
		// edge to the follower tab's left edge in list-layout coordinates, because the follower
		// tab's left is relative to rightLayout. Example: following left 20, rightLayout left 300,
		// follower left 20 gives 320 - 20 = 300.
		listLayout.getViewTreeObserver()
				.addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								followingTabLeft = followingTab.getLeft();
								followerTabOffset = rightLayout.getLeft()
										+ followerTab.getLeft();
								cursorTravel = followerTabOffset
										- followingTabLeft;

								followingTabWidth = followingTab.getWidth();
								followerTabWidth = followerTab.getWidth();

								ViewGroup.LayoutParams buttonParams = cursorView
										.getLayoutParams();
								// 此处设置开关按钮的宽度 (only when it changed: setting it asks
								// for another layout, which would call this again, endlessly)
								int cursorWidth = viewPager.getCurrentItem() == 1
										? followerTabWidth : followingTabWidth;
								if (buttonParams.width != cursorWidth) {
									buttonParams.width = cursorWidth;
									cursorView.setLayoutParams(buttonParams);
								}
								// The resting translation always stays under the following tab;
								// the follower position comes only from the animation kept by
								// setFillAfter.
								cursorView.setTranslationX(followingTabLeft);
							}
						});

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
									   int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// TranslateAnimation draws on top of the view's translation, so 0 to cursorTravel
				// moves the cursor from under the following tab to under the follower tab.
				// setFillAfter keeps the end offset drawn after the 400 ms, because translationX
				// itself never changes.
				TranslateAnimation animation = null;
				if (position == 1) {
					animation = new TranslateAnimation(0, cursorTravel, 0, 0);
				} else {
					animation = new TranslateAnimation(cursorTravel, 0, 0, 0);
				}
				animation.setFillAfter(true);
				animation.setDuration(400);
				cursorView.startAnimation(animation);

				// The new width triggers another layout, and onGlobalLayout then picks the same
				// width from getCurrentItem, so it does not set it again.
				ViewGroup.LayoutParams buttonParams = cursorView.getLayoutParams();
				if (position == 0) {
					buttonParams.width = followingTabWidth;
					followingTab.setTextColor(getResources().getColor(
							R.color.announce_msg_color));
					followerTab
							.setTextColor(getResources()
									.getColor(
											R.color.blacklist_text_color_normal));
					BaseTracer tracer = new BaseTracerImpl("kewl_fam014");
					tracer.put("kid", 1);
					tracer.put("tag", 1);
					tracer.report();
				} else {
					followingTab
							.setTextColor(getResources().getColor(
									R.color.blacklist_text_color_normal));
					followerTab.setTextColor(getResources().getColor(
							R.color.announce_msg_color));
					buttonParams.width = followerTabWidth;
					BaseTracer tracer = new BaseTracerImpl("kewl_fam014");
					tracer.put("kid", 1);
					tracer.put("tag", 2);
					tracer.report();
				}
				cursorView.setLayoutParams(buttonParams);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(final Editable s) {
				// Clearing the box empties the results without sending a query.
				if (TextUtils.isEmpty(s.toString())) {
					searchAdapter.clear();
					return;
				}

				// Queries the followed users matching the keyword in the background
				FollowManager manager = FollowManager.getInstance();
				String keyword = s.toString();
				FollowManager.QueryFollowCallBack queryCallBack =
						new FollowManager.QueryFollowCallBack() {
							@Override
							public void onFollowResult(int result, final List<UserInfo> users) {
								// Result 3 carries the users, and the list is replaced inside a
								// runnable posted to mainHandler; any other result only shows the
								// loading indicator.
								if (result == 3) {
									mainHandler.post(new Runnable() {
										@Override
										public void run() {
											hideLoading();
											searchAdapter.clear();
											searchAdapter.addUsers(users);
										}
									});
								} else {
									showLoading();
								}
							}
						};
				// Each text change enqueues one job with the keyword as request_param and request
				// type 57. The receiver keeps the keyword and passes results to followCallBack,
				// which is built around queryCallBack.
				DataController controller = DataController.getInstance();
				FollowManagerUsersByNameCallback followCallBack = new FollowManagerUsersByNameCallback(manager, queryCallBack);
				Intent intent = new Intent();
				intent.putExtra("request_param", keyword);
				intent.putExtra("request_type", 57);
				intent.putExtra("result_call_back", new DataControllerUsersByKeyReceiver(controller, followCallBack, keyword));
				DataOperJobService.enqueue(controller.context, intent);
			}
		});

		imgList = (RecyclerView) findViewById(R.id.invite_img_list);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		imgList.setLayoutManager(layoutManager);
		imgAdapter = new InviteImgListAdapter(this);
		// Removing an avatar from the strip deselects that user and refreshes everything; an
		// insert scrolls the strip so the new, last avatar is visible.
		imgAdapter.callBack = new InviteImgListAdapter.InviteImgListAdapterCallBack() {
			@Override
			public void onItemRemoved(UserInfo user) {
				selectedUsers.remove(user);
				onClose();
			}

			@Override
			public void onItemInserted(int position) {
				if (imgList != null) {
					imgList.scrollToPosition(position);
				}
			}
		};
		imgList.setAdapter(imgAdapter);
		// updateImgListVisibility needs this view, so selection changes should not be handled
		// before onCreate gets here.
		imgListRoot = findViewById(R.id.invite_img_list_root);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Replaces the whole selection with the returned "list": it clears selectedUsers and the
		// strip, then adds each user again in the returned order. No selection limit is checked on
		// this path, unlike toggleMember.
		if (requestCode == inviteRequestCode && resultCode == Activity.RESULT_OK) {
			ArrayList<UserInfo> resultSelectedList = data.
					getParcelableArrayListExtra("list");
			selectedUsers.clear();
			if (imgAdapter != null) {
				imgAdapter.users.clear();
				imgAdapter.notifyDataSetChanged();
			}
			selectedUsers.addAll(resultSelectedList);

			for (int i = 0; i < selectedUsers.size(); i++) {
				UserInfo u = selectedUsers.get(i);
				syncImgList(u, true);
			}
			onClose();
		}
	}

	/**
	 * Deselects the user if already chosen, otherwise adds them unless the cloud limit
	 * (fam_config/invite_mbr_num, default 100) is reached. Example: with 100 selected and the
	 * default limit, the add only shows invite_limit_hint and changes nothing. Every accepted
	 * change is copied to the strip and followed by onClose.
	 */
	public final void toggleMember(UserInfo user) {
		boolean add = false;
		if (selectedUsers.contains(user)) {
			selectedUsers.remove(user);
			add = false;
		} else {
			Integer.valueOf(2);
			final int limit = CloudConfigExtra.getInt(
					"fam_config",
					"invite_mbr_num",
					100);
			if ((selectedUsers.size() >= limit)) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						showToastMessage(getString(R.string.invite_limit_hint, Integer.valueOf(limit)));
					}
				});
				return;
			}
			selectedUsers.add(user);
			add = true;
		}
		syncImgList(user, add);
		onClose();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.group_left_layout:
				viewPager.setCurrentItem(0);
				break;

			case R.id.group_right_layout:
				viewPager.setCurrentItem(1);
				break;

			case R.id.group_invite_btn:
				// The room left is memberLimit minus the current memberCount. Example: limit 50
				// with 45 members allows at most 5 picks, so 6 shows group_invite_toomany. This
				// check runs before the empty check.
				if (selectedUsers.size() > memberLimit - groupDetail.memberCount) {
					showToastMessage(getString(R.string.group_invite_toomany, memberLimit + ""));
					return;
				}

				if (selectedUsers.size() == 0) {
					showToastRes(R.string.invite_empty);
					return;
				}
				List<String> memberIds = new ArrayList<String>();
				for (int i = 0; i < selectedUsers.size(); i++) {
					memberIds.add(selectedUsers.get(i).userId);
				}
				// With no group id the selected ids create a new group. On result 1 with a
				// GroupDetailBo extra, the new group's userInfo gets its role and memberCount
				// copied in, its chat opens and this screen finishes; anything else shows
				// create_failed.
				if (TextUtils.isEmpty(groupId)) {
					showLoading();
					GroupPresenter.getInstance().createGroup(memberIds, new AsyncActionCallback() {
						@Override
						public void onResult(int result, final Object extra) {
							if (result == 1 && extra != null && extra instanceof GroupDetailBo) {
								mainHandler.post(new Runnable() {
									@Override
									public void run() {
										hideLoading();
										showToastRes(R.string.create_success);
										GroupDetailBo groupDetail = (GroupDetailBo) extra;
										UserInfo creator = groupDetail.userInfo;
										creator.role = groupDetail.role;
										creator.memberCount = groupDetail.memberCount;
										BaseTracer tracer = new BaseTracerImpl("kewl_anchor_fam")
												.putString("userid2", AccountManager.getInstance().getUserId());
										tracer.put("logs", 1);
										tracer.putString("famid", creator.userId).report();
										LetterChatAct.start(GroupInviteActivity.this,
												0, creator, 0, true);
										GroupInviteActivity.this.finish();
									}
								});
							} else {
								mainHandler.post(new Runnable() {
									@Override
									public void run() {
										hideLoading();
										showToastRes(R.string.create_failed);
									}
								});
							}
						}
					});
				} else {
					// Adds the ids to the existing group: result 1 finishes the screen, result 8
					// shows the too-many toast, and any other result shows network_unstable. This
					// path does not show the loading indicator.
					GroupPresenter.getInstance().applyWithMembers(groupId, memberIds, new AsyncActionCallback() {
						@Override
						public void onResult(int result, Object extra) {
							if (result == 1) {
								mainHandler.post(new Runnable() {
									@Override
									public void run() {
										showToastRes(R.string.group_invite_success);
										GroupInviteActivity.this.finish();
									}
								});
							} else if (result == 8) {
								mainHandler.post(new Runnable() {
									@Override
									public void run() {
										showToastMessage(getString(R.string.group_invite_toomany, memberLimit + ""));
									}
								});
							} else {
								mainHandler.post(new Runnable() {
									@Override
									public void run() {
										showToastRes(R.string.network_unstable);
									}
								});
							}
						}
					});
				}
				break;

			case R.id.invite_back:
				onBackPressed();
			case R.id.invite_cancel:
				onReplay2();
			// A tap on the search overlay closes it only while it lists no results.
			case R.id.invite_search_layout:
				if (searchAdapter.getCount() == 0) {
					onReplay2();
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Puts the current count in the invite label, asks each InviteMemberFragment page to
	 * refreshList so it matches selectedUsers, and then shows or hides the strip.
	 */
	final void onClose() {
		inviteButton.setText(getString(R.string.send_invite, String.valueOf(selectedUsers.size())));
		for (int i = 0; i < pageFragments.size(); i++) {
			if (pageFragments.get(i) instanceof InviteMemberFragment) {
				((InviteMemberFragment) pageFragments.get(i)).refreshList();
			}
		}
		updateImgListVisibility(selectedUsers.size());
	}

	private View imgListRoot;
	/**
	 * A null user is ignored; the strip itself removes duplicates through updateItem.
	 */
	private void syncImgList(UserInfo user, boolean add) {
		if (user == null) {
			return;
		}
		if (imgAdapter != null) {
			imgAdapter.updateItem(user, add);
		}
	}

	private void updateImgListVisibility(int count) {
		if (count > 0) {
			imgListRoot.setVisibility(View.VISIBLE);
		} else {
			// Hiding is delayed 200 ms, and is skipped if a selection was made in the meantime.
			mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (selectedUsers.isEmpty()) {
						imgListRoot.setVisibility(View.GONE);
					}
				}
			}, 200);
		}
	}

	/**
	 * Holds the selected users' avatars in selection order, with at most one entry per userId as
	 * long as updates go through updateItem.
	 */
	public static class InviteImgListAdapter extends RecyclerView.Adapter {
		List<UserInfo> users = new ArrayList<UserInfo>();
		private Context context;
		public InviteImgListAdapterCallBack callBack;

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
														  int viewType) {
			LayoutInflater inflater = LayoutInflater.from(context);
			View itemView = inflater.inflate(
					R.layout.group_invite_img_list_item, null);
			InviteImgListViewHolder viewHolder = new InviteImgListViewHolder(
					itemView);
			return viewHolder;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder,
									 int position) {
			InviteImgListViewHolder viewHolder = (InviteImgListViewHolder) holder;
			final UserInfo user = users.get(position);

			// The tag carries the user for AvatarRemoveClickListener. The default icon is set
			// first so a recycled holder does not show the previous user's avatar while the new
			// one loads.
			viewHolder.avatar.setTag(user);
			viewHolder.avatar.setImageResource(R.drawable.default_icon);
			viewHolder.avatar.displayImage(user.icon, R.drawable.default_icon);
			viewHolder.avatar.setVirefiedImg(user.wornBadge);
			viewHolder.avatar.setOnClickListener(new AvatarRemoveClickListener(this));
		}

		@Override
		public int getItemCount() {
			return users.size();
		}

		public InviteImgListAdapter(Context context) {
			this.context = context;
		}

		/**
		 * Scans from the end for a matching userId. A match with select does nothing, a match
		 * without select removes that entry, and no match with select appends the user. Example:
		 * users [a, b], select c gives count 2, so c goes to index 2 and both notifyItemInserted
		 * and the callback get 2.
		 */
		public final void updateItem(UserInfo user, boolean select) {
			if (user == null) {
				return;
			}

			boolean inList = false;
			final int count = users.size();
			for (int i = count - 1; i >= 0; i--) {
				if (TextUtils.equals(users.get(i).userId, user.userId)) {
					inList = true;
					if (!select) {
						users.remove(i);
						notifyItemRemoved(i);
					}
					break;
				}
			}
			if (select && !inList) {
				users.add(user);
				notifyItemInserted(count);
				if (callBack != null) {
					callBack.onItemInserted(count);
				}
			}
		}

		// Removes the user's avatar from the list and reports the removal
		static void removeUserAvatar(InviteImgListAdapter adapter, UserInfo user) {
			// As long as the user is non-null, the callback fires even when no matching avatar was
			// found; the activity then removes the user from selectedUsers.
			if (user != null) {
				for (int i = adapter.users.size() - 1; i >= 0; i--) {
					if (TextUtils.equals(adapter.users.get(i).userId, user.userId)) {
						adapter.users.remove(i);
						adapter.notifyItemRemoved(i);
						break;
					}
				}
				if (adapter.callBack != null) {
					adapter.callBack.onItemRemoved(user);
				}
			}
		}

		public interface InviteImgListAdapterCallBack {
			void onItemRemoved(UserInfo user);
			void onItemInserted(int position);
		}
	}

	/**
	 * Holds only the RoundImageView that onBindViewHolder fills and tags.
	 */
	public static class InviteImgListViewHolder extends RecyclerView.ViewHolder {
		public RoundImageView avatar;

		public InviteImgListViewHolder(View itemView) {
			super(itemView);
			avatar = (RoundImageView) itemView.findViewById(R.id.img);
		}
	}

	/**
	 * Written by the global layout listener and read by onPageSelected; they stay zero until the
	 * first layout pass.
	 */
	int followingTabLeft;
	int followerTabOffset;
	int followingTabWidth;
	int followerTabWidth;
	int cursorTravel;

	/**
	 * While the search overlay is visible, back first closes the search instead of leaving the
	 * screen.
	 */
	@Override
	public void onBackPressed() {
		if (searchLayout.getVisibility() == View.VISIBLE) {
			onReplay2();
		} else {
			finishWithBackwardTransition();
		}
	}

	/**
	 * Resets search mode. setText("") also reaches afterTextChanged with empty text, which clears
	 * the results, so no query is sent for it.
	 */
	private void onReplay2() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
		searchInput.setText("");
		searchAdapter.clear();
		searchLayout.setVisibility(View.GONE);
		contentLayout.setVisibility(View.VISIBLE);
		cancelButton.setVisibility(View.GONE);
	}

	/**
	 * Shared by every avatar bound by the same adapter; it removes the user stored in the tapped
	 * view's tag.
	 */
	static class AvatarRemoveClickListener implements View.OnClickListener {
		private static final JoinPoint.StaticPart ON_CLICK_STATIC_PART;
		final GroupInviteActivity.InviteImgListAdapter adapter;

		static {
			// Built once for the class and reused for every click's join point.
			Factory factory = new Factory("GroupInviteActivity.java", AvatarRemoveClickListener.class);
			ON_CLICK_STATIC_PART = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.letter.view.activity.GroupInviteActivity$InviteImgListAdapter$1", "android.view.View", "v", "", "void"), 566);
		}

		AvatarRemoveClickListener(InviteImgListAdapter inviteImgListAdapter) {
			this.adapter = inviteImgListAdapter;
		}

		@Override
		public void onClick(View view) {
			// The join point is made before handling so the click can be reported to
			// ViewOnClickListenerAspectj either after a normal run or, when handling throws, just
			// before the exception is rethrown.
			JoinPoint joinPoint = Factory.makeJP(ON_CLICK_STATIC_PART, this, this, view);
			if (view != null) {
				try {
					Object tag = view.getTag();
					if (tag != null && (tag instanceof UserInfo)) {
						InviteImgListAdapter.removeUserAvatar(this.adapter, (UserInfo) tag);
					}
				} catch (Throwable th) {
					ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
					throw th;
				}
			}
			ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
		}
	}
}
