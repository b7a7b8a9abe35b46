/* Server stand-in: the paths of settings, web pages and the host check. */
package stubserver.routes;

import stubserver.AppServer;

public final class SettingsRoutes {
    private SettingsRoutes() {
    }

    public static void register(AppServer server) {
    }
}
