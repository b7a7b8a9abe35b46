/* Server stand-in: the paths of user pages, level, the wallet, mall and tasks. */
package stubserver.routes;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.AppServer;
import stubserver.Call;
import stubserver.ServerState;

public final class UserRoutes {
    private UserRoutes() {
    }

    public static void register(AppServer server) {
        // Fans and following, from the "follows" list (uid follows fuid); ship 1 when the other
        // follows back.
        server.route("/follow/getFollowerListShip", call -> follows(call, true));
        server.route("/follow/getFollowingListShip", call -> follows(call, false));
        server.route("/follow/getFollowingList", call -> follows(call, false));
        // Recharge: the coin packs on sale (paid through the store, which the billing stand-in
        // answers) and the caller's coins.
        server.route("/com/listsV2", call -> {
            JSONObject me = call.user();
            return new JSONObject().put("gold", me == null ? 0 : me.optLong("gold")).put("first", 0)
                    .put("list", call.state.list("coin_packs"));
        });
        // The pay server's order for a coin pack on sale (kept in "coin_orders" until the store's
        // purchase is consumed); its payload goes with the purchase to the store.
        server.route("/payx/v1/create", call -> {
            JSONObject me = call.user();
            if (me == null || call.state.find("coin_packs", "product_id", call.param("product_id")) == null) {
                return AppServer.Reply.status(404, null);
            }
            JSONArray orders = call.state.list("coin_orders");
            JSONObject order = new JSONObject().put("code", "coin" + (orders.length() + 1)).put("uid", me.optString("uid"))
                    .put("product_id", call.param("product_id")).put("state", "created");
            orders.put(order);
            return new JSONObject().put("code", order.optString("code"))
                    .put("payload", new JSONObject().put("code", order.optString("code")).put("uid", me.optString("uid")).toString());
        });
        // The mall: its menus are the product types of the goods on sale, named in "mall_menus".
        server.route("/mall/menuList", call -> {
            JSONArray menus = new JSONArray();
            JSONArray names = call.state.list("mall_menus");
            for (int i = 0; i < names.length(); i++) {
                if (!products(call.state, names.getJSONObject(i).optInt("productType")).isEmpty()) {
                    menus.put(names.getJSONObject(i));
                }
            }
            return new JSONObject().put("menuList", menus);
        });
        server.route("/mall/getProductsByType", call -> {
            JSONArray out = new JSONArray();
            for (JSONObject goods : products(call.state, call.intParam("productType", 0))) {
                out.put(product(goods, owned(call, goods.optString("goods_id"))));
            }
            return out;
        });
        // A purchase takes the price from the buyer's coins, the count from the goods' stock (a
        // reserve of -1: no end), and puts the goods in the buyer's bag; status 2 (refused) when the
        // coins don't reach, or the count is past the stock or the buyer's limit.
        server.route("/mall/buyProduct", call -> {
            JSONObject buyer = call.user();
            JSONObject goods = call.state.find("goods", "goods_id", call.param("productId"));
            if (buyer == null || goods == null) {
                return AppServer.Reply.status(404, null);
            }
            int count = call.intParam("productNum", 1);
            int cost = goods.optInt("price") * count;
            int gold = buyer.optInt("gold");
            int reserve = goods.optInt("reserve", -1);
            JSONObject had = owned(call, goods.optString("goods_id"));
            int status = 2;
            if (gold >= cost && count >= 1 && (reserve < 0 || count <= reserve)
                    && count <= goods.optInt("limits") - (had == null ? 0 : had.optInt("count"))) {
                gold -= cost;
                if (reserve >= 0) {
                    goods.put("reserve", String.valueOf(reserve - count));
                }
                spend(buyer, cost);
                JSONObject item = owned(call, goods.optString("goods_id"));
                if (item == null) {
                    item = new JSONObject().put("uid", buyer.optString("uid")).put("goods_id", goods.optString("goods_id"))
                            .put("count", 0).put("chosen", 0);
                    call.state.list("bag").put(item);
                }
                item.put("count", item.optInt("count") + count);
                item.put("expiration", System.currentTimeMillis() / 1000 + goods.optLong("days") * 86400L * item.optInt("count"));
                status = 1;
            }
            return product(goods, owned(call, goods.optString("goods_id"))).put("status", status).put("curValue", gold);
        });
        // The bag: what the caller bought, one group per product type, with its seconds left; an
        // item whose time ran out is told as such (chosen 2), renewable by its goods' days. An
        // item given, not bought (a card), names its own goods; an expiration of -1 never runs out.
        server.route("/bag/homelist2", call -> {
            JSONArray groups = new JSONArray();
            JSONArray bag = call.state.list("bag");
            JSONArray menus = call.state.list("mall_menus");
            for (int m = 0; m < menus.length(); m++) {
                JSONArray items = new JSONArray();
                for (int i = 0; i < bag.length(); i++) {
                    JSONObject item = bag.getJSONObject(i);
                    JSONObject goods = goods(call, item);
                    if (item.optString("uid").equals(call.param("uid", call.uid())) && goods != null
                            && goods.optInt("productType") == menus.getJSONObject(m).optInt("productType")) {
                        items.put(new JSONObject().put("id", item.optString("goods_id")).put("name", goods.optString("name"))
                                .put("content", goods.optString("introduce")).put("pCount", item.optInt("count"))
                                .put("type", goods.optInt("productType")).put("expiration", item.optLong("expiration"))
                                .put("countDownTime", item.optLong("expiration") == -1 ? -1 : item.optLong("expiration") - System.currentTimeMillis() / 1000)
                                .put("chosen", item.optLong("expiration") != -1 && item.optLong("expiration") <= System.currentTimeMillis() / 1000 ? 2 : item.optInt("chosen"))
                                .put("delayValue", goods.optInt("days")));
                    }
                }
                if (items.length() > 0) {
                    groups.put(new JSONObject().put("type", menus.getJSONObject(m).optString("name")).put("item_info", items));
                }
            }
            return groups;
        });
        // The activity centre: the seed's activities running now (a page's url is on this server).
        server.route("/activityCenter/lists", call -> {
            JSONArray out = new JSONArray();
            JSONArray all = call.state.list("activity_center");
            long now = System.currentTimeMillis() / 1000;
            for (int i = 0; i < all.length(); i++) {
                JSONObject act = all.getJSONObject(i);
                if (act.optLong("start_time") <= now && now < act.optLong("end_time")) {
                    out.put(new JSONObject(act.toString()).put("status", 1).put("url", server.url() + act.optString("url")));
                }
            }
            return out;
        });
        // VIP: the caller is VIP while its "vip_deadline" (seconds) is ahead; the subscriptions on
        // sale are "vip_products" (state 2: expired). A VIP takes its product's gold once a day.
        server.route("/user/vipstate", call -> {
            JSONObject me = call.user();
            long deadline = me == null ? 0 : me.optLong("vip_deadline");
            return new JSONObject().put("vipState", deadline > System.currentTimeMillis() / 1000 ? 1 : deadline > 0 ? 2 : 0)
                    .put("deadline", deadline == 0 ? "" : String.valueOf(deadline)).put("list", call.state.list("vip_products"));
        });
        server.route("/user/getDailyCoin", call -> {
            JSONObject me = call.user();
            JSONObject product = me == null ? null : call.state.find("vip_products", "product_id", me.optString("vip_product"));
            String today = day(0);
            if (product == null || me.optLong("vip_deadline") <= System.currentTimeMillis() / 1000) {
                return AppServer.Reply.status(403, null);
            }
            if (!today.equals(me.optString("daily_coin_day"))) {
                me.put("gold", String.valueOf(me.optInt("gold") + product.optInt("gold"))).put("daily_coin_day", today);
            }
            return new JSONObject().put("isget", 1);
        });
        // The daily check-in: "check_ins" holds each user's last day and streak; the gifts of the
        // streak's seven days are "check_in_gifts" (a day's coins go to the user). A missed day
        // restarts the streak, and a full week starts the next.
        server.route("/NewSign/status", call -> {
            JSONObject mine = call.user() == null ? null : call.state.find("check_ins", "uid", call.uid());
            boolean signed = mine != null && mine.optString("day").equals(day(0));
            boolean kept = signed || mine != null && mine.optString("day").equals(day(-1)) && mine.optInt("count") < 7;
            JSONArray gifts = new JSONArray();
            for (int i = 0; i < call.state.list("check_in_gifts").length(); i++) {
                JSONObject gift = call.state.list("check_in_gifts").getJSONObject(i);
                gifts.put(new JSONObject(gift.toString()).put("detail", new JSONArray().put(gift)));
            }
            java.util.Calendar midnight = java.util.Calendar.getInstance();
            midnight.add(java.util.Calendar.DAY_OF_YEAR, 1);
            midnight.set(java.util.Calendar.HOUR_OF_DAY, 0);
            midnight.set(java.util.Calendar.MINUTE, 0);
            midnight.set(java.util.Calendar.SECOND, 0);
            return new JSONObject().put("is_signed", signed ? 1 : 0).put("count", kept ? mine.optInt("count") : 0)
                    .put("discontinuity", mine != null && !kept ? 1 : 0).put("gift_list", gifts)
                    .put("remain_time", (midnight.getTimeInMillis() - System.currentTimeMillis()) / 1000);
        });
        // Checking in keeps the day and the streak and pays the day's gift; once a day (4011 after).
        server.route("/NewSign/signin", call -> {
            JSONObject me = call.user();
            if (me == null) {
                return AppServer.Reply.status(404, null);
            }
            JSONObject mine = call.state.find("check_ins", "uid", me.optString("uid"));
            if (mine == null) {
                mine = new JSONObject().put("uid", me.optString("uid")).put("count", 0);
                call.state.list("check_ins").put(mine);
            } else if (mine.optString("day").equals(day(0))) {
                return AppServer.Reply.status(4011, null);
            }
            boolean kept = mine.optString("day").equals(day(-1)) && mine.optInt("count") < 7;
            int count = kept ? mine.optInt("count") + 1 : 1;
            JSONObject gift = call.state.list("check_in_gifts").getJSONObject(count - 1);
            mine.put("day", day(0)).put("count", count).put("reward", gift);
            if ("gold".equals(gift.optString("type"))) {
                me.put("gold", String.valueOf(me.optInt("gold") + gift.optInt("amount")));
            }
            return new JSONObject().put("is_signed", 1).put("count", count).put("gift_list", new JSONArray().put(gift));
        });
        // A subscription order for a product on sale, kept in "vip_orders" until the store's
        // purchase is verified.
        server.route("/subscribe/create", call -> {
            JSONObject me = call.user();
            if (me == null || call.state.find("vip_products", "product_id", call.param("product_id")) == null) {
                return AppServer.Reply.status(404, null);
            }
            JSONArray orders = call.state.list("vip_orders");
            JSONObject order = new JSONObject().put("order_id", "vip" + (orders.length() + 1))
                    .put("uid", me.optString("uid")).put("product_id", call.param("product_id")).put("state", "created");
            orders.put(order);
            return new JSONObject().put("order_id", order.optString("order_id")).put("product_id", order.optString("product_id"));
        });
        // Wearing an item: it is chosen, the others of its type are taken off.
        server.route("/bag/newChoseAttr", call -> {
            JSONObject worn = owned(call, call.param("attr_id"));
            if (worn == null) {
                return AppServer.Reply.status(404, null);
            }
            JSONObject goods = goods(call, worn);
            JSONArray bag = call.state.list("bag");
            for (int i = 0; i < bag.length(); i++) {
                JSONObject item = bag.getJSONObject(i);
                JSONObject other = goods(call, item);
                if (item.optString("uid").equals(worn.optString("uid")) && other != null && other.optInt("productType") == goods.optInt("productType")) {
                    item.put("chosen", item == worn ? 1 : 0);
                }
            }
            return new JSONObject().put("id", worn.optString("goods_id")).put("type", goods.optInt("productType"));
        });
        // Taking an item off: it is no longer chosen.
        server.route("/bag/unChose", call -> {
            JSONObject worn = owned(call, call.param("attr_id"));
            if (worn == null) {
                return AppServer.Reply.status(404, null);
            }
            worn.put("chosen", 0);
            JSONObject goods = goods(call, worn);
            return new JSONObject().put("id", worn.optString("goods_id")).put("type", goods.optInt("productType"));
        });
        // Renewing an item: one more of the goods, at its price, adds its days from now or from the
        // item's end if still ahead; status 2 (not renewed) when the caller's coins don't reach.
        server.route("/bag/extend", call -> {
            JSONObject item = owned(call, call.param("attr_id"));
            JSONObject buyer = call.user();
            if (item == null || buyer == null) {
                return AppServer.Reply.status(404, null);
            }
            JSONObject goods = call.state.find("goods", "goods_id", item.optString("goods_id"));
            long now = System.currentTimeMillis() / 1000;
            int status = 2;
            if (buyer.optInt("gold") >= goods.optInt("price")) {
                spend(buyer, goods.optInt("price"));
                item.put("expiration", Math.max(now, item.optLong("expiration")) + goods.optLong("days") * 86400L);
                status = 1;
            }
            return new JSONObject().put("id", item.optString("goods_id")).put("status", status)
                    .put("type", goods.optInt("productType")).put("remainTime", item.optLong("expiration") - now)
                    .put("curGold", buyer.optInt("gold"));
        });
        // Fans groups (seed "fans_groups", one a host): members in "fans_members" until their
        // expiration (seconds); joining takes the group's price from the joiner's coins (state 0
        // when they don't reach) and lasts its days.
        server.route("/fansGroup/info", call -> {
            JSONObject group = call.state.find("fans_groups", "uid", call.param("userID"));
            return group == null ? AppServer.Reply.status(404, null) : fansGroup(call, group, call.intParam("page", 1), call.intParam("count", 3));
        });
        // The groups the caller is a member of, a page at a time.
        server.route("/fansGroup/mineJoinList", call -> {
            JSONArray out = new JSONArray();
            JSONArray groups = call.state.list("fans_groups");
            for (int i = 0; i < groups.length(); i++) {
                JSONObject group = fansGroup(call, groups.getJSONObject(i), 1, 3);
                if (group.optInt("joinState") == 1) {
                    out.put(group);
                }
            }
            int count = Math.max(1, call.intParam("count", 15));
            int from = (Math.max(1, call.intParam("page", 1)) - 1) * count;
            JSONArray page = new JSONArray();
            for (int i = from; i < Math.min(out.length(), from + count); i++) {
                page.put(out.get(i));
            }
            return page;
        });
        server.route("/fansGroup/join", call -> {
            JSONObject me = call.user();
            JSONObject group = call.state.find("fans_groups", "uid", call.param("anchorID"));
            if (me == null || group == null) {
                return AppServer.Reply.status(404, null);
            }
            int gold = me.optInt("gold");
            if (gold < group.optInt("price")) {
                return new JSONObject().put("state", 0).put("leftCoin", gold);
            }
            gold -= group.optInt("price");
            me.put("gold", String.valueOf(gold));
            JSONObject mine = null;
            JSONArray members = fansMembers(call, group);
            for (int i = 0; i < members.length(); i++) {
                mine = members.getJSONObject(i).optString("uid").equals(me.optString("uid")) ? members.getJSONObject(i) : mine;
            }
            if (mine == null) {
                mine = new JSONObject().put("groupID", group.optString("groupID")).put("uid", me.optString("uid"));
                call.state.list("fans_members").put(mine);
            }
            long now = System.currentTimeMillis() / 1000;
            mine.put("expiration", Math.max(now, mine.optLong("expiration")) + group.optLong("days") * 86400L);
            return new JSONObject().put("state", 1).put("leftCoin", gold).put("expirationDate", mine.optLong("expiration"));
        });
        // Tasks (seed "tasks"): each may be claimed "target" times a user; a claim pays its reward
        // in coins and is kept in "task_claims". "pacecount" is the claims left, as the app reads it.
        server.route("/task/taskToList", call -> {
            JSONArray out = new JSONArray();
            JSONArray tasks = call.state.list("tasks");
            for (int i = 0; i < tasks.length(); i++) {
                JSONObject task = tasks.getJSONObject(i);
                out.put(new JSONObject().put("id", task.optString("task_id")).put("title", task.optString("name"))
                        .put("desc", task.optString("name")).put("gold", task.optString("reward")).put("icon", "")
                        .put("pacecount", taskLeft(call, task)));
            }
            return out;
        });
        server.route("/task/getTaskWorks", call -> {
            JSONObject me = call.user();
            JSONObject task = call.state.find("tasks", "task_id", call.param("tid"));
            if (me == null || task == null || taskLeft(call, task) <= 0) {
                return AppServer.Reply.status(task == null ? 404 : 403, null);
            }
            call.state.list("task_claims").put(new JSONObject().put("uid", me.optString("uid")).put("task_id", task.optString("task_id")));
            me.put("gold", String.valueOf(me.optInt("gold") + task.optInt("reward")));
            return new JSONObject().put("gold", task.optInt("reward")).put("task", task.optInt("task_id"));
        });
        server.route("/fansGroup/exit", call -> {
            JSONArray all = call.state.list("fans_members");
            for (int i = all.length() - 1; i >= 0; i--) {
                JSONObject member = all.getJSONObject(i);
                if (member.optString("groupID").equals(call.param("groupID")) && member.optString("uid").equals(call.uid())) {
                    all.remove(i);
                }
            }
            return new JSONObject().put("state", 1);
        });
        // A broadcaster's invite code is her uid; a user gives one once ("invited_by"): 1002 one's
        // own, 1003 one given before, 1004 no such broadcaster, 0 kept.
        server.route("/invite/setInviteCode", call -> {
            JSONObject me = call.user();
            String code = call.param("invite_code");
            int answer = me == null || call.state.user(code) == null ? 1004 : code.equals(call.uid()) ? 1002 : me.has("invited_by") ? 1003 : 0;
            if (answer == 0) {
                me.put("invited_by", code);
            }
            return new JSONObject().put("code", answer);
        });
        // A trivia invite code is a user's uid (/liveGameTrivia/initCheck's invite_code), given once
        // ("trivia_invited_by"): 5001 no such user, 5002 one's own, 5003 one given before.
        server.route("/liveGameTrivia/useInviteCode", call -> {
            JSONObject me = call.user();
            String code = call.param("inviteCode");
            int answer = me == null || call.state.user(code) == null ? 5001 : code.equals(call.uid()) ? 5002 : me.has("trivia_invited_by") ? 5003 : 200;
            if (answer == 200) {
                me.put("trivia_invited_by", code);
            }
            return AppServer.Reply.status(answer, null);
        });
        // A live's rewards for its host: its viewers and the givers of its gifts ("live_contributions"),
        // most coins first, each with the host's follow (relation) and thanks ("reward_thanks").
        server.route("/growth/getGrowthData", call -> {
            JSONObject live = call.state.find("lives", "vid", call.param("videoid"));
            if (live == null || !live.optString("userid").equals(call.uid())) {
                return AppServer.Reply.status(404, null);
            }
            java.util.Map<String, Integer> sent = new java.util.LinkedHashMap<>();
            JSONArray gifts = call.state.list("live_contributions");
            for (int i = 0; i < gifts.length(); i++) {
                JSONObject gift = gifts.getJSONObject(i);
                if (gift.optString("vid").equals(live.optString("vid"))) {
                    sent.merge(gift.optString("uid"), gift.optInt("cnt"), Integer::sum);
                }
            }
            java.util.List<String> givers = new java.util.ArrayList<>(sent.keySet());
            givers.sort((a, b) -> sent.get(b) - sent.get(a));
            JSONArray out = new JSONArray();
            int total = 0;
            for (String uid : givers) {
                JSONObject user = call.state.user(uid);
                total += sent.get(uid);
                out.put(new JSONObject().put("uid", uid).put("gold", sent.get(uid)).put("is_verified", "0")
                        .put("nickname", user == null ? "" : user.optString("nickname")).put("face", user == null ? "" : user.optString("face"))
                        .put("relation", followed(call, uid) ? "1" : "0")
                        .put("is_thanks", thanked(call, live.optString("vid"), uid) ? 1 : 0));
            }
            return new JSONObject().put("videolength", live.optLong("videolength")).put("watchnumpv", live.optInt("watchnumber"))
                    .put("gifter", givers.size()).put("gold", total).put("userinfo", out);
        });
        // The broadcaster's end page: her exp (the stand-in's own rule: a minute on air or a coin given in her lives, one
        // each), this live's share of it, and her level (one per 100 exp; the tree holds no level table).
        server.route("/growth/getEndLiveExp", call -> {
            JSONObject live = call.state.find("lives", "vid", call.param("videoid"));
            if (live == null || !live.optString("userid").equals(call.uid())) {
                return AppServer.Reply.status(404, null);
            }
            long exp = 0, add = 0;
            JSONArray lives = call.state.list("lives"), gifts = call.state.list("live_contributions");
            for (int i = 0; i < lives.length(); i++) {
                JSONObject one = lives.getJSONObject(i);
                long got = one.optLong("videolength") / 60;
                for (int j = 0; j < gifts.length(); j++) {
                    got += gifts.getJSONObject(j).optString("vid").equals(one.optString("vid")) ? gifts.getJSONObject(j).optLong("cnt") : 0;
                }
                exp += one.optString("userid").equals(call.uid()) && "2".equals(one.optString("status")) ? got : 0;
                add = one == live ? got : add;
            }
            long level = 1 + exp / 100;
            return new JSONObject().put("exp", exp).put("add_exp", add).put("next_exp", level * 100 - exp).put("level", level)
                    .put("level_name", "BLv." + level).put("next_level", level + 1).put("next_level_name", "BLv." + (level + 1))
                    .put("upgrade", level > 1 + (exp - add) / 100 ? 1 : 0);
        });
        // The host thanks a giver of her live once.
        server.route("/Growth/getGrowthThanks", call -> {
            JSONObject live = call.state.find("lives", "vid", call.param("videoid"));
            if (live == null || !live.optString("userid").equals(call.uid()) || thanked(call, live.optString("vid"), call.param("thanks_id"))) {
                return AppServer.Reply.status(403, null);
            }
            call.state.list("reward_thanks").put(new JSONObject().put("vid", live.optString("vid")).put("uid", call.param("thanks_id")));
            return new JSONObject();
        });
        // Talent ("t") and verified ("v") applications, kept in "anchor_applies" ({uid, apply_type,
        // status}: 1 applying, 2 approved, 3 refused; 0 none) with the form's contact fields.
        server.route("/anchor/gettvstatus", call -> {
            JSONObject out = new JSONObject().put("t_status", "0").put("v_status", "0");
            JSONArray applies = call.state.list("anchor_applies");
            for (int i = 0; i < applies.length(); i++) {
                JSONObject apply = applies.getJSONObject(i);
                if (apply.optString("uid").equals(call.uid())) {
                    for (String field : new String[]{"full_name", "email", "phone", "address"}) {
                        out.put(field, apply.optString(field));
                    }
                    out.put(apply.optString("apply_type") + "_status", apply.optString("status"));
                }
            }
            return out;
        });
        // A new application goes in as applying (data status 0); one applying or approved stays (2).
        server.route("/anchor/applyTalentVerified", call -> {
            JSONObject me = call.state.find("users", "token", SettingsRoutes.field(call, "token"));
            String type = SettingsRoutes.field(call, "apply_type");
            if (me == null) {
                return AppServer.Reply.status(402, null);
            }
            JSONArray applies = call.state.list("anchor_applies");
            for (int i = applies.length() - 1; i >= 0; i--) {
                JSONObject apply = applies.getJSONObject(i);
                if (apply.optString("uid").equals(me.optString("uid")) && apply.optString("apply_type").equals(type)) {
                    if (!"3".equals(apply.optString("status"))) {
                        return new JSONObject().put("status", 2);
                    }
                    applies.remove(i);
                }
            }
            JSONObject apply = new JSONObject().put("uid", me.optString("uid")).put("apply_type", type).put("status", "1");
            for (String field : new String[]{"full_name", "email", "phone", "address", "remark", "t_video_url"}) {
                apply.put(field, SettingsRoutes.field(call, field));
            }
            // The social picture (a JPEG part, empty when the app had none) is kept under the server's address.
            int pic = call.body.indexOf("Content-Type: image/jpeg\n\n") + 26;
            apply.put("social_pic", pic >= 26 && !call.body.startsWith("\n\n--", pic) ? server.url() + "/social/" + me.optString("uid") + ".jpg" : "");
            applies.put(apply);
            return new JSONObject().put("status", 0);
        });
        // The mall's lottery (seed "lottery"): one or ten draws take their price from the caller's
        // coins (403 short) and win prizes at random; a prize of goods goes to the bag (type 9: none).
        server.route("/comdrawv2/drawinfo", call -> {
            JSONObject lottery = call.state.root().getJSONObject("lottery");
            return new JSONObject().put("act_id", lottery.optString("act_id")).put("drawDescription", lottery.optString("description"))
                    .put("drawCount", new JSONArray().put(new JSONObject().put("chance", 1).put("value", lottery.optInt("one")))
                            .put(new JSONObject().put("chance", 10).put("value", lottery.optInt("ten"))))
                    .put("prizeList", lottery.getJSONArray("prizes"));
        });
        server.route("/comdrawv2/mallDraw", call -> {
            JSONObject me = call.user();
            JSONObject lottery = call.state.root().getJSONObject("lottery");
            int count = call.intParam("cnt", 1) == 10 ? 10 : 1;
            int price = lottery.optInt(count == 10 ? "ten" : "one");
            if (me == null || me.optInt("gold") < price) {
                return AppServer.Reply.status(403, null);
            }
            me.put("gold", String.valueOf(me.optInt("gold") - price));
            JSONArray prizes = lottery.getJSONArray("prizes");
            JSONArray won = new JSONArray();
            for (int i = 0; i < count; i++) {
                JSONObject prize = prizes.getJSONObject(new java.util.Random().nextInt(prizes.length()));
                won.put(new JSONObject(prize.toString()).put("value", 1));
                call.state.list("lottery_draws").put(new JSONObject(prize.toString()).put("uid", me.optString("uid")));
                if (prize.has("goods_id")) {
                    JSONObject item = owned(call, prize.optString("goods_id"));
                    if (item == null) {
                        item = new JSONObject().put("uid", me.optString("uid")).put("goods_id", prize.optString("goods_id")).put("count", 0).put("chosen", 0);
                        call.state.list("bag").put(item);
                    }
                    item.put("count", item.optInt("count") + 1);
                }
            }
            return new JSONObject().put("returnGold", me.optInt("gold")).put("drawList", won);
        });
        // The latest prizes won by anyone (none of type 9), newest first.
        server.route("/comdrawv2/global_record", call -> {
            JSONArray draws = call.state.list("lottery_draws");
            JSONArray out = new JSONArray();
            for (int i = draws.length() - 1; i >= 0 && out.length() < call.intParam("pageSize", 10); i--) {
                JSONObject prize = draws.getJSONObject(i);
                JSONObject user = call.state.user(prize.optString("uid"));
                if (prize.optInt("type") != 9 && user != null) {
                    out.put(new JSONObject(prize.toString()).put("nickname", user.optString("nickname"))
                            .put("level", user.optInt("level")).put("value", 1));
                }
            }
            return out;
        });
        registerPages(server);
        registerRenewalAndPosters(server);
        registerActivityCentre(server);
    }

    /**
     * The activity centre's own tabs (the seed's "activity_center" entries of types 1 to 3): a
     * daily mission's tasks, each reached by the coins the caller spent today ("spent", kept with
     * its "spent_day") and claimed once a day, its coin rewards (type 0 or 5: count times price)
     * paid to the caller; a time-limited gift package, bought once; a host's reward coupons. Each
     * tab shows the activity's banner.
     */
    private static void registerActivityCentre(AppServer server) {
        server.route("/dailyMission/info", call -> {
            JSONObject act = call.state.find("activity_center", "activity_id", call.param("act_id"));
            JSONObject me = call.user();
            if (act == null || me == null) {
                return AppServer.Reply.status(404, null);
            }
            JSONArray tasks = new JSONArray();
            for (int i = 0; i < act.optJSONArray("tasks").length(); i++) {
                JSONObject task = act.optJSONArray("tasks").getJSONObject(i);
                tasks.put(new JSONObject(task.toString()).put("used", claimed(call, act, task.optString("id")) ? 1 : 0));
            }
            java.util.Calendar end = java.util.Calendar.getInstance();
            end.add(java.util.Calendar.DAY_OF_YEAR, 1);
            end.set(java.util.Calendar.HOUR_OF_DAY, 0);
            end.set(java.util.Calendar.MINUTE, 0);
            return new JSONObject().put("banner_list", banners(act, "img", "h5")).put("left_time", (end.getTimeInMillis() - System.currentTimeMillis()) / 1000)
                    .put("left_time_show", 1).put("value", spentToday(me)).put("introduce", act.optString("name")).put("cast_list", tasks);
        });
        server.route("/dailyMission/draw", call -> {
            JSONObject act = call.state.find("activity_center", "activity_id", call.param("act_id"));
            JSONObject me = call.user();
            JSONObject task = null;
            for (int i = 0; act != null && i < act.optJSONArray("tasks").length(); i++) {
                if (act.optJSONArray("tasks").getJSONObject(i).optString("id").equals(call.param("task_id"))) {
                    task = act.optJSONArray("tasks").getJSONObject(i);
                }
            }
            if (task == null || me == null) {
                return AppServer.Reply.status(404, null);
            }
            if (claimed(call, act, task.optString("id")) || spentToday(me) < task.optInt("limit")) {
                return new JSONObject().put("getStatus", 0);
            }
            for (int i = 0; i < task.optJSONArray("gift_list").length(); i++) {
                JSONObject gift = task.optJSONArray("gift_list").getJSONObject(i);
                if (gift.optInt("type") == 0 || gift.optInt("type") == 5) {
                    me.put("gold", String.valueOf(me.optInt("gold") + gift.optInt("count") * gift.optInt("price")));
                }
            }
            call.state.list("mission_claims").put(new JSONObject().put("uid", me.optString("uid"))
                    .put("act_id", act.optString("activity_id")).put("task_id", task.optString("id")).put("day", day(0)));
            return new JSONObject().put("getStatus", 1);
        });
        // A time-limited gift: the activity's "package", bought once by each user (then
        // is_limit_buy 1) for its gold until the activity ends; status 2 when the coins don't reach.
        server.route("/mall/timePackage", call -> {
            JSONObject act = call.state.find("activity_center", "activity_id", call.param("act_id"));
            if (act == null || call.user() == null) {
                return AppServer.Reply.status(404, null);
            }
            return new JSONObject(act.getJSONObject("package").toString()).put("introduce", act.optString("name"))
                    .put("expiration", act.optLong("end_time") - System.currentTimeMillis() / 1000).put("show_expire", 1)
                    .put("is_limit_buy", bought(call, act) ? 1 : 0).put("banner_list", banners(act, "img", "url"));
        });
        server.route("/mall/buyPackage", call -> {
            JSONObject act = call.state.find("activity_center", "activity_id", call.param("act_id"));
            JSONObject me = call.user();
            if (act == null || me == null || !act.getJSONObject("package").optString("id").equals(call.param("id"))) {
                return AppServer.Reply.status(404, null);
            }
            int price = act.getJSONObject("package").optInt("gold");
            if (bought(call, act) || me.optInt("gold") < price) {
                return new JSONObject().put("status", 2).put("gold", me.optInt("gold"));
            }
            spend(me, price);
            call.state.list("package_buys").put(new JSONObject().put("uid", me.optString("uid")).put("act_id", act.optString("activity_id")));
            return new JSONObject().put("status", 1).put("gold", me.optInt("gold"));
        });
        // A host's reward: coupons earned by live time ("liveTiemPre" seconds each, type 1) and by
        // diamonds ("diamondPre" each, type 2), the host's progress seeded in "hosts" and kept in
        // "incentives"; a reward of "item_list" exchanged once for its "wastage" of coupons.
        server.route("/AnchorsIncentive/liveActive", call -> {
            JSONObject act = call.state.find("activity_center", "activity_id", call.param("act_id"));
            JSONObject mine = act == null ? null : incentive(call, act);
            if (mine == null) {
                return AppServer.Reply.status(404, null);
            }
            JSONObject out = new JSONObject(act.getJSONObject("incentive").toString());
            out.remove("hosts");
            for (int i = 0; i < out.getJSONArray("item_list").length(); i++) {
                JSONObject item = out.getJSONArray("item_list").getJSONObject(i);
                item.put("status", mine.getJSONArray("exchanged").toString().contains("\"" + item.optString("id") + "\"") ? 1 : 0);
            }
            return out.put("introduce", act.optString("name")).put("topImg_list", banners(act, "image", "h5")).put("liveLength", mine.optInt("liveLength"))
                    .put("diamondSum", mine.optInt("diamondSum")).put("currentCoupon", mine.optInt("currentCoupon"));
        });
        server.route("/AnchorsIncentive/getCoupon", call -> {
            JSONObject act = call.state.find("activity_center", "activity_id", call.param("act_id"));
            JSONObject mine = act == null ? null : incentive(call, act);
            if (mine == null) {
                return AppServer.Reply.status(404, null);
            }
            String key = call.intParam("type", 0) == 1 ? "liveLength" : "diamondSum";
            int each = act.getJSONObject("incentive").optInt(key.equals("liveLength") ? "liveTiemPre" : "diamondPre");
            int earned = each == 0 ? 0 : mine.optInt(key) / each;
            mine.put(key, mine.optInt(key) - earned * each).put("currentCoupon", mine.optInt("currentCoupon") + earned);
            return new JSONObject(mine.toString()).put("getStatus", earned > 0 ? 1 : 0);
        });
        server.route("/AnchorsIncentive/exchangeGift", call -> {
            JSONObject act = call.state.find("activity_center", "activity_id", call.param("act_id"));
            JSONObject mine = act == null ? null : incentive(call, act);
            JSONObject item = null;
            for (int i = 0; mine != null && i < act.getJSONObject("incentive").getJSONArray("item_list").length(); i++) {
                JSONObject one = act.getJSONObject("incentive").getJSONArray("item_list").getJSONObject(i);
                item = one.optString("id").equals(call.param("id")) ? one : item;
            }
            if (item == null) {
                return AppServer.Reply.status(404, null);
            }
            int status = 0;
            if (mine.getJSONArray("exchanged").toString().contains("\"" + item.optString("id") + "\"")) {
                status = 2;
            } else if (mine.optInt("currentCoupon") >= item.optInt("wastage")) {
                mine.put("currentCoupon", mine.optInt("currentCoupon") - item.optInt("wastage")).getJSONArray("exchanged").put(item.optString("id"));
                status = 1;
            }
            return new JSONObject().put("getStatus", status).put("currentCoupon", mine.optInt("currentCoupon")).put("id", item.optString("id"));
        });
    }

    /** Each tab's one top banner: the activity's seed "banner" image (under static/) and its page, under the keys the tab reads. */
    private static JSONArray banners(JSONObject act, String image, String page) throws Exception {
        String url = AppServer.get().url();
        return new JSONArray().put(new JSONObject().put(image, url + act.optString("banner")).put(page, url + "/app/activity/" + act.optString("activity_id")));
    }

    /** The caller's progress in a host reward activity, begun from the seed's "hosts" entry. */
    private static JSONObject incentive(Call call, JSONObject act) throws Exception {
        JSONArray all = call.state.list("incentives");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optString("uid").equals(call.uid()) && all.getJSONObject(i).optString("act_id").equals(act.optString("activity_id"))) {
                return all.getJSONObject(i);
            }
        }
        if (call.user() == null || act.optJSONObject("incentive") == null) {
            return null;
        }
        JSONObject seed = act.getJSONObject("incentive").getJSONObject("hosts").optJSONObject(call.uid());
        JSONObject mine = new JSONObject(seed == null ? "{}" : seed.toString()).put("uid", call.uid())
                .put("act_id", act.optString("activity_id")).put("exchanged", new JSONArray());
        all.put(mine);
        return mine;
    }

    /** Whether the caller bought this activity's package. */
    private static boolean bought(Call call, JSONObject act) {
        JSONArray buys = call.state.list("package_buys");
        for (int i = 0; i < buys.length(); i++) {
            if (buys.optJSONObject(i).optString("uid").equals(call.uid()) && buys.optJSONObject(i).optString("act_id").equals(act.optString("activity_id"))) {
                return true;
            }
        }
        return false;
    }

    /** Whether the caller claimed this task of the activity today. */
    private static boolean claimed(Call call, JSONObject act, String taskId) {
        JSONArray claims = call.state.list("mission_claims");
        for (int i = 0; i < claims.length(); i++) {
            JSONObject claim = claims.optJSONObject(i);
            if (claim.optString("uid").equals(call.uid()) && claim.optString("act_id").equals(act.optString("activity_id"))
                    && claim.optString("task_id").equals(taskId) && claim.optString("day").equals(day(0))) {
                return true;
            }
        }
        return false;
    }

    /** The coins this user spent today. */
    private static int spentToday(JSONObject user) {
        return day(0).equals(user.optString("spent_day")) ? user.optInt("spent") : 0;
    }

    /** Takes these coins from the user, and counts them as spent today. */
    private static void spend(JSONObject user, int coins) throws Exception {
        user.put("gold", String.valueOf(user.optInt("gold") - coins)).put("spent", spentToday(user) + coins).put("spent_day", day(0));
    }

    /**
     * A guard's stages on sale (seed "guard_stages": type 1 angel, 2 super, 3 knight, each with its
     * times), its purchase or renewal from the buyer's coins, and the cancel of its auto renewal;
     * the profile's posters.
     */
    private static void registerRenewalAndPosters(AppServer server) {
        // A poster uploaded (a JPEG part; the caller by its token part, else tuid, as Call.user)
        // joins the caller's "poster" list, which /home/getprofile carries; the answer is all of
        // them, the newest last.
        server.route("/home/upposter", call -> {
            JSONObject me = call.state.find("users", "token", SettingsRoutes.field(call, "token"));
            me = me != null ? me : call.state.find("users", "uid", SettingsRoutes.field(call, "tuid"));
            if (me == null || call.body.indexOf("Content-Type: image/jpeg") < 0) {
                return AppServer.Reply.status(me == null ? 402 : 400, null);
            }
            String path = "/poster/" + me.optString("uid") + "-" + call.state.nextId() + ".jpg", url = server.url() + path;
            int jpeg = call.body.indexOf("Content-Type: image/jpeg\n\n") + 26; // the image part's bytes, up to the closing boundary
            call.state.list("files").put(new JSONObject().put("path", path).put("data", call.body.substring(jpeg, call.body.lastIndexOf("\n\n--"))));
            JSONArray posters = me.has("poster") ? me.getJSONArray("poster") : new JSONArray();
            me.put("poster", posters.put(new JSONObject().put("poster", url).put("big_poster", url).put("is_violation", 0)));
            return posters;
        });
        server.route("/poster/*", call -> { // an uploaded poster, byte for byte
            JSONObject file = call.state.find("files", "path", call.path);
            return file == null ? AppServer.Reply.page(404, "text/plain", "no file " + call.path)
                    : AppServer.Reply.page(200, "image/jpeg", file.getString("data"));
        });
        server.route("/newGuard/chageStageV2", call -> {
            JSONObject guard = guardOf(call, guardHost(call, call.param("userID", "")));
            long left = guard == null ? 0 : guard.optLong("guard_time");
            return new JSONObject().put("chageStage", call.state.list("guard_stages"))
                    .put("currentStageID", guard == null ? "-1" : guard.optString("stageid", "1"))
                    .put("currentType", guard == null ? 0 : guard.optInt("is_super") == 1 ? 2 : 1)
                    .put("leftTime", String.valueOf(left)).put("leftDay", String.valueOf(left / 86400))
                    .put("renew", guard == null ? "0" : String.valueOf(guard.optInt("auto_renew")))
                    .put("showBuy", guard == null || guard.optInt("auto_renew") == 0 ? "1" : "0");
        });
        // A purchase adds the stage's days to the buyer's guard of the host (status 0 when the
        // coins don't reach); auto_renew keeps it renewing.
        server.route("/guard/buy", call -> {
            JSONObject buyer = call.user();
            String host = guardHost(call, call.param("hostid", ""));
            JSONObject time = null;
            JSONArray stages = call.state.list("guard_stages");
            for (int i = 0; i < stages.length(); i++) {
                JSONArray times = stages.getJSONObject(i).getJSONArray("list");
                for (int j = 0; j < times.length(); j++) {
                    time = times.getJSONObject(j).optString("stageId").equals(call.param("stageid")) ? times.getJSONObject(j) : time;
                }
            }
            if (buyer == null || host.isEmpty() || time == null) {
                return AppServer.Reply.status(404, null);
            }
            int price = time.optInt("discountPrice") > 0 ? time.optInt("discountPrice") : time.optInt("price");
            if (buyer.optInt("gold") < price) {
                return new JSONObject().put("status", 0).put("balance", buyer.optInt("gold"));
            }
            buyer.put("gold", String.valueOf(buyer.optInt("gold") - price));
            JSONObject guard = guardOf(call, host);
            if (guard == null) {
                guard = new JSONObject().put("hostid", host).put("uid", buyer.optString("uid")).put("level", 1);
                call.state.list("guards").put(guard);
            }
            int renew = call.intParam("auto_renew", 0);
            guard.put("stageid", time.optString("stageId")).put("coin", guard.optInt("coin") + price).put("is_super", time.optInt("type") == 2 ? 1 : 0)
                    .put("guard_time", guard.optLong("guard_time") + time.optLong("days") * 86400).put("auto_renew", renew).put("show_buy", 1 - renew);
            return new JSONObject().put("status", 1).put("balance", buyer.optInt("gold"));
        });
        // Cancelling the auto renewal of the caller's guard of a host; it may be bought again.
        server.route("/guard/cancelrenew", call -> {
            JSONObject guard = guardOf(call, call.param("hostid", ""));
            if (guard == null) {
                return AppServer.Reply.status(404, null);
            }
            guard.put("auto_renew", 0).put("show_buy", 1);
            return new JSONObject().put("renew_state", 1);
        });
    }

    /** The host a guard request names: a user's id as it is, or the owner of the live of that id, else videoid's. */
    private static String guardHost(Call call, String id) {
        String named = id.isEmpty() ? call.param("videoid", "") : id;
        JSONObject live = call.state.find("lives", "vid", named);
        return call.state.user(named) == null && live != null ? live.optString("userid") : named;
    }

    /** The caller's guard of this host, or null. */
    private static JSONObject guardOf(Call call, String host) throws Exception {
        JSONArray guards = call.state.list("guards");
        for (int i = 0; i < guards.length(); i++) {
            if (guards.getJSONObject(i).optString("uid").equals(call.uid()) && guards.getJSONObject(i).optString("hostid").equals(host)) {
                return guards.getJSONObject(i);
            }
        }
        return null;
    }

    /** A user's own pages: badges, guardians, footprints, top contributors, the profile's edit. */
    private static void registerPages(AppServer server) {
        // Badges (seed "badges": honor or activity kind, the "uids" who hold each); the worn one's
        // image is the holder's "worn_badge", which the profile carries.
        server.route("/Badge/getList", call -> {
            JSONObject user = call.state.user(call.param("uid", call.uid()));
            if (user == null) {
                return AppServer.Reply.status(404, null);
            }
            JSONArray honor = new JSONArray();
            JSONArray activity = new JSONArray();
            int count = 0;
            for (JSONObject badge : badges(server, call.state)) {
                boolean held = badge.getJSONArray("uids").toString().contains("\"" + user.optString("uid") + "\"");
                count += held ? 1 : 0;
                (badge.optString("kind").equals("activity") ? activity : honor).put(new JSONObject(badge.toString()).put("obtained", held ? 1 : 0)
                        .put("wearing", badge.optString("badge_url").equals(user.optString("worn_badge")) ? 1 : 0).put("uids", (Object) null));
            }
            return new JSONObject().put("nickname", user.optString("nickname")).put("badgecount", count)
                    .put("badge_url", user.optString("worn_badge")).put("honorlist", honor).put("activitylist", activity);
        });
        // The images of the badges a user holds (at most the card's four).
        server.route("/Badge/getImg", call -> {
            JSONArray out = new JSONArray();
            for (JSONObject badge : badges(server, call.state)) {
                if (out.length() < 4 && badge.getJSONArray("uids").toString().contains("\"" + call.param("uid", call.uid()) + "\"")) {
                    out.put(badge.optString("badge_url"));
                }
            }
            return new JSONObject().put("list", out);
        });
        // Wearing a badge the caller holds.
        server.route("/Badge/chose", call -> {
            JSONObject me = call.user();
            JSONObject badge = call.state.find("badges", "badgeid", call.param("badgeid"));
            if (me == null || badge == null || !badge.getJSONArray("uids").toString().contains("\"" + me.optString("uid") + "\"")) {
                return AppServer.Reply.status(403, null);
            }
            me.put("worn_badge", server.url() + "/static/badge/" + badge.optString("badgeid") + ".png");
            return new JSONObject().put("badgeid", badge.optString("badgeid"));
        });
        // Guardians: a user's own (as a host) and the hosts the caller guards; a guard may hide
        // among a host's guardians (stealth).
        server.route("/guard/myguardian", call -> guards(call, "hostid", call.param("uid", call.uid())));
        server.route("/guard/myguarded", call -> guards(call, "uid", call.uid()));
        server.route("/guard/stealth", call -> {
            JSONArray guards = call.state.list("guards");
            for (int i = 0; i < guards.length(); i++) {
                JSONObject guard = guards.getJSONObject(i);
                if (guard.optString("uid").equals(call.uid()) && guard.optString("hostid").equals(call.param("hostid"))) {
                    return new JSONObject().put("stealth", guard.put("stealth", call.intParam("stealth", 0)).optInt("stealth"));
                }
            }
            return AppServer.Reply.status(404, null);
        });
        // Footprints: the users whose pages the caller opened ("visits", kept by /home/getprofile),
        // the latest visit of each first; relation 50001 when the caller follows them, 50008 both ways.
        server.route("/voice/selfFoot", call -> {
            JSONArray visits = call.state.list("visits");
            JSONArray out = new JSONArray();
            java.util.Set<String> seen = new java.util.HashSet<>();
            for (int i = visits.length() - 1; i >= 0; i--) {
                JSONObject visit = visits.getJSONObject(i);
                JSONObject user = call.state.user(visit.optString("vuid"));
                if (visit.optString("uid").equals(call.uid()) && user != null && seen.add(user.optString("uid"))) {
                    boolean mine = follows(call.state, call.uid(), user.optString("uid"));
                    out.put(new JSONObject().put("uid", user.optString("uid")).put("name", user.optString("nickname"))
                            .put("logo", user.optString("face")).put("sex", user.optString("sex")).put("level", user.optInt("level"))
                            .put("relation", !mine ? 0 : follows(call.state, user.optString("uid"), call.uid()) ? 50008 : 50001)
                            .put("time", visit.optLong("time") / 1000));
                }
            }
            int size = Math.max(1, call.intParam("page_size", 30));
            int from = (Math.max(1, call.intParam("page_index", 1)) - 1) * size;
            JSONArray page = new JSONArray();
            for (int i = from; i < out.length() && i < from + size; i++) {
                page.put(out.get(i));
            }
            return page;
        });
        // Top contributors of a host: today's, this week's (the last seven days) and of all time;
        // the me tab's row shows the first of all time.
        server.route("/contribution/getTopDayContribute", call -> {
            java.util.Calendar midnight = java.util.Calendar.getInstance();
            midnight.set(java.util.Calendar.HOUR_OF_DAY, 0);
            midnight.set(java.util.Calendar.MINUTE, 0);
            midnight.set(java.util.Calendar.SECOND, 0);
            return topContributors(call, midnight.getTimeInMillis() / 1000);
        });
        server.route("/contribution/getTopWeekContribute", call -> topContributors(call, System.currentTimeMillis() / 1000 - 7 * 86400L));
        server.route("/contribution/getTopContribute", call -> topContributors(call, 0));
        server.route("/contribution/getTopContributeUsers", call -> topContributors(call, 0));
        // The star ranking (the contributors page's fourth tab): the stars each user gave the host in star gifts.
        server.route("/contribution/getStarContribute", call -> topContributors(call, 0, "star_contributions"));
        // The interests a profile may list (seed "interest_tags").
        server.route("/home/interestlist", call -> new JSONObject().put("list", call.state.list("interest_tags")));
        // Editing the profile: the caller's own fields, as /home/getprofile answers them again.
        server.route("/home/editprofile", call -> {
            JSONObject me = call.user();
            if (me == null || call.param("nickname", "").trim().isEmpty()) {
                return AppServer.Reply.status(me == null ? 404 : 400, null);
            }
            for (String key : new String[] {"nickname", "sex", "birthday", "work", "school", "interest",
                    "show_birthday", "show_interest", "show_work", "show_school", "show_distance"}) {
                me.put(key, call.param(key, me.optString(key)));
            }
            return me.put("sign", call.param("usign", me.optString("sign"))).put("uid", me.optString("uid"));
        });
    }

    /**
     * A host's top contributors: the coins each user gave the host ("live_contributions", their
     * "time" in seconds) since then, most first, a page at a time.
     */
    private static JSONArray topContributors(Call call, long since) throws Exception {
        return topContributors(call, since, "live_contributions");
    }

    /** The same over another list of gifts kept so, such as the stars of star gifts. */
    private static JSONArray topContributors(Call call, long since, String list) throws Exception {
        java.util.Map<String, Long> given = new java.util.LinkedHashMap<>();
        JSONArray gifts = call.state.list(list);
        for (int i = 0; i < gifts.length(); i++) {
            JSONObject gift = gifts.getJSONObject(i);
            if (gift.optString("rid").equals(call.param("hostid")) && gift.optLong("time") >= since) {
                given.merge(gift.optString("uid"), gift.optLong("cnt"), Long::sum);
            }
        }
        java.util.List<String> givers = new java.util.ArrayList<>(given.keySet());
        givers.sort((a, b) -> Long.compare(given.get(b), given.get(a)));
        int size = Math.max(1, call.intParam("pagesize", 20));
        int from = (Math.max(1, call.intParam("page", 1)) - 1) * size;
        JSONArray out = new JSONArray();
        for (int i = from; i < givers.size() && i < from + size; i++) {
            JSONObject user = call.state.user(givers.get(i));
            if (user != null) {
                out.put(new JSONObject().put("uid", user.optString("uid")).put("nickname", user.optString("nickname"))
                        .put("face", user.optString("face")).put("level", user.optString("level", "1"))
                        .put("worn_badge", user.optString("worn_badge")).put("cnt", given.get(givers.get(i))));
            }
        }
        return out;
    }

    private static boolean followed(Call call, String uid) {
        return follows(call.state, call.uid(), uid);
    }

    /** Whether uid follows fuid. */
    private static boolean follows(ServerState state, String uid, String fuid) {
        JSONArray follows = state.list("follows");
        for (int i = 0; i < follows.length(); i++) {
            if (follows.optJSONObject(i).optString("uid").equals(uid) && follows.optJSONObject(i).optString("fuid").equals(fuid)) {
                return true;
            }
        }
        return false;
    }

    private static boolean thanked(Call call, String vid, String uid) {
        JSONArray thanks = call.state.list("reward_thanks");
        for (int i = 0; i < thanks.length(); i++) {
            if (thanks.optJSONObject(i).optString("vid").equals(vid) && thanks.optJSONObject(i).optString("uid").equals(uid)) {
                return true;
            }
        }
        return false;
    }

    /** A page of the guards (seed "guards": uid guards hostid) whose field is this user, each shown as the other side. */
    private static JSONObject guards(Call call, String field, String uid) throws Exception {
        JSONArray guards = call.state.list("guards");
        JSONArray page = new JSONArray();
        int size = call.intParam("pagesize", 20);
        int from = (call.intParam("page", 1) - 1) * size;
        int total = 0;
        for (int i = 0; i < guards.length(); i++) {
            JSONObject guard = guards.getJSONObject(i);
            if (uid.equals(guard.optString(field))) {
                JSONObject other = call.state.user(guard.optString(field.equals("uid") ? "hostid" : "uid"));
                if (total++ >= from && page.length() < size && other != null) {
                    page.put(new JSONObject(guard.toString()).put("uid", other.optString("uid")).put("nickname", other.optString("nickname"))
                            .put("avatar", other.optString("face")).put("worn_badge", other.optString("worn_badge")));
                }
            }
        }
        return new JSONObject().put("total", total).put("list", page);
    }

    /** The seed's badges, each with its images on this server. */
    private static java.util.List<JSONObject> badges(AppServer server, ServerState state) throws Exception {
        java.util.List<JSONObject> out = new java.util.ArrayList<>();
        JSONArray all = state.list("badges");
        for (int i = 0; i < all.length(); i++) {
            String id = all.getJSONObject(i).optString("badgeid");
            out.add(new JSONObject(all.getJSONObject(i).toString()).put("badge_url", server.url() + "/static/badge/" + id + ".png")
                    .put("gray_url", server.url() + "/static/badge/" + id + "_gray.png"));
        }
        return out;
    }

    /** How many more times the caller may claim this task. */
    private static int taskLeft(Call call, JSONObject task) {
        JSONArray claims = call.state.list("task_claims");
        int left = task.optInt("target", 1);
        for (int i = 0; i < claims.length(); i++) {
            JSONObject claim = claims.optJSONObject(i);
            left -= claim.optString("uid").equals(call.uid()) && claim.optString("task_id").equals(task.optString("task_id")) ? 1 : 0;
        }
        return left;
    }

    /** A fans group as the app reads it, with a page of its members and the caller's membership. */
    private static JSONObject fansGroup(Call call, JSONObject group, int page, int count) throws Exception {
        JSONArray members = fansMembers(call, group);
        JSONArray fans = new JSONArray();
        count = Math.max(1, count);
        int from = (Math.max(1, page) - 1) * count;
        JSONObject mine = null;
        for (int i = 0; i < members.length(); i++) {
            JSONObject member = members.getJSONObject(i);
            JSONObject user = call.state.user(member.optString("uid"));
            mine = member.optString("uid").equals(call.uid()) ? member : mine;
            if (i >= from && i < from + count && user != null) {
                fans.put(new JSONObject().put("uid", user.optString("uid")).put("name", user.optString("nickname"))
                        .put("avatar", user.optString("face")));
            }
        }
        JSONObject host = call.state.user(group.optString("uid"));
        long expiration = mine == null ? 0 : mine.optLong("expiration");
        return new JSONObject().put("userID", group.optString("uid")).put("groupID", group.optString("groupID"))
                .put("groupName", group.optString("name")).put("groupAvatar", host == null ? "" : host.optString("face"))
                .put("fansCount", members.length()).put("joinPrice", group.optInt("price"))
                .put("joinState", mine == null ? 0 : 1).put("renew", mine == null ? 0 : 1).put("expirationDate", expiration)
                .put("leftTime", mine == null ? 0 : expiration - System.currentTimeMillis() / 1000).put("fansInfo", fans);
    }

    /** A fans group's members whose time hasn't run out. */
    private static JSONArray fansMembers(Call call, JSONObject group) {
        JSONArray all = call.state.list("fans_members");
        JSONArray out = new JSONArray();
        long now = System.currentTimeMillis() / 1000;
        for (int i = 0; i < all.length(); i++) {
            JSONObject member = all.optJSONObject(i);
            if (member.optString("groupID").equals(group.optString("groupID")) && member.optLong("expiration") > now) {
                out.put(member);
            }
        }
        return out;
    }

    /** The day (yyyyMMdd) that is this many days from today. */
    private static String day(int fromToday) {
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.add(java.util.Calendar.DAY_OF_YEAR, fromToday);
        return new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(day.getTime());
    }

    /** A profile's VIP flags: "isVIP" while its deadline is ahead, "hasDailyCoin" while today's coins are untaken. */
    public static JSONObject vipFlags(JSONObject user) throws Exception {
        boolean vip = user.optLong("vip_deadline") > System.currentTimeMillis() / 1000;
        return user.put("isVIP", vip ? 1 : 0).put("hasDailyCoin", vip && !day(0).equals(user.optString("daily_coin_day")) ? 1 : 0);
    }

    private static JSONArray follows(Call call, boolean fans) throws Exception {
        JSONArray follows = call.state.list("follows");
        JSONArray out = new JSONArray();
        String me = call.param("access_token", call.param("tuid", call.uid()));
        for (int i = 0; i < follows.length(); i++) {
            JSONObject follow = follows.getJSONObject(i);
            String other = fans ? follow.optString("uid") : follow.optString("fuid");
            JSONObject user = call.state.user(other);
            if ((fans ? follow.optString("fuid") : follow.optString("uid")).equals(me) && user != null) {
                boolean back = false;
                for (int j = 0; j < follows.length(); j++) {
                    JSONObject f = follows.getJSONObject(j);
                    back |= f.optString("uid").equals(fans ? me : other) && f.optString("fuid").equals(fans ? other : me);
                }
                out.put(new JSONObject(user.toString()).put("ship", back ? 1 : 0));
            }
        }
        int size = call.intParam("page_size", 20);
        int from = (Math.max(1, call.intParam("page_index", 1)) - 1) * size;
        JSONArray page = new JSONArray();
        for (int i = from; i < out.length() && i < from + size; i++) {
            page.put(out.get(i));
        }
        return page;
    }

    private static java.util.List<JSONObject> products(ServerState state, int productType) {
        java.util.List<JSONObject> out = new java.util.ArrayList<>();
        JSONArray goods = state.list("goods");
        for (int i = 0; i < goods.length(); i++) {
            if (goods.optJSONObject(i).optInt("productType") == productType) {
                out.add(goods.optJSONObject(i));
            }
        }
        return out;
    }

    /** The caller's bag item of these goods, or null. */
    private static JSONObject owned(Call call, String goodsId) {
        JSONArray bag = call.state.list("bag");
        String uid = call.param("uid", call.uid());
        for (int i = 0; i < bag.length(); i++) {
            JSONObject item = bag.optJSONObject(i);
            if (item.optString("uid").equals(uid) && item.optString("goods_id").equals(goodsId)) {
                return item;
            }
        }
        return null;
    }

    /** The goods of a bag item: the mall's of its goods_id, or the item itself where it names its own (productType). */
    private static JSONObject goods(Call call, JSONObject item) {
        return item.has("productType") ? item : call.state.find("goods", "goods_id", item.optString("goods_id"));
    }

    /** Goods as the mall's parsers read a product. */
    private static JSONObject product(JSONObject goods, JSONObject owned) throws Exception {
        return new JSONObject().put("id", goods.optInt("goods_id")).put("name", goods.optString("name"))
                .put("gold", goods.optInt("price")).put("old_gold", goods.optInt("price"))
                .put("expiration", -1).put("productType", goods.optInt("productType"))
                .put("introduce", goods.optString("introduce")).put("limits", goods.optInt("limits"))
                .put("myLimit", owned == null ? 0 : owned.optInt("count")).put("reserve", goods.optInt("reserve", -1))
                .put("tags", new JSONArray()).put("icons", new JSONArray());
    }
}
