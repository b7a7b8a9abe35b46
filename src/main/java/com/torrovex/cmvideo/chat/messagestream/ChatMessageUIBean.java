/*
 * Carries the view type, join category and entrance effect for one chat row; the constructor
 * zeroes category and effect, which matches Effect.NULL and no JoinCategory value.
 */
package com.torrovex.cmvideo.chat.messagestream;

public class ChatMessageUIBean {
    int category;
    int viewType;
    int effect;

    public ChatMessageUIBean(int viewType) {
        this.viewType = viewType;
        this.category = 0;
        this.effect = 0;
    }


    /**
     * Used only as a holder for int constants; fields take plain ints, so nothing enforces these
     * values.
     */
    public @interface JoinCategory {
        int NORMAL = 5;
        int GUARDIN = 6;
        int MANAGER = 4;
        int FANS_COUNT = 3;
        int FANS = 1;
        int NEARBY = 2;
    }

    public final static int MSG_TYPE_COMMON = 2;
    public final static int MSG_TYPE_JOIN = 5;
    public final static int MSG_TYPE_FORBID_MINE = 3;
    public final static int MSG_TYPE_GUIDE = 4;
    public final static int MSG_TYPE_ANNOUNCE = 1;


    public @interface Effect {
        int NULL = 0;
        int ORIGINAL_MYSTERY = 1;
        int POWER_TYCOON = 2;
    }

}
