/*
 * Asks the server for the chat-permission state between the current user and one room id, and
 * turns the reply into a ChatInfo stored as the result object. The constructor stores the room id,
 * attaches the callback, adds a signature and then calls build, so the id is set before build
 * runs. onRawResultContent returns 1 on success and 4 when the reply status is 404. It returns 2
 * for an empty body, any other non-200 status, or any exception while parsing.
 */
package com.cmcm.letter.message;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.letter.util.LetterUtil;
import com.cmcm.letter.view.BO.ChatInfo;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;
import com.torrovex.cmvideo.chat.gift_v2.bean.GiftV2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RejectedInfoMessage extends SessionManager.BaseSessionHttpMsg2 {
    private String roomId;

    public RejectedInfoMessage(String roomId, AsyncActionCallback cb) {
        super(false);
        this.roomId = roomId;
        setCallback(cb);
        addSignature();
        build();
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/converse/selruidoff";
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> params = new HashMap<>();
        params.put("rid", roomId);
        // LetterUtil's request params are added after "rid", so a same-named key among them would
        // replace the room id.
        params.putAll(LetterUtil.buildRequestParams());

        return SignatureGen.sign(params);
    }

    @Override
    public int onRawResultContent(String result) {
        if (TextUtils.isEmpty(result)) {
            return 2;
        }

        try {
            JSONObject json = new JSONObject(result);
            // 4 is kept apart from 2 so a caller can tell a 404 reply from other failures.
            if (json.optInt("status") == 404) {
                return 4;
            } else if (json.optInt("status") != 200) {
                return 2;
            }

            JSONObject data = json.optJSONObject("data");
            GiftV2 firstChatGift = null;
            // A missing "data" object makes this line throw, and the catch below turns that into
            // result 2.
            JSONObject jsonFirstChatGift = data.optJSONObject("first_chat_gift");
            if(jsonFirstChatGift != null){
                firstChatGift = new GiftV2();
                firstChatGift.id = jsonFirstChatGift.optString("id");
                // optString gives "" for a missing key, so a missing or non-numeric gold, expAdd
                // or diamondAdd makes parseInt or parseDouble throw. The whole reply then yields
                // 2, not a ChatInfo without a gift.
                firstChatGift.gold = Integer.parseInt(jsonFirstChatGift.optString("gold"));
                firstChatGift.name = jsonFirstChatGift.optString("name");
                firstChatGift.img = jsonFirstChatGift.optString("img");
                firstChatGift.expAdd = Double.parseDouble(jsonFirstChatGift.optString("expAdd"));
                firstChatGift.diamondAdd = Integer.parseInt(jsonFirstChatGift.optString("diamondAdd"));
            }
            ChatInfo info = new ChatInfo();
            int isblack = data.optInt("isblack");
            int followoff = data.optInt("followoff");
            int sidHasChatRid = data.optInt("sid_hasChat_rid");
            int ridHasChatSid = data.optInt("rid_hasChat_sid");
            int relation = data.optInt("relation");
            int sendStrangerGT20 = data.optInt("sendStrangerGT20");
            int isfirstchat = data.optInt("isfirstchat");
            int inbubble = data.optInt("inbubble");
            int allowNewUserOneTimeMsg = data.optInt("allow_newuser_onetime_msg");
            String wornBadge = data.optString("worn_badge");

            info.isBlack = isblack;
            info.followOff = followoff;
            // Flags compare with 1, and optInt gives 0 for a missing key, so an absent value or 0
            // reads as false; for example, "isfirstchat": 1 becomes isFirstChat true.
            info.sidHasChatRid = sidHasChatRid == 1;
            info.ridHasChatSid = ridHasChatSid == 1;
            info.relation = relation;
            info.sendStrangerGT20 = sendStrangerGT20 == 1;
            info.isFirstChat = isfirstchat == 1;
            info.inBubble = inbubble;
            info.wornBadge = wornBadge;
            info.allowNewUserOneTimeMsg = allowNewUserOneTimeMsg;
            // The rule is inverted: trans_status 0, or a missing trans_status, means available,
            // while any other value, such as 1, means unavailable.
            info.transAvailable = data.optInt("trans_status") == 0;
            info.firstChatGift = firstChatGift;
            setResultObject(info);
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 2;
    }
}
