/*
 * Carries a group text message for the Rong IM library, tagged as persisted and counted. The byte
 * form is UTF-8 JSON. It is built by MessageTools from the GroupMsg, plus an optional
 * mentionedInfo object and the _cuuid_ value. The Parcel form writes mentioned info, the group
 * message and _cuuid_ in that order, and the Parcel constructor reads them back in the same order.
 */
package com.cmcm.letter.message.rong;

import android.os.Parcelable.Creator;
import android.os.Parcel;

import com.calvatra.immsgmodel.BaseContent;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MentionedInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：群聊文本消息
 */
@MessageTag(value = "app:lettergroupmsgcontent", flag = MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)
public class GroupTxtMsgContent extends BaseContent {
    public GroupMsg groupMsg = new GroupMsg();

    public GroupTxtMsgContent() {
    }

    /**
     * Decoding errors are only printed. The GroupMsg cast needs parseBaseMsg to return a GroupMsg
     * for this payload, and mention info is set only when the JSON has a mentionedInfo key.
     */
    public GroupTxtMsgContent(byte[] data) {
        super(data);
        try {
            groupMsg = (GroupMsg) MessageTools.parseBaseMsg(new String(data, "UTF-8"));
            String jsonStr = null;
            try {
                jsonStr = new String(data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                if (jsonObj.has("mentionedInfo")) {
                    setMentionedInfo(parseJsonToMentionInfo(jsonObj.getJSONObject("mentionedInfo")));
                }

                // Reads _cuuid_ from the same JSON object so that buildJson can write it back
                // unchanged.
                super.getCUUIDFromJson(jsonObj);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void setGroupMsg(GroupMsg groupMsg) {
        this.groupMsg = groupMsg;
    }


    @Override
    public byte[] encode() {
        JSONObject jsonObj = buildJson();

        byte[] data = null;

        if (jsonObj != null) {
            try {
                data = jsonObj.toString().getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    protected JSONObject buildJson() {
        JSONObject jsonObj = null;
        try {
            // Any JSONException here or below makes buildJson return null, which encode passes on.
            jsonObj = new JSONObject(MessageTools.baseMsgToJson(groupMsg));
            JSONObject mentionedInfoJson = null;
            if ((mentionedInfoJson = getJsonMentionInfo()) != null) {
                jsonObj.putOpt("mentionedInfo", mentionedInfoJson);
            }
            // Written on every encode after the group message fields, so it replaces any _cuuid_
            // key that baseMsgToJson produced.
            jsonObj.put("_cuuid_", _cuuid_);
        } catch (JSONException e) {
            String err = e.getMessage();
            return null;
        }

        return jsonObj;
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor below; a new field has to go at the
        // same position in both.
        ParcelUtils.writeToParcel(dest, getMentionedInfo());
        groupMsg.writeToParcel(dest, flags);
        ParcelUtils.writeToParcel(dest, _cuuid_);

    }

    public GroupTxtMsgContent(Parcel in) {
        setMentionedInfo((MentionedInfo) ParcelUtils.readFromParcel(in, MentionedInfo.class));
        groupMsg = new GroupMsg(in);
        _cuuid_ = ParcelUtils.readFromParcel(in);

    }

    public static final Creator<GroupTxtMsgContent> CREATOR = new Creator<GroupTxtMsgContent>() {
        @Override
        public GroupTxtMsgContent createFromParcel(Parcel source) {
            return new GroupTxtMsgContent(source);
        }

        @Override
        public GroupTxtMsgContent[] newArray(int size) {
            return new GroupTxtMsgContent[size];
        }
    };

    /**
     * Both probabilities are fixed at 1 whatever msgType is.
     */
    @Override
    public double probabilityOfSend(int msgType) {
        return 1;
    }

    @Override
    public double probabilityOfShow(int msgType) {
        return 1;
    }

}
