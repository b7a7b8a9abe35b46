/*
 * Builds a multipart form POST that sends an anchor talent-verification application, meaning the
 * applicant's text fields plus a JPEG social picture, to the applyTalentVerified API endpoint. The
 * constructor does everything in order: it makes a boundary, switches to multipart mode, sets the
 * Content-Type header with that boundary, builds the body bytes, then attaches the callback and
 * calls build. The boundary field is shared by the header and every body part, so it must exist
 * before buildMultipartBody runs. onRawResultContent turns the server's JSON reply into a Result.
 */
package com.cmcm.user.anchor.level;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.BloodEyeApplication;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.AttribEditHelper;
import com.cmcm.user.account.SessionManager;
import com.torrovex.money.util.Base64;

import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.hybridsquad.android.library.BitmapUtil;
import org.json.JSONException;
import org.json.JSONObject;

public class AnchorApplyMsg extends SessionManager.BaseSessionHttpMsg2 {
    private ApplyBO applyInfo;
    private String boundary;

    /**
     * Holds the status read from the reply's nested data object, not the top-level status.
     */
    public static class Result {
        int status;
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/anchor/applyTalentVerified";
    }

    /**
     * Returns null because the whole payload travels as the binary body set in the constructor.
     */
    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        return null;
    }

    public AnchorApplyMsg(@NonNull ApplyBO applyBO, AsyncActionCallback asyncActionCallback) {
        super(true);
        this.applyInfo = applyBO;
        // Base64 of "abc" plus the current milliseconds, so messages built in different
        // milliseconds get different boundaries.
        this.boundary = "----" + Base64.encode(("abc" + System.currentTimeMillis()).getBytes());
        setMultipartMode(true);
        addHeader("Content-Type", "multipart/form-data; boundary=" + this.boundary);
        // The picture URI from the application is loaded as a bitmap and recompressed to JPEG
        // bytes.
        byte[] compressToJpeg = AttribEditHelper.compressToJpeg(BitmapUtil.a(BloodEyeApplication.getInstance(), Uri.parse(this.applyInfo.access_social_pic("", 1))));
        // An empty array keeps the ByteBuffer sizing in buildMultipartBody valid, and the file
        // part is then sent with no image data.
        if (compressToJpeg == null) {
            compressToJpeg = new byte[0];
        }
        setReqBinaryData(buildMultipartBody(compressToJpeg));
        setCallback(asyncActionCallback);
        build();
    }

    @Override
    public int onRawResultContent(String content) {
        try {
            Result result = new Result();
            JSONObject jsonObject = new JSONObject(content);
            if (jsonObject.optInt("status") != 200) {
                return 2;
            }
            jsonObject = jsonObject.optJSONObject("data");
            if (jsonObject != null) {
                result.status = jsonObject.optInt("status");
                setResultObject(result);
            }
            return 1;
        } catch (JSONException e) {
            e.printStackTrace();
            return 2;
        }
    }

    /**
     * Parts use a bare newline as the line separator, and the value is placed after one blank
     * line.
     */
    private static String buildTextPart(String boundary, String name, String value) {
        return ("\n--" + boundary + "\n") + "Content-Disposition: form-data; name=\"" + name + "\"\n\n" + value + "\n";
    }

    // Text fields first, then the social picture as a JPEG file part, then the closing boundary.
    private byte[] buildMultipartBody(byte[] imageBytes) {
        // Each part is kept as its own byte array so the total length is known before the single
        // body buffer is allocated.
        List arrayList = new ArrayList();
        arrayList.add(buildTextPart(this.boundary, "userid", URLEncoder.encode(AccountManager.getInstance().getUserId())).getBytes());
        arrayList.add(buildTextPart(this.boundary, "token", URLEncoder.encode(SessionManager.getInstance().getToken())).getBytes());
        arrayList.add(buildTextPart(this.boundary, "tuid", URLEncoder.encode(this.applyInfo.access_tuid("", 1))).getBytes());
        arrayList.add(buildTextPart(this.boundary, "full_name", URLEncoder.encode(this.applyInfo.access_full_name("", 1))).getBytes());
        arrayList.add(buildTextPart(this.boundary, "email", URLEncoder.encode(this.applyInfo.access_email("", 1))).getBytes());
        arrayList.add(buildTextPart(this.boundary, "phone", URLEncoder.encode(this.applyInfo.access_phone("", 1))).getBytes());
        arrayList.add(buildTextPart(this.boundary, "address", URLEncoder.encode(this.applyInfo.access_address("", 1))).getBytes());
        arrayList.add(buildTextPart(this.boundary, "remark", URLEncoder.encode(this.applyInfo.access_remark("", 1))).getBytes());
        arrayList.add(buildTextPart(this.boundary, "t_video_url", URLEncoder.encode(this.applyInfo.access_t_video_url("", 1))).getBytes());
        arrayList.add(buildTextPart(this.boundary, "apply_type", URLEncoder.encode(this.applyInfo.access_apply_type("", 1))).getBytes());
        String partStart = "\n--" + this.boundary + "\n";
        String partHeader = partStart + "Content-Disposition: form-data; name=\"" + "social_pic" + "\"; filename=\"" + "social_pic.jpg" + "\"\n";
        byte[] bytes = (partHeader + "Content-Type: " + "image/jpeg" + "\n\n").getBytes();
        // Sized to exactly the header plus the image, so array() returns the whole part with no
        // spare bytes.
        ByteBuffer filePart = ByteBuffer.allocate(bytes.length + imageBytes.length);
        filePart.put(bytes);
        filePart.put(imageBytes);
        arrayList.add(filePart.array());
        arrayList.add(("\n\n--" + this.boundary + "\n").getBytes());
        int i = 0;
        int totalLength = 0;
        // First pass sums the lengths and the second copies the parts in order. For example, parts
        // of 50 and 30 bytes give an 80-byte buffer that is filled completely.
        for (int i2 = 0; i2 < arrayList.size(); i2++) {
            totalLength += ((byte[]) arrayList.get(i2)).length;
        }
        ByteBuffer body = ByteBuffer.allocate(totalLength);
        for (; i < arrayList.size(); i++) {
            body.put((byte[]) arrayList.get(i));
        }
        return body.array();
    }
}
