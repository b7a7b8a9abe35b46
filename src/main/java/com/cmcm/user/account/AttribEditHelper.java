/*
 * Sends the signed-in user's profile edits to the server: text fields, avatar, video cover, group
 * avatar, poster images, and adding or deleting a video. Each request method builds one message
 * object and hands it to HttpManager's shared instance; image methods first turn the bitmap into
 * JPEG bytes with compressToJpeg. The image messages build a multipart/form-data body by hand in
 * their constructors: userid, token and tuid text parts, one JPEG part, then a closing boundary.
 * build() is the last constructor step. When a reply arrives, the message classes other than
 * TextAttribMessage check for status 200 and return 1 on success or 2 on failure. On success they
 * update AccountManager's current account or set the message's result object. modifyText works
 * differently: its own listener parses the reply and reports 1 or 2 straight to the caller.
 */
package com.cmcm.user.account;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.http.HttpMsg;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.message.DeleteUserVideoMessage;
import com.cmcm.user.message.UpUserVideoMessage;
import com.ralviria.recordlib.service.util.LogHelper;
import com.torrovex.money.util.Base64;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttribEditHelper {
    static void onCoverChanged() {   //封面更新后调用
    }

    /**
     * 修改头像
     * @param account   用户信息
     * @param bitmap    上传的头像
     * @param callback  回调
     */
    public static void uploadFace(AccountInfo account, Bitmap bitmap, Bitmap faceBitmap, AsyncActionCallback callback) {
        // The JPEG bytes come from bitmap, not faceBitmap. UploadFaceMessage.onRawResultContent
        // decides success and, on success, writes the returned face and big_face URLs into the
        // stored current account.
        HttpManager.getInstance().send(new UploadFaceMessage(account, bitmap, faceBitmap, compressToJpeg(bitmap), callback));
    }

    /**上传封面
     * @param bitmap  上传封面
     * @param coverType 2-游戏封面，1-普通封面
     */
    public static void uploadCover(Bitmap bitmap, int coverType, final AsyncActionCallback callback) {
        // coverType is sent as the vtype query parameter. It also selects which account fields
        // receive the reply: 2 goes to the game cover fields, any other value to the normal cover
        // fields.
        HttpManager.getInstance().send(new UploadCoverMessage(bitmap, compressToJpeg(bitmap), coverType, callback));
    }

    /**
     *  使用游戏截图作为封面
     */
    public static void useGameScreenCover(final AsyncActionCallback callback) {
        // No image is sent, only the query parameters vtype=2 and gamecover_type=2. On success the
        // account's game cover URLs are cleared and gameCoverType becomes 2.
        HttpManager.getInstance().send(new UseGameScreenCoverMessage(2, callback));
    }

    public static void uploadThirdFace(Bitmap bitmap, final AsyncActionCallback callback) {
        // On success only the account's face URL is replaced; big_face is not read from this
        // reply.
        HttpManager.getInstance().send(new UploadThirdAvatarMessage(bitmap, compressToJpeg(bitmap), callback));
    }

    public static void uploadGroupAvatar(Bitmap bitmap, final AsyncActionCallback callback) {
        // Unlike the other uploads, success leaves the stored account alone. The returned
        // big_cover URL is set as the message's result object instead.
        HttpManager.getInstance().send(new UploadGroupAvatarMessage(bitmap, compressToJpeg(bitmap), callback));
    }

    /**
     * 上传用户资料修改到服务器
     */
    public static void modifyText(AccountInfo accountInfo, String inviteCode, final AsyncActionCallback listener) {
        // Fields are read from accountInfo when the message is constructed. nickname, birthday and
        // inviteCode are sent only when they are non-empty.
        TextAttribMessage message = new TextAttribMessage(accountInfo, inviteCode);
        // This listener decides the outcome for text edits. The caller gets 1 with the raw body
        // when the reply's status is 200, 2 with the body when it is not, and 2 with null on
        // failure or error.
        message.setListener(new HttpMsg.AbstractHttpMsgListener() {

            @Override
            public void onResponse(int httpCode, HashMap<String, String> headers, int resultCode, String data) {
                LogHelper.d("AttribEditHelper", "modifyText responseCode = " + httpCode + ", respData = " + data);

                // A null or empty body skips both branches, so the listener gets no onResult call
                // for that reply.
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject jSONObject = new JSONObject(data);
                        // getInt throws JSONException when status is missing or not numeric, and
                        // that path falls through to the failure report below. A string "200" also
                        // passes, because JSONObject converts numeric strings.
                        int status = jSONObject.getInt("status");
                        if (status == 200) {
                            // The return keeps the failure report below from also firing.
                            listener.onResult(1, data);
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reached when status is not 200 or the body is not valid JSON.
                    listener.onResult(2, data);
                }
            }

            @Override
            public void onFailure(Exception exception) {
                LogHelper.d("AttribEditHelper", "modifyText Exception = " + exception.toString());
                // onFailure and onError both report 2 with null data, so the caller cannot tell
                // them apart from the result.
                listener.onResult(2, null);
            }

            @Override
            public void onError(Exception exception) {
                LogHelper.d("AttribEditHelper", "modifyText HttpException = " + exception.toString());
                listener.onResult(2, null);
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onRetry() {

            }

            // A timeout does not call the listener, unlike onFailure and onError.
            @Override
            public void onTimeout(Exception e) {

            }
        });
        HttpManager.getInstance().send(message);
    }

    /**
     * 上传海报
     */
    public static void uploadPoster(Bitmap posterBitmap, final AsyncActionCallback listener) {
        HttpManager.getInstance().send(new UploadPosterMessage(posterBitmap, compressToJpeg(posterBitmap), listener));
    }

    /**
     * 删除视频
     */
    public static void deleteUserVideo(AccountInfo.PosterItem item, AsyncActionCallback listener) {
        HttpManager.getInstance().send(new DeleteUserVideoMessage(item, listener));
    }

    /**
     * 上传视频
     */
    public static void upUserVideo(String videoUrl, String coverUrl, AsyncActionCallback listener) {
        HttpManager.getInstance().send(new UpUserVideoMessage(videoUrl, coverUrl, listener));
    }

    /**
     * A null bitmap gives an empty array; the upload then still sends the image part header, just
     * with no image bytes. Otherwise the bitmap is compressed in memory at quality 100, the
     * highest JPEG setting, so the size depends only on the image content.
     */
    public static byte[] compressToJpeg(Bitmap bitmap) {
        if (bitmap == null) {
            return new byte[0];
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * Sends only text fields, but uses the same multipart form layout as the image uploads. The
     * whole body is fixed in the constructor; only the base URL is looked up afterwards.
     */
    static final class TextAttribMessage extends SessionManager.BaseSessionHttpMsg2 {

        private String inviteCode;
        private String boundary;

        public TextAttribMessage(AccountInfo accountInfo, String inviteCode) {
            super(false);

            this.inviteCode = inviteCode;
            // The boundary is derived from the current time, so messages built in different
            // milliseconds get different boundaries. The Content-Type header and every part
            // separator below must use this same field.
            boundary = "----" + Base64.encode(("abc" + System.currentTimeMillis()).getBytes());
            setMultipartMode(true);
            addHeader("Content-Type", "multipart/form-data; boundary=" + boundary);
            StringBuilder stringBuilder = new StringBuilder();
            // Each part is a newline, two dashes, the boundary, a newline, a Content-Disposition
            // line, a blank line, the value and a newline. Values are URL-encoded with the default
            // charset, so a nickname "a b" is sent as "a+b".
            stringBuilder.append("\n--" + boundary + "\n" + "Content-Disposition: form-data; name=\"" + "userid"
                    + "\"\n\n" + URLEncoder.encode(accountInfo.userId) + "\n");
            if (!TextUtils.isEmpty(accountInfo.nickname)) {
                stringBuilder.append("\n--" + boundary + "\n" + "Content-Disposition: form-data; name=\"" + "nickname"
                        + "\"\n\n" + URLEncoder.encode(accountInfo.nickname) + "\n");
            }
            // sex and accessToken are appended without a check, and URLEncoder.encode throws
            // NullPointerException on null, so both must be set before this constructor runs. The
            // usign part carries accessToken.
            stringBuilder.append("\n--" + boundary + "\n" + "Content-Disposition: form-data; name=\"" + "sex"
                    + "\"\n\n" + URLEncoder.encode(accountInfo.sex) + "\n");
            stringBuilder.append("\n--" + boundary + "\n" + "Content-Disposition: form-data; name=\"" + "usign"
                    + "\"\n\n" + URLEncoder.encode(accountInfo.accessToken) + "\n");
            if (!TextUtils.isEmpty(accountInfo.birthday)) {
                stringBuilder.append("\n--" + boundary + "\n" + "Content-Disposition: form-data; name=\"" + "birthday"
                        + "\"\n\n" + URLEncoder.encode(accountInfo.birthday) + "\n");
            }
            if (!TextUtils.isEmpty(this.inviteCode)) {
                stringBuilder.append("\n--" + boundary + "\n" + "Content-Disposition: form-data; name=\"" + "invite_code"
                        + "\"\n\n" + URLEncoder.encode(this.inviteCode) + "\n");
            }
            // tuid is read from AccountManager's current user id rather than from accountInfo.
            stringBuilder.append("\n--" + boundary + "\n" + "Content-Disposition: form-data; name=\"" + "tuid"
                    + "\"\n\n" + URLEncoder.encode(AccountManager.getInstance().getUserId()) + "\n");
            stringBuilder.append("\n--" + boundary + "\n" + "Content-Disposition: form-data; name=\"" + "token"
                    + "\"\n\n" + URLEncoder.encode(SessionManager.getInstance().getToken()) + "\n");
            // The closing boundary line ends the body; this message has no file part.
            stringBuilder.append("\n--" + boundary + "\n");

            // getBytes uses the platform default charset.
            byte[] head = stringBuilder.toString().getBytes();
            setReqBinaryData(head);
            // build() runs only after the header, multipart mode and body are set; every message
            // in this file calls it as the final constructor step.
            build();
        }

        @Override
        protected Map<String, String> getGetTextParam() {
            return null;
        }

        @Override
        protected String getPostTextParam() {
            return null;
        }

        @Override
        public String getBaseUrl() {
            String baseUrl = ServerAddressUtils.getApiBaseUrl() + "/user/editnew";
            return baseUrl;
        }

        @Override
        protected int onRawResultContent(String rawResultContent) {
            // Returns 0 rather than the 1 or 2 used by the other messages; success for this
            // request is judged in modifyText's listener.
            LogHelper.d("AttribEditHelper", "TextAttribMessage onRawResultContent = " + rawResultContent);

            return 0;
        }

    }

    /**
     * Builds the avatar upload body in this order: userid (from the passed account, not
     * AccountManager), token and tuid text parts, a file part named face, and the closing
     * boundary.
     */
    static final class UploadFaceMessage extends SessionManager.BaseSessionHttpMsg2 {

        private String boundary;
        private AccountInfo accountInfo;
        private Bitmap faceBitmap;
        private Bitmap bigFaceBitmap;

        public UploadFaceMessage(AccountInfo account, Bitmap bitmap, Bitmap facebitmap, byte[] jpeg, AsyncActionCallback listener) {
            super(false);
            accountInfo = account;
            faceBitmap = bitmap;
            bigFaceBitmap = facebitmap;

            setCallback(listener);
            // Built the same way as in TextAttribMessage. The header value and every separator
            // below must use this one string.
            boundary = "----" + Base64.encode(("abc" + System.currentTimeMillis()).getBytes());
            setMultipartMode(true);
            addHeader("Content-Type", "multipart/form-data; boundary=" + boundary);

            // userid 的信息
            byte[] head = ("\n--" + boundary + "\n" + "Content-Disposition: form-data; name=\"" + "userid" + "\"\n\n"
            + URLEncoder.encode(account.userId) + "\n").getBytes();
            // token 的信息
            byte[] token = ("\n--" + boundary + "\n"
                        + "Content-Disposition: form-data; name=\"token\"\n\n" + URLEncoder.encode(SessionManager
                    .getInstance().getToken())
                    + "\n").getBytes();
            // tuid 的信息
            byte[] tuid = ("\n--" + boundary + "\n" + "Content-Disposition: form-data; name=\"" + "tuid" + "\"\n\n"
                    + URLEncoder.encode(AccountManager.getInstance().getUserId()) + "\n").getBytes();
            // face的contentImage 的信息
            byte[] head2 = ("\n--" + boundary + "\n" + "Content-Disposition: form-data; name=\"face\"; filename=\"face.jpg\"\n"
                    + "Content-Type: image/jpeg\n\n").getBytes();
            // The image part is head2 followed by the raw JPEG bytes. The buffer is allocated at
            // exactly their combined length, so both puts fit and array() returns a completely
            // filled array. For example, a 120-byte header and 5000 JPEG bytes give a 5120-byte
            // part.
            byte[] bytes = new byte[jpeg.length + head2.length];
            ByteBuffer bb = ByteBuffer.allocate(bytes.length);
            bb.put(head2);
            bb.put(jpeg);
            byte[] imagePart = bb.array();

            // 结束的信息
            byte[] tail = ("\n\n--" + boundary + "\n").getBytes();
            // The size is the exact sum of the five pieces, which are written in order: userid,
            // token, tuid, image, tail. A new part must also be added to this sum, or put() throws
            // BufferOverflowException.
            bytes = new byte[head.length + token.length + tuid.length + imagePart.length + tail.length];
            bb = ByteBuffer.allocate(bytes.length);
            bb.put(head);
            bb.put(token);
            bb.put(tuid);
            bb.put(imagePart);
            bb.put(tail);
            bytes = bb.array();
            setReqBinaryData(bytes);
            build();
        }

        @Override
        public String getBaseUrl() {
            String baseUrl = ServerAddressUtils.getApiBaseUrl() + "/user/uploadface";
            return baseUrl;
        }

        @Override
        protected Map<String, String> getGetTextParam() {
            return null;
        }

        @Override
        protected String getPostTextParam() {
            return null;
        }

        @Override
        protected int onRawResultContent(String rawResultContent) {
            LogHelper.d("AttribEditHelper", "UploadFaceMessage onRawResultContent = " + rawResultContent);

            // A missing body, non-JSON text or a status other than 200 fails early with 2.
            if (!isStatusOk(rawResultContent)) {
                return 2;
            }
            String face = null;
            String bigFace = null;
            try {
                JSONObject jSONObject = new JSONObject(rawResultContent);
                // getJSONObject throws when data or data.user is missing, which ends in the return
                // 2 below. optString gives "" for a missing face or big_face, so "" is what gets
                // stored.
                JSONObject dataObj = jSONObject.getJSONObject("data");
                JSONObject userObj = dataObj.getJSONObject("user");
                face = userObj.optString("face");
                bigFace = userObj.optString("big_face");

                AccountInfo accountInfo = AccountManager.getInstance().getCurrentAccount();
                accountInfo.face = face;
                accountInfo.bigFace = bigFace;
                // Both URLs are set on the current account before it is passed back to
                // setCurrentAccount.
                AccountManager.getInstance().setCurrentAccount(accountInfo);
                return 1;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return 2;
        }

        /**
         * Accepts only a non-empty JSON object whose status reads as "200". optString turns a
         * numeric 200 into "200" and a missing status into "", which fails.
         */
        private static boolean isStatusOk(String content) {
            if (TextUtils.isEmpty(content)) {
                return false;
            }

            try {
                JSONObject jObj = new JSONObject(content);
                String status = jObj.optString("status");
                return status.equals("200");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }

    }

    /**
     * Uses the same body layout as UploadFaceMessage, but userid comes from AccountManager. The
     * image goes to /user/videocover with vtype and gamecover_type in the query.
     */
    static final class UploadCoverMessage extends SessionManager.BaseSessionHttpMsg2 {

        private String boundary;
        private Bitmap coverBitmap;
        private int coverType;

        public UploadCoverMessage(Bitmap bm, byte[] jpeg, int ctype, AsyncActionCallback listener) {
            super(true);
            coverBitmap = bm;
            coverType = ctype;
            setCallback(listener);
            boundary = "----" + Base64.encode(("abc" + System.currentTimeMillis()).getBytes());
            setMultipartMode(true);
            addHeader("Content-Type", "multipart/form-data; boundary=" + boundary);

            // userid 的信息
            byte[] head = ("\n--" + boundary + "\n" + "Content-Disposition: form-data; name=\"" + "userid" + "\"\n\n"
                    + URLEncoder.encode(AccountManager.getInstance().getUserId()) + "\n").getBytes();
            // token 的信息
            byte[] token = ("\n--" + boundary + "\n"
                    + "Content-Disposition: form-data; name=\"token\"\n\n"+ URLEncoder.encode(SessionManager
                    .getInstance().getToken())
                    + "\n").getBytes();
            // tuid 的信息
            byte[] tuid = ("\n--" + boundary + "\n" + "Content-Disposition: form-data; name=\"" + "tuid" + "\"\n\n"
                    + URLEncoder.encode(AccountManager.getInstance().getUserId()) + "\n").getBytes();
            // face的contentImage 的信息
            byte[] head2 = ("\n--" + boundary + "\n" + "Content-Disposition: form-data; name=\"face\"; filename=\"face.jpg\"\n"
                    + "Content-Type: image/jpeg\n\n").getBytes();
            byte[] bytes = new byte[jpeg.length + head2.length];
            ByteBuffer bb = ByteBuffer.allocate(bytes.length);
            bb.put(head2);
            bb.put(jpeg);
            byte[] imagePart = bb.array();

            // 结束的信息
            byte[] tail = ("\n\n--" + boundary + "\n").getBytes();
            bytes = new byte[head.length + token.length + tuid.length + imagePart.length + tail.length];
            bb = ByteBuffer.allocate(bytes.length);
            bb.put(head);
            bb.put(token);
            bb.put(tuid);
            bb.put(imagePart);
            bb.put(tail);
            bytes = bb.array();

            setReqBinaryData(bytes);
            build();
        }

        @Override
        protected Map<String, String> getGetTextParam() {
            // vtype repeats coverType and gamecover_type is fixed at 1. UseGameScreenCoverMessage
            // sends 2 for the same parameter to the same endpoint.
            Map<String, String> map = new HashMap<String, String>();
            map.put("vtype", "" + coverType);
            map.put("gamecover_type", "" + 1);
            return map;
        }

        @Override
        protected String getPostTextParam() {
            return null;
        }

        @Override
        public String getBaseUrl() {
            String baseUrl = ServerAddressUtils.getApiBaseUrl() + "/user/videocover";
            return baseUrl;
        }

        @Override
        protected int onRawResultContent(String rawResultContent) {
            LogHelper.d("AttribEditHelper", "UploadCoverMessage onRawResultContent = " + rawResultContent);
            if (!isStatusOk(rawResultContent)) {
                return 2;
            }
            String cover = null;
            String bigCover = null;
            try {
                JSONObject jSONObject = new JSONObject(rawResultContent);
                JSONObject dataObj = jSONObject.getJSONObject("data");
                JSONObject userObj = dataObj.getJSONObject("user");
                AccountInfo accountInfo = AccountManager.getInstance().getCurrentAccount();

                // Any coverType other than 2, such as 1, reads cover and big_cover into cover and
                // bigCover. coverType 2 reads game_cover and big_game_cover into the game cover
                // fields and sets gameCoverType to 1.
                if (coverType != 2) {
                    cover = userObj.optString("cover");
                    bigCover = userObj.optString("big_cover");
                    accountInfo.cover = cover;
                    accountInfo.bigCover = bigCover;
                } else {
                    cover = userObj.optString("game_cover");
                    bigCover = userObj.optString("big_game_cover");
                    accountInfo.gameCover = cover;
                    accountInfo.bigGameCover = bigCover;
                    accountInfo.gameCoverType = 1;
                }


                // The account is written back before onCoverChanged runs, so the hook sees the new
                // URLs.
                AccountManager.getInstance().setCurrentAccount(accountInfo);
                onCoverChanged();
                return 1;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return 2;
        }

        private static boolean isStatusOk(String content) {
            if (TextUtils.isEmpty(content)) {
                return false;
            }

            try {
                JSONObject jObj = new JSONObject(content);
                String status = jObj.optString("status");
                return status.equals("200");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }

    }

    /**
     * 使用游戏截图作为封面
     */
    static final class UseGameScreenCoverMessage extends SessionManager.BaseSessionHttpMsg2 {
        /**
         * Always 2 here; it becomes the vtype query value.
         */
        private int videoType = 2;

        /**
         * No body is built; the request consists only of the query parameters below.
         */
        public UseGameScreenCoverMessage(int ctype, AsyncActionCallback listener) {
            super(true);
            setCallback(listener);
            build();
        }

        @Override
        protected Map<String, String> getGetTextParam() {
            Map<String, String> map = new HashMap<String, String>();
            map.put("vtype", "" + videoType);
            map.put("gamecover_type", "" + 2);
            return map;
        }

        @Override
        protected String getPostTextParam() {
            return null;
        }

        @Override
        public String getBaseUrl() {
            String baseUrl = ServerAddressUtils.getApiBaseUrl() + "/user/videocover";
            return baseUrl;
        }
        @Override
        protected int onRawResultContent(String rawResultContent) {
            LogHelper.d("AttribEditHelper", "UseGameScreenCoverMessage onRawResultContent = " + rawResultContent);
            if (!isStatusOk(rawResultContent)) {
                return 2;
            }
            // Only the status is checked and the reply's data is not read. The game cover URLs are
            // cleared to "" and gameCoverType is set to 2, which sets this state apart from an
            // uploaded game cover (1).
            AccountInfo accountInfo = AccountManager.getInstance().getCurrentAccount();

            accountInfo.gameCover = "";
            accountInfo.bigGameCover = "";
            accountInfo.gameCoverType = 2;
            AccountManager.getInstance().setCurrentAccount(accountInfo);
            return 1;
        }

        private static boolean isStatusOk(String content) {
            if (TextUtils.isEmpty(content)) {
                return false;
            }

            try {
                JSONObject jObj = new JSONObject(content);
                String status = jObj.optString("status");
                return status.equals("200");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Uses the same multipart body as UploadCoverMessage, but with no query parameters, and posts
     * to /user/uploadthirdface.
     */
    static final class UploadThirdAvatarMessage extends SessionManager.BaseSessionHttpMsg2 {
        private Bitmap faceBitmap;
        private String boundary;

        public UploadThirdAvatarMessage(Bitmap bm, byte[] jpeg, AsyncActionCallback listener) {
            super(true);
            faceBitmap = bm;
            setCallback(listener);
            boundary = "----" + Base64.encode(("abc" + System.currentTimeMillis()).getBytes());
            setMultipartMode(true);
            addHeader("Content-Type", "multipart/form-data; boundary=" + boundary);

            // userid 的信息
            byte[] head = ("\n--" + boundary + "\n" + "Content-Disposition: form-data; name=\"" + "userid" + "\"\n\n"
                    + URLEncoder.encode(AccountManager.getInstance().getUserId()) + "\n").getBytes();
            // token 的信息
            byte[] token = ("\n--" + boundary + "\n"
                    + "Content-Disposition: form-data; name=\"token\"\n\n" + URLEncoder.encode(SessionManager
                    .getInstance().getToken())
                    + "\n").getBytes();
            // tuid 的信息
            byte[] tuid = ("\n--" + boundary + "\n" + "Content-Disposition: form-data; name=\"" + "tuid" + "\"\n\n"
                    + URLEncoder.encode(AccountManager.getInstance().getUserId()) + "\n").getBytes();
            // face的contentImage 的信息
            byte[] head2 = ("\n--" + boundary + "\n" + "Content-Disposition: form-data; name=\"face\"; filename=\"face.jpg\"\n"
                    + "Content-Type: image/jpeg\n\n").getBytes();
            byte[] bytes = new byte[jpeg.length + head2.length];
            ByteBuffer bb = ByteBuffer.allocate(bytes.length);
            bb.put(head2);
            bb.put(jpeg);
            byte[] imagePart = bb.array();

            // 结束的信息
            byte[] tail = ("\n\n--" + boundary + "\n").getBytes();
            bytes = new byte[head.length + token.length + tuid.length + imagePart.length + tail.length];
            bb = ByteBuffer.allocate(bytes.length);
            bb.put(head);
            bb.put(token);
            bb.put(tuid);
            bb.put(imagePart);
            bb.put(tail);
            bytes = bb.array();
            setReqBinaryData(bytes);
            build();

        }

        @Override
        protected Map<String, String> getGetTextParam() {
            return null;
        }

        @Override
        protected String getPostTextParam() {
            return null;
        }

        @Override
        public String getBaseUrl() {
            String baseUrl = ServerAddressUtils.getApiBaseUrl() + "/user/uploadthirdface";
            return baseUrl;
        }
        @Override
        protected int onRawResultContent(String rawResultContent) {
            LogHelper.d("AttribEditHelper", "UploadThirdAvatarMessage onRawResultContent = " + rawResultContent);
            if (!isStatusOk(rawResultContent)) {
                return 2;
            }
            String face = null;
            try {
                JSONObject jSONObject = new JSONObject(rawResultContent);
                JSONObject dataObj = jSONObject.getJSONObject("data");
                JSONObject userObj = dataObj.getJSONObject("user");
                // Only face is replaced; the account's bigFace keeps its earlier value.
                face = userObj.optString("face");

                AccountInfo accountInfo = AccountManager.getInstance().getCurrentAccount();
                accountInfo.face = face;
                AccountManager.getInstance().setCurrentAccount(accountInfo);
                return 1;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return 2;
        }

        private static boolean isStatusOk(String content) {
            if (TextUtils.isEmpty(content)) {
                return false;
            }

            try {
                JSONObject jObj = new JSONObject(content);
                String status = jObj.optString("status");
                return status.equals("200");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }

    }

    /**
     * Uses the same body as UploadThirdAvatarMessage and posts to /group/upcover. Its result goes
     * to the message's result object, not the account.
     */
    static final class UploadGroupAvatarMessage extends SessionManager.BaseSessionHttpMsg2 {
        private Bitmap groupBitmap;
        private String boundary;

        public UploadGroupAvatarMessage(Bitmap bm, byte[] jpeg, AsyncActionCallback listener) {
            super(true);
            groupBitmap = bm;
            setCallback(listener);
            boundary = "----" + Base64.encode(("abc" + System.currentTimeMillis()).getBytes());
            setMultipartMode(true);
            addHeader("Content-Type", "multipart/form-data; boundary=" + boundary);

            // userid 的信息
            byte[] head = ("\n--" + boundary + "\n" + "Content-Disposition: form-data; name=\"" + "userid" + "\"\n\n"
                    + URLEncoder.encode(AccountManager.getInstance().getUserId()) + "\n").getBytes();
            // token 的信息
            byte[] token = ("\n--" + boundary + "\n"
                    + "Content-Disposition: form-data; name=\"token\"\n\n"	+ URLEncoder.encode(SessionManager
                    .getInstance().getToken())
                    + "\n").getBytes();
            // tuid 的信息
            byte[] tuid = ("\n--" + boundary + "\n" + "Content-Disposition: form-data; name=\"" + "tuid" + "\"\n\n"
                    + URLEncoder.encode(AccountManager.getInstance().getUserId()) + "\n").getBytes();
            // face的contentImage 的信息
            byte[] head2 = ("\n--" + boundary + "\n" + "Content-Disposition: form-data; name=\"face\"; filename=\"face.jpg\"\n"
                    + "Content-Type: image/jpeg\n\n").getBytes();
            byte[] bytes = new byte[jpeg.length + head2.length];
            ByteBuffer bb = ByteBuffer.allocate(bytes.length);
            bb.put(head2);
            bb.put(jpeg);
            byte[] imagePart = bb.array();

            // 结束的信息
            byte[] tail = ("\n\n--" + boundary + "\n").getBytes();
            bytes = new byte[head.length + token.length + tuid.length + imagePart.length + tail.length];
            bb = ByteBuffer.allocate(bytes.length);
            bb.put(head);
            bb.put(token);
            bb.put(tuid);
            bb.put(imagePart);
            bb.put(tail);
            bytes = bb.array();
            setReqBinaryData(bytes);
            build();

        }

        @Override
        protected Map<String, String> getGetTextParam() {
            return null;
        }

        @Override
        protected String getPostTextParam() {
            return null;
        }

        @Override
        public String getBaseUrl() {
            String baseUrl = ServerAddressUtils.getApiBaseUrl() + "/group/upcover";
            return baseUrl;
        }
        @Override
        protected int onRawResultContent(String rawResultContent) {
            LogHelper.d("AttribEditHelper", "UploadGroupAvatarMessage onRawResultContent = " + rawResultContent);
            if (!isStatusOk(rawResultContent)) {
                return 2;
            }
            String bigCover = null;
            try {
                JSONObject jSONObject = new JSONObject(rawResultContent);
                // isStatusOk has already required status 200, so for any reply that gets this far
                // the check below passes.
                int status = jSONObject.optInt("status");
                JSONObject dataobj = jSONObject.optJSONObject("data");
                bigCover = dataobj.optString("big_cover");
                if (status != 200)
                    return 2;
                // The caller receives the big_cover URL through the result object, or "" if the
                // field is missing.
                setResultObject(bigCover);
                return 1;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return 2;
        }

        private static boolean isStatusOk(String content) {
            if (TextUtils.isEmpty(content)) {
                return false;
            }

            try {
                JSONObject jObj = new JSONObject(content);
                String status = jObj.optString("status");
                return status.equals("200");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }

    }

    /**
     * Uses the same body layout as the other uploads, but the file part is named poster. The
     * reply's data is a JSON array with one entry per poster.
     */
    static final class UploadPosterMessage extends SessionManager.BaseSessionHttpMsg2 {
        private Bitmap posterBitmap;
        private String boundary;

        public UploadPosterMessage(Bitmap bm, byte[] jpeg, AsyncActionCallback listener) {
            super(true);
            posterBitmap = bm;
            setCallback(listener);
            boundary = "----" + Base64.encode(("abc" + System.currentTimeMillis()).getBytes());
            setMultipartMode(true);
            addHeader("Content-Type", "multipart/form-data; boundary=" + boundary);

            // userid 的信息
            byte[] head = ("\n--" + boundary + "\n" + "Content-Disposition: form-data; name=\"" + "userid" + "\"\n\n"
                    + URLEncoder.encode(AccountManager.getInstance().getUserId()) + "\n").getBytes();
            // token 的信息
            byte[] token = ("\n--" + boundary + "\n"
                    + "Content-Disposition: form-data; name=\"token\"\n\n"	+ URLEncoder.encode(SessionManager
                    .getInstance().getToken())
                    + "\n").getBytes();
            // tuid 的信息
            byte[] tuid = ("\n--" + boundary + "\n" + "Content-Disposition: form-data; name=\"" + "tuid" + "\"\n\n"
                    + URLEncoder.encode(AccountManager.getInstance().getUserId()) + "\n").getBytes();
            // poster的contentImage 的信息
            byte[] head2 = ("\n--" + boundary + "\n" + "Content-Disposition: form-data; name=\"poster\"; filename=\"face.jpg\"\n"
                    + "Content-Type: image/jpeg\n\n").getBytes();
            byte[] bytes = new byte[jpeg.length + head2.length];
            ByteBuffer bb = ByteBuffer.allocate(bytes.length);
            bb.put(head2);
            bb.put(jpeg);
            byte[] imagePart = bb.array();

            // 结束的信息
            byte[] tail = ("\n\n--" + boundary + "\n").getBytes();
            bytes = new byte[head.length + token.length + tuid.length + imagePart.length + tail.length];
            bb = ByteBuffer.allocate(bytes.length);
            bb.put(head);
            bb.put(token);
            bb.put(tuid);
            bb.put(imagePart);
            bb.put(tail);
            bytes = bb.array();
            setReqBinaryData(bytes);
            build();

        }

        @Override
        protected Map<String, String> getGetTextParam() {
            return null;
        }

        @Override
        protected String getPostTextParam() {
            return null;
        }

        @Override
        public String getBaseUrl() {
            String baseUrl = ServerAddressUtils.getApiBaseUrl() + "/home/upposter";
            return baseUrl;
        }
        @Override
        protected int onRawResultContent(String rawResultContent) {
            LogHelper.d("AttribEditHelper", "UploadPosterMessage onRawResultContent = " + rawResultContent);
            if (!isStatusOk(rawResultContent)) {
                return 2;
            }
            String cover = null;
            String bigCover = null;
            String txt_audit_status = "";
            int is_violation = 0;
            try {
                JSONObject jSONObject = new JSONObject(rawResultContent);
                int status = jSONObject.optInt("status");
                if (status != 200){
                    return 2;
                }
                // optJSONArray gives null when data is absent or is not an array.
                JSONArray jSONArray = jSONObject.optJSONArray("data");
                List<AccountInfo.PosterItem> posterList = new ArrayList<AccountInfo.PosterItem>();
                // Each element becomes one PosterItem holding its poster and big_poster URLs,
                // is_violation (0 when missing) and an empty audit status. The list keeps the
                // array's order, so a two-object array gives a two-item list.
                for(int i = 0; i < jSONArray.length(); i ++){
                    cover = jSONArray.optJSONObject(i).optString("poster");
                    bigCover = jSONArray.optJSONObject(i).optString("big_poster");
                    is_violation = jSONArray.optJSONObject(i).optInt("is_violation");
                    AccountInfo.PosterItem item = new AccountInfo.PosterItem(cover, bigCover, txt_audit_status, is_violation);
                    posterList.add(item);
                }

                // The whole list goes back through the result object; the stored account is not
                // changed here.
                setResultObject(posterList);
                return 1;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return 2;
        }

        private static boolean isStatusOk(String content) {
            if (TextUtils.isEmpty(content)) {
                return false;
            }

            try {
                JSONObject jObj = new JSONObject(content);
                String status = jObj.optString("status");
                return status.equals("200");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }

    }

}
