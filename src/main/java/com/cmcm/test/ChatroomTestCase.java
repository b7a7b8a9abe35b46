package com.cmcm.test;

/**
 * The debug builds' chat-room test switch that the settings page shows: whether the test case is on.
 */
public class ChatroomTestCase {

    private static volatile boolean enabled;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }
}
