/*
 * Group operations for the messaging feature, mostly static wrappers that each build one request
 * message from their arguments and callback and send it through HttpManager. For these wrappers,
 * how results are parsed and which codes reach the callback depends on the message classes. Three
 * instance methods add their own logic. fetchMembers parses the member JSON on the main thread and
 * merges it into a GroupDetailBo. fetchJoinedGroups turns an empty list into a failure.
 * loadGroupDetail chains a group-info request, a prefs request and an owner lookup, then hands the
 * group to DataController.updateGroupDetail. In the paths handled here, result 1 means success and
 * 2 means failure.
 */
package com.cmcm.letter.Presenter;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.run.MainThreadHandler;
import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.letter.data.DataController;
import com.cmcm.letter.data.UserInfo;
import com.cmcm.letter.message.FollowingMemberGetMessage;
import com.cmcm.letter.message.GroupAdminManageMessage;
import com.cmcm.letter.message.GroupApplyConfrimMessage;
import com.cmcm.letter.message.GroupApplyMessage;
import com.cmcm.letter.message.GroupComplainMessage;
import com.cmcm.letter.message.GroupCreateMessage;
import com.cmcm.letter.message.GroupDismissMessage;
import com.cmcm.letter.message.GroupExpansionMessage;
import com.cmcm.letter.message.GroupGetMainExpireMessage;
import com.cmcm.letter.message.GroupInfoMessage;
import com.cmcm.letter.message.GroupInfoUpdateMessage;
import com.cmcm.letter.message.GroupMemberDeleteMessage;
import com.cmcm.letter.message.GroupMemberMessage;
import com.cmcm.letter.message.GroupPrefGetMessage;
import com.cmcm.letter.message.GroupPrefUpdateMessage;
import com.cmcm.letter.message.GroupSetMainMessage;
import com.cmcm.letter.message.GroupTagListMessage;
import com.cmcm.letter.message.GroupTaskStatusMessage;
import com.cmcm.letter.message.GrpBuyLmtCntMsg;
import com.cmcm.letter.message.GrpBuyQuotaMsg;
import com.cmcm.letter.message.QuotaUserGroupMessage;
import com.cmcm.letter.message.UserCreateGroupListMessage;
import com.cmcm.letter.message.UserInGroupListMessage;
import com.cmcm.letter.message.UserRecommedGroupListMessage;
import com.cmcm.letter.view.BO.GroupDetailBo;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupPresenter {

	/**
	 * Holder-class idiom: the instance is created on the first getInstance call, and JVM class
	 * initialization makes that creation happen once.
	 */
	static final class SingletonHolder {
		private static final GroupPresenter instance = new GroupPresenter();
	}

	private GroupPresenter() {

	}

	public static GroupPresenter getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * The group name is built from a template using the nickname. If the formatted name is longer
	 * than 25 characters, it is built again with shortId instead. That second name is not checked
	 * again. The description always uses the nickname.
	 */
	public static void createGroup(List<String> uids,
			AsyncActionCallback callback) {
		String name = ApplicationDelegate
				.getContext()
				.getString(R.string.temp_groupname,
						AccountManager.getInstance().getCurrentAccount().nickname);
		if (name.length() > 25) {
			name = ApplicationDelegate
					.getContext()
					.getString(R.string.temp_groupname,
							AccountManager.getInstance().getCurrentAccount().shortId);
		}
		String desc = ApplicationDelegate
				.getContext()
				.getString(R.string.temp_groupdesc,
						AccountManager.getInstance().getCurrentAccount().nickname);
		GroupCreateMessage msg = new GroupCreateMessage(name, desc, uids,
				callback);
		HttpManager.getInstance().send(msg);
	}

    /**
     * Does nothing, and never calls back, when group is null. Action 1 replaces the member list.
     * Other actions append, skipping duplicates. Errors give result 2 with null.
     */
    public final void fetchMembers(final GroupDetailBo group, final int action, final AsyncActionCallback callback) {
        if (group == null) return;
        GroupMemberMessage msg = new GroupMemberMessage(group, action, new AsyncActionCallback() {
            @Override
            public final void onResult(int result, final Object data) {
                // Parsing and changes to group are posted to the main thread, so the group is
                // updated on the same thread that receives the callback.
                MainThreadHandler.post(new Runnable() {
                    public final void run() {
                        // Without a callback the whole reply is dropped, and group is left
                        // unchanged.
                        if (callback == null) {
                            return;
                        }
                        if (data == null || !(data instanceof String)) {
                            callback.onResult(2, null);
                            return;
                        }
                        String responseStr = (String) data;
                        if (TextUtils.isEmpty(responseStr)) {
                            callback.onResult(2, null);
                            return;
                        }
                        try {
                            JSONObject json = new JSONObject(responseStr);
                            int status = json.optInt("status");
							JSONObject dataJson;
							JSONArray dataUsers;
                            UserInfo member;
                            if (status == 200) {
                                // Alias of the group's own list, so the members are changed in
                                // place; the assignment further down stores the same object.
                                List<UserInfo> users = group.members;
                                dataJson = json.optJSONObject("data");
                                // A 200 reply with no data object is reported as a failure.
                                if (dataJson == null) {
                                    callback.onResult(2, null);
                                    return;
                                }
                                // Action 1 clears the list only after a 200 reply that has a data
                                // object. A failed request keeps the old members.
                                if (action == 1) {
                                    users.clear();
                                }
                                dataUsers = dataJson.optJSONArray("Users");
                                if (dataUsers != null && dataUsers.length() > 0) {
									// If an element is not a JSON object, getJSONObject throws.
									// The catch then reports 2, but members added so far, and a
									// clear done for action 1, remain.
									for (int i = 0; i < dataUsers.length(); ++i) {
                                        member = new UserInfo();
                                        member.userId = dataUsers.getJSONObject(i).optString("uid");
                                        member.level = dataUsers.getJSONObject(i).optInt("level");
                                        member.icon = dataUsers.getJSONObject(i).optString("avatar");
                                        member.userNickName = dataUsers.getJSONObject(i).optString("name");
                                        member.role = dataUsers.getJSONObject(i).optInt("role");
                                        member.userSex = dataUsers.getJSONObject(i).optInt("sex");
                                        member.verifyType = dataUsers.getJSONObject(i).optInt("is_verified");
                                        // Every parsed member is given userType 1, whatever the
                                        // server sends.
                                        member.userType = 1;
                                        member.followStatus = dataUsers.getJSONObject(i).optInt("relation");
                                        member.wornBadge = dataUsers.getJSONObject(i).optString("worn_badge");
                                        member.primeGname = dataUsers.getJSONObject(i).optString("prime_gname");
                                        member.primeGavatar = dataUsers.getJSONObject(i).optString("prime_gavatar");
                                        //获取一下看看当前用户是否有权限
                                        if (member.userId.equals(AccountManager.getInstance().getUserId())) {
                                            group.role = member.role;
                                        }
                                        // Duplicate detection relies on UserInfo.equals, so a
                                        // member from an earlier page is not added twice.
                                        if (!users.contains(member)) {
                                            users.add(member);
                                        }
                                    }
                                }
                                // The reply's cur and finalpage values are copied to pendingCount
                                // and isReadOnly. If a key is missing, the value is 0 or false.
                                int pendingCount = dataJson.optInt("cur");
                                boolean isReadOnly = dataJson.optBoolean("finalpage");
                                group.members = users;
                                group.pendingCount = pendingCount;
                                group.isReadOnly = isReadOnly;
                                callback.onResult(1, group);
                            } else {
                                callback.onResult(2, null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onResult(2, null);
                        }
                    }
                });
            }
        });
        HttpManager.getInstance().send(msg);
    }


	public static void fetchGroupInfo(String groupId,
			AsyncActionCallback callback) {
		GroupInfoMessage msg = new GroupInfoMessage(groupId, callback);
		HttpManager.getInstance().send(msg);
	}

	/**
	 * The applicant is always the logged-in user. applyWithMembers sends a list of user ids
	 * instead.
	 */
	public static void applyToGroup(String groupId, String msg, AsyncActionCallback callback) {
		GroupApplyMessage message = new GroupApplyMessage(groupId, AccountManager.getInstance().getUserId(), msg, callback);
		HttpManager.getInstance().send(message);
	}

	public static void applyWithMembers(String groupId, List<String> members, AsyncActionCallback callback) {
		GroupApplyMessage message = new GroupApplyMessage(groupId, members, callback);
		HttpManager.getInstance().send(message);
	}

	public static void listCreatedGroups(String uid, AsyncActionCallback callback) {
		UserCreateGroupListMessage msg = new UserCreateGroupListMessage(uid, callback);
		HttpManager.getInstance().send(msg);
	}

	/**
	 * The caller's callback gets 1 only for a non-empty list. A failure, a non-list result or an
	 * empty list all give 2 with null. The callback must be non-null, since it is called without a
	 * check.
	 */
	public final void fetchJoinedGroups(final String uid,
			final AsyncActionCallback callback) {
		listJoinedGroups(uid, new AsyncActionCallback() {
			@Override
			public void onResult(int result, Object groups) {
				if (result == 1 && groups instanceof List) {
					List joinedList = (List) groups;
					if (joinedList != null && joinedList.size() > 0) {
						callback.onResult(1, joinedList);
					} else {
						callback.onResult(2, null);
					}
					return;
				}
				callback.onResult(2, null);
			}
		});
	}

	public static void listJoinedGroups(String uid, AsyncActionCallback callback) {
		UserInGroupListMessage msg = new UserInGroupListMessage(uid, callback);
		HttpManager.getInstance().send(msg);
	}

	public static void manageAdmin(String groupId, String uid, int action, AsyncActionCallback callback) {
		GroupAdminManageMessage msg = new GroupAdminManageMessage(groupId, uid, action, callback);
		HttpManager.getInstance().send(msg);
	}

	public static void deleteMember(String gid, String uid, AsyncActionCallback callback) {
		GroupMemberDeleteMessage msg = new GroupMemberDeleteMessage(gid, uid, callback);
		HttpManager.getInstance().send(msg);
	}

	/**
	 * FollowManager passes its paging cursor as type and its batch size as size.
	 */
	public static void getFollowingMembers(String uid, String type, int size, AsyncActionCallback callback) {
		FollowingMemberGetMessage msg = new FollowingMemberGetMessage(uid, type, size, callback);
		HttpManager.getInstance().send(msg);
	}

	public static void getQuotaGroups(AsyncActionCallback callback) {
		QuotaUserGroupMessage msg = new QuotaUserGroupMessage(callback);
		HttpManager.getInstance().send(msg);
	}

	public static void updateGroupInfo(GroupDetailBo group, String gid, AsyncActionCallback callback) {
		GroupInfoUpdateMessage msg = new GroupInfoUpdateMessage(group, gid, callback);
		HttpManager.getInstance().send(msg);
	}

	public static void getGroupTags(AsyncActionCallback callback) {
		GroupTagListMessage msg = new GroupTagListMessage(callback);
		HttpManager.getInstance().send(msg);
	}

	public static void listRecommendedGroups(String uid, AsyncActionCallback callback) {
		UserRecommedGroupListMessage msg = new UserRecommedGroupListMessage(uid, callback);
		HttpManager.getInstance().send(msg);
	}

	public static void dismissGroup(String gid, AsyncActionCallback callback) {
		GroupDismissMessage msg = new GroupDismissMessage(gid, callback);
		HttpManager.getInstance().send(msg);
	}

	public static void confirmApply(String gid, String inviter, String addUid, boolean approve, AsyncActionCallback callback) {
		GroupApplyConfrimMessage msg = new GroupApplyConfrimMessage(gid, inviter, addUid, approve, callback);
		HttpManager.getInstance().send(msg);
	}

	/**
	 * The group object is passed to the message, so the prefs reply can be tied to this group.
	 */
	public static void getPrefs(GroupDetailBo group, AsyncActionCallback callback) {
		GroupPrefGetMessage msg = new GroupPrefGetMessage(group, callback, (byte) 0);
		HttpManager.getInstance().send(msg);
	}

	public static void updatePrefs(String targetId, int messageNotify, int sendTopMsg, AsyncActionCallback callback) {
		GroupPrefUpdateMessage msg = new GroupPrefUpdateMessage(targetId, messageNotify, sendTopMsg, callback);
		HttpManager.getInstance().send(msg);
	}

	public static void setMainGroup(String userId, String groupId, AsyncActionCallback callback) {
		GroupSetMainMessage msg = new GroupSetMainMessage(userId, groupId, callback);
		HttpManager.getInstance().send(msg);
	}

	public static void complainGroup(String gid, final String reason, AsyncActionCallback callback) {
		GroupComplainMessage msg = new GroupComplainMessage(gid, reason, callback);
		HttpManager.getInstance().send(msg);
	}

	public static void getMainExpire(String gid, String uid, AsyncActionCallback callback) {
		GroupGetMainExpireMessage msg = new GroupGetMainExpireMessage(gid, uid, callback);
		HttpManager.getInstance().send(msg);
	}

	public static void getTaskStatus(String gid, AsyncActionCallback callback) {
		GroupTaskStatusMessage msg = new GroupTaskStatusMessage(gid, callback);
		HttpManager.getInstance().send(msg);
	}

	/**
	 * Has no callback. If either request does not return 1 with a GroupDetailBo, the chain stops
	 * silently and DataController is not updated.
	 */
	public final void loadGroupDetail(final String groupId) {
		GroupPresenter.fetchGroupInfo(groupId, new AsyncActionCallback() {
			@Override
			public final void onResult(int result, Object data) {
				if (result == 1 && data != null && data instanceof GroupDetailBo) {
					// The prefs request is given the group from the info reply. The group passed
					// on to refreshOwner is the one in the prefs reply.
					GroupPresenter.getPrefs((GroupDetailBo) data, new AsyncActionCallback() {
						@Override
						public final void onResult(int result, Object data) {
							if (result == 1 && data != null && data instanceof GroupDetailBo) {
								GroupDetailBo group = (GroupDetailBo) data;
								refreshOwner(group);
							}
						}
					});
				}
			}
		});
	}

	/**
	 * Requires group.userInfo to be non-null. It looks up the owner with request code 4, then
	 * copies only atMeList, parsed through a temporary GroupDetailBo, onto the group.
	 */
	public final void refreshOwner(final GroupDetailBo group) {
		DataController.getInstance().queryUserInfo(group.userInfo.userId, 4, new DataController.DataControllCb() {
			@Override
			public final void onUserInfo(int requestCode, UserInfo info, String reqCode) {
				if (info != null) {
					GroupDetailBo temp = new GroupDetailBo();
					temp.userInfo = info;
					temp.parseExtraInfo();
					group.atMeList = temp.atMeList;
				}
				// Runs even when the owner lookup returns null. In that case the group is saved
				// with its atMeList unchanged.
				DataController.getInstance().updateGroupDetail(group);
			}
		});
	}

	/**
	 * Like the other wrappers, these last three only build and send a request. What reaches the
	 * callback is decided by their message classes.
	 */
	public static void getBuyLimitCount(String gid, AsyncActionCallback callback) {
		GrpBuyLmtCntMsg msg = new GrpBuyLmtCntMsg(gid, callback);
		HttpManager.getInstance().send(msg);
	}

	public static void getBuyQuota(AsyncActionCallback callback) {
		GrpBuyQuotaMsg msg = new GrpBuyQuotaMsg(callback);
		HttpManager.getInstance().send(msg);
	}

	public static void expandGroup(String gid, AsyncActionCallback callback) {
		GroupExpansionMessage msg = new GroupExpansionMessage(gid, callback);
		HttpManager.getInstance().send(msg);
	}
}
