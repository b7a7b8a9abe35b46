package com.cmcm.game.pkgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.widget.ImageView;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.game.pkgame.data.PKGameInfoData;
import com.cmcm.game.pkgame.data.PKGameUserData;
import com.cmcm.game.pkgame.message.PKGameEndMsgContent;
import com.cmcm.user.account.AccountManager;
import com.cmcm.util.CommonInfoImpl;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PKHostGameEndTest {

    private final PKGameInfoData[] updated = new PKGameInfoData[1];

    @Before
    public void setUp() {
        ApplicationDelegate.init(RuntimeEnvironment.getApplication());
        ApplicationDelegate.setCommonInfo(CommonInfoImpl.getInstance());
    }

    @Test
    public void endMessageGivesEachSideItsResultAndTheRetryTime() throws Exception {
        PKHostGameControl control = new PKHostGameControl(new PKHostGameControl.IPKGameCallBack() {
            public void onPkInfoUpdated(PKGameInfoData newData) { updated[0] = newData; }
            public void onPkError(int errorCode, String errorMsg) { }
            public void onPkReady() { }
            public void onPkEnd() { }
            public void onPkUserUpdated(PKGameUserData userData) { }
            public void onPkUserInfoUpdated(PKGameInfoData infoData, PKGameUserData userData) { }
            public VideoDataInfo getLiveInfo() { return null; }
            public ImageView getImageView() { return null; }
            public int getViewerCount() { return 0; }
            public int getDiamondCount() { return 0; }
        }, "room", null);
        control.pkInfo = new PKGameInfoData();
        control.pkUsers[0] = new PKGameUserData();
        control.pkUsers[1] = new PKGameUserData();

        String self = AccountManager.getInstance().getUserId();
        JSONArray players = new JSONArray()
                .put(new JSONObject().put("uid", "other").put("win", 2).put("score", 7).put("total_score", 70))
                .put(new JSONObject().put("uid", self).put("win", 1).put("score", 9).put("diamonds", 5));
        byte[] raw = new JSONObject().put("pkid", "g1").put("retrytime", 3).put("data", players)
                .toString().getBytes("UTF-8");

        control.applyEndMessage(new PKGameEndMsgContent(raw));

        assertEquals(1, control.pkUsers[0].win);
        assertEquals(9, control.pkUsers[0].score);
        assertEquals(5, control.pkUsers[0].diamonds);
        assertEquals(2, control.pkUsers[1].win);
        assertEquals(7, control.pkUsers[1].score);
        assertEquals(70, control.pkUsers[1].totalScore);
        assertEquals(3000L, control.pkInfo.retryTime);
        assertSame(control.pkInfo, updated[0]);
    }
}
