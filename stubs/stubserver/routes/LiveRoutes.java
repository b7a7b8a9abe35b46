/* Server stand-in: the paths of the live rooms, watching and broadcasting. */
package stubserver.routes;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.AppServer;
import stubserver.Call;
import stubserver.ServerState;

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
            // Her entry is told to the live's room over IM (its host's and viewers' head rows).
            JSONObject viewer = call.state.user(uid);
            if (live != null && viewer != null) {
                com.cmcm.cmim.ShadowCMIMCore.pushToRoom(uid, live.optString("vid"), "app:joinchatroommsgcontent",
                        new JSONObject().put("name", viewer.optString("nickname")).put("logo", viewer.optString("face"))
                                .put("uid", uid).put("contribute", given(call, live.optString("vid"), uid)).toString());
            }
            return new JSONObject()
                    .put("forbid", host != null && has(array(host, "muted"), uid) ? 1 : 0)
                    .put("interval", 0)
                    .put("blacklist", host != null && LetterRoutes.blocked(call.state, host.optString("uid"), uid) ? 1 : 0)
                    .put("isAdmin", host != null && has(array(host, "admins"), uid) ? 1 : 0)
                    .put("forbid_admin", 0)
                    .put("nowusercount", viewers.length());
        });
        // A viewer's hearts for a live, sent in batches: added to the live's count.
        server.route("/message/praisemsgcount", call -> {
            JSONObject live = call.state.find("lives", "vid", call.param("roomid"));
            if (live == null) {
                return AppServer.Reply.status(404, "no such video");
            }
            return new JSONObject().put("praise", live.put("praise", live.optInt("praise") + call.intParam("content", 0)).getInt("praise"));
        });
        // Who is in a live: the viewers counted in (the caller among them), each with the coins they gave
        // in it, most first; the caller's own head is not listed.
        server.route("/contribution/getVideoSortUsers", call -> {
            JSONObject live = call.state.find("lives", "vid", call.param("vid"));
            if (live == null) {
                return AppServer.Reply.status(404, "no such video");
            }
            JSONArray viewers = array(live, "viewers");
            java.util.List<JSONObject> sorted = new java.util.ArrayList<>();
            for (int i = 0; i < viewers.length(); i++) {
                JSONObject user = call.state.user(viewers.optString(i));
                if (user != null && !user.optString("uid").equals(call.uid())) {
                    sorted.add(new JSONObject().put("uid", user.optString("uid")).put("nickname", user.optString("nickname"))
                            .put("face", user.optString("face")).put("level", user.optString("level"))
                            .put("contribution", given(call, live.optString("vid"), user.optString("uid"))));
                }
            }
            sorted.sort((a, b) -> b.optInt("contribution") - a.optInt("contribution"));
            return AppServer.Reply.json(new JSONObject().put("status", 200).put("msg", "")
                    .put("count", viewers.length() + (has(viewers, call.uid()) ? 0 : 1)).put("data", new JSONArray(sorted)));
        });
        // A live's coins: the host's diamonds, and the coins its gifts brought in this live.
        server.route("/message/getHostCurrency", call -> {
            JSONObject host = call.state.user(call.param("hostid"));
            if (host == null) {
                return AppServer.Reply.status(404, "no such user");
            }
            int session = given(call, call.param("videoid"), null);
            return new JSONObject().put("hostid", host.optString("uid")).put("hostcurrencynum", host.optInt("diamond"))
                    .put("sessioncurrencynum", session).put("totalcurrency", host.optInt("diamond")).put("ratio", 1);
        });
        // A host's guardians (the host named, or the live's), a page of them with the counts per level.
        server.route("/guard/guardlist", call -> {
            JSONObject live = call.state.find("lives", "vid", call.param("videoid"));
            String host = call.param("hostid", live == null ? "" : live.optString("userid"));
            JSONArray guards = call.state.list("guards");
            JSONArray page = new JSONArray();
            int[] levels = new int[3];
            int size = call.intParam("pagesize", 20);
            int from = (call.intParam("page", 1) - 1) * size;
            for (int i = 0, n = 0; i < guards.length(); i++) {
                JSONObject guard = guards.getJSONObject(i);
                if (host.equals(guard.optString("hostid"))) {
                    levels[Math.min(2, guard.optInt("level"))]++;
                    JSONObject user = call.state.user(guard.optString("uid"));
                    if (n++ >= from && page.length() < size) {
                        page.put(new JSONObject(guard.toString()).put("nickname", user == null ? "" : user.optString("nickname"))
                                .put("avatar", user == null ? "" : user.optString("face")));
                    }
                }
            }
            return new JSONObject().put("total", levels[0] + levels[1] + levels[2]).put("level1_count", levels[1])
                    .put("level2_count", levels[2]).put("list", page);
        });
        // A user's replays: their lives that ended, the latest first, a page at a time (from 1).
        server.route("/live/getreplayvideos", call -> {
            JSONArray lives = call.state.list("lives");
            JSONArray page = new JSONArray();
            int size = call.intParam("page_size", 10);
            int from = (call.intParam("page_index", 1) - 1) * size;
            for (int i = lives.length() - 1, n = 0; i >= 0; i--) {
                JSONObject live = lives.getJSONObject(i);
                if (live.optString("userid").equals(call.param("userid")) && "2".equals(live.optString("status"))
                        && n++ >= from && page.length() < size) {
                    page.put(recording(live));
                }
            }
            return new JSONObject().put("time", System.currentTimeMillis() / 1000).put("video_info", page);
        });
        // The broadcaster's new live (audio rooms at /tv): a video id, waiting for its start.
        AppServer.Handler create = call -> {
            String uid = call.param("userid", call.uid());
            JSONObject me = call.state.user(uid);
            me = me == null ? new JSONObject() : me;
            String vid = call.state.nextId();
            // An audio live's Zego line: its call room is named by the live's id (TCRoomId).
            String zegoRoom = "10".equals(call.param("vtype", "0")) ? vid : "";
            call.state.list("lives").put(new JSONObject().put("vid", vid).put("userid", uid)
                    .put("uname", me.optString("nickname")).put("uface", me.optString("face"))
                    .put("status", "0").put("vtype", call.param("vtype", "0")).put("watchnumber", "0")
                    .put("videosource", stubserver.RtmpIngest.url() + "/live/" + vid).put("videocapture", "").put("TCRoomId", zegoRoom));
            return new JSONObject().put("vid", vid).put("pushurlmore", stubserver.RtmpIngest.url() + "/live/" + vid)
                    .put("shareurl", AppServer.get().url() + "/share/" + vid).put("chatSystem", 1).put("TCRoomId", zegoRoom)
                    .put("isTCLine", zegoRoom.isEmpty() ? "" : "4").put("isprivate", me.optInt("isprivate"));
        };
        // The app's config: its push settings per live type (ddconfig.host_config) as the state's "live_config" holds them.
        server.route("/init/getconfig", call -> new JSONObject().put("ddconfig", call.state.root().optJSONObject("live_config")));
        server.route("/live/createvideo", create);
        server.route("/tv/createvideo", create);
        // A video's info and its host's: a live ended by its host reads status 2.
        server.route("/live/queryinfo", call -> {
            JSONObject live = call.state.find("lives", "vid", call.param("videoid"));
            live = live != null ? live : MediaRoutes.shortVideoInfo(call, call.param("videoid"));
            if (live == null) {
                return AppServer.Reply.status(404, "no such video");
            }
            JSONObject host = call.state.user(live.optString("userid"));
            return new JSONObject().put("video_info", live).put("user_info", host == null ? new JSONObject() : host);
        });
        // A user's card: their profile as the server holds it (the sign-in token left out), with their own family.
        server.route("/user/getinfo", call -> {
            JSONObject user = call.state.user(call.param("userid"));
            if (user == null) {
                return AppServer.Reply.status(404, "no such user");
            }
            JSONObject info = UserRoutes.vipFlags(new JSONObject(user.toString())).putOpt("mCountry", user.opt("countryCode"));
            info.remove("token");
            String me = call.uid();
            info.put("is_relation", follows(call, me, user.optString("uid")) >= 0 ? 1 : 0)
                    .put("blockState", LetterRoutes.blocked(call.state, me, user.optString("uid")) ? 1 : 0)
                    .put("isAdmin", has(array(user, "admins"), me) ? 1 : 0);
            LetterRoutes.primeFamily(call.state, user.optString("uid"), info);
            return new JSONObject().put("user", new JSONObject().put("user_info", info)
                    .put("count_info", HomeRoutes.counts(call, user.optString("uid"))));
        });
        // The caller follows or unfollows open_id: an item {uid: caller, fuid: open_id} of "follows".
        server.route("/follow/following", call -> follow(call, true));
        server.route("/follow/unfollowing", call -> follow(call, false));
        // The broadcaster's push reached the ingest: the live is on air (listed first); its end: ended.
        server.route("/live/videostartpush", call -> status(call, "1"));
        server.route("/live/upstreamend", call -> status(call, "2"));
        // The prepare page's title for the caller's own live (URL-encoded by the app), kept as the live's title.
        server.route("/live/updateinfo", call -> {
            JSONObject live = call.state.find("lives", "vid", call.param("videoid"));
            if (live == null || !live.optString("userid").equals(call.uid())) {
                return AppServer.Reply.status(404, "no such video");
            }
            if (call.params.containsKey("title")) {
                live.put("title", java.net.URLDecoder.decode(call.param("title"), "UTF-8"));
            }
            return null;
        });
        // Whether a user is on air (their profile's live card): the vid of their live on air, or none.
        server.route("/user/livestatus", call -> {
            JSONArray lives = call.state.list("lives");
            for (int i = 0; i < lives.length(); i++) {
                JSONObject live = lives.getJSONObject(i);
                if (live.optString("userid").equals(call.param("userid")) && "1".equals(live.optString("status"))) {
                    return new JSONObject().put("vid", live.optString("vid"));
                }
            }
            return new JSONObject().put("vid", "");
        });
        // The room's entries per action (1 viewer, 2 broadcaster, or an entry id) as the state's
        // "live_room_icons" holds them; an entry not listed is shown (the app's own default).
        server.route("/offon/liveRoomIcons", call -> {
            JSONObject icons = call.state.root().optJSONObject("live_room_icons");
            JSONArray actions = new JSONArray(call.param("action", "[]"));
            JSONObject out = new JSONObject();
            for (int i = 0; i < actions.length(); i++) {
                String action = actions.getString(i);
                JSONObject entries = icons == null ? null : icons.optJSONObject(action);
                out.put(action, entries == null ? new JSONObject() : entries);
            }
            return out;
        });
        // The topics a live can take (gtopic 0) or an audio live (gtopic 2): those of the lives held.
        server.route("/Topic/getTopicList", call -> {
            JSONArray topics = new JSONArray();
            JSONArray lives = call.state.list("lives");
            for (int i = 0; i < lives.length(); i++) {
                JSONObject live = lives.getJSONObject(i);
                if (!live.optString("topicid").isEmpty() && call.state.find("lives", "topicid", live.optString("topicid")) == live) {
                    topics.put(new JSONObject().put("topicid", live.optInt("topicid")).put("topicname", live.optString("topic")));
                }
            }
            return topics;
        });
        // The broadcaster's heartbeat: 0 while its live is on air, 1 (stopped, del_type 0) once it is not.
        server.route("/live/videoheartbeat", call -> {
            JSONObject live = call.state.find("lives", "vid", call.param("videoid"));
            boolean onAir = live != null && live.optString("userid").equals(call.uid()) && live.optInt("status") == 1;
            return new JSONObject().put("status", onAir ? 0 : 1).put("del_type", 0).put("warningmsg", "");
        });
        registerViewer(server);
        registerTurnplate(server);
        registerRoomInfo(server);
        // The social tab's audio list: the audio lives (vtype 10), those on air first.
        server.route("/Index/audiogames", call -> HomeRoutes.page(call, HomeRoutes.lives(call, new String[] {"vtype", "10"}), "video_info"));
        // A barrage (danmaku) in a live: its price (seed "danmaku_gold") taken from the sender's coins, status 0 when short.
        server.route("/gift/bsToVideo", call -> {
            JSONObject me = call.user();
            if (me == null || call.state.find("lives", "vid", call.param("vid")) == null) {
                return AppServer.Reply.status(404, "no such user or video");
            }
            int gold = me.optInt("gold");
            int price = call.state.root().optInt("danmaku_gold");
            if (gold < price) {
                return new JSONObject().put("status", 0);
            }
            me.put("gold", String.valueOf(gold - price));
            return new JSONObject().put("status", 1).put("pre_gold", gold).put("remain_gold", gold - price);
        });
        registerPk(server);
        registerAudioSeats(server);
        registerRedPackets(server);
        registerPaidLives(server);
    }

    /** An audio room's seats (state "audio_seats": roomid, position, uid): a viewer takes a free one (2451 when taken), confirms it and gives it back. */
    private static void registerAudioSeats(AppServer server) {
        server.route("/audioBeam/online", call -> {
            JSONArray seats = call.state.list("audio_seats");
            for (int i = 0; i < seats.length(); i++) {
                JSONObject seat = seats.getJSONObject(i);
                if (seat.optString("roomid").equals(call.param("roomid")) && seat.optString("position").equals(call.param("position"))) {
                    return seat.optString("uid").equals(call.uid()) ? new JSONObject().put("time", seat.optLong("time"))
                            : AppServer.Reply.status(2451, "the seat is taken");
                }
            }
            long time = System.currentTimeMillis() / 1000;
            seats.put(new JSONObject().put("roomid", call.param("roomid")).put("position", call.param("position"))
                    .put("uid", call.uid()).put("time", time));
            seatsTell(call.state, call.param("roomid"), "online", call.uid(), call.uid());
            return new JSONObject().put("time", time);
        });
        server.route("/audioBeam/onlineConfirm", call -> {
            JSONArray seats = call.state.list("audio_seats");
            for (int i = 0; i < seats.length(); i++) {
                JSONObject seat = seats.getJSONObject(i);
                if (seat.optString("roomid").equals(call.param("roomid")) && seat.optString("position").equals(call.param("position"))
                        && seat.optString("uid").equals(call.uid())) {
                    return new JSONObject().put("time", System.currentTimeMillis() / 1000);
                }
            }
            return AppServer.Reply.status(404, "no such seat");
        });
        // A seat given back: by its own user (who leaves it) or by the live's host (who hangs up on them).
        server.route("/audioBeam/outline", call -> {
            JSONArray seats = call.state.list("audio_seats");
            JSONObject live = call.state.find("lives", "TCRoomId", call.param("roomid"));
            for (int i = 0; i < seats.length(); i++) {
                JSONObject seat = seats.getJSONObject(i);
                if (seat.optString("roomid").equals(call.param("roomid")) && seat.optString("position").equals(call.param("position"))
                        && seat.optString("uid").equals(call.param("muid"))) {
                    if (!call.param("muid").equals(call.uid()) && (live == null || !live.optString("userid").equals(call.uid()))) {
                        return AppServer.Reply.status(403, "not your seat");
                    }
                    seats.remove(i);
                    seatsTell(call.state, call.param("roomid"), "outline", call.uid(), call.param("muid"));
                    return new JSONObject().put("time", System.currentTimeMillis() / 1000);
                }
            }
            return AppServer.Reply.status(404, "no such seat");
        });
    }

    /** Tells the audio room of the live holding these seats (its "TCRoomId") who sits where, as its seat message ("calvatra:familychatroom") reads them. */
    static void seatsTell(ServerState state, String roomid, String action, String from, String operid) throws Exception {
        JSONObject live = state.find("lives", "TCRoomId", roomid);
        JSONArray seats = state.list("audio_seats");
        JSONArray list = new JSONArray();
        for (int i = 0; live != null && i < seats.length(); i++) {
            JSONObject seat = seats.getJSONObject(i);
            JSONObject user = state.user(seat.optString("uid"));
            if (seat.optString("roomid").equals(roomid) && user != null) {
                list.put(new JSONObject().put("uid", user.optString("uid")).put("nickname", user.optString("nickname")).put("face", user.optString("face"))
                        .put("position", seat.optInt("position")).put("voice", 0).put("user_level", user.optInt("level")).put("role", 2));
            }
        }
        if (live != null) {
            MediaRoutes.garticTell(from, live.optString("vid"), "calvatra:familychatroom", new JSONObject().put("action", action).put("operid", operid)
                    .put("reason", from.equals(operid) ? 1 : 3).put("time", System.currentTimeMillis() / 1000).put("list", list));
        }
    }

    /** What a room asks beside its live: tasks, games, the follow guide's words, the rank, the bag's gifts, the host's reports. */
    private static void registerRoomInfo(AppServer server) {
        // The room's task entry: red while one of the caller's tasks (/task/taskToList) has a claim left; no timed refresh.
        server.route("/NewTask/live", call -> {
            JSONArray tasks = (JSONArray) server.find("/task/taskToList").handle(call);
            int red = 0;
            for (int i = 0; i < tasks.length(); i++) {
                red = tasks.getJSONObject(i).optInt("pacecount") > 0 ? 1 : red;
            }
            return new JSONObject().put("red", red).put("lasttime", 0);
        });
        // The live's games: the eat game is not running (no start is served), the PK game while the live is in a PK.
        server.route("/LiveGameEat/checkAllGamesStatus", call -> {
            JSONObject live = call.state.find("lives", "vid", call.param("vid"));
            if (live == null) {
                return AppServer.Reply.status(404, "no such video");
            }
            boolean inPk = false;
            JSONArray pks = call.state.list("pks");
            for (int i = 0; i < pks.length(); i++) {
                JSONObject pk = pks.getJSONObject(i);
                inPk |= pk.optInt("is_pk") == 1 && (live.optString("vid").equals(pk.optString("a_vid")) || live.optString("vid").equals(pk.optString("b_vid")));
            }
            return new JSONArray().put(game("eat", 0)).put(game("gamepk", inPk ? 1 : 0));
        });
        // The follow guide's words (seed "follow_guide_words"), which a room keeps to remind a viewer who doesn't follow its host.
        server.route("/comCopyWriting/getLiveFollowGuide", call -> call.state.list("follow_guide_words"));
        // The room's leaderboard: the live's givers by the coins given to its host, and the host's place among the
        // lives on air by the coins their gifts brought, counting down to the hour's end.
        server.route("/Host/getTops", call -> {
            JSONObject live = call.state.find("lives", "vid", call.param("videoid"));
            if (live == null) {
                return AppServer.Reply.status(404, "no such video");
            }
            java.util.Map<String, Integer> sent = new java.util.LinkedHashMap<>();
            JSONArray gifts = call.state.list("live_contributions");
            for (int i = 0; i < gifts.length(); i++) {
                JSONObject gift = gifts.getJSONObject(i);
                if (gift.optString("vid").equals(live.optString("vid")) && gift.optString("rid").equals(live.optString("userid"))) {
                    sent.merge(gift.optString("uid"), gift.optInt("cnt"), Integer::sum);
                }
            }
            java.util.List<String> givers = new java.util.ArrayList<>(sent.keySet());
            givers.sort((a, b) -> sent.get(b) - sent.get(a));
            JSONArray ranks = new JSONArray();
            for (String uid : givers) {
                JSONObject user = call.state.user(uid);
                ranks.put(new JSONObject().put("rank", ranks.length() + 1).put("uid", uid).put("nickname", user == null ? "" : user.optString("nickname"))
                        .put("face", user == null ? "" : user.optString("face")).put("level", user == null ? 0 : user.optInt("level"))
                        .put("diamond_num", sent.get(uid)));
            }
            int rank = 1;
            int mine = given(call, live.optString("vid"), null);
            JSONArray lives = call.state.list("lives");
            for (int i = 0; i < lives.length(); i++) {
                JSONObject other = lives.getJSONObject(i);
                rank += other != live && other.optInt("status") == 1 && given(call, other.optString("vid"), null) > mine ? 1 : 0;
            }
            JSONObject host = call.state.user(live.optString("userid"));
            return new JSONObject().put("rank_list", ranks).put("box_list", new JSONArray()).put("pos_info", new JSONObject()
                    .put("rank", String.valueOf(rank)).put("rank_info", "No. " + rank).put("pos_type", 1)
                    .put("anchor_level", host == null ? 0 : host.optInt("level")).put("first_surplus_time", 3600 - System.currentTimeMillis() / 1000 % 3600));
        });
        // The gift panel's bag: the gifts the user (uid) holds in the bag ("bag" items of a gift_id), each with its count.
        server.route("/giftV2/bagGiftList", call -> {
            JSONArray gifts = new JSONArray();
            JSONArray bag = call.state.list("bag");
            for (int i = 0; i < bag.length(); i++) {
                JSONObject item = bag.getJSONObject(i);
                JSONObject gift = call.state.find("gifts", "gift_id", item.optString("gift_id"));
                if (gift != null && item.optString("uid").equals(call.param("uid", call.uid())) && item.optInt("count") > 0) {
                    gifts.put(new JSONObject().put("item_id", gift.optString("gift_id")).put("type", 0).put("cnt", item.optInt("count")).put("min_expr", -1)
                            .put("item_info", new JSONObject().put("id", gift.optString("gift_id")).put("name", gift.optString("name"))
                                    .put("gold", gift.optInt("gold")).put("expAdd", gift.optInt("exp")).put("finanType", 101).put("sceneType", 1)));
                }
            }
            return gifts;
        });
        // The broadcaster's heartbeat with its stream's stats: the live's hearts, viewers and the host's diamonds.
        server.route("/live/dataReport", call -> {
            JSONObject live = call.state.find("lives", "vid", call.param("videoid"));
            JSONObject host = live == null ? null : call.state.user(live.optString("userid"));
            if (host == null) {
                return AppServer.Reply.status(404, "no such video");
            }
            return new JSONObject().put("prais", live.optInt("praise")).put("now", array(live, "viewers").length())
                    .put("hostcurrencynum", host.optInt("diamond"));
        });
        // A user (userid) in a live (vid): his card and the coins he gave its host (hostid), and the live's hearts.
        server.route("/contribution/getContributionInfo", call -> {
            JSONObject user = call.state.user(call.param("userid"));
            JSONObject live = call.state.find("lives", "vid", call.param("vid"));
            if (user == null || live == null) {
                return AppServer.Reply.status(404, "no such user or video");
            }
            long coins = 0;
            JSONArray gifts = call.state.list("live_contributions");
            for (int i = 0; i < gifts.length(); i++) {
                JSONObject gift = gifts.getJSONObject(i);
                coins += gift.optString("uid").equals(user.optString("uid")) && gift.optString("rid").equals(call.param("hostid")) ? gift.optLong("cnt") : 0;
            }
            return AppServer.Reply.json(new JSONObject().put("status", 200).put("msg", "").put("data", new JSONObject()
                    .put("uid", user.optString("uid")).put("nickname", user.optString("nickname")).put("face", user.optString("face"))
                    .put("contribution", coins).put("praise", live.optInt("praise"))));
        });
        // The host ends the calls of her live: its guests ("beams") are let go.
        server.route("/tqav/SetNullTqavUser", call -> {
            JSONObject live = call.state.find("lives", "vid", call.param("vid"));
            if (live == null || !live.optString("userid").equals(call.uid())) {
                return AppServer.Reply.status(403, "not your live");
            }
            JSONObject beam = call.state.find("beams", "vid", live.optString("vid"));
            if (beam != null) {
                beam.put("guests", new JSONArray());
            }
            return new JSONObject();
        });
    }

    private static JSONObject game(String type, int status) throws Exception {
        return new JSONObject().put("game_type", type).put("game_status", status).put("game_check_cond", 0).put("show", 1);
    }

    /** PKs between two hosts on air: a host (the caller) accepts another's (target) invite; the PK is kept in "pks" and both rooms are told. */
    private static void registerPk(AppServer server) {
        server.route("/livePk/accept", call -> {
            JSONObject mine = onAir(call, call.uid());
            JSONObject theirs = onAir(call, call.param("target"));
            if (mine == null || theirs == null) {
                return AppServer.Reply.status(404, "no such live on air");
            }
            if (!"1".equals(call.param("accept"))) {
                return new JSONObject();
            }
            JSONObject pk = new JSONObject().put("pkid", call.state.nextId()).put("a_vid", theirs.optString("vid"))
                    .put("b_vid", mine.optString("vid")).put("a_score", 0).put("b_score", 0).put("is_pk", 1);
            call.state.list("pks").put(pk);
            JSONArray users = new JSONArray();
            JSONArray scores = new JSONArray();
            for (JSONObject live : new JSONObject[] {theirs, mine}) {
                JSONObject host = call.state.user(live.optString("userid"));
                users.put(new JSONObject().put("uid", host.optString("uid")).put("name", host.optString("nickname"))
                        .put("headurl", host.optString("face")).put("vid", live.optString("vid")).put("score", 0)
                        .put("interviewx", users.length() * 360).put("interviewy", 0).put("interviewwidth", 360).put("interviewheight", 480)
                        .put("streamwidth", 720).put("streamheight", 640));
                scores.put(new JSONObject().put("uid", host.optString("uid")).put("score", 0).put("vid", live.optString("vid"))
                        .put("streamid", live.optString("vid")).put("topthree", new JSONArray()));
            }
            JSONObject detail = new JSONObject().put("pkid", pk.optString("pkid")).put("ttl", 300).put("punish_ttl", 60)
                    .put("tqavinfo", new JSONObject().put("pktitle", "PK").put("punish", "").put("userinfo", users).toString())
                    .put("score", scores);
            String message = new JSONObject().put("data", "").put("detail", detail).toString();
            for (JSONObject live : new JSONObject[] {theirs, mine}) {
                com.cmcm.cmim.ShadowCMIMCore.pushToRoom(live.optString("userid"), live.optString("vid"), "app:pkgamesuccesscontent", message);
            }
            return pk;
        });
    }

    /**
     * A star gift's stars count for its giver on the receiver's star ranking ("star_contributions", as
     * /contribution/getStarContribute reads it); in a live, its room is told, with the stars the receiver got in all.
     */
    private static void starGiven(Call call, JSONObject me, JSONObject host, JSONObject live, JSONObject gift, int stars,
                                  String order) throws Exception {
        JSONArray given = call.state.list("star_contributions");
        given.put(new JSONObject().put("vid", call.param("resourceId")).put("uid", me.optString("uid"))
                .put("rid", host.optString("uid")).put("cnt", stars).put("time", System.currentTimeMillis() / 1000));
        int total = 0;
        for (int i = 0; i < given.length(); i++) {
            total += given.getJSONObject(i).optString("rid").equals(host.optString("uid")) ? given.getJSONObject(i).optInt("cnt") : 0;
        }
        if (live != null) {
            com.cmcm.cmim.ShadowCMIMCore.pushToRoom(me.optString("uid"), live.optString("vid"), "app:starmsgcontent",
                    new JSONObject().put("name", me.optString("nickname")).put("logo", me.optString("face"))
                            .put("uid", me.optString("uid")).put("param1", "").put("param2", gift.optString("name"))
                            .put("orderstamp", order).put("giftcount", 1).put("star", String.valueOf(stars))
                            .put("totalStar", String.valueOf(total)).put("rUid", host.optString("uid"))
                            .put("rName", host.optString("nickname")).toString());
        }
    }

    /** A gift's coins in a live that is in a PK count for its side; both rooms get the PK's scores over IM. */
    private static void pkScore(Call call, JSONObject live, int coins) throws Exception {
        JSONArray pks = call.state.list("pks");
        for (int i = pks.length() - 1; i >= 0; i--) {
            JSONObject pk = pks.getJSONObject(i);
            String side = live.optString("vid").equals(pk.optString("a_vid")) ? "a" : live.optString("vid").equals(pk.optString("b_vid")) ? "b" : null;
            if (side != null && pk.optInt("is_pk") == 1) {
                pk.put(side + "_score", pk.optInt(side + "_score") + coins);
                JSONArray scores = new JSONArray();
                for (String s : new String[] {"a", "b"}) {
                    JSONObject each = call.state.find("lives", "vid", pk.optString(s + "_vid"));
                    scores.put(new JSONObject().put("uid", each.optString("userid")).put("score", pk.optInt(s + "_score"))
                            .put("incr", s.equals(side) ? coins : 0));
                }
                String message = new JSONObject().put("pkid", pk.optString("pkid")).put("data", scores).toString();
                for (String s : new String[] {"a", "b"}) {
                    com.cmcm.cmim.ShadowCMIMCore.pushToRoom(live.optString("userid"), pk.optString(s + "_vid"), "app:pkgamemarkchangemsg", message);
                }
                return;
            }
        }
    }

    /** A user's live on air, or null. */
    private static JSONObject onAir(Call call, String uid) {
        JSONArray lives = call.state.list("lives");
        for (int i = 0; i < lives.length(); i++) {
            JSONObject live = lives.optJSONObject(i);
            if (live.optString("userid").equals(uid) && live.optInt("status") == 1) {
                return live;
            }
        }
        return null;
    }

    /** The caller's own live takes the status, and its start time, or at its end its length in seconds; another's is refused. */
    private static Object status(Call call, String status) throws Exception {
        JSONObject live = call.state.find("lives", "vid", call.param("videoid"));
        if (live == null || !live.optString("userid").equals(call.uid())) {
            return AppServer.Reply.status(404, "no such video");
        }
        long now = System.currentTimeMillis() / 1000;
        if ("1".equals(status)) {
            // A paid live's price, description and key, as its host set them on the prepare page.
            live.put("starttime", now).put("ispvt", call.param("ispvt", "0")).put("pgold", call.param("pgold", "0"))
                    .put("pdesc", call.param("pdesc", "")).put("passwd", call.param("passwd", ""));
        } else {
            live.put("videolength", now - live.optLong("starttime", now));
        }
        live.put("status", status);
        return new JSONObject().put("vid", live.optString("vid")).put("status", status);
    }

    /** The viewer's side of a room: gifts, reports. */
    private static void registerViewer(AppServer server) {
        // A report of a user (uid) from a user card, kept for the server's review.
        server.route("/feedback/send", call -> {
            if (call.state.user(call.param("uid")) == null) {
                return AppServer.Reply.status(404, "no such user");
            }
            JSONObject report = new JSONObject().put("id", call.state.nextId()).put("from_uid", call.param("from_uid"))
                    .put("uid", call.param("uid")).put("vid", call.param("vid")).put("type", call.param("type"))
                    .put("content", call.param("content"));
            call.state.list("user_reports").put(report);
            return report;
        });
        // The gift panel: the server's gifts, one tab of them (scene 1), or the plain list (scenes 2, 3); a gift
        // of one scene (the red packet's: a live's) is listed there alone. A star gift (finan_type 102) adds no diamonds.
        server.route("/giftV2/liveGiftList", call -> {
            JSONArray gifts = new JSONArray();
            JSONArray seed = call.state.list("gifts");
            for (int i = 0; i < seed.length(); i++) {
                JSONObject gift = seed.getJSONObject(i);
                if (!gift.optString("scene", call.param("sceneType")).equals(call.param("sceneType"))) {
                    continue;
                }
                int finanType = gift.optInt("finan_type", 101);
                gifts.put(new JSONObject().put("id", gift.optString("gift_id")).put("name", gift.optString("name"))
                        .put("gold", gift.optInt("gold")).put("expAdd", gift.optInt("exp"))
                        .put("diamondAdd", finanType == 102 ? 0 : gift.optInt("gold")).put("finanType", finanType)
                        .put("animationType", gift.optInt("animation_type")).put("sceneType", 1));
            }
            JSONArray list = "1".equals(call.param("sceneType")) ? new JSONArray().put(new JSONObject()
                    .put("tabID", 1).put("tabType", 1).put("tabTitle", "Gifts").put("isDefault", 1).put("giftList", gifts)) : gifts;
            return new JSONObject().put("dataList", list).put("gradeList", call.state.list("gift_grades")).put("hardware", 1)
                    .put("danmakuGold", call.state.root().optInt("danmaku_gold"));
        });
        // A gift to a user (rid; in a live, resourceId names it): the sender's coins pay for it (status 0 when
        // short), the receiver earns its diamonds, and the live's room is told through IM. A star gift is paid
        // from the sender's stars and counts for him on the receiver's star ranking (starGiven).
        server.route("/giftV2/sendGift", call -> {
            JSONObject me = call.user();
            JSONObject gift = call.state.find("gifts", "gift_id", call.param("giftId"));
            JSONObject host = call.state.user(call.param("rid"));
            JSONObject live = call.state.find("lives", "vid", call.param("resourceId"));
            if (me == null || gift == null || host == null) {
                return AppServer.Reply.status(404, "no such user or gift");
            }
            JSONObject grade = call.state.find("gift_grades", "gradeID", call.param("gradeID", "0"));
            int count = grade == null ? 1 : grade.optInt("count");
            int cost = gift.optInt("gold") * count;
            String purse = gift.optInt("finan_type", 101) == 102 ? "star" : "gold";
            int gold = me.optInt(purse);
            JSONObject result = new JSONObject().put("sceneType", 1).put("sourceType", 201).put("comboCount", 1)
                    .put("gradeCount", count).put("gradeID", call.param("gradeID", "0"));
            if (gold < cost) {
                return result.put("status", 0).put("remainValue", gold);
            }
            me.put(purse, String.valueOf(gold - cost));
            String order = call.state.nextId();
            if (purse.equals("star")) {
                starGiven(call, me, host, live, gift, cost, order);
                return result.put("status", 1).put("remainValue", gold - cost).put("orderID", order).put("msgValue", cost);
            }
            host.put("diamond", host.optInt("diamond") + cost);
            call.state.list("live_contributions").put(new JSONObject().put("vid", call.param("resourceId"))
                    .put("uid", me.optString("uid")).put("rid", host.optString("uid")).put("cnt", cost)
                    .put("time", System.currentTimeMillis() / 1000));
            if (live != null) {
                com.cmcm.cmim.ShadowCMIMCore.pushToRoom(me.optString("uid"), live.optString("vid"), "app:giftmsgcontent",
                        new JSONObject().put("name", me.optString("nickname")).put("logo", me.optString("face"))
                                .put("uid", me.optString("uid")).put("param1", "").put("param2", gift.optString("name"))
                                .put("gift_id", gift.optString("gift_id")).put("type", 1).put("gold", String.valueOf(cost))
                                .put("giftcount", 1).put("orderstamp", order).put("totalDiamond", host.optString("diamond"))
                                .put("rUid", host.optString("uid")).put("rName", host.optString("nickname")).toString());
                pkScore(call, live, cost);
            }
            return result.put("status", 1).put("remainValue", gold - cost).put("orderID", order).put("msgValue", cost);
        });
        // The senders of a live's gifts to a host (uid), each with the coins sent, most first.
        server.route("/contribution/getLiveContribute", call -> {
            java.util.Map<String, Long> sent = new java.util.LinkedHashMap<>();
            JSONArray gifts = call.state.list("live_contributions");
            for (int i = 0; i < gifts.length(); i++) {
                JSONObject gift = gifts.getJSONObject(i);
                if (gift.optString("vid").equals(call.param("vid")) && gift.optString("rid").equals(call.param("uid"))) {
                    sent.merge(gift.optString("uid"), gift.optLong("cnt"), Long::sum);
                }
            }
            java.util.List<String> senders = new java.util.ArrayList<>(sent.keySet());
            senders.sort((a, b) -> Long.compare(sent.get(b), sent.get(a)));
            JSONArray out = new JSONArray();
            for (String uid : senders) {
                JSONObject user = call.state.user(uid);
                out.put(new JSONObject().put("uid", uid).put("uname", user == null ? "" : user.optString("nickname"))
                        .put("face", user == null ? "" : user.optString("face")).put("is_verified", "0")
                        .put("level", user == null ? "" : user.optString("level")).put("cnt", sent.get(uid)));
            }
            return out;
        });
    }

    private static Object follow(Call call, boolean follow) throws Exception {
        JSONObject me = call.user();
        JSONObject other = call.state.user(call.param("open_id"));
        if (me == null || other == null) {
            return AppServer.Reply.status(404, "no such user");
        }
        int at = follows(call, me.optString("uid"), other.optString("uid"));
        if (follow && at < 0) {
            call.state.list("follows").put(new JSONObject().put("uid", me.optString("uid")).put("fuid", other.optString("uid")));
            LetterRoutes.notice(call.state, me.optString("uid"), other.optString("uid"), 2);
        } else if (!follow && at >= 0) {
            call.state.list("follows").remove(at);
        }
        return new JSONObject().put("open_id", other.optString("uid")).put("follow", follow ? 1 : 0);
    }

    /** Where "follows" holds uid following fuid, or -1. */
    private static int follows(Call call, String uid, String fuid) {
        JSONArray list = call.state.list("follows");
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item != null && uid.equals(item.optString("uid")) && fuid.equals(item.optString("fuid"))) {
                return i;
            }
        }
        return -1;
    }

    /** The coins given in a live by one sender (uid), or by all (null). */
    private static int given(Call call, String vid, String uid) {
        int coins = 0;
        JSONArray gifts = call.state.list("live_contributions");
        for (int i = 0; i < gifts.length(); i++) {
            JSONObject gift = gifts.optJSONObject(i);
            if (vid.equals(gift.optString("vid")) && (uid == null || uid.equals(gift.optString("uid")))) {
                coins += gift.optInt("cnt");
            }
        }
        return coins;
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

    /**
     * The turnplate (seed "turntable": its prizes name gifts): a viewer's spins, paid in coins or by a voucher held, send the
     * won gifts to the host; a user offered a free voucher (her "turntable_free_offer") takes it once.
     */
    private static void registerTurnplate(AppServer server) {
        server.route("/turntableInfo/get", call -> {
            JSONObject plate = call.state.root().optJSONObject("turntable");
            if (plate == null || call.state.find("lives", "vid", call.param("vid")) == null) {
                return AppServer.Reply.status(404, "no turnplate");
            }
            return new JSONObject().put("tips", "").put("first_go_notice", 0).put("normal", turnplate(call, plate, null));
        });
        server.route("/turntable/lastWinList", LiveRoutes::lastWinners);
        // The free voucher offered to the caller: one voucher more, and the offer ends; 404 when none is offered.
        server.route("/turntable/freeVoucher", call -> {
            JSONObject me = call.user();
            if (me == null || me.optInt("turntable_free_offer") != 1) {
                return AppServer.Reply.status(404, "no free voucher");
            }
            me.remove("turntable_free_offer");
            me.put("turntable_vouchers", me.optInt("turntable_vouchers") + 1);
            return new JSONObject().put("vouchNumber", me.optInt("turntable_vouchers"));
        });
        // A spin (type: 1 or 10 draws) of the plate of that tid and hash: 301 when the plate is another; a single spin by a
        // holder of a voucher spends one instead of coins; else 407 when the coins are short, or the coins are taken; the won
        // gifts go to the live's host.
        server.route("/turntable/go", call -> {
            JSONObject plate = call.state.root().optJSONObject("turntable");
            JSONObject me = call.user();
            JSONObject live = call.state.find("lives", "vid", call.param("vid"));
            if (me == null || live == null) {
                return AppServer.Reply.status(406, null);
            }
            if (plate == null || !plate.optString("tid").equals(call.param("tid")) || !plate.optString("hash").equals(call.param("hash"))) {
                return AppServer.Reply.status(301, null);
            }
            int draws = call.intParam("type", 1) == 10 ? 10 : 1;
            boolean voucher = draws == 1 && me.optInt("turntable_vouchers") > 0;
            int cost = voucher ? 0 : plate.optInt(draws == 10 ? "ten" : "one");
            int gold = me.optInt("gold");
            if (gold < cost) {
                return AppServer.Reply.status(407, null);
            }
            if (voucher) {
                me.put("turntable_vouchers", me.optInt("turntable_vouchers") - 1);
            }
            me.put("gold", String.valueOf(gold - cost));
            JSONArray prizes = plate.getJSONArray("prizes");
            JSONArray won = new JSONArray();
            JSONObject host = call.state.user(live.optString("userid"));
            java.util.Random random = new java.util.Random();
            java.util.Map<String, Integer> counts = new java.util.LinkedHashMap<>();
            for (int i = 0; i < draws; i++) {
                JSONObject prize = turnplateGift(call, prizes.getJSONObject(random.nextInt(prizes.length())));
                won.put(prize);
                host.put("diamond", host.optInt("diamond") + prize.optInt("price"));
                counts.merge(prize.optString("gid"), 1, Integer::sum);
            }
            // The spin's wins, a gift and its count each, kept for the plate's last winners.
            for (java.util.Map.Entry<String, Integer> win : counts.entrySet()) {
                call.state.list("turntable_wins").put(new JSONObject().put("vid", live.optString("vid")).put("uid", me.optString("uid"))
                        .put("gid", win.getKey()).put("num", win.getValue()));
            }
            int score = Math.min(plate.optInt("full_fire"), me.optInt("turntable_fire") + plate.optInt("once_fire") * draws);
            me.put("turntable_fire", score);
            JSONObject first = won.getJSONObject(0);
            return turnplate(call, plate, won).put("score", score).put("type", 1).put("gold", gold - cost)
                    .put("anchor_gift", new JSONObject().put("gift_count", draws).put("gift", new JSONObject()
                            .put("id", first.optString("gid")).put("name", first.optString("name"))
                            .put("gold", first.optString("price")).put("sticker", "")));
        });
    }

    /** The plate's last winners in a live (vid): the latest "size" of the wins kept, newest first, with the winner and gift. */
    private static Object lastWinners(Call call) throws Exception {
        JSONArray wins = call.state.list("turntable_wins");
        JSONArray out = new JSONArray();
        for (int i = wins.length() - 1; i >= 0 && out.length() < call.intParam("size", 30); i--) {
            JSONObject win = wins.getJSONObject(i);
            JSONObject user = call.state.user(win.optString("uid"));
            JSONObject gift = call.state.find("gifts", "gift_id", win.optString("gid"));
            if (win.optString("vid").equals(call.param("vid")) && user != null) {
                out.put(new JSONObject().put("num", win.optInt("num")).put("level", user.optInt("level"))
                        .put("nickname", user.optString("nickname")).put("gift_name", gift == null ? "" : gift.optString("name"))
                        .put("gift_img", "").put("type", 1));
            }
        }
        return out;
    }

    /** A plate as the app reads it: its 8 prizes, prices, the caller's fire value, vouchers and free voucher offered; or, with the won gifts. */
    private static JSONObject turnplate(Call call, JSONObject plate, JSONArray won) throws Exception {
        JSONObject me = call.user();
        JSONArray gifts = won;
        if (gifts == null) {
            gifts = new JSONArray();
            JSONArray prizes = plate.getJSONArray("prizes");
            for (int i = 0; i < prizes.length(); i++) {
                gifts.put(turnplateGift(call, prizes.getJSONObject(i)));
            }
        }
        return new JSONObject().put("status", 1).put("tid", plate.optString("tid")).put("hash", plate.optString("hash"))
                .put("gift", gifts).put("priceTypes", new JSONObject().put("one", plate.optInt("one")).put("ten", plate.optInt("ten")))
                .put("fireVal", new JSONObject().put("my", me == null ? 0 : me.optInt("turntable_fire"))
                        .put("full", plate.optInt("full_fire")).put("once", plate.optInt("once_fire")))
                .put("vouchNumber", me == null ? 0 : me.optInt("turntable_vouchers"))
                .put("isShowFreeVoucher", me == null ? 0 : me.optInt("turntable_free_offer"));
    }

    /** A replay as the app lists and plays it: dated by its start (vtime), a recording kept on this server (a path) named by its address. */
    private static JSONObject recording(JSONObject live) throws Exception {
        String source = live.optString("videosource");
        JSONObject replay = new JSONObject(live.toString()).put("vtime", live.optLong("starttime"));
        return source.startsWith("/") ? replay.put("videosource", AppServer.get().url() + source) : replay;
    }

    /** A prize ({tgid, gid}) with its gift's name and coins. */
    private static JSONObject turnplateGift(Call call, JSONObject prize) throws Exception {
        JSONObject gift = call.state.find("gifts", "gift_id", prize.optString("gid"));
        return new JSONObject().put("tgid", prize.optString("tgid")).put("gid", prize.optString("gid")).put("type", 1)
                .put("name", gift == null ? "" : gift.optString("name")).put("price", gift == null ? "0" : gift.optString("gold"))
                .put("img", "");
    }

    /**
     * Red packets in a live (state "red_packets"): the sender's coins fill one (coin_number, in coin_share_number
     * shares; cstatus 0 when short) and the live's room is told; each viewer grabs one share once (grabType 1, the
     * last takes what is left; 0 when none is left for him).
     */
    private static void registerRedPackets(AppServer server) {
        server.route("/redPacket/coinSend", call -> {
            JSONObject me = call.user();
            JSONObject live = call.state.find("lives", "vid", call.param("vid"));
            int coins = call.intParam("coin_number", 0);
            int shares = call.intParam("coin_share_number", 0);
            if (me == null || live == null || coins <= 0 || shares <= 0) {
                return AppServer.Reply.status(404, "no such user or live");
            }
            int gold = me.optInt("gold");
            if (gold < coins) {
                return new JSONObject().put("cstatus", 0).put("remainGold", gold);
            }
            me.put("gold", String.valueOf(gold - coins));
            String id = call.state.nextId();
            call.state.list("red_packets").put(new JSONObject().put("bonusid", id).put("vid", live.optString("vid"))
                    .put("uid", me.optString("uid")).put("left", coins).put("shares", shares).put("grabbed", new JSONArray()));
            com.cmcm.cmim.ShadowCMIMCore.pushToRoom(me.optString("uid"), live.optString("vid"), "app:bonusmsgcontent",
                    new JSONObject().put("gold", coins).put("uid", me.optString("uid")).put("name", me.optString("nickname"))
                            .put("logo", me.optString("face")).put("bonusid", id).put("permill", 1000)
                            .put("coin_desc", call.param("coin_desc")).put("coin_type", call.intParam("coin_type", 0)).toString());
            return new JSONObject().put("cstatus", 1).put("remainGold", gold - coins);
        });
        server.route("/redPacket/grab", call -> {
            JSONObject me = call.user();
            JSONObject packet = call.state.find("red_packets", "bonusid", call.param("redPacketId"));
            if (me == null || packet == null) {
                return AppServer.Reply.status(404, "no such user or red packet");
            }
            JSONArray grabbed = packet.getJSONArray("grabbed");
            int left = packet.optInt("left");
            boolean again = grabbed.toString().contains("\"" + me.optString("uid") + "\"");
            if (again || grabbed.length() >= packet.optInt("shares") || left <= 0) {
                return new JSONObject().put("grabType", 0).put("gold", 0).put("remainGold", me.optInt("gold"));
            }
            int share = grabbed.length() == packet.optInt("shares") - 1 ? left : left / (packet.optInt("shares") - grabbed.length());
            grabbed.put(me.optString("uid"));
            packet.put("left", left - share);
            me.put("gold", String.valueOf(me.optInt("gold") + share));
            return new JSONObject().put("grabType", 1).put("gold", share).put("remainGold", me.optInt("gold"));
        });
    }

    /**
     * Paid lives (a live's "ispvt" 1, its price "pgold", its key "passwd", who paid in "paid"): its price, with the
     * key for its host and those who paid; a viewer pays the price from his coins for the key (801 when short).
     */
    private static void registerPaidLives(AppServer server) {
        server.route("/live/getPdesc", call -> {
            JSONObject live = call.state.find("lives", "vid", call.param("vid"));
            if (live == null || call.user() == null) {
                return AppServer.Reply.status(404, "no such user or live");
            }
            return paidInfo(live, paidBy(call, live));
        });
        server.route("/live/getPwd", call -> {
            JSONObject me = call.user();
            JSONObject live = call.state.find("lives", "vid", call.param("vid"));
            if (me == null || live == null) {
                return AppServer.Reply.status(404, "no such user or live");
            }
            if (!paidBy(call, live)) {
                int gold = me.optInt("gold");
                if (gold < live.optInt("pgold")) {
                    return AppServer.Reply.status(801, null);
                }
                me.put("gold", String.valueOf(gold - live.optInt("pgold")));
                JSONObject host = call.state.user(live.optString("userid"));
                if (host != null) {
                    host.put("diamond", host.optInt("diamond") + live.optInt("pgold"));
                }
                if (!live.has("paid")) {
                    live.put("paid", new JSONArray());
                }
                live.getJSONArray("paid").put(me.optString("uid"));
            }
            return paidInfo(live, true).put("gold", me.optString("gold"));
        });
    }

    private static boolean paidBy(Call call, JSONObject live) {
        String uid = call.uid();
        JSONArray paid = live.optJSONArray("paid");
        return uid.equals(live.optString("userid")) || paid != null && paid.toString().contains("\"" + uid + "\"");
    }

    private static JSONObject paidInfo(JSONObject live, boolean withKey) throws Exception {
        return new JSONObject().put("pdesc", live.optString("pdesc")).put("pgold", live.optString("pgold"))
                .put("ispvt", live.optString("ispvt")).put("passwd", withKey ? live.optString("passwd") : "");
    }
}
