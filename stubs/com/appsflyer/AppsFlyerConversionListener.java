// Stand-in for the AppsFlyer SDK (com.appsflyer): told the app-open attribution (a) or why it failed (b).
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {

    void a(Map<String, String> attribution);

    void b(String error);
}
