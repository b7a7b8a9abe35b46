/*
 * Stand-in for the app's servers (API, portal and web pages, pay, crash and batch reports, cloud
 * config, host check), which can't be had here: plain HTTP on this machine, on NanoHTTPD, with
 * in-memory state seeded from server-data.json beside it. Each job group registers the paths its
 * jobs call (routes/); a path nobody serves answers 404, so the app takes its own error path.
 */
package stubserver;

import com.cmcm.user.account.SessionManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import fi.iki.elonen.NanoHTTPD;

public final class AppServer extends NanoHTTPD {

    /** Answers one path: a JSONObject, JSONArray, String or null goes out as the envelope's data. */
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    /** An answer other than {status: 200, data}: another status, a whole body, or a page. */
    public static final class Reply {
        final int httpCode;
        final String mime;
        final String text;

        private Reply(int httpCode, String mime, String text) {
            this.httpCode = httpCode;
            this.mime = mime;
            this.text = text;
        }

        /** The envelope with the app's own status code (e.g. a "not found" the app routes on). */
        public static Reply status(int status, Object data) {
            return new Reply(200, "application/json", envelope(status, data).toString());
        }

        /** A JSON body of the caller's own shape, sent as it is with its encrypted copy. */
        public static Reply json(JSONObject body) {
            return new Reply(200, "application/json", body.toString());
        }

        /** A page, script or file. */
        public static Reply page(int httpCode, String mime, String text) {
            return new Reply(httpCode, mime, text);
        }
    }

    private static AppServer running;

    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private final java.util.concurrent.atomic.AtomicInteger served = new java.util.concurrent.atomic.AtomicInteger();
    private volatile ServerState state;

    private AppServer() {
        super("127.0.0.1", 0);
        state = ServerState.seed();
        handlers.put("/batch/call", this::batch);
        handlers.put("/batch/custom", this::custom);
        stubserver.routes.SignInRoutes.register(this);
        stubserver.routes.ImRoutes.register(this);
        stubserver.routes.SettingsRoutes.register(this);
        stubserver.routes.HomeRoutes.register(this);
        stubserver.routes.LiveRoutes.register(this);
        stubserver.routes.LetterRoutes.register(this);
        stubserver.routes.UserRoutes.register(this);
        stubserver.routes.MediaRoutes.register(this);
        stubserver.routes.BackgroundRoutes.register(this);
        stubserver.routes.PushRoutes.register(this);
    }

    /** Starts the one server of this process (once) and answers it with fresh seeded state. */
    public static synchronized AppServer startServer() {
        try {
            if (running == null) {
                running = new AppServer();
                running.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
            }
            running.state = ServerState.seed();
            return running;
        } catch (Exception e) {
            throw new IllegalStateException("server stand-in did not start", e);
        }
    }

    /** The server of this process, or null before startServer(). */
    public static AppServer get() {
        return running;
    }

    public String url() {
        return "http://127.0.0.1:" + getListeningPort();
    }

    /** How many requests it has answered: a host waiting for the app sees whether it is still busy. */
    public int served() {
        return served.get();
    }

    public ServerState state() {
        return state;
    }

    /** Registers a path; a path ending in "/*" serves every path below it. */
    public void route(String path, Handler handler) {
        handlers.put(path, handler);
    }

    public Handler find(String path) {
        Handler handler = handlers.get(path);
        for (String p = path; handler == null && p.lastIndexOf('/') > 0; ) {
            p = p.substring(0, p.lastIndexOf('/'));
            handler = handlers.get(p + "/*");
        }
        return handler;
    }

    @Override
    public Response serve(IHTTPSession session) {
        served.incrementAndGet();
        try {
            Map<String, String> params = new HashMap<>();
            for (Map.Entry<String, java.util.List<String>> e : session.getParameters().entrySet()) {
                params.put(e.getKey(), e.getValue().isEmpty() ? "" : e.getValue().get(0));
            }
            String body = readBody(session);
            if (body.startsWith("{")) {
                JSONObject json = new JSONObject(body);
                for (java.util.Iterator<String> it = json.keys(); it.hasNext(); ) {
                    String key = it.next();
                    params.put(key, json.optString(key));
                }
            } else if (String.valueOf(session.getHeaders().get("content-type")).startsWith("multipart/")
                    || "gzip".equals(session.getHeaders().get("content-encoding"))) {
                // A multipart upload or a gzipped body: its route reads it (a file's bytes are no form fields).
            } else if (!body.isEmpty() && !session.getUri().equals("/batch/call")) {
                params.putAll(parseForm(body));
            }
            Reply reply = answer(new Call(session.getUri(), params, body, session.getHeaders(), state));
            if (!reply.mime.startsWith("text/") && !reply.mime.contains("json") && !reply.mime.contains("script")) {
                byte[] file = reply.text.getBytes(StandardCharsets.ISO_8859_1); // a file kept as one char a byte
                return newFixedLengthResponse(Response.Status.lookup(reply.httpCode), reply.mime,
                        new java.io.ByteArrayInputStream(file), file.length);
            }
            return newFixedLengthResponse(Response.Status.lookup(reply.httpCode), reply.mime,
                    reply.mime.equals("application/json") ? withCipherCopy(reply.text) : reply.text);
        } catch (Exception e) {
            e.printStackTrace();
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", String.valueOf(e));
        }
    }

    /**
     * Answers one call at a time: NanoHTTPD serves each connection on its own thread, and the
     * state's records are plain JSON objects, which no two threads may change at once, nor one read
     * while another adds to it (a record's map, growing, may lose or hide a field).
     */
    Reply answer(Call call) throws Exception {
        synchronized (call.state) {
            return answerOne(call);
        }
    }

    /** Runs the handler of the call's path; an unknown path is 404. */
    private Reply answerOne(Call call) throws Exception {
        Handler handler = find(call.path);
        if (handler == null) {
            System.out.println("server stand-in: no path " + call.path);
            return Reply.page(404, "application/json", envelope(404, null).toString());
        }
        JSONObject caller = state.find("users", "token", call.param("token", "-"));
        if (caller != null && caller.has("forbid_info")) { // a forbidden account's session answers 444 with its record
            return Reply.status(444, new JSONObject(caller, new String[]{"uid", "nickname", "face", "forbid_info"}));
        }
        if (caller != null && caller.optLong("token_expiry", Long.MAX_VALUE) < System.currentTimeMillis() / 1000) { // a session past its expiry (410)
            return Reply.status(410, new JSONObject());
        }
        JSONObject owner = caller == null && !call.param("token").isEmpty() ? state.user(call.param("tuid")) : null;
        if (owner != null && owner.has("token")) { // the account has signed in elsewhere since: this session ends (201)
            return Reply.status(201, new JSONObject());
        }
        Object out = handler.handle(call);
        return out instanceof Reply ? (Reply) out : Reply.status(200, out);
    }

    /** /batch/call: "p" lists {rid, api, body}; each answers under content[rid] as {error_code, data}. */
    private Object batch(Call call) throws Exception {
        String body = call.body;
        int from = body.startsWith("p=") ? 2 : body.indexOf("&p=") + 3;
        int to = body.lastIndexOf("&sig=");
        JSONArray items = new JSONArray(body.substring(from, to > from ? to : body.length()));
        JSONObject content = new JSONObject();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            Map<String, String> params = new HashMap<>();
            JSONObject fields = item.optJSONObject("body");
            for (java.util.Iterator<String> it = fields == null ? null : fields.keys(); it != null && it.hasNext(); ) {
                String key = it.next();
                params.put(key, fields.optString(key));
            }
            String path = java.net.URI.create(item.getString("api")).getPath();
            Reply reply = answer(new Call(path, params, "", call.headers, state));
            JSONObject ret = new JSONObject();
            ret.put("error_code", reply.httpCode == 200 ? 0 : reply.httpCode);
            // Each answer with its cipher copy, as an encrypted message of the batch reads it.
            ret.put("data", reply.httpCode == 200 ? new JSONObject(withCipherCopy(reply.text)) : null);
            content.put(item.getString("rid"), ret);
        }
        return new JSONObject().put("content", content);
    }

    /** /batch/custom: "p" lists {rid, api, post}; each answer goes whole (status, data) under data[rid]. */
    private Object custom(Call call) throws Exception {
        JSONArray items = new JSONArray(call.param("p", "[]"));
        JSONObject out = new JSONObject();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            Map<String, String> params = new HashMap<>();
            JSONObject fields = item.optJSONObject("post");
            for (java.util.Iterator<String> it = fields == null ? null : fields.keys(); it != null && it.hasNext(); ) {
                String key = it.next();
                params.put(key, fields.optString(key));
            }
            // Each item is asked as the batch's caller.
            params.putIfAbsent("token", call.param("token", ""));
            Reply reply = answer(new Call(java.net.URI.create(item.getString("api")).getPath(), params, "", call.headers, state));
            out.put(item.getString("rid"), new JSONObject(reply.text));
        }
        return out;
    }

    static JSONObject envelope(int status, Object data) {
        try {
            JSONObject out = new JSONObject();
            out.put("status", status);
            out.put("data", data == null ? new JSONObject() : data);
            return out;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Every JSON answer carries its plain fields and, as "t" and "ct", the same answer gzipped and
     * encrypted the way the app's encrypted messages read it; each kind of message reads its own.
     */
    static String withCipherCopy(String text) throws Exception {
        JSONObject body = new JSONObject(text);
        String t = String.valueOf(System.currentTimeMillis());
        body.put("t", t);
        body.put("ct", encrypt(text, t.substring(t.length() - 5)));
        return body.toString();
    }

    static String encrypt(String text, String suffix) throws Exception {
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        byte[] plain = zipped.toByteArray();
        byte[] padded = java.util.Arrays.copyOf(plain, (plain.length + 15) / 16 * 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE,
                new SecretKeySpec((SessionManager.AES_KEY_PREFIX + suffix).getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec((SessionManager.AES_IV_PREFIX + suffix).getBytes(StandardCharsets.UTF_8)));
        return Base64.getEncoder().encodeToString(cipher.doFinal(padded));
    }

    private static String readBody(IHTTPSession session) throws Exception {
        String length = session.getHeaders().get("content-length");
        if (length == null || !(session.getMethod() == Method.POST || session.getMethod() == Method.PUT)) {
            return "";
        }
        int size = Integer.parseInt(length.trim());
        byte[] data = new byte[size];
        InputStream in = session.getInputStream();
        for (int read = 0; read < size; ) {
            int n = in.read(data, read, size - read);
            if (n < 0) {
                break;
            }
            read += n;
        }
        // a file put (an upload), a multipart body (a file's part) or a gzipped one is kept byte for byte, one char a byte
        return session.getMethod() == Method.PUT || String.valueOf(session.getHeaders().get("content-type")).startsWith("multipart/")
                || "gzip".equals(session.getHeaders().get("content-encoding"))
                ? new String(data, StandardCharsets.ISO_8859_1)
                : new String(data, StandardCharsets.UTF_8).trim();
    }

    static Map<String, String> parseForm(String text) throws Exception {
        Map<String, String> out = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return out;
    }
}
