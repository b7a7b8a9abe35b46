/*
 * Wraps one LetterMsg so it can travel as a RongIM custom message and across Android parcels. For
 * sending, encode calls buildJson, which calls MessageTools.baseMsgToJson, and turns the resulting
 * JSON into UTF-8 bytes. For receiving, the byte-array constructor decodes the same UTF-8 JSON
 * through MessageTools.parseBaseMsg. The field-list constructor and setLetterMsg fill the
 * letterMsg field that every other method reads, and CREATOR pairs with writeToParcel for
 * in-process transfer.
 */
package com.cmcm.letter.message.rong;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvatra.immsgmodel.BaseContent;

import io.rong.imlib.MessageTag;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tag value is the type name RongIM uses to match incoming payloads to this class; flag 3 asks
 * the library to store the message and count it as unread.
 */
@MessageTag(value = "app:lettermsgcontent", flag = 3)
public class LetterTxtMsgContent extends BaseContent {

    /**
     * Created at once so the field-list constructor can assign into it. The parcel and byte
     * constructors and setLetterMsg replace it, and the byte path leaves it null when the payload
     * is empty or not valid JSON.
     */
    public LetterMsg letterMsg = new LetterMsg();

    public LetterTxtMsgContent() {
    }

    public LetterTxtMsgContent(Parcel in) {
        letterMsg = new LetterMsg(in);
    }

    public static final Parcelable.Creator<LetterTxtMsgContent> CREATOR = new Parcelable.Creator() {
        public LetterTxtMsgContent createFromParcel(Parcel source) {
            return new LetterTxtMsgContent(source);
        }

        public LetterTxtMsgContent[] newArray(int size) {
            return new LetterTxtMsgContent[size];
        }
    };

    /**
     * Expects the UTF-8 JSON that encode produces. parseBaseMsg returns a GroupMsg when the
     * payload has a non-empty gid, so this cast only holds for payloads without one.
     */
    public LetterTxtMsgContent(byte[] data) {
        super(data);
        try {
            letterMsg = (LetterMsg) MessageTools.parseBaseMsg(new String(data, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化文本消息content
     */
    public LetterTxtMsgContent(String sid,
                               String rid,
                               String time,
                               int type,
                               String content,
                               String extra,
                               String uname,
                               int level,
                               String sex,
                               String face,
                               int verify,
                               int relation,
                               String extra1,
                               int version,
                               int miniversion) {
        letterMsg.sid = sid;
        letterMsg.rid = rid;
        letterMsg.time = time;
        letterMsg.type = type;
        letterMsg.content = content;
        letterMsg.extra = extra;
        letterMsg.uname = uname;
        letterMsg.level = level;
        letterMsg.sex = sex;
        letterMsg.face = face;
        letterMsg.verify = verify;
        letterMsg.relation = relation;
        letterMsg.extra1 = extra1;
        letterMsg.version = version;
        letterMsg.miniversion = miniversion;
    }

    public void setLetterMsg(LetterMsg letterMsg) {
        this.letterMsg = letterMsg;
    }

    /**
     * Returns 1 whatever type is passed; probabilityOfSend below does the same.
     */
    @Override
    public double probabilityOfShow(int type) {
        return 1;
    }

    @Override
    public double probabilityOfSend(int type) {
        return 1;
    }

    /**
     * Returns null when buildJson fails. UTF-8 is a charset every Java platform must support, so
     * the catch branch is not expected to run.
     */
    @Override
    public byte[] encode() {
        JSONObject jsonObj = buildJson();
        if (jsonObj != null) {
            try {
                return jsonObj.toString().getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Holds the same keys that MessageTools.baseMsgToJson writes, such as sid, rid, type, content
     * and time, parsed back into an object. Returns null when that text cannot be parsed;
     * subclasses can override it to change what encode sends.
     */
    protected JSONObject buildJson() {

        JSONObject jsonObj = null;

        try {
            jsonObj = new JSONObject(MessageTools.baseMsgToJson(letterMsg));
        } catch (JSONException e) {
            e.getMessage();
        }

        return jsonObj;
    }

    /**
     * Writes the BaseContent state first, then letterMsg's own fields through
     * LetterMsg.writeToParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        letterMsg.writeToParcel(dest, flags);
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
