/*
 * Maps a system conversation id to its title string and inbox icon. Both lookups start from a
 * fallback resource and change it only on an exact match with one of the four id constants.
 */
package com.cmcm.letter.Presenter.util;

import com.cmcm.livesdk.R;

public class MessageConst {
    public static final String TYPE_LIVE_ME = "790643910363185152";
    public static final String TYPE_EVENT = "790648249609879552";
    public static final String TYPE_STORE = "790647015033274368";
    public static final String TYPE_SYSTEM = "1";

    /**
     * Any id other than the four constants keeps the system_message title.
     */
    public static int getTitleRes(String type) {
        int resId = R.string.system_message;
        switch (type) {
            case MessageConst.TYPE_LIVE_ME:
                resId = R.string.live_me;
                break;
            case MessageConst.TYPE_EVENT:
                resId = R.string.event_me;
                break;
            case MessageConst.TYPE_STORE:
                resId = R.string.store_me;
                break;
            case MessageConst.TYPE_SYSTEM:
                resId = R.string.system_message;
                break;
        }
        return resId;
    }

    public static int getIconRes(String type) {
        int resId = R.drawable.default_icon;
        // A switch on a null String throws NullPointerException, so null is answered here with
        // default_icon; unknown ids also end with default_icon.
        if (type == null) {
            return resId;
        }
        switch (type) {
            case MessageConst.TYPE_LIVE_ME:
                resId = R.drawable.live_inbox_calvatra_ico;
                break;
            case MessageConst.TYPE_EVENT:
                resId = R.drawable.live_inbox_event_ico;
                break;
            case MessageConst.TYPE_STORE:
                resId = R.drawable.live_inbox_store_ico;
                break;
            case MessageConst.TYPE_SYSTEM:
                resId = R.drawable.live_inbox_system_ico;
                break;
        }
        return resId;
    }

}
