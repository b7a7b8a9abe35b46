/*
 * Models the group notification that a member left a group or was removed from it. The byte[]
 * constructor decodes a UTF-8 JSON payload into group, removed-user and operator fields plus a
 * reason code. encode goes the reverse way through buildJson using the same keys. The Parcel
 * constructor and writeToParcel must keep one field order. onReceiveGroupNotification updates
 * local group, message and flag state depending on whether the current account is the removed
 * user. The two display builders choose a localized text from deleteReason and from who the
 * current user is.
 */
package com.cmcm.letter.message.rong.notification;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.TextUtils;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.letter.data.DataController;
import com.cmcm.letter.util.LetterDispatcher;
import com.cmcm.letter.view.BO.GroupDetailBo;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.bag.EffectListManager;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.Message;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户被移出群通知消息
 *
 */

@MessageTag(value = "app:grpnfydelmbr", flag = 3)
public class LeaveGroupMsgContent extends BaseNotificationMsgContent {

    /**
     * Reason code from the "reason" key. A missing key gives 0 through optInt, which isActive
     * treats as leaving voluntarily; any other value is treated as a removal by an operator.
     */
    public int deleteReason;

    public static final Parcelable.Creator<LeaveGroupMsgContent> CREATOR = new Parcelable.Creator<LeaveGroupMsgContent>() {
        @Override
        public LeaveGroupMsgContent createFromParcel(Parcel source) {
            return new LeaveGroupMsgContent(source);
        }

        @Override
        public LeaveGroupMsgContent[] newArray(int size) {
            return new LeaveGroupMsgContent[size];
        }
    };

    /**
     * Decodes the wire payload. A JSONException is swallowed, so the object keeps only the fields
     * assigned before the failing step.
     */
    public LeaveGroupMsgContent(byte[] data) {
        super(data);
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);

            JSONObject grpObject = jsonObject.optJSONObject("grp");
            if (grpObject != null) {
                parseGroupJsonObj(grpObject);
            }

            // The removed user is parsed with the flag false and the operator under "usradmin"
            // with true. buildJson writes them back with the same flags, so a decode followed by
            // an encode keeps the two apart.
            JSONObject userJsonObj = jsonObject.optJSONObject("usrtodel");
            if (userJsonObj != null) {
                parseUserJsonObj(userJsonObj, false);
            }

            JSONObject adminJsonObj = jsonObject.optJSONObject("usradmin");
            if (adminJsonObj != null) {
                parseUserJsonObj(adminJsonObj, true);
            }

            deleteReason = jsonObject.optInt("reason");
            // _cuuid_ comes from the JSON through the base helper here, while the Parcel path
            // reads it directly after deleteReason.
            super.getCUUIDFromJson(jsonObject);

        } catch (JSONException e) {
            e.getMessage();
        }
    }

    /**
     * Reads in exactly the order writeToParcel writes: base fields, then deleteReason, then
     * _cuuid_. Reordering either side shifts every later value.
     */
    public LeaveGroupMsgContent(Parcel in) {
        super(in);
        deleteReason = ParcelUtils.readIntFromParcel(in);
        _cuuid_ = ParcelUtils.readFromParcel(in);
    }

    @Override
    public byte[] encode() {
        // buildJson returns null after a JSONException, and encode then returns null as well
        // instead of bytes.
        JSONObject jsonObject = buildJson();

        if (jsonObject != null) {
            try {
                return jsonObject.toString().getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    public JSONObject buildJson() {
        JSONObject jsonObject = null;
        // Extends the base object with the same keys the byte[] constructor reads ("grp",
        // "usrtodel", "usradmin", "reason"), so encoded bytes decode back to the same fields.
        jsonObject = super.buildJson();

        try {
            jsonObject.put("grp", buildGroupJsonObj());
            jsonObject.put("usrtodel", buildUserJsonObj(false));
            jsonObject.put("usradmin", buildUserJsonObj(true));
            jsonObject.put("reason", deleteReason);
            jsonObject.put("_cuuid_", _cuuid_);
        } catch (JSONException e) {
            e.getMessage();
            return null;
        }

        return jsonObject;
    }

    @Override
    public int getType() {
        // Fixed type code for this notification. The sibling classes return 12, 3, and 4 or 5.
        return 9;
    }

    public boolean isActive() {
        return deleteReason == 0;
    }

    public boolean isMyself() {
        //uid和自己相等
        return TextUtils.equals(uid, AccountManager.getInstance().getUserId());
    }

    public boolean isAdmin() {
        //操作人和自己相等
        return TextUtils.equals(operateUid, AccountManager.getInstance().getUserId());
    }

    @Override
    public void onReceiveGroupNotification(Message message) {
        super.onReceiveGroupNotification(message);

        // Runs only when the removed uid is the current account and the group is that account's
        // primeFamilyId. An empty GroupDetailBo is then pushed to the dispatcher and an effect
        // entry is set.
        if (gid != null
                && gid.equals(AccountManager.getInstance().getCurrentAccount().primeFamilyId)
                && AccountManager.getInstance().getCurrentAccount().userId
                .equals(uid)) {
            GroupDetailBo bo = new GroupDetailBo();
            LetterDispatcher.getInstance().updateGroupDetail(bo);
            EffectListManager.getInstance().setEffectByType("12", 5001, 2);
        }
        // The null check must come before the == 1 test, because comparing a null Integer with an
        // int would throw while unboxing. When the current user is removed from a group whose
        // shield flag is 1, the flag is reset to 0.
        if (gid != null
                && LetterDispatcher.getInstance().getShieldFlag(gid) != null
                && LetterDispatcher.getInstance().getShieldFlag(gid) == 1
                && AccountManager.getInstance().getCurrentAccount().userId
                .equals(uid)) {
            LetterDispatcher.getInstance().setShieldFlag(gid, 0);
        }
        //自己被移出群，清空群消息
        if (isMyself()) {
            // The gid is wrapped in a mutable one-element list for clearMsgContent. The group is
            // then removed, the user flag synced and the push flag cleared for that gid; another
            // member leaving only updates the group's parameters.
            DataController.getInstance().clearMsgContent(new ArrayList<String>(Collections.singletonList(gid)),
                    true, null);
            DataController.getInstance().removeGroup(gid);
            DataController.getInstance().syncUserFlag(gid);
            LetterDispatcher.getInstance().clearPushFlag(gid);
        } else {
            DataController.getInstance().updateGroupParam(gid, uid);
        }
    }

    @Override
    public String buildChatDisplayContent() {
        //如果是人为移除
        if (!isActive()) {
            // Only removals get a chat line. For example, deleteReason 2 formats the operator name
            // and then the removed user's name; a voluntary leave returns "".
            return ApplicationDelegate.getContext().getString(R.string.admin_remove_someone, operateUname, uname);
        }
        return "";
    }

    @Override
    public SpannableString buildNoticeDisplayContent() {
        // Picks one of five texts. Voluntary leave splits into myself and someone else; removal
        // splits into myself, removed by me as operator (isAdmin), and removed by another
        // operator. For example, reason 1 with uid not mine and operateUid mine gives
        // leave_group_not_active_operate_admin with uname and gname.
        if (isActive()) {
            //主动离开
            if (isMyself()) {
                String notice = ApplicationDelegate.getContext().getString(R.string.leave_group_active_myself, gname);
                return new SpannableString(notice);
            } else {
                String notice = ApplicationDelegate.getContext().getString(R.string.leave_group_active_admin, new Object[]{uname, gname});
                return new SpannableString(notice);
            }
        } else {
            if (isMyself()) {
                String notice = ApplicationDelegate.getContext().getString(R.string.leave_group_not_active_myself, gname);
                return new SpannableString(notice);
            } else if (isAdmin()) {
                String notice = ApplicationDelegate.getContext().getString(R.string.leave_group_not_active_operate_admin, new Object[]{uname, gname});
                return new SpannableString(notice);
            } else {
                String notice = ApplicationDelegate.getContext().getString(R.string.leave_group_not_active_admin, new Object[]{operateUname, uname, gname});
                return new SpannableString(notice);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The write order here must mirror the Parcel constructor.
        ParcelUtils.writeToParcel(dest, deleteReason);
        ParcelUtils.writeToParcel(dest, _cuuid_);
    }
}
