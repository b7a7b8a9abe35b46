/*
 * Process-wide singleton cache mapping a group id to its member list. getMembers creates and
 * stores an empty list for an unknown id, so callers always get a stored, non-null list they can
 * fill in place.
 */
package com.cmcm.letter.Presenter;

import com.cmcm.letter.data.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupMemberManager {
    static final class SingletonHolder {
        private static final GroupMemberManager instance = new GroupMemberManager();
    }

    private GroupMemberManager() {
        this.membersByGroup = new HashMap<>();
    }

    public static GroupMemberManager getInstance() {
        return SingletonHolder.instance;
    }

    public HashMap<String, List<UserInfo>> membersByGroup;

    /**
     * Replaces any stored list for this id. Code still holding the previous list object will not
     * see later changes.
     */
    public final void putMembers(String gid, List<UserInfo> members) {
        this.membersByGroup.put(gid, members);
    }

    public final List<UserInfo> getMembers(String gid) {
        if (this.membersByGroup.get(gid) == null) {
            this.membersByGroup.put(gid, new ArrayList<UserInfo>());
        }
        return this.membersByGroup.get(gid);
    }
}
