/* Server stand-in: the paths of letters, families and contacts. */
package stubserver.routes;

import com.cmcm.cmim.ShadowCMIMCore;
import com.cmcm.letter.message.rong.LetterTxtMsgContent;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.AppServer;
import stubserver.Call;
import stubserver.ServerState;

/**
 * State: "letters" (each sent letter: sid, rid, type, content, time), "follows" (uid follows
 * fuid), "blacklist" (hostid blocked blackuid), "groups" (gid, name, desc, uidowner, invitepolicy,
 * members: uids, admins: uids).
 */
public final class LetterRoutes {
    private LetterRoutes() {
    }

    public static void register(AppServer server) {
        server.route("/converse/pushConverseData", LetterRoutes::sendLetter);
        server.route("/converse/selruidoff", call -> {
            String me = call.uid();
            String other = call.param("rid");
            JSONObject data = new JSONObject();
            data.put("isblack", blocked(call.state, other, me) ? 1 : 0);
            data.put("relation", relation(call.state, me, other));
            data.put("sid_hasChat_rid", hasLetter(call.state, me, other) ? 1 : 0);
            data.put("rid_hasChat_sid", hasLetter(call.state, other, me) ? 1 : 0);
            data.put("isfirstchat", hasLetter(call.state, me, other) ? 0 : 1);
            JSONObject trans = pref(call.state, me, other);
            return data.put("trans_status", trans == null ? 0 : trans.optInt("status"));
        });
        server.route("/follow/getFriendListShip", call -> {
            String me = call.uid();
            JSONArray out = new JSONArray();
            for (JSONObject user : items(call.state.list("users"))) {
                String uid = user.optString("uid");
                if (relation(call.state, me, uid) == 3) {
                    JSONObject friend = new JSONObject(user.toString());
                    friend.put("relation", 3);
                    friend.put("ship", 1);
                    out.put(friend);
                }
            }
            return page(out, call.intParam("page_index", 1), call.intParam("page_size", 20));
        });
        server.route("/converse/setHostidBlack", call -> blackSet(call, true));
        server.route("/converse/delHostidBlack", call -> blackSet(call, false));
        server.route("/converse/getHostidBlacklist", call -> {
            JSONArray out = new JSONArray();
            for (JSONObject entry : items(call.state.list("blacklist"))) {
                JSONObject user = call.state.user(entry.optString("blackuid"));
                if (entry.optString("hostid").equals(call.param("hostid")) && user != null) {
                    out.put(user);
                }
            }
            return page(out, Math.max(1, call.intParam("page", 1)), 20);
        });
        // The chat's translate switch per other user (status 1: off), which selruidoff answers.
        server.route("/translate/perUpdate", call -> {
            JSONObject trans = pref(call.state, call.uid(), call.param("targetId"));
            if (trans == null) {
                call.state.list("translate_prefs").put(trans = new JSONObject().put("uid", call.uid()).put("tid", call.param("targetId")));
            }
            return trans.put("status", call.intParam("status", 0));
        });
        // A stand-in for the letters' translation service, which is not rebuilt: it answers the
        // letter's own text marked with the receiver's language (its countryCode, the app's
        // language), "[US] Hello"; status 1, no translation, while the caller's translate switch of
        // that chat is off.
        server.route("/translate/trans", call -> {
            String other = call.param("sid").equals(call.uid()) ? call.param("rid") : call.param("sid");
            JSONObject trans = pref(call.state, call.uid(), other);
            JSONObject receiver = call.state.user(call.param("rid"));
            if (trans != null && trans.optInt("status") == 1 || receiver == null) {
                return new JSONObject().put("status", 1);
            }
            return new JSONObject().put("status", 0).put("content", "[" + receiver.optString("countryCode") + "] " + call.param("content"));
        });
        // A report on a private chat, kept as received.
        server.route("/feedback/privReport", call -> {
            JSONObject report = new JSONObject().put("tuid", call.param("tuid")).put("ruid", call.param("ruid"))
                    .put("type", call.param("type")).put("report_reason", call.param("report_reason"));
            call.state.list("private_reports").put(report);
            return report;
        });
        // The ban list: the users a host muted (the host's "muted"), and a mute set or lifted
        // (optype 2) in a live's room, or the caller's own with no live.
        server.route("/manager/gagList", call -> {
            JSONObject host = call.state.user(call.param("hostid", call.uid()));
            JSONArray muted = host == null ? new JSONArray() : host.optJSONArray("muted");
            JSONArray out = new JSONArray();
            for (int i = 0; muted != null && i < muted.length(); i++) {
                JSONObject user = call.state.user(muted.optString(i));
                if (user != null) {
                    out.put(new JSONObject(user.toString()).put("gagname", host.optString("nickname")).put("gaguid", host.optString("uid")));
                }
            }
            return page(out, Math.max(1, call.intParam("page", 1)), call.intParam("pagesize", 30));
        });
        server.route("/manager/gag", call -> {
            JSONObject live = call.state.find("lives", "vid", call.param("vid"));
            JSONObject host = call.state.user(live == null ? call.uid() : live.optString("userid"));
            if (host == null || call.state.user(call.param("userid")) == null) {
                return AppServer.Reply.status(404, "no such user");
            }
            JSONArray muted = host.optJSONArray("muted");
            host.put("muted", muted = muted == null ? new JSONArray() : muted);
            for (int i = muted.length() - 1; i >= 0; i--) {
                if (muted.optString(i).equals(call.param("userid"))) {
                    muted.remove(i);
                }
            }
            if (call.intParam("optype", 0) != 2) {
                muted.put(call.param("userid"));
            }
            return null;
        });
        // Moment notices: the likes and comments others left on the caller's moments, new until the
        // caller's list of that kind has held them ("seen").
        server.route("/notice/getcount", call -> {
            JSONObject out = new JSONObject();
            for (String type : new String[]{"like", "comment"}) {
                int all = 0;
                int fresh = 0;
                for (JSONObject notice : notices(call.state, call.uid(), type)) {
                    all++;
                    fresh += notice.optBoolean("seen") ? 0 : 1;
                }
                out.put(type + "_count", all).put("new_" + type + "_count", fresh);
            }
            return out;
        });
        server.route("/notice/getlist", call -> {
            String type = call.param("type");
            JSONArray list = new JSONArray();
            for (JSONObject notice : notices(call.state, call.uid(), type)) {
                JSONObject feed = call.state.find("feeds", "feed_id", notice.optString("feed_id"));
                JSONObject from = call.state.user(notice.optString("uid"));
                notice.put("seen", true);
                JSONObject parent = call.state.find("comments", "comment_id", notice.optString("puid"));
                list.put(new JSONObject().put("type", type).put("time", notice.optLong("pubtime"))
                        .put("from", new JSONObject(from.toString()).put("level", from.optInt("level")).put("sex", from.optInt("sex")))
                        .put("comment", new JSONObject().put("content", notice.optString("content")))
                        .put("parent", parent == null ? new JSONObject() : MediaRoutes.withUser(call.state, parent))
                        .put("feed", new JSONObject().put("feed_id", feed.optString("feed_id")).put("uid", feed.optString("uid"))
                                .put("add_time", feed.optLong("add_time")).put("type", feed.optString("type"))
                                .put("ext", new JSONObject().put("sid", feed.optString("sid")).put("url", feed.optString("videocapture"))
                                        .put("video_source", feed.optString("path")))));
            }
            return new JSONObject().put("list", page(list, Math.max(1, call.intParam("page", 1)), 20));
        });
        // Who visited the caller's profile ("visits": uid visited vuid, time) or shared the caller's
        // lives ("shares": uid shared vid of vuid), the latest first, once each.
        server.route("/Statistics/getvisitormsglist", call -> visitors(call, "visits"));
        server.route("/Statistics/getsharemsglist", call -> visitors(call, "shares"));
        server.route("/live/sharedone", call -> {
            JSONObject live = call.state.find("lives", "vid", call.param("videoid"));
            if (live == null) {
                return AppServer.Reply.status(404, "no such video");
            }
            call.state.list("shares").put(new JSONObject().put("uid", call.param("userid", call.uid()))
                    .put("vuid", live.optString("userid")).put("vid", live.optString("vid")).put("time", System.currentTimeMillis()));
            return null;
        });
        server.route("/igrp/1/grp/get/list", call -> {
            JSONArray grps = new JSONArray();
            for (JSONObject group : items(call.state.list("groups"))) {
                if (contains(group.optJSONArray("members"), call.param("uid", call.uid()))) {
                    grps.put(groupJson(group, call.uid()));
                }
            }
            return new JSONObject().put("grps", grps);
        });
        // The families that uid owns or is an admin of (the host's card shows the first).
        server.route("/igrp/1/grp/get/listown", call -> {
            JSONArray grps = new JSONArray();
            for (JSONObject group : items(call.state.list("groups"))) {
                int role = role(group, call.param("uid", call.uid()));
                if (role == 0 || role == 1) {
                    grps.put(groupJson(group, call.uid()));
                }
            }
            return new JSONObject().put("grps", grps);
        });
        // A member's statement in the family chat ("family_statements": family_id, tuid, type, time,
        // kept as asked); "expire_time" is what the app waits, in seconds, before it asks again:
        // the rest of that day.
        server.route("/familyTask/setReady", call -> {
            JSONObject group = call.state.find("groups", "gid", call.param("family_id"));
            if (group == null || role(group, call.param("tuid")) < 0) {
                return AppServer.Reply.status(403, "not a member");
            }
            java.time.ZonedDateTime now = java.time.ZonedDateTime.now();
            call.state.list("family_statements").put(new JSONObject().put("family_id", call.param("family_id"))
                    .put("tuid", call.param("tuid")).put("type", call.param("type")).put("time", now.toInstant().toEpochMilli()));
            return new JSONObject().put("expire_time", java.time.Duration.between(now, now.toLocalDate().plusDays(1).atStartOfDay(now.getZone())).getSeconds());
        });
        server.route("/igrp/1/grp/get/recommends", call -> {
            JSONArray grps = new JSONArray();
            for (JSONObject group : items(call.state.list("groups"))) {
                if (!contains(group.optJSONArray("members"), call.uid())) {
                    grps.put(groupJson(group, call.uid()));
                }
            }
            return new JSONObject().put("grps", grps);
        });
        // The users the caller follows, in the order followed, after the cursor "from" (the count
        // already handed out); the answer's "from" is the next cursor, kept by the app.
        server.route("/igrp/1/grp/get/following", call -> {
            JSONArray following = new JSONArray();
            int from = Integer.parseInt(call.param("from", "0"));
            int seen = 0;
            for (JSONObject follow : items(call.state.list("follows"))) {
                JSONObject user = call.state.user(follow.optString("fuid"));
                if (follow.optString("uid").equals(call.param("uid")) && user != null && seen++ >= from
                        && following.length() < call.intParam("pagesize", 20)) {
                    following.put(new JSONObject().put("uid", user.optString("uid")).put("name", user.optString("nickname"))
                            .put("avatar", user.optString("face")).put("level", user.optInt("level")).put("sex", user.optInt("sex")));
                }
            }
            return new JSONObject().put("from", String.valueOf(from + following.length())).put("following", following);
        });
        server.route("/igrp/1/grp/get/quota", call -> {
            int owned = 0;
            for (JSONObject group : items(call.state.list("groups"))) {
                owned += group.optString("uidowner").equals(call.uid()) ? 1 : 0;
            }
            // "action" 1 lets a user of level CREATE_LEVEL ("levelmark") or above create one (3: no
            // create row); "used" is the count already owned, "mbrlmt" a new family's member limit.
            return new JSONObject().put("action", mayCreate(call.state, call.uid()) ? 1 : 3).put("quota", owned)
                    .put("used", owned).put("mbrlmt", 100).put("levelmark", CREATE_LEVEL);
        });
        server.route("/igrp/1/grp/get/basicinfo", call -> {
            JSONObject group = call.state.find("groups", "gid", call.param("gid"));
            return group == null ? AppServer.Reply.status(404, "no such group") : groupJson(group, call.uid());
        });
        // The family tags to choose from, in two levels (seed "group_tags").
        server.route("/igrp/1/grp/get/tags", call -> new JSONObject().put("tags", call.state.list("group_tags")));
        // A request to join a family for the users to add ("join_requests": gid, uid, by, comment),
        // as its join policy lets:
        // 0 anyone, 1 the owner's mutual friends only (else 403), 2 no one (407).
        server.route("/igrp/2/grp/post/addmbrreq", call -> {
            JSONObject group = call.state.find("groups", "gid", call.param("gid"));
            if (group == null) {
                return AppServer.Reply.status(404, "no such group");
            }
            int policy = group.optInt("invitepolicy");
            if (policy == 2) {
                return AppServer.Reply.status(407, "no one may join");
            }
            if (policy == 1 && relation(call.state, group.optString("uidowner"), call.param("uid")) != 3) {
                return AppServer.Reply.status(403, "friends only");
            }
            JSONArray uids = new JSONArray(call.param("uidtoadd", "[]"));
            for (int i = 0; i < uids.length(); i++) {
                call.state.list("join_requests").put(new JSONObject().put("gid", group.optString("gid"))
                        .put("uid", uids.optString(i)).put("by", call.param("uid")).put("comment", call.param("comment")));
                // A user's own request reaches the owner and the admins as a system notice over IM;
                // an invitation reaches the invited user.
                JSONObject user = call.state.user(uids.optString(i));
                JSONObject by = call.state.user(call.param("uid"));
                if (user != null && by != null) {
                    JSONObject notice = new JSONObject().put("comment", call.param("comment")).put("usrtoadd", person(user))
                            .put("grp", new JSONObject().put("gid", group.optString("gid")).put("name", group.optString("name")).put("avatar", group.optString("avatar")));
                    if (user == by) {
                        for (String to : strings(new JSONArray(group.optJSONArray("admins").toString()).put(group.optString("uidowner")))) {
                            ShadowCMIMCore.pushSystem(to, "app:grpnfyapplymbrreq", notice.toString());
                        }
                    } else {
                        ShadowCMIMCore.pushSystem(user.optString("uid"), "app:grpnfyaddmbrreq", notice.put("inviter", person(by)).toString());
                    }
                }
            }
            return null;
        });
        // The answer to a join request ("opinion" true adds the user): the owner or an admin answers
        // a user's request, the invited user an invitation; the request is then gone.
        server.route("/igrp/2/grp/post/addmbrconfirm", call -> {
            JSONObject group = call.state.find("groups", "gid", call.param("gid"));
            JSONArray requests = call.state.list("join_requests");
            String me = call.param("uid");
            String uid = call.param("uidtoadd");
            for (int i = requests.length() - 1; group != null && i >= 0; i--) {
                JSONObject request = requests.getJSONObject(i);
                if (request.optString("gid").equals(group.optString("gid")) && request.optString("uid").equals(uid)) {
                    int mine = role(group, me);
                    if ((mine < 0 || mine > 1) && !(me.equals(uid) && !me.equals(request.optString("by")))) {
                        return AppServer.Reply.status(403, "may not answer");
                    }
                    requests.remove(i);
                    if ("true".equals(call.param("opinion")) && role(group, uid) < 0) {
                        group.getJSONArray("members").put(uid);
                    }
                    return null;
                }
            }
            return AppServer.Reply.status(404, "no such request");
        });
        // A family's members, its owner and admins first, all in one page.
        server.route("/igrp/1/grp/get/members", call -> {
            JSONObject group = call.state.find("groups", "gid", call.param("gid"));
            if (group == null) {
                return AppServer.Reply.status(404, "no such group");
            }
            JSONArray users = new JSONArray();
            for (int role = 0; role <= 2; role++) {
                for (String uid : strings(group.optJSONArray("members"))) {
                    JSONObject user = call.state.user(uid);
                    if (user != null && role(group, uid) == role) {
                        users.put(new JSONObject().put("uid", uid).put("name", user.optString("nickname")).put("avatar", user.optString("face"))
                                .put("level", user.optInt("level")).put("sex", user.optInt("sex")).put("role", role)
                                .put("relation", new int[]{50009, 50001, 50003, 50008}[relation(call.state, call.uid(), uid)]));
                    }
                }
            }
            return new JSONObject().put("Users", users).put("cur", users.length()).put("finalpage", true);
        });
        server.route("/igrp/1/grp/get/pref", call -> {
            JSONObject group = call.state.find("groups", "gid", call.param("gid"));
            return group == null ? AppServer.Reply.status(404, "no such group")
                    : new JSONObject().put("notifymode", group.optInt("notifymode")).put("pin", group.optInt("pin"));
        });
        server.route("/igrp/1/grp/post/basicinfo", call -> {
            JSONObject group = call.state.find("groups", "gid", call.param("gid"));
            if (group == null) {
                return AppServer.Reply.status(404, "no such group");
            }
            if (!group.optString("uidowner").equals(call.param("uid"))
                    && !contains(group.optJSONArray("admins"), call.param("uid"))) {
                return AppServer.Reply.status(403, "not an admin");
            }
            JSONObject named = call.state.find("groups", "name", call.param("name"));
            if (named != null && named != group) {
                return AppServer.Reply.status(411, "name taken");
            }
            for (String field : new String[]{"name", "desc", "avatar", "invitepolicy"}) {
                if (call.params.containsKey(field)) {
                    group.put(field, call.param(field));
                }
            }
            if (call.params.containsKey("tags")) {
                group.put("tags", tags(call.state, call.param("tags")));
            }
            return null;
        });
        // A new family owned by the caller, with the followed users it picked ("mbrs") as members.
        server.route("/igrp/1/grp/post/create", call -> {
            if (!mayCreate(call.state, call.param("uid"))) {
                return AppServer.Reply.status(403, "level too low");
            }
            JSONArray members = new JSONArray().put(call.param("uid"));
            for (String uid : strings(new JSONArray(call.param("mbrs", "[]")))) {
                members.put(uid);
            }
            JSONObject group = new JSONObject().put("gid", call.state.nextId()).put("name", call.param("name")).put("desc", call.param("desc"))
                    .put("uidowner", call.param("uid")).put("avatar", "").put("invitepolicy", "0").put("level", 1).put("mbrlmt", 100)
                    .put("members", members).put("admins", new JSONArray()).put("tags", tags(call.state, call.param("tags", "[]")));
            call.state.list("groups").put(group);
            JSONObject made = groupJson(group, call.param("uid"));
            // The family's chat offers its creator the upgrade to a kingdom (a group message only the creator keeps).
            com.cmcm.letter.message.rong.GroupMsg offer = new com.cmcm.letter.message.rong.GroupMsg();
            offer.type = 1048608;
            offer.sid = "0";
            offer.gid = offer.rid = group.optString("gid");
            offer.gname = group.optString("name");
            offer.extra = new JSONObject().put("uid", call.param("uid")).put("cost", call.state.root().optInt("kingdom_cost")).toString();
            offer.localTime = System.currentTimeMillis();
            offer.time = String.valueOf(offer.localTime);
            com.cmcm.letter.message.rong.GroupTxtMsgContent content = new com.cmcm.letter.message.rong.GroupTxtMsgContent();
            content.setGroupMsg(offer);
            ShadowCMIMCore.pushToGroup("0", offer.gid, content);
            return made;
        });
        // The owner makes a member an admin (opinion 1) or takes it back (any other).
        server.route("/igrp/1/grp/post/manageadm", call -> {
            JSONObject group = call.state.find("groups", "gid", call.param("gid"));
            if (group == null) {
                return AppServer.Reply.status(404, "no such group");
            }
            if (!group.optString("uidowner").equals(call.param("uid")) || role(group, call.param("uidadm")) < 1) {
                return AppServer.Reply.status(403, "not the owner");
            }
            JSONArray admins = new JSONArray();
            for (String uid : strings(group.optJSONArray("admins"))) {
                if (!uid.equals(call.param("uidadm"))) {
                    admins.put(uid);
                }
            }
            // A family of level n (1 to 5) has at most n + 4 admins (405, as the app's limit toast reads).
            if ("1".equals(call.param("opinion")) && admins.length() >= 4 + Math.min(Math.max(group.optInt("level"), 1), 5)) {
                return AppServer.Reply.status(405, "admin limit");
            }
            group.put("admins", "1".equals(call.param("opinion")) ? admins.put(call.param("uidadm")) : admins);
            return null;
        });
        // A member leaves (uidtodel is the caller), or the owner or an admin removes one below them.
        server.route("/family/quit", call -> {
            JSONObject group = call.state.find("groups", "gid", call.param("gid"));
            if (group == null) {
                return AppServer.Reply.status(404, "no such group");
            }
            String gone = call.param("uidtodel");
            int mine = role(group, call.param("uid"));
            int theirs = role(group, gone);
            if (theirs < 1 || !gone.equals(call.param("uid")) && (mine < 0 || mine >= theirs)) {
                return AppServer.Reply.status(403, "may not remove");
            }
            for (String list : new String[]{"members", "admins"}) {
                JSONArray left = new JSONArray();
                for (String uid : strings(group.optJSONArray(list))) {
                    if (!uid.equals(gone)) {
                        left.put(uid);
                    }
                }
                group.put(list, left);
            }
            return null;
        });
        // The badges a family may take when it becomes a kingdom (seed "family_icons").
        server.route("/family/iconlist", call -> call.state.find("groups", "gid", call.param("family_id")) == null
                ? AppServer.Reply.status(404, "no such group") : new JSONObject().put("list", call.state.list("family_icons")));
        // The owner makes the family a kingdom with a badge, a name and a declaration, paying the
        // kingdom's cost (seed "kingdom_cost") and the badge's price in gold (35221: not enough gold;
        // 51000: the owner has a kingdom; 35232: another kingdom wears the badge; 35215: the name is taken).
        server.route("/family/upgrade", call -> {
            JSONObject group = call.state.find("groups", "gid", call.param("group_id"));
            JSONObject icon = call.state.find("family_icons", "icon_id", call.param("icon_id"));
            JSONObject owner = call.state.user(call.param("tuid"));
            if (group == null || icon == null || owner == null) {
                return AppServer.Reply.status(404, "no such family or badge");
            }
            if (!group.optString("uidowner").equals(call.param("tuid"))) {
                return AppServer.Reply.status(403, "not the owner");
            }
            for (int i = 0; i < call.state.list("groups").length(); i++) {
                JSONObject other = call.state.list("groups").getJSONObject(i);
                boolean kingdom = other != group && other.optInt("type") == 1;
                if (kingdom && other.optString("uidowner").equals(call.param("tuid"))) {
                    return AppServer.Reply.status(51000, "one kingdom each");
                }
                if (kingdom && other.optString("icon_id").equals(icon.optString("icon_id"))) {
                    return AppServer.Reply.status(35232, "badge taken");
                }
                if (other != group && other.optString("name").equals(call.param("name"))) {
                    return AppServer.Reply.status(35215, "name taken");
                }
            }
            // The stand-in's own word list (seed "censored_words"): a name or notice holding one is refused.
            org.json.JSONArray words = call.state.root().optJSONArray("censored_words");
            for (int i = 0; words != null && i < words.length(); i++) {
                String word = words.getString(i).toLowerCase();
                if ((call.param("name") + " " + call.param("detail")).toLowerCase().contains(word)) {
                    return AppServer.Reply.status(52000, "censored word");
                }
            }
            int cost = call.state.root().optInt("kingdom_cost") + icon.optInt("price");
            if (owner.optInt("gold") < cost) {
                return AppServer.Reply.status(35221, "not enough gold");
            }
            owner.put("gold", String.valueOf(owner.optInt("gold") - cost));
            group.put("type", 1).put("name", call.param("name")).put("desc", call.param("detail")).put("avatar", icon.optString("icon"))
                    .put("icon_id", icon.optString("icon_id"));
            return new JSONObject().put("redpkt_id", "");
        });
        // The IM client's media upload (at the IM server's address): a link pair per file it
        // announces ("imfiles": id, uid, service, type, suffix, size, md5), the file put to the
        // upload link, then read from the download link.
        server.route("/", call -> {
            String id = call.state.nextId();
            call.state.list("imfiles").put(new JSONObject().put("id", id).put("uid", call.param("userId"))
                    .put("service", call.param("fService")).put("type", call.param("fType")).put("suffix", call.param("fSuffix"))
                    .put("size", call.intParam("fSize", 0)).put("md5", call.param("fMd5")));
            String link = AppServer.get().url() + "/imfile/" + id + "." + call.param("fSuffix");
            return new JSONObject().put("ful", link).put("fdl", link).put("fdl_key", id);
        });
        server.route("/imfile/*", call -> {
            String name = call.path.substring(call.path.lastIndexOf('/') + 1);
            JSONObject file = call.state.find("imfiles", "id", name.substring(0, name.indexOf('.')));
            if (file != null && !call.body.isEmpty() && !file.has("body")) {
                file.put("body", call.body);
                return AppServer.Reply.page(200, "text/plain", "");
            }
            return file == null || !file.has("body") ? AppServer.Reply.page(404, "text/plain", "")
                    : AppServer.Reply.page(200, "picture".equals(file.optString("type")) ? "image/" + file.optString("suffix") : "application/octet-stream", file.getString("body"));
        });
        // The owner dismisses the family (the app offers the others only to quit): it is gone.
        server.route("/family/delete", call -> {
            JSONObject group = call.state.find("groups", "gid", call.param("gid"));
            if (group == null || !group.optString("uidowner").equals(call.param("uid"))) {
                return AppServer.Reply.status(group == null ? 404 : 403, "no such family of the caller's");
            }
            JSONArray groups = call.state.list("groups");
            for (int i = groups.length() - 1; i >= 0; i--) {
                if (groups.getJSONObject(i) == group) {
                    groups.remove(i);
                }
            }
            return null;
        });
    }

    /** A private letter: kept, and handed to the receiver (unless it blocked the sender). */
    private static Object sendLetter(Call call) throws Exception {
        String sid = call.param("sid");
        String rid = call.param("rid");
        JSONObject data = new JSONObject().put("relation", relation(call.state, sid, rid));
        if (call.state.user(rid) == null) {
            return data.put("code", "2");
        }
        if (blocked(call.state, rid, sid)) {
            return data.put("code", "1");
        }
        long time = System.currentTimeMillis();
        call.state.list("letters").put(new JSONObject().put("sid", sid).put("rid", rid)
                .put("type", call.intParam("type", 1)).put("content", call.param("content"))
                .put("extra1", call.param("extra1")).put("time", time));
        // The receiver gets it over IM, as the sender's letter with the sender's card and the
        // receiver's relation in the app's codes (following: 50001, mutual 50008; not: 50003, 50009).
        JSONObject sender = call.state.user(sid);
        ShadowCMIMCore.pushToUser(sid, rid, new LetterTxtMsgContent(sid, rid, String.valueOf(time),
                call.intParam("type", 1), call.param("content"), "", sender == null ? "" : sender.optString("nickname"),
                sender == null ? 0 : sender.optInt("level"), sender == null ? "" : sender.optString("sex"),
                sender == null ? "" : sender.optString("face"), 0, new int[]{50009, 50001, 50003, 50008}[relation(call.state, rid, sid)], call.param("extra1"),
                call.intParam("version", 1), call.intParam("miniversion", 1)));
        return data.put("code", "200").put("time", time);
    }

    private static Object blackSet(Call call, boolean add) throws Exception {
        JSONArray list = call.state.list("blacklist");
        String host = call.param("hostid");
        String black = call.param("blackuid");
        if (call.state.user(black) == null) {
            return new JSONObject().put("status", 2);
        }
        for (int i = list.length() - 1; i >= 0; i--) {
            JSONObject entry = list.optJSONObject(i);
            if (entry.optString("hostid").equals(host) && entry.optString("blackuid").equals(black)) {
                list.remove(i);
            }
        }
        if (add) {
            list.put(new JSONObject().put("hostid", host).put("blackuid", black));
        }
        return new JSONObject().put("status", 1);
    }

    private static JSONObject groupJson(JSONObject group, String uid) throws Exception {
        JSONObject out = new JSONObject(group.toString());
        JSONArray members = group.optJSONArray("members");
        java.util.List<String> uids = new java.util.ArrayList<>();
        for (int i = 0; members != null && i < members.length(); i++) {
            uids.add(members.optString(i));
        }
        ShadowCMIMCore.setGroupMembers(group.optString("gid"), uids);
        out.put("mbrcnt", members == null ? 0 : members.length());
        out.put("role", role(group, uid)).put("myrole", role(group, uid));
        return out;
    }

    /** A user as the family notices carry one. */
    private static JSONObject person(JSONObject user) throws Exception {
        return new JSONObject().put("uid", user.optString("uid")).put("name", user.optString("nickname"))
                .put("avatar", user.optString("face")).put("level", user.optInt("level"));
    }

    /** The user level from which a user may create a family. */
    private static final int CREATE_LEVEL = 10;

    private static boolean mayCreate(ServerState state, String uid) {
        JSONObject user = state.user(uid);
        return user != null && user.optInt("level") >= CREATE_LEVEL;
    }

    /** The caller's role in the app's codes: 0 the owner, 1 an admin, 2 a member, -1 none. */
    /** The tags of the given ids ("[11]", as the app posts them), from the tags to choose from. */
    private static JSONArray tags(ServerState state, String ids) throws Exception {
        java.util.List<String> wanted = strings(new JSONArray(ids));
        JSONArray out = new JSONArray();
        for (JSONObject family : items(state.list("group_tags"))) {
            JSONArray all = new JSONArray(family.optJSONArray("level2").toString()).put(family.optJSONObject("level1"));
            for (JSONObject tag : items(all)) {
                if (wanted.contains(tag.optString("tagid"))) {
                    out.put(tag);
                }
            }
        }
        return out;
    }

    private static int role(JSONObject group, String uid) {
        return group.optString("uidowner").equals(uid) ? 0
                : contains(group.optJSONArray("admins"), uid) ? 1 : contains(group.optJSONArray("members"), uid) ? 2 : -1;
    }

    /** The user's own family, the first of "groups" she owns or is in, as her user info carries it. */
    static JSONObject primeFamily(ServerState state, String uid, JSONObject info) throws Exception {
        for (JSONObject group : items(state.list("groups"))) {
            if (role(group, uid) >= 0) {
                return info.put("prime_family_id", group.optString("gid")).put("prime_family_name", group.optString("name"))
                        .put("prime_family_icon", group.optString("avatar")).put("prime_family_level", group.optInt("level"));
            }
        }
        return info;
    }

    private static java.util.List<String> strings(JSONArray array) {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            out.add(array.optString(i));
        }
        return out;
    }

    /** 0 none, 1 I follow them, 2 they follow me, 3 both. */
    static int relation(ServerState state, String me, String other) {
        return (follows(state, me, other) ? 1 : 0) + (follows(state, other, me) ? 2 : 0);
    }

    private static boolean follows(ServerState state, String uid, String fuid) {
        for (JSONObject entry : items(state.list("follows"))) {
            if (entry.optString("uid").equals(uid) && entry.optString("fuid").equals(fuid)) {
                return true;
            }
        }
        return false;
    }

    static boolean blocked(ServerState state, String host, String uid) {
        for (JSONObject entry : items(state.list("blacklist"))) {
            if (entry.optString("hostid").equals(host) && entry.optString("blackuid").equals(uid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The server's notice to a user over IM, as a letter of the type from uid: 2 a new follower,
     * 25 a like or comment on the user's moment (the app then fetches its notice counts). None to oneself.
     */
    public static void notice(ServerState state, String uid, String to, int type) throws Exception {
        JSONObject sender = state.user(uid);
        if (!to.equals(uid) && sender != null) {
            ShadowCMIMCore.pushToUser(uid, to, new LetterTxtMsgContent(uid, to, String.valueOf(System.currentTimeMillis()), type,
                    "", "", sender.optString("nickname"), sender.optInt("level"), sender.optString("sex"), sender.optString("face"),
                    0, new int[]{50009, 50001, 50003, 50008}[relation(state, to, uid)], "", 1, 1));
        }
    }

    /** A profile seen by another user than its own. */
    public static void visit(ServerState state, String uid, String vuid) throws Exception {
        if (state.user(uid) != null && !uid.equals(vuid)) {
            state.list("visits").put(new JSONObject().put("uid", uid).put("vuid", vuid).put("time", System.currentTimeMillis()));
        }
    }

    private static Object visitors(Call call, String list) throws Exception {
        String me = call.param("tuid", call.uid());
        JSONArray out = new JSONArray();
        java.util.Set<String> seen = new java.util.HashSet<>();
        java.util.List<JSONObject> all = items(call.state.list(list));
        for (int i = all.size() - 1; i >= 0; i--) {
            JSONObject user = call.state.user(all.get(i).optString("uid"));
            if (all.get(i).optString("vuid").equals(me) && user != null && seen.add(user.optString("uid"))) {
                int followers = 0;
                for (JSONObject follow : items(call.state.list("follows"))) {
                    followers += follow.optString("fuid").equals(user.optString("uid")) ? 1 : 0;
                }
                out.put(new JSONObject(user.toString()).put("is_verified", user.optInt("is_verified")).put("level", user.optInt("level"))
                        .put("follower_count", followers).put("relation", new int[]{50009, 50001, 50003, 50008}[relation(call.state, me, user.optString("uid"))]));
            }
        }
        return page(out, Math.max(1, call.intParam("page", 1)), 20);
    }

    /** The likes or comments that others left on the moments of uid, newest first. */
    private static java.util.List<JSONObject> notices(ServerState state, String uid, String type) {
        java.util.List<JSONObject> out = new java.util.ArrayList<>();
        for (JSONObject item : items(state.list("like".equals(type) ? "likes" : "comments"))) {
            JSONObject feed = state.find("feeds", "feed_id", item.optString("feed_id"));
            if (feed != null && feed.optString("uid").equals(uid) && !item.optString("uid").equals(uid) && state.user(item.optString("uid")) != null) {
                out.add(0, item);
            }
        }
        return out;
    }

    private static JSONObject pref(ServerState state, String uid, String tid) {
        for (JSONObject entry : items(state.list("translate_prefs"))) {
            if (entry.optString("uid").equals(uid) && entry.optString("tid").equals(tid)) {
                return entry;
            }
        }
        return null;
    }

    private static boolean hasLetter(ServerState state, String sid, String rid) {
        for (JSONObject letter : items(state.list("letters"))) {
            if (letter.optString("sid").equals(sid) && letter.optString("rid").equals(rid)) {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(JSONArray array, String value) {
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.optString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static JSONArray page(JSONArray all, int index, int size) {
        JSONArray out = new JSONArray();
        for (int i = Math.max(0, (index - 1) * size); i < all.length() && i < index * size; i++) {
            out.put(all.opt(i));
        }
        return out;
    }

    private static java.util.List<JSONObject> items(JSONArray array) {
        java.util.List<JSONObject> out = new java.util.ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            if (array.optJSONObject(i) != null) {
                out.add(array.optJSONObject(i));
            }
        }
        return out;
    }
}
