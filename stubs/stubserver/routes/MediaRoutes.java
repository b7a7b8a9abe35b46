/* Server stand-in: the paths of short video, moments, games, push, reports, downloads and cloud config. */
package stubserver.routes;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.AppServer;
import stubserver.Call;
import stubserver.ServerState;

public final class MediaRoutes {
    private MediaRoutes() {
    }

    public static void register(AppServer server) {
        // Moments and short videos: "feeds" holds each one, "likes" {feed_id, uid}, "comments"
        // (/feed/getlist: a user's own moments, with their count; "start" counts pages).
        server.route("/video/index", call -> page(call, feedsWhere(call, "type", "SHORT_VIDEO"), "page", "pageSize"));
        server.route("/feed/getline", call -> {
            // The moments of the users the caller follows; "start" counts pages here.
            JSONArray followed = new JSONArray();
            JSONArray all = feedsWhere(call, null, null);
            for (int i = 0; i < all.length(); i++) {
                String author = all.getJSONObject(i).getJSONObject("feed").optString("uid");
                if (follows(call.state, call.uid(), author)) {
                    followed.put(all.get(i));
                }
            }
            return page(call, followed, "page:start", "limit").put("rid", "0");
        });
        // The follow tab's red point: the moments of followed users added since the caller last asked (the app sends
        // nothing of what it has read, and preloads the follow feed on opening), kept as the caller's "feed_asked".
        server.route("/feed/unread", call -> {
            JSONObject me = call.user();
            JSONArray feeds = call.state.list("feeds");
            int unread = 0;
            for (int i = 0; me != null && i < feeds.length(); i++) {
                JSONObject feed = feeds.getJSONObject(i);
                unread += follows(call.state, me.optString("uid"), feed.optString("uid"))
                        && feed.optLong("add_time") >= me.optLong("feed_asked") ? 1 : 0;
            }
            if (me != null) {
                me.put("feed_asked", System.currentTimeMillis() / 1000 + 1);
            }
            return new JSONObject().put("unread_num", unread);
        });
        server.route("/feed/getlist", call -> {
            JSONArray mine = feedsWhere(call, "uid", call.param("uid"));
            return page(call, mine, "page:start", "limit").put("count", mine.length());
        });
        server.route("/feed/getinfo", call -> {
            JSONObject feed = "REPLAY".equals(call.param("type")) ? replayFeed(call, call.param("sid"))
                    : call.state.find("feeds", "feed_id", call.param("feed_id"));
            return feed == null ? AppServer.Reply.status(400, null) : new JSONObject().put("list", feedItem(call, feed));
        });
        server.route("/feed/del", call -> {
            // Only its author deletes a moment; its likes and comments go with it.
            JSONObject feed = call.state.find("feeds", "feed_id", call.param("feed_id"));
            if (feed == null || !feed.optString("uid").equals(call.uid())) {
                return AppServer.Reply.status(403, null);
            }
            for (String list : new String[] {"feeds", "likes", "comments"}) {
                JSONArray all = call.state.list(list);
                for (int i = all.length() - 1; i >= 0; i--) {
                    if (all.getJSONObject(i).optString("feed_id").equals(feed.getString("feed_id"))) {
                        all.remove(i);
                    }
                }
            }
            return null;
        });
        server.route("/video/watch", call -> {
            JSONObject feed = call.state.find("feeds", "sid", call.param("vid", call.param("sid")));
            if (feed != null) {
                feed.put("watchnumber", feed.optInt("watchnumber") + 1);
            }
            return null;
        });
        server.route("/like/add", call -> {
            JSONObject feed = call.state.find("feeds", "feed_id", call.param("feed_id"));
            // A comment's like (type COMMENT) names the comment as its feed_id, and is kept under it.
            boolean comment = feed == null && "COMMENT".equals(call.param("type"))
                    && call.state.find("comments", "comment_id", call.param("feed_id")) != null;
            if (feed == null && !comment) {
                return AppServer.Reply.status(400, null);
            }
            JSONArray likes = call.state.list("likes");
            int mine = indexOf(likes, call.param("feed_id"), call.uid());
            if (call.param("otype").equals("2") && mine >= 0) {
                likes.remove(mine);
            } else if (!call.param("otype").equals("2") && mine < 0) {
                likes.put(new JSONObject().put("feed_id", call.param("feed_id")).put("uid", call.uid())
                        .put("pubtime", System.currentTimeMillis() / 1000));
                if (!comment) {
                    LetterRoutes.notice(call.state, call.uid(), feed.optString("uid"), 25);
                }
            }
            return null;
        });
        server.route("/comment/add", call -> {
            JSONObject feed = call.state.find("feeds", "feed_id", call.param("feed_id"));
            if (feed == null || call.param("content").trim().isEmpty()) {
                return AppServer.Reply.status(400, null);
            }
            String id = call.state.nextId();
            call.state.list("comments").put(new JSONObject().put("comment_id", id).put("feed_id", feed.getString("feed_id"))
                    .put("uid", call.uid()).put("content", call.param("content"))
                    .put("puid", call.param("pid").isEmpty() ? "0" : call.param("pid"))
                    .put("pubtime", System.currentTimeMillis() / 1000));
            LetterRoutes.notice(call.state, call.uid(), feed.optString("uid"), 25);
            return new JSONObject().put("comment_id", id);
        });
        server.route("/comment/getlist", call -> comments(call, call.param("feed_id")));
        // A feed's hot comments: its liked comments, the most liked first, three at most (the stand-in's own number).
        server.route("/comment/hotlist", call -> {
            java.util.List<JSONObject> liked = new java.util.ArrayList<>();
            JSONArray all = comments(call, call.param("feed_id")).getJSONArray("list");
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).getInt("like_num") > 0) {
                    liked.add(all.getJSONObject(i));
                }
            }
            liked.sort((a, b) -> b.optInt("like_num") - a.optInt("like_num"));
            JSONArray hot = new JSONArray(liked.subList(0, Math.min(3, liked.size())));
            return new JSONObject().put("list", hot).put("total", hot.length());
        });
        server.route("/like/getlist", call -> {
            JSONArray list = new JSONArray();
            JSONArray all = call.state.list("likes");
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).optString("feed_id").equals(call.param("feed_id"))) {
                    list.put(withUser(call.state, all.getJSONObject(i)));
                }
            }
            return new JSONObject().put("list", list).put("total", list.length());
        });
        // A short video's top three givers (its gifts are kept with the live ones in
        // "live_contributions", under the feed's id, which the app sends as "fid" here), the
        // caller's rank and what they lack to be third.
        server.route("/videoGift/getGiftTop3", call -> {
            java.util.Map<String, Long> sent = givers(call.state, call.param("fid"));
            java.util.List<String> ranked = new java.util.ArrayList<>(sent.keySet());
            JSONArray top = new JSONArray();
            for (int i = 0; i < ranked.size() && i < 3; i++) {
                top.put(withUser(call.state, new JSONObject().put("uid", ranked.get(i)).put("rank", String.valueOf(i + 1))
                        .put("cost", String.valueOf(sent.get(ranked.get(i))))));
            }
            long third = ranked.size() < 3 ? 0 : sent.get(ranked.get(2));
            return new JSONObject().put("list", top).put("current_rank", String.valueOf(ranked.indexOf(call.uid()) + 1))
                    .put("cost_up_third", String.valueOf(Math.max(0, third - sent.getOrDefault(call.uid(), 0L))));
        });
        // All the feed's givers, most first, a page of "pagesize" ("page" from 1).
        server.route("/videoGift/getGiftRankingList", call -> {
            java.util.Map<String, Long> sent = givers(call.state, call.param("fid"));
            java.util.List<String> ranked = new java.util.ArrayList<>(sent.keySet());
            int size = Math.max(1, call.intParam("pagesize", 20));
            int from = (Math.max(1, call.intParam("page", 1)) - 1) * size;
            JSONArray list = new JSONArray();
            for (int i = from; i < ranked.size() && i < from + size; i++) {
                JSONObject user = call.state.user(ranked.get(i));
                list.put(withUser(call.state, new JSONObject().put("uid", ranked.get(i)).put("level", user == null ? "0" : user.optString("level", "0"))
                        .put("is_verified", user == null ? "0" : user.optString("is_verified", "0")).put("gift_info", new JSONObject()
                        .put("gold", sent.get(ranked.get(i))).put("gold_count", sent.get(ranked.get(i))).put("star", 0).put("star_count", 0))));
            }
            return new JSONObject().put("list", list).put("total", ranked.size()).put("next", from + size < ranked.size() ? 1 : 0);
        });
        // The recorder's music ("bgm_songs") and the editor's sound effects ("sound_effects"), each
        // entry with its place in the list as "index", a page of "pagesize" ("page" from 1); links
        // under static/ get this server's address.
        for (String[] kind : new String[][] {{"/video/bgm", "bgm_songs"}, {"/video/audio", "sound_effects"}}) {
            server.route(kind[0], call -> {
                JSONArray songs = new JSONArray(call.state.list(kind[1]).toString());
                for (int i = 0; i < songs.length(); i++) {
                    JSONObject song = songs.getJSONObject(i).put("index", i + 1);
                    song.put("link", song.optString("link").startsWith("/") ? AppServer.get().url() + song.optString("link") : song.optString("link"));
                }
                return page(call, songs, "page", "pagesize");
            });
        }
        // Publishing: a token per file ("uploads" {token, uid, url}), the upload stand-in's file
        // (/vod/upload: its size), then the new short video, only over a video this caller uploaded.
        server.route("/video/getTokenV2", call -> {
            if (call.user() == null) {
                return AppServer.Reply.status(401, null);
            }
            String vid = call.state.nextId();
            JSONObject data = new JSONObject();
            for (String kind : call.param("filetype").split(",")) {
                String url = AppServer.get().url() + "/video/file/" + vid + (kind.equals("video") ? ".mp4" : ".jpg");
                JSONObject upload = new JSONObject().put("token", "up-" + vid + "-" + kind).put("vid", vid).put("url", url);
                call.state.list("uploads").put(new JSONObject(upload.toString()).put("uid", call.uid()));
                data.put(kind, upload);
            }
            return data;
        });
        server.route("/vod/upload", call -> {
            JSONObject video = call.state.find("uploads", "token", call.param("sign"));
            JSONObject cover = video == null ? null : call.state.find("uploads", "token", "up-" + video.getString("vid") + "-image");
            if (cover == null || call.param("video").isEmpty()) {
                return AppServer.Reply.status(403, null);
            }
            video.put("size", java.util.Base64.getDecoder().decode(call.param("video")).length);
            cover.put("size", java.util.Base64.getDecoder().decode(call.param("cover")).length);
            return new JSONObject().put("fileId", video.getString("vid")).put("videoUrl", video.getString("url"))
                    .put("coverUrl", cover.getString("url"));
        });
        server.route("/video/publishV2", call -> {
            JSONObject video = call.state.find("uploads", "url", call.param("video_url"));
            if (video == null || !video.optString("uid").equals(call.uid()) || video.optInt("size") == 0) {
                return AppServer.Reply.status(400, null);
            }
            String id = call.state.nextId();
            call.state.list("feeds").put(new JSONObject().put("feed_id", id).put("uid", call.uid()).put("type", "SHORT_VIDEO")
                    .put("sid", video.getString("vid")).put("text", call.param("title")).put("path", call.param("video_url"))
                    .put("videocapture", call.param("image_url")).put("watchnumber", "0")
                    .put("add_time", String.valueOf(System.currentTimeMillis() / 1000)).put("width", call.param("width"))
                    .put("height", call.param("height")).put("videolength", call.param("duration")));
            return new JSONObject().put("feed_id", id).put("url", call.param("video_url")).put("video_source", "");
        });
        // Games: the game centre lists "games", each with the players now waiting for a match in
        // its pool ("game_pool" {game_id, uid}); joining and quitting the pool.
        server.route("/gameHub/hubList", call -> {
            JSONArray games = call.state.list("games");
            JSONArray out = new JSONArray();
            for (int i = 0; call.intParam("page", 1) <= 1 && i < games.length(); i++) {
                JSONObject game = new JSONObject(games.getJSONObject(i).toString());
                game.put("play_num", waiting(call.state, game.getString("gameid")).size());
                game.put("game_url", AppServer.get().url() + game.getString("game_url"));
                out.put(game);
            }
            return out;
        });
        server.route("/gameHub/addPool", call -> {
            if (call.user() == null || call.state.find("games", "gameid", call.param("game_id")) == null) {
                return AppServer.Reply.status(400, null);
            }
            java.util.List<String> rivals = waiting(call.state, call.param("game_id"));
            rivals.remove(call.uid());
            if (rivals.isEmpty()) {
                if (!waiting(call.state, call.param("game_id")).contains(call.uid())) {
                    call.state.list("game_pool").put(new JSONObject().put("game_id", call.param("game_id")).put("uid", call.uid()));
                }
                return new JSONObject().put("state", 1).put("timeout", 60);
            }
            // A player already waits: both leave the pool and play.
            quit(call.state, rivals.get(0));
            match(call.state, call.param("game_id"), call.uid(), rivals.get(0));
            return new JSONObject().put("state", 1).put("timeout", 60);
        });
        server.route("/gameHub/quitPool", call -> quit(call.state, call.uid()) > 0 ? 1 : 0);
        // The playground: its entries ("playground_games"; the game centre's counts the players
        // waiting in its pools) and the lives of games on air (topic "Game").
        server.route("/Playground/gameList", call -> {
            JSONArray games = new JSONArray(call.state.list("playground_games").toString());
            for (int i = 0; i < games.length(); i++) {
                if (games.getJSONObject(i).optInt("gameType") == 9) {
                    games.getJSONObject(i).put("playerNum", call.state.list("game_pool").length());
                }
            }
            return new JSONObject().put("games", games);
        });
        server.route("/gameChannel/liveGameVideoList", call -> HomeRoutes.page(call, HomeRoutes.lives(call, new String[] {"topic", "Game"}), "video_info"));
        // Trivia: the next show of "trivia_shows" (start in seconds, prize) and the caller's lives
        // and winnings ("trivia_life", "trivia_money" of the user); the invite code names the user.
        // A show held in a live ("vid") is the live's show; one that has asked a question has started.
        server.route("/liveGameTrivia/initCheck", call -> {
            long now = System.currentTimeMillis() / 1000;
            JSONObject next = call.param("vid").isEmpty() ? null : call.state.find("trivia_shows", "vid", call.param("vid"));
            JSONArray shows = call.state.list("trivia_shows");
            for (int i = 0; i < shows.length() && call.param("vid").isEmpty(); i++) {
                JSONObject show = shows.getJSONObject(i);
                if (!show.optBoolean("over") && (show.optLong("start") > now || show.has("vid")) && (next == null || show.optLong("start") < next.optLong("start"))) {
                    next = show;
                }
            }
            JSONObject user = call.user();
            return new JSONObject().put("uid", call.uid()).put("server_time", now).put("hasStart", next != null && next.optInt("asked") > 0 ? 1 : 0)
                    .put("vid", next == null ? "" : next.optString("vid")).put("answer_len", 10).put("alert_len", 3).put("clean_len", 3)
                    .put("nexttime", next == null ? 0 : next.optLong("start")).put("nextmoney", next == null ? "" : next.optString("money"))
                    .put("currentlife", user == null ? 0 : user.optInt("trivia_life")).put("currentmoney", user == null ? "0" : user.optString("trivia_money", "0"))
                    .put("invite_code", call.uid()).put("money_unit_show", user != null && user.has("trivia_cos") ? 1 : 0).put("currentbanlance", user == null ? "0" : user.optString("trivia_cos", "0"));
        });
        server.route("/liveGameTrivia/trailer", call -> {
            java.util.List<JSONObject> next = new java.util.ArrayList<>();
            JSONArray shows = call.state.list("trivia_shows");
            for (int i = 0; i < shows.length(); i++) {
                if (shows.getJSONObject(i).optLong("start") > System.currentTimeMillis() / 1000) {
                    next.add(shows.getJSONObject(i));
                }
            }
            next.sort((x, y) -> Long.compare(x.optLong("start"), y.optLong("start")));
            JSONArray out = new JSONArray();
            for (JSONObject show : next) {
                out.put(new JSONObject().put("start_at", show.optLong("start")).put("money", show.optString("money"))
                        .put("money_unit", show.optString("money_unit")).put("money_unit_text", show.optString("money_unit_text")));
            }
            return out;
        });
        // A game invite to a mutual friend ("game_invites"), handed to the friend over IM as the
        // invite letter (type 27) that the app reads; the sender's app then marks its own sent.
        server.route("/gameHub/inviteFriendPlayGame", call -> {
            String friend = call.param("friend_uid");
            JSONObject game = call.state.find("games", "gameid", call.param("game_id"));
            if (game == null || !follows(call.state, call.uid(), friend) || !follows(call.state, friend, call.uid())) {
                return 0;
            }
            call.state.list("game_invites").put(new JSONObject().put("game_id", call.param("game_id")).put("uid", call.uid())
                    .put("friend_uid", friend).put("timestamp", call.param("timestamp")));
            JSONObject sender = call.user();
            String extra = new JSONObject().put("state", 1).put("timeout", 60).put("timestamp", call.param("timestamp"))
                    .put("game", new JSONObject().put("game_id", game.getString("gameid")).put("title", game.optString("title"))
                            .put("game_url", AppServer.get().url() + game.optString("game_url")).put("pic", game.optString("pic"))).toString();
            com.cmcm.cmim.ShadowCMIMCore.pushToUser(call.uid(), friend, new com.cmcm.letter.message.rong.LetterTxtMsgContent(call.uid(), friend,
                    String.valueOf(System.currentTimeMillis()), 27, "[" + game.optString("title") + "]", "", sender.optString("nickname"),
                    sender.optInt("level"), sender.optString("sex"), sender.optString("face"), 0, 50008, extra, 1, 1));
            return 1;
        });
        // The running themed event ("templet_actives", the first) and its resource pack under
        // static/; /HPGame/zipgot notes who unpacked it.
        server.route("/HPGame/getzip", call -> {
            JSONObject active = call.state.list("templet_actives").optJSONObject(0);
            return active == null ? new JSONObject().put("hasActive", 0) : new JSONObject().put("hasActive", 1)
                    .put("activeid", active.getString("activeid")).put("zipUrl", AppServer.get().url() + active.getString("zip"));
        });
        server.route("/HPGame/zipgot", call -> {
            call.state.list("templet_got").put(new JSONObject().put("uid", call.param("tuid")));
            return null;
        });
        // The invited friend's answer (result 1 accepts): the invite is used up, and an accepted
        // one starts the play of both.
        server.route("/gameHub/friendConfirm", call -> {
            JSONArray invites = call.state.list("game_invites");
            for (int i = 0; i < invites.length(); i++) {
                JSONObject invite = invites.getJSONObject(i);
                if (invite.optString("uid").equals(call.param("invite_friend_uid")) && invite.optString("friend_uid").equals(call.uid())
                        && invite.optString("game_id").equals(call.param("game_id"))) {
                    invites.remove(i);
                    if (call.param("result").equals("1")) {
                        match(call.state, invite.optString("game_id"), call.uid(), invite.optString("uid"));
                    }
                    return 1;
                }
            }
            return 0;
        });
        // Batch reports (kinfoc.ini's server0) and crash reports: kept as they came.
        AppServer.Handler report = call -> {
            call.state.list("reports").put(new JSONObject().put("path", call.path).put("size", call.body.length())
                    .put("params", new JSONObject(call.params)));
            return null;
        };
        server.route("/kinfoc", report);
        // The short videos' watch report (ShortVideoReporter: follow, share, watchall, exposure, watchtime), kept so too.
        server.route("/video/videoReport", report);
        server.route("/dumpv1", report);
        // Trivia's show in its live: the day's check-in (a life every second day running), the
        // answers to the question asked (one a player), and the winners of a show that is over.
        server.route("/liveGameTrivia/checkin", call -> {
            String today = new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(new java.util.Date());
            java.util.Set<String> days = new java.util.HashSet<>();
            JSONArray checkins = call.state.list("trivia_checkins");
            for (int i = 0; i < checkins.length(); i++) {
                days.add(checkins.getJSONObject(i).optString("uid").equals(call.uid()) ? checkins.getJSONObject(i).optString("day") : "");
            }
            boolean first = days.add(today);
            if (first) {
                checkins.put(new JSONObject().put("uid", call.uid()).put("day", today));
            }
            int running = 0;
            for (java.util.Calendar day = java.util.Calendar.getInstance(); days.contains(new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(day.getTime())); day.add(java.util.Calendar.DATE, -1)) {
                running++;
            }
            boolean life = first && running % 2 == 0;
            if (life) {
                call.user().put("trivia_life", call.user().optInt("trivia_life") + 1);
            }
            return new JSONObject().put("days", running).put("show", first ? 1 : 0).put("receive", life ? 1 : 0);
        });
        server.route("/liveGameTrivia/submitAnswer", call -> {
            JSONObject show = call.state.find("trivia_shows", "vid", call.param("vid"));
            if (show == null || show.optBoolean("over") || show.optInt("asked") != call.intParam("index", 0) || answer(show, call.uid(), show.optInt("asked")) != null) {
                return AppServer.Reply.status(400, "not the question asked");
            }
            show.getJSONArray("answers").put(new JSONObject().put("uid", call.uid()).put("index", show.optInt("asked")).put("select", call.intParam("selectIndex", -1)));
            return new JSONObject();
        });
        // A missed or wrong answer made good by a life of the caller's, once a show: it counts as right.
        server.route("/liveGameTrivia/revive", call -> {
            JSONObject show = call.state.find("trivia_shows", "vid", call.param("vid"));
            if (show == null || show.optBoolean("over") || show.optInt("asked") != call.intParam("index", 0) || call.user().optInt("trivia_life") < 1 || show.optJSONArray("revived") != null && show.getJSONArray("revived").toString().contains("\"" + call.uid() + "\"")) {
                return AppServer.Reply.status(406, "no life to use");
            }
            call.user().put("trivia_life", call.user().optInt("trivia_life") - 1);
            show.put("revived", (show.optJSONArray("revived") == null ? new JSONArray() : show.getJSONArray("revived")).put(call.uid()));
            JSONObject answer = answer(show, call.uid(), show.optInt("asked"));
            if (answer == null) {
                show.getJSONArray("answers").put(answer = new JSONObject().put("uid", call.uid()).put("index", show.optInt("asked")).put("select", -1));
            }
            answer.put("revived", true);
            return new JSONObject().put("current_life", call.user().optInt("trivia_life")).put("game_life", 0).put("max_game_life", 1);
        });
        // Lives bought with the caller's COS ("trivia_cos"): the packs of seed "trivia_life_packs",
        // the one chosen by its place ("channel"); 888 when the COS fall short.
        server.route("/liveGameTrivia/getTriviaBuyConf", call -> new JSONObject().put("self_money", call.user().optDouble("trivia_cos", 0))
                .put("money_unit", 1).put("money_unit_text", "COS").put("list", call.state.list("trivia_life_packs")));
        server.route("/liveGameTrivia/buyUserLife", call -> {
            JSONObject pack = call.state.list("trivia_life_packs").optJSONObject(call.intParam("channel", -1));
            if (pack == null || call.user().optDouble("trivia_cos", 0) < pack.getDouble("money")) {
                return AppServer.Reply.status(888, "not enough COS");
            }
            call.user().put("trivia_cos", call.user().optDouble("trivia_cos", 0) - pack.getDouble("money")).put("trivia_life", call.user().optInt("trivia_life") + pack.getInt("life"));
            return new JSONObject().put("balance", call.user().getDouble("trivia_cos")).put("current_life", call.user().getInt("trivia_life"));
        });
        server.route("/liveGameTrivia/topWinnerList", call -> {
            JSONObject show = call.state.find("trivia_shows", "vid", call.param("vid"));
            JSONArray list = new JSONArray();
            for (String uid : show == null || !show.optBoolean("over") ? new java.util.ArrayList<String>() : triviaWinners(show)) {
                list.put(new JSONObject().put("uid", uid).put("nickname", call.state.user(uid).optString("nickname"))
                        .put("face", call.state.user(uid).optString("face")).put("money", show.optString("prize")));
            }
            return new JSONObject().put("list", list).put("totalWinners", list.length()).put("allIn", 1);
        });
        // Playing again: each player of the play asks once; the others are told (10005), and once
        // all asked a new play of the game starts for them (10007, its playid).
        server.route("/gameHub/replay", call -> {
            JSONObject play = call.state.find("game_plays", "playid", call.param("playid"));
            if (play == null) {
                return AppServer.Reply.status(404, "no such play");
            }
            JSONArray users = play.getJSONArray("users");
            JSONArray asked = play.optJSONArray("replay") == null ? new JSONArray() : play.getJSONArray("replay");
            play.put("replay", asked.toString().contains("\"" + call.uid() + "\"") ? asked : asked.put(call.uid()));
            String playId = asked.length() < users.length() ? call.param("playid") : call.state.nextId();
            if (asked.length() == users.length()) {
                call.state.list("game_plays").put(new JSONObject().put("playid", playId).put("game_id", play.getString("game_id")).put("users", users));
            }
            for (int i = 0; i < users.length(); i++) {
                String uid = users.getJSONObject(i).getString("uid");
                if (asked.length() == users.length() || !uid.equals(call.uid())) {
                    com.cmcm.cmim.ShadowCMIMCore.pushToUser("0", uid, "app:gamematchmsg", new JSONObject()
                            .put("type", asked.length() == users.length() ? 10007 : 10005).put("data", new JSONObject().put("playid", playId).toString()).toString());
                }
            }
            return new JSONObject();
        });
        // The audio room's drawing game ("gartic_games", one running a live, which the rooms name by
        // their host's uid): its host starts and ends it, and the room is told over IM.
        server.route("/game/checkstate", call -> new JSONObject().put("gamestate", running(call.state, call.param("vid")) == null ? 0 : 1)
                .put("tipContent", "").put("audio_games", call.state.list("audio_games")));
        server.route("/Gartic/init", call -> {
            JSONObject live = gameLive(call.state, call.param("vid"));
            if (live == null || !live.optString("userid").equals(call.uid()) || running(call.state, call.param("vid")) != null) {
                return AppServer.Reply.status(403, "not the host, or a game runs");
            }
            JSONObject game = new JSONObject().put("game_id", call.state.nextId()).put("vid", call.param("vid")).put("room", live.optString("vid"))
                    .put("examiner", call.uid()).put("step", 1).put("time", System.currentTimeMillis()).put("sync_format", 1).put("scores", new JSONObject());
            call.state.list("gartic_games").put(game);
            garticTell(call.uid(), live.optString("vid"), "calvatra:gartic_1", new JSONObject(game.toString()).put("type", 1)
                    .put("nickname", call.user().optString("nickname")).put("face", call.user().optString("face")));
            return game;
        });
        // Its host's choices: the languages of the seed "gartic_languages", then one's words, then the word drawn
        // (the round, whose word only the drawer is told); each step is kept in the game and told to the room.
        server.route("/Gartic/getLanguage", call -> garticStep(call, 2, (game, reply) -> {
            JSONArray languages = call.state.list("gartic_languages");
            JSONArray list = new JSONArray();
            for (int i = 0; i < languages.length(); i++) {
                list.put(new JSONObject().put("language", languages.getJSONObject(i).optString("language"))
                        .put("language_name", languages.getJSONObject(i).optString("language_name")));
            }
            reply.put("countdown", 10).put("language_list", list);
        }));
        server.route("/Gartic/submitLanguage", call -> garticStep(call, 3, (game, reply) -> {
            JSONObject language = call.state.find("gartic_languages", "language", call.param("language"));
            if (language == null) {
                throw new IllegalArgumentException("no such language");
            }
            game.put("language", language.optString("language")).put("language_name", language.optString("language_name"));
            reply.put("countdown", 10).put("language", language.optString("language_name"))
                    .put("language_name", language.optString("language_name")).put("title_list", language.optJSONArray("words"));
        }));
        server.route("/Gartic/submitWord", call -> garticStep(call, 4, (game, reply) -> {
            JSONObject language = call.state.find("gartic_languages", "language", game.optString("language"));
            JSONArray words = language == null ? new JSONArray() : language.optJSONArray("words");
            JSONObject word = null;
            for (int i = 0; words != null && i < words.length(); i++) {
                word = call.param("word_id").equals(words.getJSONObject(i).optString("word_id")) ? words.getJSONObject(i) : word;
            }
            if (word == null) {
                throw new IllegalArgumentException("no such word");
            }
            game.put("word_id", word.optString("word_id")).put("word", word.optString("word")).put("word_type", word.optString("word_type"))
                    .put("pieces", new JSONObject());
            reply.put("countdown", 60).put("language_name", game.optString("language_name")).put("word_type", word.optString("word_type"))
                    .put("operation_type", 1).put("sync_format", game.optInt("sync_format"));
            roundEnd(call.state, game, reply.getLong("time"), 60);
        }));
        // The drawer's strokes: each piece of a report is kept at its position for the round and told to the whole
        // room (the drawer's own client skips it); a receiver that missed some fetches them by their positions.
        server.route("/Gartic/sketchpad", call -> {
            JSONObject game = running(call.state, call.param("vid"));
            if (game == null || game.optInt("step") != 4 || !game.optString("examiner").equals(call.uid())
                    || !game.optString("game_id").equals(call.param("game_id"))) {
                return AppServer.Reply.status(403, "not the drawer of a round");
            }
            JSONArray pieces = new JSONArray(call.param("content", "[]"));
            for (int i = 0; i < pieces.length(); i++) {
                JSONObject piece = pieces.getJSONObject(i);
                game.getJSONObject("pieces").put(piece.optString("doodle_position"), piece.optString("doodle_content"));
                garticTell("0", game.optString("room"), "calvatra:doodlepadmsg", new JSONObject(piece.toString())
                        .put("game_id", game.optString("game_id")).put("time", System.currentTimeMillis())
                        .put("sync_format", game.optInt("sync_format")).put("draw_uid", call.uid()));
            }
            return new JSONObject();
        });
        server.route("/Gartic/piecewise", call -> {
            JSONObject game = running(call.state, call.param("vid"));
            if (game == null || !game.optString("game_id").equals(call.param("game_id"))) {
                return AppServer.Reply.status(403, "no such game");
            }
            JSONObject pieces = game.has("pieces") ? game.getJSONObject("pieces") : new JSONObject();
            JSONArray sketchpad = new JSONArray();
            for (String position : call.param("doodle_position").split(",")) {
                if (pieces.has(position.trim())) {
                    sketchpad.put(new JSONObject().put("doodle_position", Integer.parseInt(position.trim()))
                            .put("doodle_content", pieces.getString(position.trim())));
                }
            }
            return new JSONObject().put("sketchpad", sketchpad);
        });
        server.route("/Gartic/disband", call -> {
            JSONObject game = running(call.state, call.param("vid"));
            if (game == null || !game.optString("examiner").equals(call.uid())) {
                return AppServer.Reply.status(403, "no game of the caller's");
            }
            game.put("step", 0).put("time", System.currentTimeMillis());
            garticTell(call.uid(), game.optString("room"), "calvatra:gartic_0", game);
            return new JSONObject().put("game_id", game.optString("game_id")).put("time", game.optLong("time")).put("step", 0);
        });
    }

    interface GarticStep {
        void fill(JSONObject game, JSONObject reply) throws Exception;
    }

    /** Moves the caller's running game (its examiner's) to the step: the room is told, and the caller also gets the drawn word. */
    private static Object garticStep(Call call, int step, GarticStep fill) throws Exception {
        JSONObject game = running(call.state, call.param("vid"));
        if (game == null || !game.optString("examiner").equals(call.uid()) || !game.optString("game_id").equals(call.param("game_id"))) {
            return AppServer.Reply.status(403, "no game of the caller's");
        }
        JSONObject reply = new JSONObject().put("game_id", game.optString("game_id")).put("step", step).put("time", System.currentTimeMillis())
                .put("examiner", call.uid()).put("nickname", call.user().optString("nickname")).put("face", call.user().optString("face"));
        try {
            fill.fill(game, reply);
        } catch (IllegalArgumentException e) {
            return AppServer.Reply.status(404, e.getMessage());
        }
        game.put("step", step).put("time", reply.getLong("time"));
        garticTell(call.uid(), game.optString("room"), "calvatra:gartic_" + step, reply);
        return step == 4 ? new JSONObject(reply.toString()).put("word", game.optString("word")) : reply;
    }

    /**
     * Ends the round drawn since the time when its countdown runs out, unless the game moved on: step 5, with its
     * answer and scores, told to the whole room. The countdown runs on the app's main looper's clock, as the app's
     * own does (under the host, Robolectric's, which a test moves).
     */
    static void roundEnd(ServerState state, JSONObject game, long since, int seconds) {
        new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(() -> {
            try {
                synchronized (state) {
                    if (game.optInt("step") != 4 || game.optLong("time") != since) {
                        return;
                    }
                    JSONArray scores = new JSONArray();
                    JSONObject kept = game.getJSONObject("scores");
                    for (java.util.Iterator<String> it = kept.keys(); it.hasNext(); ) {
                        String uid = it.next();
                        scores.put(new JSONObject().put("uid", uid).put("integral", kept.optInt(uid)));
                    }
                    JSONObject examiner = state.user(game.optString("examiner"));
                    game.put("step", 5).put("time", Math.max(System.currentTimeMillis(), since + 1));
                    garticTell("0", game.optString("room"), "calvatra:gartic_5", new JSONObject().put("step", 5)
                            .put("game_id", game.optString("game_id")).put("time", game.getLong("time")).put("sync_format", game.optInt("sync_format"))
                            .put("examiner", game.optString("examiner")).put("nickname", examiner.optString("nickname")).put("face", examiner.optString("face"))
                            .put("countdown", 0).put("language_name", game.optString("language_name")).put("word_type", game.optString("word_type"))
                            .put("answer", game.optString("word")).put("integral_info", scores));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, seconds * 1000L);
    }

    /** Tells the room a drawing game's step: a room layer message wrapping the game's message of that tag. */
    public static void garticTell(String from, String room, String tag, JSONObject message) throws Exception {
        com.cmcm.cmim.ShadowCMIMCore.pushToRoom(from, room, "app:normallvmsgcontent",
                new JSONObject().put("type", tag).put("content", message.toString()).toString());
    }

    /** The live a drawing game is asked for: the audio rooms name it by their host's uid, so the host's latest live not ended. */
    static JSONObject gameLive(ServerState state, String source) throws Exception {
        JSONArray lives = state.list("lives");
        for (int i = lives.length() - 1; i >= 0; i--) {
            JSONObject live = lives.getJSONObject(i);
            if (live.optString("vid").equals(source) || live.optString("userid").equals(source) && !"2".equals(live.optString("status"))) {
                return live;
            }
        }
        return null;
    }

        /** The drawing game running in the live (not over, step 0), or null. */
    static JSONObject running(ServerState state, String vid) throws Exception {
        JSONArray games = state.list("gartic_games");
        for (int i = 0; i < games.length(); i++) {
            if (games.getJSONObject(i).optString("vid").equals(vid) && games.getJSONObject(i).optInt("step") != 0) {
                return games.getJSONObject(i);
            }
        }
        return null;
    }

    /** The feeds whose field has the value (all with a null field), newest first, as the lists show them. */
    static JSONArray feedsWhere(Call call, String field, String value) throws Exception {
        JSONArray feeds = call.state.list("feeds");
        JSONArray out = new JSONArray();
        for (int i = feeds.length() - 1; i >= 0; i--) {
            JSONObject feed = feeds.getJSONObject(i);
            if (field == null || feed.optString(field).equals(value)) {
                out.put(feedItem(call, feed));
            }
        }
        return out;
    }

    /** One page of the list: "start" counts items, "page" (or "page:name" for a parameter of another name) counts pages from 1. */
    static JSONObject page(Call call, JSONArray all, String from, String size) throws Exception {
        int limit = Math.max(1, call.intParam(size, 20));
        String pages = from.startsWith("page") ? from.substring(from.indexOf(':') + 1) : null;
        int start = pages != null ? (Math.max(1, call.intParam(pages, 1)) - 1) * limit : call.intParam(from, 0);
        JSONArray list = new JSONArray();
        for (int i = start; i < all.length() && i < start + limit; i++) {
            list.put(all.get(i));
        }
        return new JSONObject().put("list", list).put("hasnext", start + limit < all.length() ? 1 : 0);
    }

    /** A feed as the app's parser reads it: the feed with its author, its likes and comments. */
    static JSONObject feedItem(Call call, JSONObject feed) throws Exception {
        JSONObject f = new JSONObject(feed.toString());
        JSONObject author = call.state.user(feed.optString("uid"));
        if (author != null) {
            f.put("nickname", author.optString("nickname")).put("face", author.optString("face"));
        }
        if (f.optString("path").startsWith("/")) {
            f.put("path", AppServer.get().url() + f.optString("path"));
        }
        if (!f.has("shareurl")) { // the video's share page, to which the app adds the feed and the sharer
            f.put("shareurl", AppServer.get().url() + "/share/video?vid=" + f.optString("sid"));
        }
        JSONArray likes = new JSONArray();
        JSONArray all = call.state.list("likes");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optString("feed_id").equals(feed.optString("feed_id"))) {
                likes.put(withUser(call.state, all.getJSONObject(i)));
            }
        }
        JSONObject like = new JSONObject().put("list", likes).put("count", likes.length())
                .put("is_like", indexOf(all, feed.optString("feed_id"), call.uid()) >= 0 ? 1 : 0);
        return new JSONObject().put("feed", f).put("like", like).put("comment", comments(call, feed.optString("feed_id")));
    }

    /** An ended live's replay feed (the replay room asks it by the live's vid, its "sid"), made at its first ask; null for no ended live. */
    static JSONObject replayFeed(Call call, String vid) throws Exception {
        JSONArray feeds = call.state.list("feeds");
        for (int i = 0; i < feeds.length(); i++) {
            if ("REPLAY".equals(feeds.getJSONObject(i).optString("type")) && vid.equals(feeds.getJSONObject(i).optString("sid"))) {
                return feeds.getJSONObject(i);
            }
        }
        JSONObject live = call.state.find("lives", "vid", vid);
        if (live == null || !"2".equals(live.optString("status"))) {
            return null;
        }
        JSONObject feed = new JSONObject().put("feed_id", call.state.nextId()).put("uid", live.optString("userid")).put("type", "REPLAY")
                .put("sid", vid).put("text", live.optString("title")).put("path", live.optString("videosource"))
                .put("videocapture", live.optString("videocapture")).put("watchnumber", live.optString("watchnumber"))
                .put("add_time", live.optString("starttime")).put("videolength", live.optString("videolength"));
        feeds.put(feed);
        return feed;
    }

    /** A short video's feed as /live/queryinfo answers it (a push names the feed's id as the video's), or null. */
    static JSONObject shortVideoInfo(Call call, String feedId) throws Exception {
        JSONObject feed = call.state.find("feeds", "feed_id", feedId);
        if (feed == null || !"SHORT_VIDEO".equals(feed.optString("type"))) {
            return null;
        }
        JSONObject f = feedItem(call, feed).getJSONObject("feed");
        return new JSONObject().put("vid", feedId).put("feed_id", feedId).put("userid", f.optString("uid"))
                .put("uname", f.optString("nickname")).put("uface", f.optString("face")).put("title", f.optString("text"))
                .put("videosource", f.optString("path")).put("videocapture", f.optString("videocapture"))
                .put("watchnumber", f.optString("watchnumber")).put("status", "0");
    }

    /** The coins each user gave the feed ("live_contributions" under its id), most first. */
    static java.util.Map<String, Long> givers(ServerState state, String feedId) throws Exception {
        java.util.Map<String, Long> sent = new java.util.HashMap<>();
        JSONArray gifts = state.list("live_contributions");
        for (int i = 0; i < gifts.length(); i++) {
            if (gifts.getJSONObject(i).optString("vid").equals(feedId)) {
                sent.merge(gifts.getJSONObject(i).optString("uid"), gifts.getJSONObject(i).optLong("cnt"), Long::sum);
            }
        }
        java.util.Map<String, Long> ranked = new java.util.LinkedHashMap<>();
        sent.entrySet().stream().sorted((x, y) -> Long.compare(y.getValue(), x.getValue())).forEach(e -> ranked.put(e.getKey(), e.getValue()));
        return ranked;
    }

    /** A play of the game for the two users: the match (10002) goes to each over IM. */
    static void match(ServerState state, String gameId, String first, String second) throws Exception {
        JSONObject game = new JSONObject(state.find("games", "gameid", gameId).toString());
        game.put("game_url", AppServer.get().url() + game.getString("game_url"));
        JSONArray users = new JSONArray();
        for (String uid : new String[] {first, second}) {
            JSONObject user = state.user(uid);
            users.put(new JSONObject().put("uid", uid).put("nickname", user.optString("nickname")).put("face", user.optString("face"))
                    .put("area", user.optString("area")));
        }
        String playId = state.nextId();
        state.list("game_plays").put(new JSONObject().put("playid", playId).put("game_id", gameId).put("users", users));
        String match = new JSONObject().put("type", 10002).put("data", new JSONObject().put("playid", playId).put("ws", "")
                .put("timestamp", System.currentTimeMillis() / 1000).put("game", game).put("users", users).toString()).toString();
        for (int i = 0; i < users.length(); i++) {
            com.cmcm.cmim.ShadowCMIMCore.pushToUser("0", users.getJSONObject(i).getString("uid"), "app:gamematchmsg", match);
        }
    }

    /** Takes the user out of every pool: how many places were left. */
    static int quit(ServerState state, String uid) throws Exception {
        JSONArray pool = state.list("game_pool");
        int removed = 0;
        for (int i = pool.length() - 1; i >= 0; i--) {
            if (pool.getJSONObject(i).optString("uid").equals(uid)) {
                pool.remove(i);
                removed++;
            }
        }
        return removed;
    }

    /** The users waiting in the game's pool. */
    static java.util.List<String> waiting(ServerState state, String gameId) throws Exception {
        java.util.List<String> uids = new java.util.ArrayList<>();
        JSONArray pool = state.list("game_pool");
        for (int i = 0; i < pool.length(); i++) {
            if (pool.getJSONObject(i).optString("game_id").equals(gameId)) {
                uids.add(pool.getJSONObject(i).optString("uid"));
            }
        }
        return uids;
    }

    static boolean follows(ServerState state, String uid, String fuid) throws Exception {
        JSONArray follows = state.list("follows");
        for (int i = 0; i < follows.length(); i++) {
            JSONObject f = follows.getJSONObject(i);
            if (f.optString("uid").equals(uid) && f.optString("fuid").equals(fuid)) {
                return true;
            }
        }
        return false;
    }

    /** A feed's comments, each with its likes' count and whether the caller likes it. */
    static JSONObject comments(Call call, String feedId) throws Exception {
        JSONArray list = new JSONArray();
        JSONArray all = call.state.list("comments");
        JSONArray likes = call.state.list("likes");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optString("feed_id").equals(feedId)) {
                String id = all.getJSONObject(i).optString("comment_id");
                int count = 0;
                for (int j = 0; j < likes.length(); j++) {
                    count += likes.getJSONObject(j).optString("feed_id").equals(id) ? 1 : 0;
                }
                list.put(withUser(call.state, all.getJSONObject(i)).put("like_num", count)
                        .put("is_like", indexOf(likes, id, call.uid()) >= 0 ? 1 : 0));
            }
        }
        return new JSONObject().put("list", list).put("count", list.length()).put("total", list.length());
    }

    static JSONObject withUser(ServerState state, JSONObject item) throws Exception {
        JSONObject user = state.user(item.optString("uid"));
        JSONObject out = new JSONObject(item.toString());
        return user == null ? out : out.put("nickname", user.optString("nickname")).put("face", user.optString("face"));
    }

    static int indexOf(JSONArray likes, String feedId, String uid) {
        for (int i = 0; i < likes.length(); i++) {
            JSONObject like = likes.optJSONObject(i);
            if (like != null && like.optString("feed_id").equals(feedId) && like.optString("uid").equals(uid)) {
                return i;
            }
        }
        return -1;
    }

    /** The show's host asks its next question in the live's room over IM. */
    public static void triviaAsk(ServerState state, String vid) throws Exception {
        JSONObject show = state.find("trivia_shows", "vid", vid);
        JSONArray questions = show.getJSONArray("questions");
        int index = show.optInt("asked") + 1;
        show.put("asked", index).put("answers", show.optJSONArray("answers") == null ? new JSONArray() : show.getJSONArray("answers"));
        JSONObject question = questions.getJSONObject(index - 1);
        com.cmcm.cmim.ShadowCMIMCore.pushToRoom(show.optString("host"), vid, "app:trivianextquestion", new JSONObject().put("id", index)
                .put("group_id", vid).put("ask", question.getString("ask")).put("select_items", question.getJSONArray("items").toString())
                .put("is_available", index < questions.length() ? 1 : 0).put("index", index).put("totals", questions.length()).toString());
    }

    /**
     * The host publishes the question's answer: the count of each option and who left; after the
     * last question the show is over, its prize is shared among those who answered all right,
     * and the room is told the game is over.
     */
    public static void triviaPublish(ServerState state, String vid) throws Exception {
        JSONObject show = state.find("trivia_shows", "vid", vid);
        int index = show.optInt("asked");
        JSONObject question = show.getJSONArray("questions").getJSONObject(index - 1);
        int[] counts = new int[question.getJSONArray("items").length()];
        JSONArray answers = show.getJSONArray("answers");
        JSONArray left = new JSONArray();
        for (int i = 0; i < answers.length(); i++) {
            JSONObject answer = answers.getJSONObject(i);
            if (answer.getInt("index") == index && answer.getInt("select") >= 0 && answer.getInt("select") < counts.length) {
                counts[answer.getInt("select")]++;
            }
            if (answer.getInt("index") == index && answer.getInt("select") != question.getInt("right")) {
                left.put(new JSONObject().put("uid", answer.getString("uid")).put("nickname", state.user(answer.getString("uid")).optString("nickname")).put("face", ""));
            }
        }
        boolean over = index == show.getJSONArray("questions").length();
        java.util.List<String> winners = over ? triviaWinners(show) : new java.util.ArrayList<>();
        if (over) {
            String prize = winners.isEmpty() ? "0" : String.valueOf(Long.parseLong(show.optString("money", "0")) / winners.size());
            show.put("over", true).put("prize", prize);
            for (String uid : winners) {
                state.user(uid).put("trivia_money", String.valueOf(Long.parseLong(state.user(uid).optString("trivia_money", "0")) + Long.parseLong(prize)));
            }
        }
        com.cmcm.cmim.ShadowCMIMCore.pushToRoom(show.optString("host"), vid, "app:triviapublishanswer", new JSONObject().put("gid", vid)
                .put("index", String.valueOf(index)).put("rightIndex", String.valueOf(question.getInt("right")))
                .put("answerlist", new JSONArray(counts).toString()).put("is_gameover", over ? 1 : 0)
                .put("winner_uid", winners.size() == 1 ? winners.get(0) : "").put("user", left).toString());
        if (over) {
            com.cmcm.cmim.ShadowCMIMCore.pushToRoom(show.optString("host"), vid, "app:triviagameover", new JSONObject().toString());
        }
    }

    /** Those who answered every question of the show right. */
    static java.util.List<String> triviaWinners(JSONObject show) throws Exception {
        java.util.List<String> winners = new java.util.ArrayList<>();
        JSONArray questions = show.getJSONArray("questions");
        JSONArray answers = show.getJSONArray("answers");
        for (int i = 0; i < answers.length(); i++) {
            String uid = answers.getJSONObject(i).getString("uid");
            boolean all = !winners.contains(uid);
            for (int q = 0; q < questions.length() && all; q++) {
                JSONObject answer = answer(show, uid, q + 1);
                all = answer != null && (answer.getInt("select") == questions.getJSONObject(q).getInt("right") || answer.optBoolean("revived"));
            }
            if (all) {
                winners.add(uid);
            }
        }
        return winners;
    }

    static JSONObject answer(JSONObject show, String uid, int index) throws Exception {
        JSONArray answers = show.optJSONArray("answers") == null ? new JSONArray() : show.getJSONArray("answers");
        for (int i = 0; i < answers.length(); i++) {
            if (answers.getJSONObject(i).getString("uid").equals(uid) && answers.getJSONObject(i).getInt("index") == index) {
                return answers.getJSONObject(i);
            }
        }
        return null;
    }
}
