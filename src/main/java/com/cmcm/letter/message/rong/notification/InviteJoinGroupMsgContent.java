/*
 * Holds a notice asking to add a user to a group, with grp, inviter and usrtoadd entries carried
 * as UTF-8 JSON. Parsing, encoding and parceling match GroupCardMsgContent; only the SDK tag and
 * type code 6 differ. The notice text names uname and gname, and the chat text is empty.
 */
package com.cmcm.letter.message.rong.notification;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.livesdk.R;

import io.rong.imlib.MessageTag;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tag value is the type name the messaging SDK matches on to build this class from received
 * content.
 */
@MessageTag(flag = 3, value = "app:grpnfyaddmbrreq")
public class InviteJoinGroupMsgContent extends BaseNotificationMsgContent {

    public static final Parcelable.Creator<InviteJoinGroupMsgContent> CREATOR
            = new Parcelable.Creator<InviteJoinGroupMsgContent>() {
        public InviteJoinGroupMsgContent createFromParcel(Parcel source) {
            return new InviteJoinGroupMsgContent(source);
        }

        public InviteJoinGroupMsgContent[] newArray(int size) {
            return new InviteJoinGroupMsgContent[size];
        }

    };

    /**
     * Each entry is optional and parsed only when present; a JSONException is swallowed, leaving
     * whatever super(data) set.
     */
    public InviteJoinGroupMsgContent (byte[] data){
        super(data);
        String jsonStr=null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONObject grp = jsonObject.optJSONObject("grp");
            if (grp!=null){
                parseGroupJsonObj(grp);
            }
            JSONObject inviter = jsonObject.optJSONObject("inviter");
            if (inviter!=null){
                parseUserJsonObj(inviter,false);
            }
            JSONObject usrtoadd = jsonObject.optJSONObject("usrtoadd");
            if (usrtoadd!=null){
                // usrtoadd uses the true flag and inviter the false one, matching the flags
                // buildJson passes for the same keys.
                parseUserJsonObj(usrtoadd,true);
            }

            getCUUIDFromJson(jsonObject);

        }catch (JSONException e){
            e.getMessage();
        }

    }

    public InviteJoinGroupMsgContent(Parcel paramParcel) {
        super(paramParcel);
    }

    @Override
    public byte[] encode() {
        byte[] result = null;
        // A null from buildJson means a put failed, and encode then returns null.
        JSONObject jsonObject = buildJson();
        if (jsonObject == null) {
            return null;
        }
        String jsonStr = jsonObject.toString();
        try {
            result = jsonStr.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public JSONObject buildJson() {
        // Adds grp, inviter, usrtoadd and _cuuid_ to the base object, or returns null on any
        // JSONException.
        JSONObject jsonObject = super.buildJson();

        try {
            jsonObject.put("grp",buildGroupJsonObj());
            jsonObject.put("inviter",buildUserJsonObj(false));
            jsonObject.put("usrtoadd",buildUserJsonObj(true));
            jsonObject.put("_cuuid_",""+_cuuid_);
        } catch (JSONException e) {
            e.getMessage();
            return null;
        }
        return jsonObject;
    }

	@Override
	public int describeContents() {
		return 0;
	}

    @Override
    public String buildChatDisplayContent() {
        return "";
    }

    @Override
    public SpannableString buildNoticeDisplayContent() {
        // Uses the same resource and argument order as GroupCardMsgContent: uname first, gname
        // second.
        return new SpannableString(ApplicationDelegate.getContext().getString(R.string.someone_invite_you_join_group,uname,gname));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only base state is parceled, matching the Parcel constructor, which also reads only base
        // state.
        super.writeToParcel(dest,flags);
    }


    @Override
    public int getType() {
        // Type code 6 separates this request from the group-card notice, which carries the same
        // fields but returns 11.
        return 6;
    }


}
