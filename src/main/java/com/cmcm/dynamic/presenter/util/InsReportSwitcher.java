/*
 * Holds one global flag, false by default, that any code can set or read.
 */
package com.cmcm.dynamic.presenter.util;

public class InsReportSwitcher {

    public static boolean enabled;
}
