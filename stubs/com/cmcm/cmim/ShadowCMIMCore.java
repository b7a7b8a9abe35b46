/*
 * Stand-in for libcmim, the IM library's native core (com.cmcm.cmim.CMIMCore), and for the IM
 * server behind it, which can't be had: one server in this process. It keeps who is signed in
 * here, which chat rooms are joined, the members of each group it is told of, and the messages
 * waiting for users who are not signed in. Everything the native library would call back runs on
 * the IM work thread (from handle()), through CMIMBridger as the library does. A user signs in
 * with the IM token that the API server stand-in issued (grantToken, from /serverapi/getimtoken);
 * a token it did not issue is refused as expired. The server stand-in sends to a user, a group or
 * a room with the push methods. Documented in the project's IM notes (helpers/IM.md).
 */
package com.cmcm.cmim;

import android.os.Process;

import com.calvatra.imutil.IMCommon;

import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileWriter;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;

@Implements(CMIMCore.class)
public class ShadowCMIMCore {

    /** One message as the server keeps it: type 10 private, 11 group, 20 room, 40 system. */
    private static final class Msg {
        final long id;
        final int type;
        final int subType;
        final String from;
        final String to;
        final String typeName;
        final byte[] content;
        final byte[] data;
        final long time = System.currentTimeMillis();

        Msg(int type, int subType, String from, String to, String typeName, byte[] content, byte[] data) {
            synchronized (ShadowCMIMCore.class) {
                this.id = ++lastId;
            }
            this.type = type;
            this.subType = subType;
            this.from = from;
            this.to = to;
            this.typeName = typeName;
            this.content = content;
            this.data = data;
        }
    }

    // This process's client: the user handed over, the connection, tokens by realm, its room.
    private static String user;
    private static boolean connecting;
    private static boolean connected;
    private static final Map<String, String> tokens = new HashMap<>();
    private static String room;
    private static long joinTime;
    private static String logDir;
    private static boolean logEnabled;
    private static final ArrayDeque<Runnable> events = new ArrayDeque<>();

    // The server: IM tokens issued by the API server, room and group members, waiting messages.
    private static final Map<String, String> granted = new HashMap<>();
    private static final Map<String, Set<String>> rooms = new HashMap<>();
    private static final Map<String, Set<String>> groups = new HashMap<>();
    private static final Map<String, List<Msg>> waiting = new HashMap<>();
    private static long lastId;

    // ---- the server stand-in's side ----

    /** The API server issued this IM token to the user; the IM server takes it at sign-in. */
    public static synchronized void grantToken(String uid, String imToken) {
        granted.put(uid, imToken);
    }

    /** The group's members as the group service knows them; a group never told of has none. */
    public static synchronized void setGroupMembers(String groupId, Collection<String> uids) {
        groups.put(groupId, new HashSet<>(uids));
    }

    public static synchronized Set<String> roomMembers(String roomId) {
        Set<String> members = rooms.get(roomId);
        return members == null ? new HashSet<String>() : new HashSet<>(members);
    }

    /** A letter or other private message from a user (or the system, "0") to a user. */
    public static void pushToUser(String fromUid, String toUid, String typeName, String json) {
        pushToUser(fromUid, toUid, 0, typeName, json);
    }

    /** The same with the sender's sub type (2 for a voice letter, as the app's client sends it). */
    public static void pushToUser(String fromUid, String toUid, int subType, String typeName, String json) {
        route(new Msg(10, subType, fromUid, toUid, typeName, utf8(json), null), false);
    }

    public static void pushToUser(String fromUid, String toUid, MessageContent content) {
        pushToUser(fromUid, toUid, IMCommon.getMessageTypeTag(content.getClass()), text(content));
    }

    /** A system notice to a user, such as a family's join request to its owner. */
    public static void pushSystem(String toUid, String typeName, String json) {
        route(new Msg(40, 0, "0", toUid, typeName, utf8(json), null), false);
    }

    /** A message to every member of a group but its sender. */
    public static void pushToGroup(String fromUid, String groupId, String typeName, String json) {
        route(new Msg(11, 0, fromUid, groupId, typeName, utf8(json), null), false);
    }

    public static void pushToGroup(String fromUid, String groupId, MessageContent content) {
        pushToGroup(fromUid, groupId, IMCommon.getMessageTypeTag(content.getClass()), text(content));
    }

    /** A room event, gift or game round to everyone in the room but its sender. */
    public static void pushToRoom(String fromUid, String roomId, String typeName, String json) {
        route(new Msg(20, 80, fromUid, roomId, typeName, utf8(json), null), false);
    }

    public static void pushToRoom(String fromUid, String roomId, MessageContent content) {
        pushToRoom(fromUid, roomId, IMCommon.getMessageTypeTag(content.getClass()), text(content));
    }

    /** What the server holds for a user who is not signed in here (each message's JSON), oldest first. */
    public static synchronized List<String> heldFor(String uid) {
        List<String> out = new ArrayList<>();
        for (Msg msg : waiting.getOrDefault(uid, new ArrayList<Msg>())) {
            out.add(msg.content == null ? "" : new String(msg.content, StandardCharsets.UTF_8));
        }
        return out;
    }

    private static String text(MessageContent content) {
        return new String(content.encode(), StandardCharsets.UTF_8);
    }

    private static byte[] utf8(String text) {
        return text == null ? null : text.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Hands the message to each receiver but its sender: now if signed in here, else when they
     * sign in (room messages only reach who is in the room). A client may send only into a room it
     * joined, and only into a group it belongs to when the group's members are known.
     */
    private static synchronized int route(Msg msg, boolean fromClient) {
        Set<String> to = new HashSet<>();
        Set<String> members = msg.type == 20 ? rooms.get(msg.to) : msg.type == 11 ? groups.get(msg.to) : null;
        if (fromClient && msg.type == 20 && (members == null || !members.contains(msg.from))) {
            return 2;
        }
        if (fromClient && msg.type == 11 && members != null && !members.contains(msg.from)) {
            return 3;
        }
        if (members != null) {
            to.addAll(members);
        } else if (msg.type != 20 && msg.type != 11) {
            to.add(msg.to);
        }
        to.remove(msg.from);
        for (String uid : to) {
            if (uid.equals(user) && connected) {
                post(() -> receive(msg));
            } else if (msg.type != 20) {
                waiting.computeIfAbsent(uid, k -> new ArrayList<>()).add(msg);
            }
        }
        return 0;
    }

    /** What the library does with a message for this client: filter it, then hand it over. */
    private static void receive(Msg msg) {
        CRC32 crc = new CRC32();
        crc.update(utf8(msg.typeName));
        if (CMIMBridger.onCMIMFilterReceiveMessage(msg.type, msg.subType, (int) crc.getValue(), 0, msg.from, msg.to,
                msg.typeName, msg.content, 0, 0, 0)) {
            return;
        }
        CMIMBridger.onCMIMMessageReceived(0, msg.id, msg.type, msg.subType, msg.from, msg.to, null, msg.content,
                utf8(msg.typeName), null, msg.data, 0, msg.id, msg.id, msg.time, System.currentTimeMillis(), 0, 0, 0);
    }

    private static synchronized void post(Runnable event) {
        events.add(event);
    }

    // ---- the client's side: libcmim ----

    @Implementation
    protected static int initialize(Object iCallback, Object iRCIMAgent) {
        return 0;
    }

    @Implementation
    protected static synchronized void setCachePath(String path) {
        logDir = path + "/log";
    }

    @Implementation
    protected static synchronized void setLogState(boolean enabled) {
        logEnabled = enabled;
    }

    @Implementation
    protected static void writeLogContent(boolean bWarningInfo, String strContent) {
        synchronized (ShadowCMIMCore.class) {
            if (!logEnabled || logDir == null || !(new File(logDir).isDirectory() || new File(logDir).mkdirs())) {
                return;
            }
        }
        try (FileWriter out = new FileWriter(logDir + "/cmim.log", true)) {
            out.write(System.currentTimeMillis() + (bWarningInfo ? " W " : " I ") + strContent + "\n");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Implementation
    protected static long getCurrentPID() {
        return Process.myPid();
    }

    /**
     * The user to sign in with (and the session it belongs to); a null user signs out. The sign-in
     * itself runs on the work thread: asking the app for the IM token if none is held.
     */
    @Implementation
    protected static synchronized void updateUserData(String uid, int oscil, boolean screen, String sid, boolean resume) {
        if (uid == null || uid.isEmpty()) {
            leaveRoom();
            user = null;
            connected = false;
            connecting = false;
            return;
        }
        if (!uid.equals(user)) {
            leaveRoom();
            connected = false;
        }
        user = uid;
        if (!connected && !connecting) {
            connecting = true;
            post(ShadowCMIMCore::connect);
        }
    }

    private static void connect() {
        String uid;
        String token;
        boolean accepted;
        synchronized (ShadowCMIMCore.class) {
            uid = user;
            token = uid == null ? null : tokens.get(uid);
            accepted = token != null && token.equals(granted.get(uid));
            connecting = false;
            connected = accepted;
        }
        if (uid == null) {
            return;
        }
        if (token == null) {
            CMIMBridger.CMIMModuleEventListener listener = CMIMBridger.mEventListener;
            if (listener != null) {
                listener.onQueryCMIMToken();
            }
        } else if (!accepted) {
            CMIMBridger.onCMIMAuthCallback(CMIMBridger.CMIM_AUTH_TOKEN_EXPIRED, 0, "token not issued", uid, 0);
        } else {
            CMIMBridger.onCMIMAuthCallback(CMIMBridger.CMIM_AUTH_SUCCESSED, 0, token, uid, 0);
            synchronized (ShadowCMIMCore.class) {
                List<Msg> held = waiting.remove(uid);
                for (int i = 0; held != null && i < held.size(); i++) {
                    Msg msg = held.get(i);
                    post(() -> receive(msg));
                }
            }
        }
    }

    @Implementation
    protected static synchronized String getCMIMToken(String realm) {
        return tokens.get(realm);
    }

    /** A token for the user being signed in lets the sign-in go on at once. */
    @Implementation
    protected static synchronized void setCMIMToken(String realm, String token) {
        tokens.put(realm, token);
        if (realm != null && realm.equals(user) && !connected && !connecting) {
            connecting = true;
            post(ShadowCMIMCore::connect);
        }
    }

    @Implementation
    protected static synchronized void clearCache(boolean memory, boolean disk, boolean db, boolean all) {
        tokens.clear();
    }

    @Implementation
    protected static synchronized void reset(boolean config, boolean session, boolean cache) {
        if (session) {
            connected = false;
        }
        if (cache) {
            tokens.clear();
        }
    }

    @Implementation
    protected static synchronized void disconnect(boolean immediate) {
        connected = false;
    }

    @Implementation
    protected static synchronized boolean isConnected() {
        return connected;
    }

    @Implementation
    protected static synchronized boolean isConnecting() {
        return connecting;
    }

    @Implementation
    protected static synchronized boolean isAuthed() {
        return connected;
    }

    /** Runs what the library does on its thread: sign-ins, callbacks and deliveries. */
    @Implementation
    protected static int handle() {
        for (Runnable event = next(); event != null; event = next()) {
            event.run();
        }
        return 0;
    }

    private static synchronized Runnable next() {
        return events.poll();
    }

    @Implementation
    protected static synchronized boolean isRunLoopNeedSleep() {
        return events.isEmpty();
    }

    /** content is the message's type name, payload its JSON, attachment_data its media bytes. */
    @Implementation
    protected static int sendMessage(int cmim_cmd, int attachmsg_cmd, String toid, byte[] content, byte[] payload,
                                     byte[] attachment_data, byte[] sms, byte[] apns, byte[] extra, Object listener) {
        String from;
        synchronized (ShadowCMIMCore.class) {
            from = connected ? user : null;
        }
        if (from == null) {
            return -1;
        }
        if (toid == null || toid.isEmpty() || content == null || content.length == 0) {
            return -2;
        }
        Msg msg = new Msg(cmim_cmd, attachmsg_cmd, from, toid, new String(content, StandardCharsets.UTF_8), payload,
                attachment_data);
        post(() -> {
            int ecode = (cmim_cmd == 10 || cmim_cmd == 11 || cmim_cmd == 20) ? route(msg, true) : 1;
            CMIMBridger.onCMIMSendMessageCallback(ecode, cmim_cmd, toid, from, 0, msg.id, msg.id, msg.time,
                    System.currentTimeMillis(), listener);
        });
        return 0;
    }

    /** HTTP over the IM connection is not carried here; the app sends it as plain HTTP. */
    @Implementation
    protected static int sendHttpMessage(String postt, String phost, String url, int type, int sel, Object listener) {
        return -1;
    }

    @Implementation
    protected static int createChatroom(String roomId, Object listener) {
        return enterRoom(roomId, listener, true);
    }

    @Implementation
    protected static int joinChatroom(String roomId, Object listener) {
        return enterRoom(roomId, listener, false);
    }

    private static int enterRoom(String roomId, Object listener, boolean create) {
        synchronized (ShadowCMIMCore.class) {
            if (!connected) {
                return -1;
            }
            if (!roomId.equals(room)) {
                leaveRoom();
            }
            rooms.computeIfAbsent(roomId, k -> new HashSet<>()).add(user);
            room = roomId;
            joinTime = System.currentTimeMillis();
        }
        post(() -> {
            if (create) {
                CMIMBridger.onCMIMCreateChatroomCallback(0, 20, roomId, roomId, listener);
            } else {
                CMIMBridger.onCMIMJoinChatroomCallback(0, 20, roomId, roomId, listener);
            }
        });
        return 0;
    }

    @Implementation
    protected static int leaveChatroom(String roomId, Object listener) {
        synchronized (ShadowCMIMCore.class) {
            if (roomId.equals(room)) {
                leaveRoom();
            }
        }
        post(() -> CMIMBridger.onCMIMLeaveChatroomCallback(0, 20, roomId, roomId, listener));
        return 0;
    }

    private static synchronized void leaveRoom() {
        Set<String> members = room == null ? null : rooms.get(room);
        if (members != null) {
            members.remove(user);
        }
        room = null;
    }

    /** The room this client is in (type 1, joined), or null outside any room. */
    @Implementation
    protected static synchronized String getCurrentChatroomState() {
        if (room == null) {
            return null;
        }
        try {
            return new JSONObject().put("roomName", room).put("roomType", 1).put("joinTime", joinTime).toString();
        } catch (Exception e) {
            return null;
        }
    }
}
