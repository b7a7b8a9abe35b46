/*
 * Server stand-in: the IM token (/serverapi/getimtoken). The IM server (ShadowCMIMCore, the
 * stand-in for libcmim and its server) signs a user in only with the token issued here for them.
 */
package stubserver.routes;

import com.cmcm.cmim.ShadowCMIMCore;

import org.json.JSONObject;

import java.util.UUID;

import stubserver.AppServer;
import stubserver.Call;

public final class ImRoutes {
    private ImRoutes() {
    }

    public static void register(AppServer server) {
        server.route("/serverapi/getimtoken", ImRoutes::imToken);
    }

    /** A new IM token for "tuid" when "token" is that user's session; code 401 otherwise. */
    private static Object imToken(Call call) throws Exception {
        String uid = call.param("tuid");
        JSONObject user = call.state.find("users", "token", call.param("token"));
        if (user == null || uid.isEmpty() || !uid.equals(user.optString("uid"))) {
            return new JSONObject().put("code", 401);
        }
        String token = UUID.randomUUID().toString();
        ShadowCMIMCore.grantToken(uid, token);
        return new JSONObject().put("code", 200).put("userId", uid).put("token", token);
    }
}
