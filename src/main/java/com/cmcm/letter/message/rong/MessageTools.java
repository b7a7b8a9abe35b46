/*
 * Converts chat messages between app-side BaseMsg objects, RongIM message classes, and the JSON
 * strings kept in the extra and extra1 fields. parseBaseMsg and baseMsgToJson form the main round
 * trip: parsing picks GroupMsg when a gid is present, and writing adds the group keys only for a
 * GroupMsg. toMessageContent picks a RongIM text, image or voice content by message type and
 * attaches baseMsgToJson output to it. The other methods are small parse and build pairs for
 * payloads nested in extra1 or extra, covering images, voice, live shares, cards, gifts, game
 * invites, thank-you notes, red packets and translations. They read with opt getters, so a missing
 * key yields a default rather than an error. All methods are static and no state is kept between
 * calls.
 */
package com.cmcm.letter.message.rong;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.live.utils.CommonConflict;
import com.cmcm.livesdk.R;
import com.cmcm.shortvideo.presenter.NormalVidInfo;

import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.VoiceMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageTools {

    /**
     * 非文本消息的显示内容
     */
    public static void fillDisplayContent(BaseMsg msg) {

        // Replaces msg.content with the image, video or audio string resource wrapped in square
        // brackets. Each label covers both the private type and its group type. Type 24 uses the
        // gift_received string and has no group counterpart, and any other type keeps its content
        // unchanged.
        Context context = ApplicationDelegate.getContext();
        if (msg.type == 5 || msg.type == 1048581) {
            msg.content = "[" + context.getResources().getString(R.string.image) + "]";
        } else if (msg.type == 14 || msg.type == 1048590) {
            msg.content = "[" + context.getResources().getString(R.string.video) + "]";
        } else if (msg.type == 20 || msg.type == 1048596) {
            msg.content = "[" + context.getResources().getString(R.string.audio) + "]";
        } else if (msg.type == 24) {
            msg.content = "[" + ApplicationDelegate.getContext().getString(R.string.gift_received) + "]";
        }
    }

    /**
     * Returns null for any type not listed in the switch, and for a voice type whose extra1 cannot
     * be parsed while DEBUG is off. Image and voice types are rebuilt as library ImageMessage and
     * VoiceMessage objects, and their extra carries the full baseMsgToJson text, which
     * parseBaseMsg can read back.
     */
    public static MessageContent toMessageContent(BaseMsg msg) {

        MessageContent content = null;

        switch (msg.type) {

            // 私信文本
            case 1:
            // Types 1, 2 and 14 all become LetterTxtMsgContent, so the cast below requires msg to
            // be a LetterMsg.
            case 2:
            case 14: {

                content = new LetterTxtMsgContent();
                ((LetterTxtMsgContent) content).setLetterMsg((LetterMsg) msg);
            }

            break;

            // 私信图片
            case 5:


                // The remote URI comes from the RemoteUri key of extra1. An empty extra1, a
                // missing key or malformed JSON all give an empty string, which Uri.parse still
                // turns into a non-null Uri; that Uri is passed as both image URIs.
                String uri = null;
                if (!TextUtils.isEmpty(msg.extra1)) {

                    try {

                        JSONObject extra1Json = new JSONObject(msg.extra1);
                        uri = extra1Json.optString("RemoteUri");

                    } catch (JSONException e) {
                        e.printStackTrace();
                        uri = "";
                    }
                } else {
                    uri = "";
                }

                content = ImageMessage.obtain(Uri.parse(uri), Uri.parse(uri));
                ((ImageMessage) content).setExtra(baseMsgToJson(msg));

                break;

            // 私信语音
            case 20: {
                // extra1 must hold the path, duration and status JSON written by voiceMsgToJson or
                // buildVoiceExtra.
                VoiceMsg voiceMsg = null;

                if (!TextUtils.isEmpty(msg.extra1)) {
                    voiceMsg = parseVoiceMsg(msg.extra1);
                }

                if (voiceMsg != null) {
                    content = VoiceMessage.obtain(Uri.parse(voiceMsg.path), voiceMsg.duration);
                    ((VoiceMessage) content).setExtra(baseMsgToJson(msg));
                } else {
                    // With DEBUG on, a voice message without parseable extra1 throws; otherwise
                    // content stays null and the caller receives null.
                    if (CommonConflict.DEBUG) {
                        throw new IllegalArgumentException("voice message extra1 is null");
                    }
                }
            }
            break;

            // 以下是群消息的转换
            case 1048577:
            case 1048585:
            case 1048587:
            case 1048588:
            case 1048589:
            case 1048590:
            case 1048593:
            case 1048597:
            case 1048616:
            case 1048617: {
                // Every group type listed above is wrapped as GroupTxtMsgContent, so msg must be a
                // GroupMsg here.
                content = new GroupTxtMsgContent();
                ((GroupTxtMsgContent) content).setGroupMsg((GroupMsg) msg);
            }
            break;

            // 群图片
            case 1048581:
            case 1048592:
            case 1048595: {

                // Same RemoteUri extraction as the private image case, with the same empty-string
                // fallback.
                String uri1 = null;

                if (!TextUtils.isEmpty(msg.extra1)) {

                    try {

                        JSONObject extra1Json = new JSONObject(msg.extra1);
                        uri1 = extra1Json.optString("RemoteUri");

                    } catch (JSONException e) {
                        e.printStackTrace();
                        uri1 = "";
                    }
                } else {
                    uri1 = "";
                }

                content = ImageMessage.obtain(Uri.parse(uri1), Uri.parse(uri1));
                ((ImageMessage) content).setExtra(baseMsgToJson(msg));
            }
            break;
            // 群语音
            case 1048596: {

                // Same handling as private voice, including the exception that is thrown only in
                // DEBUG.
                VoiceMsg voiceMsg = null;

                if (!TextUtils.isEmpty(msg.extra1)) {
                    voiceMsg = parseVoiceMsg(msg.extra1);
                }

                if (voiceMsg != null) {
                    content = VoiceMessage.obtain(Uri.parse(voiceMsg.path), voiceMsg.duration);
                    ((VoiceMessage) content).setExtra(baseMsgToJson(msg));
                } else {
                    if (CommonConflict.DEBUG) {
                        throw new IllegalArgumentException("voice message extra1 is null");
                    }
                }
            }
            break;
        }

        return content;
    }

    public static BaseMsg parseBaseMsg(String extraStr) {

        // Empty input, or text that is not a JSON object, returns null. A missing int key becomes
        // 0 and a missing string key becomes empty, except for these defaults: time is "0";
        // version, miniversion and readState are 1; inbubble is 0.
        if (TextUtils.isEmpty(extraStr)) {
            return null;
        }

        BaseMsg msg = null;
        try {
            JSONObject extra = new JSONObject(extraStr);

            // A non-empty gid is the only thing that makes this a GroupMsg; for example
            // {"gid":"g1","sid":"a"} yields a GroupMsg, while {"sid":"a"} yields a LetterMsg.
            if (TextUtils.isEmpty(extra.optString("gid")))// 私信
            {
                msg = new LetterMsg();
            } else// 群消息
            {
                msg = new GroupMsg();
                ((GroupMsg) msg).gid = extra.optString("gid");
                ((GroupMsg) msg).gname = extra.optString("gname");
                ((GroupMsg) msg).gicon = extra.optString("gicon");
                ((GroupMsg) msg).role = extra.optInt("role");
            }

            msg.sid = extra.optString("sid");
            msg.rid = extra.optString("rid");
            msg.uname = extra.optString("uname");
            msg.level = extra.optInt("level");
            msg.age = extra.optInt("age");
            msg.sex = extra.optString("sex");
            msg.face = extra.optString("face");
            msg.verify = extra.optInt("verify");
            msg.relation = extra.optInt("relation");

            // These three keys are read here, but baseMsgToJson does not write them, so a message
            // passed through that method comes back with all three at 0.
            msg.ridSendToSid = extra.optInt("ridhastosid");
            msg.offOn = extra.optInt("offon");
            msg.redDot = extra.optInt("reddot");


            msg.type = extra.optInt("type");
            msg.content = extra.optString("content");
            msg.isHiddenNotify = extra.optInt("isHiddenNotify");
            msg.time = extra.optString("time", "0");
            msg.extra = extra.optString("extra");
            msg.extra1 = extra.optString("extra1");
            msg.version = extra.optInt("version", 1);
            msg.miniversion = extra.optInt("miniversion", 1);
            msg.readState = extra.optInt("readState", 1);

            msg.wornBadge = extra.optString("worn_badge");
            msg.inBubble = extra.optInt("inbubble", 0);
            msg.primeFamilyId = extra.optString("prime_family_id");
        } catch (JSONException e) {
            e.printStackTrace();
            msg = null;
        }

        return msg;
    }

    /**
     * Returns null for a null msg or on a JSONException. JSONObject.put drops a key whose value is
     * null, so null string fields are left out, and parseBaseMsg then reads them back as empty
     * strings.
     */
    public static String baseMsgToJson(BaseMsg msg) {

        if (msg == null) {
            return null;
        }

        String jsonStr = null;
        try {

            JSONObject extra = new JSONObject();
            if (msg instanceof GroupMsg) {
                extra.put("gid", ((GroupMsg) msg).gid);
                extra.put("gname", ((GroupMsg) msg).gname);
                extra.put("gicon", ((GroupMsg) msg).gicon);
                extra.put("role", ((GroupMsg) msg).role);
            }

            extra.put("sid", msg.sid);
            extra.put("rid", msg.rid);
            extra.put("uname", msg.uname);
            extra.put("level", msg.level);
            extra.put("age", msg.age);
            extra.put("sex", msg.sex);
            extra.put("face", msg.face);
            extra.put("verify", msg.verify);
            extra.put("relation", msg.relation);
            extra.put("content", msg.content);
            extra.put("isHiddenNotify", msg.isHiddenNotify);

            extra.put("type", msg.type);
            extra.put("time", msg.time);
            extra.put("extra", msg.extra);
            extra.put("extra1", msg.extra1);
            extra.put("version", msg.version);
            extra.put("miniversion", msg.miniversion);
            // Written as 1 whatever msg.readState holds.
            extra.put("readState", 1);

            extra.put("worn_badge", msg.wornBadge);
            extra.put("inbubble", msg.inBubble);
            extra.put("prime_family_id", msg.primeFamilyId);
            jsonStr = extra.toString();

        } catch (JSONException e) {
            e.getMessage();
        }

        return jsonStr;
    }

    /**
     * Reads the keys buildImageExtra writes (ThumbUri, LocalUri, RemoteUri) plus width and height.
     * Missing numbers become 0 and missing strings become empty; empty or malformed input gives
     * null.
     */
    public static ImgMsg parseImgMsg(String extra1) {

        if (TextUtils.isEmpty(extra1)) {
            return null;
        }

        ImgMsg msg = null;
        try {

            JSONObject extra = new JSONObject(extra1);
            msg = new ImgMsg();

            msg.thumbUri = extra.optString("ThumbUri");
            msg.localUri = extra.optString("LocalUri");
            msg.remoteUri = extra.optString("RemoteUri");
            msg.width = extra.optInt("width");
            msg.height = extra.optInt("height");
        } catch (JSONException e) {
            e.printStackTrace();
            msg = null;
        }

        return msg;
    }

    /**
     * Every field is read with optString, so numeric JSON values such as watchNum come back as
     * their text form. Empty or malformed input yields null.
     */
    public static LiveMsg parseLiveMsg(String jsonStr) {

        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }

        LiveMsg msg = null;
        try {
            JSONObject extra = new JSONObject(jsonStr);

            msg = new LiveMsg();
            msg.videoId = extra.optString("videoId");       // 直播id
            msg.videoSrc = extra.optString("videoSrc");     // 直播视频url
            msg.cover = extra.optString("cover");           // 封面图片url
            msg.title = extra.optString("title");           // 标题
            msg.watchNum = extra.optString("watchNum");
            msg.videoLength = extra.optString("videoLength");   // 视频时长
            msg.hostId = extra.optString("hostId");             // 直播主ID
            msg.hostName = extra.optString("hostName");         // 直播主名称
        } catch (JSONException e) {
            e.printStackTrace();
            msg = null;
        }

        return msg;
    }

    /**
     * position and position.location are optional nested objects. Without location, lat and lon
     * keep 0.0; when location exists but lacks lat or lon, optDouble gives NaN for that value.
     */
    public static CardMsg parseCardMsg(String extra1) {
        if (TextUtils.isEmpty(extra1)) {
            return null;
        }

        CardMsg msg = null;
        try {
            JSONObject extra = new JSONObject(extra1);
            msg = new CardMsg();

            msg.followerCount = extra.optInt("follower_count");
            msg.followingCount = extra.optInt("following_count");

            JSONObject pos = extra.optJSONObject("position");
            if (pos != null) {
                msg.addr = pos.optString("addr");
                JSONObject loc = pos.optJSONObject("location");
                if (loc != null) {
                    msg.lat = loc.optDouble("lat");
                    msg.lon = loc.optDouble("lon");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            msg = null;
        }

        return msg;
    }

    /**
     * Empty or malformed text gives -1, while valid JSON with no type key gives 0 from optInt. For
     * example, "{}" returns 0 and "abc" returns -1.
     */
    public static int parseMsgType(String extra) {
        if (TextUtils.isEmpty(extra)) {
            return -1;
        }

        int type = -1;
        try {
            JSONObject extraObj = new JSONObject(extra);
            type = extraObj.optInt("type");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return type;
    }

    /**
     * Reads the keys thanksMsgToJson writes; the vid key is read by parseVid instead. The object
     * is created only after parsing succeeds, so malformed text still returns null.
     */
    public static ThanksMsg parseThanksMsg(String extra) {
        if (TextUtils.isEmpty(extra)) {
            return null;
        }

        ThanksMsg msg = null;
        try {
            JSONObject extraObj = new JSONObject(extra);
            msg = new ThanksMsg();
            msg.type = extraObj.optInt("type");
            msg.feedId = extraObj.optString("feed_id");
            msg.coverUrl = extraObj.optString("cover_url");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return msg;
    }

    /**
     * Null for empty or malformed input; an empty string when the vid key is missing.
     */
    public static String parseVid(String extra) {
        if (TextUtils.isEmpty(extra)) {
            return null;
        }

        String vid = null;
        try {
            JSONObject extraObj = new JSONObject(extra);
            vid = extraObj.optString("vid");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return vid;
    }

    /**
     * Same null and empty-string fallbacks as parseVid, applied to the gname key.
     */
    public static String parseGroupName(String extra) {
        if (TextUtils.isEmpty(extra)) {
            return null;
        }

        String gname = null;
        try {
            JSONObject extraObj = new JSONObject(extra);
            gname = extraObj.optString("gname");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return gname;
    }

    /**
     * Returns 0 for empty input, malformed JSON and a missing letter key alike.
     */
    public static int parseLetterCount(final String json) {
        if (TextUtils.isEmpty(json)) {
            return 0;
        }

        int count = 0;
        try {
            JSONObject extraObj = new JSONObject(json);
            count = extraObj.optInt("letter");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return count;
    }

    /**
     * 基于msg.extra1（为空时写入宽高）生成图片消息的extra，并补上图片的各个Uri
     */
    public static String buildImageExtra(ImageMessage imgMessage, BaseMsg msg, int width, int height) {
        if (imgMessage == null) {
            return "";
        }

        try {

            JSONObject extra;

            // width and height are written only when starting from a new object; a non-empty
            // extra1 is used as it is, so its own dimensions win. A malformed extra1 makes the
            // whole method return an empty string.
            if (msg == null || TextUtils.isEmpty(msg.extra1)) {
                extra = new JSONObject();
                extra.put("width", width);
                extra.put("height", height);
            } else {
                extra = new JSONObject(msg.extra1);
            }

            // Only non-null URIs are written, and each one replaces any value under the same key
            // already in extra1.
            if (imgMessage.getThumUri() != null)
                extra.put("ThumbUri", imgMessage.getThumUri().toString());
            if (imgMessage.getLocalUri() != null)
                extra.put("LocalUri", imgMessage.getLocalUri().toString());
            if (imgMessage.getRemoteUri() != null)
                extra.put("RemoteUri", imgMessage.getRemoteUri().toString());

            return extra.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Inverse of voiceMsgToJson. Missing duration or status read as 0 and a missing path as an
     * empty string, which toMessageContent still passes to Uri.parse.
     */
    public static VoiceMsg parseVoiceMsg(String extra1) {
        if (TextUtils.isEmpty(extra1)) {
            return null;
        }

        VoiceMsg msg = null;
        try {

            JSONObject extra = new JSONObject(extra1);
            msg = new VoiceMsg();

            msg.path = extra.optString("path");
            msg.duration = extra.optInt("duration");
            msg.status = extra.optInt("status");
        } catch (JSONException e) {
            e.printStackTrace();
            msg = null;
        }

        return msg;
    }

    /**
     * Returns an empty string, not null, for a null voice or a failed put.
     */
    public static String voiceMsgToJson(VoiceMsg voice) {
        if (voice == null) {
            return "";
        }

        try {

            JSONObject extra = new JSONObject();
            extra.put("path", voice.path);
            extra.put("duration", voice.duration);
            extra.put("status", voice.status);

            return extra.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    public static String buildVoiceExtra(VoiceMessage audioMsg, BaseMsg msg) {

        if (audioMsg == null) {
            return "";
        }

        try {
            JSONObject extra;

            // Starts from msg.extra1 when it is present, so its other keys survive; a malformed
            // extra1 makes the result an empty string.
            if (msg == null || TextUtils.isEmpty(msg.extra1)) {
                extra = new JSONObject();
            } else {
                extra = new JSONObject(msg.extra1);
            }

            // Stores the Uri object returned by getUri, which JSONObject writes out through its
            // toString form. status is reset to 0 on every call.
            extra.put("path", audioMsg.getUri());
            extra.put("duration", audioMsg.getDuration());
            extra.put("status", 0);

            return extra.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Reads the same keys normalVidInfoToJson writes, including the duration key into the width
     * field, so the two methods mirror each other. Null for empty or malformed input.
     */
    public static NormalVidInfo parseNormalVidInfo(String extra1) {

        if (TextUtils.isEmpty(extra1)) {
            return null;
        }

        NormalVidInfo info = null;
        try {

            JSONObject extra = new JSONObject(extra1);
            info = new NormalVidInfo();

            info.uploadType = extra.optInt("type");
            info.vid = extra.optString("feed_id");
            info.width = extra.optInt("duration");
            info.videoPath = extra.optString("vid_loc_path");
            info.coverPath = extra.optString("cover_loc_path");
            info.videoKey = extra.optString("vid_url");
            info.imageKey = extra.optString("cover_url");

        } catch (JSONException e) {
            e.printStackTrace();
            info = null;
        }

        return info;
    }

    /**
     * Empty string for a null info or a failed put.
     */
    public static String normalVidInfoToJson(NormalVidInfo info) {
        if (info == null) {
            return "";
        }

        JSONObject extra = new JSONObject();
        try {
            extra.put("type", info.uploadType);
            extra.put("feed_id", info.vid);
            extra.put("duration", info.width);
            extra.put("vid_loc_path", info.videoPath);
            extra.put("cover_loc_path", info.coverPath);
            extra.put("vid_url", info.videoKey);
            extra.put("cover_url", info.imageKey);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }

        return extra.toString();
    }

    /**
     * msg must be non-null, since only a JSONException is caught. The keys written here are the
     * ones parseThanksMsg reads.
     */
    public static String thanksMsgToJson(ThanksMsg msg) {
        JSONObject extra = new JSONObject();
        try {
            extra.put("type", msg.type);
            extra.put("feed_id", msg.feedId);
            extra.put("cover_url", msg.coverUrl);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }

        return extra.toString();
    }

    /**
     * This form carries vid instead of feed_id and cover_url, so it is read back with parseVid and
     * parseMsgType rather than parseThanksMsg.
     */
    public static String thanksMsgToVidJson(ThanksMsg msg) {
        JSONObject extra = new JSONObject();
        try {
            extra.put("type", msg.type);
            extra.put("vid", msg.vid);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }

        return extra.toString();
    }

    /**
     * Gift payload kept in a message's JSON. expire starts as "0" here, but parseChatGiftMsg sets
     * it to an empty string when the key is missing.
     */
    public static class ChatGiftMsg {
        public static class GiftInfo {
            public String giftId = "";
            public String giftName = "";
            public String disc = "";
            public String img = "";
            public String giftImage = "";
            public String gold;
            public int animationType;
        }

        public int restCoin;
        public String addExg;
        public GiftInfo giftInfo;
        public String expire = "0";
    }

    /**
     * Merges into msg.extra, not extra1: keys already there are kept, and the gift keys overwrite
     * any with the same name. chatGiftMsg must be non-null. A null giftInfo writes no giftInfo
     * key, and a null addExg removes that key, because put drops keys given null.
     */
    public static String buildChatGiftExtra(ChatGiftMsg chatGiftMsg, BaseMsg msg) {
        try {

            JSONObject extra;

            if (msg == null || TextUtils.isEmpty(msg.extra)) {
                extra = new JSONObject();
            } else {
                extra = new JSONObject(msg.extra);
            }

            extra.put("restCoin", chatGiftMsg.restCoin);
            extra.put("expire", chatGiftMsg.expire);
            extra.put("addExg", chatGiftMsg.addExg);

            if (chatGiftMsg.giftInfo != null) {
                JSONObject giftInfo = new JSONObject();
                // giftId and giftName are stored under the shorter keys id and name that
                // parseChatGiftMsg reads.
                giftInfo.put("id", chatGiftMsg.giftInfo.giftId);
                giftInfo.put("name", chatGiftMsg.giftInfo.giftName);
                giftInfo.put("disc", chatGiftMsg.giftInfo.disc);
                giftInfo.put("gold", chatGiftMsg.giftInfo.gold);
                giftInfo.put("animationType", chatGiftMsg.giftInfo.animationType);

                giftInfo.put("img", chatGiftMsg.giftInfo.img);

                giftInfo.put("giftImage", chatGiftMsg.giftInfo.giftImage);

                extra.put("giftInfo", giftInfo);
            }

            return extra.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    public static ChatGiftMsg parseChatGiftMsg(String extra1) {

        if (TextUtils.isEmpty(extra1)) {
            return null;
        }

        ChatGiftMsg msg = null;
        try {

            JSONObject extra = new JSONObject(extra1);
            msg = new ChatGiftMsg();

            msg.restCoin = extra.optInt("restCoin");
            msg.expire = extra.optString("expire");
            msg.addExg = extra.optString("addExg");

            // optString returns a nested object's JSON text, so giftInfo parses whether it is
            // stored as an object, as buildChatGiftExtra writes it, or as a string holding JSON. A
            // string that is not JSON makes the whole parse return null.
            String giftInfoObjStr = extra.optString("giftInfo");
            if (!TextUtils.isEmpty(giftInfoObjStr)) {
                JSONObject giftInfoObj = new JSONObject(giftInfoObjStr);
                ChatGiftMsg.GiftInfo giftInfo = new ChatGiftMsg.GiftInfo();

                giftInfo.giftId = giftInfoObj.optString("id");
                giftInfo.giftName = giftInfoObj.optString("name");
                giftInfo.disc = giftInfoObj.optString("disc");
                giftInfo.gold = giftInfoObj.optString("gold");
                giftInfo.animationType = giftInfoObj.optInt("animationType");
                giftInfo.img = giftInfoObj.optString("img");
                giftInfo.giftImage = giftInfoObj.optString("giftImage");

                msg.giftInfo = giftInfo;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            msg = null;
        }

        return msg;
    }

    /**
     * expire is an absolute time; parseGameInviteFromExtra derives it from the message time plus a
     * timeout.
     */
    public static class GameInviteMsg {
        public int state;           //游戏邀请状态
        public String timestamp;
        public long expire;         //邀请有效截止时间
        public String pic;          //封面地址
        public String title;
        public String gameId;
        public String gameUrl;
    }

    /**
     * Writes the flat form with keys gameid and game_url, which parseGameInviteMsg reads;
     * parseGameInviteFromExtra instead reads a nested game object with game_id.
     */
    public static String gameInviteToJson(GameInviteMsg gameInviteMsg) {
        if (gameInviteMsg == null)
            return "";

        try {
            JSONObject extra = new JSONObject();

            extra.put("state", gameInviteMsg.state);
            extra.put("expire", gameInviteMsg.expire);
            extra.put("timestamp", gameInviteMsg.timestamp);
            extra.put("pic", gameInviteMsg.pic);
            extra.put("title", gameInviteMsg.title);
            extra.put("gameid", gameInviteMsg.gameId);
            extra.put("game_url", gameInviteMsg.gameUrl);

            return extra.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * state defaults to 0 here but to 1 in parseGameInviteFromExtra; a missing expire becomes 0.
     */
    public static GameInviteMsg parseGameInviteMsg(String extra) {
        if (TextUtils.isEmpty(extra)) {
            return null;
        }

        GameInviteMsg msg = null;
        try {
            JSONObject extraObj = new JSONObject(extra);
            msg = new GameInviteMsg();
            msg.timestamp = extraObj.optString("timestamp");
            msg.state = extraObj.optInt("state", 0);
            msg.gameId = extraObj.optString("gameid");
            msg.expire = extraObj.optLong("expire");
            msg.title = extraObj.optString("title");
            msg.gameUrl = extraObj.optString("game_url");
            msg.pic = extraObj.optString("pic");
        } catch (JSONException e) {
            e.printStackTrace();
            msg = null;
        }

        return msg;
    }

    public static GameInviteMsg parseGameInviteFromExtra(BaseMsg msg) {
        if (msg == null) {
            return null;
        }

        GameInviteMsg gameMsg = null;
        try {
            JSONObject extra = new JSONObject(msg.extra1);
            gameMsg = new GameInviteMsg();
            gameMsg.state = extra.optInt("state", 1);
            // expire is the message time plus timeout times 1000, and timeout defaults to 60. For
            // time "1000000" and no timeout, this gives 1000000 + 60 * 1000 = 1060000. msg.time
            // must be a decimal integer string.
            gameMsg.expire = Long.valueOf(msg.time) + (extra.optLong("timeout", 60)) * 1000;
            gameMsg.timestamp = extra.optString("timestamp");

            // Game details come from the optional nested game object; without it, gameId, title,
            // gameUrl and pic stay null.
            JSONObject gameJson = extra.optJSONObject("game");
            if (gameJson != null) {
                gameMsg.gameId = gameJson.optString("game_id");
                gameMsg.title = gameJson.optString("title");
                gameMsg.gameUrl = gameJson.optString("game_url");
                gameMsg.pic = gameJson.optString("pic");
            }

        } catch (JSONException e) {
            e.printStackTrace();
            gameMsg = null;
        }

        return gameMsg;
    }

    /**
     * No empty check: malformed text and a missing uid key both return an empty string.
     */
    public static String parseUid(String extra) {
        String uid = "";
        try {
            JSONObject extraObj = new JSONObject(extra);
            uid = extraObj.optString("uid");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return uid;
    }

    /**
     * Same empty-string fallback as parseUid, for the cost key.
     */
    public static String parseCost(String extra) {

        String cost = "";

        try {
            JSONObject extraObj = new JSONObject(extra);
            cost = extraObj.optString("cost");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return cost;
    }

    /**
     * Reads the key buildRedpktJson writes, returning an empty string on malformed input or a
     * missing key.
     */
    public static String parseRedpktId(final String extra) {
        String redpktId = "";
        try {
            JSONObject extraObject = new JSONObject(extra);
            redpktId = extraObject.optString("redpkt_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return redpktId;
    }

    /**
     * An empty id gives an empty string rather than a JSON object.
     */
    public static String buildRedpktJson(final String idString) {
        if (TextUtils.isEmpty(idString)) {
            return "";
        }

        try {
            JSONObject extra = new JSONObject();
            extra.put("redpkt_id", idString);

            return extra.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Reads the key written by buildTranslateJson and addTranslateContent, falling back to an
     * empty string.
     */
    public static String parseTranslateContent(String extra) {
        String content = "";

        try {
            JSONObject extraObj = new JSONObject(extra);
            content = extraObj.optString("translate_content");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return content;
    }

    /**
     * Null when msg is null. Otherwise the JSON holds only translate_content and takes none of
     * msg's other data; addTranslateContent is the variant that merges.
     */
    public static String buildTranslateJson(BaseMsg msg, String translateContent) {
        if (msg == null) {
            return null;
        }

        String jsonStr = null;
        try {
            JSONObject extra = new JSONObject();
            extra.put("translate_content", translateContent);
            jsonStr = extra.toString();

        } catch (JSONException e) {
            e.getMessage();
        }

        return jsonStr;
    }

    /**
     * Keeps every existing key in extra and sets translate_content. An empty extra starts a new
     * object, malformed extra gives null, and a null content removes the key.
     */
    public static String addTranslateContent(String extra, String content) {

        JSONObject extraObj = null;
        try {

            if (TextUtils.isEmpty(extra)) {
                extraObj = new JSONObject();
            } else {
                extraObj = new JSONObject(extra);
            }

            extraObj.put("translate_content", content);
            return extraObj.toString();
        } catch (JSONException e) {
            return null;
        }

    }

    /**
     * String fields start as empty strings, so fields left unset by the parsers are not null.
     */
    public static class ThanksMsg {
        public int type;
        public String feedId = "";
        public String coverUrl = "";
        public String vid = "";
    }

    /**
     * lat and lon stay 0.0 when parseCardMsg finds no location object.
     */
    public static class CardMsg {
        public int followerCount;
        public int followingCount;
        public double lon;
        public double lat;
        public String addr = "";
    }

    /**
     * Mirrors the path, duration and status keys; duration and status start at 0.
     */
    public static class VoiceMsg {
        public int duration;
        public int status;
        public String path = "";
    }

    /**
     * Mirrors the width, height and three URI keys read by parseImgMsg.
     */
    public static class ImgMsg {
        public int width;
        public int height;
        public String thumbUri = "";
        public String localUri = "";
        public String remoteUri = "";
    }

    /**
     * All fields are strings, matching parseLiveMsg's optString reads.
     */
    public static class LiveMsg {
        public String videoId = "";
        public String videoSrc = "";
        public String cover = "";
        public String title = "";
        public String watchNum = "";
        public String videoLength = "";
        public String hostId = "";
        public String hostName = "";
    }
}
