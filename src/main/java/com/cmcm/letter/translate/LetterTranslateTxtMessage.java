/*
 * Asks the server to translate one chat message. The constructor maps the message direction onto
 * sender, target and receiver ids, and the request posts them with the text. On a 200 reply the
 * handler copies the data object's status and translated content into a Result that goes to the
 * callback.
 */
package com.cmcm.letter.translate;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LetterTranslateTxtMessage extends SessionManager.BaseSessionHttpMsg2 {
    private String senderId;
    private String targetId;
    private String receiverId;
    private String content;
    /**
     *
     * @param targetId  对方userid
     * @param content  内容
     * @param type  0表示对方发过来的消息，1表示当前用户发的消息
     * @param callback  回调
     */
    public LetterTranslateTxtMessage( String targetId, String content, int type, AsyncActionCallback callback){
        super(true);
        // Type 0 is a message from the peer: with peer "A" and current user "B", sid is "A" while
        // tid and rid are both "B". Any other type, such as 1, gives sid "B" with tid and rid "A",
        // so the receiver always equals the target.
        if (type == 0){
            this.senderId = targetId;
            this.targetId = AccountManager.getInstance().getUserId();
            receiverId = this.targetId;
        } else {
            this.senderId = AccountManager.getInstance().getUserId();
            this.targetId = targetId;
            receiverId = targetId;
        }
        this.content = content;
        setCallback(callback);
        addSignature();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/translate/trans";
    }

    @Override
    public String getPostTextParam() {
        final HashMap<String, String> params = new HashMap<>();
        params.put("tid", targetId);
        params.put("sid", senderId);
        params.put("rid", receiverId);
        params.put("content", content);
        // type and chid are fixed values; the constructor's type argument only picks the id roles
        // and is never sent.
        params.put("type", "1");
        params.put("chid", "5001");
        return SignatureGen.sign(params);
    }

    @Override
    public int onRawResultContent(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return 2;
        }
        try {
            final JSONObject json = new JSONObject(jsonString);
            if (json.optInt("status") == 200){
                JSONObject data = json.optJSONObject("data");
                Result result = null;
                if (data != null){
                    result = new Result();
                    result.status = data.optInt("status");
                    // optString gives an empty string when content is absent, so a Result built
                    // here never holds a null content.
                    result.content = data.optString("content");
                }
                setResultObject(result);
                return 1;
            }
            return 2;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 2;
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    public static class Result {
        public int status;
        public String content;
    }
}
