/*
 * Conversation-list entry holding moment activity counters. Its user id is fixed at "-1" and its
 * kind at -1, so MsgData keys it as "-1_-1".
 */
package com.cmcm.letter.view.BO;

import java.util.ArrayList;

public class MomentEntryMsgBO extends MsgBO {
    public long likeCount;
    public long commentCount;
    public long shareCount;
    public long viewCount;
    public long newLikeCount;
    public long newCommentCount;
    public long newShareCount;
    public long newViewCount;

    public MomentEntryMsgBO() {
        setUserId("-1");
        setUserKind(-1);
    }

    /**
     * Sums only the new counters: 2 new likes and 3 new comments give 5. hasUnread is also true
     * when any of the total counters is positive, so it can be true while this sum is 0.
     */
    public final long getUnreadTotal() {
        return newLikeCount + newCommentCount + newShareCount + newViewCount;
    }

    public final boolean hasUnread() {
        return likeCount > 0 || commentCount > 0 || shareCount > 0 || viewCount > 0
                || newLikeCount > 0 || newCommentCount > 0 || newShareCount > 0 || newViewCount > 0;
    }

    private ArrayList<String> unreadUids = new ArrayList<>();
}
