/*
 * Holds session-tagged HTTP messages while their session is open and sends them to HttpManager
 * together as a BatchHttpMessage. The singleton registers itself as HttpManager's interceptor only
 * if batch checking is enabled when it is created. openSession creates an empty queue for a tag,
 * and intercept queues each waiting message under an open tag and flushes once eight are waiting.
 * closeSession flushes what remains and drops the tag; messages whose tag has no open session are
 * not held.
 */
package com.cmcm.user;

import android.support.annotation.NonNull;

import com.cm.common.http.HttpManager;
import com.cm.common.http.HttpMsg;
import com.cm.common.http.MsgIdGenerator;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.live.utils.http.BatchHttpMessage;
import com.cmcm.user.account.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgSessionHelper implements HttpManager.HttpMsgInterceptor {

    private static final MsgSessionHelper instance;
    static {
        instance = new MsgSessionHelper();
    }

    public static MsgSessionHelper getInstance() {
        return instance;
    }

    private Map<String, List<SessionManager.BaseSessionHttpMsg2>> sessionMsgs = new HashMap<>();

    private MsgSessionHelper() {
        if (CommonsSDK.isBatchCheckEnabled()) {
            HttpManager.getInstance().setInterceptor(this);
        }
    }

    /**
     * Returns true when the message has been queued. It returns false when the message is not a
     * session message, cannot wait, batching is off or its tag has no open session. The map is
     * read under the same lock that the synchronized open and close methods use.
     */
    @Override
    public final boolean intercept(HttpMsg msg) {
        if (msg != null) {
            if (msg instanceof SessionManager.BaseSessionHttpMsg2) {
                SessionManager.BaseSessionHttpMsg2 sessionMsg = (SessionManager.BaseSessionHttpMsg2) msg;
                String tag = sessionMsg.getSessionTag();
                if (sessionMsg.canSessionWait()) {
                    if (CommonsSDK.isBatchCheckEnabled()) {
                        synchronized (MsgSessionHelper.this) {
                            if (sessionMsgs.containsKey(tag)) {
                                List<SessionManager.BaseSessionHttpMsg2> httpMsgs = sessionMsgs.get(tag);
                                httpMsgs.add(sessionMsg);
                                // send the queued messages as one batch once eight are waiting
                                if (httpMsgs.size() >= 8) {
                                    sendBatch(httpMsgs);
                                    httpMsgs.clear();
                                }
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    public final synchronized void openSession(@NonNull String tag) {
        if (!sessionMsgs.containsKey(tag)) {
            sessionMsgs.put(tag, new ArrayList<SessionManager.BaseSessionHttpMsg2>());
        }
    }

    public final synchronized void closeSession(@NonNull String tag) {
        if (sessionMsgs.containsKey(tag)) {
            List<SessionManager.BaseSessionHttpMsg2> httpMsgs = sessionMsgs.get(tag);
            if (!httpMsgs.isEmpty()) {
                sendBatch(httpMsgs);
            }
            // Once the tag is removed, later messages with this tag are no longer queued.
            sessionMsgs.remove(tag);
        }
    }

    /**
     * Each queued message gets a fresh id from MsgIdGenerator before all of them are wrapped in
     * one batch and sent at priority 10.
     */
    private static void sendBatch(List<SessionManager.BaseSessionHttpMsg2> httpMsgs) {
        if (!httpMsgs.isEmpty()) {
            for (SessionManager.BaseSessionHttpMsg2 httpMsg : httpMsgs) {
                httpMsg.setId(MsgIdGenerator.next());
            }
            BatchHttpMessage msg = new BatchHttpMessage(false, httpMsgs);
            msg.setPriority(10);
            HttpManager.getInstance().send(msg);
        }
    }
}
