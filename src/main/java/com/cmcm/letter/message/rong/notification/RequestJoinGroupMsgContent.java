/*
 * Models a user's request to join a group: group fields, the applicant and the applicant's
 * comment. The byte[] constructor reads the "grp", "usrtoadd" and "comment" keys, and buildJson
 * writes the same keys back, so encode and decode are symmetric. The Parcel path stores
 * applyReason and then _cuuid_ after the base fields. The request shows only as a notice; its chat
 * text is always empty.
 */
package com.cmcm.letter.message.rong.notification;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.livesdk.R;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "app:grpnfyapplymbrreq", flag = 3)
public class RequestJoinGroupMsgContent extends BaseNotificationMsgContent {

    /**
     * Filled from "comment", where optString yields "" when the key is missing.
     */
    public String applyReason = "";

    public static final Parcelable.Creator<RequestJoinGroupMsgContent> CREATOR = new Parcelable.Creator<RequestJoinGroupMsgContent>() {
        @Override
        public RequestJoinGroupMsgContent createFromParcel(Parcel source) {
            return new RequestJoinGroupMsgContent(source);
        }

        @Override
        public RequestJoinGroupMsgContent[] newArray(int size) {
            return new RequestJoinGroupMsgContent[size];
        }
    };

    /**
     * Reads applyReason and then _cuuid_, the same order writeToParcel uses.
     */
    public RequestJoinGroupMsgContent(Parcel in) {
        super(in);
        applyReason = ParcelUtils.readFromParcel(in);
        _cuuid_ = ParcelUtils.readFromParcel(in);
    }

    /**
     * A JSONException stops parsing, so fields after the failing step keep their defaults.
     */
    public RequestJoinGroupMsgContent(byte[] data) {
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

            JSONObject userJsonObj = jsonObject.optJSONObject("usrtoadd");
            if (userJsonObj != null) {
                parseUserJsonObj(userJsonObj, false);
            }

            applyReason = jsonObject.optString("comment");
            super.getCUUIDFromJson(jsonObject);

        } catch (JSONException e) {
            e.getMessage();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        ParcelUtils.writeToParcel(dest, applyReason);
        ParcelUtils.writeToParcel(dest, _cuuid_);
    }

    @Override
    public int getType() {
        // Fixed type code for a join request.
        return 3;
    }

    @Override
    public byte[] encode() {
        // Returns null when buildJson failed with a JSONException.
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
        jsonObject = super.buildJson();
        try {
            jsonObject.put("grp", buildGroupJsonObj());
            jsonObject.put("usrtoadd", buildUserJsonObj(false));
            jsonObject.put("comment", applyReason);
            // String concatenation means a null _cuuid_ is stored as the text "null" instead of
            // the key being left out.
            jsonObject.put("_cuuid_", _cuuid_ + "");
        } catch (JSONException e) {
            e.getMessage();
            return null;
        }
        return jsonObject;
    }

    /**
     * Formats three values in order: applicant name, group name and the applicant's comment.
     */
    @Override
    public SpannableString buildNoticeDisplayContent() {
        //【某同学】申请加入【某群】，理由：要一起学习去
        return new SpannableString(ApplicationDelegate.getContext()
                .getString(R.string.someone_apply_join_group, new Object[]{uname, gname, applyReason}));
    }

    @Override
    public String buildChatDisplayContent() {
        //don't add msg in chat list!!!
        return "";
    }

}
