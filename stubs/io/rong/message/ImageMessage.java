// Stand-in for the RongCloud IM SDK (io.rong.message): the built-in image message (thumbnail, local and remote image), coded as JSON.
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

@MessageTag(value = "RC:ImgMsg", flag = MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)
public class ImageMessage extends MessageContent {

    private Uri thumUri;
    private Uri localUri;
    private Uri remoteUri;
    private String extra;

    public ImageMessage() {
    }

    public ImageMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            remoteUri = uri(json.optString("imageUri", null));
            thumUri = uri(json.optString("thumUri", null));
            localUri = uri(json.optString("localPath", null));
            extra = json.optString("extra", null);
            if (json.has("user")) {
                setUserInfo(parseJsonToUserInfo(json.optJSONObject("user")));
            }
        } catch (JSONException e) {
            remoteUri = null;
        }
    }

    public ImageMessage(Parcel in) {
        thumUri = uri(ParcelUtils.readFromParcel(in));
        localUri = uri(ParcelUtils.readFromParcel(in));
        remoteUri = uri(ParcelUtils.readFromParcel(in));
        extra = ParcelUtils.readFromParcel(in);
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }

    private static Uri uri(String value) {
        return value == null || value.isEmpty() ? null : Uri.parse(value);
    }

    private static String text(Uri value) {
        return value == null ? null : value.toString();
    }

    public static ImageMessage obtain(Uri thumUri, Uri localUri) {
        ImageMessage message = new ImageMessage();
        message.thumUri = thumUri;
        message.localUri = localUri;
        return message;
    }

    public Uri getThumUri() {
        return thumUri;
    }

    public void setThumUri(Uri thumUri) {
        this.thumUri = thumUri;
    }

    public Uri getLocalUri() {
        return localUri;
    }

    public void setLocalUri(Uri localUri) {
        this.localUri = localUri;
    }

    public Uri getRemoteUri() {
        return remoteUri;
    }

    public void setRemoteUri(Uri remoteUri) {
        this.remoteUri = remoteUri;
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
            json.put("imageUri", text(remoteUri));
            json.put("thumUri", text(thumUri));
            json.put("localPath", text(localUri));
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
        ParcelUtils.writeToParcel(dest, text(thumUri));
        ParcelUtils.writeToParcel(dest, text(localUri));
        ParcelUtils.writeToParcel(dest, text(remoteUri));
        ParcelUtils.writeToParcel(dest, extra);
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

    public static final Creator<ImageMessage> CREATOR = new Creator<ImageMessage>() {
        @Override
        public ImageMessage createFromParcel(Parcel source) {
            return new ImageMessage(source);
        }

        @Override
        public ImageMessage[] newArray(int size) {
            return new ImageMessage[size];
        }
    };
}
