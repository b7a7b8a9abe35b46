/*
 * Builds the rows of a group-detail settings list from one shared GroupDetailBo, with the number
 * and order of rows taken from the integer codes in itemTypes (1 to 9). getView picks a view
 * holder by code, binds fields of groupDetail into it and registers this adapter as the click
 * listener, so onClick dispatches each tap by view id. The notification and pin toggles keep their
 * current state in the view tag. onClick sends the flipped value through GroupPresenter and, on
 * success, posts a runnable to handler that updates groupDetail, LetterDispatcher and the list,
 * then saves through DataController. Setting the main group calls getMainExpire and shows a dialog
 * whose buttons are listener classes built with this adapter; applyMainGroupChange and
 * showMessageDialog are static helpers that take the adapter. groupDetail and itemTypes must be
 * filled before the list asks for rows.
 */
package com.cmcm.letter.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.letter.Presenter.GroupPresenter;
import com.cmcm.letter.data.UserInfo;
import com.cmcm.letter.message.GroupGetMainExpireMessage;
import com.cmcm.letter.util.LetterDispatcher;
import com.cmcm.letter.view.BO.GroupDetailBo;
import com.cmcm.letter.view.activity.GroupInviteActivity;
import com.cmcm.letter.view.activity.GroupMemeberListActivity;
import com.cmcm.letter.view.activity.GroupQuaSetActivity;
import com.cmcm.letter.view.activity.GroupTagAct;
import com.cmcm.letter.view.chat.GroupTagLocalConfig;
import com.cmcm.letter.view.ui.FamilyBadgeView;
import com.cmcm.letter.view.ui.FamilyPrivilegeConfig;
import com.cmcm.letter.view.ui.MyRecylerView;
import com.cmcm.live.utils.Commons;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.notification.ActivityAct;
import com.cmcm.report.GroupReport;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.bag.EffectListManager;
import com.cmcm.user.personal.util.ZendeskUtil;
import com.cmcm.user.view.RoundImageView;
import com.cmcm.util.CloudConfigDefine;
import com.cmcm.view.LowMemImageView;
import com.ixvatra.security.util.MyAlertDialog;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.List;

public class GroupInfoAdapter extends BaseAdapter implements View.OnClickListener {
	/**
	 * Cast to Activity for launches and dialogs, and checked against BaseActivity before showing
	 * or hiding progress, so the adapter expects to be built with an Activity.
	 */
	Context context;
	/**
	 * Read by every row kind and by every click branch; only the code 8 row checks it for null, so
	 * it must be set before the list is shown.
	 */
	public GroupDetailBo groupDetail;
	/**
	 * One entry per row, and getCount returns its size; each value selects a case in getView, and
	 * any value outside 1 to 9 hits the default case, so getView returns convertView exactly as it
	 * was passed in.
	 */
	public List<Integer> itemTypes = new ArrayList<>();
	public OnGroupInfoListener listener;
	/**
	 * GroupPresenter callbacks post their UI changes (model flags, notifyDataSetChanged, dialogs,
	 * progress) through this handler.
	 */
	Handler handler;
	/**
	 * Created whenever a new member row is inflated, so it always belongs to the most recently
	 * inflated member grid; getView compares against and replaces its members list.
	 */
	private GridMemberAdapter memberAdapter;
	/**
	 * Used both as the grid column count and as the row unit for trimming the member list.
	 */
	private int spanCount;
	/**
	 * Set to true only by applyMainGroupChange; once true, the title and set-main rows treat the
	 * group as main whatever value prime holds later.
	 */
	boolean mainSetByUser = false;

	/**
	 * Worked example for spanCount: a 1080px screen at density 3 gives (1080 - 72) / 192 = 1008 /
	 * 192, which is 5 by integer division, so the grid has five columns.
	 */
	public GroupInfoAdapter(Context context) {
		this.context = context;
		// number of 64dp member cells that fit into the screen width minus 24dp padding
		spanCount = (DimenUtils.getScreenWidth() - DimenUtils.dp2px(24.0f)) / DimenUtils.dp2px(64.0f);
		handler = Commons.getHandler(context);
	}

	@Override
	public int getCount() {
		return itemTypes.size();
	}

	/**
	 * Rows are not looked up by position: this returns null and getItemId returns 0, so callers
	 * cannot use either to find a row's data.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Every case follows the same pattern: reuse convertView only if its tag is that case's holder
	 * type, otherwise inflate the layout with no parent, look up the views once, and store the
	 * holder as the tag.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int itemViewType = itemTypes.get(position);
		switch (itemViewType) {
			case 1:
				TitleViewHolder titleViewHolder;
				// getViewTypeCount is not overridden, so a recycled view from any row kind can
				// arrive here; the instanceof test makes a mismatched view inflate fresh instead
				// of failing on the cast.
				if (convertView != null && convertView.getTag() instanceof TitleViewHolder) {
					titleViewHolder = (TitleViewHolder) convertView.getTag();
				} else {
					titleViewHolder = new TitleViewHolder();
					convertView = LayoutInflater.from(context).inflate(R.layout.item_group_info_title, null);
					titleViewHolder.descText = (TextView) convertView.findViewById(R.id.txt_fam_desc);
					titleViewHolder.nameText = (TextView) convertView.findViewById(R.id.txt_fam_name);
					titleViewHolder.badgeView = (FamilyBadgeView) convertView.findViewById(R.id.badge_family);
					titleViewHolder.tagText = (TextView) convertView.findViewById(R.id.txt_fam_tag);
					convertView.setTag(titleViewHolder);
				}
				titleViewHolder.descText.setText(groupDetail.desc);
				titleViewHolder.nameText.setText(groupDetail.userInfo.userNickName);
				// The badge is shown for a main or special group, and the name is capped at 220dp
				// to leave room beside it; otherwise the badge is hidden and the first tag, if
				// there is one, is shown in its place.
				if (mainSetByUser || groupDetail.prime == 1 || groupDetail.isSpecialType()) {
					titleViewHolder.badgeView.setVisibility(View.VISIBLE);
					titleViewHolder.badgeView.setLevel(groupDetail.level);
					titleViewHolder.badgeView.setOnClickListener(this);
					// This exposure report runs on every bind of the title row, so each refresh of
					// the list reports again.
					GroupReport.reportFamilyClick(groupDetail.userInfo.userId, groupDetail.level, 10, 1);
					titleViewHolder.tagText.setVisibility(View.GONE);
					titleViewHolder.nameText.setMaxWidth(DimenUtils.dp2px(220.0f));
				} else {
					titleViewHolder.badgeView.setVisibility(View.GONE);
					if (groupDetail.tags.size() > 0) {
						titleViewHolder.tagText.setVisibility(View.VISIBLE);
						titleViewHolder.tagText.setText(GroupTagLocalConfig.getInstance().getTagName(groupDetail.tags.get(0).tagId));
					} else {
						titleViewHolder.tagText.setVisibility(View.GONE);
					}
				}
				break;
			case 2:
				MemberViewHolder memberViewHolder;
				if (convertView != null && convertView.getTag() instanceof MemberViewHolder) {
					memberViewHolder = (MemberViewHolder) convertView.getTag();
				} else {
					memberViewHolder = new MemberViewHolder();
					convertView = LayoutInflater.from(context).inflate(R.layout.item_group_info_member, null);
					memberViewHolder.titleText = (TextView) convertView.findViewById(R.id.txt_info_member_title);
					memberViewHolder.numText = (TextView) convertView.findViewById(R.id.txt_info_member_num);
					memberViewHolder.memberList = (MyRecylerView) convertView.findViewById(R.id.txt_info_member_list);
					memberViewHolder.memberLayout = convertView.findViewById(R.id.layout_info_member);
					memberViewHolder.listLine = convertView.findViewById(R.id.line_info_member_list);
					convertView.setTag(memberViewHolder);
					// The grid and its adapter are set up only when the row is inflated; on reuse,
					// the existing memberAdapter field is updated instead.
					memberViewHolder.memberList.setLayoutManager(new GridLayoutManager(context, spanCount));
					memberAdapter = new GridMemberAdapter(context);
					memberViewHolder.memberList.setAdapter(memberAdapter);
				}

				// The divider is hidden only when role equals unknownStatus; this branch never
				// sets it visible.
				if (GroupDetailBo.unknownStatus == groupDetail.role) {
						memberViewHolder.listLine.setVisibility(View.GONE);
				}

				List<UserInfo> memberLymitc;
				// Example with spanCount 5: 12 members give subList(0, 10), which is two grid
				// rows; 7 members are shown in full with the height left as it is; 4 members are
				// shown in full and the grid is forced to 64dp, one row high.
				if (groupDetail.members.size() > 2 * spanCount) {
					memberLymitc = groupDetail.members.subList(0, 2 * spanCount);
				} else if (groupDetail.members.size() > spanCount) {
					memberLymitc = groupDetail.members;
				} else {
					memberLymitc = groupDetail.members;
					ViewGroup.LayoutParams layoutParams = memberViewHolder.memberList.getLayoutParams();
					layoutParams.height = DimenUtils.dp2px(64.0f);
					memberViewHolder.memberList.setLayoutParams(layoutParams);
				}
				// List.equals compares element by element, so the grid is refreshed only when the
				// trimmed list differs from what it already holds.
				if (!memberAdapter.members.equals(memberLymitc)) {
					memberAdapter.members = memberLymitc;
					memberAdapter.notifyDataSetChanged();
				}
				// Shows memberCount rather than the size of members, so the number can be larger
				// than the count of faces in the grid.
				memberViewHolder.numText.setText("" + groupDetail.memberCount);

				if (groupDetail.isSpecialType()) {
					memberViewHolder.titleText.setText(R.string.kingdom_member);
				} else {
					memberViewHolder.titleText.setText(R.string.fam_member);
				}
				// The tag is set here, but the member click branch in onClick reads the
				// groupDetail field, not this tag.
				memberViewHolder.memberLayout.setTag(groupDetail);
				memberViewHolder.memberLayout.setOnClickListener(this);
				break;
			case 3:
				InviteViewHolder inviteViewHolder;
				if (convertView != null && convertView.getTag() instanceof InviteViewHolder) {
					inviteViewHolder = (InviteViewHolder) convertView.getTag();
				} else {
					inviteViewHolder = new InviteViewHolder();
					convertView = LayoutInflater.from(context).inflate(R.layout.item_group_info_invite, null);
					inviteViewHolder.inviteLayout = convertView.findViewById(R.id.layout_info_invite);
					convertView.setTag(inviteViewHolder);
				}

				inviteViewHolder.inviteLayout.setTag(groupDetail);
				inviteViewHolder.inviteLayout.setOnClickListener(this);
				break;
			case 4:
				FAMViewHolder FAMViewHolder;
				if (convertView != null && convertView.getTag() instanceof FAMViewHolder) {
					FAMViewHolder = (FAMViewHolder) convertView.getTag();
				} else {
					FAMViewHolder = new FAMViewHolder();
					convertView = LayoutInflater.from(context).inflate(R.layout.item_group_info_family, null);
					FAMViewHolder.setMainImage = (LowMemImageView) convertView.findViewById(R.id.img_info_setmain);
					FAMViewHolder.setMainLayout = (FrameLayout) convertView.findViewById(R.id.fl_info_setmain);
					FAMViewHolder.setMainText = (TextView) convertView.findViewById(R.id.txt_info_setmain);
					FAMViewHolder.mainContainer = (LinearLayout) convertView.findViewById(R.id.ll_member_main_container);
					FAMViewHolder.mainIcon = (RoundImageView) convertView.findViewById(R.id.img_member_main_icon);
					FAMViewHolder.mainName = (TextView) convertView.findViewById(R.id.txt_member_main_name);
					FAMViewHolder.mainIcon.setBorder(1,
							Color.parseColor("#FFD59E"));
					FAMViewHolder.unblockLine = convertView.findViewById(R.id.line_unblock);
					FAMViewHolder.unblockLayout = convertView.findViewById(R.id.layout_unblock);
					FAMViewHolder.activityLine = convertView.findViewById(R.id.line_activity);
					FAMViewHolder.activityLayout = convertView.findViewById(R.id.layout_activity);
					convertView.setTag(FAMViewHolder);
				}
				// When the group is not main, the set-main entry is clickable and tagged with
				// prime; otherwise the entry is disabled and the owner's icon and name are shown
				// instead.
				if (!mainSetByUser && groupDetail.prime != 1) {
					FAMViewHolder.setMainImage.setVisibility(View.VISIBLE);
					FAMViewHolder.mainContainer.setVisibility(View.GONE);
					FAMViewHolder.setMainLayout.setEnabled(true);
					FAMViewHolder.setMainText.setText(R.string.upgrade_set_fam_main);
					FAMViewHolder.setMainImage.setTag(groupDetail.prime);
					FAMViewHolder.setMainLayout.setOnClickListener(this);
				} else {
					FAMViewHolder.setMainImage.setVisibility(View.GONE);
					FAMViewHolder.mainContainer.setVisibility(View.VISIBLE);
					FAMViewHolder.setMainLayout.setEnabled(false);
					FAMViewHolder.mainIcon.displayImage(groupDetail.userInfo.icon, 0);
					FAMViewHolder.mainName.setText(groupDetail.userInfo.userNickName);
				}


				// The unblock entry appears only for level 4 or higher when role is 0, and each
				// such bind sends an exposure report.
				if (groupDetail.level >= 4 && groupDetail.role == 0) {
					FAMViewHolder.unblockLine.setVisibility(View.VISIBLE);
					FAMViewHolder.unblockLayout.setVisibility(View.VISIBLE);
					FAMViewHolder.unblockLayout.setOnClickListener(this);
					GroupReport.reportFamilyClick(groupDetail.userInfo.userId, groupDetail.level, 11, 1);
				} else {
					FAMViewHolder.unblockLine.setVisibility(View.GONE);
					FAMViewHolder.unblockLayout.setVisibility(View.GONE);
				}
				// The activity entry needs role 0 and either level 3 or higher or the cloud switch
				// turned on; it is reported on each bind as well.
				if ((groupDetail.level >= 3 || CloudConfigDefine.isGroupActivityEnabled()) && groupDetail.role == 0) {
					FAMViewHolder.activityLayout.setVisibility(View.VISIBLE);
					FAMViewHolder.activityLine.setVisibility(View.VISIBLE);
					FAMViewHolder.activityLayout.setOnClickListener(this);
					GroupReport.reportFamilySet(groupDetail.userInfo.userId, groupDetail.myRole, 8, 1, 0);
				} else {
					FAMViewHolder.activityLayout.setVisibility(View.GONE);
					FAMViewHolder.activityLine.setVisibility(View.GONE);
				}


				break;
			case 5:
				QuaViewHolder quaViewHolder;
				if (convertView != null && convertView.getTag() instanceof QuaViewHolder) {
					quaViewHolder = (QuaViewHolder) convertView.getTag();
				} else {
					quaViewHolder = new QuaViewHolder();
					convertView = LayoutInflater.from(context).inflate(R.layout.item_group_info_qua, null);
					quaViewHolder.quaLayout = convertView.findViewById(R.id.layout_info_qua);
					quaViewHolder.quaText = (TextView) convertView.findViewById(R.id.tv_info_qua);
					convertView.setTag(quaViewHolder);
				}
				// invitePolicy 0 means anyone may join and 1 means friends only; any other value
				// falls through to the "none" text.
				if (groupDetail.invitePolicy == 0) {
					quaViewHolder.quaText.setText(R.string.group_apply_all);
				} else if (groupDetail.invitePolicy == 1) {
					quaViewHolder.quaText.setText(R.string.group_apply_friend);
				} else {
					quaViewHolder.quaText.setText(R.string.group_apply_none);
				}

				quaViewHolder.quaLayout.setTag(groupDetail);
				quaViewHolder.quaLayout.setOnClickListener(this);
				break;
			case 6:
				NotifiSetViewHolder notifiSetViewHolder;
				if (convertView != null && convertView.getTag() instanceof NotifiSetViewHolder) {
					notifiSetViewHolder = (NotifiSetViewHolder) convertView.getTag();
				} else {
					notifiSetViewHolder = new NotifiSetViewHolder();
					convertView = LayoutInflater.from(context).inflate(R.layout.item_group_info_notifi, null);
					notifiSetViewHolder.notifyImage = (ImageView) convertView.findViewById(R.id.img_info_notifi);
					notifiSetViewHolder.topImage = (ImageView) convertView.findViewById(R.id.img_info_top);
					notifiSetViewHolder.receiveSwitchText = (TextView) convertView.findViewById(R.id.tv_receive_msg_switch);
					notifiSetViewHolder.topText = (TextView) convertView.findViewById(R.id.tv_message_top);
					convertView.setTag(notifiSetViewHolder);
				}
				// Only the value 1 shows as on; any other value shows as off.
				if (groupDetail.disturb == 1) {
					notifiSetViewHolder.notifyImage.setImageResource(R.drawable.check_on);
				} else {
					notifiSetViewHolder.notifyImage.setImageResource(R.drawable.check_off);
				}
				if (groupDetail.top == 1) {
					notifiSetViewHolder.topImage.setImageResource(R.drawable.check_on);
				} else {
					notifiSetViewHolder.topImage.setImageResource(R.drawable.check_off);
				}
				// The wording here depends on type == 1, while the title, member and dismiss rows
				// use isSpecialType().
				if (groupDetail.type == 1) {
					notifiSetViewHolder.receiveSwitchText.setText(R.string.switch_kingdom);
					notifiSetViewHolder.topText.setText(R.string.switch_kingdom_top);
				} else {
					notifiSetViewHolder.receiveSwitchText.setText(R.string.switch_fam);
					notifiSetViewHolder.topText.setText(R.string.switch_fam_top);
				}
				// The tag holds the state at bind time; onClick flips it with 1 - state, so 1
				// becomes 0 and 0 becomes 1.
				notifiSetViewHolder.notifyImage.setTag(groupDetail.disturb);
				notifiSetViewHolder.notifyImage.setOnClickListener(this);
				notifiSetViewHolder.topImage.setTag(groupDetail.top);
				notifiSetViewHolder.topImage.setOnClickListener(this);
				break;
			case 7:
				TagViewHolder tagViewHolder;
				if (convertView != null && convertView.getTag() instanceof TagViewHolder) {
					tagViewHolder = (TagViewHolder) convertView.getTag();
				} else {
					tagViewHolder = new TagViewHolder();
					convertView = LayoutInflater.from(context).inflate(R.layout.item_group_info_tag, null);
					tagViewHolder.tagLayout = convertView.findViewById(R.id.layout_info_tag);
					tagViewHolder.tagNameText = (TextView) convertView.findViewById(R.id.layout_info_name);
					convertView.setTag(tagViewHolder);
				}
				if (groupDetail.tags.size() > 0) {
					// Only the first tag's name is shown; an empty list shows the placeholder
					// text.
					tagViewHolder.tagNameText.setText(GroupTagLocalConfig.getInstance().getTagName(groupDetail.tags.get(0).tagId));
				} else {
					tagViewHolder.tagNameText.setText(R.string.group_tag_null);
				}
				tagViewHolder.tagLayout.setTag(groupDetail);
				tagViewHolder.tagLayout.setOnClickListener(this);
				break;
			case 8:
				ExpandMemberViewHolder expandMemberViewHolder;
				if (convertView != null && convertView.getTag() instanceof ExpandMemberViewHolder) {
					expandMemberViewHolder = (ExpandMemberViewHolder) convertView.getTag();
				} else {
					expandMemberViewHolder = new ExpandMemberViewHolder();
					convertView = LayoutInflater.from(context).inflate(R.layout.item_group_expand_member, null);
					convertView.setTag(expandMemberViewHolder);
					expandMemberViewHolder.rootLayout = convertView.findViewById(R.id.layout_root);
					expandMemberViewHolder.countText = (TextView) convertView.findViewById(R.id.txt_mbr_count);
				}
				// The count shown here is memberLimit, not memberCount.
				if (groupDetail != null) {
					expandMemberViewHolder.countText.setText("" + groupDetail.memberLimit);
				}
				// A new listener wrapping this adapter is created on every bind.
				expandMemberViewHolder.rootLayout.setOnClickListener(new GroupInfoAdapterExpandMemberClickListener(this));
				break;
			case 9:
				BottomBtnViewHolder btnViewHolder;
				if (convertView != null && convertView.getTag() instanceof BottomBtnViewHolder) {
					btnViewHolder = (BottomBtnViewHolder) convertView.getTag();
				} else {
					btnViewHolder = new BottomBtnViewHolder();
					convertView = LayoutInflater.from(context).inflate(R.layout.item_group_info_btn, null);
					btnViewHolder.dismissText = (TextView) convertView.findViewById(R.id.tv_info_dismiss);
					convertView.setTag(btnViewHolder);
				}
				// Role 0 gets the dismiss wording and any other role gets quit; special groups use
				// the kingdom strings.
				if (groupDetail.isSpecialType()) {
					if (groupDetail.role == 0) {
						btnViewHolder.dismissText.setText(R.string.kingdom_dismiss_btn);
					} else {
						btnViewHolder.dismissText.setText(R.string.kingdom_quit_btn);
					}
				} else {
					if (groupDetail.role == 0) {
						btnViewHolder.dismissText.setText(R.string.group_dismiss);
					} else {
						btnViewHolder.dismissText.setText(R.string.group_quit);
					}
				}
				btnViewHolder.dismissText.setTag(groupDetail);
				btnViewHolder.dismissText.setOnClickListener(this);
				break;
			default:
				break;
		}
		return convertView;
	}


	@Override
	public void onClick(View v) {
		// Every clickable view in the rows has this adapter as its listener, so the view id alone
		// decides the action.
		switch (v.getId()) {
			case R.id.img_info_notifi:
				// The Integer tag is the one set in getView case 6; it is unboxed here and
				// captured for the callback.
				final int currentState = (Integer) v.getTag();
				// Sends the flipped disturb value with the unchanged top value; actionId 1 is
				// treated as success, and any other result changes nothing locally.
				GroupPresenter.updatePrefs(groupDetail.userInfo.userId, 1 - currentState, groupDetail.top, new AsyncActionCallback() {
					@Override
					public void onResult(int actionId, Object resultObject) {
						if (actionId == 1) {
							//上报
							GroupReport.reportFamilySet(groupDetail.userInfo.userId, groupDetail.myRole, 6, 2,
									(currentState == 1) ? 1 : 2);
							// The model and the UI are changed only inside the posted runnable,
							// and only after the server call has succeeded.
							handler.post(new Runnable() {
								@Override
								public void run() {
									GroupDetailBo groupDetailBo = groupDetail;
									// The flag is set to the value this request asked for, so two
									// quick taps that both succeed end at the requested value.
									groupDetailBo.disturb = 1 - currentState;
									notifyDataSetChanged();
									LetterDispatcher.getInstance().setPushFlag(groupDetailBo.userInfo.userId, groupDetailBo.disturb);
									updateGroupDetail();
								}
							});
						}
					}
				});

				break;
			case R.id.img_info_top:
				final int currentState1 = (Integer) v.getTag();
				// Mirrors the disturb branch: sends the flipped top value with the current disturb
				// value and updates the local state only on success.
				GroupPresenter.updatePrefs(groupDetail.userInfo.userId, groupDetail.disturb, 1 - currentState1, new AsyncActionCallback() {
					@Override
					public void onResult(int actionId, Object resultObject) {
						if (actionId == 1) {

							//上报
							GroupReport.reportFamilySet(groupDetail.userInfo.userId, groupDetail.myRole, 5, 2,
									(currentState1 == 1) ? 1 : 2);
							handler.post(new Runnable() {
								@Override
								public void run() {
									final GroupDetailBo groupDetailBo = groupDetail;
									groupDetailBo.top = 1 - currentState1;
									LetterDispatcher.getInstance().updateTop(groupDetailBo.userInfo.userId, groupDetailBo.top);
									notifyDataSetChanged();
									updateGroupDetail();

								}
							});
						}
					}
				});

				break;
			case R.id.layout_info_member:
				// The member list screen is opened with request code 12, and the tap is then
				// reported.
				GroupMemeberListActivity.launch((Activity) context, groupDetail, 12);
				GroupReport.reportFamilySet(groupDetail.userInfo.userId, groupDetail.myRole, 1, 2, 0);
				break;
			case R.id.layout_info_qua:
				GroupQuaSetActivity.launch((Activity) context, groupDetail);
				break;
			case R.id.layout_info_tag:
				// Reads the same GroupDetailBo that getView stored as this layout's tag.
				GroupDetailBo tagBo = (GroupDetailBo) v.getTag();
				GroupTagAct.open((Activity) context, tagBo);
				break;
			case R.id.layout_info_invite:
				GroupInviteActivity.launch(context, groupDetail);
				GroupReport.reportFamilySet(groupDetail.userInfo.userId, groupDetail.myRole, 2, 2, 0);
				break;
			case R.id.badge_family:
				GroupReport.reportFamilyClick(groupDetail.userInfo.userId, groupDetail.level, 10, 2);
				String familyPrivilegeUrl = FamilyPrivilegeConfig.buildPrivilegeUrl(groupDetail.userInfo.userId);
				ActivityAct.launchWithUrl(context, familyPrivilegeUrl, true);
				break;
			case R.id.fl_info_setmain:
				if (context instanceof BaseActivity) {
					((BaseActivity) context).showProgress();
				}

				// A progress indicator is shown first and hidden once the result arrives,
				// whatever the result is; a failure also shows the network tip.
				GroupPresenter.getMainExpire(groupDetail.userInfo.userId, AccountManager.getInstance().getCurrentAccount().primeFamilyId, new AsyncActionCallback() {
					@Override
					public void onResult(int actionId, final Object resultObject) {
						// The failure test and the success test below are exact opposites, so each
						// callback posts exactly one runnable, and both of them hide the progress
						// indicator.
						if (actionId != 1 || !(resultObject instanceof GroupGetMainExpireMessage.Result)) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (context instanceof BaseActivity)
										((BaseActivity) context).hideProgress();
									BaseActivity.showToastRes(R.string.network_unstable);
								}
							});
						}
						if (actionId == 1) {
							if (resultObject instanceof GroupGetMainExpireMessage.Result) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										if(context instanceof  BaseActivity)
											((BaseActivity)context).hideProgress();
										int isCan = ((GroupGetMainExpireMessage.Result) resultObject).isCan;
										String message = ((GroupGetMainExpireMessage.Result) resultObject).message;
										// The dialog is built only while the activity is neither
										// finishing nor destroyed; otherwise the result is dropped
										// after the progress indicator is hidden.
										if (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
											final MyAlertDialog.Builder builder = new MyAlertDialog.Builder(context);
											// Example: with isCan 1, the dialog shows a
											// cancel-crest button and a switch-crest button; with
											// any other value, it shows a single OK button that
											// uses the same cancel listener.
											int okStringId = isCan == 1 ? R.string.upgrade_cancel_crest : R.string.ok;
											boolean showSWitchCrest = isCan == 1;
											builder.setMessage(message);
											builder.setNegativeButton(okStringId, new GroupInfoAdapterCrestTipCancelClickListener(GroupInfoAdapter.this));

											if (showSWitchCrest) {
												builder.setPositiveButton(R.string.upgrade_switch_crest, new GroupInfoAdapterSetMainGroupClickListener(GroupInfoAdapter.this));
											}
											builder.createAndShow(true);
										}

									}
								});
							}
						}
					}
				});
				break;
			case R.id.tv_info_dismiss:
				// Role 0 gets a dismiss confirmation and any other role gets a quit confirmation;
				// the confirm listeners receive the groupDetail held at the time of the tap.
				if (groupDetail.role == 0) {
					final GroupDetailBo dismitBo = groupDetail;
					//解散
					MyAlertDialog.Builder builder1 = new MyAlertDialog.Builder(context);
					builder1.setMessage(R.string.group_dimiss_confirm);
					builder1.setNegativeButton(R.string.cancel, new GroupInfoAdapterDismissCancelClickListener(this));
					builder1.setPositiveButton(R.string.ok, new GroupInfoAdapterDismissConfirmClickListener(this, dismitBo));
					builder1.createAndShow(true);
				} else {
					final GroupDetailBo quitBo = groupDetail;
					MyAlertDialog.Builder builder = new MyAlertDialog.Builder(context);
					builder.setMessage(R.string.group_quit_confirm);
					builder.setNegativeButton(R.string.cancel, new GroupInfoAdapterQuitCancelClickListener(this));
					builder.setPositiveButton(R.string.ok, new GroupInfoAdapterQuitConfirmClickListener(this, quitBo));
					builder.createAndShow(true);
				}
				break;
			case R.id.layout_unblock:
				// The tap is reported before the support chat opens.
				GroupReport.reportFamilyClick(groupDetail.userInfo.userId, groupDetail.level, 11, 2);
				ZendeskUtil.startChat(context);
				break;
			case R.id.layout_activity:
				// The activity page URL is built from the group's user id; it is opened with the
				// flag false, while the privilege page uses true.
				String url = FamilyPrivilegeConfig.buildActiveUrl(groupDetail.userInfo.userId);
				ActivityAct.launchWithUrl(context, url, false);
				GroupReport.reportFamilySet(groupDetail.userInfo.userId, groupDetail.myRole, 8, 2, 0);
				break;
			default:
				break;
		}
	}

	/**
	 * Saves the current groupDetail through DataController; each successful local change in this
	 * adapter ends with this call.
	 */
	final void updateGroupDetail() {
		com.cmcm.letter.data.DataController.getInstance().updateGroupDetail(groupDetail);
	}

	// Makes this group the user's main group, clearing the flag on the previous one.
	static void applyMainGroupChange(GroupInfoAdapter adapter) {
		// The previous main group is read and cleared before this group is marked, so at no point
		// are both saved with prime 1; if there is none, only the new group is updated.
		GroupDetailBo previousMain = LetterDispatcher.getInstance().getGroupDetail();
		if (previousMain != null) {
			previousMain.prime = 0;
			com.cmcm.letter.data.DataController.getInstance().updateGroupDetail(previousMain);
		}
		adapter.mainSetByUser = true;
		adapter.groupDetail.prime = 1;
		LetterDispatcher.getInstance().updateGroupDetail(adapter.groupDetail);
		// The request timestamp is reset to 0 after the new main group is stored, and the list is
		// redrawn before the change is saved.
		LetterDispatcher.getInstance().lastRequestTime = 0L;
		EffectListManager.getInstance().setEffectByType("12", 5001, 2);
		adapter.notifyDataSetChanged();
		adapter.updateGroupDetail();
	}

	// Shows a plain, non-cancelable message dialog while the activity is still alive.
	static void showMessageDialog(GroupInfoAdapter adapter, String message) {
		// Assumes the adapter's context is an Activity, as the lifecycle checks below need it.
		Activity activity = (Activity) adapter.context;
		if (!activity.isFinishing() && !activity.isDestroyed()) {
			MyAlertDialog.Builder builder = new MyAlertDialog.Builder(adapter.context);
			builder.setMessage(message);
			builder.setPositiveButton(R.string.ok, null);
			builder.createAndShow(false);
		}
	}

	/**
	 * Callback pair that the public listener field can hold.
	 */
	public interface OnGroupInfoListener {
		void onCancel();

		void onConfirm();
	}

	/**
	 * Holders keep the views found at inflation time; each holder's class is also what getView's
	 * instanceof test uses to decide whether a recycled view fits a row kind.
	 */
	public static class TitleViewHolder {
		TextView descText;
		TextView nameText;
		TextView tagText;
		FamilyBadgeView badgeView;
	}

	public static class MemberViewHolder {
		TextView titleText;
		TextView numText;
		MyRecylerView memberList;
		View memberLayout;
		View listLine;
	}

	public static class InviteViewHolder {
		View inviteLayout;
	}

	public static class FAMViewHolder {
		LowMemImageView setMainImage;
		FrameLayout setMainLayout;
		TextView setMainText;
		LinearLayout mainContainer;
		RoundImageView mainIcon;
		TextView mainName;
		View unblockLine;
		View unblockLayout;
		View activityLine;
		View activityLayout;
	}

	public static class QuaViewHolder {
		View quaLayout;
		TextView quaText;
	}

	public static class NotifiSetViewHolder {
		ImageView notifyImage;
		ImageView topImage;
		TextView receiveSwitchText;
		TextView topText;
	}

	public static class TagViewHolder {
		View tagLayout;
		TextView tagNameText;
	}

	public static class BottomBtnViewHolder {
		TextView dismissText;
	}

	/**
	 * Unlike the other holders, the root layout's click listener is not stored here but is set
	 * again on every bind.
	 */
	static final class ExpandMemberViewHolder {
		TextView countText;
		View rootLayout;
	}
}
