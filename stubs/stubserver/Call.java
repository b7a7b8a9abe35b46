/* Server stand-in: one request as a route sees it (path, query and form fields merged, body, caller). */
package stubserver;

import org.json.JSONObject;

import java.util.Map;

public final class Call {
    public final String path;
    public final Map<String, String> params;
    public final String body;
    public final Map<String, String> headers;
    public final ServerState state;

    Call(String path, Map<String, String> params, String body, Map<String, String> headers, ServerState state) {
        this.path = path;
        this.params = params;
        this.body = body;
        this.headers = headers;
        this.state = state;
    }

    public String param(String name) {
        return param(name, "");
    }

    public String param(String name, String fallback) {
        String value = params.get(name);
        return value == null ? fallback : value;
    }

    public int intParam(String name, int fallback) {
        try {
            return Integer.parseInt(param(name).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The signed-in caller: the user holding the token sent, else the user of "tuid"; null if none. */
    public JSONObject user() {
        String token = param("token", headers.get("token"));
        JSONObject user = token == null || token.isEmpty() ? null : state.find("users", "token", token);
        return user != null ? user : state.find("users", "uid", param("tuid", param("uid")));
    }

    public String uid() {
        JSONObject user = user();
        return user == null ? "" : user.optString("uid");
    }
}
