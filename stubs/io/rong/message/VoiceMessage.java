// Stand-in for the RongCloud IM SDK (io.rong.message): the built-in voice message (audio file and its length in seconds), coded as JSON.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "RC:VcMsg", flag = MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)
public class VoiceMessage extends MessageContent {

    private Uri uri;
    private int duration;
    private String extra;

    protected VoiceMessage() {
    }

    public VoiceMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            String path = json.optString("uri", null);
            uri = path == null || path.isEmpty() ? null : Uri.parse(path);
            duration = json.optInt("duration");
            extra = json.optString("extra", null);
            if (json.has("user")) {
                setUserInfo(parseJsonToUserInfo(json.optJSONObject("user")));
            }
        } catch (JSONException e) {
            uri = null;
        }
    }

    public VoiceMessage(Parcel in) {
        String path = ParcelUtils.readFromParcel(in);
        uri = path == null ? null : Uri.parse(path);
        Integer seconds = ParcelUtils.readIntFromParcel(in);
        duration = seconds == null ? 0 : seconds;
        extra = ParcelUtils.readFromParcel(in);
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }

    public static VoiceMessage obtain(Uri uri, int duration) {
        VoiceMessage message = new VoiceMessage();
        message.uri = uri;
        message.duration = duration;
        return message;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.put("uri", uri == null ? null : uri.toString());
            json.put("duration", duration);
            if (extra != null) {
                json.put("extra", extra);
            }
            JSONObject user = getJSONUserInfo();
            if (user != null) {
                json.put("user", user);
            }
        } catch (JSONException e) {
            return null;
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, uri == null ? null : uri.toString());
        ParcelUtils.writeToParcel(dest, duration);
        ParcelUtils.writeToParcel(dest, extra);
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

    public static final Creator<VoiceMessage> CREATOR = new Creator<VoiceMessage>() {
        @Override
        public VoiceMessage createFromParcel(Parcel source) {
            return new VoiceMessage(source);
        }

        @Override
        public VoiceMessage[] newArray(int size) {
            return new VoiceMessage[size];
        }
    };
}
