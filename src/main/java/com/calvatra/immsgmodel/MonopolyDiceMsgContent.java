/*
 * Parses a gift dice message from a JSON string into read-only fields: the gift sticker URL,
 * animation type, sender id, face and nickname, gift image, id and name, and the aid and qid
 * values. Parsing happens once, in the constructor, and nothing is serialized back.
 */
package com.calvatra.immsgmodel;

import android.annotation.SuppressLint;

import org.json.JSONObject;

@CMMessageTag("live:giftdicemsg")
@SuppressLint("ParcelCreator")
public class MonopolyDiceMsgContent extends CMBaseMsgContent {
    private String mZipUrl = "";
    private int giftAnimType;
    private String mSendId = "";
    private String mSendImg = "";
    private String mSendName = "";
    private String giftImg = "";
    private String giftId = "";
    private String giftName = "";
    private String aid = "";
    private String qid = "";

    public MonopolyDiceMsgContent(String content) {
        parse(content);
    }

    /**
     * Any parse failure is swallowed. Fields read before the failure keep their parsed values and
     * the rest keep their defaults. Example: malformed JSON leaves every string "" and
     * giftAnimType at 0, while valid JSON without gift_animation_type gives -1.
     */
    private void parse(String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);

            mZipUrl = jsonObject.optString("gift_sticker", "");
            giftAnimType = jsonObject.optInt("gift_animation_type", -1);
            mSendId = jsonObject.optString("sender_uid", "");
            mSendImg = jsonObject.optString("sender_face", "");
            mSendName = jsonObject.optString("sender_nickname", "");
            giftImg = jsonObject.optString("gift_img", "");
            giftId = jsonObject.optString("gift_id", "");
            giftName = jsonObject.optString("gift_name", "");
            aid = jsonObject.optString("aid", "");
            qid = jsonObject.optString("qid", "");
        } catch (Exception e) {
        }
    }

    public String getGiftId() {
        return giftId;
    }

    public String getGiftName() {
        return giftName;
    }

    public String getZipUrl() {
        return mZipUrl;
    }

    public int getGiftAnimType() {
        return giftAnimType;
    }

    public String getmSendId() {
        return mSendId;
    }

    public String getmSendImg() {
        return mSendImg;
    }

    public String getmSendName() {
        return mSendName;
    }

    public String getGiftImg() {
        return giftImg;
    }

    public String getAid() {
        return aid;
    }

    public String getQid() {
        return qid;
    }

    /**
     * Only the sticker URL, animation type, aid and qid are included.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(" ZipUrl = " + mZipUrl);
        sb.append(" giftAnimType = " + giftAnimType);
        sb.append(" aid = " + aid);
        sb.append(" qid = " + qid);
        return sb.toString();
    }
}
