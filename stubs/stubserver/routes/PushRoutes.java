/*
 * Server stand-in routes of push (media-games-background.md job 22): the app reports its Firebase
 * token (/rpc/gcm/report) and links it to the signed-in user (/rpc/user/device, action 1; action 2
 * unlinks); the server keeps each token under seed key "push_tokens" ({regid, uid}) and push()
 * sends a message to a user's tokens through the Firebase messaging stand-in; the actions taken on a
 * push (/rpc/taskback/gcm) are kept in "push_actions".
 */
package stubserver.routes;

import com.google.firebase.messaging.FirebaseMessagingService;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;

import stubserver.AppServer;

public final class PushRoutes {
    private PushRoutes() {
    }

    public static void register(AppServer server) {
        server.route("/rpc/gcm/report", call -> {
            JSONObject user = call.user();
            keep(call.state.list("push_tokens"), call.param("regid"), call.param("oregid"),
                    user != null ? user.optString("uid") : null);
            return AppServer.Reply.json(new JSONObject().put("status", 200).put("code", 0));
        });
        server.route("/rpc/user/device", call -> {
            String uid = "2".equals(call.param("action")) ? "" : call.param("openid");
            keep(call.state.list("push_tokens"), call.param("regid"), null, uid);
            return AppServer.Reply.json(new JSONObject().put("status", 200).put("code", 0));
        });
        // What a user did with a push (FcmReportActionMessage: its action on the message), kept in
        // "push_actions"; code 0 takes it, as the app reads it.
        server.route("/rpc/taskback/gcm", call -> {
            JSONObject action = new JSONObject();
            for (String field : new String[]{"regid", "msgid", "pushid", "action", "from", "platform"}) {
                action.put(field, call.param(field));
            }
            call.state.list("push_actions").put(action);
            return AppServer.Reply.json(new JSONObject().put("status", 200).put("code", 0));
        });
    }

    /** Keeps a token (in place of the old one it replaces), under the given user if there is one. */
    static void keep(JSONArray tokens, String regid, String oldRegid, String uid) throws Exception {
        if (regid == null || regid.isEmpty()) {
            return;
        }
        JSONObject entry = null;
        for (int i = 0; i < tokens.length(); i++) {
            String known = tokens.getJSONObject(i).optString("regid");
            if (known.equals(regid) || known.equals(oldRegid)) {
                entry = tokens.getJSONObject(i);
            }
        }
        if (entry == null) {
            tokens.put(entry = new JSONObject().put("uid", ""));
        }
        entry.put("regid", regid);
        if (uid != null) {
            entry.put("uid", uid);
        }
    }

    /** Sends a push message (the app's "msg" JSON) to every token of the user; the count delivered. */
    public static int push(String uid, JSONObject msg) throws Exception {
        JSONArray tokens = AppServer.get().state().list("push_tokens");
        int delivered = 0;
        for (int i = 0; i < tokens.length(); i++) {
            JSONObject entry = tokens.getJSONObject(i);
            if (uid.equals(entry.optString("uid"))
                    && FirebaseMessagingService.send(entry.getString("regid"), Collections.singletonMap("msg", msg.toString()))) {
                delivered++;
            }
        }
        return delivered;
    }
}
