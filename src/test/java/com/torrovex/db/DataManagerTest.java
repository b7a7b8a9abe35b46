package com.torrovex.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cm.common.runtime.ApplicationDelegate;
import com.torrovex.db.auto_genx.MuteUser;
import com.torrovex.db.auto_genx.MuteUserDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataManagerTest {

    private static List<MuteUser> rows(String targetUid) {
        MuteUserDao dao = DBInstanceController.getMuteUserDb().dao;
        return dao.queryBuilder().where(MuteUserDao.Properties.targetUid.eq(targetUid)).list();
    }

    @Test
    public void mutedPairIsStoredUnmuteRemovesOnlyThatPairAndEmptyIdsAreRefused() {
        ApplicationDelegate.init(RuntimeEnvironment.getApplication());
        DataManager.muteUser("u1", "host1");
        DataManager.muteUser("u1", "host2");

        List<MuteUser> muted = rows("u1");
        assertEquals(2, muted.size());
        assertEquals(2, muted.get(0).getState());

        DataManager.unmuteUser("u1", "host1");
        muted = rows("u1");
        assertEquals(1, muted.size());
        assertEquals("host2", muted.get(0).getHostUid());

        boolean rejected = false;
        try {
            DataManager.muteUser("", "host1");
        } catch (IllegalArgumentException expected) {
            rejected = true;
        }
        assertTrue(rejected);
        DataManager.unmuteUser(null, "host2");
        assertEquals(1, rows("u1").size());
    }
}
