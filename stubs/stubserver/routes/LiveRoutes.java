/* Server stand-in: the paths of the live rooms, watching and broadcasting. */
package stubserver.routes;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.AppServer;
import stubserver.Call;

public final class LiveRoutes {
    private LiveRoutes() {
    }

    public static void register(AppServer server) {
        // A viewer enters a live: counted among its viewers; answers their speaking rights there.
        server.route("/message/videocount", call -> {
            String uid = call.param("uid", call.uid());
            JSONObject live = call.state.find("lives", "vid", call.param("videoid"));
            JSONObject host = live == null ? null : call.state.user(live.optString("userid"));
            JSONArray viewers = live == null ? new JSONArray() : array(live, "viewers");
            if (live != null && !has(viewers, uid)) {
                viewers.put(uid);
            }
            return new JSONObject()
                    .put("forbid", host != null && has(array(host, "muted"), uid) ? 1 : 0)
                    .put("interval", 0)
                    .put("blacklist", host != null && has(array(host, "blacklist"), uid) ? 1 : 0)
                    .put("isAdmin", host != null && has(array(host, "admins"), uid) ? 1 : 0)
                    .put("forbid_admin", 0)
                    .put("nowusercount", viewers.length());
        });
        // A video's info and its host's: a live ended by its host reads status 2.
        server.route("/live/queryinfo", call -> {
            JSONObject live = call.state.find("lives", "vid", call.param("videoid"));
            if (live == null) {
                return AppServer.Reply.status(404, "no such video");
            }
            JSONObject host = call.state.user(live.optString("userid"));
            return new JSONObject().put("video_info", live).put("user_info", host == null ? new JSONObject() : host);
        });
        // A user's card: their profile as the server holds it (the sign-in token left out).
        server.route("/user/getinfo", call -> {
            JSONObject user = call.state.user(call.param("userid"));
            if (user == null) {
                return AppServer.Reply.status(404, "no such user");
            }
            JSONObject info = new JSONObject(user.toString());
            info.remove("token");
            String me = call.uid();
            info.put("is_relation", has(array(user, "fans"), me) ? 1 : 0)
                    .put("blockState", has(array(user, "blacklist"), me) ? 1 : 0)
                    .put("isAdmin", has(array(user, "admins"), me) ? 1 : 0);
            return new JSONObject().put("user", new JSONObject().put("user_info", info));
        });
        // The caller follows or unfollows open_id: the caller's "follows", the other's "fans".
        server.route("/follow/following", call -> follow(call, true));
        server.route("/follow/unfollowing", call -> follow(call, false));
    }

    private static Object follow(Call call, boolean follow) throws Exception {
        JSONObject me = call.user();
        JSONObject other = call.state.user(call.param("open_id"));
        if (me == null || other == null) {
            return AppServer.Reply.status(404, "no such user");
        }
        set(array(me, "follows"), other.optString("uid"), follow);
        set(array(other, "fans"), me.optString("uid"), follow);
        return new JSONObject().put("open_id", other.optString("uid")).put("follow", follow ? 1 : 0);
    }

    static JSONArray array(JSONObject item, String field) {
        JSONArray list = item.optJSONArray(field);
        if (list == null) {
            list = new JSONArray();
            try {
                item.put(field, list);
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return list;
    }

    static boolean has(JSONArray list, String value) {
        for (int i = 0; i < list.length(); i++) {
            if (value.equals(list.optString(i))) {
                return true;
            }
        }
        return false;
    }

    private static void set(JSONArray list, String value, boolean present) {
        for (int i = list.length() - 1; i >= 0; i--) {
            if (value.equals(list.optString(i))) {
                list.remove(i);
            }
        }
        if (present) {
            list.put(value);
        }
    }
}
