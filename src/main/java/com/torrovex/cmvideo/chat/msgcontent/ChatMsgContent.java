/*
 * Converts a chat message between this content object and a Rong IM TextMessage. Sender name,
 * avatar URI, text and uid map onto the TextMessage's content and UserInfo. Common data and an
 * optional letter message travel as JSON in the message extra, through the nested TextExtra.
 * createTxtMsgFromChatMsg copies the current common data and letter message into the extra before
 * serializing it, and createChatMsgFromTextMessage parses the extra back and copies its parts onto
 * the new content.
 */
package com.torrovex.cmvideo.chat.msgcontent;

import android.net.Uri;
import android.text.TextUtils;

import com.cmcm.letter.message.rong.LetterTxtMsgContent;
import com.calvatra.immsgmodel.BaseContent;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(flag = 3, value = "chatmsgcontent")
public class ChatMsgContent extends BaseContent {
    private boolean IsHostTag = false;
    /**
     * Built by parse on an empty payload, which substitutes "{}". It therefore starts with
     * CommonData.fromJsonString's result for an absent key and a null letter message.
     */
    private TextExtra mTextExtra = TextExtra.parse("");
    private LetterTxtMsgContent letterMsg = null;
    private String message;
    private String sLogo = "";
    private String sMyName = "";
    private String sUid = "";

    /**
     * Holder for the JSON in a TextMessage extra. Key "common" stores the common data's JSON
     * string, and key "letterMsg" stores the letter message's encoded bytes as UTF-8 text.
     */
    public static class TextExtra {
        public CommonData commonData = new CommonData();
        public LetterTxtMsgContent letterMsg = null;

        public final String toJson() {
            String retstr = "{}";
            try {
                JSONObject object = new JSONObject();
                // The common data is put as a string, so the extra nests a JSON string inside JSON
                // rather than an object.
                object.put("common", this.commonData.toJsonString());
                if (this.letterMsg != null) {
                    String letterJson = null;
                    // If encoding throws, letterJson stays null and the key is left out, so the
                    // rest of the extra is still produced.
                    try {
                        letterJson = new String(this.letterMsg.encode(), "utf-8");
                    } catch (Exception e) {
                    }
                    if (!TextUtils.isEmpty(letterJson)) {
                        object.put("letterMsg", letterJson);
                    }
                }
                return object.toString();
            } catch (JSONException e2) {
                // Any JSON failure yields the empty object "{}" rather than null.
                return retstr;
            }
        }

        public static TextExtra parse(String payload) {
            TextExtra extra = new TextExtra();
            // A null or empty payload parses as "{}", giving default common data and no letter
            // message.
            if (TextUtils.isEmpty(payload)) {
                payload = "{}";
            }
            try {
                JSONObject root = new JSONObject(payload);
                // A missing "common" key passes an empty string to CommonData.fromJsonString.
                extra.commonData = CommonData.fromJsonString(root.optString("common", ""));
                String letterMsgStr = root.optString("letterMsg", "");
                LetterTxtMsgContent letterTxtMsgContent = null;
                if (!TextUtils.isEmpty(letterMsgStr)) {
                    try {
                        letterTxtMsgContent = new LetterTxtMsgContent(letterMsgStr.getBytes("utf-8"));
                    } catch (Exception e) {
                    }
                }
                extra.letterMsg = letterTxtMsgContent;
            } catch (JSONException e2) {
            }
            // Malformed JSON is swallowed, and the extra is returned with whatever was set before
            // the failure. The result is never null.
            return extra;
        }
    }

    public ChatMsgContent(String name, String logo, String message, String uid) {
        this.sMyName = name;
        this.sLogo = logo;
        this.message = message;
        this.sUid = uid;
    }

    public ChatMsgContent(String name, String logo, String message, String uid, CommonData commonData) {
        this.sMyName = name;
        this.sLogo = logo;
        this.message = message;
        this.sUid = uid;
        setCommonData(commonData);
    }

    public TextMessage createTxtMsgFromChatMsg() {
        TextMessage msg = TextMessage.obtain(this.message);
        // sLogo must not be null here, because Uri.parse throws on null. The field's default is an
        // empty string.
        UserInfo userInfo = new UserInfo(this.sUid, this.sMyName, Uri.parse(this.sLogo));
        msg.setUserInfo(userInfo);
        // The shared mTextExtra is refreshed from the current common data and letter message
        // before serializing, so setLetterMsg calls made since the last send are carried in this
        // message.
        this.mTextExtra.commonData = getCommonData();
        this.mTextExtra.letterMsg = getLetterMsg();
        msg.setExtra(this.mTextExtra.toJson());
        return msg;
    }

    public static ChatMsgContent createChatMsgFromTextMessage(TextMessage msg) {
        // Returns null unless the message, its UserInfo and its text are all present.
        if (msg == null || msg.getUserInfo() == null || msg.getContent() == null) {
            return null;
        }
        String messageContent = msg.getContent();
        String extra = msg.getExtra();
        UserInfo userInfo = msg.getUserInfo();
        Uri userLogo = userInfo.getPortraitUri();
        // A missing portrait URI becomes an empty logo, matching the field's default.
        ChatMsgContent out = new ChatMsgContent(userInfo.getName(), userLogo != null ? userLogo.toString() : "", messageContent, userInfo.getUserId());
        // The parsed extra replaces the default, and its parts are copied onto the content, so its
        // common data and getLetterMsg reflect what was sent.
        out.mTextExtra = TextExtra.parse(extra);
        out.setCommonData(out.mTextExtra.commonData);
        out.setLetterMsg(out.mTextExtra.letterMsg);
        return out;
    }

    /**
     * Returns 1.0 for both show and send, whatever the count.
     */
    @Override
    public double probabilityOfShow(int count) {
        return 1.0d;
    }

    @Override
    public double probabilityOfSend(int count) {
        return 1.0d;
    }

    public String getMessage() {
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getName() {
        return this.sMyName;
    }

    public void setName(String name) {
        this.sMyName = name;
    }

    public String getLogo() {
        return this.sLogo;
    }

    public void setLogo(String logo) {
        this.sLogo = logo;
    }

    public String getsUid() {
        return this.sUid;
    }

    public void setsUid(String sUid) {
        this.sUid = sUid;
    }

    public void setLetterMsg(LetterTxtMsgContent msg) {
        this.letterMsg = msg;
    }

    public boolean isHostTag() {
        return this.IsHostTag;
    }

    public void setHostTag(boolean IsHostTag) {
        this.IsHostTag = IsHostTag;
    }

    public LetterTxtMsgContent getLetterMsg() {
        return this.letterMsg;
    }
}
