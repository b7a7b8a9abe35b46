/*
 * Holds a group-card notice carrying a group, an inviting user and a user to add. These are
 * decoded from, and encoded to, UTF-8 JSON under the grp, inviter and usrtoadd keys. Apart from
 * its SDK tag and type code 11, it parses, encodes and parcels exactly like
 * InviteJoinGroupMsgContent. Its notice text is built from uname and gname, and its chat text is
 * empty.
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
@MessageTag(flag = 3, value = "app:grpnfygrpcard")
public class GroupCardMsgContent extends BaseNotificationMsgContent {

    public static final Parcelable.Creator<GroupCardMsgContent> CREATOR
            = new Parcelable.Creator<GroupCardMsgContent>() {
        public GroupCardMsgContent createFromParcel(Parcel source) {
            return new GroupCardMsgContent(source);
        }

        public GroupCardMsgContent[] newArray(int size) {
            return new GroupCardMsgContent[size];
        }

    };



    /**
     * Each of the three entries is optional and parsed only when present; a JSONException is
     * swallowed, leaving whatever super(data) set.
     */
    public GroupCardMsgContent (byte[] data){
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
                // usrtoadd uses the true flag and inviter the false one; buildJson passes the same
                // pairing so each user returns under its own key.
                parseUserJsonObj(usrtoadd,true);
            }

            getCUUIDFromJson(jsonObject);

        }catch (JSONException e){
            e.getMessage();
        }


    }

    public GroupCardMsgContent(Parcel paramParcel) {
        super(paramParcel);
    }

    @Override
    public byte[] encode() {
        byte[] result = null;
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
        // Adds grp, inviter, usrtoadd and _cuuid_ to the base object. It returns null on any
        // JSONException, which makes encode return null.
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
        // uname fills the first placeholder of someone_invite_you_join_group and gname the second,
        // so the resource's placeholders must keep that order.
        return new SpannableString(ApplicationDelegate.getContext().getString(R.string.someone_invite_you_join_group,uname,gname));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only base state is parceled, and the Parcel constructor likewise reads only base state,
        // so the two stay in step.
        super.writeToParcel(dest,flags);
    }


    @Override
    public int getType() {
        // Type code 11 separates this notice from InviteJoinGroupMsgContent, which carries the
        // same fields but returns 6.
        return 11;
    }
}
