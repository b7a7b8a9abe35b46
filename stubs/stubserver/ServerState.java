/*
 * Server stand-in: its in-memory state, a JSON object of named lists (users, lives, gifts, goods,
 * tasks and what each group adds), seeded from server-data.json and changed by what the app posts.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class ServerState {
    private final JSONObject root;
    private long lastId;

    private ServerState(JSONObject root) {
        this.root = root;
        this.lastId = root.optLong("first_id", 100000);
    }

    static ServerState seed() {
        try (InputStream in = ServerState.class.getResourceAsStream("server-data.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new ServerState(new JSONObject(out.toString(StandardCharsets.UTF_8.name())));
        } catch (Exception e) {
            throw new IllegalStateException("server-data.json", e);
        }
    }

    /** The named list, made empty if the data has none. */
    public synchronized JSONArray list(String name) {
        JSONArray list = root.optJSONArray(name);
        if (list == null) {
            list = new JSONArray();
            try {
                root.put(name, list);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return list;
    }

    /** The first item of the list whose field has the value (compared as text), or null. */
    public synchronized JSONObject find(String name, String field, String value) {
        JSONArray list = list(name);
        for (int i = 0; value != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item != null && value.equals(item.optString(field, null))) {
                return item;
            }
        }
        return null;
    }

    public JSONObject user(String uid) {
        return find("users", "uid", uid);
    }

    /** A new id, above every id of the seed data. */
    public synchronized String nextId() {
        return String.valueOf(++lastId);
    }

    /** The whole state, for a group's own objects that are no list. */
    public JSONObject root() {
        return root;
    }
}
