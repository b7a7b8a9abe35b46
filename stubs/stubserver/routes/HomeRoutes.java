/* Server stand-in: the paths of the home screen, its tabs and lists. */
package stubserver.routes;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.AppServer;
import stubserver.Call;

public final class HomeRoutes {
    private HomeRoutes() {
    }

    public static void register(AppServer server) {
        // The Featured tab: the lives, those on air first, a page at a time (page counts from 1).
        server.route("/live/featured", call -> page(call, lives(call, null), "video_info"));
        // A user's profile, as the home and the me tab read it.
        server.route("/home/getprofile", call -> {
            JSONObject user = call.state.user(call.param("userid", call.uid()));
            return user == null ? AppServer.Reply.status(404, "no such user")
                    : new JSONObject().put("user_info", user).put("count_info", counts(call, user.optString("uid")));
        });
        // The banners above the lists: those the data holds.
        server.route("/banner/bannerToList", call -> call.state.list("banners"));
    }

    /** A user's follow counts from the "follows" list ({uid, fuid}: uid follows fuid). */
    static JSONObject counts(Call call, String uid) throws Exception {
        JSONArray follows = call.state.list("follows");
        java.util.Set<String> following = new java.util.HashSet<>();
        java.util.Set<String> followers = new java.util.HashSet<>();
        for (int i = 0; i < follows.length(); i++) {
            JSONObject f = follows.getJSONObject(i);
            if (uid.equals(f.optString("uid"))) {
                following.add(f.optString("fuid"));
            } else if (uid.equals(f.optString("fuid"))) {
                followers.add(f.optString("uid"));
            }
        }
        int followingCount = following.size();
        following.retainAll(followers);
        return new JSONObject().put("following_count", followingCount).put("follower_count", followers.size())
                .put("friends_count", following.size());
    }

    /** The lives of the state, on air first; only those whose field has the value, when a field is given. */
    static JSONArray lives(Call call, String[] field) {
        JSONArray all = call.state.list("lives");
        JSONArray out = new JSONArray();
        for (int status = 1; status >= 0; status--) {
            for (int i = 0; i < all.length(); i++) {
                JSONObject live = all.optJSONObject(i);
                if (live.optInt("status") == status && (field == null || field[1].equals(live.optString(field[0])))) {
                    out.put(live);
                }
            }
        }
        return out;
    }

    /** One page of the list under the key: "page" (from 1) and "pagesize"; "next_page" is 0 on the last. */
    static JSONObject page(Call call, JSONArray items, String key) throws Exception {
        int size = Math.max(1, call.intParam("pagesize", call.intParam("page_size", 20)));
        int from = (Math.max(1, call.intParam("page", call.intParam("page_index", 1))) - 1) * size;
        JSONArray part = new JSONArray();
        for (int i = from; i < items.length() && i < from + size; i++) {
            part.put(items.get(i));
        }
        return new JSONObject().put(key, part).put("next_page", from + size < items.length() ? "1" : "0")
                .put("time", System.currentTimeMillis() / 1000).put("rid", call.state.nextId());
    }
}
