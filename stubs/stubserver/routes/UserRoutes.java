/* Server stand-in: the paths of user pages, level, the wallet, mall and tasks. */
package stubserver.routes;

import stubserver.AppServer;

public final class UserRoutes {
    private UserRoutes() {
    }

    public static void register(AppServer server) {
    }
}
