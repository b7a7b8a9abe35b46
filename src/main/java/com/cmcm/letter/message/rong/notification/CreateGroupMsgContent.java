/*
 * Represents the notice that a group was created, tagged for the IM library under its own message
 * type, with type code 10. The payload has the group under "grp" and its creator under "owner",
 * and the creator goes into the affected-user fields rather than the operator fields; buildJson
 * writes the same keys back. No fields beyond the base are parceled, so the Parcel constructor and
 * writeToParcel only defer to the base. On receipt it also queues a background job for the group.
 * Its display strings come from fixed resources, and the notice text names the group.
 */
package com.cmcm.letter.message.rong.notification;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.letter.data.DataController;
import com.cmcm.letter.data.DataOperJobService;
import com.cmcm.letter.data.UserInfo;
import com.cmcm.livesdk.R;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.Message;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(flag = 3, value = "app:grpnfycreate")
public class CreateGroupMsgContent extends BaseNotificationMsgContent {
    public static final Parcelable.Creator<CreateGroupMsgContent> CREATOR = new Parcelable.Creator<CreateGroupMsgContent>() {
        @Override
        public final CreateGroupMsgContent createFromParcel(Parcel parcel) {
            return new CreateGroupMsgContent(parcel);
        }

        @Override
        public final CreateGroupMsgContent[] newArray(int size) {
            return new CreateGroupMsgContent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int getType() {
        // 10 is CREATE_GROUP. The base rules keep this type out of chat and always put it in the
        // notice list for GROUP conversations.
        return 10;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
    }

    public CreateGroupMsgContent(byte[] data) {
        // The base reads the shared keys first; the group and creator keys are parsed here from
        // the same bytes.
        super(data);
        String str = null;
        try {
            str = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            JSONObject json = new JSONObject(str);
            JSONObject groupObj = json.optJSONObject("grp");
            if (groupObj != null) {
                parseGroupJsonObj(groupObj);
            }
            JSONObject ownerObj = json.optJSONObject("owner");
            if (ownerObj != null) {
                // Passing false stores the creator as the affected user, so getInvolvedUserIds
                // lists the creator first.
                parseUserJsonObj(ownerObj, false);
            }
            super.getCUUIDFromJson(json);
        } catch (JSONException e) {
            e.getMessage();
        }
    }

    @Override
    public byte[] encode() {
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
        // Adds the group, creator and client id to the base keys; a JSONException makes the result
        // null.
        JSONObject json = super.buildJson();
        try {
            json.put("grp", buildGroupJsonObj());
            json.put("owner", buildUserJsonObj(false));
            json.put("_cuuid_", "" + this._cuuid_);
            return json;
        } catch (JSONException e) {
            e.getMessage();
            return null;
        }
    }

    public CreateGroupMsgContent(Parcel parcel) {
        super(parcel);
    }

    @Override
    public void onReceiveGroupNotification(Message message) {
        // super runs first so that time is already the server send time when it is copied into the
        // job's record.
        super.onReceiveGroupNotification(message);
        UserInfo userInfo = new UserInfo();
        userInfo.userType = 4;
        userInfo.userId = this.gid;
        userInfo.lastMsgTime = this.time;
        DataController controller = DataController.getInstance();
        Intent intent = new Intent();
        intent.putExtra("request_param", userInfo);
        // The job receives the group as a type-4 record carrying its last message time, together
        // with the request type given here.
        intent.putExtra("request_type", 65);
        DataOperJobService.enqueue(controller.context, intent);
    }

    @Override
    public String buildChatDisplayContent() {
        return ApplicationDelegate.getContext().getString(R.string.create_group_successfully);
    }

    @Override
    public SpannableString buildNoticeDisplayContent() {
        // The chat line is a fixed text, while the notice text fills in the group name.
        return new SpannableString(ApplicationDelegate.getContext().getString(R.string.your_fam_created, new Object[]{this.gname}));
    }
}
