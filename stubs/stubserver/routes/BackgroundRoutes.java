/*
 * Server stand-in routes of the start's background work (media-games-background.md jobs 28-31):
 * the cloud config (/init/getcmsconfig) and the download host's files (/static/...: the game
 * sound packs under static/ beside the server, placeholder MP3s of silence), the crash dump
 * uploads and dump-key reports, the cloud's images (placeholders), the letter chat's ping and the
 * feeds' reports (/v1). Crash texts and batch reports are kept by MediaRoutes.
 */
package stubserver.routes;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

import stubserver.AppServer;

public final class BackgroundRoutes {
    private BackgroundRoutes() {
    }

    public static void register(AppServer server) {
        // The modules of seed key "cms_config" ({key, res, status}) and their hash as verify_code;
        // a client that holds that hash already gets no data (nothing changed).
        server.route("/init/getcmsconfig", call -> {
            JSONArray config = call.state.list("cms_config");
            String hash = Integer.toHexString(config.toString().hashCode());
            boolean known = hash.equals(call.param("verify_code"));
            return AppServer.Reply.json(new JSONObject().put("data", known ? new JSONArray() : config).put("verify_code", hash));
        });
        // Crash dump uploads (the crash files zipped, as a multipart form) and the crash handler's
        // dump-key reports (all in their query), kept as they came.
        AppServer.Handler crash = call -> {
            call.state.list("reports").put(new JSONObject().put("path", call.path).put("size", call.body.length())
                    .put("params", new JSONObject(call.params)));
            // The dump uploader reads a first line "0" as taken.
            return call.path.equals("/common_dump.php") ? AppServer.Reply.page(200, "text/plain", "0") : null;
        };
        for (String path : new String[]{"/common_dump.php", "/dump/publicnet/querydumpkey.php", "/api/index"}) {
            server.route(path, crash);
        }
        // Downloads: the files under static/ beside the server, byte for byte.
        server.route("/static/*", call -> file(call.path.substring(1), "application/octet-stream"));
        // The images the app names for the cloud's resources (ServerImageUtils): plain placeholders
        // under static/cloudres/, one solid shape each, in the format the name says.
        server.route("/livemeglb/cloudres/android/*", call -> {
            String name = call.path.substring(call.path.lastIndexOf('/') + 1);
            return file("static/cloudres/" + name, name.endsWith(".webp") ? "image/webp" : "image/png");
        });
        // The letter chat's ping: a bare request whose answer the app drops.
        server.route("/ping", call -> null);
        // The feeds' impression and action reports (PostALGDataUtil): a gzipped JSON array of
        // events, each kept in "alg_reports"; the app reads no answer.
        server.route("/v1", call -> {
            byte[] zipped = call.body.getBytes(StandardCharsets.ISO_8859_1);
            try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(zipped))) {
                JSONArray events = new JSONArray(new String(read(in), StandardCharsets.UTF_8));
                for (int i = 0; i < events.length(); i++) {
                    call.state.list("alg_reports").put(events.get(i));
                }
            }
            return null;
        });
    }

    /** A file under static/ (its resource path beside the server), byte for byte; 404 when there is none. */
    private static AppServer.Reply file(String resource, String mime) throws Exception {
        try (InputStream in = AppServer.class.getResourceAsStream(resource)) {
            if (in == null || resource.contains("..")) {
                return AppServer.Reply.page(404, "text/plain", "no file /" + resource);
            }
            // NanoHTTPD encodes a text answer in its charset: ISO-8859-1 gives the bytes back as they are.
            return AppServer.Reply.page(200, mime + "; charset=ISO-8859-1", new String(read(in), StandardCharsets.ISO_8859_1));
        }
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
