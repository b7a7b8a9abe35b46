/* Server stand-in: the paths of settings, web pages and the host check. */
package stubserver.routes;

import com.cmcm.http.check.HostDefine;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Random;

import stubserver.AppServer;
import stubserver.Call;
import stubserver.ServerState;

/**
 * Settings and account safety: a bind's show and status flags (the list "binds" that sign-in's
 * /bind/report fills), e-mail bind codes (written to the log as a mail would carry them), appeals,
 * the caller's switches and message-notice choices, and the big spenders' notices ("big_r": who
 * spent what in whose rooms). Web pages: every portal page below /app and /protocol is a
 * plain page naming its path, and /dns/v1/index offers this server for every host the app replaces.
 */
public final class SettingsRoutes {
    private static final Random RANDOM = new Random();

    private SettingsRoutes() {
    }

    public static void register(AppServer server) {
        server.route("/bind/edit", SettingsRoutes::editBind);
        server.route("/bind/getcode", call -> {
            String code = String.valueOf(100000 + RANDOM.nextInt(900000)); // the app takes six digits
            JSONObject mail = new JSONObject().put("uid", call.uid()).put("mail", call.param("mail")).put("code", code);
            call.state.list("mail_codes").put(mail);
            System.out.println("server stand-in: mail to " + call.param("mail") + ": code " + code);
            return new JSONObject();
        });
        server.route("/bind/checkcode", SettingsRoutes::checkCode);
        server.route("/sns/userAppeal", call -> {
            JSONObject appeal = new JSONObject().put("appealid", call.state.nextId())
                    .put("lasttime", String.valueOf(System.currentTimeMillis() / 1000));
            for (String field : new String[]{"uid", "email", "looktext", "appeal", "appeal_tag", "type", "score"}) {
                appeal.put(field, field(call, field));
            }
            call.state.list("appeals").put(appeal);
            return appeal;
        });
        server.route("/offon/set", call -> {
            JSONObject switches = object(call.user(), "switches");
            String key = call.param("key", "");
            switches.put(key, switches.optInt(key, 0) == 1 ? 0 : 1);
            return new JSONObject().put("ok", 1).put(key, switches.getInt(key));
        });
        // The switches the caller has set (one not set keeps the app's own default), and its translate
        // switch as /translate/update keeps it (0 on, 1 off: off until set).
        server.route("/offon/all", call -> new JSONObject(object(call.user(), "switches").toString()));
        server.route("/translate/status", call -> new JSONObject().put("status", object(call.user(), "switches").optInt("translate", 1)));
        server.route("/translate/update", call -> {
            object(call.user(), "switches").put("translate", call.intParam("status", 0));
            return new JSONObject();
        });
        server.route("/converse/setUserMessageOn", call -> messageNotice(call, true));
        server.route("/converse/setUserMessageOff", call -> messageNotice(call, false));
        server.route("/BigR/lists", SettingsRoutes::bigSpenders);
        server.route("/BigR/notice", call -> {
            JSONObject row = bigSpender(call.state, call.uid(), call.param("targetid"));
            if (row == null) {
                return AppServer.Reply.status(404, "not found");
            }
            row.put("remindstate", call.intParam("remindstate", 0));
            return new JSONObject().put("remindstate", row.getInt("remindstate"));
        });
        server.route("/dns/v1/index", call -> {
            JSONArray hosts = new JSONArray();
            for (String host : HostDefine.HOST_REPLACE_ARRAY) {
                hosts.put(new JSONObject().put("host", host).put("ping_verb", "get")
                        .put("list", new JSONArray().put(AppServer.get().url())));
            }
            return AppServer.Reply.json(new JSONObject().put("status", 200)
                    .put("control", new JSONObject().put("reset", 0).put("version", 5)).put("common", hosts));
        });
        for (String portal : new String[]{"/app/*", "/protocol/*"}) {
            server.route(portal, call -> AppServer.Reply.page(200, "text/html",
                    "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + call.path + "</title></head><body><h1>"
                            + call.path + "</h1></body></html>"));
        }
    }

    /** A form field, or a text part of a multipart body (an appeal with images: values URL-encoded). */
    static String field(Call call, String name) throws Exception {
        java.util.regex.Matcher part = java.util.regex.Pattern.compile("name=\"" + name + "\"\r?\n\r?\n([^\r\n]*)").matcher(call.body);
        return part.find() ? java.net.URLDecoder.decode(part.group(1), "UTF-8") : call.param(name, "");
    }

    /** Sets the show and status flags of the caller's bind of that kind and uid; answers the caller's binds. */
    private static Object editBind(Call call) throws Exception {
        JSONArray all = call.state.list("binds");
        for (int i = 0; i < all.length(); i++) {
            JSONObject bind = all.getJSONObject(i);
            if (bind.optString("uid").equals(call.uid()) && bind.optString("bind_type").equals(call.param("bind_type"))
                    && bind.optString("bind_uid").equals(call.param("bind_uid"))) {
                bind.put("isshow", call.param("isshow", bind.optString("isshow")));
                bind.put("bind_status", call.param("bind_status", bind.optString("bind_status")));
                return SignInRoutes.binds(call.state, call.uid());
            }
        }
        return AppServer.Reply.status(404, "no such bind");
    }

    /** The last code mailed to that address for the caller; a match binds the address (bind_type 108, e-mail). */
    private static Object checkCode(Call call) throws Exception {
        JSONArray codes = call.state.list("mail_codes");
        for (int i = codes.length() - 1; i >= 0; i--) {
            JSONObject mail = codes.getJSONObject(i);
            if (mail.optString("uid").equals(call.uid()) && mail.optString("mail").equals(call.param("mail"))) {
                if (!mail.optString("code").equals(call.param("code"))) {
                    break;
                }
                codes.remove(i);
                JSONObject bind = new JSONObject().put("uid", call.uid()).put("bind_type", "108")
                        .put("bind_uid", call.param("mail")).put("bind_uname", call.param("mail"))
                        .put("bind_status", "1").put("isshow", "0");
                call.state.list("binds").put(bind);
                return bind;
            }
        }
        return AppServer.Reply.status(400, "wrong code");
    }

    /** Turns the caller's notices of a host on or off (type 6, from the caller's own id: all hosts; type 2: a chat's letters, of rid). */
    private static Object messageNotice(Call call, boolean on) throws Exception {
        JSONObject me = call.user();
        if (me == null) {
            return AppServer.Reply.status(404, "no such user");
        }
        JSONArray off = me.optJSONArray("notice_off");
        if (off == null) {
            me.put("notice_off", off = new JSONArray());
        }
        String host = "2".equals(call.param("type")) ? call.param("rid") : call.param("hostid", "");
        for (int i = off.length() - 1; i >= 0; i--) {
            if (off.getString(i).equals(host)) {
                off.remove(i);
            }
        }
        if (!on) {
            off.put(host);
        }
        return new JSONObject().put("code", on ? "1" : "0");
    }

    /** Who spent in the caller's rooms, most first, ten a page. */
    private static Object bigSpenders(Call call) throws Exception {
        JSONArray rows = call.state.list("big_r");
        JSONArray mine = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            JSONObject user = call.state.user(row.optString("uid"));
            if (row.optString("hostid").equals(call.uid()) && user != null) {
                mine.put(new JSONObject(user.toString()).put("contribution", row.optInt("contribution"))
                        .put("remindstate", row.optInt("remindstate")));
            }
        }
        int page = Math.max(1, call.intParam("pageIndex", 1));
        JSONArray out = new JSONArray();
        for (int i = (page - 1) * 10; i < mine.length() && i < page * 10; i++) {
            out.put(mine.get(i));
        }
        return new JSONObject().put("userlist", out).put("nextpage", mine.length() > page * 10 ? 1 : 0);
    }

    private static JSONObject bigSpender(ServerState state, String host, String uid) throws Exception {
        JSONArray rows = state.list("big_r");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (row.optString("hostid").equals(host) && row.optString("uid").equals(uid)) {
                return row;
            }
        }
        return null;
    }

    private static JSONObject object(JSONObject item, String field) throws Exception {
        if (item == null) {
            return new JSONObject();
        }
        JSONObject value = item.optJSONObject(field);
        if (value == null) {
            item.put(field, value = new JSONObject());
        }
        return value;
    }
}
