/*
 * Transport wrapper that carries another message as a type name and content string, together with
 * the sender's CommonData. It serialises to JSON bytes and to a Parcel in the same order: type,
 * content, then commonData. getTargetObject rebuilds the concrete CMBaseMsgContent through the
 * IMCommon factory, and subclasses only supply the priority.
 */
package com.calvatra.immsgmodel;

import android.os.Parcel;

import com.calvatra.imutil.IMCommon;

import io.rong.common.ParcelUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseLayerMsgContent extends BaseContent {

    private String type;
    private String content;

    public BaseLayerMsgContent() {

    }

    public BaseLayerMsgContent(final String pType, final String pContent) {
        type = pType;
        content = pContent;
    }

    /**
     * A JSONException stops filling the object, but the partial JSON is still encoded; null comes
     * back only if UTF-8 encoding fails.
     */
    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("content", content);
            writeCommonDataToJson(json);
        } catch (JSONException e) {
            e.getMessage();
        }
        try {
            return json.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public BaseLayerMsgContent(final byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // Missing type or content keys become "", and commonData is read last.
            setType(jsonObject.optString("type"));
            setContent(jsonObject.optString("content"));
            readCommonDataFromJson(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The order type, content, commonData must mirror the Parcel constructor, or every later
        // read shifts.
        ParcelUtils.writeToParcel(dest, type);
        ParcelUtils.writeToParcel(dest, content);
        writeCommonDataToParcel(dest);
    }

    public BaseLayerMsgContent(final Parcel source) {
        setType(ParcelUtils.readFromParcel(source));
        setContent(ParcelUtils.readFromParcel(source));
        readCommonDataFromParcel(source);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public double probabilityOfSend(final int condition) {
        // Zero or negative conditions give 1 and any positive one gives 0; for example, 0 gives 1
        // and 5 gives 0.
        return condition > 0 ? 0 : 1;
    }

    @Override
    public double probabilityOfShow(final int condition) {
        return condition > 0 ? 0 : 1;
    }

    /**
     * Returns null when the factory has no message for this type. The CommonData instance is
     * handed over, not copied. It is set before setIsMine so that a true flag recomputes the level
     * inside that shared instance.
     */
    public Object getTargetObject() {
        CMBaseMsgContent msg = IMCommon.getInstance().newMessageContent(type, content);

        if (msg != null) {
            msg.setCommonData(commonData);
            msg.setIsMine(getIsMine());
            msg.setPriority(getPriority());
        }

        return msg;
    }

    public abstract int getPriority();

    @Override
    public String toString() {
        return "type: " + type + " :  priority : " + getPriority() + " content: " + content;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
