package com.cmcm.letter.view.chat;

import com.cmcm.letter.data.DataController;
import com.cmcm.letter.data.UserInfo;

import java.util.ArrayList;

/**
 * Receives user lookups by name and hands them to the activity as a pinned GroupMembers record of the
 * given kind.
 */
final class MyFamActClosure7 extends DataController.DataControllCb {
    final MyFamAct act;
    final int kind;

    MyFamActClosure7(MyFamAct activity, int kind) {
        this.act = activity;
        this.kind = kind;
    }

    @Override
    public final void onUsersByName(final String name, final ArrayList<UserInfo> users) {
        super.onUsersByName(name, users);
        // Destroyed is checked before posting and again inside the runnable, since the activity
        // can be destroyed while the post waits.
        if (!this.act.destroyed) {
            this.act.mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    if (!MyFamActClosure7.this.act.destroyed) {
                        MyFamAct.GroupMembers mrecord = new MyFamAct.GroupMembers();
                        mrecord.kind = MyFamActClosure7.this.kind;
                        // The looked-up name is what is stored as the record's userId.
                        mrecord.userId = name;
                        mrecord.members = users;
                        mrecord.pinned = true;
                        MyFamAct.access$7400(MyFamActClosure7.this.act, mrecord);
                    }
                }
            });
        }
    }
}
