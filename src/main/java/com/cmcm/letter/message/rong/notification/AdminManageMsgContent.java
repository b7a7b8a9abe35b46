/*
 * Represents a group notification that a member was given the admin role or lost it, tagged for
 * the IM library under its own message type. Each constructor first lets the base class read the
 * shared fields and then reads the fields only this type has. The byte-array constructor parses
 * the JSON payload; the Parcel constructor reads opinion and client id in the order writeToParcel
 * writes them. encode goes through buildJson, which nests the group and user objects under the
 * same keys the parser reads. The display methods pick a string resource by whether the role was
 * assigned and whether the current account is the operator or the affected member.
 */
package com.cmcm.letter.message.rong.notification;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.TextUtils;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(flag = 3, value = "app:grpnfymanageadm")
public class AdminManageMsgContent extends BaseNotificationMsgContent {
    public static final Parcelable.Creator<AdminManageMsgContent> CREATOR = new Parcelable.Creator<AdminManageMsgContent>() {
        @Override
        public final AdminManageMsgContent createFromParcel(Parcel parcel) {
            return new AdminManageMsgContent(parcel);
        }

        @Override
        public final AdminManageMsgContent[] newArray(int size) {
            return new AdminManageMsgContent[size];
        }
    };
    /**
     * A value of 1 marks an assignment. Any other value marks a removal, and that includes 0,
     * which optInt gives when the key is missing.
     */
    public int opinion;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int getType() {
        // 0 is the ADMIN_MANAGE code in the base class; the base's routing rules compare getType()
        // against it.
        return 0;
    }

    public AdminManageMsgContent(byte[] data) {
        // The base constructor already read time, type, conversation type and state from the same
        // bytes, so the payload is decoded a second time here for this type's own keys.
        super(data);
        String str = null;
        try {
            str = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // On a JSONException, every field not yet parsed keeps its default: empty strings from the
        // base and 0 for opinion.
        try {
            JSONObject json = new JSONObject(str);
            JSONObject groupObj = json.optJSONObject("grp");
            if (groupObj != null) {
                parseGroupJsonObj(groupObj);
            }
            JSONObject adminObj = json.optJSONObject("uidadm");
            if (adminObj != null) {
                parseUserJsonObj(adminObj, false);
            }
            // The "ownerid" object goes into the operator fields, so isOwner checks the current
            // account against whoever made the change.
            JSONObject ownerObj = json.optJSONObject("ownerid");
            if (ownerObj != null) {
                parseUserJsonObj(ownerObj, true);
            }
            this.opinion = json.optInt("opinion");
            super.getCUUIDFromJson(json);
        } catch (JSONException e) {
            e.getMessage();
        }
    }

    @Override
    public byte[] encode() {
        // Returns null when buildJson fails, so callers of encode must handle a null array.
        JSONObject json = buildJson();
        if (json != null) {
            try {
                return json.toString().getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public JSONObject buildJson() {
        // A null from the base means its JSON failed; that null is returned unchanged at the end.
        JSONObject json = super.buildJson();
        if (json != null) {
            try {
                json.put("grp", buildGroupJsonObj());
                json.put("uidadm", buildUserJsonObj(false));
                json.put("ownerid", buildUserJsonObj(true));
                json.put("opinion", this.opinion);
                // The client id is turned into a string by concatenation, so a null id is written
                // as the text "null".
                json.put("_cuuid_", "" + this._cuuid_);
                return json;
            } catch (JSONException e) {
                e.getMessage();
                return null;
            }
        }
        return json;
    }

    public AdminManageMsgContent(Parcel parcel) {
        // These two reads must come after the base fields and in the same order writeToParcel
        // writes them: opinion first, then client id.
        super(parcel);
        this.opinion = ParcelUtils.readIntFromParcel(parcel).intValue();
        this._cuuid_ = ParcelUtils.readFromParcel(parcel);
    }

    /** An opinion of 1 means the user was made admin; anything else means the role was removed. */
    public boolean isAssigned() {
        return this.opinion == 1;
    }

    /**
     * True when the logged-in account is the one that made the change; TextUtils.equals tolerates
     * nulls on either side.
     */
    public boolean isOwner() {
        return TextUtils.equals(this.operateUid, AccountManager.getInstance().getUserId());
    }

    /**
     * True when the logged-in account is the member whose role changed.
     */
    public boolean isMyself() {
        return TextUtils.equals(this.uid, AccountManager.getInstance().getUserId());
    }

    @Override
    public String buildChatDisplayContent() {
        if (isAssigned()) {
            // The chat line names only the affected member, with the same wording for every
            // viewer.
            return ApplicationDelegate.getContext().getString(R.string.someone_become_admin_new, new Object[]{this.uname});
        }
        return ApplicationDelegate.getContext().getString(R.string.someone_remove_admin, new Object[]{this.uname});
    }

    @Override
    public SpannableString buildNoticeDisplayContent() {
        if (isAssigned()) {
            if (isOwner()) {
                return new SpannableString(ApplicationDelegate.getContext().getString(R.string.you_assign_group_admin, new Object[]{ApplicationDelegate.getContext().getString(R.string.chat_you), this.uname, this.gname}));
            } else if (isMyself()) {
                return new SpannableString(ApplicationDelegate.getContext().getString(R.string.you_become_group_admin, new Object[]{this.gname}));
            } else {
                return new SpannableString(ApplicationDelegate.getContext().getString(R.string.you_assign_group_admin, new Object[]{this.operateUname, this.uname, this.gname}));
            }
        } else if (isOwner()) {
            return new SpannableString(ApplicationDelegate.getContext().getString(R.string.you_unassign_group_admin, new Object[]{ApplicationDelegate.getContext().getString(R.string.chat_you), this.uname, this.gname}));
        } else if (isMyself()) {
            return new SpannableString(ApplicationDelegate.getContext().getString(R.string.you_cancel_group_admin, new Object[]{this.gname}));
        } else {
            return new SpannableString(ApplicationDelegate.getContext().getString(R.string.you_unassign_group_admin, new Object[]{this.operateUname, this.uname, this.gname}));
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        ParcelUtils.writeToParcel(parcel, Integer.valueOf(this.opinion));
        // Must mirror the Parcel constructor: base fields, then opinion, then client id.
        ParcelUtils.writeToParcel(parcel, this._cuuid_);
    }
}
