/* Server stand-in: the paths of sign-in and account (/sns, /user, /bind). */
package stubserver.routes;

import stubserver.AppServer;

public final class SignInRoutes {
    private SignInRoutes() {
    }

    public static void register(AppServer server) {
    }
}
