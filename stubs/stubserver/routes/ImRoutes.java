/* Server stand-in: the paths of the IM token and IM server paths. */
package stubserver.routes;

import stubserver.AppServer;

public final class ImRoutes {
    private ImRoutes() {
    }

    public static void register(AppServer server) {
    }
}
