/* Server stand-in: the paths of the live rooms, watching and broadcasting. */
package stubserver.routes;

import stubserver.AppServer;

public final class LiveRoutes {
    private LiveRoutes() {
    }

    public static void register(AppServer server) {
    }
}
