/*
 * Holds the parsed reply to a box-open request: diamonds won and held by the box, optional
 * lucky-user and sponsor details, history link and remaining gold.
 */
package com.torrovex.cmvideo.chat.leaderboard;

public class BoxOpenResult {
    public String link;
    public int getDiamondNum;
    public int boxDiamondNum;
    public LuckyUserInfo luckyUser;
    public String sponsorFace;
    public String sponsorNickname;
    public String sponsorLink;
    public String sponsorUid;
    public String boxId;
    public int remainGold;

    public static class LuckyUserInfo {
        public String face;
        public String nickname;
        public String uid;
        public int diamondNum;

    }
}
