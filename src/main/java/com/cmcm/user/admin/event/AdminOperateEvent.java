package com.cmcm.user.admin.event;

/**
 * The result of setting (type 1) or cancelling (type 2) an admin of a live room; result 1 means
 * success.
 */
public class AdminOperateEvent {
    public final int result;
    public final int type;
    public final String uid;

    public AdminOperateEvent(int result, int type, String uid) {
        this.result = result;
        this.type = type;
        this.uid = uid;
    }
}
