// Stand-in for the AppsFlyer SDK (com.appsflyer): the attribution lookup, whose listener gets the attribution or an error.
package com.appsflyer;

import java.util.Map;

final class p {

    interface a {
        void a(Map<String, String> attribution);

        void a(String error);
    }

    private p() {
    }
}
