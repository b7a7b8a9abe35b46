/* Server stand-in: the paths of letters, families and contacts. */
package stubserver.routes;

import stubserver.AppServer;

public final class LetterRoutes {
    private LetterRoutes() {
    }

    public static void register(AppServer server) {
    }
}
