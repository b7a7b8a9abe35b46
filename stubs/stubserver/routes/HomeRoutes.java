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
        // Search: type 1 finds users by name, type 2 lives by title or topic (letters' case aside).
        server.route("/search/searchkeyword", HomeRoutes::search);
    }

    static Object search(Call call) throws Exception {
        String keyword = call.param("keyword").trim().toLowerCase(java.util.Locale.ROOT);
        int type = call.intParam("type", 1);
        JSONArray found = new JSONArray();
        JSONArray items = type == 1 ? call.state.list("users") : lives(call, null);
        for (int i = 0; !keyword.isEmpty() && i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            String text = type == 1 ? item.optString("nickname") : item.optString("title") + " " + item.optString("topic");
            if (!text.toLowerCase(java.util.Locale.ROOT).contains(keyword)) {
                continue;
            }
            if (type != 1) {
                found.put(item);
                continue;
            }
            String uid = item.optString("uid");
            JSONObject live = call.state.find("lives", "userid", uid);
            found.put(new JSONObject().put("user_id", uid).put("nickname", item.optString("nickname"))
                    .put("face", item.optString("face")).put("praise", 0).put("sex", item.optInt("sex"))
                    .put("level", item.optInt("level")).put("follower_count", counts(call, uid).getInt("follower_count"))
                    .put("is_followed", follows(call, call.uid(), uid) ? 1 : 0)
                    .put("is_live", live != null && live.optInt("status") == 1 ? 1 : 0));
        }
        JSONObject out = page(call, found, "data_info").put("type", type).put("keyword", call.param("keyword"));
        return out.put("location", new JSONArray());
    }

    static boolean follows(Call call, String uid, String fuid) {
        JSONArray follows = call.state.list("follows");
        for (int i = 0; i < follows.length(); i++) {
            JSONObject f = follows.optJSONObject(i);
            if (uid.equals(f.optString("uid")) && fuid.equals(f.optString("fuid"))) {
                return true;
            }
        }
        return false;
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
