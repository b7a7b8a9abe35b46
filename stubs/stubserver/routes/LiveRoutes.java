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
                    .put("blacklist", host != null && LetterRoutes.blocked(call.state, host.optString("uid"), uid) ? 1 : 0)
                    .put("isAdmin", host != null && has(array(host, "admins"), uid) ? 1 : 0)
                    .put("forbid_admin", 0)
                    .put("nowusercount", viewers.length());
        });
        // The broadcaster's new live (audio rooms at /tv): a video id, waiting for its start.
        AppServer.Handler create = call -> {
            String uid = call.param("userid", call.uid());
            JSONObject me = call.state.user(uid);
            me = me == null ? new JSONObject() : me;
            String vid = call.state.nextId();
            call.state.list("lives").put(new JSONObject().put("vid", vid).put("userid", uid)
                    .put("uname", me.optString("nickname")).put("uface", me.optString("face"))
                    .put("status", "0").put("vtype", call.param("vtype", "0")).put("watchnumber", "0")
                    .put("videosource", stubserver.RtmpIngest.url() + "/live/" + vid).put("videocapture", ""));
            return new JSONObject().put("vid", vid).put("pushurlmore", stubserver.RtmpIngest.url() + "/live/" + vid)
                    .put("shareurl", AppServer.get().url() + "/share/" + vid).put("chatSystem", 1)
                    .put("isTCLine", "10".equals(call.param("vtype", "0")) ? "4" : "");
        };
        // The app's config: its push settings per live type (ddconfig.host_config) as the state's "live_config" holds them.
        server.route("/init/getconfig", call -> new JSONObject().put("ddconfig", call.state.root().optJSONObject("live_config")));
        server.route("/live/createvideo", create);
        server.route("/tv/createvideo", create);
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
            info.put("is_relation", follows(call, me, user.optString("uid")) >= 0 ? 1 : 0)
                    .put("blockState", LetterRoutes.blocked(call.state, me, user.optString("uid")) ? 1 : 0)
                    .put("isAdmin", has(array(user, "admins"), me) ? 1 : 0);
            return new JSONObject().put("user", new JSONObject().put("user_info", info));
        });
        // The caller follows or unfollows open_id: an item {uid: caller, fuid: open_id} of "follows".
        server.route("/follow/following", call -> follow(call, true));
        server.route("/follow/unfollowing", call -> follow(call, false));
        // The broadcaster's push reached the ingest: the live is on air (listed first); its end: ended.
        server.route("/live/videostartpush", call -> status(call, "1"));
        server.route("/live/upstreamend", call -> status(call, "2"));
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
    }

    /** The caller's own live takes the status; another's is refused. */
    private static Object status(Call call, String status) throws Exception {
        JSONObject live = call.state.find("lives", "vid", call.param("videoid"));
        if (live == null || !live.optString("userid").equals(call.uid())) {
            return AppServer.Reply.status(404, "no such video");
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
        // The gift panel: the server's gifts, one tab of them (scene 1), or the plain list (scenes 2, 3).
        server.route("/giftV2/liveGiftList", call -> {
            JSONArray gifts = new JSONArray();
            JSONArray seed = call.state.list("gifts");
            for (int i = 0; i < seed.length(); i++) {
                JSONObject gift = seed.getJSONObject(i);
                gifts.put(new JSONObject().put("id", gift.optString("gift_id")).put("name", gift.optString("name"))
                        .put("gold", gift.optInt("gold")).put("expAdd", gift.optInt("exp")).put("diamondAdd", gift.optInt("gold"))
                        .put("finanType", 101).put("sceneType", 1));
            }
            JSONArray list = "1".equals(call.param("sceneType")) ? new JSONArray().put(new JSONObject()
                    .put("tabID", 1).put("tabType", 1).put("tabTitle", "Gifts").put("isDefault", 1).put("giftList", gifts)) : gifts;
            return new JSONObject().put("dataList", list).put("gradeList", call.state.list("gift_grades")).put("hardware", 1);
        });
        // A gift to a user (rid; in a live, resourceId names it): the sender's coins pay for it (status 0 when
        // short), the receiver earns its diamonds, and the live's room is told through IM.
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
            int gold = me.optInt("gold");
            JSONObject result = new JSONObject().put("sceneType", 1).put("sourceType", 201).put("comboCount", 1)
                    .put("gradeCount", count).put("gradeID", call.param("gradeID", "0"));
            if (gold < cost) {
                return result.put("status", 0).put("remainValue", gold);
            }
            me.put("gold", String.valueOf(gold - cost));
            host.put("diamond", host.optInt("diamond") + cost);
            String order = call.state.nextId();
            call.state.list("live_contributions").put(new JSONObject().put("vid", call.param("resourceId"))
                    .put("uid", me.optString("uid")).put("rid", host.optString("uid")).put("cnt", cost));
            if (live != null) {
                com.cmcm.cmim.ShadowCMIMCore.pushToRoom(me.optString("uid"), live.optString("vid"), "app:giftmsgcontent",
                        new JSONObject().put("name", me.optString("nickname")).put("logo", me.optString("face"))
                                .put("uid", me.optString("uid")).put("param1", "").put("param2", gift.optString("name"))
                                .put("gift_id", gift.optString("gift_id")).put("type", 1).put("gold", String.valueOf(cost))
                                .put("giftcount", 1).put("orderstamp", order).put("totalDiamond", host.optString("diamond"))
                                .put("rUid", host.optString("uid")).put("rName", host.optString("nickname")).toString());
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
}
