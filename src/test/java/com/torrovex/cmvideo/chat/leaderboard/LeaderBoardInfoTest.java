package com.torrovex.cmvideo.chat.leaderboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LeaderBoardInfoTest {

    @Test
    public void hostRanksBecomeContributionEntriesInOrder() {
        LeaderBoardInfo info = new LeaderBoardInfo();
        info.fromJson("{\"host_ranks\":[{\"rank\":1,\"uid\":\"u1\",\"nickname\":\"n1\",\"face\":\"f1\","
                + "\"level\":12,\"anchor_level\":4,\"diamond_num\":900},{\"rank\":2,\"uid\":\"u2\"}]}");

        assertEquals(2, info.contributionList.size());
        ContributionUserInfo first = info.contributionList.get(0);
        assertEquals(1, first.rank);
        assertEquals("u1", first.uid);
        assertEquals("n1", first.nickname);
        assertEquals("f1", first.face);
        assertEquals(12, first.level);
        assertEquals(4, first.anchorLevel);
        assertEquals(900, first.diamondNum);
        assertEquals("u2", info.contributionList.get(1).uid);
        assertEquals(0, info.contributionList.get(1).diamondNum);
    }

    @Test
    public void emptyBadOrRanklessInputLeavesListAndOnlyTypeThreeIsNewStar() {
        LeaderBoardInfo info = new LeaderBoardInfo();
        info.fromJson(null);
        info.fromJson("");
        info.fromJson("not json");
        info.fromJson("{\"other\":[]}");
        assertTrue(info.contributionList.isEmpty());

        info.rankType = 3;
        assertTrue(info.isNewStarRank());
        info.rankType = 2;
        assertEquals(false, info.isNewStarRank());
    }
}
