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
        // The Featured tab: the lives, those on air first, a page at a time (page counts from 1), with
        // the operation cards (state "operations") the list places by their "order".
        server.route("/live/featured", call -> page(call, lives(call, null), "video_info").put("banner_info", call.state.list("operations")));
        // A user's profile, as the home and the me tab read it, with the caller's relation to another user.
        server.route("/home/getprofile", call -> {
            JSONObject user = call.state.user(call.param("userid", call.uid()));
            LetterRoutes.visit(call.state, call.uid(), call.param("userid", call.uid()));
            if (user == null) {
                return AppServer.Reply.status(404, "no such user");
            }
            String uid = user.optString("uid");
            JSONObject info = uid.equals(call.uid()) ? user : new JSONObject(user.toString()).put("is_relation", relation(call, uid));
            return new JSONObject().put("user_info", info).put("count_info", counts(call, uid)).put("poster", user.optJSONArray("poster"));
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
        // The follow suggestions a push leads to: the users the caller doesn't follow, those on air first, with
        // how many the caller follows.
        server.route("/follow/pushFollowList", call -> {
            JSONArray out = new JSONArray();
            JSONArray users = call.state.list("users");
            for (int status = 1; status >= 0; status--) {
                for (int i = 0; i < users.length(); i++) {
                    String uid = users.getJSONObject(i).optString("uid");
                    JSONArray own = lives(call, new String[] {"userid", uid});
                    int onAir = where(own, "status", "1").length() > 0 ? 1 : 0;
                    if (onAir == status && !uid.equals(call.uid()) && !follows(call, call.uid(), uid)) {
                        JSONObject user = users.getJSONObject(i);
                        out.put(new JSONObject().put("uid", uid).put("nickname", user.optString("nickname")).put("face", user.optString("face"))
                                .put("praise", "0").put("videocount", own.length()).put("is_verified", 0).put("is_live", onAir)
                                .put("follower_count", counts(call, uid).getInt("follower_count")));
                    }
                }
            }
            return AppServer.Reply.json(new JSONObject().put("status", 200).put("data", out)
                    .put("follow_num", counts(call, call.uid()).getInt("following_count")));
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
        // What the home asks for on opening. The follow tab: its followed lives and, to recommend, the
        // lives on air of users not followed (both in /batch/custom); its red dot (status 1 while a
        // followed user's live is on air); the bubble naming the followed users whose lives went on
        // air since the caller was last told.
        server.route("/live/getUserFollowersVideo", call -> page(call, followedLives(call), "video_info"));
        server.route("/index/followRecommend", call -> {
            JSONArray out = new JSONArray();
            JSONArray onAir = lives(call, new String[] {"status", "1"});
            for (int i = 0; i < onAir.length(); i++) {
                String host = onAir.getJSONObject(i).optString("userid");
                if (!host.equals(call.uid()) && !follows(call, call.uid(), host)) {
                    out.put(onAir.getJSONObject(i));
                }
            }
            return new JSONObject().put("video_info", out).put("rid", call.state.nextId());
        });
        server.route("/live/followdot", call -> {
            JSONArray followed = followedLives(call);
            return new JSONObject().put("isLoyalUser", 0)
                    .put("status", followed.length() > 0 && followed.getJSONObject(0).optInt("status") == 1 ? 1 : 0);
        });
        server.route("/Follow/bubbleNotification", call -> {
            JSONArray icons = new JSONArray();
            JSONArray followed = followedLives(call);
            for (int i = 0; i < followed.length(); i++) {
                JSONObject live = followed.getJSONObject(i);
                String told = call.uid() + ":" + live.optString("vid");
                if (live.optInt("status") == 1 && call.state.find("follow_bubbles", "told", told) == null) {
                    call.state.list("follow_bubbles").put(new JSONObject().put("told", told));
                    icons.put(new JSONObject().put("uid", live.optString("userid")).put("icon", live.optString("uface")));
                }
            }
            return new JSONObject().put("type", "live").put("total", icons.length()).put("list", icons);
        });
        // The newest lives on air first (ids grow with each live), of a gender: 2 men, 3 women, else all.
        server.route("/live/newlive", call -> {
            java.util.List<JSONObject> onAir = new java.util.ArrayList<>();
            JSONArray all = lives(call, new String[] {"status", "1"});
            String sex = call.param("gender").equals("2") ? "1" : call.param("gender").equals("3") ? "0" : null;
            for (int i = 0; i < all.length(); i++) {
                if (sex == null || sex.equals(all.getJSONObject(i).optString("sex"))) {
                    onAir.add(all.getJSONObject(i));
                }
            }
            onAir.sort((a, b) -> Long.compare(b.optLong("vid"), a.optLong("vid")));
            return page(call, new JSONArray(onAir), "video_info");
        });
        // The world list: the most watched lives on air ("star") and all lives on air, paged ("around").
        server.route("/Index/world", call -> {
            java.util.List<JSONObject> star = new java.util.ArrayList<>();
            JSONArray onAir = lives(call, new String[] {"status", "1"});
            for (int i = 0; i < onAir.length(); i++) {
                star.add(onAir.getJSONObject(i));
            }
            star.sort((a, b) -> Integer.compare(b.optInt("watchnumber"), a.optInt("watchnumber")));
            return new JSONObject().put("star", new JSONObject().put("video_info", new JSONArray(star)).put("rid", call.state.nextId()))
                    .put("around", page(call, onAir, "video_info"));
        });
        // The topics a game live can take: those of the lives held, once each.
        server.route("/Topic/getGameTopicList", call -> {
            JSONArray topics = new JSONArray();
            java.util.Set<String> seen = new java.util.HashSet<>();
            JSONArray all = call.state.list("lives");
            for (int i = 0; i < all.length(); i++) {
                JSONObject live = all.getJSONObject(i);
                if (!live.optString("topicid").isEmpty() && seen.add(live.optString("topicid"))) {
                    topics.put(new JSONObject().put("topicid", live.optString("topicid")).put("topicname", live.optString("topic")));
                }
            }
            return topics;
        });
        // The effects the user wears: each chosen, unexpired bag item, by its product type.
        server.route("/user/effectlist", call -> {
            JSONArray effects = new JSONArray();
            JSONArray bag = call.state.list("bag");
            for (int i = 0; i < bag.length(); i++) {
                JSONObject item = bag.getJSONObject(i);
                JSONObject goods = call.state.find("goods", "goods_id", item.optString("goods_id"));
                if (goods != null && item.optString("uid").equals(call.param("uid", call.uid())) && item.optInt("chosen") == 1
                        && item.optLong("expiration") > System.currentTimeMillis() / 1000) {
                    effects.put(new JSONObject().put("type", goods.optInt("productType")).put("name", goods.optString("name"))
                            .put("effect", goods.optInt("goods_id")));
                }
            }
            return new JSONObject().put("list", effects).put("initStatus", 0);
        });
        // The live materials on offer (no seed: none), the home's theme of the caller's area and app
        // ("themes"; none: 404, the app keeps its own), and the caller's location, kept on the user.
        server.route("/material/getAllList", call -> new JSONObject().put("list", call.state.list("materials")));
        server.route("/theme/get", call -> {
            JSONArray themes = call.state.list("themes");
            for (int i = 0; i < themes.length(); i++) {
                JSONObject theme = themes.getJSONObject(i);
                if (theme.optString("app_id").equals(call.param("app_id")) && theme.optString("area").equals(call.param("area"))) {
                    return theme;
                }
            }
            return AppServer.Reply.status(404, null);
        });
        server.route("/init/up", call -> {
            JSONObject user = call.user();
            if (user == null) {
                return AppServer.Reply.status(404, null);
            }
            return user.put("location", new JSONObject().put("lon", call.param("lon")).put("lat", call.param("lat"))
                    .put("addr", call.param("addr"))).getJSONObject("location");
        });
        // The search page's rows: game lives (those with a "gtype"), girls' lives and the hottest (most
        // watched), each of the lives on air; the topic squares (a topic's lives on air) and the lives of
        // the caller's preferred broadcasters or topics (all on air while none is saved), a page at a time.
        server.route("/discovery/videolist", call -> new JSONObject().put("game", games(call, 0))
                .put("girls", where(hot(call), "sex", "0")).put("hot_live", hot(call)).put("rid", call.state.nextId()));
        server.route("/discovery/hotlive", call -> page(call, hot(call), "video_info"));
        server.route("/discovery/topiclist", call -> {
            JSONObject fond = call.state.find("fonds", "uid", call.uid());
            String chosen = fond == null ? "" : "," + fond.optString("fond_broadcast_id") + "," + fond.optString("fond_tag_id") + ",";
            JSONArray interests = new JSONArray();
            JSONArray onAir = lives(call, new String[] {"status", "1"});
            for (int i = 0; i < onAir.length(); i++) {
                JSONObject live = onAir.getJSONObject(i);
                if (chosen.replace(",", "").isEmpty() || chosen.contains("," + live.optString("userid") + ",")
                        || chosen.contains("," + live.optString("topicid") + ",")) {
                    interests.put(live);
                }
            }
            JSONObject page = page(call, interests, "video_list");
            return new JSONObject().put("top_square", squares(onAir, false)).put("interests", page).put("rid", page.get("rid"));
        });
        server.route("/discovery/gametopiclist", call -> new JSONObject().put("top_square", squares(games(call, 0), true)));
        // The game lists: the games of the lives on air (their "gtype", named by the live's topic), and
        // a game's lives (gtype 0: every game's).
        server.route("/game/gTypeList", call -> {
            JSONArray types = new JSONArray();
            JSONArray games = games(call, 0);
            for (int i = 0; i < games.length(); i++) {
                JSONObject live = games.getJSONObject(i);
                if (!types.toString().contains("\"gtype\":" + live.getInt("gtype") + ",")) {
                    types.put(new JSONObject().put("gtype", live.getInt("gtype")).put("tname", live.optString("topic"))
                            .put("order", types.length()).put("status", 1).put("area", ""));
                }
            }
            return types;
        });
        server.route("/game/gVideoList", call -> page(call, games(call, call.intParam("gtype", 0)), "video_info"));
        // Recommended short videos: the others' short videos, most liked first; an activity's: those posted to it.
        server.route("/video/recommend", call -> {
            JSONArray videos = MediaRoutes.feedsWhere(call, "type", "SHORT_VIDEO"), others = new JSONArray();
            java.util.List<JSONObject> sorted = new java.util.ArrayList<>();
            for (int i = 0; i < videos.length(); i++) {
                if (!call.uid().equals(videos.getJSONObject(i).getJSONObject("feed").optString("uid"))) {
                    sorted.add(videos.getJSONObject(i));
                }
            }
            sorted.sort((a, b) -> b.optJSONObject("like").optInt("count") - a.optJSONObject("like").optInt("count"));
            sorted.forEach(others::put);
            return MediaRoutes.page(call, others, "page", "pageSize");
        });
        // A tag's short videos: those whose "tag_name" is the tag or whose text holds it as "#tag" (the tag
        // comes URL-encoded; case aside).
        server.route("/video/tag", call -> tagged(call, java.net.URLDecoder.decode(call.param("tagname"), "UTF-8")));
        // An activity (of "activity_center", by activity_id): its title and share page, and the short videos
        // tagged with its name (the recorder it opens takes the name as the tag).
        server.route("/video/activity", call -> {
            JSONArray acts = call.state.list("activity_center");
            for (int i = 0; i < acts.length(); i++) {
                JSONObject act = acts.getJSONObject(i);
                if (act.optString("activity_id").equals(call.param("activityId"))) {
                    return tagged(call, act.optString("name")).put("id", act.optString("activity_id")).put("title", act.optString("name"))
                            .put("desc", act.optString("name")).put("background", act.optString("icon")).put("url", AppServer.get().url() + act.optString("url"));
                }
            }
            return null;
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
        // A topic's page: the topic (followed or not by the caller, state "topic_follows") and its lives.
        server.route("/topic/getTopicInfo", call -> {
            JSONArray held = lives(call, new String[] {"topicid", call.param("topicid")});
            JSONObject data = page(call, held, "videos").put("uinfo", new JSONArray());
            return data.put("topicInfo", topic(call, call.param("topicid")).put("num", held.length()));
        });
        // Follows (type 1) or leaves (0) a topic.
        server.route("/topic/subTopic", call -> {
            JSONArray follows = call.state.list("topic_follows");
            for (int i = follows.length() - 1; i >= 0; i--) {
                JSONObject f = follows.getJSONObject(i);
                if (f.optString("uid").equals(call.uid()) && f.optString("topicid").equals(call.param("topicid"))) {
                    follows.remove(i);
                }
            }
            if (call.param("type").equals("1")) {
                follows.put(new JSONObject().put("uid", call.uid()).put("topicid", call.param("topicid")));
            }
            return new JSONObject();
        });
        // The topics the caller follows, each with its lives on air.
        server.route("/topic/getTopicFollowList", call -> {
            JSONArray doclist = new JSONArray();
            JSONArray follows = call.state.list("topic_follows");
            for (int i = 0; i < follows.length(); i++) {
                String id = follows.getJSONObject(i).optString("topicid");
                if (follows.getJSONObject(i).optString("uid").equals(call.uid())) {
                    JSONArray onAir = new JSONArray();
                    JSONArray held = lives(call, new String[] {"topicid", id});
                    for (int j = 0; j < held.length(); j++) {
                        if (held.getJSONObject(j).optInt("status") == 1) {
                            onAir.put(held.getJSONObject(j));
                        }
                    }
                    doclist.put(new JSONObject().put("topicinfo", topic(call, id)).put("videoinfo", onAir));
                }
            }
            return new JSONObject().put("doclist", doclist);
        });
        // Follow suggestions on a user's page: the other users, those the page's user follows first, each with
        // the caller's relation; the page's row shows the first three ("show_num"), then its "more" tile.
        server.route("/follow/recommendGoodFriends", call -> {
            String owner = call.param("userid");
            java.util.List<JSONObject> users = new java.util.ArrayList<>();
            JSONArray all = call.state.list("users");
            for (int i = 0; i < all.length(); i++) {
                String uid = all.getJSONObject(i).optString("uid");
                if (!uid.equals(owner) && !uid.equals(call.uid())) {
                    users.add(all.getJSONObject(i));
                }
            }
            users.sort((a, b) -> Boolean.compare(follows(call, owner, b.optString("uid")), follows(call, owner, a.optString("uid"))));
            JSONArray out = new JSONArray();
            for (JSONObject user : users) {
                out.put(new JSONObject().put("uid", user.optString("uid")).put("nickname", user.optString("nickname"))
                        .put("face", user.optString("face")).put("level", user.optInt("level"))
                        .put("fans", counts(call, user.optString("uid")).getInt("follower_count")).put("relation", relation(call, user.optString("uid"))));
            }
            return page(call, out, "list").put("show_num", 3);
        });
        // The search page's friend suggestions: the other users the caller doesn't follow yet, thirty a page (the
        // message's page size, which it doesn't send; "page" from 1), "more" 1 while another page follows.
        server.route("/recommend/lists", call -> {
            JSONArray users = new JSONArray();
            JSONArray all = call.state.list("users");
            for (int i = 0; i < all.length(); i++) {
                JSONObject user = all.getJSONObject(i);
                if (!user.optString("uid").equals(call.uid()) && !follows(call, call.uid(), user.optString("uid"))) {
                    users.put(new JSONObject().put("uid", user.optString("uid")).put("source", call.param("source"))
                            .put("nickname", user.optString("nickname")).put("face", user.optString("face"))
                            .put("is_verified", user.optInt("is_verified")).put("level", user.optInt("level"))
                            .put("worn_badge", user.optString("worn_badge")));
                }
            }
            int from = (Math.max(1, call.intParam("page", 1)) - 1) * 30;
            JSONArray list = new JSONArray();
            for (int i = from; i < users.length() && i < from + 30; i++) {
                list.put(users.get(i));
            }
            return new JSONObject().put("list", list).put("more", from + 30 < users.length() ? "1" : "0").put("total", String.valueOf(users.length()));
        });
        // The Nearby tab without a location: the lives on air, the most watched first.
        server.route("/live/hotnew", call -> page(call, hot(call), "video_info"));
        // The Nearby tab: the lives on air of a gender (-1 all, else the "sex"), the nearest first to the
        // caller's lat/lon (404 when unknown) by the host's location from /init/up, those of no known
        // distance after, the most watched first.
        server.route("/live/nearby", call -> {
            double lat = Double.parseDouble(call.param("lat", "404")), lon = Double.parseDouble(call.param("lon", "404"));
            java.util.List<JSONObject> near = new java.util.ArrayList<>();
            JSONArray onAir = hot(call);
            for (int i = 0; i < onAir.length(); i++) {
                JSONObject live = onAir.getJSONObject(i);
                JSONObject at = call.state.user(live.optString("userid")) == null ? null
                        : call.state.user(live.optString("userid")).optJSONObject("location");
                if (call.param("gender", "-1").equals("-1") || call.param("gender").equals(live.optString("sex"))) {
                    live = new JSONObject(live.toString());
                    if (at != null && lat != 404) {
                        live.put("distance", String.format(java.util.Locale.US, "%.1f km", km(lat, lon, at.optDouble("lat"), at.optDouble("lon"))));
                    }
                    near.add(live);
                }
            }
            near.sort(java.util.Comparator.comparingDouble(l -> l.has("distance") ? Double.parseDouble(l.optString("distance").split(" ")[0]) : Double.MAX_VALUE));
            return page(call, new JSONArray(near), "video_info");
        });
        // The topic flow (the search page's, 102, and the follow tab's, 105): the topics of the lives held, once
        // each, with whether the caller follows them.
        server.route("/topic/getTopic", call -> {
            JSONArray topics = new JSONArray();
            java.util.Set<String> seen = new java.util.HashSet<>();
            JSONArray all = lives(call, null);
            for (int i = 0; i < all.length(); i++) {
                String id = all.getJSONObject(i).optString("topicid");
                if (!id.isEmpty() && seen.add(id)) {
                    topics.put(topic(call, id));
                }
            }
            return topics;
        });
        // The follow tab's head (in /batch/custom): each followed user with short videos, newest first, and theirs.
        server.route("/video/getUidFollowsListV2", call -> {
            java.util.Map<String, JSONArray> byUser = new java.util.LinkedHashMap<>();
            JSONArray videos = MediaRoutes.feedsWhere(call, "type", "SHORT_VIDEO");
            for (int i = 0; i < videos.length(); i++) {
                String uid = videos.getJSONObject(i).getJSONObject("feed").optString("uid");
                if (follows(call, call.uid(), uid)) {
                    byUser.computeIfAbsent(uid, u -> new JSONArray()).put(videos.get(i));
                }
            }
            JSONArray list = new JSONArray();
            for (java.util.Map.Entry<String, JSONArray> e : byUser.entrySet()) {
                JSONObject user = call.state.user(e.getKey());
                list.put(new JSONObject().put("unread", "0").put("list", e.getValue()).put("user", new JSONObject().put("uid", e.getKey())
                        .put("nickname", user.optString("nickname")).put("face", user.optString("face")).put("sex", user.optString("sex"))));
            }
            return new JSONObject().put("list", list).put("business", new JSONArray()).put("rid", call.state.nextId());
        });
        // The social tab's first page: the lives with guests (as /live/ninelist).
        server.route("/Index/social", call -> {
            JSONArray beams = ((JSONObject) server.find("/live/ninelist").handle(call)).getJSONArray("pklist");
            JSONArray lives = new JSONArray();
            for (int i = 0; i < beams.length(); i++) {
                lives.put(beams.getJSONObject(i).get("a_live"));
            }
            return new JSONObject().put("multi_beam", new JSONObject().put("video_info", lives));
        });
        // The category row's gender lists and a country's lives: the lives on air of hosts of that sex ("1"
        // male, "0" female) or country; the country list's gender "2" is male, "3" female, else all.
        server.route("/live/boys", call -> page(call, hosts(call, "sex", "1"), "video_info"));
        server.route("/live/girls", call -> page(call, hosts(call, "sex", "0"), "video_info"));
        server.route("/CountryLive/getCountryVideoList", call -> {
            String sex = call.param("gender", "1").equals("2") ? "1" : call.param("gender", "1").equals("3") ? "0" : null;
            JSONArray lives = hosts(call, "countryCode", call.param("country", ""));
            return page(call, sex == null ? lives : where(lives, "sex", sex), "video_info");
        });
        // A game topic's page: the lives on air of the topic, a page at a time ("isnext" 1 while more follow).
        server.route("/videoTopic/getVideos", call -> {
            JSONObject page = page(call, where(hot(call), "topicid", call.param("topicId")), "videos");
            return page.put("isnext", page.getString("next_page").equals("1") ? 1 : 0);
        });
        // The topic set: the topics of the lives on air, each with its count of lives and their hosts' faces.
        server.route("/topic/getTopicSet", call -> {
            JSONArray docs = new JSONArray();
            JSONArray squares = squares(hot(call), false);
            for (int s = 0; s < squares.length(); s++) {
                JSONObject square = squares.getJSONObject(s);
                JSONArray lives = square.getJSONArray("video_list"), faces = new JSONArray();
                for (int i = 0; i < lives.length(); i++) {
                    faces.put(new JSONObject().put("smallcover", lives.getJSONObject(i).optString("uface")));
                }
                docs.put(new JSONObject().put("topicinfo", topic(call, square.optString("topicid")).put("num", lives.length())).put("uinfo", faces));
            }
            return new JSONObject().put("image", "").put("shareurl", "").put("doclist", docs);
        });
        // The talent list: the lives on air whose host's talent application ("t") is approved (status 2).
        server.route("/live/talent", call -> {
            JSONArray talents = new JSONArray(), onAir = hot(call), applies = call.state.list("anchor_applies");
            for (int i = 0; i < onAir.length(); i++) {
                for (int a = 0; a < applies.length(); a++) {
                    JSONObject apply = applies.getJSONObject(a);
                    if (apply.optString("uid").equals(onAir.getJSONObject(i).optString("userid"))
                            && apply.optString("apply_type").equals("t") && apply.optString("status").equals("2")) {
                        talents.put(onAir.get(i));
                    }
                }
            }
            return page(call, talents, "video_info");
        });
    }

    /** The distance in km between two places (haversine). */
    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    /** The caller's relation to the user: 50001 following, 50008 both follow, 50003 followed by them only, 50009 neither. */
    static int relation(Call call, String uid) {
        boolean mine = follows(call, call.uid(), uid), theirs = follows(call, uid, call.uid());
        return mine ? theirs ? 50008 : 50001 : theirs ? 50003 : 50009;
    }

    /** The topic as the lives held name it, and whether the caller follows it. */
    static JSONObject topic(Call call, String id) throws Exception {
        JSONObject live = call.state.find("lives", "topicid", id);
        boolean followed = false;
        JSONArray follows = call.state.list("topic_follows");
        for (int i = 0; i < follows.length(); i++) {
            followed |= follows.getJSONObject(i).optString("uid").equals(call.uid()) && follows.getJSONObject(i).optString("topicid").equals(id);
        }
        return new JSONObject().put("topicid", id).put("topicname", live == null ? "" : live.optString("topic"))
                .put("isfollow", followed ? 1 : 0).put("desc", "").put("img", "");
    }

    static Object search(Call call) throws Exception {
        // A tag's page sends its "#tag" URL-encoded; a tag matches the lives of that topic.
        String keyword = java.net.URLDecoder.decode(call.param("keyword"), "UTF-8").trim().toLowerCase(java.util.Locale.ROOT);
        int type = call.intParam("type", 1);
        JSONArray found = new JSONArray();
        JSONArray items = type == 1 ? call.state.list("users") : lives(call, null);
        for (int i = 0; !keyword.isEmpty() && i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            String text = type == 1 ? item.optString("nickname") : item.optString("title") + " " + item.optString("topic") + " #" + item.optString("topic");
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

    /** The lives of the users the caller follows, on air first. */
    static JSONArray followedLives(Call call) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray all = lives(call, null);
        for (int i = 0; i < all.length(); i++) {
            if (follows(call, call.uid(), all.getJSONObject(i).optString("userid"))) {
                out.put(all.getJSONObject(i));
            }
        }
        return out;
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

    /** The lives on air with a game ("gtype"), of the one game when gtype is not 0. */
    static JSONArray games(Call call, int gtype) {
        JSONArray out = new JSONArray();
        JSONArray onAir = hot(call);
        for (int i = 0; i < onAir.length(); i++) {
            JSONObject live = onAir.optJSONObject(i);
            if (live.optInt("gtype") != 0 && (gtype == 0 || live.optInt("gtype") == gtype)) {
                out.put(live);
            }
        }
        return out;
    }

    /** The items whose field has the value. */
    static JSONArray where(JSONArray items, String field, String value) {
        JSONArray out = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            if (value.equals(items.optJSONObject(i).optString(field))) {
                out.put(items.optJSONObject(i));
            }
        }
        return out;
    }

    /** The lives on air whose host's field (in the users) has the value, the most watched first. */
    static JSONArray hosts(Call call, String field, String value) {
        JSONArray out = new JSONArray();
        JSONArray onAir = hot(call);
        for (int i = 0; i < onAir.length(); i++) {
            JSONObject host = call.state.user(onAir.optJSONObject(i).optString("userid"));
            if (host != null && value.equals(host.optString(field))) {
                out.put(onAir.optJSONObject(i));
            }
        }
        return out;
    }

    /** The lives on air, the most watched first. */
    static JSONArray hot(Call call) {
        java.util.List<JSONObject> onAir = new java.util.ArrayList<>();
        JSONArray all = lives(call, new String[] {"status", "1"});
        for (int i = 0; i < all.length(); i++) {
            onAir.add(all.optJSONObject(i));
        }
        onAir.sort((a, b) -> b.optInt("watchnumber") - a.optInt("watchnumber"));
        return new JSONArray(onAir);
    }

    /** The topics of the lives, each with its lives (the topic apart when nested). */
    static JSONArray squares(JSONArray lives, boolean nested) throws Exception {
        java.util.Map<String, JSONObject> byTopic = new java.util.LinkedHashMap<>();
        for (int i = 0; i < lives.length(); i++) {
            JSONObject live = lives.getJSONObject(i);
            JSONObject topic = new JSONObject().put("topicid", live.optInt("topicid")).put("topicname", live.optString("topic"));
            JSONObject square = byTopic.computeIfAbsent(live.optString("topicid"), t -> new JSONObject());
            if (!square.has("video_list")) {
                square.put("video_list", new JSONArray());
                if (nested) {
                    square.put("topic", topic);
                } else {
                    square.put("topicid", topic.get("topicid")).put("topicname", topic.get("topicname"));
                }
            }
            square.getJSONArray("video_list").put(live);
        }
        return new JSONArray(byTopic.values());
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

    /** A page of the short videos whose "tag_name" is the tag or whose text holds it as "#tag" (case aside). */
    static JSONObject tagged(Call call, String name) throws Exception {
        String tag = "#" + name.replace("#", "").trim().toLowerCase(java.util.Locale.ROOT);
        JSONArray tagged = new JSONArray();
        JSONArray videos = MediaRoutes.feedsWhere(call, "type", "SHORT_VIDEO");
        for (int i = 0; i < videos.length(); i++) {
            JSONObject feed = videos.getJSONObject(i).getJSONObject("feed");
            String tags = ("#" + feed.optString("tag_name") + " " + feed.optString("text") + " ").toLowerCase(java.util.Locale.ROOT);
            if (tags.contains(tag + " ")) {
                tagged.put(videos.get(i));
            }
        }
        return MediaRoutes.page(call, tagged, "page", "pageSize");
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
