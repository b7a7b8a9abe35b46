package com.cmcm.game.pkgame.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcel;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PKGameUserDataTest {

    @Test
    public void playerJsonFallsBackToFaceAndLiveId() {
        PKGameUserData user = new PKGameUserData();
        user.parseJson("{\"uid\":\"u1\",\"face\":\"f.png\",\"live_id\":\"L1\",\"win\":1,"
                + "\"anchor_level\":4,\"assists_name\":\"fan\",\"total_score\":90}");
        assertEquals("u1", user.uid);
        assertEquals("f.png", user.headUrl);
        assertEquals("L1", user.vid);
        assertTrue(user.isWinner());
        assertEquals(4, user.anchorLevel);
        assertEquals("fan", user.assistsName);
        assertEquals(90, user.totalScore);

        user.parseJson("{\"headurl\":\"\",\"face\":\"f.png\",\"vid\":\"V2\",\"live_id\":\"L1\",\"win\":2}");
        assertEquals("", user.headUrl);
        assertEquals("V2", user.vid);
        assertFalse(user.isWinner());
    }

    @Test
    public void playerSurvivesAParcelRoundTrip() throws Exception {
        PKGameUserData user = new PKGameUserData();
        user.parseJson("{\"uid\":\"u1\",\"nickname\":\"n\",\"level\":3,\"score\":12,\"win\":1,"
                + "\"vid\":\"V\",\"anchor_level\":4,\"assists_name\":\"fan\",\"diamonds\":8,"
                + "\"interviewx\":5,\"interviewwidth\":6,\"streamid\":\"s1\",\"avatar_frame\":\"af\"}");
        user.parseTopThree(new JSONArray("[{\"uid\":\"t1\",\"logo\":\"l1\"}]"));

        Parcel parcel = Parcel.obtain();
        user.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        PKGameUserData copy = PKGameUserData.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals("u1", copy.uid);
        assertEquals("n", copy.nickname);
        assertEquals(3, copy.level);
        assertEquals(12, copy.score);
        assertTrue(copy.isWinner());
        assertEquals("V", copy.vid);
        assertEquals(4, copy.anchorLevel);
        assertEquals("fan", copy.assistsName);
        assertEquals(8, copy.diamonds);
        assertEquals(5, copy.interviewX);
        assertEquals(6, copy.interviewWidth);
        assertEquals("s1", copy.streamId);
        assertEquals("af", copy.avatarFrame);
        assertEquals(1, copy.topThreeList.size());
        assertEquals("l1", copy.topThreeList.get(0).logo);
    }
}
