/* Server stand-in: the paths of the home screen, its tabs and lists. */
package stubserver.routes;

import stubserver.AppServer;

public final class HomeRoutes {
    private HomeRoutes() {
    }

    public static void register(AppServer server) {
    }
}
