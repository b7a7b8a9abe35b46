package com.cmcm.soundtouch;

public final class R {

    private R() {
        // Hide constructor
    }

    public static final class string {
        public static final int app_name = 0x7f0f00c4;

        private string() {
            // Hide constructor
        }
    }
}
