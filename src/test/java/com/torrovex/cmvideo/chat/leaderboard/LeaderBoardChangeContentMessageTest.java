package com.torrovex.cmvideo.chat.leaderboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LeaderBoardChangeContentMessageTest {

    @Test
    public void roomRankChangeReadsItsServerKeysAndHostList() {
        LeaderBoardChangeContentMessage msg = new LeaderBoardChangeContentMessage(
                "{\"hostrank_type\":2,\"rank\":\"7\",\"pos_type\":3,\"rank_type\":1,\"rank_change\":-2,"
                        + "\"gap_between\":40,\"anchor_level\":9,\"position\":5,\"first_surplus_time\":120,"
                        + "\"host_ranks\":[{\"rank\":1,\"uid\":\"h1\",\"diamond_num\":300},\"x\",{\"rank\":2,\"uid\":\"h2\"}]}");

        assertEquals(2, msg.msgType);
        assertEquals("7", msg.rank);
        assertEquals(3, msg.rankType);
        assertEquals(1, msg.upOrDown);
        assertEquals(-2, msg.rankChange);
        assertEquals(40, msg.rankGap);
        assertEquals(9, msg.anchorLevel);
        assertTrue(msg.isValid());

        LeaderBoardInfo info = msg.leaderBoardInfo;
        assertEquals(3, info.rankType);
        assertTrue(info.isNewStarRank());
        assertEquals(5, info.homePosition);
        assertEquals(120, info.rankLeftTime);
        // a host entry that is not an object is skipped
        assertEquals(2, info.contributionList.size());
        assertEquals("h1", info.contributionList.get(0).uid);
        assertEquals(300, info.contributionList.get(0).diamondNum);
        assertEquals("h2", info.contributionList.get(1).uid);
    }

    @Test
    public void onlyRankTypesOneToFourAreShownAndBadJsonLeavesAnEmptyBoard() {
        assertTrue(new LeaderBoardChangeContentMessage("{\"pos_type\":4}").isValid());
        assertFalse(new LeaderBoardChangeContentMessage("{\"pos_type\":5}").isValid());
        assertFalse(new LeaderBoardChangeContentMessage("{\"rank_type\":1}").isValid());

        LeaderBoardChangeContentMessage bad = new LeaderBoardChangeContentMessage("not json");
        assertFalse(bad.isValid());
        assertTrue(bad.leaderBoardInfo.contributionList.isEmpty());
    }
}
