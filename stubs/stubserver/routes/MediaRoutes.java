/* Server stand-in: the paths of short video, moments, games, push, reports, downloads and cloud config. */
package stubserver.routes;

import stubserver.AppServer;

public final class MediaRoutes {
    private MediaRoutes() {
    }

    public static void register(AppServer server) {
    }
}
