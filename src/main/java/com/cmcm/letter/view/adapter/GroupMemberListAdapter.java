/*
 * Turns a group's member list into a flat list of typed rows (role headers, member rows and an
 * optional "at all" row) and draws each row with the layout for its type. setGroupDetail must come
 * first, since it stores the group, the viewer's role and the handler that the click handlers and
 * server callbacks rely on. In mode 1, taps on a member row open the profile, follow or chat, or
 * open a management dialog whose choice goes to GroupPresenter. In mode 2, a tapped row goes to
 * the AtitemChoseListener instead. Server callbacks post to the handler, change items or the
 * member's UserInfo, then call regroupByRole and notifyDataSetChanged.
 */
package com.cmcm.letter.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.crash.ServiceConfigManager;
import com.cmcm.letter.Presenter.GroupPresenter;
import com.cmcm.letter.data.DataController;
import com.cmcm.letter.data.DataDef;
import com.cmcm.letter.data.UserInfo;
import com.cmcm.letter.view.BO.GroupDetailBo;
import com.cmcm.letter.view.activity.GroupMemeberListActivity;
import com.cmcm.letter.view.chat.LetterChatAct;
import com.cmcm.live.utils.Commons;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.report.GroupReport;
import com.cmcm.user.AnchorAct;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.adapter.FollowAdapter;
import com.cmcm.user.dialog.DialogUtils;
import com.cmcm.user.dialog.FollowCommonManager;
import com.cmcm.user.view.RoundImageView;
import com.ixvatra.security.util.MyAlertDialog;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.List;
import com.sensorsdata.analytics.android.runtime.DialogOnClickAspectj;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import com.cm.common.util.ToastUtils;
import com.cmcm.BloodEyeApplication;
import com.cmcm.letter.view.ui.FamilyPrivilegeConfig;

public class GroupMemberListAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Backing rows for getCount and getView; position in this list is the ListView position, and
	 * regroupByRole replaces its contents wholesale.
	 */
	public List<MemeberListData> items = new ArrayList();

	/**
	 * One row: type picks the layout, and value holds the UserInfo for type 2, null for headers,
	 * or the Integer count for type 6.
	 */
	public static final class MemeberListData {
		int type;// 2 member, 3/4/5 role header, 6 at all

		Object value;

		public MemeberListData(int type, Object value) {
			this.type = type;
			this.value = value;
		}

		/**
		 * For member rows, two entries match when their UserInfo values are equal; any other type
		 * matches on type alone, so a new type-6 entry found by contains means an "at all" row is
		 * already present, whatever its count.
		 */
		@Override
		public final boolean equals(Object o) {
			MemeberListData data = (MemeberListData) o;
			if (type == 2) {
				return ((UserInfo) value).equals((UserInfo) data.value);
			} else {
				return type == data.type;
			}
		}
	}

	Context context;
	/**
	 * Copied from groupDetail.role in setGroupDetail; getView compares it with each member's role
	 * to decide which action icons show, and the management dialog receives it.
	 */
	private int myRole;
	GroupDetailBo groupDetail;
	public int mode = 1;// 1 normal 2 select @
	public AtitemChoseListener listener;
	/**
	 * Set only in setGroupDetail; every server callback posts its UI work here, so a callback
	 * arriving before setGroupDetail would find it null.
	 */
	Handler handler;

	/**
	 * Receives the user picked in mode 2, or a synthetic user whose id is "-1" when the "at all"
	 * row is tapped; must be set before either kind of row can be tapped.
	 */
	public interface AtitemChoseListener {
		void onItemChosen(UserInfo info);
	}

	public GroupMemberListAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Entry point that must run before the list is usable; it caches the group, role and handler,
	 * then builds rows from groupDetail.members.
	 */
	public final void setGroupDetail(GroupDetailBo groupDetail) {
		this.groupDetail = groupDetail;
		myRole = groupDetail.role;
		handler = Commons.getHandler(context);
		List<UserInfo> l = groupDetail.members;

		// Pushes the fetched members into the shared DataController before the rows are built from
		// the same list.
		DataController.getInstance().updateUserInfos((ArrayList) l, false);

		refreshList(l);
	}

	/**
	 * Rebuilds every row from l according to the current mode, so change mode before calling this;
	 * any "at all" row is dropped and must be re-added with addAtAllEntry.
	 */
	public final void refreshList(List<UserInfo> l) {
		items.clear();
		if (mode == 1) {
			addGroupedMembers(l);
		} else {
			addMembers(l);
		}

		this.notifyDataSetChanged();
	}

	/**
	 * Flat list for mode 2 with no headers; the signed-in user is skipped unless the context is a
	 * GroupMemeberListActivity.
	 */
	private void addMembers(List<UserInfo> l) {
		for (int i = 0; i < l.size(); i++) {
			if (!l.get(i).userId.equals(AccountManager.getInstance().getUserId()) || context instanceof GroupMemeberListActivity) {
				items.add(new MemeberListData(2, l.get(i)));
			}
		}
	}

	/**
	 * Inserts a single "at all" row at the top, carrying the stored at count; a second call while
	 * one exists only refreshes the view.
	 */
	public final void addAtAllEntry() {
		if (!items.contains(new MemeberListData(6, null))) {
			if (groupDetail != null) {
				long at_time = ServiceConfigManager.getInstance(context).getAtTime(groupDetail.userInfo.userId, AccountManager.getInstance().getUserId());
				// When the stored at time is more than 86,400,000 ms (24 hours) old, setAtCount
				// runs before the count is read back for display.
				if (System.currentTimeMillis() - at_time > 1000 * 60 * 60 * 24) {
					ServiceConfigManager.getInstance(context).setAtCount(groupDetail.userInfo.userId, AccountManager.getInstance().getUserId());
				}
				int at_count = ServiceConfigManager.getInstance(context).getAtCount(groupDetail.userInfo.userId, AccountManager.getInstance().getUserId());
				items.add(0, new MemeberListData(6, at_count));
			}
		}

		this.notifyDataSetChanged();
	}

	/**
	 * First pass adds a header whenever the role changes from the previous entry; users whose role
	 * matches none of the three constants get no row.
	 */
	private void addGroupedMembers(List<UserInfo> l) {
		for (int i = 0; i < l.size(); i++) {
			if (l.get(i).role == GroupDetailBo.ROLE_OWNER) {
				items.add(new MemeberListData(3, null));
				items.add(new MemeberListData(2, l.get(i)));
			} else if (l.get(i).role == GroupDetailBo.ROLE_ADMIN) {
				if (i > 0 && l.get(i - 1).role == GroupDetailBo.ROLE_ADMIN) {
					items.add(new MemeberListData(2, l.get(i)));
				} else {
					items.add(new MemeberListData(4, null));
					items.add(new MemeberListData(2, l.get(i)));
				}
			} else if (l.get(i).role == GroupDetailBo.ROLE_MEMBER) {
				if (i > 0 && l.get(i - 1).role == GroupDetailBo.ROLE_MEMBER) {
					items.add(new MemeberListData(2, l.get(i)));
				} else {
					items.add(new MemeberListData(5, null));
					items.add(new MemeberListData(2, l.get(i)));
				}
			}
		}

		// regroupByRole rebuilds from member rows only, so the final order ignores input order:
		// input [member A, admin B, owner C] first becomes [5,A,4,B,3,C], then [3,C,4,B,5,A].
		regroupByRole();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * Always null; callers needing a row's data must read items directly.
	 */
	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		int type = items.get(position).type;
		switch (type) {
		case 2:// member
			// A divider is drawn only between two consecutive member rows, so the last member of a
			// section and the last row overall have none.
			boolean needDivider;
			if (position == items.size() - 1) {
				needDivider = false;
			} else {
				int nextType = items.get(position + 1).type;
				if (nextType != 2) {
					needDivider = false;
				} else {
					needDivider = true;
				}
			}
			UserHolder h = null;
			View v = null;
			MemeberListData data = items.get(position);
			// All row types share one recycling pool, so a recycled view is reused only if its tag
			// holder matches this row type; otherwise a new layout is inflated.
			if (convertView == null || !(convertView.getTag() instanceof UserHolder)) {
				h = new UserHolder();
				v = LayoutInflater.from(context).inflate(R.layout.item_group_member_user, null);
				h.usernameView = (TextView) v.findViewById(R.id.layout_member_username);
				h.avatarView = (RoundImageView) v.findViewById(R.id.layout_member_user_avater);
				h.setIcon = (ImageView) v.findViewById(R.id.img_member_user_set);
				h.followIcon = (ImageView) v.findViewById(R.id.img_member_user_follow);
				h.levelIcon = (ImageView) v.findViewById(R.id.layout_member_level);
				h.divider = v.findViewById(R.id.line_member_user);
				h.genderIcon = (ImageView) v.findViewById(R.id.layout_member_gender);
				h.userIcon = (ImageView) v.findViewById(R.id.layout_member_user_icon);
				h.mainContainer = (LinearLayout) v.findViewById(R.id.ll_member_main_container);
				h.mainIcon = (RoundImageView) v.findViewById(R.id.img_member_main_icon);
				h.mainIcon.setBorder(1, Color.parseColor("#FFD59E"));
				h.mainName = (TextView) v.findViewById(R.id.txt_member_main_name);
				h.rowView = v;
				v.setTag(h);
			} else {
				v = convertView;
				h = (UserHolder) convertView.getTag();
			}
			final UserInfo info = (UserInfo) data.value;
			// Selection mode: the same user details, but both action icons are hidden and a tap
			// anywhere on the row goes to the listener.
			if (mode == 2) {
				h.usernameView.setText(info.userNickName);
				h.avatarView.setVirefiedImg(info.wornBadge);
				h.avatarView.loadImage(info.icon, R.drawable.default_icon);
				h.avatarView.setTag(info.userId);
				h.avatarView.setLabelSize(DimenUtils.dpToPx(16), DimenUtils.dpToPx(16));
				h.usernameView.setTag(info.userId);
				h.usernameView.setMaxWidth(DimenUtils.getScreenWidth() - DimenUtils.dpToPx(220));

				context.getResources();
				FollowAdapter.setLevelImage(h.levelIcon, info.level);

				String gname = info.primeGname;
				String imageurl = info.primeGavatar;
				if (TextUtils.isEmpty(gname)) {
					h.mainContainer.setVisibility(View.GONE);
				} else {
					h.mainContainer.setVisibility(View.VISIBLE);
					h.mainName.setText(gname);
					h.mainIcon.loadImage(imageurl, R.drawable.default_icon);
				}

				if (info.userSex == DataDef.VALUE_ONE) {
					h.genderIcon.setVisibility(View.VISIBLE);
					h.genderIcon.setImageResource(com.cmcm.infoc.R.drawable.ic_dialog_male);
				} else if (info.userSex == DataDef.VALUE_ZERO) {
					h.genderIcon.setVisibility(View.VISIBLE);
					h.genderIcon.setImageResource(com.cmcm.infoc.R.drawable.ic_dialog_female);
				} else {
					h.genderIcon.setVisibility(View.GONE);
				}

				if (info.role == GroupDetailBo.ROLE_OWNER) {
					h.userIcon.setVisibility(View.VISIBLE);
				} else {
					h.userIcon.setVisibility(View.GONE);
				}

				if (!needDivider) {
					h.divider.setVisibility(View.GONE);
				} else {
					h.divider.setVisibility(View.VISIBLE);
				}

				h.setIcon.setVisibility(View.GONE);
				h.followIcon.setVisibility(View.GONE);
				// A new listener is bound on each bind because recycled rows now show a different
				// UserInfo.
				h.rowView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						listener.onItemChosen(info);
					}
				});
			} else {
				// Normal mode: avatar and name taps reach onClick, which reads the user id stored
				// in their tags.
				h.usernameView.setText(info.userNickName);
				h.avatarView.setVirefiedImg(info.wornBadge);
				h.avatarView.loadImage(info.icon, R.drawable.default_icon);
				h.avatarView.setTag(info.userId);
				h.avatarView.setLabelSize(DimenUtils.dpToPx(16), DimenUtils.dpToPx(16));
				h.usernameView.setTag(info.userId);
				h.avatarView.setOnClickListener(this);
				h.usernameView.setOnClickListener(this);
				h.usernameView.setMaxWidth(DimenUtils.getScreenWidth() - DimenUtils.dpToPx(220));

				context.getResources();
				FollowAdapter.setLevelImage(h.levelIcon, info.level);

				String gname = info.primeGname;
				String imageurl = info.primeGavatar;
				if (TextUtils.isEmpty(gname)) {
					h.mainContainer.setVisibility(View.GONE);
				} else {
					h.mainContainer.setVisibility(View.VISIBLE);
					h.mainName.setText(gname);
					h.mainIcon.loadImage(imageurl, R.drawable.default_icon);
				}
				if (info.userSex == DataDef.VALUE_ONE) {
					h.genderIcon.setVisibility(View.VISIBLE);
					h.genderIcon.setImageResource(com.cmcm.infoc.R.drawable.ic_dialog_male);
				} else if (info.userSex == DataDef.VALUE_ZERO) {
					h.genderIcon.setVisibility(View.VISIBLE);
					h.genderIcon.setImageResource(com.cmcm.infoc.R.drawable.ic_dialog_female);
				} else {
					h.genderIcon.setVisibility(View.GONE);
				}
				// Status 50001 or 50008 shows the message image, and onClick opens a chat for the
				// same statuses; any other status shows the follow image, and a tap toggles
				// following.
				if (info.followStatus == 50001 || info.followStatus == 50008) {
					h.followIcon.setImageResource(R.drawable.red_message);
				} else {
					h.followIcon.setImageResource(R.drawable.follow);
				}
				if (info.role == GroupDetailBo.ROLE_OWNER) {
					h.userIcon.setVisibility(View.VISIBLE);
				} else {
					h.userIcon.setVisibility(View.GONE);
				}

				if (!needDivider) {
					h.divider.setVisibility(View.GONE);
				} else {
					h.divider.setVisibility(View.VISIBLE);
				}

				// No icons on your own row; when myRole is at least the member's role, or
				// negative, only the follow icon shows; otherwise the set icon also shows. Both
				// icons carry the UserInfo in their tags for onClick.
				if (info.userId.equals(AccountManager.getInstance().getUserId())) {
					h.setIcon.setVisibility(View.GONE);
					h.followIcon.setVisibility(View.GONE);
				} else if (myRole >= info.role || myRole < 0) {
					h.followIcon.setTag(info);
					h.setIcon.setVisibility(View.GONE);
					h.followIcon.setVisibility(View.VISIBLE);
					h.followIcon.setOnClickListener(this);
				} else {
					h.setIcon.setTag(info);
					h.setIcon.setOnClickListener(this);
					h.followIcon.setTag(info);
					h.followIcon.setOnClickListener(this);
					h.followIcon.setVisibility(View.VISIBLE);
					h.setIcon.setVisibility(View.VISIBLE);
				}
			}

			convertView = v;

			break;

		case 3:// role
		case 4:
		case 5:
			RoleHolder rh = null;
			MemeberListData rdata = items.get(position);
			if (convertView == null || !(convertView.getTag() instanceof RoleHolder)) {
				rh = new RoleHolder();
				v = LayoutInflater.from(context).inflate(R.layout.item_group_member_role, null);
				rh.roleView = (TextView) v.findViewById(R.id.layout_member_role_txt);
				v.setTag(rh);
			} else {
				v = convertView;
				rh = (RoleHolder) convertView.getTag();
			}

			switch (rdata.type) {
			case 3:
				rh.roleView.setText(R.string.group_master);
				break;
			case 4:
				rh.roleView.setText(R.string.group_admin);
				break;
			case 5:
				rh.roleView.setText(R.string.group_member);
				break;
			}

			convertView = v;

			break;
		case 6:// at all
			View atallview = null;
			MemeberListData data1 = items.get(position);
			AtAllHolder holder;
			if (convertView == null || !(convertView.getTag() instanceof AtAllHolder)) {
				holder = new AtAllHolder();
				atallview = LayoutInflater.from(context).inflate(R.layout.item_group_atall, null);
				holder.countView = (TextView) atallview.findViewById(R.id.layout_atall_number);
				atallview.setTag(holder);
			} else {
				atallview = convertView;
				holder = (AtAllHolder) convertView.getTag();
			}
			
			// The count comes from the Integer stored by addAtAllEntry; at zero the row is made
			// unclickable and its old listener is cleared, so a recycled view cannot still fire.
			int at_count = (int) data1.value;
			holder.countView.setText(context.getString(R.string.at_all_last, String.valueOf(at_count)));
			if (at_count > 0) {
				atallview.setClickable(true);
				atallview.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
							UserInfo atall = new UserInfo();
							// The synthetic id "-1" is how the listener tells the "at all" choice
							// from a real member.
							atall.userId="-1";
							atall.userNickName = context.getString(R.string.all);
							listener.onItemChosen(atall);
					}
				});
			}else{
				atallview.setClickable(false);
				atallview.setOnClickListener(null);
			}
			convertView = atallview;

			break;
		}
		return convertView;
	}

	static final class UserHolder {

		TextView usernameView;

		RoundImageView avatarView;

		ImageView setIcon;

		ImageView followIcon;

		ImageView levelIcon;

		View divider;

		ImageView genderIcon;

		ImageView userIcon;

		LinearLayout mainContainer;

		RoundImageView mainIcon;

		TextView mainName;

		View rowView;
	}

	static final class RoleHolder {

		TextView roleView;
	}

	static final class AtAllHolder {

		TextView countView;

	}

	/**
	 * Dispatches on the id of the tapped view; the avatar and name carry a user id String as their
	 * tag, while the follow and set icons carry a UserInfo.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_member_user_avater:
		case R.id.layout_member_username:
			String id = (String) v.getTag();
			// Tapping your own avatar or name does nothing; any other opens that user's page and
			// sends report code 5.
			if (!id.equals(AccountManager.getInstance().getUserId())) {
				AnchorAct.startWithVideo(context, id, null, 0, true);
				GroupReport.reportFamilyMember(groupDetail.userInfo.userId, id, groupDetail.myRole, 5, 2);
			}
			break;
		case R.id.img_member_user_follow:
			final UserInfo follow_info = (UserInfo) v.getTag();
			if (follow_info.followStatus == 50001 || follow_info.followStatus == 50008) {
				LetterChatAct.start((Activity) context, 101, follow_info, 3);
				GroupReport.reportFamilyMember(groupDetail.userInfo.userId, follow_info.userId, groupDetail.myRole, 4, 2);
			} else {
				final boolean f = FollowAdapter.isFollowed(follow_info.followStatus);
				// Requests the opposite of the current follow state. On success, the handler sets
				// followStatus to 50001 or 50009 and redraws, so the icon image follows the new
				// state; errors leave the row unchanged.
				FollowCommonManager.followUser(follow_info.userId, !f, new FollowCommonManager.FollowCommonCallBack() {

					@Override
					public void onSuccess(Object param, final boolean isFollowed) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								if (isFollowed) {
									follow_info.followStatus = 50001;
								} else {
									follow_info.followStatus = 50009;
								}
								GroupMemberListAdapter.this.notifyDataSetChanged();
							}
						});

					}

					@Override
					public void onError() {

					}
				});
				
				GroupReport.reportFamilyMember(groupDetail.userInfo.userId, follow_info.userId, groupDetail.myRole, 3, 2);
			}
			break;
		case R.id.img_member_user_set:
			final UserInfo info = (UserInfo) v.getTag();
			// The dialog's result object is an Integer: 1 means change role; any other value
			// removes the member, asking first only when the target is an admin.
			DialogUtils.showGroupMemberDialog((Activity) context, myRole, info.role, new AsyncActionCallback() {

				@Override
				public void onResult(int errorCode, Object resultObj) {
					int result = (Integer) resultObj;
					if (result == 1) {
						changeMemberRole(info);
						
						GroupReport.reportFamilyMember(groupDetail.userInfo.userId, info.userId, groupDetail.myRole, 1, 2);
					} else {
						if (info.role == GroupDetailBo.ROLE_ADMIN) {
							showDeleteMemberDialog(info);
							
							GroupReport.reportFamilyMember(groupDetail.userInfo.userId, info.userId, groupDetail.myRole, 6, 2);
						} else {
							
							GroupReport.reportFamilyMember(groupDetail.userInfo.userId, info.userId, groupDetail.myRole, 2, 2);
							
							removeMember(info);
						}
					}

				}
			}).show();

			break;
		}

	}

	/**
	 * Requests the member's role minus one; for example role 2 requests 1, which
	 * SetAdminRoleCallback treats as a promotion, and any other requested value sets role 2 on
	 * success.
	 */
	private void changeMemberRole(UserInfo info) {
		int role = info.role - 1;
		GroupPresenter.getInstance().manageAdmin(groupDetail.userInfo.userId, info.userId, role,
				new SetAdminRoleCallback(this, role, info));
	}

	/**
	 * The confirm button goes through RemoveMemberConfirmClickListener, so removal starts only
	 * after confirmation; cancel does nothing.
	 */
	private void showDeleteMemberDialog(UserInfo info) {
		MyAlertDialog.Builder builder = new MyAlertDialog.Builder(context);
		builder.setMessage(R.string.group_delete_member);
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.setPositiveButton(R.string.ok, new RemoveMemberConfirmClickListener(this, info));

		builder.createAndShow(true);
	}

	/**
	 * Sends the removal to the server; the local list changes only in RemoveMemberCallback after
	 * success.
	 */
	void removeMember(UserInfo info) {
		GroupPresenter.getInstance().deleteMember(groupDetail.userInfo.userId, info.userId,
				new RemoveMemberCallback(this, info));
	}

	/**
	 * Rebuilds items as every owner, then every admin, then every member, keeping their relative
	 * order. In mode 1 each owner gets its own header, while admins and members get a single
	 * header before their first row; a section with no users gets no header.
	 */
	final void regroupByRole() {

		List<MemeberListData> needsFollow = new ArrayList<MemeberListData>();
		for (int i = 0; i < items.size(); i++) {
			// Header rows hold null values and are skipped here, because fresh headers are created
			// in the new list.
			if (items.get(i).value == null) {
				continue;
			}
			if (((UserInfo) items.get(i).value).role == GroupDetailBo.ROLE_OWNER) {
				if (mode == 1) {
					needsFollow.add(new MemeberListData(3, null));
				}
				needsFollow.add(items.get(i));
			}
		}

		boolean addedMaster = false;
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).value == null) {
				continue;
			}
			if (((UserInfo) items.get(i).value).role == GroupDetailBo.ROLE_ADMIN) {
				if (!addedMaster && mode == 1) {
					needsFollow.add(new MemeberListData(4, null));
				}
				addedMaster = true;
				needsFollow.add(items.get(i));
			}
		}

		boolean addedAdmin = false;
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).value == null) {
				continue;
			}
			if (((UserInfo) items.get(i).value).role == GroupDetailBo.ROLE_MEMBER) {
				if (!addedAdmin && mode == 1) {
					needsFollow.add(new MemeberListData(5, null));
				}
				addedAdmin = true;
				needsFollow.add(items.get(i));
			}
		}

		// Swapping in the new list drops old headers, so removing a section's last member also
		// removes that header.
		items.clear();
		items.addAll(needsFollow);
	}

	/**
	 * Confirm-button handler for the admin removal dialog; it starts removeMember and reports the
	 * click to the analytics aspect.
	 */
	static class RemoveMemberConfirmClickListener implements DialogInterface.OnClickListener {
		// Join point handed to the analytics click aspect.
		private static final JoinPoint.StaticPart ON_CLICK_STATIC_PART;
		final GroupMemberListAdapter adapter;
		final UserInfo userInfo;

		static {
			Factory factory;
			ON_CLICK_STATIC_PART = (factory = new Factory("GroupMemberListAdapter.java", RemoveMemberConfirmClickListener.class))
					.makeSJP("method-execution",
					factory.makeMethodSig("1", "onClick", "com.cmcm.letter.view.adapter.GroupMemberListAdapter$6",
					"android.content.DialogInterface:int", "dialog:which", "", "void"), 496);
		}

		RemoveMemberConfirmClickListener(GroupMemberListAdapter groupMemberListAdapter, UserInfo userInfo) {
			this.adapter = groupMemberListAdapter;
			this.userInfo = userInfo;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The finally block makes the aspect see the click even when removeMember throws; the
			// throwable then escapes unchanged through rethrow.
			try {
				JoinPoint point = Factory.makeJP(ON_CLICK_STATIC_PART, this, this, dialog, Conversions.intObject(which));
				try {
					this.adapter.removeMember(this.userInfo);
				} finally {
					DialogOnClickAspectj.aspectOf().onClickAOP(point);
				}
			} catch (Throwable thrown) {
				throw rethrow(thrown);
			}
		}

		// Rethrows any throwable without declaring it.
		private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
			throw (T) thrown;
		}
	}

	/**
	 * Result handler for deleteMember; errorCode 1 counts as success, and every other code only
	 * shows the network message.
	 */
	static final class RemoveMemberCallback implements AsyncActionCallback {
		final GroupMemberListAdapter adapter;
		final UserInfo userInfo;

		RemoveMemberCallback(GroupMemberListAdapter groupMemberListAdapter, UserInfo userInfo) {
			this.adapter = groupMemberListAdapter;
			this.userInfo = userInfo;
		}

		@Override
		public final void onResult(int errorCode, Object data) {
			if (errorCode == 1) {
				this.adapter.handler.post(new Runnable() {
					@Override
					public final void run() {
						ToastUtils.showResId(RemoveMemberCallback.this.adapter.context, R.string.member_removed, 1);
						// Row removal relies on MemeberListData.equals comparing UserInfo for type
						// 2, so the matching member row is found, not a header.
						RemoveMemberCallback.this.adapter.items.remove(new MemeberListData(2, RemoveMemberCallback.this.userInfo));
						DataController.getInstance().updateGroupParam(RemoveMemberCallback.this.adapter.groupDetail.userInfo.userId, RemoveMemberCallback.this.userInfo.userId);
						// The group's member count and member list are updated alongside the rows,
						// so later rebuilds from groupDetail.members stay consistent.
						RemoveMemberCallback.this.adapter.groupDetail.memberCount = RemoveMemberCallback.this.adapter.groupDetail.memberCount - 1;
						RemoveMemberCallback.this.adapter.groupDetail.members.remove(RemoveMemberCallback.this.userInfo);
						RemoveMemberCallback.this.adapter.regroupByRole();
						RemoveMemberCallback.this.adapter.notifyDataSetChanged();
					}
				});
			} else {
				this.adapter.handler.post(new Runnable() {
					@Override
					public final void run() {
						ToastUtils.showResId(RemoveMemberCallback.this.adapter.context, R.string.network_unstable, 1);
					}
				});
			}
		}
	}

	/**
	 * Result handler for manageAdmin, holding the requested role so that the local UserInfo can be
	 * updated to match on success.
	 */
	static final class SetAdminRoleCallback implements AsyncActionCallback {
		final GroupMemberListAdapter adapter;
		final int role;
		final UserInfo userInfo;

		SetAdminRoleCallback(GroupMemberListAdapter groupMemberListAdapter, int i, UserInfo userInfo) {
			this.adapter = groupMemberListAdapter;
			this.role = i;
			this.userInfo = userInfo;
		}

		@Override
		public final void onResult(int errorCode, Object data) {
			if (errorCode == 1) {
				this.adapter.handler.post(new Runnable() {
					@Override
					public final void run() {
						// On success the new role is written into the shared UserInfo, saved
						// through DataController and regrouped, so the row moves to its new
						// section.
						if (SetAdminRoleCallback.this.role == 1) {
							SetAdminRoleCallback.this.userInfo.role = 1;
							ToastUtils.showResId(SetAdminRoleCallback.this.adapter.context, R.string.admin_added, 1);
						} else {
							SetAdminRoleCallback.this.userInfo.role = 2;
							ToastUtils.showResId(SetAdminRoleCallback.this.adapter.context, R.string.admin_remove, 1);
						}
						ArrayList arrayList = new ArrayList();
						arrayList.add(SetAdminRoleCallback.this.userInfo);
						DataController.getInstance().updateUserInfos(arrayList, true);
						SetAdminRoleCallback.this.adapter.regroupByRole();
						SetAdminRoleCallback.this.adapter.notifyDataSetChanged();
					}
				});
			} else if (errorCode == 8) {
				// Admin limit of the family level reached
				this.adapter.handler.post(new Runnable() {
					@Override
					public final void run() {
						// The limit shown is the value FamilyPrivilegeConfig gives for the group's
						// level, formatted into the family_admin_limit string.
						String msg = BloodEyeApplication.getInstance().getString(R.string.family_admin_limit, new Object[]{"" + FamilyPrivilegeConfig.getLevelValue(SetAdminRoleCallback.this.adapter.groupDetail.level)});
						ToastUtils.show(SetAdminRoleCallback.this.adapter.context, msg, 1);
					}
				});
			} else {
				this.adapter.handler.post(new Runnable() {
					@Override
					public final void run() {
						ToastUtils.showResId(SetAdminRoleCallback.this.adapter.context, R.string.network_unstable, 1);
					}
				});
			}
		}
	}
}
