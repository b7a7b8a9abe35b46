/*
 * Posts a chat message content object to a test endpoint named after its class, along with any
 * message-tag annotations on that class. The callback does nothing and onRawResultContent always
 * returns 0, so the reply never reaches a caller.
 */
package com.cmcm.game.pkgame.net;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.SessionManager;
import com.torrovex.cmvideo.chat.SignatureGen;
import com.calvatra.immsgmodel.BaseContent;
import com.calvatra.immsgmodel.CMMessageTag;

import io.rong.imlib.MessageTag;

import java.util.HashMap;
import java.util.Map;

public class ReportMessage extends SessionManager.BaseSessionHttpMsg2{
    private BaseContent content;
    private CMMessageTag cmMessageTag;
    private MessageTag messageTag;

    public ReportMessage(BaseContent content) {
        super(false);
        setCallback(new AsyncActionCallback() {
            @Override
            public void onResult(int errCode, Object resultObj) {
            }
        });
        this.content = content;
        // getAnnotation returns null when the class lacks the annotation, and only
        // runtime-retained annotations are visible; the null checks in getPostTextParam rely on
        // this.
        messageTag = content.getClass().getAnnotation(MessageTag.class);
        cmMessageTag = content.getClass().getAnnotation(CMMessageTag.class);
        build();
    }

    @Override
    public String getBaseUrl() {
        // The path is the lower-cased simple class name, so a class named TextMsg posts to
        // /test/textmsg.
        return ServerAddressUtils.getApiBaseUrl() + "/test/" + content.getClass().getSimpleName().toLowerCase();
    }

    @Override
    public String getPostTextParam() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("mContent", content.toString());
        if(cmMessageTag != null) {
            // The annotation's whole toString form is sent here, whereas for MessageTag below only
            // value() is sent.
            map.put("cmMessageTag", cmMessageTag.toString());
        }
        if(messageTag != null) {
            map.put("MessageTag", messageTag.value());
        }
        return SignatureGen.sign(map);
    }

    @Override
    public Map<String, String> getGetTextParam() {
        return null;
    }

    @Override
    public int onRawResultContent(String json) {
        return 0;
    }
}
