/*
 * Supplies the crash-dump upload URL, passed through HostDefine.replaceHost, and a fixed server IP
 * string.
 */
package com.cm.crash;

import com.cmcm.http.check.HostDefine;

public class ConflictCommons {
    private static String defaultHost = "reports.example";

    private static String httpScheme = "http://";

    public static String getDumpUrl() {

        return HostDefine.replaceHost(httpScheme + "collector.example/common_dump.php?app_name=com.cmcm.live&lang=en&type=file");
    }

    public static String getServerIp() {
        return "203.0.113.10";
    }
}
