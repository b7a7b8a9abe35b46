/*
 * Lazily creates and hands out one process-wide instance of each database wrapper, built from the
 * application context. Each getter checks and creates its instance under a lock on the same
 * interned string literal, so the getters serialize against each other. The field is returned
 * after the lock is released.
 */
package com.torrovex.db;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.user.account.social.model.db.DBSnsAcManager;

public class DBInstanceController {
    private static DBTaskList taskListDb;
    private static DBForbidSpeake forbidSpeakDb;
    private static DBMuteUser muteUserDb;

    private static DBSnsAcManager snsAcManager;

    public static DBTaskList getTaskListDb() {
        synchronized ("dbmanager") {
            if(taskListDb == null) {
                taskListDb = new DBTaskList(ApplicationDelegate.c().getApplicationContext());
            }
        }
        return taskListDb;
    }

    public static DBMuteUser getMuteUserDb() {
        synchronized ("dbmanager") {
            if(muteUserDb == null) {
                muteUserDb = new DBMuteUser(ApplicationDelegate.c().getApplicationContext());
            }
        }
        return muteUserDb;
    }

    public static DBSnsAcManager getSnsAcManager() {
        synchronized ("dbmanager") {
            if (snsAcManager == null) {
                snsAcManager = new DBSnsAcManager(ApplicationDelegate.c().getApplicationContext());
            }
        }
        return snsAcManager;
    }
}
