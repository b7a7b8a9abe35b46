/*
 * Server stand-in routes of the start's background work (media-games-background.md jobs 28-31):
 * the cloud config (/init/getcmsconfig) and the download host's files (/static/...: the game
 * sound packs under static/ beside the server, placeholder MP3s of silence), the crash dump
 * uploads and dump-key reports. Crash texts and batch reports are kept by MediaRoutes.
 */
package stubserver.routes;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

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
        server.route("/static/*", call -> {
            try (InputStream in = AppServer.class.getResourceAsStream(call.path.substring(1))) {
                if (in == null || call.path.contains("..")) {
                    return AppServer.Reply.page(404, "text/plain", "no file " + call.path);
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                // NanoHTTPD encodes a text answer in its charset: ISO-8859-1 gives the bytes back as they are.
                return AppServer.Reply.page(200, "application/octet-stream; charset=ISO-8859-1",
                        new String(out.toByteArray(), StandardCharsets.ISO_8859_1));
            }
        });
    }
}
