/*
 * Global mutable settings: a flag that starts false and a host list that starts empty.
 */
package com.cm.common.util;

import java.util.ArrayList;

public class NetworkConfig {
    public static boolean enabled = false;
    public static ArrayList<String> hosts = new ArrayList<>();
}
