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
            LetterRoutes.visit(call.state, call.uid(), call.param("userid", call.uid()));
            return user == null ? AppServer.Reply.status(404, "no such user")
                    : new JSONObject().put("user_info", user).put("count_info", counts(call, user.optString("uid")));
        });
        // The banners above the lists: those the data holds.
        server.route("/banner/bannerToList", call -> call.state.list("banners"));
        // Search: type 1 finds users by name, type 2 lives by title or topic (letters' case aside).
        server.route("/search/searchkeyword", HomeRoutes::search);
        // The category row: the categories of the caller's area (or of every area).
        server.route("/navigation", call -> {
            JSONArray out = new JSONArray();
            JSONArray all = call.state.list("categories");
            JSONObject user = call.user();
            for (int i = 0; i < all.length(); i++) {
                String area = all.getJSONObject(i).optString("area");
                if (area.isEmpty() || user != null && area.equals(user.optString("area"))) {
                    out.put(all.getJSONObject(i));
                }
            }
            return out;
        });
        // The home's pop-up: the first queued one the caller hasn't been shown, then marked shown.
        server.route("/dialog/getDialogInfo", call -> {
            JSONArray dialogs = call.state.list("dialogs");
            for (int i = 0; i < dialogs.length(); i++) {
                JSONObject dialog = dialogs.getJSONObject(i);
                JSONArray seen = dialog.optJSONArray("seen") != null ? dialog.getJSONArray("seen") : new JSONArray();
                if (!seen.toString().contains("\"" + call.uid() + "\"")) {
                    dialog.put("seen", seen.put(call.uid()));
                    return new JSONObject().put("type", dialog.getInt("type")).put("dataStr", dialog.optString("dataStr"));
                }
            }
            return new JSONObject();
        });
        // The new user's follow guide: the users the caller doesn't follow, those who broadcast apart.
        server.route("/follow/reverseRelation", call -> {
            String me = call.param("tuid", call.uid());
            JSONArray registered = new JSONArray();
            JSONArray played = new JSONArray();
            JSONArray users = call.state.list("users");
            for (int i = 0; i < users.length(); i++) {
                JSONObject user = users.getJSONObject(i);
                String uid = user.optString("uid");
                if (uid.equals(me) || follows(call, me, uid)) {
                    continue;
                }
                (call.state.find("lives", "userid", uid) != null ? played : registered).put(new JSONObject()
                        .put("uid", uid).put("nickname", user.optString("nickname")).put("face", user.optString("face"))
                        .put("fans", counts(call, uid).getInt("follower_count")).put("level", user.optInt("level")));
            }
            return new JSONObject().put("registered", registered).put("login", new JSONArray()).put("played", played);
        });
        // Following the users the guide's follow names (open_id, comma-separated).
        server.route("/follow/followingUsers", call -> {
            String me = call.uid();
            for (String uid : call.param("open_id").split(",")) {
                if (!uid.isEmpty() && !follows(call, me, uid)) {
                    call.state.list("follows").put(new JSONObject().put("uid", me).put("fuid", uid));
                }
            }
            return null;
        });
        // The PK list: the PKs whose two lives are on air, with their scores ("is_pk" 1 while running).
        server.route("/livePk/pklistv2", call -> {
            JSONArray out = new JSONArray();
            JSONArray pks = call.state.list("pks");
            for (int i = 0; i < pks.length(); i++) {
                JSONObject pk = pks.getJSONObject(i);
                JSONObject a = call.state.find("lives", "vid", pk.optString("a_vid"));
                JSONObject b = call.state.find("lives", "vid", pk.optString("b_vid"));
                if (a != null && b != null && a.optInt("status") == 1 && b.optInt("status") == 1) {
                    out.put(new JSONObject().put("a_live", a).put("b_live", b).put("a_score", pk.optInt("a_score"))
                            .put("b_score", pk.optInt("b_score")).put("is_pk", pk.optInt("is_pk")));
                }
            }
            return page(call, out, "pklist");
        });
        // The multi-beam list: the lives on air that share their screen with guests ("beams"), each with
        // its guests; the app reads it as the PK list, so each live stands in both of a pair's places.
        server.route("/live/ninelist", call -> {
            JSONArray out = new JSONArray();
            JSONArray beams = call.state.list("beams");
            for (int i = 0; i < beams.length(); i++) {
                JSONObject live = call.state.find("lives", "vid", beams.getJSONObject(i).optString("vid"));
                JSONArray guests = beams.getJSONObject(i).optJSONArray("guests");
                if (live != null && live.optInt("status") == 1) {
                    JSONArray tqav = new JSONArray();
                    for (int g = 0; guests != null && g < guests.length(); g++) {
                        JSONObject guest = call.state.user(guests.getString(g));
                        tqav.put(new JSONObject().put("sex", guest.optString("sex")).put("faceUrl", guest.optString("face")));
                    }
                    JSONObject beam = new JSONObject(live.toString()).put("tqavuser", tqav);
                    out.put(new JSONObject().put("a_live", beam).put("b_live", beam));
                }
            }
            return page(call, out, "pklist");
        });
        // Preferences: the broadcasters (users with a live) and the topics of the lives, those the caller
        // saved marked; saving keeps the chosen ids (comma-joined) as the caller's.
        server.route("/fond/getFondList", call -> {
            JSONObject fond = call.state.find("fonds", "uid", call.uid());
            String hosts = "," + (fond == null ? "" : fond.optString("fond_broadcast_id")) + ",";
            String tags = "," + (fond == null ? "" : fond.optString("fond_tag_id")) + ",";
            JSONArray broadcasts = new JSONArray();
            JSONArray topics = new JSONArray();
            java.util.Set<String> seen = new java.util.HashSet<>();
            JSONArray all = call.state.list("lives");
            for (int i = 0; i < all.length(); i++) {
                JSONObject live = all.getJSONObject(i);
                JSONObject host = call.state.user(live.optString("userid"));
                if (host != null && seen.add("u" + live.optString("userid"))) {
                    broadcasts.put(new JSONObject().put("broadcast_id", host.optString("uid")).put("broadcast_name", host.optString("nickname"))
                            .put("cover_url", host.optString("face")).put("select_status", hosts.contains("," + host.optString("uid") + ",") ? 1 : 0));
                }
                if (!live.optString("topicid").isEmpty() && seen.add("t" + live.optString("topicid"))) {
                    topics.put(new JSONObject().put("tag_id", live.optString("topicid")).put("tag_name", live.optString("topic"))
                            .put("select_status", tags.contains("," + live.optString("topicid") + ",") ? 1 : 0));
                }
            }
            return new JSONObject().put("broadcast_list", broadcasts).put("tag_list", topics);
        });
        server.route("/fond/saveFond", call -> {
            JSONObject fond = call.state.find("fonds", "uid", call.uid());
            if (fond == null) {
                call.state.list("fonds").put(fond = new JSONObject().put("uid", call.uid()));
            }
            return fond.put("fond_broadcast_id", call.param("fond_broadcast_id", "")).put("fond_tag_id", call.param("fond_tag_id", ""));
        });
        // The countries with lives on air, each with its lives, a page at a time.
        server.route("/CountryLive/getCountryVideoThree", call -> {
            java.util.Map<String, JSONArray> byCountry = new java.util.LinkedHashMap<>();
            JSONArray onAir = lives(call, new String[] {"status", "1"});
            for (int i = 0; i < onAir.length(); i++) {
                String code = onAir.getJSONObject(i).optString("countryCode");
                byCountry.computeIfAbsent(code, c -> new JSONArray()).put(onAir.getJSONObject(i));
            }
            JSONArray countries = new JSONArray();
            for (java.util.Map.Entry<String, JSONArray> e : byCountry.entrySet()) {
                countries.put(new JSONObject().put("countryCode", e.getKey()).put("list", e.getValue())
                        .put("countryName", new java.util.Locale("", e.getKey()).getDisplayCountry(java.util.Locale.ENGLISH))
                        .put("countryNum", e.getValue().length()));
            }
            JSONObject data = page(call, countries, "video_info");
            return AppServer.Reply.json(new JSONObject().put("status", 200).put("data", data).put("next_page", data.getString("next_page")));
        });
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
