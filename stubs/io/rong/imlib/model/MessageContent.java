// Stand-in for the RongCloud IM SDK (io.rong.imlib.model): the base of every message body, with its sender and mentions as JSON.
package io.rong.imlib.model;

import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class MessageContent implements Parcelable {

    private UserInfo userInfo;
    private MentionedInfo mentionedInfo;

    protected MessageContent() {
    }

    public MessageContent(byte[] data) {
    }

    public abstract byte[] encode();

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public MentionedInfo getMentionedInfo() {
        return mentionedInfo;
    }

    public void setMentionedInfo(MentionedInfo mentionedInfo) {
        this.mentionedInfo = mentionedInfo;
    }

    public JSONObject getJSONUserInfo() {
        if (userInfo == null || userInfo.getUserId() == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("id", userInfo.getUserId());
            if (!TextUtils.isEmpty(userInfo.getName())) {
                json.put("name", userInfo.getName());
            }
            if (userInfo.getPortraitUri() != null) {
                json.put("portrait", userInfo.getPortraitUri().toString());
            }
            if (!TextUtils.isEmpty(userInfo.getExtra())) {
                json.put("extra", userInfo.getExtra());
            }
        } catch (JSONException e) {
            return null;
        }
        return json;
    }

    public UserInfo parseJsonToUserInfo(JSONObject json) {
        if (json == null) {
            return null;
        }
        String id = json.optString("id");
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        String portrait = json.optString("portrait", null);
        UserInfo info = new UserInfo(id, json.optString("name", null), portrait == null ? null : Uri.parse(portrait));
        info.setExtra(json.optString("extra", null));
        return info;
    }

    public JSONObject getJsonMentionInfo() {
        if (mentionedInfo == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("type", mentionedInfo.getType() == null ? 0 : mentionedInfo.getType().getValue());
            if (mentionedInfo.getMentionedUserIdList() != null) {
                json.put("userIdList", new JSONArray(mentionedInfo.getMentionedUserIdList()));
            }
            if (mentionedInfo.getMentionedContent() != null) {
                json.put("mentionedContent", mentionedInfo.getMentionedContent());
            }
        } catch (JSONException e) {
            return null;
        }
        return json;
    }

    public MentionedInfo parseJsonToMentionInfo(JSONObject json) {
        if (json == null) {
            return null;
        }
        MentionedInfo.MentionedType type = MentionedInfo.MentionedType.valueOf(json.optInt("type"));
        List<String> ids = null;
        JSONArray array = json.optJSONArray("userIdList");
        if (array != null) {
            ids = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                ids.add(array.optString(i));
            }
        }
        return new MentionedInfo(type, ids, json.optString("mentionedContent", null));
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
