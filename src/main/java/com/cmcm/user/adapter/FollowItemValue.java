/*
 * Holds a user ID with follow-related flags and counts; two values are equal whenever their userId
 * strings are equal.
 */
package com.cmcm.user.adapter;

public class FollowItemValue {
    public int badgeCount;
    public boolean selected;
    public String userId;
    public int followStatus;

    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof FollowItemValue)) {
            return false;
        }
        return ((FollowItemValue) obj).userId.equals(this.userId);
    }
}
