/* Server stand-in: the paths of sign-in and account (/sns, /user, /bind). */
package stubserver.routes;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.AppServer;
import stubserver.Call;
import stubserver.ServerState;

/**
 * Sign-in: the sign-in service's access token names its account ("account.random", see the SDK
 * stand-in); /sns/appLoginCM finds the user of that account (404 for an account with no user yet,
 * which the app answers with /sns/saveUserInfo), and each sign-in gives the user a new token. The
 * login buttons come from "signin_channels"; binds are kept in the list "binds".
 */
public final class SignInRoutes {
    private static final Pattern PART = Pattern.compile("name=\"([^\"]+)\"\\r?\\n\\r?\\n([^\\r\\n]*)");

    private SignInRoutes() {
    }

    public static void register(AppServer server) {
        server.route("/sns/appLoginCM", SignInRoutes::appLogin);
        server.route("/sns/saveUserInfo", SignInRoutes::saveUserInfo);
        // The sign-in check: the seed's buttons, tabs and policy version, its policy page on this server.
        server.route("/sns/checkList", call -> {
            JSONObject check = new JSONObject(call.state.root().getJSONObject("signin_channels").toString());
            return check.put("agreement_link", AppServer.get().url() + check.optString("agreement_link"));
        });
        server.route("/user/isNickNameExist", SignInRoutes::nicknameExists);
        server.route("/user/editnew", SignInRoutes::editUser);
        server.route("/user/uploadface", SignInRoutes::uploadFace);
        server.route("/face/*", call -> { // an uploaded face, byte for byte
            JSONObject file = call.state.find("files", "path", call.path);
            return file == null ? AppServer.Reply.page(404, "text/plain", "no file " + call.path)
                    : AppServer.Reply.page(200, "image/jpeg", file.getString("data"));
        });
        // The session's own token, for the holder of a session the sign-in granted (the app reads
        // the status alone); 404 for no such session.
        server.route("/user/authToken", call -> {
            JSONObject user = call.state.find("users", "token", call.param("token", "-"));
            return user == null ? AppServer.Reply.status(404, null)
                    : new JSONObject().put("uid", user.getString("uid")).put("token", user.getString("token"));
        });
        server.route("/bind/report", SignInRoutes::reportBind);
        server.route("/bind/get", call -> binds(call.state, call.param("uid", call.uid())));
        // The sign-in screen asks whether this device is barred (a device id of "forbidden_devices").
        server.route("/sns/selectdevice", call -> new JSONObject().put("devicesstatus",
                call.state.find("forbidden_devices", "deviceid", call.param("deviceid")) != null ? "1" : "0"));
        // The home's first-recharge and castle state: no first-recharge offer (as /com/listsV2's
        // "first"), no castle running.
        server.route("/user/optionalInfo", call -> call.user() == null ? AppServer.Reply.status(404, null)
                : new JSONObject().put("firstRecharge", 0).put("firstTotalGold", 0).put("castleStatus", -1).put("castleLastTime", 0));
        // The device's country for a user who has none yet: kept as the user's country and area
        // (which /navigation reads); a user whose country is known keeps it (605, which the app takes).
        server.route("/user/setcountrycode", call -> {
            JSONObject user = call.user();
            String country = call.param("countryCode").trim().toUpperCase(java.util.Locale.ROOT);
            if (user == null || country.isEmpty()) {
                return AppServer.Reply.status(user == null ? 404 : 400, null);
            }
            if (!user.optString("countryCode").isEmpty()) {
                return AppServer.Reply.status(605, new JSONObject().put("countryCode", user.getString("countryCode")));
            }
            user.put("countryCode", country).put("area", user.optString("area", country));
            return new JSONObject().put("countryCode", country).put("area", user.getString("area"));
        });
    }

    /** The sign-in service's account named by the access token, or "" for a token of no account. */
    private static String account(Call call) {
        String token = call.param("access_token");
        int dot = token.indexOf('.');
        return dot > 0 ? token.substring(0, dot) : "";
    }

    private static Object appLogin(Call call) throws Exception {
        String account = account(call);
        if (account.isEmpty()) {
            return AppServer.Reply.status(403, null);
        }
        JSONObject user = call.state.find("users", "cm_account", account);
        return user == null ? AppServer.Reply.status(404, null) : signedIn(user);
    }

    /** Makes the user of a new account from what the app sends (its register form's fields). */
    private static Object saveUserInfo(Call call) throws Exception {
        String account = account(call);
        if (account.isEmpty()) {
            return AppServer.Reply.status(403, null);
        }
        JSONObject user = call.state.find("users", "cm_account", account);
        if (user == null) {
            user = new JSONObject();
            user.put("uid", call.state.nextId());
            user.put("cm_account", account);
            user.put("nickname", call.param("data[nickname]"));
            user.put("face", call.param("data[face]"));
            user.put("big_face", call.param("data[big_face]"));
            user.put("sex", call.param("data[sex]"));
            user.put("birthday", call.param("data[birthday]"));
            user.put("email", call.param("data[email]"));
            user.put("mobile", call.param("data[mobile]"));
            user.put("reg_type", call.param("data[from]"));
            user.put("level", "1");
            user.put("gold", "0");
            user.put("time", String.valueOf(System.currentTimeMillis() / 1000));
            call.state.list("users").put(user);
        }
        return signedIn(user);
    }

    private static JSONObject signedIn(JSONObject user) throws Exception {
        user.put("token", UUID.randomUUID().toString().replace("-", ""));
        JSONObject counts = new JSONObject();
        counts.put("follower_count", user.optInt("follower_count"));
        counts.put("following_count", user.optInt("following_count"));
        JSONObject out = new JSONObject();
        out.put("user_info", shown(user));
        out.put("count_info", counts);
        out.put("time", user.optString("time"));
        return new JSONObject().put("token", user.getString("token")).put("user", out);
    }

    /** 400 for no name, 603 (with a free name to suggest) when another user has it, else 200. */
    private static Object nicknameExists(Call call) throws Exception {
        String name = call.param("nickname").trim();
        if (name.isEmpty()) {
            return AppServer.Reply.status(400, null);
        }
        JSONObject owner = call.state.find("users", "nickname", name);
        if (owner == null || owner.optString("uid").equals(call.uid())) {
            return null;
        }
        String suggest = name;
        for (int i = 1; call.state.find("users", "nickname", suggest) != null; i++) {
            suggest = name + i;
        }
        return AppServer.Reply.status(603, new JSONObject().put("suggest_nickname", suggest));
    }

    /** The text parts of a multipart body (name, URL-decoded value); the token names the caller. */
    private static Map<String, String> parts(Call call) throws Exception {
        Map<String, String> parts = new HashMap<>();
        Matcher m = PART.matcher(call.body);
        while (m.find()) {
            parts.put(m.group(1), URLDecoder.decode(m.group(2), "UTF-8"));
        }
        return parts;
    }

    private static Object editUser(Call call) throws Exception {
        Map<String, String> parts = parts(call);
        JSONObject user = call.state.find("users", "token", parts.get("token"));
        if (user == null) {
            return AppServer.Reply.status(402, null);
        }
        for (String field : new String[]{"nickname", "sex", "birthday"}) {
            if (parts.containsKey(field)) {
                user.put(field, parts.get(field));
            }
        }
        return new JSONObject().put("user", shown(user));
    }

    /** The user as others may see it: without its token and sign-in account. */
    private static JSONObject shown(JSONObject user) throws Exception {
        JSONObject copy = new JSONObject(user.toString());
        copy.remove("token");
        copy.remove("cm_account");
        return copy;
    }

    private static Object uploadFace(Call call) throws Exception {
        JSONObject user = call.state.find("users", "token", parts(call).get("token"));
        int image = call.body.indexOf("Content-Type: image/jpeg");
        if (user == null) {
            return AppServer.Reply.status(402, null);
        }
        if (image < 0) {
            return AppServer.Reply.status(400, null);
        }
        String path = "/face/" + user.getString("uid") + "-" + call.state.nextId() + ".jpg", face = AppServer.get().url() + path;
        int jpeg = call.body.indexOf("\n\n", image) + 2; // the image part's bytes, up to the closing boundary
        call.state.list("files").put(new JSONObject().put("path", path).put("data", call.body.substring(jpeg, call.body.lastIndexOf("\n\n--"))));
        user.put("face", face);
        user.put("big_face", face);
        return new JSONObject().put("user", shown(user));
    }

    /** Keeps the caller's bind of the kind posted (one per kind); a phone bind is a real number. */
    private static Object reportBind(Call call) throws Exception {
        String uid = call.uid();
        if (uid.isEmpty()) {
            return AppServer.Reply.status(402, null);
        }
        JSONArray all = call.state.list("binds");
        for (int i = all.length() - 1; i >= 0; i--) {
            JSONObject b = all.getJSONObject(i);
            if (b.optString("uid").equals(uid) && b.optString("bind_type").equals(call.param("bind_type"))) {
                all.remove(i);
            }
        }
        JSONObject bind = new JSONObject();
        bind.put("uid", uid);
        for (String field : new String[]{"bind_uid", "bind_uname", "bind_type", "bind_url", "bind_token"}) {
            bind.put(field, call.param(field));
        }
        bind.put("bind_status", "1");
        bind.put("isshow", "1");
        bind.put("is_real_mobile", "104".equals(call.param("bind_type")) ? 1 : 0);
        all.put(bind);
        return binds(call.state, uid);
    }

    static JSONObject binds(ServerState state, String uid) throws Exception {
        JSONArray mine = new JSONArray();
        JSONArray all = state.list("binds");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optString("uid").equals(uid)) {
                mine.put(all.getJSONObject(i));
            }
        }
        JSONObject user = state.user(uid);
        return new JSONObject().put("bindInfo", mine).put("level", user == null ? 0 : user.optInt("level"));
    }
}
